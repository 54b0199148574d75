/*
 * Holds a drive channel's use flag and transfer direction; mode stays null until setMode is first
 * called.
 */
package unnamed;

/**
 * What a drive {@link Channel} is doing: whether it was used since it was opened, and in which
 * direction it transfers now.
 */
public final class ChannelStatus {
    public boolean active;
    public ChannelMode mode;

    public void setMode(ChannelMode mode) {
        this.mode = mode;
    }
}
