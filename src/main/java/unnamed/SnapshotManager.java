/*
 * Keeps snapshot names in the "Snapshots" preference as newline-terminated entries and matches
 * them against files from AppFiles. listSnapshots parses that string and keeps only names whose
 * file exists. deleteSnapshot removes the file and then rewrites the list without that name.
 */
package unnamed;

import de.peldatec.c64.android.AndroidC64;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class SnapshotManager {
    public final AndroidC64 emulator;
    public final AppPrefs prefs;

    public SnapshotManager(AndroidC64 emulator, AppPrefs prefs) {
        this.emulator = emulator;
        this.prefs = prefs;
    }

    public final ArrayList listSnapshots() {
        ArrayList names = new ArrayList();
        String list = this.prefs.preferences.getString("Snapshots", null);
        if (list != null) {
            int i = 0;
            while (i < list.length()) {
                int start = i;
                i = list.indexOf('\n', start);
                // Text after the last newline has no terminator and is skipped: for "a\nb" only a
                // is considered.
                if (i < 0) {
                    break;
                }
                String name = list.substring(start, i);
                // Names whose file is missing are dropped silently, and saving the list later
                // drops them for good.
                if (new AppFiles(this.emulator).getSnapshotFile(name).exists()) {
                    names.add(name);
                }
                i++;
            }
        }
        return names;
    }

    public final boolean deleteSnapshot(String name) {
        File snapshotFile = new AppFiles(this.emulator).getSnapshotFile(name);
        if (!snapshotFile.exists()) {
            return false;
        }
        if (!snapshotFile.delete()) {
            // If the immediate delete fails, removal is deferred to JVM exit and the method still
            // returns true.
            snapshotFile.deleteOnExit();
        }
        ArrayList listSnapshots = listSnapshots();
        listSnapshots.remove(name);
        // Both the given name and the file's own name are removed, in case the list holds either
        // form.
        listSnapshots.remove(snapshotFile.getName());
        saveSnapshotList(listSnapshots);
        return true;
    }

    public final void saveSnapshotList(ArrayList names) {
        StringBuilder sb = new StringBuilder();
        Iterator it = names.iterator();
        while (it.hasNext()) {
            sb.append((String) it.next());
            sb.append('\n');
        }
        // apply() updates the in-memory preferences at once and writes to disk asynchronously.
        this.prefs.preferences.edit().putString("Snapshots", sb.toString()).apply();
    }
}
