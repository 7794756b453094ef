/*
 * Maps bytes through two int tables, forward for encoding and inverse for decoding, and keeps the
 * arrays it is given rather than copies.
 */
package mobi.normerio.lib.net.transport;

public final class SubstitutionTable {
	private final int[] forward;
	private final int[] inverse;
	
	public SubstitutionTable(int[] forward, int[] inverse) {
		this.forward = forward;
		this.inverse = inverse;
	}
	
    static byte toByte(int i) {
        // Keeps the low eight bits, so a table value of 200 becomes the byte -56.
        return (byte) i;
    }
    
    static int toUnsigned(byte b) {
        // Masks off sign extension so that a byte such as -128 indexes entry 128, keeping every
        // byte within 0..255.
        return (b & 0xff);
    }

    int forwardLookup(int i) {
        return forward[i];
    }
    
    int inverseLookup(int i) {
        return inverse[i];
    }

    byte encodeByte(byte b) {
        return toByte(forward[toUnsigned(b)]);
    }

    byte decodeByte(byte b) {
        return toByte(inverse[toUnsigned(b)]);
    }
    
    public byte[] transform(byte[] packetData) {
        byte[] newData = new byte[packetData.length];
        for (int dataOffset = 0; dataOffset < packetData.length; dataOffset++) {
            newData[dataOffset] = encodeByte(packetData[dataOffset]);
        }
        return newData;
    }   
}
