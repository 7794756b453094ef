/*
 * Encodes a packet as a 10-byte big-endian header (session id, type code, sequence, payload
 * length) followed by the payload. Static readers inspect raw received bytes at the same offsets.
 * The constructor allocates an array of exactly the packet's size. reset instead rewrites a reused
 * 4010-byte buffer, so after reset getData returns an array longer than the packet, and callers
 * must send only getTotalSize bytes.
 */
package mobi.normerio.lib.wire.data;

/**
 * The base class for wire protocol packets
 * 
 * SESSION_ID(4)|PAYLOAD_TYPE(2)|SEQ(2)|PAYLOAD_SIZE(2)
 */
public abstract class WirePacket {
	
	/**
	 * Reused by reset: 10 header bytes plus at most 4000 payload bytes fit, and a larger payload
	 * makes arraycopy throw.
	 */
	private byte[] defaultBuffer = new byte[4010];
	
	public static enum PacketType {
		CONTROL_SESSION_INFO((short) 0),
		P2P_CONTROL_INFO((short) 0x10),
		DATA_AUDIO_AMR_NB((short) 0x40),
		DATA_AUDIO_ILBC((short) 0x41),
		DATA_AUDIO_OPUS((short) 0x42),
		DATA_VIDEO_VP8((short) 0x50);

		/**
		 * Written as two big-endian bytes at offsets 4 and 5, so 0x10 becomes 00 10, the pair the
		 * static is checks compare against.
		 */
		private short code;

		private PacketType(short pCode) {
			code = pCode;
		}		
	}
	
	private int totalSize;
	private byte[] packet;
	
	public WirePacket(int pSessionId, PacketType pPacketType, short pSequence, byte[] pData, int pOffset, short pDataLenBytes) {
		if (pSessionId < 0)
			throw new IllegalArgumentException("Invalid negative session id:" + pSessionId);
		// Example: a 100-byte payload gives a 110-byte packet.
		totalSize = 8 + 2 + pDataLenBytes; // 8 for header; 2 for 16-bit payload length
		packet = new byte[totalSize];
		int index = 0;
		index += writeInt(packet, index, pSessionId);
		index += writeShort(packet, index, pPacketType.code);
		index += writeShort(packet, index, pSequence);
		index += writeShort(packet, index, pDataLenBytes);
		System.arraycopy(pData, pOffset, packet, index, pDataLenBytes);
	}

	/**
	 * Big-endian: 0x1234 is written as 0x12 then 0x34; the byte count is returned so callers can
	 * advance their index.
	 */
	static int writeShort(byte[] pData, int pOffset, short pShort) {
		pData[pOffset++] = (byte)(pShort >> 8);		
		pData[pOffset] = (byte)pShort; 
		return 2;
	}
	
	/**
	 * Example: bytes 0x12 and 0xF0 give 0x12F0; unmasked, 0xF0 would widen to 0xFFF0 and overwrite
	 * the high byte.
	 */
	static short readShort(byte[] pData, int pOffset) {
		                                         // mask required to prevent sign extension
		return (short)((short)(pData[pOffset++] << 8) | (((short)pData[pOffset]) & 0x00FF));
	}


	public static int writeInt(byte[] pData, int pOffset, int pInt) {
		pData[pOffset++] = (byte)(pInt >> 24);
		pData[pOffset++] = (byte)(pInt >> 16);
		pData[pOffset++] = (byte)(pInt >> 8);
		pData[pOffset] = (byte)pInt;
		return 4;
	}
	
	public static short getSequence(byte[] pData) {
		// The sequence follows the 4-byte session id and the 2-byte type.
		int offset = 6;
		return readShort(pData, offset);
	}

	/**
	 * Only the two type bytes are tested, so the array must hold at least 6 bytes.
	 */
	public static boolean isControlSession(byte[] pData) {
		return pData[4] == 0 && pData[5] == 0;
	}

	public static boolean isP2pControl(byte[] pData) {
		return pData[4] == 0 && pData[5] == 0x10;
	}

	public static boolean isAudioIlbc(byte[] pData) {
		return pData[4] == 0 && pData[5] == 0x41;
	}
	
	public static boolean isAudioOpus(byte[] pData) {
		return pData[4] == 0 && pData[5] == 0x42;
	}

	public void reset(int pSessionId, PacketType pPacketType, short pSequence, byte[] pData, int pOffset, short pDataLenBytes) {
		if (pSessionId < 0)
			throw new IllegalArgumentException("Invalid negative session id:" + pSessionId);
		totalSize = 8 + 2 + pDataLenBytes; // 8 for header; 2 for 16-bit payload length
		packet = defaultBuffer;
		int index = 0;
		index += writeInt(packet, index, pSessionId);
		index += writeShort(packet, index, pPacketType.code);
		index += writeShort(packet, index, pSequence);
		index += writeShort(packet, index, pDataLenBytes);
		System.arraycopy(pData, pOffset, packet, index, pDataLenBytes);
	}

	public int getTotalSize() {
		return totalSize;
	}

	public byte[] getData() {
		return packet;
	}

}
