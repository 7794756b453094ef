/*
 * Runs on the playback handler's thread and passes the player's file path and the outcome to
 * AudioPlayback's shared callback, which is read only when it runs; with no callback it does
 * nothing.
 */
package mobi.normerio.lib.im;

/**
 * Tells the playback handler, on the thread it is posted to, that a playback ended.
 */
final class CompletionNotifier implements Runnable {
    private final AudioPlayback player;
    private final boolean okay;

    CompletionNotifier(AudioPlayback player, boolean okay) {
        this.player = player;
        this.okay = okay;
    }

    @Override
    public void run() {
        if (AudioPlayback.callback != null) {
            AudioPlayback.callback.onAudioPlaybackFinished(player.filePath, okay);
        }
    }
}
