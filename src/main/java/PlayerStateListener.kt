/*
 * Turns YouTube player callbacks into caller-supplied callbacks. When the player is ready, it is
 * stored in a shared reference and the video loads at the start offset. Later, buffering, playing
 * and ended states are mapped to loading and playing flags, and ended also fires the end callback.
 */
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener

import kotlin.jvm.internal.Ref

class PlayerStateListener(
    private val player: Ref.ObjectRef<YouTubePlayer>,
    private val videoId: String?,
    private val startTimeInSeconds: Float,
    private val isLoading:  (Boolean) -> Unit,
    private val isPlaying: (Boolean) -> Unit,
    private val onVideoEnded: () -> Unit
) : AbstractYouTubePlayerListener() {
    override fun onReady(youTubePlayer: YouTubePlayer) {
        // Other holders of this Ref, such as the fullscreen listener, see null until this runs.
        this.player.element = youTubePlayer
        youTubePlayer.apply {
            // videoId must be non-null by now; the !! throws otherwise.
            loadVideo(videoId!!, startTimeInSeconds)
        }
    }

    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerState) {
        // Other states, e.g. paused or cued, change neither flag, so both keep their last values.
        when (state) {
            PlayerState.BUFFERING -> {
                isLoading(true)
                isPlaying(false)
            }

            PlayerState.PLAYING -> {
                isLoading(false)
                isPlaying(true)
            }

            PlayerState.ENDED -> {
                isPlaying(false)
                isLoading(false)
                onVideoEnded()
            }

            else -> {}
        }
    }
}
