/*
 * Moves the YouTube player's fullscreen view between the embedded player and the activity's decor
 * view. Entering fullscreen hides the embedded view, forces landscape, then attaches the supplied
 * view on a later main-loop pass. Exiting reverses these steps. The view is kept in fullscreenView
 * so exit removes the same instance, and playback resumes through the shared reference after each
 * switch.
 */
import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.MutableState

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import kotlin.jvm.internal.Ref

class YoutubeFullscreenListener(
    private val playerFragment: YouTubePlayerView,
    private val activity: Activity,
    private val player: Ref.ObjectRef<YouTubePlayer>,
    private val isFullScreen: MutableState<Boolean>,
    private val fullscreenView: MutableState<View?>
) : FullscreenListener {

    override fun onEnterFullscreen(view: View, exitFullscreen: () -> Unit) {
        isFullScreen.setYoutubeFullScreen(true)
        this.fullscreenView.setFullscreenView(view)
        playerFragment.visibility = View.GONE
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // The attach and configureFullScreen run after this method returns, so play below is
        // called before the view is added.
        Handler(Looper.getMainLooper()).post {
            activity.window.decorView.let {
                (it as ViewGroup).addView(view)
                activity.configureFullScreen(true)
            }
        }
        // element stays null until onReady stores the player, so play is skipped before then.
        player.element?.play()
    }

    override fun onExitFullscreen() {
        isFullScreen.setYoutubeFullScreen(false)
        playerFragment.visibility = View.VISIBLE
        // Only a view recorded on entry is removed; with none stored, exit just restores
        // visibility and orientation.
        this.fullscreenView.getFullscreenView()?.let {
            activity.window.decorView.let { decorView ->
                (decorView as ViewGroup).removeView(it)
                this.fullscreenView.setFullscreenView(null)
            }
        }
        Handler(Looper.getMainLooper()).post {
            // Resets to unspecified, not to whatever orientation was set before entering.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            activity.configureFullScreen(false)
        }
        player.element?.play()
    }
}
