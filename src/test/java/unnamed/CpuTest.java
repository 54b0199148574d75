/*
 * Runs single 6502 instructions on a Cpu subclass with flat 64 KB memory. It checks cycles, the
 * program counter, registers, flags, stack bytes and the exact sequence of memory writes. Small
 * helpers build a bus with code at a start address, step once while measuring cycles, and read the
 * flags back as letters. The tests cover decimal and binary arithmetic, page-cross and branch
 * timing, stack and interrupt handling, zero-page wrap, the opcode table's shape, both fetch
 * paths, and state save and restore.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.util.*;
import org.junit.Test;

/** Tests the 6502 interpreter in {@link Cpu} on a flat 64 KB memory. */
public class CpuTest {

    /** Flat 64 KB map that records every write as (address << 8 | value). */
    private static final class FlatBus extends Cpu {
        /**
         * True makes getMappedBase report the program counter and false makes it report -1;
         * mappedFetchMatchesReadFetch runs one program both ways.
         */
        final boolean mapped;
        final List<Integer> writes = new ArrayList<>();

        FlatBus(boolean mapped) {
            super(null, 0x10000);
            this.mapped = mapped;
        }

        @Override
        public void write(int address, byte value) {
            // Writing $7F to $D019 is recorded as 0xD0197F, and the value still reaches memory
            // through super.
            writes.add(address << 8 | (value & 0xFF));
            super.write(address, value);
        }

        @Override
        public int getMappedBase() {
            return mapped ? programCounter : -1;
        }
    }

    private static FlatBus bus(int pc, int... code) {
        FlatBus b = new FlatBus(false);
        poke(b, pc, code);
        // Execution starts at pc: the first step reads its opcode there.
        b.setBase(pc);
        return b;
    }

    private static void poke(Cpu b, int address, int... bytes) {
        for (int i = 0; i < bytes.length; i++) b.memory[address + i] = (byte) bytes[i];
    }

    /** Runs one step and returns the cycles it took. */
    private static long step(Cpu b) {
        long before = b.cycles;
        b.step();
        return b.cycles - before;
    }

    /** Cycles taken by the instruction at $0200 with X and Y set; zero page $80 points to $20F0. */
    private static long cycles(int x, int y, int... code) {
        FlatBus b = bus(0x0200, code);
        // The bytes $F0, $20 at $80 make the pointer $20F0, so (zp),Y crosses into page $21 for Y
        // of $10 or more.
        poke(b, 0x80, 0xF0, 0x20);
        b.xRegister = x;
        b.yRegister = y;
        return step(b);
    }

    /** Asserts one step's cycles and the program counter after it. */
    private static void assertStep(Cpu b, long cycles, int pc) {
        assertEquals("cycles", cycles, step(b));
        assertEquals("pc", pc, b.programCounter);
    }

    /** Asserts the stack pointer and the bytes pushed since it was $FD, oldest first. */
    private static void assertStack(Cpu b, int... pushed) {
        // The stack pointer starts at $FD and pushes go downward from $01FD, so the oldest byte is
        // at $01FD.
        assertEquals("sp", 0xFD - pushed.length, b.stackPointer);
        for (int i = 0; i < pushed.length; i++) {
            assertEquals("stack " + i, pushed[i], b.memory[0x01FD - i] & 0xFF);
        }
    }

    /** The set N, V, Z and C flags as a string, e.g. "NC". */
    private static String flags(Cpu b) {
        return (b.negativeFlag ? "N" : "") + (b.overflowFlag ? "V" : "")
                + (b.zeroFlag ? "Z" : "") + (b.carryFlag ? "C" : "");
    }

    /** Runs "opcode #m" with the given accumulator, decimal flag and carry. */
    private static void alu(int opcode, boolean decimal, int a, int m, boolean carry,
            int expectedA, String expectedFlags) {
        FlatBus b = bus(0x0200, opcode, m);
        b.accumulator = a;
        b.decimalFlag = decimal;
        b.carryFlag = carry;
        // Every immediate ALU instruction takes 2 cycles.
        assertEquals(2, step(b));
        String what = String.format("op %02X a=%02X m=%02X c=%b", opcode, a, m, carry);
        assertEquals(what, expectedA, b.accumulator);
        assertEquals(what, expectedFlags, flags(b));
    }

