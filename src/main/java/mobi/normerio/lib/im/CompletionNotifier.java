package mobi.normerio.lib.im;

/**
 * Tells the playback handler, on the thread it is posted to, that a playback ended.
 */
final class CompletionNotifier implements Runnable {
    private final AudioPlayer2 player;
    private final boolean okay;

    CompletionNotifier(AudioPlayer2 player, boolean okay) {
        this.player = player;
        this.okay = okay;
    }

    @Override
    public void run() {
        if (AudioPlayer2.callback != null) {
            AudioPlayer2.callback.onAudioPlaybackFinished(player.filePath, okay);
        }
    }
}
