/*
 * An immutable pair of a name and an InputStream; it holds the stream without reading or closing
 * it.
 */
package unnamed;

import java.io.InputStream;

/**
 * An image file taken out of an archive: its name and its content.
 */
public final class NamedStream {
    public final String name;
    public final InputStream stream;

    public NamedStream(String name, InputStream stream) {
        this.name = name;
        this.stream = stream;
    }
}
