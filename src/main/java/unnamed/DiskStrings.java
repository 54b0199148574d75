/*
 * Converts between names stored in directory bytes and Java strings by mapping each byte to the
 * char with the same code. Also matches names against the simple wildcard patterns that readFile
 * uses.
 */
package unnamed;

/**
 * Names on disk: PETSCII bytes, one char per byte, padded with shifted spaces ($A0).
 */
public final class DiskStrings {

    /** Reads up to length bytes, up to the first $A0 or 0. */
    public static String readString(byte[] bytes, int offset, int length) {
        StringBuilder text = new StringBuilder(length);
        for (int i = offset; i < offset + length && bytes[i] != (byte) 0xA0 && bytes[i] != 0; i++) {
            text.append((char) (bytes[i] & 0xFF));
        }
        return text.toString();
    }

    /** Writes a name of up to 16 chars, padded to 16 bytes with $A0. */
    public static void writeString(byte[] bytes, int offset, String text) {
        for (int i = 0; i < 16; i++) {
            // Each char is cut to its low byte, and names longer than 16 chars are truncated.
            bytes[offset + i] = i < text.length() ? (byte) text.charAt(i) : (byte) 0xA0;
        }
    }

    /**
     * Tells whether the entry's name matches the pattern, where * matches the rest and ? one char,
     * and its type label is type (any type when null).
     */
    public static boolean matches(DiskDirectoryEntry entry, String pattern, String type) {
        if (type != null && !type.equals(entry.getTypeLabel())) {
            return false;
        }
        // Spaces around the stored name are trimmed before comparing.
        String name = entry.name.trim();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '*') {
                return true;
            }
            if (i >= name.length() || (c != '?' && c != name.charAt(i))) {
                return false;
            }
        }
        // Without a *, the lengths must be equal: "A?C" matches "ABC" but not "ABCD", while "AB*"
        // matches both "AB" and "ABCD".
        return pattern.length() == name.length();
    }
}
