/*
 * Tears down an audio player effect on disposal: the listener is detached, the ExoPlayer released,
 * then the position-polling job cancelled.
 */
import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

import kotlinx.coroutines.Job

class AudioPlayerDisposable(
    private val exoPlayer: ExoPlayer,
    private val listener: AudioPlayerListener,
    private val updateTimeJob: Job
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
        exoPlayer.release()
        updateTimeJob.cancel()
    }
}
