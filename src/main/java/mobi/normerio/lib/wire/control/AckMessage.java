/*
 * Carries the id of an acknowledged message and the phones it passes between, with fields set
 * directly.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.CountryPhone;

/**
 * Acknowledges message msgId, from sender to destination.
 */
public class AckMessage extends ControlMessage {
	public int msgId;
	public CountryPhone sender;
	public CountryPhone destination;
}
