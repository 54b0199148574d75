/*
 * A predicate for filtering volume directory lists: it keeps every non-null File and drops the
 * null entries.
 */
package unnamed;

import java.io.File;
import java.util.function.Predicate;

/**
 * Keeps the directories of mounted storage volumes: an unmounted volume has none.
 */
public final class MountedVolumeFilter implements Predicate<File> {
    @Override
    public final boolean test(File directory) {
        return directory != null;
    }
}
