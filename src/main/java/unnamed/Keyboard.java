/*
 * Models the keyboard matrix and a queue of keys to type. pressKey and releaseKey resolve a name
 * through POSITIONS, or through SHIFTED to SHIFT plus a base key, and then set or clear that key's
 * bit in two masks. The masks hold the same matrix, one by column and one by row. pressedKeys
 * turns one mask into the active-low port value. typeText and typeKey only append names to
 * pendingKeys. The masks and the queue change under the Keyboard's own lock, and the state methods
 * save and restore them in one fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The C64 keyboard: an 8x8 matrix of keys. CIA1 selects columns on port A and reads the pressed
 * rows on port B. Keys are named ("A", "1", "ENTER", "F1", "RUN_STOP" ...); a name for a shifted
 * character ("!", "<" ...) presses SHIFT with its key. Text to type is queued in
 * {@link #pendingKeys} and fed by CIA1 on its reads of port B.
 */
public final class Keyboard implements Persistable {
    /** Key names by matrix position: column (port A bit) times 8 plus row (port B bit). */
    public static final String[] MATRIX = {
        "DEL", "ENTER", "CRSR_RIGHT", "F7", "F1", "F3", "F5", "CRSR_DOWN",
        "3", "W", "A", "4", "Z", "S", "E", "SHIFT",
        "5", "R", "D", "6", "C", "F", "T", "X",
        "7", "Y", "G", "8", "B", "H", "U", "V",
        "9", "I", "J", "0", "M", "K", "O", "N",
        "+", "P", "L", "-", ".", ":", "@", ",",
        "£", "*", ";", "HOME", "RSHIFT", "=", "UP_ARROW", "/",
        "1", "LEFT_ARROW", "CTRL", "2", "SPACE", "C=", "Q", "RUN_STOP",
    };

    /** Characters typed with SHIFT and the key that carries them. */
    public static final String SHIFTED = "!1\"2#3$4%5&6'7(8)9[:];<,>.?/";

    /**
     * Maps a name to its matrix index; it is filled once from MATRIX, plus the aliases below.
     */
    public static final HashMap<String, Integer> POSITIONS = new HashMap<>();

    static {
        for (int i = 0; i < MATRIX.length; i++) {
            POSITIONS.put(MATRIX[i], i);
        }
        // Aliases: "RETURN" maps to the same index as "ENTER", and a space character maps to
        // SPACE, so typed text finds both.
        POSITIONS.put("RETURN", 1);
        POSITIONS.put(" ", 60);
    }

    /** Pressed rows of each column (bit set = pressed), scanned with columns selected. */
    public final int[] rowMaskA = new int[8];
    /** Pressed columns of each row (bit set = pressed), scanned with rows selected. */
    public final int[] rowMaskB = new int[8];

    /** Key names waiting to be typed, the head being the key that is down. */
    public final ArrayList pendingKeys = new ArrayList();
    /** Port B reads left before the queue moves on. */
    public int pendingDelay;
    /** True while the head of the queue is pressed. */
    public boolean queueActive;

    /**
     * Returns the port bits the pressed keys pull low, for the lines selected (low) in the mask.
     */
    public final int pressedKeys(int selectMask, int[] matrix) {
        int result = 0xFF;
        for (int i = 0; i < 8; i++) {
            if ((selectMask & (1 << i)) == 0) {
                result &= ~matrix[i];
            }
        }
        return result;
    }

    public final void pressKey(String name) {
        setKey(name, true);
    }

    public final void releaseKey(String name) {
        setKey(name, false);
    }

    /**
     * Queues the characters of the text as key presses; a line feed is typed as ENTER, and
     * characters without a key are skipped.
     */
    public final void typeText(String text) {
        synchronized (this) {
            for (int i = 0; i < text.length(); i++) {
                // Upper-casing lets lowercase letters reach their keys; "a" is queued as "A".
                char c = Character.toUpperCase(text.charAt(i));
                String name = c == '\n' ? "ENTER" : String.valueOf(c);
                // indexOf gives -1 for a character missing from SHIFTED, and -1 % 2 is -1. So only
                // characters at even indices, the shifted ones, pass the second test. The digits
                // at odd indices already pass the first.
                if (POSITIONS.containsKey(name) || SHIFTED.indexOf(c) % 2 == 0) {
                    pendingKeys.add(name);
                }
            }
        }
    }

    /**
     * Queues one press of the named key, like a character of {@link #typeText}.
     */
    public final void typeKey(String name) {
        synchronized (this) {
            pendingKeys.add(name);
        }
    }

    private void setKey(String name, boolean down) {
        // A position is column * 8 + row; for example "A" is 10, which is column 1, row 2.
        Integer position = POSITIONS.get(name);
        // Only one-character names are tried as shifted characters. "!" is at index 0 of SHIFTED,
        // so SHIFT is set or cleared too, and "1", the character after it, gives position 56.
        if (position == null && name.length() == 1) {
            int shifted = SHIFTED.indexOf(name.charAt(0));
            if (shifted % 2 == 0) {
                setKey("SHIFT", down);
                position = POSITIONS.get(String.valueOf(SHIFTED.charAt(shifted + 1)));
            }
        }
        // Names with no position are ignored without any report.
        if (position == null) {
            return;
        }
        int column = position >> 3;
        int row = position & 7;
        // Both masks change under one lock, so code that also locks the Keyboard sees them change
        // together.
        synchronized (this) {
            if (down) {
                rowMaskA[column] |= 1 << row;
                rowMaskB[row] |= 1 << column;
            } else {
                rowMaskA[column] &= ~(1 << row);
                rowMaskB[row] &= ~(1 << column);
            }
        }
    }

    @Override
    public final void readState(DataInputStream in) throws IOException {
        // Reads the fields in exactly the order writeState writes them: both masks, queue length
        // and names, delay, then the active flag.
        StreamUtil.readInts(in, rowMaskA);
        StreamUtil.readInts(in, rowMaskB);
        synchronized (this) {
            // The saved queue replaces any keys that were queued before the restore.
            pendingKeys.clear();
            for (int i = in.readInt(); i > 0; i--) {
                pendingKeys.add(in.readUTF());
            }
            pendingDelay = in.readInt();
            queueActive = in.readBoolean();
        }
    }

    @Override
    public final void writeState(DataOutputStream out) throws IOException {
        StreamUtil.writeInts(out, rowMaskA);
        StreamUtil.writeInts(out, rowMaskB);
        synchronized (this) {
            out.writeInt(pendingKeys.size());
            for (Object key : pendingKeys) {
                out.writeUTF((String) key);
            }
            out.writeInt(pendingDelay);
            out.writeBoolean(queueActive);
        }
    }
}
