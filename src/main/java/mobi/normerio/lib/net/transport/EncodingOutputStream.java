/*
 * Wraps another stream and passes every written byte through SubstitutionCipher.INSTANCE before
 * forwarding it. SocketTransport.initStreams pairs it with a DecodingInputStream for TCP. Both
 * array writes encode in place, so the caller's buffer holds the encoded bytes when it is handed
 * to the wrapped stream and after the call returns.
 */
package mobi.normerio.lib.net.transport;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that filters/encodes all data written to it.
 */

public final class EncodingOutputStream extends OutputStream {

    private OutputStream out;


    public EncodingOutputStream(OutputStream out) {
        super();
        this.out = out;
    }

    @Override
    public void close() throws IOException {
        if (null != out) {
            out.close();
        }
        super.close();
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void write(int oneByte) throws IOException {
        out.write(SubstitutionCipher.INSTANCE.forwardLookup(oneByte));
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = SubstitutionCipher.INSTANCE.encodeByte(bytes[i]);
        }
        out.write(bytes);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        // Only the count bytes starting at offset are rewritten; the rest of the buffer is left as
        // it was.
        for (int i = 0; i < count; i++) {
            buffer[offset + i] =
                    SubstitutionCipher.INSTANCE.encodeByte(buffer[offset + i]);
        }
        out.write(buffer, offset, count);
    }

}
