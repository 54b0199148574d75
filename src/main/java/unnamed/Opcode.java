package unnamed;

/**
 * Describes an opcode.
 */
public final class Opcode {

    public final String name;
    /**
     * The opcode byte this descriptor belongs to, 0x00 to 0xFF.
     */
    public final short id;
    public final int cycles;
    /**
     * Addressing mode, selects the operand pattern used by {@link #toString()}.
     */
    public final byte addressingMode;
    public final byte pageCrossPenalty;
    public final byte length;
    public final boolean illegal;

    /**
     * id, mode and penalty are narrowed by casts, so values outside the short or byte range wrap.
     */
    public Opcode(int id, int cycles, int mode, int penalty, String name, boolean illegal) {
        this.name = name;
        this.id = (short) id;
        this.cycles = cycles;
        this.addressingMode = (byte) mode;
        this.pageCrossPenalty = (byte) penalty;
        // The length follows from mode: 0 and 2 give 1, 3 to 6 give 3, and every other mode gives
        // 2.
        this.length = (byte) ((mode == 0 || mode == 2)
                ? 1 : ((mode == 3 || mode == 4 || mode == 5 || mode == 6)
                ? 3 : 2));
        this.illegal = illegal;
    }

    public Opcode(int id, int cycles, int mode, int penalty, String name) {
        this(id, cycles, mode, penalty, name, false);
    }

    /**
     * Copy constructor that replaces the opcode byte.
     *
     * @param op     the opcode to copy.
     * @param id     the new opcode byte.
     */
    public Opcode(Opcode op, int id) {
        // The length is copied rather than recomputed, which keeps it consistent with the
        // unchanged addressingMode.
        name = op.name;
        this.id = (short) id;
        this.cycles = op.cycles;
        this.addressingMode = op.addressingMode;
        this.pageCrossPenalty = op.pageCrossPenalty;
        this.length = op.length;
        this.illegal = op.illegal;
    }

    /**
     * Returns the name followed by the operand pattern of the addressing mode.
     *
     * @return the pretty print string.
     */
    @Override
    public final String toString() {
        StringBuilder code = new StringBuilder(name);
        // Modes 0, 2 and any unlisted mode add nothing. For example, name "LDA" with mode 1 prints
        // "LDA #$OPERAND".
        switch (addressingMode) {
            case 1:
                code.append(" #$OPERAND");
                break;
            case 12:
            case 3:
                code.append(" $OPERAND");
                break;
            case 5:
                code.append(" $OPERAND,Y");
                break;
            case 4:
                code.append(" $OPERAND,X");
                break;
            case 7:
                code.append(" (OPERAND,X)");
                break;
            case 8:
                code.append(" (OPERAND),Y");
                break;
            case 9:
                code.append(" *$OPERAND");
                break;
            case 10:
                code.append(" *$OPERAND,X");
                break;
            case 11:
                code.append(" *$OPERAND,Y");
                break;
            case 6:
                code.append(" (OPERAND)");
                break;
        }
        return code.toString();
    }
}
