/*
 * Shows one video full screen. The companion start method packs the URL, size and cover into
 * Intent extras, getBundleExtras rebuilds a VideoModel from them, and onCreate hands that model to
 * the VideoPlayerView in the layout. Focus, configuration and resume events all reapply the
 * full-screen window flags and stretch the player to fill its parent. The player view follows the
 * activity lifecycle: it is resumed in onResume, paused in onStop, released in onRelease and told
 * about connectivity in onNetChanged.
 */
package com.solbetia.xcfd.ui.activity.kt

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import com.alivc.player.VcPlayerLog
import com.solbetia.app.R
import com.solbetia.xcfd.model.VideoModel
import com.solbetia.xcfd.ui.activity.ExtendBaseActivity
import com.solbetia.xcfd.ui.toast.StaticToast
import com.solbetia.xcfd.ui.widget.video.VideoPlayerView

class VideoViewActivity : ExtendBaseActivity() {

    /**
     * Built from the launch Intent in getBundleExtras, then read by checkParams and bindVideoModel
     * in onCreate.
     */
    private var videoModel: VideoModel? = null

    override fun getBundleExtras(bundle: Bundle?) {
        super.getBundleExtras(bundle)

        val videoUrl = intent.getStringExtra(KEY_VIDEO_URL)
        // A missing size extra reads as 0. Missing URL or cover extras come back null and are
        // stored as they are.
        val videoSize = intent.getIntExtra(KEY_VIDEO_SIZE, 0)
        val coverUrl = intent.getStringExtra(KEY_VIDEO_COVER)

        videoModel = VideoModel()
        videoModel?.video_url = videoUrl
        videoModel?.file_size = videoSize
        videoModel?.video_cover_url = coverUrl
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video_view)

        // The model is checked before it is bound to the player. A null model shows a short toast
        // and finishes the activity.
        checkParams()
        bindVideoModel()
    }

    private fun bindVideoModel() {
        findViewById<VideoPlayerView>(R.id.avv_vpv_videoComponent).setVideoModel(videoModel)
    }

    private fun checkParams() {
        if (videoModel == null) {
            StaticToast.showShort("参数异常")
            finish()
            return
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        updateFullscreenLayout()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        updateFullscreenLayout()
    }

    /**
     * Unless isStrangeDevice is true, hides the status and navigation bars with sticky immersive
     * flags on the player view. It then sets the player's LinearLayout params to MATCH_PARENT in
     * both portrait and landscape, and the cast needs the player's parent to be a LinearLayout.
     * Runs again on every focus, configuration and resume event, so the flags are reapplied after
     * each one.
     */
    @SuppressLint("InlinedApi")
    private fun updateFullscreenLayout() {
        if (!isStrangeDevice) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            findViewById<VideoPlayerView>(R.id.avv_vpv_videoComponent).systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
        if (findViewById<VideoPlayerView>(R.id.avv_vpv_videoComponent) != null) {
            val orien = resources.configuration.orientation
            if (orien == Configuration.ORIENTATION_PORTRAIT) {
                val aspectParms = findViewById<VideoPlayerView>(R.id.avv_vpv_videoComponent).layoutParams as LinearLayout.LayoutParams
                aspectParms.height = ViewGroup.LayoutParams.MATCH_PARENT
                aspectParms.width = ViewGroup.LayoutParams.MATCH_PARENT
            } else if (orien == Configuration.ORIENTATION_LANDSCAPE) {
                val aspectParms = findViewById<VideoPlayerView>(R.id.avv_vpv_videoComponent).layoutParams as LinearLayout.LayoutParams
                aspectParms.height = ViewGroup.LayoutParams.MATCH_PARENT
                aspectParms.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

    /**
     * Recomputed and logged on every read. Because && binds tighter than ||, the V4 and m1metal
     * device codes match only together with their manufacturer check. The other five codes match
     * on Build.DEVICE alone, ignoring case.
     */
    val isStrangeDevice: Boolean
        get() {
            val isStrange = "mx5".equals(Build.DEVICE, ignoreCase = true) || "Redmi Note2".equals(Build.DEVICE, ignoreCase = true) || "Z00A_1".equals(
                Build.DEVICE,
                ignoreCase = true
            ) || "hwH60-L02".equals(Build.DEVICE, ignoreCase = true) || "hermes".equals(Build.DEVICE, ignoreCase = true) || "V4".equals(Build.DEVICE, ignoreCase = true) && "Meitu".equals(
                Build.MANUFACTURER,
                ignoreCase = true
            ) || "m1metal".equals(Build.DEVICE, ignoreCase = true) && "Meizu".equals(
                Build.MANUFACTURER,
                ignoreCase = true
            )
            VcPlayerLog.e("lfj1115 ", " Build.Device = " + Build.DEVICE + " , isStrange = " + isStrange)
            return isStrange
        }

    override fun onResume() {
        super.onResume()

        updateFullscreenLayout()
        // Paired with the onPause call in onStop: the player is resumed each time the activity
        // returns to the foreground.
        if (findViewById<VideoPlayerView>(R.id.avv_vpv_videoComponent) != null) {
            findViewById<VideoPlayerView>(R.id.avv_vpv_videoComponent).onResume()
        }
    }

    override fun onStop() {
        super.onStop()
        if (findViewById<VideoPlayerView>(R.id.avv_vpv_videoComponent) != null) {
            findViewById<VideoPlayerView>(R.id.avv_vpv_videoComponent).onPause()
        }
    }

    override fun onNetChanged(netState: Int) {
        super.onNetChanged(netState)

        // Ignores network events once the activity is finishing, so a closing screen no longer
        // drives the player.
        if (isFinishing) {
            return
        }

        // Maps the state code: 0 marks the network unavailable and 1 available. Any other value,
        // for example -1 or 2, puts the player into its checking state.
        when (netState) {
            0 -> findViewById<VideoPlayerView>(R.id.avv_vpv_videoComponent).onNetworkUnavailable()
            1 -> findViewById<VideoPlayerView>(R.id.avv_vpv_videoComponent).onNetworkAvailable()
            else -> findViewById<VideoPlayerView>(R.id.avv_vpv_videoComponent).onNetworkChecking()
        }
    }

    override fun onRelease() {
        super.onRelease()

        // findViewById returns null when the content view has no player, for example before
        // setContentView has run.
        if (findViewById<VideoPlayerView>(R.id.avv_vpv_videoComponent) != null) {
            findViewById<VideoPlayerView>(R.id.avv_vpv_videoComponent).release()
        }
    }

    companion object {

        private val KEY_VIDEO_URL = "KEY_VIDEO_URL"
        private val KEY_VIDEO_SIZE = "KEY_VIDEO_SIZE"
        private val KEY_VIDEO_COVER = "KEY_VIDEO_COVER"

        /**
         * The keys are private to this companion, so start is the only shown way to fill the
         * extras that getBundleExtras reads.
         */
        fun start(context: Context, videoUrl: String, size: Int, cover: String) {
            val intent = Intent(context, VideoViewActivity::class.java)
            intent.putExtra(KEY_VIDEO_URL, videoUrl)
            intent.putExtra(KEY_VIDEO_SIZE, size)
            intent.putExtra(KEY_VIDEO_COVER, cover)
            context.startActivity(intent)
        }
    }
}
