/*
 * Source that reports SourceInfo, seeks to a position, and reads input.
 */
package unnamed;

import java.io.IOException;

public interface SeekableSource {

    SourceInfo getSourceInfo();

    void seekTo(long position);

    long readFrom(m61 input) throws IOException;

}
