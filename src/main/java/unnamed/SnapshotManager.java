package unnamed;

import de.peldatec.c64.android.AndroidC64;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class SnapshotManager {
    public final AndroidC64 emulator;
    public final AppPrefs prefs;

    public SnapshotManager(AndroidC64 androidC64, AppPrefs appPrefs) {
        this.emulator = androidC64;
        this.prefs = appPrefs;
    }

    public final ArrayList listSnapshots() {
        ArrayList arrayList = new ArrayList();
        String string = this.prefs.preferences.getString("Snapshots", null);
        if (string != null) {
            int i = 0;
            while (i < string.length()) {
                int i2 = i;
                i = string.indexOf(10, i2);
                if (i < 0) {
                    break;
                }
                String substring = string.substring(i2, i);
                if (new DeletePolicy(this.emulator).getSnapshotFile(substring).exists()) {
                    arrayList.add(substring);
                }
                i++;
            }
        }
        return arrayList;
    }

    public final boolean deleteSnapshot(String str) {
        File snapshotFile = new DeletePolicy(this.emulator).getSnapshotFile(str);
        if (!snapshotFile.exists()) {
            return false;
        }
        if (!snapshotFile.delete()) {
            snapshotFile.deleteOnExit();
        }
        ArrayList listSnapshots = listSnapshots();
        listSnapshots.remove(str);
        listSnapshots.remove(snapshotFile.getName());
        saveSnapshotList(listSnapshots);
        return true;
    }

    public final void saveSnapshotList(ArrayList arrayList) {
        StringBuilder sb = new StringBuilder();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            sb.append((String) it.next());
            sb.append('\n');
        }
        String sb2 = sb.toString();
        this.prefs.preferences.edit().putString("Snapshots", sb2).apply();
    }
}
