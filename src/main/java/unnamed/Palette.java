/*
 * An immutable holder of one colour value, carried by the border-colour event.
 */
package unnamed;

/**
 * One ARGB colour; fired by the video chip as the event "the border colour changed".
 */
public final class Palette {
    public final int color;

    public Palette(int color) {
        this.color = color;
    }
}
