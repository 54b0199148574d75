/*
 * Tracks one touching finger between touch events.
 */
package unnamed;

/**
 * A finger on the screen: its last position and the control it touches.
 */
public final class TouchPointer {
    public int lastX;
    public int lastY;
    public ControlGroup target;
}
