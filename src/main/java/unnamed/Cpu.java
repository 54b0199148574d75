/*
 * Interprets 6502 machine code one instruction per step. step takes a pending NMI or an unmasked
 * IRQ, fetches the opcode and passes its table entry through prepareCommand to executeCommand.
 * That method decodes the addressing mode, charges the cycles, advances the program counter and
 * performs the operation. Registers are ints kept within 0..255 and flags are booleans, packed
 * into a status byte only for the stack and for snapshots. Memory goes through read and write, and
 * the program counter through setBase and adjustAddress, so overriding subclasses see every access
 * and jump. Devices hold the interrupt lines through setInterrupt and setNmi.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Cycle-counted NMOS 6502/6510 interpreter on top of a byte array.
 *
 * <p>Subclasses supply the memory map by overriding {@link #read(int)} and
 * {@link #write(int, byte)}; every data access (operands in memory, the stack, the vectors) goes
 * through them. Opcode and operand bytes are fetched straight from {@link #memory} when
 * {@link #getMappedBase()} reports where the program counter lies in the array, and through
 * {@code read} otherwise.
 *
 * <p>All documented instructions are implemented with their documented cycle counts, including
 * the page-crossing and branch penalties and NMOS decimal mode. Undocumented opcodes run as NOPs
 * of their length and listed cycle count.
 */
public abstract class Cpu implements Persistable, Checksummable {

    /** The 256-entry opcode table shared by all instances. */
    public static final Opcode[] OPCODES = new Opcode[256];

    /** Opcodes that set the program counter themselves: BRK, JSR, RTI, RTS, JMP abs, JMP ind. */
    private static final boolean[] SETS_PC = new boolean[256];

    /**
     * Interrupt vectors; each holds an address stored low byte first, read by readWord.
     */
    private static final int VECTOR_NMI = 0xFFFA;
    private static final int VECTOR_RESET = 0xFFFC;
    private static final int VECTOR_IRQ = 0xFFFE;

    /** The machine this CPU belongs to, may be null. */
    public final Computer owner;
    /** Backing store; the subclass decides how addresses map onto it. */
    public final byte[] memory;
    /** Resource context used by {@link #loadRom}. */
    public ResourceContext context;
    /** Receives error messages, may be null. */
    public Logger logger;
    /** Index of the first ROM byte in {@link #memory}, set by subclasses. */
    public int romStart;
    /** Number of RAM bytes, set by subclasses. */
    public int ramSize;
    /** Total CPU cycles executed. */
    public long cycles;
    /** Milliseconds spent sleeping in the speed limiter. */
    public long throttledMillis;

    public int programCounter;
    /**
     * A, X, Y and the stack pointer stay within 0..255, because every path that sets them masks
     * with 0xFF or takes an unsigned byte.
     */
    public int accumulator;
    public int xRegister;
    public int yRegister;
    /**
     * Offset into page one: push writes at $0100 + sp and then decrements, so the power-on value
     * 0xFD makes the first push land at $01FD.
     */
    public int stackPointer;
    public boolean carryFlag;
    public boolean zeroFlag;
    public boolean interruptDisable;
    public boolean decimalFlag;
    /**
     * Changed only by reset and readState: PHP and BRK push B set and interrupts push it clear
     * regardless of this field, while PLP and RTI ignore B.
     */
    public boolean breakFlag;
    public boolean overflowFlag;
    public boolean negativeFlag;

    /** Per-instance copy of {@link #OPCODES}; subclasses may replace entries. */
    public final Opcode[] commands;
    /** Sources currently asserting the level-triggered IRQ line. */
    @SuppressWarnings("rawtypes")
    public final HashSet irqSources = new HashSet();
    /** Sources currently asserting the edge-triggered NMI line. */
    @SuppressWarnings("rawtypes")
    public final HashSet nmiSources = new HashSet();

    /** Set when the NMI line goes from released to asserted, cleared when the NMI is taken. */
    private boolean nmiPending;

