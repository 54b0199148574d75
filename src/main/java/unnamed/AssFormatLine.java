/*
 * Parses a subtitle "Format:" header, as used in ASS files, into the zero-based column positions
 * of its Layer, Start, End, Style and Text fields plus the total column count; parseFormat does
 * the work and the constructor only stores its result.
 */
package unnamed;

import android.text.TextUtils;

public final class AssFormatLine {
    /**
     * Each index is a zero-based column position; layerIndex and styleIndex stay -1 when that
     * column is not named, and length counts all comma-separated columns.
     */
    public final int layerIndex;
    public final int startIndex;
    public final int endIndex;
    public final int styleIndex;
    public final int textIndex;
    public final int length;

    public AssFormatLine(int layerIndex, int startIndex, int endIndex, int styleIndex, int textIndex, int length) {
        this.layerIndex = layerIndex;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.styleIndex = styleIndex;
        this.textIndex = textIndex;
        this.length = length;
    }

    /**
     * Throws IllegalArgumentException without the "Format:" prefix and returns null unless Start,
     * End and Text are all present. Example: "Format: Layer, Start, End, Style, Text" gives 0, 1,
     * 2, 3, 4 and length 5.
     */
    public static AssFormatLine parseFormat(String formatLine) {
        if (!formatLine.startsWith("Format:")) throw new IllegalArgumentException();
        String[] columns = TextUtils.split(formatLine.substring(7), ",");
        int index = 0;
        int layerIndex = -1;
        int startIndex = -1;
        int endIndex = -1;
        int styleIndex = -1;
        int textIndex = -1;
        int length;
        while (true) {
            length = columns.length;
            if (index >= length) {
                break;
            }
            // Names are trimmed and lowercased with a fixed locale, so " START " matches; a
            // repeated name keeps its last position, and unknown names are skipped but still
            // counted in length.
            switch (columns[index].trim().toLowerCase(java.util.Locale.US)) {
                case "end":
                    endIndex = index;
                    break;
                case "text":
                    textIndex = index;
                    break;
                case "layer":
                    layerIndex = index;
                    break;
                case "start":
                    startIndex = index;
                    break;
                case "style":
                    styleIndex = index;
                    break;
                default:
                    break;
            }
            index++;
        }
        if (startIndex != -1 && endIndex != -1 && textIndex != -1) {
            return new AssFormatLine(layerIndex, startIndex, endIndex, styleIndex, textIndex, length);
        }
        return null;
    }
}
