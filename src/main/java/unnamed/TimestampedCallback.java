/*
 * Callback receiving a downloaded count together with a ParsableBuffer of data.
 */
package unnamed;

public interface TimestampedCallback {
    void notifyProgress(long downloaded, ParsableBuffer data);
}
