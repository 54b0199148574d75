/*
 * Models one voice's oscillator frequency, waveform choice and envelope stage, driven by register
 * writes through setRegister. The register array is shared with the owning Synthesizer, and the
 * voice reads its own registers starting at offset. Writes to the frequency, control and sustain
 * registers update the derived fields at once; other registers are only stored. The state is saved
 * and restored as a fixed-order binary record that ends with stateHash, so a restore can be
 * checked.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * One of the SID's three voices: oscillator, waveform and envelope. Per-instance state lives in
 * the owner's register array at offset; setRegister keeps the derived fields in step with
 * register writes.
 */
public final class SidVoice implements Persistable, Checksummable {
   /**
    * One table per voice, since the pulse waveform reads its own voice's pulse width. Entry i
    * combines the basic waveforms for each set bit of i: bit 0 first, bit 1 second, bit 2 third, bit 3
    * fourth.
    */
   public final Waveform[] waveforms = new Waveform[16];
   public int phaseIndex = 0;
   public final int[] registers;
   public final Synthesizer owner;
   /**
    * Filled in by the constructor, one entry per 4-bit rate value, from ATTACK_TIMES_US and the
    * owner's sample rate.
    */
   public final double[] attackSteps = new double[16];
   /**
    * Starts at 5, which setRegister treats like 4: the first control write with the gate bit set
    * moves it to 1.
    */
   public int envelopeStage = 5;
   /**
    * Always one of the entries of waveforms, chosen by waveformIndex.
    */
   public Waveform waveform;
   public SidVoice syncSource = null;
   public int output = 0;
   public int waveOutput = 0;
   public double envelope = 0.0;
   public long nextSampleCycle;
   public boolean sampleReady = false;
   public boolean ringMod = false;
   public boolean sync = false;
   public boolean testBit = false;
   public int waveformIndex = 0;
   /**
    * Derived from registers 0 and 1 by setRegister; readState restores the saved value rather than
    * recomputing it.
    */
   public int frequency = 0;
   /**
    * Base position of this voice in the shared registers array; setRegister and sustainLevel add a
    * register number to it.
    */
   public final int offset;
   /**
    * Sixteen entries, one per rate value, each turned into the matching attackSteps entry by the
    * constructor.
    */
   public static final int[] ATTACK_TIMES_US = new int[]{
      2000, 8000, 16000, 24000, 38000, 56000, 68000, 80000, 100000, 240000, 500000, 800000, 1000000, 3000000, 5000000, 8000000
   };
   public static final double[] DECAY_FACTORS = new double[]{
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
      this.registers = synth.registers;
      this.offset = index;
      // The sample schedule begins at the CPU's current cycle count.
      this.nextSampleCycle = synth.emulator.cpu.cycles;

      for (int i = 0; i < 16; i++) {
         // attackSteps[i] falls as ATTACK_TIMES_US[i] rises.
         this.attackSteps[i] = 2.5123824E8 / (this.owner.sampleRate * ATTACK_TIMES_US[i]);
      }

      Waveform[] table = waveforms;
      // the table of this voice is filled once
      if (table[0] == null) {
         table[0] = new SilentWaveform();
         // The byte argument selects the shape: 2 for the triangle slot, 1 for sawtooth, 0 for
         // pulse.
         BasicWaveform triangle = new BasicWaveform(this, (byte)2);
         table[1] = triangle;
         BasicWaveform sawtooth = new BasicWaveform(this, (byte)1);
         table[2] = sawtooth;
         // Combined entries reuse the same basic instances, so every slot that includes pulse
         // shares one pulse object and its view of this voice.
         CombinedWaveform triangleSawtooth = new CombinedWaveform(triangle, sawtooth);
         table[3] = triangleSawtooth;
         BasicWaveform pulse = new BasicWaveform(this, (byte)0);
         table[4] = pulse;
         table[5] = new CombinedWaveform(triangle, pulse);
         table[6] = new CombinedWaveform(sawtooth, pulse);
         table[7] = new CombinedWaveform(triangleSawtooth, pulse);
         // Noise is built without a reference to this voice, unlike the other three basic shapes.
         BasicWaveform noise = new BasicWaveform();
         table[8] = noise;
         table[9] = new CombinedWaveform(triangle, noise);
         table[10] = new CombinedWaveform(sawtooth, noise);
         table[11] = new CombinedWaveform(triangleSawtooth, noise);
         CombinedWaveform pulseNoise = new CombinedWaveform(pulse, noise);
         table[12] = pulseNoise;
         table[13] = new CombinedWaveform(triangle, pulseNoise);
         table[14] = new CombinedWaveform(sawtooth, pulseNoise);
         table[15] = new CombinedWaveform(triangleSawtooth, pulseNoise);
      }

      // Entry 0 is silent, and it stays selected until a control write picks another waveform.
      this.waveform = table[0];
   }