    @Test
    public void decimalAdcUsesNmosFlags() {
        alu(0x69, true, 0x12, 0x34, false, 0x46, "");
        // 58 + 46 + 1 is 105 in decimal, so A keeps 05 and C is set.
        alu(0x69, true, 0x58, 0x46, true, 0x05, "NVC");
        // Z comes from the binary sum 0x9A, N from the half-adjusted 0xA0
        alu(0x69, true, 0x99, 0x01, false, 0x00, "NC");
        // Binary sum 0x100 sets Z although A ends up 0x60
        alu(0x69, true, 0x80, 0x80, false, 0x60, "VZC");
    }

    @Test
    public void decimalSbcTakesFlagsFromBinaryResult() {
        alu(0xE9, true, 0x46, 0x12, true, 0x34, "C");
        alu(0xE9, true, 0x12, 0x21, true, 0x91, "N");
        alu(0xE9, true, 0x00, 0x01, true, 0x99, "N");
        alu(0xE9, true, 0x40, 0x13, false, 0x26, "C");
    }

    @Test
    public void binaryAdcSbcOverflow() {
        // $50 + $50 = $A0: two positives give a negative, which sets N and V.
        alu(0x69, false, 0x50, 0x50, false, 0xA0, "NV");
        // $D0 + $90 = $160: A is $60 with a carry out, and two negatives give a positive, which
        // sets V.
        alu(0x69, false, 0xD0, 0x90, false, 0x60, "VC");
        alu(0x69, false, 0xFF, 0x00, true, 0x00, "ZC");
        alu(0xE9, false, 0x50, 0xB0, true, 0xA0, "NV");
        alu(0xE9, false, 0xD0, 0x70, true, 0x60, "VC");
        // With carry clear, SBC takes one more away: 5 - 5 - 1 = $FF, so N is set and C is clear.
        alu(0xE9, false, 0x05, 0x05, false, 0xFF, "N");
    }

    @Test
    public void compareAndBitFlags() {
        alu(0xC9, false, 0x40, 0x40, false, 0x40, "ZC");
        // CMP sets C only when A >= M, so the incoming carry is dropped for $40 < $41.
        alu(0xC9, false, 0x40, 0x41, true, 0x40, "N");
        alu(0xC9, false, 0x40, 0x20, false, 0x40, "C");
        // BIT $10 is zero page and takes 3 cycles. N and V copy bits 7 and 6 of $C0, Z is set
        // because $3F & $C0 is 0, and A stays unchanged.
        FlatBus b = bus(0x0200, 0x24, 0x10);
        b.memory[0x10] = (byte) 0xC0;
        b.accumulator = 0x3F;
        assertEquals(3, step(b));
        assertEquals("NVZ", flags(b));
        assertEquals(0x3F, b.accumulator);
    }

    @Test
    public void pageCrossPenalty() {
        // $10F0 + $20 = $1110 crosses a page and takes 5 cycles, while + $05 gives $10F5 and takes
        // 4.
        assertEquals("LDA abs,X", 5, cycles(0x20, 0, 0xBD, 0xF0, 0x10));
        assertEquals("LDA abs,X", 4, cycles(0x05, 0, 0xBD, 0xF0, 0x10));
        assertEquals("LDA abs,Y", 5, cycles(0, 0x20, 0xB9, 0xF0, 0x10));
        // Stores always take the extra cycle, whether or not they cross a page.
        assertEquals("STA abs,X", 5, cycles(0x05, 0, 0x9D, 0xF0, 0x10));
        // $20F0 + $10 = $2100 crosses a page and takes 6 cycles, while + $01 stays in the page and
        // takes 5.
        assertEquals("LDA (zp),Y", 6, cycles(0, 0x10, 0xB1, 0x80));
        assertEquals("LDA (zp),Y", 5, cycles(0, 0x01, 0xB1, 0x80));
        assertEquals("STA (zp),Y", 6, cycles(0, 0x01, 0x91, 0x80));
    }

