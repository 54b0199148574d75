package unnamed;

/**
 * Two waveforms selected at once: the SID outputs their bitwise AND.
 */
public final class CompositeState implements SystemBarsCompat {
    public final SystemBarsCompat first;
    public final SystemBarsCompat second;

    public CompositeState(SystemBarsCompat first, SystemBarsCompat second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final int sampleAt(int index) {
        return first.sampleAt(index) & second.sampleAt(index);
    }
}
