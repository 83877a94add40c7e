/*
 * Connects the PlayerView controller's fullscreen button to a Compose flag and to the activity's
 * fullscreen handling each time the controller becomes visible.
 */
import android.view.View

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.media3.ui.PlayerView

import androidx.media3.ui.R

class FullscreenVisibilityListener(
    private val playerView: PlayerView,
    private val activity: ComponentActivity,
    private val isFullScreen: MutableState<Boolean>
) : PlayerView.ControllerVisibilityListener {
    override fun onVisibilityChanged(visibility: Int) {
        if (visibility == View.VISIBLE) {
            // The controller's own fullscreen button is looked up by its view id.
            val fullscreenButton =
                playerView.findViewById<View>(R.id.exo_fullscreen)
            // The handler is reattached on every show, and setOnClickListener replaces the earlier
            // one. The null check skips layouts without that button.
            fullscreenButton?.setOnClickListener {
                // Flips the flag first, then passes the new value, e.g. false becomes true and the
                // activity enters fullscreen.
                isFullScreen.setVideoFullScreen(!isFullScreen.getVideoFullScreen())
                activity.handleFullScreen(isFullScreen.getVideoFullScreen())
            }
        }
    }
}
