/*
 * Emulates a three-voice sound chip. advance steps each voice's oscillator, waveform and envelope
 * once per sample period. It then mixes the voices using the routing and volume bits of the shared
 * register array into 16-bit samples, and hands each full buffer to the inherited playback.
 * writeState and readState save and restore the sample rate, registers, buffer, voices and
 * counters in one fixed order, ending with a stateHash value that readState compares only at a
 * high debug level.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public final class Synthesizer extends SoundOutput implements Persistable, Checksummable {

    /**
     * Indexes 0x17 and 0x18 select voice routing and the mix scale when samples are mixed.
     */
    public final int[] registers;
    public final C64Machine emulator;
    public final short sampleRate;
    public final SidVoice[] voices;
    public int phase;
    /** The last byte written to the chip; registers that can't be read return it. */
    public int busValue;

    /**
     * Holds 128 little-endian 16-bit samples; bufferIndex stays even because each mixed sample
     * writes two bytes.
     */
    public final byte[] outputBuffer;
    public int bufferIndex;
    /**
     * Set once any sample in the current buffer is non-zero, so an all-silent buffer is not
     * played.
     */
    public boolean bufferFilled;

    public Synthesizer(C64Machine emulator) {
        this.registers = new int[32];
        this.phase = 0;
        this.outputBuffer = new byte[256];
        this.bufferIndex = 0;
        this.bufferFilled = false;

        this.emulator = emulator;
        this.sampleRate = 8000;
        this.voices = new SidVoice[3];

        for (int i = 0; i < voices.length; i++) {
            voices[i] = new SidVoice(this, i * 7);
        }

        // The sync sources form a ring, so each voice sees the voice before it, with voice 0 seeing voice
        // 2.
        voices[0].syncSource = voices[2];
        voices[1].syncSource = voices[0];
        voices[2].syncSource = voices[1];

    }

    @Override
    public final void readState(DataInputStream in) throws IOException {
        final int sampleRate = in.readInt();

        // On a mismatch nothing more is read, so every field keeps its value and the rest of the
        // saved data stays unread in the stream.
        if (this.sampleRate != sampleRate) {
            ErrorHandler.report("Sample rate of the emulator does not match the saved sample rate!");
            return;
        }

        // Fields must be read in the same order writeState writes them.
        phase = in.readInt();
        StreamUtil.readInts(in, registers);

        // writeState always writes the full 256-byte length; a shorter saved size overwrites only
        // the first bytes and leaves the rest as they were.
        int bufferSize = in.readInt();
        if (bufferSize < 0 || bufferSize > outputBuffer.length) {
            throw new IOException("Invalid output buffer size: " + bufferSize);
        }
        for (int i = 0; i < bufferSize; i++) {
            outputBuffer[i] = in.readByte();
        }

        StreamUtil.readAll(in, voices);

        {
            int index = in.readInt();
            // The index must be even and below the buffer length, the same invariant advance keeps
            // by writing two bytes per sample.
            if (index < 0 || index >= outputBuffer.length || (index & 1) != 0) {
                throw new IOException("Invalid output buffer index: " + index);
            }
            bufferIndex = index;
            bufferFilled = in.readBoolean();
        }

        {
            int hashcode = in.readInt();
            // The hash is compared only at debug level 3 or above, and a mismatch only prints a
            // message.
            if (C64Machine.debugLevel >= 3 && hashcode != stateHash()) {
                System.out.println(Synthesizer.class.getSimpleName() + " has a different hashcode after deserialization");
            }
        }
    }

    @Override
    public final void writeState(DataOutputStream out) throws IOException {
        // The sample rate goes first so readState can stop before reading anything else when it
        // differs.
        out.writeInt(this.sampleRate);
        out.writeInt(this.phase);
        StreamUtil.writeInts(out, registers);

        out.writeInt(this.outputBuffer.length);
        for (int i = 0; i < outputBuffer.length; i++) {
            out.writeByte(outputBuffer[i]);
        }

        StreamUtil.writeAll(out, voices);

        out.writeInt(this.bufferIndex);
        out.writeBoolean(this.bufferFilled);

        out.writeInt(stateHash());
    }

    /**
     * Produces one sample for each voice whose nextSampleCycle has been reached by time, then
     * mixes once voice 0 has a sample ready. Each call handles at most one sample per voice, so a
     * large jump in time still yields only one sample.
     */
    public final void advance(long time) {
        for (SidVoice voice : voices) {
            short hz = voice.owner.sampleRate;

            if (time >= voice.nextSampleCycle) {
                if (voice.ringMod && voice.waveformIndex == 1) {
                    int index = voice.phaseIndex;
                    int syncIndex = voice.syncSource.phaseIndex;
                    int half = hz / 2;
                    // Once the sync source's index passes half the cycle, this voice is read half a
                    // cycle ahead, for example 5000 + 4000 = 9000 % 8000 = 1000.
                    if (syncIndex >= half) {
                        index = (index + half) % hz;
                    }

                    voice.waveOutput = voice.waveform.sampleAt(index);
                } else {
                    voice.waveOutput = voice.waveform.sampleAt(voice.phaseIndex);
                }

                int increment = voice.phaseIndex + voice.frequency;
                // When the sync source's index wraps this step, this voice restarts at 0.
                if (voice.sync && voice.syncSource.phaseIndex + voice.syncSource.frequency >= hz) {
                    increment = 0;
                }

                voice.phaseIndex = increment % hz;

                // Only stages 1, 2 and 4 change the envelope; any other stage, such as 3 or 5,
                // leaves it as it is.
                switch (voice.envelopeStage) {

                    case 1: {
                        // The high nibble of the register at offset + 5 picks the step added each
                        // sample; passing 255 clamps the level and moves to stage 2.
                        voice.envelope += voice.attackSteps[voice.registers[voice.offset + 5] >> 4];

                        if (voice.envelope > 255.0) {
                            voice.envelope = 255.0;
                            voice.envelopeStage = 2;
                        }
                        break;
                    }

                    case 2: {
                        // Decay multiplies by a factor picked by the low nibble of offset + 5
                        // until the level drops below sustainLevel, which then becomes the held
                        // value.
                        voice.envelope *= SidVoice.DECAY_FACTORS[voice.registers[voice.offset + 5] & 15];

                        if (voice.envelope < voice.sustainLevel()) {
                            voice.envelope = voice.sustainLevel();
                            voice.envelopeStage = 3;
                        }
                        break;
                    }

                    case 4: {
                        // Release uses the low nibble of offset + 6; once below 1 the envelope is
                        // zeroed and stage 5 stops further change.
                        voice.envelope *= SidVoice.DECAY_FACTORS[voice.registers[voice.offset + 6] & 15];

                        if (voice.envelope < 1.0) {
                            voice.envelope = 0.0;
                            voice.envelopeStage = 5;
                        }
                        break;
                    }
                }

                // Centres the sample on 2048 and scales it by the whole part of the envelope; for
                // waveOutput 4095 and envelope 255, 2047 * 255 >> 7 = 4077.
                voice.output = voice.testBit ? 0 : (voice.waveOutput - 2048) * (int) voice.envelope >> 7;

                // Integer division gives 985248 / 8000 = 123 cycles between samples, dropping the
                // fraction on each step.
                voice.nextSampleCycle += 985248 / hz;

                voice.sampleReady = true;
            }
        }




        // Only voice 0's flag starts the mix, but the flags of all three voices are cleared inside
        // it.
        if (voices[0].sampleReady) {

            int outputA = 0;
            int outputB = 0;
            for (int i = 0; i < voices.length; i++) {
                SidVoice voice = voices[i];
                voice.sampleReady = false;

                // A voice whose bit is set in the low nibble of 0x17 goes to outputA; otherwise
                // voice 2 is dropped when bit 7 of 0x18 is set, and the rest go to outputB.
                if ((registers[0x17] & 0xF & (1 << i)) != 0) {
                    outputA += voice.output >> 2;
                } else if (i == 2 && (registers[0x18] & 0x80) != 0) {} else {
                    outputB += voice.output >> 2;
                }
            }

            // Both sums are scaled alike by the low nibble of 0x18, so a value of 0 silences the
            // mix.
            int rawOut = (outputA + outputB) * (registers[0x18] & 0xF);
            int realOut = rawOut >> 3;

            // store the mixed sample as little-endian 16-bit
            outputBuffer[bufferIndex++] = (byte) (realOut & 0xFF);
            // rawOut >> 11 equals realOut >> 8, the high byte; for rawOut 8000, realOut 1000
            // (0x3E8) is stored as 0xE8 then 0x03.
            outputBuffer[bufferIndex++] = (byte) (rawOut >> 11);

            this.bufferFilled |= realOut != 0;
            // With 256 bytes this plays every 128 samples and skips buffers that held only zeros.
            if (bufferIndex >= this.outputBuffer.length) {
                if (bufferFilled) {
                    this.playing = true;
                    super.play(this.outputBuffer);
                }

                this.bufferIndex = 0;
                this.bufferFilled = false;
            }
        }
    }






    /**
     * XORs a hash of the scalar fields with the register and buffer hashes and each voice's own
     * hash, for the check after readState.
     */
    public final int stateHash() {
        int hash = ((Arrays.hashCode(new Object[]{(int) sampleRate, phase, bufferIndex, bufferFilled})) ^
            (Arrays.hashCode(registers)) ^ (Arrays.hashCode(outputBuffer)));

        for (SidVoice voice : voices) {
            hash ^= voice.stateHash();
        }

        return hash;
    }
}