    @Test
    public void branchCycles() {
        FlatBus b = bus(0x0200, 0xD0, 0x10);
        b.zeroFlag = true;
        // A branch not taken takes 2 cycles. Taken from $0200 it lands at $0202 + $10 = $0212 in 3
        // cycles. From $20F0 the target $20F2 + $20 = $2112 lies in the next page and takes 4.
        assertStep(b, 2, 0x0202);
        assertStep(bus(0x0200, 0xD0, 0x10), 3, 0x0212);
        assertStep(bus(0x20F0, 0xD0, 0x20), 4, 0x2112);
        // $FC is -4, so $0302 - 4 = $02FE, a backward page cross that takes 4 cycles.
        b = bus(0x0300, 0xF0, 0xFC);
        b.zeroFlag = true;
        assertStep(b, 4, 0x02FE);
    }

    @Test
    public void indexCompareAndStackTransfers() {
        FlatBus b = bus(0x0200, 0xE0, 0x01, 0x9A, 0xBA);
        b.xRegister = 0x80;
        step(b);
        // CPX #1 with X = $80 leaves a positive, non-zero difference, so only C is set.
        assertEquals("CPX", "C", flags(b));
        b.zeroFlag = true;
        step(b);
        assertEquals(0x80, b.stackPointer);
        assertEquals("TXS sets no flags", "ZC", flags(b));
        step(b);
        // TSX loads $80, which sets N, clears the hand-set Z and keeps C.
        assertEquals("TSX", "NC", flags(b));
    }

    @Test
    public void jumpsAndSubroutines() {
        FlatBus b = bus(0x0400, 0x20, 0x00, 0x05);
        b.memory[0x0500] = 0x60;
        assertStep(b, 6, 0x0500);
        // JSR pushes the address of its own last byte, $0402, high byte first.
        assertStack(b, 0x04, 0x02);
        assertStep(b, 6, 0x0403);
        assertStack(b);
        // JMP ($10FF) takes its high byte from $1000, not $1100
        poke(b, 0x0403, 0x6C, 0xFF, 0x10);
        poke(b, 0x10FF, 0x34, 0x56);
        poke(b, 0x1000, 0x12);
        // $1100 holds $56, so taking the high byte from there would have given $5634 instead of
        // $1234.
        assertStep(b, 5, 0x1234);
    }

    @Test
    public void brkThenRti() {
        FlatBus b = bus(0x0400, 0x00, 0xEA);
        poke(b, 0xFFFE, 0x00, 0x06);
        b.memory[0x0600] = 0x40;
        b.carryFlag = true;
        b.interruptDisable = false;
        // BRK reads the vector at $FFFE = $0600, pushes $0402 (one past its padding byte) and the
        // status, and sets I.
        assertStep(b, 7, 0x0600);
        assertTrue(b.interruptDisable);
        assertStack(b, 0x04, 0x02, 0x31); // B and bit 5 set in the pushed status
        assertStep(b, 6, 0x0402);
        assertFalse(b.interruptDisable);
        assertTrue(b.carryFlag);
        assertStack(b);
    }

    @Test
    public void irqOnlyWhenUnmasked() {
        FlatBus b = bus(0x0400, 0xEA, 0x58, 0xEA);
        poke(b, 0xFFFE, 0x00, 0x07);
        poke(b, 0x0700, 0xEA, 0xEA);
        Object timer = new Object();
        b.setInterrupt(timer, true);
        assertEquals("masked after power-on", 2, step(b));
        assertStep(b, 2, 0x0402);
        // The 9 cycles are the 7 of the interrupt sequence plus the NOP at $0700, which leaves the
        // pc at $0701.
        assertStep(b, 9, 0x0701);
        assertTrue(b.interruptDisable);
        assertStack(b, 0x04, 0x02, 0x20); // B clear, bit 5 set
        assertEquals("masked by the handler", 2, step(b));
        b.setInterrupt(timer, false);
        // Releasing the only source leaves irqSources empty.
        assertTrue(b.irqSources.isEmpty());
    }

