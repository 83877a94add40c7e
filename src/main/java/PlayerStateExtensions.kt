/*
 * Setters and getters on Compose MutableState let player listeners push loading, playing,
 * full-screen, timing and view state into observable holders. Two Activity extensions apply full
 * screen to the window: handleFullScreen sets the requested orientation first and then calls
 * configureFullScreen, which hides or shows the system bars through the window's insets
 * controller.
 */
import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

fun MutableState<Boolean>.setAudioLoading(isLoading: Boolean) { value = isLoading }
fun MutableState<Boolean>.setAudioPlaying(isPlaying: Boolean) { value = isPlaying }
fun MutableState<Boolean>.setVideoLoading(isLoading: Boolean) { value = isLoading }
fun MutableState<Boolean>.setYoutubeFullScreen(isFullScreen: Boolean) { value = isFullScreen }
fun MutableState<Boolean>.setVideoFullScreen(isFullScreen: Boolean) { value = isFullScreen }
fun MutableState<Boolean>.getVideoFullScreen(): Boolean = value

// Durations and positions are kept in the player's milliseconds.
fun MutableState<Float>.setAudioDuration(durationMs: Long) { value = durationMs.toFloat() }
fun MutableState<Float>.setAudioCurrentTime(positionMs: Long) { value = positionMs.toFloat() }

fun MutableState<View?>.setFullscreenView(view: View?) { value = view }
fun MutableState<View?>.getFullscreenView(): View? = value

fun Activity.configureFullScreen(isFullScreen: Boolean) {
    val controller = WindowCompat.getInsetsController(window, window.decorView)
    if (isFullScreen) controller.hide(WindowInsetsCompat.Type.systemBars())
    else controller.show(WindowInsetsCompat.Type.systemBars())
}

// Applies the video full-screen flag as YoutubeFullscreenListener does.
fun ComponentActivity.handleFullScreen(isFullScreen: Boolean) {
    // UNSPECIFIED hands orientation back to the system rather than restoring whatever was
    // requested before full screen.
    requestedOrientation = if (isFullScreen) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    configureFullScreen(isFullScreen)
}
