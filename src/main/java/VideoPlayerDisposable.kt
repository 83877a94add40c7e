/*
 * Releases the video ExoPlayer when its Compose effect is disposed.
 */
import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class VideoPlayerDisposable(private val exoPlayer: ExoPlayer) :
    DisposableEffectResult {
    override fun dispose() {
        exoPlayer.release()
    }
}
