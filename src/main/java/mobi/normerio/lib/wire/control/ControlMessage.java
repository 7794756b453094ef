package mobi.normerio.lib.wire.control;

/**
 * A message the SDK sends to the voice service over its TCP link.
 */
public abstract class ControlMessage {
}
