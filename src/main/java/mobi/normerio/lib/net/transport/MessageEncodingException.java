/*
 * Checked exception thrown by SdkHelpers.wireMessage for a control message type it has no wire
 * form for.
 */
package mobi.normerio.lib.net.transport;

/**
 * A message has no form on the wire.
 */
public final class MessageEncodingException extends Exception {
    public MessageEncodingException(String message) {
        super(message);
    }
}
