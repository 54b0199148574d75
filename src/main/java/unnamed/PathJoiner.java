package unnamed;

import java.util.regex.Pattern;

/**
 * Text helpers: {@link #htmlPattern} tells whether a message holds HTML tags (DialogUtils shows
 * such messages as HTML).
 */
public final class PathJoiner {
    /** Matches an opening or closing HTML tag such as {@code <b>} or {@code </a>}. */
    public static final Pattern htmlPattern = Pattern.compile("</?[a-zA-Z][^<>]*>");
}
