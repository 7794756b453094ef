package mobi.normerio.lib.im;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import mobi.normerio.lib.net.NetworkManager;
import mobi.normerio.lib.util.ExpiringQueue;
import mobi.normerio.lib.wire.control.UrlRequest;
import mobi.normerio.lib.wire.control.UrlResponse;

/**
 * Class which manages pool of available URLs for media upload
 */
public enum UrlPool {
    INSTANCE;

    /**
     * Queued URL item which holds necessary info about URL for media upload together with
     * the flag received in the same response
     */
    static final class QueuedUrl {
        final UrlResponse.UrlEntry url;
        final boolean isPreview;

        private QueuedUrl(final UrlResponse.UrlEntry url, final boolean isPreview) {
            this.url = url;
            this.isPreview = isPreview;
        }

    }

    /**
     * Cache with URLs
     */
    private ExpiringQueue urlCache = new ExpiringQueue(20);

    /**
     * Request specified amount of URLs
     *
     * @param numToRequest - how much to request
     */
    public void requestUrls(final int numToRequest) {
        final Random rand = new Random();
        // The random integer is sent as the request's string id. URLs come back later through
        // addUrls, not from this call.
        UrlRequest request = new UrlRequest(Integer.toString(rand.nextInt()) , numToRequest);
        NetworkManager.getInstance().send(request);
    }

    /**
     * Poll URL from cache with ability to specify the timeout in case URL could not be found at that moment
     * @param timeout - timeout for waiting window
     * @return - URL if found, otherwise null
     */
    QueuedUrl pollUrl(final int timeout) {
        // The first argument is 60*60*4*1000 = 14,400,000 ms, which is 4 hours. Refill runs after
        // every poll, whether or not it found a URL.
        final Object result = urlCache.poll(60 * 60 * 4 * 1000, timeout, TimeUnit.MILLISECONDS);
        refillUrls();
        return (QueuedUrl) result;
    }

    /**
     * Adds new URLs to the cache
     * @param r - URLs to add to the cache
     */
    public void addUrls(final UrlResponse r) {
        // Every entry in one response gets that response's isPreview flag.
        for (UrlResponse.UrlEntry e: r.entries) {
            urlCache.offer(new QueuedUrl(e, r.isPreview));
        }

    }

    /**
     * Take next available URL from cache
     */
    QueuedUrl takeUrl() {
        // Waits up to 2000 ms for a URL.
        return pollUrl(2*1000);
    }

    /**
     * Refills URLs
     */
    public void refillUrls() {
        final int POOL_MINSIZE=  5;

        // Tops the pool up to 5. For example, with 2 cached URLs it requests 3. With 5 or more it
        // requests none.
        int numToRequest = POOL_MINSIZE - urlCache.size();
        if (numToRequest > 0) {
            requestUrls(numToRequest);
        }
    }


}
