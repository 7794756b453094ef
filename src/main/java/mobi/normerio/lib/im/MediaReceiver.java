/*
 * Downloads a PendingMessage's media on a BackgroundExecutor thread. downloadFull or
 * downloadPreview must run first: they set url, destinationPath and the pending flags, then queue
 * this runnable. run retries S3Client.downloadFile up to ten times and reports failures through
 * EventDispatcher.onMediaError. Full media of types matching isTenOrEleven is announced with
 * onMediaReceived. The mediaPending and previewPending flags on the shared PendingMessage mark
 * which kind of download is in progress, and both are cleared at the end.
 */
package mobi.normerio.lib.im;

import com.zenviro.arcvoice.ArcError;
import com.zenviro.arcvoice.client.EventDispatcher;

import java.io.File;
import java.io.FileNotFoundException;

import mobi.normerio.lib.aws.S3Client;
import mobi.normerio.lib.net.NetworkManager;
import mobi.normerio.lib.system.BackgroundExecutor;
import mobi.normerio.lib.system.SdkHelpers;

public final class MediaReceiver implements Runnable {
	private final PendingMessage pending;
	private String url;
	private String destinationPath;
	private final String logPrefix;

	public MediaReceiver(PendingMessage p) {
		this.pending = p;
		logPrefix = "MediaReceiver " + pending.message.getMsgId() + ": ";
	}

	public void downloadFull() {
		this.url = pending.message.getUrl();
		if (pending.destinationPath == null){
			// A missing destination is derived from the message's media name through
			// MessageManager.decodeUrl and saved back on the pending message.
			pending.destinationPath = MessageManager.decodeUrl(pending.message.getMediaName());
		}
		this.destinationPath = pending.destinationPath;
		// Ten/eleven types set mediaPending only; other types set previewPending only.
		if (MessageTypes.isTenOrEleven(pending.message)) {
			pending.mediaPending = true;
			pending.previewPending = false;

		} else {
			pending.previewPending = true;
			pending.mediaPending = false;
		}
		BackgroundExecutor.execute(this);
	}

	public void downloadPreview() {
		this.url = pending.message.getPreviewUrl();
		this.destinationPath = pending.previewPath;
		// These flags match the ten/eleven case of downloadFull, so run cannot tell the two apart
		// from the flags alone.
		pending.mediaPending = true;
		pending.previewPending = false;
		BackgroundExecutor.execute(this);
	}

	@Override
	public void run() {
		new StringBuilder().append(logPrefix).append("In the thread to receive media message of type ").append(pending.message.getMediaType());
		try {
			new File(destinationPath);
		} catch (Exception e) {
			// The error is reported but the run carries on to the download attempts.
			EventDispatcher.INSTANCE.onMediaError(ArcError.INVALID_FILE, e);
		}
		try {
			boolean success = false;
			new StringBuilder().append(logPrefix).append("Downloading media at...").append(url);
			new StringBuilder().append(logPrefix).append("Destination Path is ").append(destinationPath);

			Exception exception = null;
			int retries = 10;
			for (int i = 0; i < retries; i++) {
				long start = System.currentTimeMillis();
				try {
					success = S3Client.downloadFile(url, destinationPath);
				} catch (FileNotFoundException e) {
					EventDispatcher.INSTANCE.onMediaError(ArcError.INVALID_FILE, e);
					return;

				} catch (Exception e) {
					exception = e;
				}
				long end = System.currentTimeMillis();
				if (!success) {
					// Attempts 0 to 4 wait one second and attempts 5 to 9 wait thirty, so ten
					// failures spend 155 seconds asleep.
					int delaySeconds = (i < 5) ? 1 : 30;
					new StringBuilder().append(logPrefix).append("Download failed on attempt #").append(i).append(". Retrying in ").append(delaySeconds).append(" second");
					SdkHelpers.sleep(delaySeconds * 1000);
					// failure! just retry!
					continue;
				} else {
					new StringBuilder().append(logPrefix).append("Download succeeded on attempt #").append(i);
					new File(destinationPath);
					NetworkManager.getInstance().onTransferComplete();
					break;
				}
			}
			if (!success) {
				// This combination is set by downloadPreview and by downloadFull for ten/eleven
				// types.
				if (pending.mediaPending && !pending.previewPending) {
					// For twenty/thirty types a failure is only logged; the code falls through to
					// clear both flags without reporting an error.
					if (MessageTypes.isTwentyOrThirty(pending.message)) {
						// this is a preview download, no real way to recover
						new StringBuilder().append(logPrefix).append("Could not download preview");
						
					} else {
						new StringBuilder().append(logPrefix).append("Could not download message");
						EventDispatcher.INSTANCE.onMediaError(ArcError.DOWNLOAD_FAILURE, exception);
						return;
					}		
					
				} else {
					new StringBuilder().append(logPrefix).append("Could not download message");
					EventDispatcher.INSTANCE.onMediaError(ArcError.DOWNLOAD_FAILURE, exception);
					return;
				}
			} else {
				new StringBuilder().append(logPrefix).append("Finished downloading media...downloaded=").append(success);
				// A forty-type message sent by the local user clears only mediaPending and returns
				// without clearing previewPending.
				if (MessageTypes.isFortyType(pending.message)){
					if (pending.isSentByMe()){
						pending.mediaPending=false;
						return;
					}
				}
			}
		} catch(Exception e){
			new StringBuilder().append(logPrefix).append("Could not download message ");
			EventDispatcher.INSTANCE.onMediaError(ArcError.DOWNLOAD_FAILURE, e);
			return;			
		}
		// Only ten/eleven types produce onMediaReceived; other types just clear their flags.
		if (MessageTypes.isTenOrEleven(pending.message)){
			EventDispatcher.INSTANCE.onMediaReceived(pending, destinationPath);

		}
		pending.mediaPending=false;
		pending.previewPending=false;
		new StringBuilder().append(logPrefix).append("done");
		return;
	}
}
