/*
 * An activity wires one audio ExoPlayer, one video ExoPlayer and one YouTube player view to
 * Compose MutableState flags that the tests read. onCreate builds each player and attaches a
 * listener that writes into those flags. It then lays out only the video and YouTube views in a
 * vertical LinearLayout, since the audio has no view, and finally collects one disposable per
 * resource. closePlayers, also run from onDestroy, disposes them in list order and needs onCreate
 * to have run first, because disposables is lateinit.
 */
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

// The library's example caller. Extras: "audio", "video" (media URIs), "videoId", "start" (seconds).
class ExampleActivity : ComponentActivity() {
    val audioLoading = mutableStateOf(false)
    val audioDuration = mutableStateOf(0f)
    val audioPlaying = mutableStateOf(false)
    val audioTime = mutableStateOf(0f)
    val videoLoading = mutableStateOf(false)
    val videoFullScreen = mutableStateOf(false)
    val youtubeLoading = mutableStateOf(false)
    val youtubePlaying = mutableStateOf(false)
    val youtubeFullScreen = mutableStateOf(false)
    // The loading and playing flags as onVideoEnded saw them.
    var youtubeEndedWith: Pair<Boolean, Boolean>? = null
    /**
     * Empty until the page reports ready; the tests expect its element to be set after ready and
     * null again after closing.
     */
    val youtubePlayer = Ref.ObjectRef<YouTubePlayer>()
    lateinit var audioPlayer: ExoPlayer
    lateinit var videoPlayer: ExoPlayer
    lateinit var playerView: PlayerView
    lateinit var youTubePlayerView: YouTubePlayerView
    lateinit var audioTimeJob: Job
    /**
     * Assigned only as the last step of onCreate, so calling closePlayers before then throws.
     */
    private lateinit var disposables: List<DisposableEffectResult>

    // What Compose's DisposableEffects do when the players leave the screen.
    fun closePlayers() = disposables.forEach { it.dispose() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        audioPlayer = ExoPlayer.Builder(this).build()
        val audioListener = AudioPlayerListener(audioPlayer, audioLoading, audioDuration, audioPlaying)
        audioPlayer.addListener(audioListener)
        // The !! makes onCreate throw NullPointerException when the audio extra is absent, and the
        // video extra below is handled the same way.
        audioPlayer.setMediaItem(MediaItem.fromUri(intent.getStringExtra("audio")!!))
        audioPlayer.prepare()
        audioPlayer.play()
        // Polling runs on the main thread; the tests expect it to write the position about once
        // per second while playing and to leave it unchanged while paused.
        audioTimeJob = MainScope().launch { updateAudioTime(audioPlayer, audioTime) }

        videoPlayer = ExoPlayer.Builder(this).build()
        videoPlayer.addListener(VideoPlayerListener(videoLoading))
        playerView = PlayerView(this)
        playerView.player = videoPlayer
        playerView.setFullscreenButtonClickListener { } // shows the controller's full-screen button
        playerView.setControllerVisibilityListener(FullscreenVisibilityListener(playerView, this, videoFullScreen))
        videoPlayer.setMediaItem(MediaItem.fromUri(intent.getStringExtra("video")!!))
        // The video is prepared but never played here, unlike the audio.
        videoPlayer.prepare()

        youTubePlayerView = YouTubePlayerView(this).apply { enableAutomaticInitialization = false }
        // A missing videoId is passed on as null and start defaults to 0f. With vid123 and 7f, the
        // page is asked to loadVideo('vid123',7.0).
        val stateListener = PlayerStateListener(
            youtubePlayer, intent.getStringExtra("videoId"), intent.getFloatExtra("start", 0f),
            { youtubeLoading.value = it }, { youtubePlaying.value = it },
            { youtubeEndedWith = youtubeLoading.value to youtubePlaying.value })
        val fullscreenListener = YoutubeFullscreenListener(
            youTubePlayerView, this, youtubePlayer, youtubeFullScreen, mutableStateOf<View?>(null))
        youTubePlayerView.addFullscreenListener(fullscreenListener)
        youTubePlayerView.initialize(stateListener, false)
        lifecycle.addObserver(youTubePlayerView)

        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(playerView)
            addView(youTubePlayerView)
        })
        // List order is disposal order: audio with its listener and polling job, then video, then
        // the YouTube view and both listeners, then the lifecycle observer.
        disposables = listOf(
            AudioPlayerDisposable(audioPlayer, audioListener, audioTimeJob),
            VideoPlayerDisposable(videoPlayer),
            YoutubePlayerDisposable(youTubePlayerView, stateListener, fullscreenListener, youtubePlayer),
            LifecycleObserverDisposable(lifecycle, youTubePlayerView))
    }

    override fun onDestroy() {
        closePlayers()
        super.onDestroy()
    }
}
