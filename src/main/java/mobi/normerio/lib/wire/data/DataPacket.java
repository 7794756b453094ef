/*
 * Builds wire packets through WirePacket; the short form sends the whole array as P2P control info
 * with sequence zero.
 */
package mobi.normerio.lib.wire.data;

public final  class DataPacket extends WirePacket {

	public DataPacket(int pSessionId, PacketType pPacketType, short pSequence, byte[] pData, int pOffset, short pDataLenBytes) {
		super(pSessionId, pPacketType, pSequence, pData, pOffset, pDataLenBytes);
	}

	public DataPacket(int pSessionId, byte[] pData) {
		super(pSessionId, PacketType.P2P_CONTROL_INFO, (short)0, pData, 0, (short)pData.length);
	}

}
