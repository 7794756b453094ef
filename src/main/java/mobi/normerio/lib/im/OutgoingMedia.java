package mobi.normerio.lib.im;

public final class OutgoingMedia {
    private PendingMessage holder;
    /**
     * MediaSender bumps this once per upload URL it tries.
     */
    private int attemptCount = 0;

    public OutgoingMedia(PendingMessage holder) {
        this.holder = holder;
    }

    /**
     * onUploaded - what happens when we finish the upload successfully:
     * stores the upload locations in the message and sends it out
     *
     * @param location: S3 location of the actual message file
     * @param previewLocation: S3 location of the preview image for the message
     */
    void onUploaded(final String location,
                    final String previewLocation,
                    final String keyLocation,
                    final String previewKeyLocation,
                    long previewSize,
                    long fileSize) {

        // All URL, key and size fields are set before sendNetMessage, which sends this same
        // message object.
        holder.message.setUrl(location);
        holder.message.setPreviewUrl(previewLocation);
        holder.message.setKey(keyLocation);
        holder.message.setPreviewKey(previewKeyLocation);
        // Sizes are narrowed to int, so lengths above Integer.MAX_VALUE wrap.
        holder.message.setSize((int)fileSize);
        holder.message.setPreviewSize((int)previewSize);

        //Now send the PayloadMsg to the other person; its delivery receipt finds it by id
        MessageManager.pendingMessages.put(Integer.toString(getMsgId()), this);
        MessageManager.INSTANCE.sendNetMessage(holder.message);
    }

    public String getMessage() {
        // The getters give null or 0 when there is no holder. onUploaded has no such check.
        return holder != null ? holder.message.getMessage() : null;
    }

    int getMsgId() {
        return holder != null ? holder.message.getMsgId() : 0;
    }

    String getPath() {
        return holder != null ? holder.destinationPath : null;
    }

    String getPreviewPath() {
        return holder != null ? holder.previewPath : null;
    }

    public PendingMessage getHolder() {
        return holder;
    }

    public void incrementAttempts() {
        ++ attemptCount;
    }

}