    static {
        // Documented opcodes: id, cycles, mode, page-cross penalty, name.
        // Modes: 0 implied, 1 #imm, 2 A, 3 abs, 4 abs,X, 5 abs,Y, 6 (ind), 7 (zp,X), 8 (zp),Y,
        // 9 zp, 10 zp,X, 11 zp,Y, 12 relative.
        String[] alu = {"ORA", "AND", "EOR", "ADC", "STA", "LDA", "CMP", "SBC"};
        // The eight ALU groups share one column layout, with row << 5 giving the high bits, so ORA
        // spans $01-$1D and SBC $E1-$FD. Stores pay no page-cross penalty but always take the
        // longer count: STA abs,X takes 5, against 4 plus one on a crossing for LDA abs,X.
        for (int row = 0; row < 8; row++) {
            int hi = row << 5;
            String n = alu[row];
            boolean store = row == 4;
            op(hi | 0x01, 6, 7, 0, n);
            op(hi | 0x05, 3, 9, 0, n);
            // There is no STA #imm, so $89 stays free for the undocumented NOP entered below.
            if (!store) {
                op(hi | 0x09, 2, 1, 0, n);
            }
            op(hi | 0x0D, 4, 3, 0, n);
            op(hi | 0x11, store ? 6 : 5, 8, store ? 0 : 1, n);
            op(hi | 0x15, 4, 10, 0, n);
            op(hi | 0x19, store ? 5 : 4, 5, store ? 0 : 1, n);
            op(hi | 0x1D, store ? 5 : 4, 4, store ? 0 : 1, n);
        }
        String[] shifts = {"ASL", "ROL", "LSR", "ROR"};
        // Only the first four rows; the $80-$E0 rows of these columns hold different instructions,
        // entered one by one below.
        for (int row = 0; row < 4; row++) {
            int hi = row << 5;
            op(hi | 0x06, 5, 9, 0, shifts[row]);
            op(hi | 0x0A, 2, 2, 0, shifts[row]);
            op(hi | 0x0E, 6, 3, 0, shifts[row]);
            op(hi | 0x16, 6, 10, 0, shifts[row]);
            op(hi | 0x1E, 7, 4, 0, shifts[row]);
        }
        op(0xC6, 5, 9, 0, "DEC"); op(0xCE, 6, 3, 0, "DEC");
        op(0xD6, 6, 10, 0, "DEC"); op(0xDE, 7, 4, 0, "DEC");
        op(0xE6, 5, 9, 0, "INC"); op(0xEE, 6, 3, 0, "INC");
        op(0xF6, 6, 10, 0, "INC"); op(0xFE, 7, 4, 0, "INC");

        op(0xA2, 2, 1, 0, "LDX"); op(0xA6, 3, 9, 0, "LDX"); op(0xB6, 4, 11, 0, "LDX");
        op(0xAE, 4, 3, 0, "LDX"); op(0xBE, 4, 5, 1, "LDX");
        op(0xA0, 2, 1, 0, "LDY"); op(0xA4, 3, 9, 0, "LDY"); op(0xB4, 4, 10, 0, "LDY");
        op(0xAC, 4, 3, 0, "LDY"); op(0xBC, 4, 4, 1, "LDY");
        op(0x86, 3, 9, 0, "STX"); op(0x96, 4, 11, 0, "STX"); op(0x8E, 4, 3, 0, "STX");
        op(0x84, 3, 9, 0, "STY"); op(0x94, 4, 10, 0, "STY"); op(0x8C, 4, 3, 0, "STY");
        op(0xE0, 2, 1, 0, "CPX"); op(0xE4, 3, 9, 0, "CPX"); op(0xEC, 4, 3, 0, "CPX");
        op(0xC0, 2, 1, 0, "CPY"); op(0xC4, 3, 9, 0, "CPY"); op(0xCC, 4, 3, 0, "CPY");
        op(0x24, 3, 9, 0, "BIT"); op(0x2C, 4, 3, 0, "BIT");

        // Branches are listed with their untaken count; branch adds the extra cycles when taken.
        op(0x10, 2, 12, 0, "BPL"); op(0x30, 2, 12, 0, "BMI");
        op(0x50, 2, 12, 0, "BVC"); op(0x70, 2, 12, 0, "BVS");
        op(0x90, 2, 12, 0, "BCC"); op(0xB0, 2, 12, 0, "BCS");
        op(0xD0, 2, 12, 0, "BNE"); op(0xF0, 2, 12, 0, "BEQ");

        op(0x00, 7, 0, 0, "BRK"); op(0x20, 6, 3, 0, "JSR"); op(0x40, 6, 0, 0, "RTI");
        op(0x60, 6, 0, 0, "RTS"); op(0x4C, 3, 3, 0, "JMP"); op(0x6C, 5, 6, 0, "JMP");

        op(0x08, 3, 0, 0, "PHP"); op(0x28, 4, 0, 0, "PLP");
        op(0x48, 3, 0, 0, "PHA"); op(0x68, 4, 0, 0, "PLA");
        op(0x18, 2, 0, 0, "CLC"); op(0x38, 2, 0, 0, "SEC");
        op(0x58, 2, 0, 0, "CLI"); op(0x78, 2, 0, 0, "SEI");
        op(0xB8, 2, 0, 0, "CLV"); op(0xD8, 2, 0, 0, "CLD"); op(0xF8, 2, 0, 0, "SED");
        op(0x88, 2, 0, 0, "DEY"); op(0xCA, 2, 0, 0, "DEX");
        op(0xC8, 2, 0, 0, "INY"); op(0xE8, 2, 0, 0, "INX");
        op(0x8A, 2, 0, 0, "TXA"); op(0x98, 2, 0, 0, "TYA"); op(0x9A, 2, 0, 0, "TXS");
        op(0xA8, 2, 0, 0, "TAY"); op(0xAA, 2, 0, 0, "TAX"); op(0xBA, 2, 0, 0, "TSX");
        op(0xEA, 2, 0, 0, "NOP");

        // Undocumented opcodes, run as NOPs. Columns 3, 7 and F, and column B of the odd rows,
        // hold the combined read-modify-write and load/store groups.
        String[] combo = {"SLO", "RLA", "SRE", "RRA", "SAX", "LAX", "DCP", "ISC"};
        // Rows 4 and 5 (SAX, LAX) read or write without modifying, hence fewer cycles in the first
        // three columns.
        for (int row = 0; row < 8; row++) {
            int hi = row << 5;
            String n = combo[row];
            boolean simple = row == 4 || row == 5;
            ill(hi | 0x03, simple ? 6 : 8, 7, n);
            ill(hi | 0x07, simple ? 3 : 5, 9, n);
            ill(hi | 0x0F, simple ? 4 : 6, 3, n);
            ill(hi | 0x13, 8, 8, n);
            ill(hi | 0x17, 6, 10, n);
            ill(hi | 0x1B, 7, 5, n);
            ill(hi | 0x1F, 7, 4, n);
        }
        // $9x and $Bx differ: stores and loads, indexed by Y in the zp,X and abs,X columns.
        ill(0x93, 6, 8, "SHA"); ill(0x97, 4, 11, "SAX"); ill(0x9B, 5, 5, "TAS");
        ill(0x9F, 5, 5, "SHA");
        ill(0xB3, 5, 8, "LAX"); ill(0xB7, 4, 11, "LAX"); ill(0xBB, 4, 5, "LAS");
        ill(0xBF, 4, 5, "LAX");
        ill(0x0B, 2, 1, "ANC"); ill(0x2B, 2, 1, "ANC"); ill(0x4B, 2, 1, "ALR");
        ill(0x6B, 2, 1, "ARR"); ill(0x8B, 2, 1, "XAA"); ill(0xAB, 2, 1, "LXA");
        ill(0xCB, 2, 1, "SBX"); ill(0xEB, 2, 1, "SBC");
        ill(0x9C, 5, 4, "SHY"); ill(0x9E, 5, 5, "SHX");
        // The twelve jam opcodes halt a real CPU; here they are one-byte NOPs.
        int[] jams = {0x02, 0x12, 0x22, 0x32, 0x42, 0x52, 0x62, 0x72, 0x92, 0xB2, 0xD2, 0xF2};
        for (int id : jams) {
            ill(id, 2, 0, "JAM");
        }
        int[] nops = {0x80, 0x82, 0x89, 0xC2, 0xE2};
        for (int id : nops) {
            ill(id, 2, 1, "NOP");
        }
        ill(0x04, 3, 9, "NOP"); ill(0x44, 3, 9, "NOP"); ill(0x64, 3, 9, "NOP");
        ill(0x0C, 4, 3, "NOP");
        // Skipping the $80 and $A0 rows keeps STY zp,X, LDY zp,X, TXS, TSX, LDY abs,X and the SHY
        // entry, which sit in those rows of the same columns.
        for (int hi = 0x00; hi <= 0xE0; hi += 0x20) {
            if (hi != 0x80 && hi != 0xA0) {
                ill(hi | 0x14, 4, 10, "NOP");
                ill(hi | 0x1A, 2, 0, "NOP");
                ill(hi | 0x1C, 4, 4, "NOP");
            }
        }
        // Only these skip adjustAddress; each sets the program counter itself in executeCommand.
        int[] jumps = {0x00, 0x20, 0x40, 0x60, 0x4C, 0x6C};
        for (int id : jumps) {
            SETS_PC[id] = true;
        }
    }