   /**
    * Fields must be read in exactly the order writeState writes them. A stored waveformIndex outside
    * 0..15 throws.
    */
   @Override
   public void readState(DataInputStream stream) throws IOException {
      this.phaseIndex = stream.readInt();
      this.envelopeStage = stream.readInt();
      this.output = stream.readInt();
      this.waveOutput = stream.readInt();
      this.envelope = stream.readDouble();
      this.sampleReady = stream.readBoolean();
      this.ringMod = stream.readBoolean();
      this.sync = stream.readBoolean();
      this.testBit = stream.readBoolean();
      this.waveformIndex = stream.readInt();
      // Only the index is saved, so the waveform object is looked up again from this voice's own
      // table.
      this.waveform = waveforms[this.waveformIndex];
      this.frequency = stream.readInt();
      this.nextSampleCycle = stream.readLong();
      // Reads into the array shared with the owner, so the owner sees the restored register values
      // as well.
      StreamUtil.readInts(stream, this.registers);
      {
         // A mismatch is only printed, and only when debugLevel is 3 or more; the restored state
         // is kept either way.
         int storedHash = stream.readInt();
         int hash = this.stateHash();
         if (C64Machine.debugLevel >= 3 && storedHash != hash) {
            System.out.println(SidVoice.class.getSimpleName() + " has a different hashcode after deserialization");
         }
      }
   }

   @Override
   public void writeState(DataOutputStream io) throws IOException {
      io.writeInt(this.phaseIndex);
      io.writeInt(this.envelopeStage);
      io.writeInt(this.output);
      io.writeInt(this.waveOutput);
      io.writeDouble(this.envelope);
      io.writeBoolean(this.sampleReady);
      io.writeBoolean(this.ringMod);
      io.writeBoolean(this.sync);
      io.writeBoolean(this.testBit);
      io.writeInt(this.waveformIndex);
      io.writeInt(this.frequency);
      io.writeLong(this.nextSampleCycle);
      // Passes the whole array shared with the owner, not only the registers at this voice's
      // offset.
      StreamUtil.writeInts(io, this.registers);
      io.writeInt(this.stateHash());
   }

   /**
    * Boxes the saved scalar fields in save order, hashes them, and XORs that with the hash of the
    * shared register array; fields outside the snapshot, such as attackSteps, do not affect it.
    */
   public int stateHash() {
      int hash = Arrays.hashCode(
         new Object[]{
            this.phaseIndex,
            this.envelopeStage,
            this.output,
            this.waveOutput,
            this.envelope,
            this.sampleReady,
            this.ringMod,
            this.sync,
            this.testBit,
            this.waveformIndex,
            this.frequency,
            this.nextSampleCycle
         }
      );
      return hash ^ Arrays.hashCode(this.registers);
   }

   public int sustainLevel() {
      // Takes the upper nibble of register 6 times 17: 0xA3 gives 10, then 170.
      int high = this.registers[this.offset + 6] >> 4;
      return (high << 4) + high;
   }

   /**
    * index is a register number relative to offset; the raw value is stored first, so the cases
    * below read the new value from the array.
    */
   public void setRegister(int index, int value) {
      this.registers[this.offset + index] = value;
      switch (index) {
         case 0:
         case 1:
            // Registers 0 and 1 form a 16-bit value, low byte first, scaled by 985248 / 2^24, so
            // 0x1000 gives 240. The long math matters because 65535 × 985248 exceeds int range.
            this.frequency = (int)((long)(this.registers[this.offset + 0] + (this.registers[this.offset + 1] << 8)) * 985248L / 16777216L);
            break;
         // Registers other than 0, 1, 4 and 6 are only stored here.
         case 2:
         default:
            break;
         case 6:
            // envelopeStage drops from 3 to 2 only when the new value falls below envelope.
            if (this.envelopeStage == 3 && this.sustainLevel() < this.envelope) {
               this.envelopeStage = 2;
            }
            break;
         case 4:
            int control = this.registers[this.offset + 4];
            // Bit 0 clear forces envelopeStage to 4; when set, it lowers envelopeStage to 1 only from 4 or more.
            // Bits 1 to 3 set sync, ringMod and testBit. Bits 4 and up pick the waveform, so
            // register values above 255 index past the 16-entry table.
            if ((control & 1) != 0) {
               // Example: from the initial stage 5, writing 0x11 sets the gate, so the stage
               // becomes 1, and selects entry 1, the triangle; writing 0x11 again while in stage 1
               // leaves the stage alone.
               if (this.envelopeStage >= 4) {
                  this.envelopeStage = 1;
               }
            } else {
               this.envelopeStage = 4;
            }

            this.ringMod = (control & 4) != 0;
            this.sync = (control & 2) != 0;
            this.testBit = (control & 8) != 0;
            this.waveformIndex = control >> 4;
            this.waveform = waveforms[this.waveformIndex];
      }
   }
}
