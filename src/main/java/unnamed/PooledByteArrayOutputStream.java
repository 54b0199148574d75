/*
 * A ByteArrayOutputStream whose buffers come from a pool and go back to it. Each write grows the
 * buffer first if needed. close returns the buffer and drops it, and finalize returns the buffer
 * as well.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class PooledByteArrayOutputStream extends ByteArrayOutputStream {
    public final ColorResource bufferPool;


    public PooledByteArrayOutputStream(ColorResource bufferPool, int bufferSize) {
        this.bufferPool = bufferPool;
        // The first buffer asked for is at least 256 bytes.
        buf = bufferPool.takeBuffer(Math.max(bufferSize, 256));
    }

    /**
     * Ensures there is enough space in the buffer for the given number of additional bytes.
     */
    public final void ensureCapacity(int additionalCapacity) {
        int capacityNeeded = count + additionalCapacity;
        if (capacityNeeded > buf.length) {
            // Asks for twice the needed size and returns the old buffer, so count 200 in a
            // 256-byte buffer plus 100 new bytes asks for 600.
            byte[] newBuf = bufferPool.takeBuffer(capacityNeeded << 1);
            System.arraycopy(buf, 0, newBuf, 0, count);
            bufferPool.recycle(buf);
            buf = newBuf;
        }
    }

    @Override public final synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }

    @Override public final synchronized void write(byte[] buffer, int offset, int len) {
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }
    @Override public final void close() throws IOException {
        bufferPool.recycle(buf);
        buf = null;
        super.close();
    }
    @Override public final void finalize() {
        bufferPool.recycle(buf);
    }
}
