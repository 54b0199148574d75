/*
 * Resolves names to files in the app's private files directory, sorts list entries into pictures
 * and deletable files, and decodes bitmaps, all instance work going through the stored Context.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * Where the app keeps its files and which files the file dialog may delete; loads the list's icons.
 */
public final class AppFiles {
    /**
     * icons of the file list by file extension
     */
    public static final HashMap iconCache = new HashMap();

    public final Context context;

    public AppFiles(Context context) {
        this.context = context;
    }

    /**
     * Whether the file is a picture, shown in the list as its own thumbnail.
     */
    public static boolean isImage(String name) {
        // The pattern must match the whole lower-cased name, so 'A.JPG' and 'b.jpeg' qualify but
        // 'x.png.bak' does not.
        return name.toLowerCase(Locale.US).matches(".*\\.(png|jpe?g|gif|bmp)");
    }

    /**
     * Whether the dialog offers to delete the file: an existing file that may be written.
     */
    public static boolean isDeletable(File file) {
        return file != null && file.isFile() && file.canWrite();
    }

    /**
     * The file of a snapshot, in the app's own files; a path gives the snapshot of its last part.
     */
    public final File getSnapshotFile(String name) {
        // Only the last path part is kept, so 'dir/save1' maps to save1 in the files directory;
        // existence is not checked.
        return new File(this.context.getFilesDir(), new File(name).getName());
    }

    public final Bitmap loadBitmap(int drawableRes) {
        return BitmapFactory.decodeResource(this.context.getResources(), drawableRes);
    }

    /**
     * A picture file shrunk to at most 1/4 of its size.
     */
    public final Bitmap loadThumbnail(String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Sample size 4 keeps one pixel in four per side, so a 1024x768 picture decodes to
        // 256x192.
        options.inSampleSize = 4;
        return BitmapFactory.decodeFile(path, options);
    }
}