    private static void op(int id, int cycles, int mode, int penalty, String name) {
        OPCODES[id] = new Opcode(id, cycles, mode, penalty, name, false);
    }

    private static void ill(int id, int cycles, int mode, String name) {
        // Illegal entries never reach the instruction switch: executeCommand only skips their
        // bytes and counts their cycles.
        OPCODES[id] = new Opcode(id, cycles, mode, 0, name, true);
    }

    /**
     * Creates a CPU with the given amount of backing memory.
     *
     * @param owner      the machine, may be null; its context becomes {@link #context}.
     * @param memorySize the size of {@link #memory}.
     */
    public Cpu(Computer owner, int memorySize) {
        this.owner = owner;
        this.memory = new byte[memorySize];
        this.context = owner != null ? owner.context : null;
        // A copy, so addOpcode on one CPU leaves the shared table and all other CPUs as they are.
        this.commands = OPCODES.clone();
        // Power-on register values; reset() is not called because subclasses are not ready yet.
        this.stackPointer = 0xFD;
        this.interruptDisable = true;
    }

    /**
     * Reads a byte from the address space.
     *
     * @param address a 16-bit address.
     * @return the byte.
     */
    public byte read(int address) {
        // The default map is the identity over 64K, so memory must hold at least 0x10000 bytes
        // unless a subclass overrides both read and write.
        return memory[address & 0xFFFF];
    }

    /**
     * Writes a byte to the address space.
     *
     * @param address a 16-bit address.
     * @param value   the byte.
     */
    public void write(int address, byte value) {
        memory[address & 0xFFFF] = value;
    }

    /**
     * Moves the program counter to a new address (jumps, taken branches, interrupts).
     *
     * @param address the new program counter.
     */
    public void setBase(int address) {
        programCounter = address & 0xFFFF;
    }

    /**
     * Advances the program counter past the bytes of the instruction just decoded.
     *
     * @param delta number of bytes.
     */
    public void adjustAddress(int delta) {
        programCounter += delta;
    }

    /**
     * Tells where the byte at the program counter lies in {@link #memory}.
     *
     * @return its index, or -1 to fetch instructions through {@link #read(int)}.
     */
    public int getMappedBase() {
        // With -1, every opcode and operand byte comes through read.
        return -1;
    }

    /**
     * Returns the address of the next instruction.
     *
     * @return the program counter.
     */
    public int getProgramCounter() {
        return programCounter;
    }

    /**
     * Puts registers and flags in their power-on state and releases both interrupt lines. The
     * program counter is left to the subclass.
     */
    public void reset() {
        accumulator = 0;
        xRegister = 0;
        yRegister = 0;
        stackPointer = 0xFD;
        carryFlag = false;
        zeroFlag = false;
        interruptDisable = true;
        decimalFlag = false;
        breakFlag = false;
        overflowFlag = false;
        negativeFlag = false;
        nmiPending = false;
        // Clearing the sets drops every device's hold on IRQ and NMI; a device that still wants an
        // interrupt must assert it again.
        irqSources.clear();
        nmiSources.clear();
    }

    /**
     * Reads the reset vector.
     *
     * @return the address stored at $FFFC/$FFFD.
     */
    public int resetVector() {
        // Goes through read, so a subclass's ROM mapping decides which bytes form the vector.
        return readWord(VECTOR_RESET);
    }