    @Test
    public void nmiIsEdgeTriggered() {
        FlatBus b = bus(0x0400, 0xEA, 0xEA, 0xEA);
        poke(b, 0xFFFA, 0x00, 0x08);
        b.memory[0x0800] = 0x40;
        Object cia = new Object();
        Object restore = new Object();
        b.setNmi(cia, true);
        // The 13 cycles are the 7 of the NMI sequence plus the 6 of the RTI at $0800, which
        // returns to $0400.
        assertStep(b, 13, 0x0400);
        assertEquals("line still held: no new NMI", 2, step(b));
        // A second source asserting while the line is already held makes no new edge.
        b.setNmi(restore, true);
        assertEquals(2, step(b));
        b.setNmi(cia, false);
        b.setNmi(restore, false);
        // With both sources released, this assert is a fresh edge, so the NMI runs again.
        b.setNmi(cia, true);
        assertEquals(13, step(b));
    }

    @Test
    public void zeroPageIndexingWraps() {
        FlatBus b = bus(0x0200, 0xB5, 0xF0, 0xB6, 0xF0, 0xA1, 0xFF, 0xB1, 0xFF, 0xA1, 0xF0,
                0x95, 0xF1);
        poke(b, 0x0000, 0x30, 0x31);
        poke(b, 0x0010, 0x11);
        poke(b, 0x00FF, 0x00, 0x40, 0x00);
        poke(b, 0x0110, 0x22);
        poke(b, 0x3000, 0x33);
        poke(b, 0x3130, 0x44);
        // With X = Y = $20, $F0 + $20 wraps to $10 inside page zero rather than reaching $0110,
        // which gives $11 instead of $22.
        b.xRegister = b.yRegister = 0x20;
        step(b);
        assertEquals("zp,X", 0x11, b.accumulator);
        step(b);
        assertEquals("zp,Y", 0x11, b.xRegister);
        b.xRegister = b.yRegister = 0;
        // ($FF,X) with X = 0 takes its pointer's high byte from $00 ($30) rather than $0100 ($40),
        // and $3000 holds $33.
        step(b);
        assertEquals("(zp,X) pointer", 0x33, b.accumulator);
        b.accumulator = 0;
        step(b);
        assertEquals("(zp),Y pointer", 0x33, b.accumulator);
        b.xRegister = 0x10;
        // $F0 + $10 wraps to $00, so the pointer is $3130.
        step(b);
        assertEquals("(zp,X) index", 0x44, b.accumulator);
        // STA $F1,X with X = $10 writes to $01, the only write the whole run makes.
        step(b);
        assertEquals(Arrays.asList(0x0001 << 8 | 0x44), b.writes);
    }

    @Test
    public void readModifyWriteWritesOldValueFirst() {
        FlatBus b = bus(0x0200, 0xEE, 0x19, 0xD0);
        b.memory[0xD019] = (byte) 0x7F;
        assertEquals(6, step(b));
        // INC first writes the unchanged $7F and then $80, and the result sets N.
        assertEquals(Arrays.asList(0xD0197F, 0xD01980), b.writes);
        assertEquals("N", flags(b));
    }

    @Test
    public void mappedFetchMatchesReadFetch() {
        // LDX #5; LDA #0; loop: CLC; ADC #3; DEX; BNE loop; STA $10
        int[] program = {0xA2, 0x05, 0xA9, 0x00, 0x18, 0x69, 0x03, 0xCA, 0xD0, 0xFA, 0x85, 0x10};
        for (boolean mapped : new boolean[] {false, true}) {
            FlatBus b = new FlatBus(mapped);
            poke(b, 0x0200, program);
            b.setBase(0x0200);
            while (b.programCounter != 0x020C) b.step();
            assertEquals(15, b.memory[0x10]);
            // 51 = LDX 2 + LDA 2 + four taken passes of 9 (CLC, ADC and DEX at 2 each, taken BNE
            // 3) + a last pass of 8 + STA zp 3. A ends as 5 * 3 = 15.
            assertEquals(51, b.cycles);
        }
    }

