/*
 * Waveform made of two others: each sample is taken from both at the same index and ANDed, so 0xF0
 * and 0x3C give 0x30.
 */
package unnamed;

/**
 * Two waveforms selected at once: the SID outputs their bitwise AND.
 */
public final class CombinedWaveform implements Waveform {
    public final Waveform first;
    public final Waveform second;

    public CombinedWaveform(Waveform first, Waveform second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final int sampleAt(int index) {
        return first.sampleAt(index) & second.sampleAt(index);
    }
}
