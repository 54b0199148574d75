/*
 * A lookup from a phase index to a waveform's output sample.
 */
package unnamed;

/**
 * A SID waveform: the 12-bit output (0 to 4095) at a phase index of one period, which the voice
 * counts from 0 to its owner's sample rate.
 */
public interface Waveform {
    int sampleAt(int index);
}
