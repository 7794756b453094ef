/*
 * Mutable record pairing a NetMessage with its download paths and in-progress flags, shared by
 * MessageManager and MediaReceiver. The constructor wraps a new, empty incoming or outgoing wire
 * message to match the given direction.
 */
package mobi.normerio.lib.im;

import com.zenviro.arcvoice.client.AppContextHolder;

import mobi.normerio.lib.net.NetMessage;
import mobi.normerio.lib.phone.CountryPhone;
import mobi.normerio.lib.wire.control.IncomingMessage;
import mobi.normerio.lib.wire.control.OutgoingMessage;

public final class PendingMessage {
	public NetMessage message;
	public transient boolean mediaPending=false;
	public transient boolean previewPending=false;
	public String previewPath=null;
	public String destinationPath=null;

	public PendingMessage(boolean outgoing){
		if (outgoing){
			message = new NetMessage(new OutgoingMessage());
		} else {
			message = new NetMessage(new IncomingMessage());
		}
	}
	@Override
	public boolean equals(Object o){
		boolean same=false;		
		if (message.isIncoming()){
			same = message.getIncomingMessage().equals(o);
		} else {
			same = message.getOutgoingMessage().equals(o);
		}
		return same;
	}
	public boolean isOutgoing(){
		return message.isOutgoing();
	}
	/**
	 * True when the message's sender equals the local phone held in AppContextHolder.
	 */
	public boolean isSentByMe() {
		CountryPhone myNumber = AppContextHolder.INSTANCE.getLocalPhone();
		return this.message.getSender().equals(myNumber);
	}
	
}
