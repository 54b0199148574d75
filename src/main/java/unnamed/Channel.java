/*
 * Models a drive channel as a pair of byte buffers: bytes the computer sends collect in output,
 * and process consumes them, typically through takeText. Replies are exposed by swapping in a new
 * input stream. Status tracks whether the channel was used and its current transfer direction.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * One secondary address of a drive in 'fast' mode. The bus handler writes what the computer sends
 * to {@link #output} and calls {@link #process()}; what the computer reads comes from
 * {@link #input}.
 */
public abstract class Channel {
    public final FloppyDrive drive;
    public final ChannelStatus status = new ChannelStatus();
    public final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * Starts empty, so reads before any processing find no data.
     */
    public InputStream input = new ByteArrayInputStream(new byte[0]);

    public Channel(FloppyDrive drive) {
        this.drive = drive;
    }

    /** Handles the bytes written to {@link #output} since the last call. */
    public abstract void process() throws IOException;

    /** Ends the use of the channel. */
    public void close() throws IOException {
    }

    /** Takes the bytes written since the last call, as text (one char per PETSCII byte). */
    public final String takeText() {
        // ISO-8859-1 maps each byte to the char of the same value, so all 256 byte values survive;
        // the reset makes the next call return only newer bytes.
        String text = new String(output.toByteArray(), StandardCharsets.ISO_8859_1);
        output.reset();
        return text;
    }
}
