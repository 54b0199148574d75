/*
 * Names the two transfer directions a drive channel can be in.
 */
package unnamed;

/**
 * Direction of the current transfer on a drive {@link Channel}.
 */
public enum ChannelMode {
    READING, WRITING
}
