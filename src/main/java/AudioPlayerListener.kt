/*
 * Mirrors ExoPlayer playback events into Compose states. The loading flag follows buffering,
 * duration and playing status are read once the player is ready, and playing is cleared when
 * playback ends.
 */
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class AudioPlayerListener(
    private val exoPlayer: ExoPlayer,
    private val isLoading: MutableState<Boolean>,
    private val duration: MutableState<Float>,
    private val isPlayingAudio: MutableState<Boolean>
) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        // Rewritten on every state change, so loading drops to false as soon as the state leaves
        // buffering, e.g. on READY or ENDED.
        isLoading.setAudioLoading(state == Player.STATE_BUFFERING)
        if (state == Player.STATE_READY) {
            duration.setAudioDuration(exoPlayer.duration)
            isPlayingAudio.setAudioPlaying(exoPlayer.isPlaying)
        }
        if (state == Player.STATE_ENDED) {
            isPlayingAudio.setAudioPlaying(false)
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        isPlayingAudio.setAudioPlaying(isPlaying)
    }
}
