import android.annotation.SuppressLint
import android.view.View

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.media3.ui.PlayerView

import org.jetbrains.kotlinx.multiplatform.library.template.R

class FullscreenVisibilityListener(
    private val playerView: PlayerView,
    private val activity: ComponentActivity,
    private val isFullScreen: MutableState<Boolean>
) : PlayerView.ControllerVisibilityListener {
    /**
     * A drawable id is passed to findViewById below, which the ResourceType check would flag.
     */
    @SuppressLint("ResourceType")
    override fun onVisibilityChanged(visibility: Int) {
        if (visibility == View.VISIBLE) {
            // The fullscreen button is looked up by its drawable resource id.
            val closeButton =
                playerView.findViewById<View>(R.drawable.baseline_fullscreen_24)
            // setOnClickListener replaces the previous handler, so re-attaching on every show
            // leaves one. A null lookup skips this.
            closeButton?.setOnClickListener {
                // The flag is toggled first, then its new value is applied to the activity.
                isFullScreen.setVideoFullScreen(!isFullScreen.getVideoFullScreen())
                activity.handleFullScreen(isFullScreen.getVideoFullScreen())
            }
        }
    }
}
