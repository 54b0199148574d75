package unnamed;

import android.widget.BaseAdapter;
import android.widget.EditText;

import de.peldatec.common.emulation.android.EmulatorActivity;

/**
 * Merged runnable of the app: kind 1 lowers a thread's priority to normal after 20 s (the start-up
 * boost of the emulation thread), 9 runs EmulatorActivity's pending update, 10 and 11 refresh the
 * file dialog's lists (FileListAdapter, DirectoryListAdapter), 20 focuses an EditText. (The library
 * kinds stand in ActionRunnableLibraryPart.java, out of the build.)
 */
public final class ActionRunnable implements Runnable {
    public final byte kind;
    public final Object target;

    public ActionRunnable(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                Thread thread = (Thread) this.target;
                try {
                    Thread.sleep(20000L);
                } catch (InterruptedException ignored) {
                }
                thread.setPriority(Thread.NORM_PRIORITY);
                return;
            case 9:
                EmulatorActivity emulatorActivity = (EmulatorActivity) this.target;
                emulatorActivity.runPendingUpdate();
                return;
            case 10:
                ((BaseAdapter) this.target).notifyDataSetChanged();
                return;
            case 11:
                ((BaseAdapter) this.target).notifyDataSetChanged();
                return;
            case 20:
                ((EditText) this.target).requestFocus();
                return;
        }
    }
}
