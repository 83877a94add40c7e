/*
 * Tears down the YouTube player when its Compose effect is disposed. Both listeners are detached
 * before the view is released, and the shared reference is cleared so later play calls through it
 * are skipped.
 */
import androidx.compose.runtime.DisposableEffectResult

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import kotlin.jvm.internal.Ref

class YoutubePlayerDisposable(
    private val playerFragment: YouTubePlayerView,
    private val playerStateListener: PlayerStateListener,
    private val fullScreenListener: YoutubeFullscreenListener,
    private val player: Ref.ObjectRef<YouTubePlayer>,
) : DisposableEffectResult {
    override fun dispose() {
        playerFragment.removeYouTubePlayerListener(playerStateListener)
        playerFragment.removeFullscreenListener(fullScreenListener)
        playerFragment.release()
        player.element = null
    }
}
