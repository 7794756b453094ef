/*
 * Wraps a whole byte array as a session-info control packet with sequence 0 and the array's length
 * as its length.
 */
package mobi.normerio.lib.wire.data;

/**
 * A control packet for the session routeTaggedId: the service routes it by that id.
 */
public final class RouteTaggedPacket extends WirePacket {

	public RouteTaggedPacket(int routeTaggedId, byte[] pData) {
		super(routeTaggedId, PacketType.CONTROL_SESSION_INFO, (short) 0, pData, 0, (short) pData.length);
	}
}
