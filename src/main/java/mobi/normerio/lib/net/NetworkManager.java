/*
 * Sits between the SDK and the proxy link. Outgoing control messages go to ProxyConnection, and
 * each message the proxy worker reads comes into dispatch, which routes it by type to the session,
 * URL pool, message and event handlers. Session requests are paired with their responses through a
 * map of waiters keyed by request id. It also counts uploads and transfers and records when
 * registration was last accepted; ProxyConnection logs these.
 */
package mobi.normerio.lib.net;

import com.zenviro.arcvoice.ArcError;
import com.zenviro.arcvoice.client.EventDispatcher;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.normerio.app.ptt.client.SessionResponseWaiter;
import mobi.normerio.lib.im.MessageManager;
import mobi.normerio.lib.im.UrlPool;
import mobi.normerio.lib.log.Logger;
import mobi.normerio.lib.phone.CountryPhone;
import mobi.normerio.lib.session.SessionManager;
import mobi.normerio.lib.wire.control.ControlMessage;
import mobi.normerio.lib.wire.control.IncomingMessage;
import mobi.normerio.lib.wire.control.SessionRequest;
import mobi.normerio.lib.wire.control.UrlResponse;
import mobi.tikl.wire.control.messages.SessionResponse;
import mobi.tikl.wire.control.protos.WireMessage;

/**
 * The SDK's side of the link to the voice service: sends through the proxy connection, and hands
 * on what arrives.
 */
public final class NetworkManager {
    private static final NetworkManager instance = new NetworkManager();
    private final Logger log = new Logger("NetworkManager");
    /**
     * Concurrent because sendRequest puts from callers' threads while dispatch removes on the
     * worker thread. Each waiter is removed when its response arrives, so it hears at most one
     * response.
     */
    private final Map<String, SessionResponseWaiter> waiters = new ConcurrentHashMap<String, SessionResponseWaiter>();
    /**
     * Only incremented here; ProxyConnection.reportState prints both counters.
     */
    final AtomicInteger uploads = new AtomicInteger();
    final AtomicInteger transfers = new AtomicInteger();

    /**
     * When the service last took this phone's registration.
     */
    public volatile long connectTime;

    public static NetworkManager getInstance() {
        return instance;
    }

    public void send(ControlMessage msg) {
        ProxyConnection.getInstance().send(msg);
    }

    /**
     * Sends the request; its response goes to the waiter.
     */
    public void sendRequest(SessionRequest request, SessionResponseWaiter waiter) {
        // Stored before sending so that a response arriving quickly still finds its waiter; a
        // later request with the same id replaces an earlier waiter.
        waiters.put(request.requestId, waiter);
        send(request);
    }

    /**
     * Drops the link, so that the worker makes a new one.
     */
    public void redoConnection() {
        ProxyConnection.getInstance().reconnect();
    }

    public void markUploadSuccess() {
        uploads.incrementAndGet();
    }

    public void onTransferComplete() {
        transfers.incrementAndGet();
    }

    /**
     * Hands on a message from the service.
     */
    void dispatch(WireMessage wire) {
        // Runs on the proxy worker's thread for every message read, and the worker reads the next
        // message only after this returns.
        switch (wire.getType()) {
        // Registration accepted: the time is stored before the session is marked ready and the app
        // is told.
        case REGISTERED:
            connectTime = System.currentTimeMillis();
            SessionManager.INSTANCE.setReady(true);
            EventDispatcher.INSTANCE.onRegister();
            break;
        case REFUSED:
            EventDispatcher.INSTANCE.onError(ArcError.REGISTRATION_FAILURE);
            break;
        // Copies the preview flag and each entry's url, upload key and key into one UrlResponse
        // for the pool.
        case URL_RESPONSE:
            UrlResponse urls = new UrlResponse();
            urls.isPreview = wire.getUrls().getPreview();
            for (WireMessage.UrlEntry entry : wire.getUrls().getEntryList()) {
                urls.entries.add(new UrlResponse.UrlEntry(entry.getUrl(), entry.getUploadKey(), entry.getKey()));
            }
            UrlPool.INSTANCE.addUrls(urls);
            break;
        case SESSION_RESPONSE:
            WireMessage.Session session = wire.getSession();
            // A response whose request id has no waiter, such as a second response to the same
            // request, is dropped.
            SessionResponseWaiter waiter = waiters.remove(session.getRequestId());
            if (waiter != null) {
                waiter.onResponse(new SessionResponse(session.getSuccess(), session.getSessionId(), session.getHost(),
                        session.getPort(), session.getProceed(), new ArrayList<String>(session.getParticipantList())));
            }
            break;
        case INCOMING:
            MessageManager.INSTANCE.onMessageReceived(new NetMessage(incoming(wire.getChat())));
            break;
        case DELIVERY_RECEIPT:
            MessageManager.INSTANCE.onDeliveryReceipt(wire.getDeliveryReceipt());
            break;
        case READ_RECEIPT:
            MessageManager.INSTANCE.onReadReceipt(wire.getReadReceipt());
            break;
        // Any other type is only logged.
        default:
            log.warning("unexpected message " + wire.getType());
        }
    }

    /**
     * Copies a wire chat into an IncomingMessage. Optional text, media name, urls and keys become
     * null when the wire lacks them, and numeric fields are copied as they come. A location is
     * made only when a latitude is present, and it takes the longitude with it.
     */
    private static IncomingMessage incoming(WireMessage.Chat chat) {
        IncomingMessage m = new IncomingMessage();
        m.msgId = chat.getMsgId();
        m.type = chat.getType();
        m.mediaType = chat.getMediaType();
        m.message = chat.hasText() ? chat.getText() : null;
        m.mediaName = chat.hasMediaName() ? chat.getMediaName() : null;
        m.url = chat.hasUrl() ? chat.getUrl() : null;
        m.previewUrl = chat.hasPreviewUrl() ? chat.getPreviewUrl() : null;
        m.key = chat.hasKey() ? chat.getKey() : null;
        m.previewKey = chat.hasPreviewKey() ? chat.getPreviewKey() : null;
        m.size = chat.getSize();
        m.previewSize = chat.getPreviewSize();
        m.length = chat.getLength();
        m.sender = new CountryPhone(chat.getSenderCountry(), chat.getSenderNumber());
        m.senderName = chat.getSenderName();
        if (chat.hasLatitude()) {
            m.location = new IncomingMessage.Location(chat.getLatitude(), chat.getLongitude());
        }
        // An empty recipient list gives an empty array, not null.
        m.recipients = chat.getRecipientList().toArray(new String[0]);
        return m;
    }
}
