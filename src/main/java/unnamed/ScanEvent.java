/*
 * Two values that tell a listener whether a raster line or a whole frame has begun.
 */
package unnamed;

/**
 * Events fired by the video chip at the start of each raster line and of each frame.
 */
public enum ScanEvent {
    NEW_LINE, NEW_FRAME
}
