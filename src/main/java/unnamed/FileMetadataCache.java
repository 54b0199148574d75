/*
 * Memoizes file-system queries (directory test, listing, existence, parent, canonical path) in
 * static concurrent maps shared by the whole process. Each lookup first calls clearIfExpired,
 * which empties every map once more than 300000 ms (five minutes) have passed since the last
 * clear, so answers can be that stale. listFiles also seeds the existence and parent maps for each
 * child it returns. Misses are computed and stored without a lock, so two threads may compute the
 * same entry and the later put wins.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public abstract class FileMetadataCache {
    public static final ConcurrentHashMap<File, Boolean> directoryCache = new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<File, File[]> listCache = new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<File, Boolean> existsCache = new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<File, File> parentCache = new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<File, String> canonicalPathCache = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<File, Long> sizeCache = new ConcurrentHashMap<>();

    private static final long CACHE_TTL_MS = 300_000L;

    /**
     * Starts at class-load time, so the first clear happens more than 300 s after that.
     */
    public static long lastClearTime = System.currentTimeMillis();

    public static void clearIfExpired() {
        long now = System.currentTimeMillis();
        // The outer check avoids the lock on the common path; the inner recheck stops a thread
        // that waited for the lock from clearing again. With lastClearTime 0, now 300001 clears
        // while now 300000 does not, because the comparison is strict.
        if (now - lastClearTime > CACHE_TTL_MS) {
            synchronized (FileMetadataCache.class) {
                if (now - lastClearTime > CACHE_TTL_MS) {
                    clearAll();
                    lastClearTime = now;
                }
            }
        }
    }

    public static boolean isDirectory(File file) {
        clearIfExpired();
        Boolean result = directoryCache.get(file);
        if (result == null) {
            result = file.isDirectory();
            directoryCache.put(file, result);
        }
        return result;
    }

    public static File[] listFiles(File file) {
        clearIfExpired();
        File[] files = listCache.get(file);
        if (files == null) {
            files = file.listFiles();
            // listFiles gives null when the path is not a readable directory; null is not cached,
            // so such calls reach the disk every time.
            if (files != null) {
                listCache.put(file, files);
                for (File f : files) {
                    // Children seen in a listing are known to exist and to have this parent, so
                    // later exists or getParentPath calls hit the cache.
                    existsCache.put(f, true);
                    parentCache.put(f, file);
                }
            }
        }
        return files;
    }

    public static boolean exists(File file) {
        clearIfExpired();
        Boolean result = existsCache.get(file);
        if (result == null) {
            result = file.exists();
            // False is cached too, so a file created after a miss is reported absent until the
            // next clear.
            existsCache.put(file, result);
        }
        return result;
    }

    public static String getParentPath(File file) {
        clearIfExpired();
        clearIfExpired();
        File parent = parentCache.get(file);
        if (parent == null) {
            parent = file.getParentFile();
            // A root has no parent; null is not stored, so roots are queried each time and yield
            // null.
            if (parent != null) {
                parentCache.put(file, parent);
            }
        }
        return parent == null ? null : parent.getAbsolutePath();
    }

    public static String getCanonicalPath(File file) throws IOException {
        clearIfExpired();
        String canonical = canonicalPathCache.get(file);
        if (canonical == null) {
            // If getCanonicalPath throws, nothing is cached and the IOException reaches the
            // caller.
            canonical = file.getCanonicalPath();
            canonicalPathCache.put(file, canonical);
        }
        return canonical;
    }

    public static void clearAll() {
        directoryCache.clear();
        sizeCache.clear();
        parentCache.clear();
        canonicalPathCache.clear();
        existsCache.clear();
        listCache.clear();
    }

    public static String getFileExtension(String filename) {
        // The argument is treated as a plain string: "a.tar.gz" gives "gz", ".bashrc" gives ""
        // because the dot is at index 0, "dir.d/file" gives "d/file", and a name with no dot gives
        // "".
        int dotIndex = filename.lastIndexOf('.');
        return dotIndex > 0 ? filename.substring(dotIndex + 1) : "";
    }

}
