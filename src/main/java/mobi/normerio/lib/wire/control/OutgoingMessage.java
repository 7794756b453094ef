package mobi.normerio.lib.wire.control;

/**
 * A chat message this phone sends.
 */
public class OutgoingMessage extends ChatMessage {
}
