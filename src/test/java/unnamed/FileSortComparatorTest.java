package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The four orders of the file dialog's list, with the weights FileBrowser gives its comparators.
 */
public class FileSortComparatorTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final List<FileEntry> entries = new ArrayList<>();
    private final List<Long> times = new ArrayList<>();

    private void add(String path, long modified) throws IOException {
        final File file = new File(temp.getRoot(), path);
        file.getParentFile().mkdirs();
        if (path.endsWith("/")) {
            file.mkdir();
        } else {
            file.createNewFile();
        }
        entries.add(new FileItem(file));
        times.add(modified);
    }

    private List<String> sorted(FileSortComparator comparator) {
        final List<FileEntry> list = new ArrayList<>(entries);
        list.sort(comparator);
        final List<String> names = new ArrayList<>();
        for (FileEntry entry : list) {
            names.add(entry.getPath().substring(temp.getRoot().getPath().length()));
        }
        return names;
    }

    @Test
    public void sortsByDirectoryNameExtensionAndDate() throws IOException {
        // directory names that sort after the names of their files
        add("q/", 1000_000);
        add("q/zak.prg", 5000_000);
        add("p/sub/", 1000_000);
        add("p/sub/x.d64", 2000_000);
        add("p/", 1000_000);
        add("p/mig.t64", 4000_000);
        add("p/gem.d64", 3000_000);
        // a snapshot is listed at its image's path plus a number
        final FileItem snapshot = new FileItem(temp.newFile("gem.d64.1"));
        snapshot.path = new File(temp.getRoot(), "p/gem.d64.1").getPath();
        entries.add(snapshot);
        for (int i = 0; i < times.size(); i++) {
            entries.get(i).getFile().setLastModified(times.get(i));
        }

        assertEquals(List.of("/p", "/p/gem.d64", "/p/gem.d64.1", "/p/mig.t64", "/p/sub", "/p/sub/x.d64", "/q", "/q/zak.prg"),
                sorted(new PrimaryEntryHandler(2, 0, 0)));
        assertEquals(List.of("/p/gem.d64", "/p/gem.d64.1", "/p/mig.t64", "/p", "/q", "/p/sub", "/p/sub/x.d64", "/q/zak.prg"),
                sorted(new DefaultEntryHandler(0, 0, 0)));
        assertEquals(List.of("/p", "/q", "/p/sub", "/p/gem.d64.1", "/p/gem.d64", "/p/sub/x.d64", "/q/zak.prg", "/p/mig.t64"),
                sorted(new SecondaryEntryHandler(0, 2, 0)));
        // the snapshot is dated by its path in the list, where no file is
        assertEquals(List.of("/q/zak.prg", "/p/mig.t64", "/p/gem.d64", "/p/sub/x.d64", "/p", "/q", "/p/sub", "/p/gem.d64.1"),
                sorted(new TertiaryEntryHandler(0, 0, 2)));
    }
}
