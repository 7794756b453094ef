/*
 * A Runnable that downloads one URL to a destination path through S3Client.downloadFile, trying up
 * to five times with a sleep after each failed attempt. Results go to EventDispatcher. A
 * FileNotFoundException ends the run at once with INVALID_FILE. Other exceptions are kept and
 * passed with DOWNLOAD_FAILURE if no attempt succeeds. On success NetworkManager is told a
 * transfer completed, then onDownloadFinished fires.
 */
package mobi.normerio.lib.im;

import com.zenviro.arcvoice.ArcError;
import com.zenviro.arcvoice.client.EventDispatcher;

import java.io.File;
import java.io.FileNotFoundException;

import mobi.normerio.lib.aws.S3Client;
import mobi.normerio.lib.net.NetworkManager;
import mobi.normerio.lib.system.SdkHelpers;

public final class FileDownloader implements Runnable {
	private String url;
	private String destinationPath;

	public FileDownloader(String url, String destinationPath) {
		this.url = url;
		this.destinationPath = destinationPath;
	}

	@Override
	public void run() {
		// A null or empty URL is reported as INVALID_URL before any file or network work.
		if (url == null || this.url.isEmpty()) {
			EventDispatcher.INSTANCE.onDownloadFailed(url, destinationPath, ArcError.INVALID_URL, null);
			return;
		}
		boolean success = false;
		try {
			new File(destinationPath);
		} catch (Exception e) {
			EventDispatcher.INSTANCE.onDownloadFailed(url, destinationPath, ArcError.INVALID_FILE, e);
			return;
		}
		Exception exception = null;
		try {
			for (int i = 0; i < 5; i++) {
				try {
					success = S3Client.downloadFile(url, destinationPath);
				} catch (FileNotFoundException e) {
					EventDispatcher.INSTANCE.onDownloadFailed(url, destinationPath, ArcError.INVALID_FILE, e);
					return;

				} catch (Exception e) {
					// Only the last exception is kept; it is what a final failure report carries.
					exception = e;
				}
				if (!success) {
					// Inside this loop i runs from 0 to 4, so each delay here is one second,
					// including after the last attempt.
					int delaySeconds = (i < 5) ? 1 : 30;
					SdkHelpers.sleep(delaySeconds * 1000);
					// failure! just retry!
					continue;

				} else {
					new File(destinationPath);
					NetworkManager.getInstance().onTransferComplete();
					break;
				}
			}
		} catch (Exception e) {
			EventDispatcher.INSTANCE.onDownloadFailed(url, destinationPath, ArcError.DOWNLOAD_FAILURE, e);
			return;
		}
		// A false result with no exception, e.g. a non-200 status, reports DOWNLOAD_FAILURE with a
		// null exception.
		if (!success) {
			try {
				EventDispatcher.INSTANCE.onDownloadFailed(url, destinationPath, ArcError.DOWNLOAD_FAILURE, exception);
			} catch (Exception e) {
				EventDispatcher.INSTANCE.onDownloadFailed(url, destinationPath, ArcError.DOWNLOAD_FAILURE, e);
			}
		} else {
			EventDispatcher.INSTANCE.onDownloadFinished(url, destinationPath);
		}
		return;
	}
}