    /**
     * Copies a ROM image from the assets into {@link #memory}. Failures are logged and leave the
     * memory as it was.
     *
     * @param path   asset path starting with "/".
     * @param offset first index in memory.
     * @param length number of bytes to read.
     */
    public void loadRom(String path, int offset, int length) {
        InputStream in = null;
        try {
            // A missing context fails like a read error. Otherwise the asset is opened through the
            // context's delegate as an AssetManager, with the leading slash removed, so "/x.bin"
            // opens "x.bin".
            if (context == null) {
                throw new IOException("no resource context");
            }
            in = ((android.content.res.AssetManager) context.delegate).open(path.substring(1));
            int done = 0;
            // read may return fewer bytes than asked, so this loops; a -1 before length bytes ends
            // it with an EOFException, which is logged at level 4 like any other IOException.
            while (done < length) {
                int n = in.read(memory, offset + done, length - done);
                if (n < 0) {
                    throw new EOFException("only " + done + " of " + length + " bytes");
                }
                done += n;
            }
        } catch (IOException e) {
            if (logger != null) {
                logger.log("Cannot load ROM " + path + ": " + e.getMessage(), 4);
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // Nothing left to do with a stream that fails to close.
                }
            }
        }
    }

    /**
     * Runs one instruction, first taking a pending NMI or an unmasked IRQ.
     */
    public void step() {
        if (nmiPending) {
            nmiPending = false;
            interrupt(VECTOR_NMI);
        } else if (!interruptDisable && !irqSources.isEmpty()) {
            interrupt(VECTOR_IRQ);
        }
        // Read after any interrupt, so the mapping reflects the handler's address; with a mapping,
        // the opcode byte comes from memory directly, bypassing read.
        int base = getMappedBase();
        int opcode = base >= 0 ? memory[base] & 0xFF : read(programCounter) & 0xFF;
        prepareCommand(commands[opcode]);
    }

    /**
     * Hook run before each instruction; the base class just executes it.
     *
     * @param op the instruction at the program counter.
     */
    public void prepareCommand(Opcode op) {
        executeCommand(op);
    }

    /**
     * Executes instruction {@code op.id} whose opcode byte is at the program counter: fetches its
     * operands, advances or sets the program counter, performs it and counts its cycles.
     *
     * @param op the instruction.
     */
    public void executeCommand(Opcode op) {
        // Undocumented opcodes only skip their bytes and charge their cycles; registers, flags and
        // memory are untouched.
        if (op.illegal) {
            adjustAddress(op.length);
            cycles += op.cycles;
            return;
        }
        final int id = op.id;
        // Address of the opcode itself, kept because the program counter moves before the
        // operation runs; branches, JSR and BRK compute their addresses from it.
        final int pc = programCounter;
        final int base = getMappedBase();
        int operand = 0;
        int addr = 0;
        // Stays 0 for stores and read-modify-write forms, whose table entries already hold the
        // full count.
        int penalty = 0;

        // Decode the addressing mode into an immediate operand or an effective address.
        switch (op.addressingMode) {
            case 1: // #immediate
            case 12: // relative offset
                // The operand is 0..255; relative offsets are sign-extended later, in branch.
                operand = fetch(base, pc, 1);
                break;
            case 3: // absolute
            case 6: // (indirect): addr is the pointer
                // Low byte first, so the bytes $34 $12 give $1234; for JMP ($xxxx) this is the
                // pointer, dereferenced in the 0x6C case.
                addr = fetch(base, pc, 1) | fetch(base, pc, 2) << 8;
                break;
            case 4: { // absolute,X
                int start = fetch(base, pc, 1) | fetch(base, pc, 2) << 8;
                addr = (start + xRegister) & 0xFFFF;
                // A crossing shows in the high byte: $12F0 + X=$20 gives $1310, and (0x12F0 ^
                // 0x1310) & 0xFF00 is 0x0100, so LDA abs,X costs 5 instead of 4.
                if (op.pageCrossPenalty != 0 && ((start ^ addr) & 0xFF00) != 0) {
                    penalty = 1;
                }
                break;
            }
            case 5: { // absolute,Y
                int start = fetch(base, pc, 1) | fetch(base, pc, 2) << 8;
                addr = (start + yRegister) & 0xFFFF;
                if (op.pageCrossPenalty != 0 && ((start ^ addr) & 0xFF00) != 0) {
                    penalty = 1;
                }
                break;
            }
            case 7: { // (zp,X): the pointer stays in page zero
                // Operand $FF with X=1 gives pointer address $00, so the address is read from $00
                // and $01.
                int zp = (fetch(base, pc, 1) + xRegister) & 0xFF;
                addr = (read(zp) & 0xFF) | (read((zp + 1) & 0xFF) & 0xFF) << 8;
                break;
            }
            case 8: { // (zp),Y
                int zp = fetch(base, pc, 1);
                // The pointer's high byte wraps within page zero, so zp $FF reads $FF and $00;
                // only the final addition of Y may leave the page.
                int start = (read(zp) & 0xFF) | (read((zp + 1) & 0xFF) & 0xFF) << 8;
                addr = (start + yRegister) & 0xFFFF;
                if (op.pageCrossPenalty != 0 && ((start ^ addr) & 0xFF00) != 0) {
                    penalty = 1;
                }
                break;
            }
            case 9: // zp
                addr = fetch(base, pc, 1);
                break;
            case 10: // zp,X wraps in page zero
                // $F0 + X=$20 gives $10, not $0110.
                addr = (fetch(base, pc, 1) + xRegister) & 0xFF;
                break;
            case 11: // zp,Y wraps in page zero
                addr = (fetch(base, pc, 1) + yRegister) & 0xFF;
                break;
            default: // implied, accumulator
                break;
        }
        // Counted before the accesses so I/O sees the time at the end of the instruction.
        cycles += op.cycles + penalty;
        // Skipped for BRK, JSR, RTI, RTS and both JMPs, which would otherwise have the length
        // added to their new address.
        if (!SETS_PC[id]) {
            adjustAddress(op.length);
        }

        switch (id) {
            // Loads and stores
            case 0xA9:
                setNZ(accumulator = operand);
                break;
            case 0xA5: case 0xB5: case 0xAD: case 0xBD: case 0xB9: case 0xA1: case 0xB1:
                // The & 0xFF undoes the sign of Java's byte, keeping registers within 0..255.
                setNZ(accumulator = read(addr) & 0xFF);
                break;
            case 0xA2:
                setNZ(xRegister = operand);
                break;
            case 0xA6: case 0xB6: case 0xAE: case 0xBE:
                setNZ(xRegister = read(addr) & 0xFF);
                break;
            case 0xA0:
                setNZ(yRegister = operand);
                break;
            case 0xA4: case 0xB4: case 0xAC: case 0xBC:
                setNZ(yRegister = read(addr) & 0xFF);
                break;
            case 0x85: case 0x95: case 0x8D: case 0x9D: case 0x99: case 0x81: case 0x91:
                write(addr, (byte) accumulator);
                break;
            case 0x86: case 0x96: case 0x8E:
                write(addr, (byte) xRegister);
                break;
            case 0x84: case 0x94: case 0x8C:
                write(addr, (byte) yRegister);
                break;

            // Logic and arithmetic
            case 0x09:
                setNZ(accumulator |= operand);
                break;
            case 0x05: case 0x15: case 0x0D: case 0x1D: case 0x19: case 0x01: case 0x11:
                // Indexed and indirect forms share one case because the mode switch above has
                // already resolved addr.
                setNZ(accumulator |= read(addr) & 0xFF);
                break;
            case 0x29:
                setNZ(accumulator &= operand);
                break;
            case 0x25: case 0x35: case 0x2D: case 0x3D: case 0x39: case 0x21: case 0x31:
                setNZ(accumulator &= read(addr) & 0xFF);
                break;
            case 0x49:
                setNZ(accumulator ^= operand);
                break;
            case 0x45: case 0x55: case 0x4D: case 0x5D: case 0x59: case 0x41: case 0x51:
                setNZ(accumulator ^= read(addr) & 0xFF);
                break;
            case 0x69:
                adc(operand);
                break;
            case 0x65: case 0x75: case 0x6D: case 0x7D: case 0x79: case 0x61: case 0x71:
                adc(read(addr) & 0xFF);
                break;
            case 0xE9:
                sbc(operand);
                break;
            case 0xE5: case 0xF5: case 0xED: case 0xFD: case 0xF9: case 0xE1: case 0xF1:
                sbc(read(addr) & 0xFF);
                break;
            case 0xC9:
                compare(accumulator, operand);
                break;
            case 0xC5: case 0xD5: case 0xCD: case 0xDD: case 0xD9: case 0xC1: case 0xD1:
                compare(accumulator, read(addr) & 0xFF);
                break;
            case 0xE0:
                compare(xRegister, operand);
                break;
            case 0xE4: case 0xEC:
                compare(xRegister, read(addr) & 0xFF);
                break;
            case 0xC0:
                compare(yRegister, operand);
                break;
            case 0xC4: case 0xCC:
                compare(yRegister, read(addr) & 0xFF);
                break;
            case 0x24: case 0x2C: {
                int m = read(addr) & 0xFF;
                // BIT copies bits 7 and 6 of memory into N and V, while Z reflects A AND memory; A
                // itself is unchanged.
                zeroFlag = (accumulator & m) == 0;
                negativeFlag = (m & 0x80) != 0;
                overflowFlag = (m & 0x40) != 0;
                break;
            }

            // Shifts, rotates, increments; memory forms write the old value back first like
            // the NMOS part does
            case 0x0A:
                accumulator = asl(accumulator);
                break;
            case 0x06: case 0x16: case 0x0E: case 0x1E: {
                int m = read(addr) & 0xFF;
                // A device register mapped through write receives two writes: first the unchanged
                // value, then the result.
                write(addr, (byte) m);
                write(addr, (byte) asl(m));
                break;
            }
            case 0x4A:
                accumulator = lsr(accumulator);
                break;
            case 0x46: case 0x56: case 0x4E: case 0x5E: {
                int m = read(addr) & 0xFF;
                write(addr, (byte) m);
                write(addr, (byte) lsr(m));
                break;
            }
            case 0x2A:
                accumulator = rol(accumulator);
                break;
            case 0x26: case 0x36: case 0x2E: case 0x3E: {
                int m = read(addr) & 0xFF;
                write(addr, (byte) m);
                write(addr, (byte) rol(m));
                break;
            }
            case 0x6A:
                accumulator = ror(accumulator);
                break;
            case 0x66: case 0x76: case 0x6E: case 0x7E: {
                int m = read(addr) & 0xFF;
                write(addr, (byte) m);
                write(addr, (byte) ror(m));
                break;
            }
            case 0xE6: case 0xF6: case 0xEE: case 0xFE: {
                int m = read(addr) & 0xFF;
                write(addr, (byte) m);
                // $FF wraps to $00 and sets Z.
                m = (m + 1) & 0xFF;
                setNZ(m);
                write(addr, (byte) m);
                break;
            }
            case 0xC6: case 0xD6: case 0xCE: case 0xDE: {
                int m = read(addr) & 0xFF;
                write(addr, (byte) m);
                // $00 wraps to $FF and sets N.
                m = (m - 1) & 0xFF;
                setNZ(m);
                write(addr, (byte) m);
                break;
            }
            case 0xE8:
                setNZ(xRegister = (xRegister + 1) & 0xFF);
                break;
            case 0xC8:
                setNZ(yRegister = (yRegister + 1) & 0xFF);
                break;
            case 0xCA:
                setNZ(xRegister = (xRegister - 1) & 0xFF);
                break;
            case 0x88:
                setNZ(yRegister = (yRegister - 1) & 0xFF);
                break;

            // Transfers; TXS alone leaves the flags alone
            case 0xAA:
                setNZ(xRegister = accumulator);
                break;
            case 0xA8:
                setNZ(yRegister = accumulator);
                break;
            case 0x8A:
                setNZ(accumulator = xRegister);
                break;
            case 0x98:
                setNZ(accumulator = yRegister);
                break;
            case 0xBA:
                setNZ(xRegister = stackPointer);
                break;
            case 0x9A:
                stackPointer = xRegister;
                break;

            // Stack
            case 0x48:
                push(accumulator);
                break;
            case 0x08:
                // Pushes with B and bit 5 set; the flags themselves are unchanged.
                push(getStatus() | 0x30);
                break;
            case 0x68:
                // PLA sets N and Z from the pulled byte.
                setNZ(accumulator = pull());
                break;
            case 0x28:
                // setStatus keeps breakFlag, so PLP of a byte pushed by PHP leaves B as it was.
                setStatus(pull());
                break;

            // Flags
            case 0x18:
                carryFlag = false;
                break;
            case 0x38:
                carryFlag = true;
                break;
            case 0x58:
                interruptDisable = false;
                break;
            case 0x78:
                interruptDisable = true;
                break;
            case 0xB8:
                overflowFlag = false;
                break;
            case 0xD8:
                decimalFlag = false;
                break;
            case 0xF8:
                decimalFlag = true;
                break;

            // Branches: the PC already points past the branch
            case 0x10:
                // branch recomputes the following address as pc + 2 instead of reading
                // programCounter.
                branch(!negativeFlag, operand, pc);
                break;
            case 0x30:
                branch(negativeFlag, operand, pc);
                break;
            case 0x50:
                branch(!overflowFlag, operand, pc);
                break;
            case 0x70:
                branch(overflowFlag, operand, pc);
                break;
            case 0x90:
                branch(!carryFlag, operand, pc);
                break;
            case 0xB0:
                branch(carryFlag, operand, pc);
                break;
            case 0xD0:
                branch(!zeroFlag, operand, pc);
                break;
            case 0xF0:
                branch(zeroFlag, operand, pc);
                break;

            // Jumps, subroutines and BRK
            case 0x4C:
                setBase(addr);
                break;
            case 0x6C: {
                // The high byte comes from the same page: JMP ($10FF) reads $10FF and $1000
                int hiAddr = (addr & 0xFF00) | ((addr + 1) & 0xFF);
                setBase((read(addr) & 0xFF) | (read(hiAddr) & 0xFF) << 8);
                break;
            }
            case 0x20: {
                // Pushes the address of the JSR's last byte
                int ret = (pc + 2) & 0xFFFF;
                push(ret >> 8);
                push(ret);
                setBase(addr);
                break;
            }
            case 0x60: {
                int lo = pull();
                int hi = pull();
                // setBase masks the result, so a pulled $FFFF wraps to $0000 after the +1.
                setBase(((hi << 8) | lo) + 1);
                break;
            }
            case 0x40: {
                // Pulls status first, then the address, reversing interrupt's pushes, and adds
                // nothing, since interrupts push the exact resume address.
                setStatus(pull());
                int lo = pull();
                int hi = pull();
                setBase((hi << 8) | lo);
                break;
            }
            case 0x00: {
                // The byte after BRK is skipped on return
                int ret = (pc + 2) & 0xFFFF;
                push(ret >> 8);
                push(ret);
                // Pushed with B set, which lets a shared IRQ handler tell BRK from a hardware
                // interrupt, whose push clears B.
                push(getStatus() | 0x30);
                interruptDisable = true;
                setBase(readWord(VECTOR_IRQ));
                break;
            }

            // NOP, and ids no instruction is known for
            default:
                // NOP and any non-illegal table entry without a case land here; their cycles and
                // length were already applied.
                break;
        }
    }

    /**
     * Installs an opcode descriptor in this instance's table.
     *
     * @param op the descriptor; {@code op.id} selects the slot.
     */
    public void addOpcode(Opcode op) {
        // Changes only this CPU's copy; the entry's illegal flag and length decide how
        // executeCommand treats it.
        commands[op.id] = op;
    }

    /**
     * Asserts or releases the IRQ line for one source. The line is active while any source holds
     * it.
     *
     * @param source the device.
     * @param active true to assert.
     */
    @SuppressWarnings("unchecked")
    public void setInterrupt(Object source, boolean active) {
        // Nothing is latched, so a source that asserts and releases between two steps is never
        // seen.
        if (active) {
            irqSources.add(source);
        } else {
            irqSources.remove(source);
        }
    }

    /**
     * Asserts or releases the NMI line for one source. An NMI becomes pending only when the line
     * goes from released to asserted.
     *
     * @param source the device.
     * @param active true to assert.
     */
    @SuppressWarnings("unchecked")
    public void setNmi(Object source, boolean active) {
        if (active) {
            // The edge is the set going from empty to non-empty: with one source already holding
            // NMI, a second assertion sets nothing pending, and a new NMI needs every source
            // released first.
            if (nmiSources.isEmpty()) {
                nmiPending = true;
            }
            nmiSources.add(source);
        } else {
            nmiSources.remove(source);
        }
    }

    /**
     * Packs the flags into a status byte, N V 1 B D I Z C.
     *
     * @return the status byte, with B taken from {@link #breakFlag}.
     */
    public int getStatus() {
        // Bit 5 always reads 1; for example, N and C set with all else clear packs to 0xA1.
        return (negativeFlag ? 0x80 : 0) | (overflowFlag ? 0x40 : 0) | 0x20
                | (breakFlag ? 0x10 : 0) | (decimalFlag ? 0x08 : 0) | (interruptDisable ? 0x04 : 0)
                | (zeroFlag ? 0x02 : 0) | (carryFlag ? 0x01 : 0);
    }

    /**
     * Unpacks a status byte into the flags; B and bit 5 are ignored as on PLP and RTI.
     *
     * @param status the status byte.
     */
    public void setStatus(int status) {
        negativeFlag = (status & 0x80) != 0;
        overflowFlag = (status & 0x40) != 0;
        decimalFlag = (status & 0x08) != 0;
        interruptDisable = (status & 0x04) != 0;
        zeroFlag = (status & 0x02) != 0;
        carryFlag = (status & 0x01) != 0;
    }

    /**
     * Restores the state written by {@link #writeState}. The interrupt source sets are left to
     * subclasses.
     *
     * @param in the stream.
     * @throws IOException on a read error or a memory size mismatch.
     */
    @Override
    public void readState(DataInputStream in) throws IOException {
        accumulator = in.readUnsignedByte();
        xRegister = in.readUnsignedByte();
        yRegister = in.readUnsignedByte();
        stackPointer = in.readUnsignedByte();
        carryFlag = in.readBoolean();
        zeroFlag = in.readBoolean();
        interruptDisable = in.readBoolean();
        decimalFlag = in.readBoolean();
        breakFlag = in.readBoolean();
        overflowFlag = in.readBoolean();
        negativeFlag = in.readBoolean();
        // Read here but applied only after memory is filled, through setBase, so an override sees
        // the restored memory.
        int pc = in.readInt();
        cycles = in.readLong();
        nmiPending = in.readBoolean();
        int size = in.readInt();
        // A snapshot from a CPU with another memory size is refused before any memory is
        // overwritten.
        if (size != memory.length) {
            throw new IOException("memory size " + size + " does not match " + memory.length);
        }
        in.readFully(memory);
        setBase(pc);
    }

    /**
     * Saves registers, flags, program counter, cycle count, NMI state and memory.
     *
     * @param out the stream.
     * @throws IOException on a write error.
     */
    @Override
    public void writeState(DataOutputStream out) throws IOException {
        // The field order must match readState exactly; registers go out as single bytes.
        out.writeByte(accumulator);
        out.writeByte(xRegister);
        out.writeByte(yRegister);
        out.writeByte(stackPointer);
        out.writeBoolean(carryFlag);
        out.writeBoolean(zeroFlag);
        out.writeBoolean(interruptDisable);
        out.writeBoolean(decimalFlag);
        out.writeBoolean(breakFlag);
        out.writeBoolean(overflowFlag);
        out.writeBoolean(negativeFlag);
        out.writeInt(programCounter);
        out.writeLong(cycles);
        out.writeBoolean(nmiPending);
        // The memory length is written so readState can refuse an image of another size.
        out.writeInt(memory.length);
        out.write(memory);
    }

    /**
     * Hashes registers, flags, program counter, cycles and memory.
     *
     * @return the hash.
     */
    @Override
    public int stateHash() {
        int h = accumulator;
        h = 31 * h + xRegister;
        h = 31 * h + yRegister;
        h = 31 * h + stackPointer;
        h = 31 * h + getStatus();
        h = 31 * h + programCounter;
        // The 64-bit count is folded into 32 bits, as Long.hashCode does.
        h = 31 * h + (int) (cycles ^ (cycles >>> 32));
        // nmiPending and the interrupt source sets are not included, so CPUs that differ only in
        // those hash alike.
        return 31 * h + Arrays.hashCode(memory);
    }

    /** Fetches the instruction byte at programCounter + offset. */
    private int fetch(int base, int pc, int offset) {
        // With a mapping, the instruction's bytes must lie contiguously from base in memory;
        // otherwise each byte goes through read at the wrapped address.
        return base >= 0 ? memory[base + offset] & 0xFF : read((pc + offset) & 0xFFFF) & 0xFF;
    }

    private int readWord(int address) {
        // Low byte first; the high byte's address wraps from $FFFF to $0000.
        return (read(address) & 0xFF) | (read((address + 1) & 0xFFFF) & 0xFF) << 8;
    }

    private void push(int value) {
        // Only page one is used: sp wraps from $00 to $FF, so a 257th push overwrites the slot of
        // the first.
        write(0x100 | stackPointer, (byte) value);
        stackPointer = (stackPointer - 1) & 0xFF;
    }

    private int pull() {
        // Increments before reading, mirroring push, so a push followed by a pull returns the same
        // byte and stack pointer.
        stackPointer = (stackPointer + 1) & 0xFF;
        return read(0x100 | stackPointer) & 0xFF;
    }

    /** Hardware interrupt: pushes PC and status with B clear, sets I, jumps through vector. */
    private void interrupt(int vector) {
        cycles += 7;
        // The pushed address is the next instruction, not yet executed, so RTI resumes exactly
        // there.
        int pc = programCounter;
        push(pc >> 8);
        push(pc);
        // B is cleared and bit 5 set in the pushed copy only, so status 0x34 is pushed as 0x24.
        push((getStatus() & ~0x10) | 0x20);
        interruptDisable = true;
        setBase(readWord(vector));
    }

    /** Takes a branch: +1 cycle, +1 more when the target is in another page. */
    private void branch(boolean taken, int offset, int pc) {
        if (taken) {
            int next = (pc + 2) & 0xFFFF;
            // The byte cast sign-extends the offset: a branch at $10F0 with offset $20 targets
            // $1112 in another page, costing 2 extra cycles, while offset $FE targets the branch
            // itself.
            int target = (next + (byte) offset) & 0xFFFF;
            cycles += ((next ^ target) & 0xFF00) != 0 ? 2 : 1;
            setBase(target);
        }
    }

    private void setNZ(int value) {
        zeroFlag = value == 0;
        negativeFlag = (value & 0x80) != 0;
    }

    private void compare(int register, int value) {
        int r = register - value;
        // Both values are 0..255, so the difference is negative exactly when register < value;
        // A=$10 against $20 gives -16, clearing carry, and $F0 sets N.
        carryFlag = r >= 0;
        setNZ(r & 0xFF);
    }

    private int asl(int value) {
        carryFlag = (value & 0x80) != 0;
        value = (value << 1) & 0xFF;
        setNZ(value);
        return value;
    }

    private int lsr(int value) {
        carryFlag = (value & 0x01) != 0;
        value >>= 1;
        setNZ(value);
        return value;
    }

    private int rol(int value) {
        // The old carry enters bit 0 before the new carry is taken from bit 7.
        int result = ((value << 1) | (carryFlag ? 1 : 0)) & 0xFF;
        carryFlag = (value & 0x80) != 0;
        setNZ(result);
        return result;
    }

    private int ror(int value) {
        // value is 0..255, so >> shifts in 0 and the old carry is placed in bit 7.
        int result = (value >> 1) | (carryFlag ? 0x80 : 0);
        carryFlag = (value & 0x01) != 0;
        setNZ(result);
        return result;
    }

    /** ADC; in decimal mode Z comes from the binary sum, N and V from the half-adjusted sum. */
    private void adc(int value) {
        int a = accumulator;
        int c = carryFlag ? 1 : 0;
        if (!decimalFlag) {
            int sum = a + value + c;
            // V is set when both inputs share a sign the result lacks: $50 + $50 = $A0 sets V and
            // clears C.
            overflowFlag = ((a ^ sum) & (value ^ sum) & 0x80) != 0;
            carryFlag = sum > 0xFF;
            setNZ(accumulator = sum & 0xFF);
            return;
        }
        // With C clear, decimal $99 + $01 takes Z from $9A, so Z is clear. The low digit 10
        // becomes 0x10, the sum $A0 sets N, and adding $60 gives $100: A=$00 and C set, with Z
        // still clear.
        zeroFlag = ((a + value + c) & 0xFF) == 0;
        int lo = (a & 0x0F) + (value & 0x0F) + c;
        if (lo >= 0x0A) {
            lo = ((lo + 0x06) & 0x0F) + 0x10;
        }
        int sum = (a & 0xF0) + (value & 0xF0) + lo;
        // The high nibbles are taken as signed bytes so V follows the half-adjusted sum; in the
        // example, -112 + 16 = -96 keeps V clear.
        int signed = (byte) (a & 0xF0) + (byte) (value & 0xF0) + lo;
        negativeFlag = (sum & 0x80) != 0;
        overflowFlag = signed < -128 || signed > 127;
        if (sum >= 0xA0) {
            sum += 0x60;
        }
        // Carry comes from the adjusted sum, so decimal $50 + $50 ($A0 before adjusting) gives
        // A=$00 with C set.
        carryFlag = sum >= 0x100;
        accumulator = sum & 0xFF;
    }

    /** SBC; all flags come from the binary difference, decimal mode only changes A. */
    private void sbc(int value) {
        int a = accumulator;
        int borrow = carryFlag ? 0 : 1;
        int diff = a - value - borrow;
        overflowFlag = ((a ^ value) & (a ^ diff) & 0x80) != 0;
        // Carry means no borrow: it is set when the difference stays at or above zero.
        carryFlag = diff >= 0;
        setNZ(diff & 0xFF);
        if (!decimalFlag) {
            accumulator = diff & 0xFF;
            return;
        }
        // With C set, decimal $10 - $01 takes its flags from the binary $0F. The low digit -1
        // becomes -7 after adjusting, and $10 - $00 - 7 gives $09.
        int lo = (a & 0x0F) - (value & 0x0F) - borrow;
        if (lo < 0) {
            lo = ((lo - 0x06) & 0x0F) - 0x10;
        }
        int result = (a & 0xF0) - (value & 0xF0) + lo;
        if (result < 0) {
            // A negative result borrows from the tens digit: with C set, $00 - $01 gives -7 - $60
            // = -103, stored as $99, and C is clear from the binary difference.
            result -= 0x60;
        }
        accumulator = result & 0xFF;
    }
}
