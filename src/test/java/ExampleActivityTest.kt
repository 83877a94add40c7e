/*
 * Robolectric tests drive ExampleActivity end to end. A lazily built controller writes a silent
 * WAV file, passes it as both audio and video, and runs the activity through setup. Helpers
 * advance the main looper's fake clock in 10 ms steps and drain each live player's playback
 * looper, and idleUntil repeats that until a condition holds or 20 s of wall time pass. The
 * YouTube side is driven through its WebView: the JavaScript bridge fakes the page's ready and
 * state events, and the WebChromeClient fakes entering and leaving full screen.
 */
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.lifecycle.LifecycleRegistry
import androidx.media3.common.Player
import androidx.media3.ui.R

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge

import java.io.ByteArrayInputStream
import java.io.File
import java.time.Duration
import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class ExampleActivityTest {
    private val controller by lazy {
        // 5 s of silent 16-bit mono PCM at 8 kHz in a WAV file, for audio and video alike.
        val file = File.createTempFile("silence", ".wav").apply { deleteOnExit() }
        // 8000 frames per second at 2 bytes each is 16000 bytes per second, so 80000 zero bytes
        // make 40000 frames, which is 5 s; the frame length caps how much of the stream is
        // written.
        val pcm = AudioInputStream(ByteArrayInputStream(ByteArray(80000)), AudioFormat(8000f, 16, 1, true, false), 40000)
        AudioSystem.write(pcm, AudioFileFormat.Type.WAVE, file)
        val intent = Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java)
            .putExtra("audio", file.toURI().toString()).putExtra("video", file.toURI().toString())
            .putExtra("videoId", "vid123").putExtra("start", 7f)
        // setup takes the activity through create, start, resume and visible, so every player is
        // built before a test touches it.
        Robolectric.buildActivity(ExampleActivity::class.java, intent).setup()
    }
    private val activity get() = controller.get()

    // Each step lets the players' playback threads catch up with the clock.
    private fun idle() {
        // idleFor moves the fake clock 10 ms and runs whatever falls due; the 1 ms sleep gives
        // real time to the players' own threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(1)
        // Released players are skipped, since their loopers may no longer be usable after
        // closePlayers.
        listOf(activity.audioPlayer, activity.videoPlayer).filterNot { it.isReleased }
            .forEach { shadowOf(it.playbackLooper).idle() }
    }

    private fun idleUntil(done: () -> Boolean) {
        // The deadline is wall time, not looper time: each step sleeps at least 1 ms, so 20 s
        // allows at most 20000 steps of 10 ms each.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) { assertTrue("timed out", System.currentTimeMillis() < end); idle() }
    }

    /**
     * Depth-first search for the first WebView; it returns null once the view holds none, as after
     * closing.
     */
    private fun webView(v: View): WebView? = v as? WebView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    private val youtubePage get() = shadowOf(webView(activity.youTubePlayerView)!!)
    /**
     * The page calls into this object from JavaScript under this name, so calling its send methods
     * here acts as the page would.
     */
    private val bridge get() = youtubePage.getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge

    private fun youtubeReady() {
        // The IFrame API ready signal goes first, then player ready; after both,
        // youtubePlayer.element is set and the video is loaded.
        bridge.sendYouTubeIFrameAPIReady(); idle()
        bridge.sendReady(); idle()
    }

    // The page reports a state; the loading and playing flags that follow.
    private fun youtubeState(state: String): Pair<Boolean, Boolean> {
        bridge.sendStateChange(state); idle()
        return activity.youtubeLoading.value to activity.youtubePlaying.value
    }

    private fun enterYoutubeFullScreen(page: ShadowWebView, view: View) =
        page.webChromeClient.onShowCustomView(view, WebChromeClient.CustomViewCallback { })

    /**
     * Reads only the status bars, from the decor view's root insets, as a check on what
     * configureFullScreen hid or showed.
     */
    private fun barsShown() = activity.window.decorView.rootWindowInsets.isVisible(WindowInsets.Type.statusBars())

    // Under Robolectric the audio now and then plays to its end in one leap as it starts:
    // start it again until it follows the clock.
    private fun playAudioFromStart() = idleUntil {
        // Each try seeks to 0 and idles 20 steps, about 200 ms of looper time, and passes once the
        // player is playing and under 1000 ms in.
        activity.audioPlayer.seekTo(0); repeat(20) { idle() }
        activity.audioPlayer.isPlaying && activity.audioPlayer.currentPosition < 1000
    }

    @Test
    fun audioListenerMirrorsBufferingReadyPauseAndEnd() {
        // Seeking puts the player into buffering, which is checked as loading without any idling.
        activity.audioPlayer.seekTo(0)
        assertTrue(activity.audioLoading.value)
        playAudioFromStart()
        assertFalse(activity.audioLoading.value)
        assertTrue(activity.audioPlaying.value)
        // The WAV's 5 s arrive as 5000 ms and are converted to Float.
        assertEquals(5000f, activity.audioDuration.value)
        activity.audioPlayer.pause()
        assertFalse(activity.audioPlaying.value)
        activity.audioPlayer.play()
        idleUntil { activity.audioPlayer.playbackState == Player.STATE_ENDED }
        assertFalse(activity.audioPlaying.value)
    }

    @Test
    fun audioTimeIsPolledEverySecondWhilePlayingAndKeptWhilePaused() {
        playAudioFromStart()
        idleUntil { activity.audioTime.value > 0f }
        val first = activity.audioTime.value
        idleUntil { activity.audioTime.value != first }
        // Consecutive readings should differ by one poll interval, 1000 ms, within 20 ms.
        assertEquals(1000f, activity.audioTime.value - first, 20f)
        activity.audioPlayer.pause()
        val kept = activity.audioTime.value
        activity.audioPlayer.seekTo(0)
        // 150 steps are about 1.5 s of looper time, longer than a poll interval, yet the value
        // still matches the reading taken before the seek.
        repeat(150) { idle() }
        assertEquals(kept, activity.audioTime.value)
    }

    @Test
    fun closingReleasesPlayersStopsPollingAndRemovesObserver() {
        youtubeReady()
        // The page's shadow is kept now because after closing the WebView is gone from the view
        // and youtubePage would fail.
        val page = youtubePage
        val lifecycle = activity.lifecycle as LifecycleRegistry
        // Counted before closing, so the check below shows that exactly one observer was removed.
        val observers = lifecycle.observerCount
        activity.closePlayers()
        assertTrue(activity.audioPlayer.isReleased)
        assertTrue(activity.audioTimeJob.isCancelled)
        assertTrue(activity.videoPlayer.isReleased)
        assertNull(activity.youtubePlayer.element)
        assertEquals(observers - 1, lifecycle.observerCount)
        assertNull(webView(activity.youTubePlayerView))
        // With no full-screen listener left, the library refuses to enter full screen.
        assertThrows(IllegalStateException::class.java) { enterYoutubeFullScreen(page, View(activity)) }
    }

    @Test
    fun videoLoadingOnlyWhileBuffering() {
        // Video is never played; the seek alone takes it through buffering to ready.
        activity.videoPlayer.seekTo(0)
        assertTrue(activity.videoLoading.value)
        idleUntil { activity.videoPlayer.playbackState == Player.STATE_READY }
        assertFalse(activity.videoLoading.value)
    }

    @Test
    fun fullscreenButtonTogglesVideoFullScreen() {
        activity.playerView.showController()
        // The full-screen button exists only because onCreate set a full-screen click listener,
        // and it can be found only while the controller is shown.
        val button = activity.playerView.findViewById<View>(R.id.exo_fullscreen)!!
        button.performClick()
        assertTrue(activity.videoFullScreen.value)
        // The flag changes at once, but the bars are checked only after idling.
        idle()
        assertFalse(barsShown())
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        button.performClick()
        assertFalse(activity.videoFullScreen.value)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
    }

    @Test
    fun youtubeLoadsAtStartAndMapsStates() {
        youtubeReady()
        assertNotNull(activity.youtubePlayer.element)
        assertEquals("javascript:loadVideo('vid123',7.0)", youtubePage.lastLoadedUrl)
        // Each pair is loading to playing: BUFFERING gives true to false, PLAYING gives false to
        // true, and PAUSED leaves playing true.
        assertEquals(true to false, youtubeState("BUFFERING"))
        assertEquals(false to true, youtubeState("PLAYING"))
        assertEquals(false to true, youtubeState("PAUSED"))
        youtubeState("ENDED")
        // Both flags were already false when the ended callback read them.
        assertEquals(false to false, activity.youtubeEndedWith)
    }

    @Test
    fun youtubeFullScreenEntersAndExits() {
        val view = View(activity)
        // Entering goes through the WebChromeClient, as the page's own full-screen request would.
        enterYoutubeFullScreen(youtubePage, view)
        idle()
        assertFalse(barsShown())
        assertTrue(activity.youtubeFullScreen.value)
        assertEquals(View.GONE, activity.youTubePlayerView.visibility)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        // While in full screen, the custom view hangs directly on the decor view and the player
        // view is GONE.
        assertSame(activity.window.decorView, view.parent)
        youtubePage.webChromeClient.onHideCustomView()
        idle()
        assertFalse(activity.youtubeFullScreen.value)
        assertEquals(View.VISIBLE, activity.youTubePlayerView.visibility)
        // Leaving detaches the custom view and restores visibility, orientation and the system
        // bars.
        assertNull(view.parent)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
        assertTrue(barsShown())
    }
}
