/*
 * Holds a list of URL triples filled in after construction, plus a flag telling whether they are
 * meant for previews.
 */
package mobi.normerio.lib.wire.control;

import java.util.ArrayList;
import java.util.List;

/**
 * Upload URLs the service gives: each entry's uploadKey is where to PUT the media, url where it
 * is then fetched from, key its name in the store.
 */
public class UrlResponse extends ControlMessage {
	/**
	 * Final and created empty, so callers add entries to this one list instead of replacing it.
	 */
	public final List<UrlEntry> entries = new ArrayList<UrlEntry>();
	public boolean isPreview;

	public static final class UrlEntry {
		public final String url;
		public final String uploadKey;
		public final String key;

		public UrlEntry(String url, String uploadKey, String key) {
			this.url = url;
			this.uploadKey = uploadKey;
			this.key = key;
		}
	}
}
