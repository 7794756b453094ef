/*
 * Uploads an outgoing media message's files and, once they are stored, passes the resulting
 * locations to the job, which records them on the message and sends it. run uploads the optional
 * preview before the main file. Each upload goes through uploadWithRetries, which draws upload
 * URLs from the shared UrlPool through fetchUrl and retries S3Client against each URL.
 */
package mobi.normerio.lib.im;

import java.io.File;

import mobi.normerio.lib.aws.S3Client;
import mobi.normerio.lib.net.NetworkManager;
import mobi.normerio.lib.system.SdkHelpers;
import mobi.normerio.lib.wire.control.UrlResponse;

/**
 * Job which send image or audio type IM message, it assumes it runs not in a main thread.
 */
public class MediaSender implements Runnable {

    private final OutgoingMedia job;
    private final String logPrefix;

    public MediaSender(final OutgoingMedia job) {
        this.job = job;
        this.logPrefix = "MediaSender " + job.getMsgId() + ": ";
    }

    /**
     * Returns the entry of the URL that took the upload, or null. Up to three URLs are tried with
     * up to five uploads each, sleeping one second after every failure, so total failure costs
     * fifteen uploads and about fifteen seconds plus URL waits.
     */
    public UrlResponse.UrlEntry uploadWithRetries(final String pathToSend, final boolean isMain) {
        UrlResponse.UrlEntry urlEntryResult = null;
        // Retry sending a few times at different URLs
        for (int mainLoopAttempt = 0; mainLoopAttempt < 3; ++mainLoopAttempt) {
            new StringBuilder().append(logPrefix).append("Handling pending msg.. Waiting for URL #").append(mainLoopAttempt);
            final UrlPool.QueuedUrl url = fetchUrl();

            // fetchUrl has already retried, so the whole upload is abandoned with null instead of
            // trying the next outer attempt.
            if (url == null) {
                new StringBuilder().append(logPrefix).append("Failed to send media chat due to no URL.");
                return urlEntryResult;
            }
            // Counted once per fetched URL, not once per upload try.
            job.incrementAttempts();

            // Retry uploading multiple times to same URL
            boolean uploadSuccess = false;
            for (int innerLoopAttempt = 0; innerLoopAttempt < 5; ++innerLoopAttempt) {
                new StringBuilder().append(logPrefix).append("Attempting to upload audio msg to s3");
                try {
                    new StringBuilder().append(logPrefix).append("path to send: ").append(pathToSend);
                    final File test = new File(pathToSend);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // isPreview comes from the pool entry, meaning the server response that supplied
                // the URL, not from which file is being sent.
                if (S3Client.uploadFile(pathToSend, url.url.uploadKey, url.isPreview, job, isMain)) {
                    uploadSuccess = true;
                    new StringBuilder().append(logPrefix).append("Upload succeeded on attempt #").append(innerLoopAttempt);
                    NetworkManager.getInstance().markUploadSuccess();
                    break;
                }
                new StringBuilder().append(logPrefix).append("Upload failed on attempt #").append(innerLoopAttempt)
                        .append(". Retrying in 1 second");
                // This also runs after the fifth failure, so each failed URL costs five seconds
                // before the next one is fetched.
                SdkHelpers.sleep(1000);
            }

            if (uploadSuccess) {
                // Its url and key later become the message's stored location.
                urlEntryResult = url.url;
                break;
            }

            // Try again with another URL
            new StringBuilder().append(logPrefix).append("Upload failed with URL #").append(mainLoopAttempt);
        }
        new StringBuilder().append(logPrefix).append("done");
        return urlEntryResult;
    }

    /**
     * Fetch next available URL
     */
    private UrlPool.QueuedUrl fetchUrl() {
        // Makes up to three takes, each waiting up to two seconds. After a miss it asks the server
        // for two more URLs, which a take sees only once they reach the pool through addUrls.
        // Returns null if all three takes miss.
        UrlPool.QueuedUrl urlResult = null;
        // Try to get URL from cache and retry couple of times with different URLs
        for (int attempt = 0; attempt < 3; ++attempt) {
            new StringBuilder().append(logPrefix).append("Getting URL - attempt #").append(attempt);
            final UrlPool.QueuedUrl url = UrlPool.INSTANCE.takeUrl();
            if (url != null) {
                new StringBuilder().append(logPrefix).append("Getting URL succeeded on attempt #").append(attempt);
                urlResult = url;
                break;
            } else {
                new StringBuilder().append(logPrefix).append("Getting URL failed on attempt #").append(attempt)
                        .append(", requesting another URL");
                UrlPool.INSTANCE.requestUrls(2);
            }
        }
        return urlResult;
    }

    /**
     * If a preview path is set and that upload fails, the main file is never uploaded. If the main
     * upload fails, onUploaded is not called, so nothing is sent.
     */
    @Override
    public void run() {
        new StringBuilder("message: ").append(job.getMessage());

        final String previewPath = job.getPreviewPath();
        final String pathToSend = job.getPath();
        UrlResponse.UrlEntry previewUrl = null;

        File previewFile = null;
        File actualFile = null;
        // Sizes are read here only to build informational text.
        try {
            if (previewPath != null) {
                previewFile = new File(previewPath);
                new StringBuilder("Size of Preview is... ").append(previewFile.length());
            }
            actualFile = new File(pathToSend);
            new StringBuilder("Size of Actual file is... ").append(actualFile.length());
        } catch (Exception e) {
            // Sizes are only gathered for information here
        }

        if (previewPath != null) {
            //Upload the preview to S3
            new StringBuilder(".............................Uploading Preview of Size ").append(previewFile.length());
            previewUrl = uploadWithRetries(previewPath, false);
            if (previewUrl == null) {
                return;
            }
        }

        UrlResponse.UrlEntry actualFileOnS3 = uploadWithRetries(pathToSend, true);

        if (actualFileOnS3 != null) {

            // Without a preview, both the preview location and the preview key are passed as null.
            final String previewUrlLocationStr = previewUrl == null ? null : previewUrl.url;
            final String previewKeyLocationStr = previewUrl == null ? null : previewUrl.key;
            final String actualFileLocationStr = actualFileOnS3.url;
            final String actualFileKeyLocationStr = actualFileOnS3.key;

            // With no preview the reported preview size is 0.
            final int previewSize = previewFile == null ? 0 : (int) previewFile.length();

            new StringBuilder("message: ").append(job.getMessage());
            // onUploaded narrows both sizes to int when it stores them on the message.
            job.onUploaded(actualFileLocationStr, previewUrlLocationStr, actualFileKeyLocationStr, previewKeyLocationStr, previewSize, actualFile.length());
        }
    }

}
