/*
 * Returns the same sample for every index, so a voice with no waveform selected gives a flat,
 * silent signal.
 */
package unnamed;

/**
 * No waveform selected: the output rests at the middle level, so the voice is silent.
 */
public final class SilentWaveform implements Waveform {
    @Override
    public final int sampleAt(int index) {
        return 2048;
    }
}