    @Test
    public void stateRoundTrip() throws Exception {
        FlatBus b = bus(0x0200, 0xA9, 0x81, 0x38, 0xF8);
        // LDA #$81, SEC and SED leave the pc at $0204 with N, C and D set.
        for (int i = 0; i < 3; i++) b.step();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        b.writeState(new DataOutputStream(bytes));
        FlatBus copy = new FlatBus(false);
        copy.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(b.stateHash(), copy.stateHash());
        assertEquals(0x0204, copy.programCounter);
        assertTrue(copy.decimalFlag && copy.carryFlag && copy.negativeFlag);
        // Changing memory must change the hash, so memory is part of it.
        copy.memory[0x1234] = 1;
        assertNotEquals(b.stateHash(), copy.stateHash());
    }

    /** Instruction length of any opcode from its aaabbbcc bit pattern. */
    private static int instructionLength(int id) {
        // JSR is three bytes although its bbb is 0, and BRK, RTI and RTS are one byte.
        if (id == 0x20) return 3;
        if (id == 0x00 || id == 0x40 || id == 0x60) return 1;
        int bbb = id >> 2 & 7;
        boolean odd = (id & 1) != 0;
        // For example $02 is a one-byte JAM, while $A2, LDX immediate, falls through to 2.
        if ((id & 3) == 2 && (bbb == 4 || bbb == 0 && id < 0x80)) return 1; // JAM
        // bbb 3 and 7 are three-byte absolute forms. bbb 2 is two bytes for odd cc and one
        // otherwise, and bbb 6 is three bytes for odd cc and one otherwise.
        if (bbb == 3 || bbb == 7) return 3;
        if (bbb == 2) return odd ? 2 : 1;
        if (bbb == 6) return odd ? 3 : 1;
        return 2;
    }

    @Test
    public void opcodeTableIsComplete() {
        int illegal = 0;
        Set<String> mnemonics = new HashSet<>();
        for (int i = 0; i < 256; i++) {
            Opcode op = Cpu.OPCODES[i];
            assertNotNull("opcode " + i, op);
            assertEquals(i, op.id);
            // Addressing modes are numbered 0 to 12.
            assertTrue(op.addressingMode >= 0 && op.addressingMode <= 12);
            assertEquals(op.toString(), instructionLength(i), op.length);
            if (op.illegal) {
                illegal++;
                continue;
            }
            mnemonics.add(op.name);
            assertTrue(op.name, op.cycles >= 2 && op.cycles <= 7);
            int m = op.addressingMode;
            // Only modes 4, 5 and 8 may carry a page-cross penalty; $BE, LDX abs,Y, shows that
            // mode 5 is absolute,Y.
            assertTrue(op.name, op.pageCrossPenalty == 0 || m == 4 || m == 5 || m == 8);
        }
        // 105 illegal plus 151 legal opcodes make 256, and the 151 legal ones share 56 mnemonics.
        assertEquals(105, illegal);
        assertEquals(56, mnemonics.size());
        assertEquals(6, Cpu.OPCODES[0x6C].addressingMode);
        assertEquals(11, Cpu.OPCODES[0x96].addressingMode);
        assertEquals(5, Cpu.OPCODES[0xBE].addressingMode);
        // LDY abs,X pays the penalty, while STA (zp),Y has none because stores always take the
        // extra cycle.
        assertEquals(1, Cpu.OPCODES[0xBC].pageCrossPenalty);
        assertEquals(0, Cpu.OPCODES[0x91].pageCrossPenalty);
    }

    @Test
    public void illegalOpcodesRunAsNops() {
        for (int i = 0; i < 256; i++) {
            Opcode op = Cpu.OPCODES[i];
            if (!op.illegal) continue;
            // The operand bytes $10 and $20 give each illegal opcode whatever operands its length
            // reads.
            FlatBus b = bus(0x0400, i, 0x10, 0x20);
            b.accumulator = 0x55;
            int status = b.getStatus();
            assertEquals(op.name, op.cycles, step(b));
            assertEquals(op.name, 0x0400 + op.length, b.programCounter);
            assertEquals(0x55, b.accumulator);
            assertEquals(status, b.getStatus());
            // An illegal opcode changes only the pc and the cycle count: it makes no writes and
            // leaves A and the status unchanged.
            assertTrue(b.writes.isEmpty());
        }
    }
}
