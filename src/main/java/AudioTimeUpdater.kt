import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

import kotlinx.coroutines.delay

// Polls the playback position once a second while audio is playing.
suspend fun updateAudioTime(exoPlayer: ExoPlayer, currentTime: MutableState<Float>) {
    while (true) {
        // While paused, the last position is kept.
        if (exoPlayer.isPlaying) {
            currentTime.setAudioCurrentTime(exoPlayer.currentPosition)
        }
        delay(1000)
    }
}
