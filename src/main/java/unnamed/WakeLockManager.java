/*
 * Creates two partial wake locks named after the component's class, suffixed ":launch" and ":run".
 * Both are not reference counted. releaseRunLock releases the run lock under the instance's
 * monitor, and only while isHeld is set.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;

import androidx.core.app.JobIntentService;

public final class WakeLockManager {
    public final PowerManager.WakeLock launchWakeLock;
    public boolean isHeld = false;
    public final PowerManager.WakeLock runWakeLock;

    public WakeLockManager(JobIntentService jobIntentService, ComponentName componentName) {
        jobIntentService.getApplicationContext();
        PowerManager powerManager = (PowerManager) jobIntentService.getSystemService(Context.POWER_SERVICE);
        this.launchWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, componentName.getClassName() + ":launch");
        // Not reference counted, so one release undoes any number of acquires.
        this.launchWakeLock.setReferenceCounted(false);
        this.runWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, componentName.getClassName() + ":run");
        this.runWakeLock.setReferenceCounted(false);
    }

    public final void releaseRunLock() {
        synchronized (this) {
            // isHeld is checked and cleared inside the synchronized block, so concurrent calls
            // release at most once.
            if (this.isHeld) {
                this.isHeld = false;
                this.runWakeLock.release();
            }
        }
    }
}
