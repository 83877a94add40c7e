/*
 * Keeps a Compose loading flag true only while the video player is buffering, false in every other
 * state.
 */
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

class VideoPlayerListener(private val isLoading: MutableState<Boolean>) :
    Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        isLoading.setVideoLoading(playbackState == Player.STATE_BUFFERING)
    }
}
