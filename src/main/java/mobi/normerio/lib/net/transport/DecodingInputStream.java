/*
 * Wraps a stream so that every byte read passes through a ByteSubstitution's inverse.
 */
package mobi.normerio.lib.net.transport;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that undoes a byte substitution on everything read from it.
 */
public final class DecodingInputStream extends FilterInputStream {
    private final ByteSubstitution substitution;

    public DecodingInputStream(ByteSubstitution substitution, InputStream in) {
        super(in);
        this.substitution = substitution;
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        // End of stream, -1, is passed through unchanged; any other value, 0 to 255, is mapped by
        // inverseLookup.
        return b < 0 ? b : substitution.inverseLookup(b);
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        int n = in.read(buffer, offset, count);
        // Only the n bytes actually read are decoded; at end of stream n is -1 and the loop does
        // not run.
        for (int i = 0; i < n; i++) {
            buffer[offset + i] = substitution.decodeByte(buffer[offset + i]);
        }
        return n;
    }
}
