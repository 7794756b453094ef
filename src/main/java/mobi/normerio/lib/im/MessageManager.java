/*
 * Singleton that routes chat messages. Incoming NetMessages become PendingMessages, and their
 * media downloads start through MediaReceiver. Delivery receipts look up OutgoingMedia in
 * pendingMessages and tell EventDispatcher the message was delivered. Outgoing wire messages and
 * acks go out through NetworkManager. The message and receipt handlers and sendNetMessage lock on
 * the enum instance.
 */
package mobi.normerio.lib.im;

import com.zenviro.arcvoice.client.AppContextHolder;
import com.zenviro.arcvoice.client.EventDispatcher;

import mobi.normerio.lib.net.NetMessage;
import mobi.normerio.lib.net.NetworkManager;
import mobi.normerio.lib.phone.CountryPhone;
import mobi.normerio.lib.system.SdkHelpers;
import mobi.normerio.lib.util.LimitedMap;
import mobi.normerio.lib.wire.control.AckMessage;
import mobi.normerio.lib.wire.control.ControlMessage;
import mobi.normerio.lib.wire.control.IncomingMessage;
import mobi.tikl.wire.control.ReceiptMessages;

public enum MessageManager {
    INSTANCE;

    /**
     * Bounded map of messages awaiting delivery, created with a limit of 25600. Entries are looked
     * up and removed by the decimal string of the message id, e.g. 42 becomes "42".
     */
    static final LimitedMap pendingMessages;

    static {
        pendingMessages = new LimitedMap(25600);
    }

    /**
     * Null and empty urls never reach SdkHelpers.mediaPath. The empty check matches only the empty
     * string.
     */
    public static String decodeUrl(String url) {
        // The audio directory is the fallback path for a null or empty name.
        String path = SdkHelpers.audioDirectory();
        if (url == null || url.compareToIgnoreCase("") == 0) {
            return path;
        }
        return SdkHelpers.mediaPath(url);
    }

    /**
     * The direction of the new PendingMessage follows the NetMessage, though its message field is
     * then replaced by the given NetMessage. A missing location becomes (0, 0) so later reads find
     * one.
     */
    private PendingMessage buildMessage(NetMessage netMessage, String destinationPath, String previewPath) {
        PendingMessage retVal = new PendingMessage(netMessage.isOutgoing());
        retVal.message = netMessage;
        // The sender id is derived from the sender's country code and number and written back onto
        // the message.
        retVal.message.setSenderId(SdkHelpers.senderId(netMessage.getSender().countryCode, netMessage.getSender().number));
        new StringBuilder().append("building message from: ").append(retVal.message.getSender());
        retVal.destinationPath = destinationPath;
        retVal.previewPath = previewPath;
        if (retVal.message.getLocation() == null) {
            retVal.message.setLocation(new IncomingMessage.Location(0.0d, 0.0d));
        }
        return retVal;
    }

    private void handleReceived(PendingMessage pending) {
        String dPath = decodeUrl(pending.message.getMediaName());
        // decodeUrl runs first, so dPath is ready even though the stored destination is cleared
        // here.
        pending.destinationPath = null;
        if (pending.message.getPreviewUrl() != null && pending.message.getUrl() != null) {
            pending.message.getPreviewUrl().compareToIgnoreCase(pending.message.getUrl());
        }
        new StringBuilder().append("Received Message Preview Url ").append(pending.message.getPreviewUrl());
        new StringBuilder().append("Received Message Url ").append(pending.message.getUrl());
        // A preview URL takes priority and only the preview is fetched. The full media is fetched
        // only when there is no preview, a URL exists and the type is ten/eleven; otherwise
        // nothing is downloaded.
        if (pending.message.getPreviewUrl() != null) {
            new StringBuilder().append("Preview in message...downloading ").append(pending.message.getPreviewUrl());
            pending.destinationPath = null;
            MediaReceiver recv = new MediaReceiver(pending);
            recv.downloadPreview();
        } else {
            new StringBuilder().append("No preview available..downloading full media ").append(pending.message.getUrl());
            if (pending.message.getUrl() != null && MessageTypes.isTenOrEleven(pending.message)) {
                pending.previewPath = null;
                pending.destinationPath = dPath;
                new MediaReceiver(pending).downloadFull();
            }
        }
    }

    /**
     * Besides building a log string, this clears both paths, so handleReceived starts with null
     * paths.
     */
    private void logChatLength(PendingMessage p) {
        new StringBuilder().append("Received chat length=").append(p.message.getLength()).append(" seconds");
        p.previewPath = null;
        p.destinationPath = null;
    }

    public void sendControlMessage(int id, CountryPhone dest) {
        // The ack carries the message id, the local phone as sender and the original sender as
        // destination.
        AckMessage retMsg = new AckMessage();
        retMsg.msgId = id;
        retMsg.sender = AppContextHolder.INSTANCE.getLocalPhone();
        retMsg.destination = dest;
        NetworkManager.getInstance().send(retMsg);
    }

    public void onMessageReceived(NetMessage netMessage) {
        synchronized (this) {
            // A message is processed locally unless it is incoming with more than one recipient.
            // For example, an incoming message with three recipients is only acknowledged back to
            // its sender.
            if (!netMessage.isIncoming() || netMessage.getIncomingMessage() == null || netMessage.getIncomingMessage().recipients.length <= 1) {
                new StringBuilder().append("Adding chat :id " + netMessage.getMsgId() + " message: " + netMessage.getMessage()).toString();
                new StringBuilder().append("new incoming message from ").append(netMessage.getSenderName());
                PendingMessage pm = buildMessage(netMessage, null, null);
                logChatLength(pm);
                handleReceived(pm);
            } else {
                INSTANCE.sendControlMessage(netMessage.getMsgId(), netMessage.getSender());
            }
        }
    }

    public void onReadReceipt(ReceiptMessages.ReadReceipt message) {
        synchronized (this) {
            Integer.toString(message.getMsgId());
        }
    }

    public void onDeliveryReceipt(ReceiptMessages.DeliveryReceipt message) {
        synchronized (this) {
            String id = Integer.toString(message.getMsgId());
            if (pendingMessages.containsKey(id)) {
                // remove returns the stored value, which is cast to OutgoingMedia; a null value
                // fires no delivery event.
                OutgoingMedia media = (OutgoingMedia) pendingMessages.remove(id);
                if (media != null) {
                    EventDispatcher.INSTANCE.onMessageDelivered(media.getHolder());
                    
                }
            }
        }
    }

    public void sendNetMessage(NetMessage netMessage) {
        synchronized (this) {
            ControlMessage message = null;
            // The wire message sent matches the NetMessage's direction.
            if (netMessage.isOutgoing()) {
                message = netMessage.getOutgoingMessage();
            } else {
                message = netMessage.getIncomingMessage();
            }
            NetworkManager.getInstance().send(message);
        }
    }
}
