/*
 * Produces one 12-bit sample, from 0 to 4095, for one voice waveform at a sample index: the index
 * becomes a phase, which triangle, sawtooth and pulse shape directly. Noise ignores the index and
 * steps its shift register once on every call.
 */
package unnamed;

/**
 * One basic SID waveform of a voice: kind 2 triangle, 1 sawtooth, 0 pulse (width from the voice's
 * registers 2 and 3); the constructor without arguments gives noise.
 */
public final class BasicWaveform implements Waveform {
    public final SidVoice voice;
    public final byte kind;
    /** Noise shift register (23 bits, taps 22 and 17). */
    public int noise = 0x7FFFF8;

    public BasicWaveform(SidVoice voice, byte kind) {
        this.voice = voice;
        this.kind = kind;
    }

    public BasicWaveform() {
        this(null, (byte) 3);
    }

    @Override
    public final int sampleAt(int index) {
        // Without a voice, one full cycle spans 8000 samples.
        int period = voice != null ? voice.owner.sampleRate : 8000;
        // The phase as a 12-bit value, like the top bits of the SID's accumulator.
        int level = (int) ((long) index * 4096 / period) & 0xFFF;
        switch (kind) {
            case 2:
                // For example, level 1000 gives 2000 and level 3000 gives 1095 << 1 | 1 = 2191, so
                // the output rises and then falls across one cycle.
                return level < 2048 ? level << 1 : (4095 - level) << 1 | 1;
            case 1:
                return level;
            case 0: {
                int width = (voice.registers[voice.offset + 2] | (voice.registers[voice.offset + 3] & 0x0F) << 8);
                return level >= width ? 4095 : 0;
            }
            default: {
                int bit = ((noise >> 22) ^ (noise >> 17)) & 1;
                noise = ((noise << 1) | bit) & 0x7FFFFF;
                return (noise >> 11) & 0xFFF;
            }
        }
    }
}
