/*
 * Pushes each finished sample buffer to every audio track that is registered at that moment.
 */
package unnamed;

import android.media.AudioTrack;

import java.util.ArrayList;

/**
 * Hands finished buffers of 8000 Hz mono 16-bit little-endian samples to the audio tracks in
 * {@link #outputs}; sound is on while that list is not empty.
 */
public abstract class SoundOutput {
    public final ArrayList outputs = new ArrayList();

    /** Set once a buffer with sound in it has been played. */
    public boolean playing;

    public final void play(byte[] buffer) {
        // Copies the list into a new array first, so the loop walks a snapshot rather than
        // iterating the list itself.
        Object[] tracks = outputs.toArray();
        // Writes the whole buffer, from offset 0 to its length, to each track in turn; with no
        // tracks the buffer goes nowhere.
        for (Object track : tracks) {
            ((AudioTrack) track).write(buffer, 0, buffer.length);
        }
    }
}
