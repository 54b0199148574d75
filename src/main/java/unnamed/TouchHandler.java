/*
 * Callback for a touch at a position in a game view; the caller gets a boolean back.
 */
package unnamed;

/**
 * Handles a touch of a game view at a position.
 */
public interface TouchHandler {
    boolean handleTouch(float x, float y);
}
