/*
 * Stamps each packet with the factory's session id and the current sequence number, then advances
 * the counter.
 */
package mobi.normerio.lib.wire.data;

/**
 * Makes a session's data packets, numbering them in turn from 0 to 32767 and round again.
 */
public final class DataPacketFactory {
	private final int sessionId;
	private short sequence = 0;

	public DataPacketFactory(int sessionId) {
		this.sessionId = sessionId;
	}

	public WirePacket createPacket(WirePacket.PacketType type, byte[] payload, int offset, short length) {
		WirePacket packet = new DataPacket(sessionId, type, sequence, payload, offset, length);
		// The mask keeps 15 bits, so after 32767 the sum 32768 masks to 0 and the value never
		// turns negative.
		sequence = (short) ((sequence + 1) & 0x7fff);
		return packet;
	}
}
