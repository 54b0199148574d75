package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Per-instance state lives in the owner's register array at offset; setRegister keeps the derived
 * fields in step with register writes.
 */
public final class SidVoice implements Persistable, Checksummable {
   /**
    * One table per voice, since the pulse waveform reads its own voice's pulse width. Entry i
    * combines the bit models for each set bit of i: bit 0 first, bit 1 second, bit 2 third, bit 3
    * fourth.
    */
   public final Waveform[] STATE_TABLE = new Waveform[16];
   public int index = 0;
   public final int[] buffer;
   public final Synthesizer owner;
   public final double[] costs = new double[16];
   public int shift = 5;
   public Waveform state;
   public SidVoice parent = null;
   public int mode = 0;
   public int phase = 0;
   public double lastCost = 0.0;
   public long seed;
   public boolean useLong = false;
   public boolean useShort = false;
   public boolean bypass = false;
   public boolean enabled = false;
   public int stateIndex = 0;
   public int depth = 0;
   public final int offset;
   public static final int[] BITRATES = new int[]{
      2000, 8000, 16000, 24000, 38000, 56000, 68000, 80000, 100000, 240000, 500000, 800000, 1000000, 3000000, 5000000, 8000000
   };
   public static final double[] PROBABILITIES = new double[]{
      0.9038571383911007,
      0.9750456476692515,
      0.987443997231869,
      0.9916117159902613,
      0.9946939186227746,
      0.9963963671608145,
      0.9970313573998748,
      0.9974760913310542,
      0.9979803629404478,
      0.9991916551761941,
      0.9995957458773989,
      0.9997473220188804,
      0.9997978525068952,
      0.9999326129613874,
      0.9999595672318936,
      0.999974729328351
   };

   public SidVoice(Synthesizer synth, int index) {
      this.owner = synth;
      // This is the same array as synth.registers, so writes made here and by the owner see each
      // other.
      this.buffer = synth.registers;
      this.offset = index;
      this.seed = synth.emulator.cpu.cycles;

      for (int i = 0; i < 16; i++) {
         // costs[i] falls as BITRATES[i] rises.
         this.costs[i] = 2.5123824E8 / (this.owner.sampleRate * BITRATES[i]);
      }

      Waveform[] table = STATE_TABLE;
      // the table of this voice is filled once
      if (table[0] == null) {
         table[0] = new SilentWaveform();
         BasicWaveform first = new BasicWaveform(this, (byte)2);
         table[1] = first;
         BasicWaveform second = new BasicWaveform(this, (byte)1);
         table[2] = second;
         CombinedWaveform firstSecond = new CombinedWaveform(first, second);
         table[3] = firstSecond;
         BasicWaveform third = new BasicWaveform(this, (byte)0);
         table[4] = third;
         table[5] = new CombinedWaveform(first, third);
         table[6] = new CombinedWaveform(second, third);
         table[7] = new CombinedWaveform(firstSecond, third);
         BasicWaveform fourth = new BasicWaveform();
         table[8] = fourth;
         Waveform one = table[1];
         table[9] = new CombinedWaveform(one, fourth);
         Waveform two = table[2];
         table[10] = new CombinedWaveform(two, fourth);
         Waveform three = table[3];
         table[11] = new CombinedWaveform(three, fourth);
         CombinedWaveform thirdFourth = new CombinedWaveform(table[4], fourth);
         table[12] = thirdFourth;
         table[13] = new CombinedWaveform(one, thirdFourth);
         table[14] = new CombinedWaveform(two, thirdFourth);
         table[15] = new CombinedWaveform(three, thirdFourth);
      }

      this.state = table[0];
   }

   /**
    * Fields must be read in exactly the order writeState writes them. A stored stateIndex outside
    * 0..15 throws.
    */
   @Override
   public void readState(DataInputStream stream) throws IOException {
      this.index = stream.readInt();
      this.shift = stream.readInt();
      this.mode = stream.readInt();
      this.phase = stream.readInt();
      this.lastCost = stream.readDouble();
      this.useLong = stream.readBoolean();
      this.useShort = stream.readBoolean();
      this.bypass = stream.readBoolean();
      this.enabled = stream.readBoolean();
      this.stateIndex = stream.readInt();
      this.state = STATE_TABLE[this.stateIndex];
      this.depth = stream.readInt();
      this.seed = stream.readLong();
      StreamUtil.readInts(stream, this.buffer);
      {
         int storedHash = stream.readInt();
         int hash = this.stateHash();
         if (C64Machine.debugLevel >= 3 && storedHash != hash) {
            System.out.println(SidVoice.class.getSimpleName() + " has a different hashcode after deserialization");
         }
      }
   }

   @Override
   public void writeState(DataOutputStream io) throws IOException {
      io.writeInt(this.index);
      io.writeInt(this.shift);
      io.writeInt(this.mode);
      io.writeInt(this.phase);
      io.writeDouble(this.lastCost);
      io.writeBoolean(this.useLong);
      io.writeBoolean(this.useShort);
      io.writeBoolean(this.bypass);
      io.writeBoolean(this.enabled);
      io.writeInt(this.stateIndex);
      io.writeInt(this.depth);
      io.writeLong(this.seed);
      StreamUtil.writeInts(io, this.buffer);
      io.writeInt(this.stateHash());
   }

   public int stateHash() {
      int hash = Arrays.hashCode(
         new Object[]{
            this.index,
            this.shift,
            this.mode,
            this.phase,
            this.lastCost,
            this.useLong,
            this.useShort,
            this.bypass,
            this.enabled,
            this.stateIndex,
            this.depth,
            this.seed
         }
      );
      return hash ^ Arrays.hashCode(this.buffer);
   }

   public int computeIndex() {
      // Takes the upper nibble of register 6 times 17: 0xA3 gives 10, then 170.
      int high = this.buffer[this.offset + 6] >> 4;
      return (high << 4) + high;
   }

   public void setRegister(int index, int value) {
      this.buffer[this.offset + index] = value;
      switch (index) {
         case 0:
         case 1:
            // Registers 0 and 1 form a 16-bit value, low byte first, scaled by 985248 / 2^24, so
            // 0x1000 gives 240. The long math matters because 65535 × 985248 exceeds int range.
            this.depth = (int)((long)(this.buffer[this.offset + 0] + (this.buffer[this.offset + 1] << 8)) * 985248L / 16777216L);
            break;
         case 2:
         default:
            break;
         case 6:
            // shift drops from 3 to 2 only when the new value falls below lastCost.
            if (this.shift == 3 && this.computeIndex() < this.lastCost) {
               this.shift = 2;
            }
            break;
         case 4:
            int control = this.buffer[this.offset + 4];
            // Bit 0 clear forces shift to 4; when set, it lowers shift to 1 only from 4 or more.
            // Bits 1 to 3 set bypass, useShort and enabled. Bits 4 and up pick the state entry, so
            // register values above 255 index past the 16-entry table.
            if ((control & 1) != 0) {
               if (this.shift >= 4) {
                  this.shift = 1;
               }
            } else {
               this.shift = 4;
            }

            this.useShort = (control & 4) != 0;
            this.bypass = (control & 2) != 0;
            this.enabled = (control & 8) != 0;
            this.stateIndex = control >> 4;
            this.state = STATE_TABLE[this.stateIndex];
      }
   }
}
