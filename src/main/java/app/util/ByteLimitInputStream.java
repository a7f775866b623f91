/*
 * Wraps a source stream and, after mark, caps how many bytes can be read or skipped to the
 * readlimit given to mark. limit holds Integer.MIN_VALUE when no cap is active; otherwise it
 * counts down the bytes still allowed. At 0, reads report end of stream and skip returns 0, until
 * reset lifts the cap.
 */
package app.util;

import java.io.FilterInputStream;
import java.io.IOException;

public final class ByteLimitInputStream extends FilterInputStream {

    public int limit;

    @Override
    public final int read() throws IOException {
        long max = clampToLimit(1);
        if (max == -1) {
            return -1;
        }
        int result = super.read();
        consume(1);
        return result;
    }

    @Override
    public final int read(byte[] buffer, int off, int len) throws IOException {
        len = (int) clampToLimit(len);
        if (len == -1) {
            return -1;
        }
        int result = super.read(buffer, off, len);
        consume(result);
        return result;
    }

    public ByteLimitInputStream(SourceInputStream in) {
        super(in);
        limit = Integer.MIN_VALUE;
    }

    public final long clampToLimit(long maxCount) {
        if (limit == 0) {
            return -1;
        }

        // A request larger than what remains is cut down. With limit 3, a 10-byte read asks the
        // source for only 3 bytes.
        if (limit != Integer.MIN_VALUE && maxCount > limit) {
            return limit;
        }

        return maxCount;
    }

    @Override
    public final int available() throws IOException {
        int available = super.available();
        if (limit == Integer.MIN_VALUE) {
            return available;
        } else {
            return Math.min(limit, available);
        }
    }

    public final void consume(long consume) {
        if (limit == Integer.MIN_VALUE) {
            return;
        } else if (consume == -1) {
            return;
        } else {
            limit -= consume;
        }
    }

    @Override
    public final synchronized void mark(int readlimit) {
        super.mark(readlimit);
        limit = readlimit;
    }

    @Override
    public final synchronized void reset() throws IOException {
        super.reset();
        limit = Integer.MIN_VALUE;
    }

    @Override
    public final long skip(long byteCount) throws IOException {
        long max = clampToLimit(byteCount);
        if (max == -1) {
            return 0;
        }
        long skipped = super.skip(max);
        consume(skipped);
        return skipped;
    }
}
