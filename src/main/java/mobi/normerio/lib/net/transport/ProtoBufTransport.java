/*
 * Carries WireMessage protobufs over the streams that SocketTransport sets up, each framed as a
 * varint body length followed by the body. Sends run on the transport's monitor, the same lock
 * that shutDown takes, so the streams are not closed during a write. receive keeps its progress in
 * fields, so a read that times out returns null and the next call resumes where it stopped.
 * initStreams must run first, and it resets that progress.
 */
package mobi.normerio.lib.net.transport;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import mobi.normerio.lib.log.Logger;
import mobi.normerio.lib.system.SdkHelpers;
import mobi.normerio.lib.wire.control.ControlMessage;
import mobi.tikl.wire.control.protos.WireMessage;

public class ProtoBufTransport extends SocketTransport {
    /**
     * Bytes of the current frame already read, header included; a value of 1 means one header byte
     * was carried over from the previous frame.
     */
    private int bytesRead = 0;
    private byte[] messageBuffer;
    private int msgLen;
    private byte[] sizeHeader = new byte[2];

    public ProtoBufTransport(Socket socket, Logger log,
            int protocolBufTimeoutMillis) {
        super(socket, log, protocolBufTimeoutMillis);
    }

    // Total message length: varint-encoded body length plus the size of the varint itself
    private int decodeLength(byte[] data) {
        int length = SdkHelpers.of(data).readVarint();
        // For a 300-byte body the varint takes two bytes, so the frame is 302 bytes; for an empty
        // body it is 0 plus one byte, giving 1.
        return length + CodedOutputStream.computeUInt32SizeNoTag(length);
    }

    @Override
    public void send(ControlMessage msg) throws IOException {
        synchronized (this) {
            if (out != null) {
                try {
                    final WireMessage mobimsg =
                            SdkHelpers.wireMessage(msg);
                    // writeDelimitedTo writes the same varint length prefix that receive expects
                    // in front of the body.
                    mobimsg.writeDelimitedTo(out);
                    log.debug("writing message");
                    out.flush();
                    if (log.isTraceEnabled()) {
                        log.trace("Sent proto buf msg");
                    }
                } catch (MessageEncodingException e) {
                    // A message that cannot be converted is logged and dropped instead of failing
                    // the caller.
                    log.warnWithError("Discarded Java msg:", e);
                    return;
                }
            } else {
                log.trace("out is NULL..message dropped: ");
            }
        }
    }

    @Override
    public void send(WireMessage mobimsg) throws IOException {
        synchronized (this) {
            if (out != null) {
                mobimsg.writeDelimitedTo(out);
                out.flush();
                if (log.isTraceEnabled()) {
                    log.trace("Sent proto buf msg");
                }
            } else {
                log.trace("out is NULL..message dropped");
            }
        }
    }

    @Override
    protected void closeStreams() {
        super.closeStreamPair();
    }

    @Override
    public WireMessage receive() throws IOException {
        try {
            // The header is read one byte at a time, so a timeout leaves bytesRead at 0 or 1 and
            // the next call continues from there.
            while (bytesRead < 2) {
                int result = in.read();
                if (result == -1) {
                    throw new IOException(
                            "Broken Connection While Reading Message Size..");
                }

                sizeHeader[bytesRead] = (byte) result;
                bytesRead++;
            }

            if (bytesRead == 2) {
                // Only two header bytes are ever read, so the length varint must fit in them; that
                // caps a body at 16383 bytes.
                msgLen = decodeLength(sizeHeader);
                if (msgLen > 4096) {
                    log.warning("Warning: we got a very big message.."
                            + msgLen);
                }
                // An empty body makes a one-byte message; the buffer still takes both header bytes.
                messageBuffer = new byte[Math.max(msgLen, 2)];
                messageBuffer[0] = sizeHeader[0];
                messageBuffer[1] = sizeHeader[1];
            }

            // After a timeout in the body, bytesRead is above 2, so the header block is skipped
            // and this loop continues into the kept buffer.
            while (bytesRead < msgLen) {
                int toRead = msgLen - bytesRead;
                int result = in.read(messageBuffer, bytesRead, toRead);
                if (result == -1) {
                    throw new IOException(
                            "Broken Connection While Reading Message Body..");
                }
                bytesRead += result;
            }
            bytesRead = 0;
            if (msgLen == 1) {
                // The second header byte already read is the first byte of the next message.
                sizeHeader[0] = sizeHeader[1];
                bytesRead = 1;
            }

            WireMessage protoMessage =
                    WireMessage.parseDelimitedFrom(new ByteArrayInputStream(messageBuffer));
            if (protoMessage == null)
                throw new SocketException("ProtoBuf Transport's socket broken");
            return protoMessage;
        } catch (SocketTimeoutException e) {
            return null;
        }
    }

    @Override
    public boolean initStreams(boolean isTcp) throws IOException {
        super.initStreams(isTcp);
        super.configureSocket();
        // Drops any half-read frame left from a previous stream, so the first header is read
        // fresh.
        bytesRead = 0;
        return true;
    }
}
