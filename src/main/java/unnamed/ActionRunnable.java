package unnamed;

import android.widget.BaseAdapter;
import android.widget.EditText;

import de.peldatec.c64.android.AndroidC64;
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

    public ActionRunnable(Object x, byte kind) {
        this.kind = kind;
        target = x;
    }

    @Override
    public final void run() {
        Object target = this.target;
        switch (this.kind) {
            case 1:
                Thread thread = (Thread) target;
                String[] stringTable = AndroidC64.STRING_TABLE;
                try {
                    Thread.sleep(20000L);
                } catch (InterruptedException ignored) {
                }
                thread.setPriority(5);
                return;
            case 9:
                EmulatorActivity emulatorActivity = (EmulatorActivity) target;
                int defaultMode = EmulatorActivity.DEFAULT_MODE;
                emulatorActivity.runPendingUpdate();
                return;
            case 10:
                ((BaseAdapter) target).notifyDataSetChanged();
                return;
            case 11:
                ((BaseAdapter) target).notifyDataSetChanged();
                return;
            case 20:
                ((EditText) target).requestFocus();
                return;
        }
    }
}
