/*
 * Keeps one sprite's register-derived settings and the state of the row being fetched and shifted
 * out, and saves and restores them for snapshots. The video chip sets the fields as its registers
 * are written and as lines are drawn. readState and writeState move every field in one fixed
 * order, and computeStateHash folds the same fields into a single int.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * One of the video chip's 8 sprites: its registers as the chip sees them and the state of the
 * row being fetched and drawn.
 */
public final class SpriteSlot implements Persistable {
    /**
     * Video chip that owns this slot; it is not part of the saved state.
     */
    public final Vic vic;

    /** Enabled in register $15. */
    public boolean enabled;
    /** Being displayed on the current lines. */
    public boolean active;
    public int posX;
    public int posY;
    public boolean expandX;
    public boolean expandY;
    /** In front of the foreground (bit clear in register $1B). */
    public boolean inFront = true;
    public boolean multicolor;
    /** Display width in pixels; kept doubled while expanded in X. */
    public int width;
    /** Set when the sprite changed in a way that needs the cells below it redrawn. */
    public boolean dirty;
    /** ARGB colours of the pixel values 0-3. */
    public final int[] colors = new int[4];
    public int currentAddress;
    public int lastAddress;
    /** Offset of the next row in the sprite's 63 bytes. */
    public int dataOffset;
    /** The 24 pixel bits of the current row. */
    public int pixelData;
    /** Alternates with each fetch while expanded in Y. */
    public boolean toggle;
    /** Pixels of the current row left to draw. */
    public int shiftCount;

    public SpriteSlot(Vic vic) {
        this.vic = vic;
    }

    /**
     * Boxes every scalar field into an array and hashes it, then XORs in the hash of the colour
     * array, so the same state always gives the same value.
     */
    public final int computeStateHash() {
        return Arrays.hashCode(new Object[]{enabled, active, posX, posY, expandX, expandY, inFront, multicolor,
                width, dirty, currentAddress, lastAddress, dataOffset, pixelData, toggle, shiftCount})
                ^ Arrays.hashCode(colors);
    }

    /**
     * Reads the fields in exactly the order writeState writes them; a change to one method must be
     * matched in the other, or every later value in the snapshot is misread.
     */
    @Override
    public final void readState(DataInputStream in) throws IOException {
        enabled = in.readBoolean();
        active = in.readBoolean();
        posX = in.readInt();
        posY = in.readInt();
        expandX = in.readBoolean();
        expandY = in.readBoolean();
        inFront = in.readBoolean();
        multicolor = in.readBoolean();
        width = in.readInt();
        dirty = in.readBoolean();
        // Throws an IOException if the stored count is not 4, the length of colors.
        StreamUtil.readInts(in, colors);
        currentAddress = in.readInt();
        lastAddress = in.readInt();
        dataOffset = in.readInt();
        pixelData = in.readInt();
        toggle = in.readBoolean();
        shiftCount = in.readInt();
    }

    @Override
    public final void writeState(DataOutputStream out) throws IOException {
        out.writeBoolean(enabled);
        out.writeBoolean(active);
        out.writeInt(posX);
        out.writeInt(posY);
        out.writeBoolean(expandX);
        out.writeBoolean(expandY);
        out.writeBoolean(inFront);
        out.writeBoolean(multicolor);
        out.writeInt(width);
        out.writeBoolean(dirty);
        // Writes the length 4 ahead of the colours, which readInts checks on restore.
        StreamUtil.writeInts(out, colors);
        out.writeInt(currentAddress);
        out.writeInt(lastAddress);
        out.writeInt(dataOffset);
        out.writeInt(pixelData);
        out.writeBoolean(toggle);
        out.writeInt(shiftCount);
    }
}
