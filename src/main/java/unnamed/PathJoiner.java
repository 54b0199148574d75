/*
 * Holds an HTML-tag pattern and joins arrays of paths into a single string.
 */
package unnamed;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Text helpers: {@link #htmlPattern} tells whether a message holds HTML tags (DialogUtils shows
 * such messages as HTML); {@link #join} makes one key of the file dialog's root paths.
 */
public final class PathJoiner {
    /** Matches an opening or closing HTML tag such as {@code <b>} or {@code </a>}. */
    public static final Pattern htmlPattern = Pattern.compile("</?[a-zA-Z][^<>]*>");

    /** The paths separated by the system's path separator. */
    public static String join(String[] paths) {
        // On Android the separator is ":", so {"/a", "/b"} becomes "/a:/b".
        return String.join(File.pathSeparator, paths);
    }
}
