/*
 * Shows a recorded KYC video for review, with buttons to re-record or continue. onCreate reads the
 * arguments that newInstance packs, and onCreateView inflates the layout once. When a video path
 * is present, it loads a thumbnail overlay and the player, then wires the buttons. The overlay
 * stays up until the play button is tapped and comes back when playback completes. onRelease frees
 * the player.
 */
package com.solbetia.xcfd.ui.fragment.kt

import android.media.ThumbnailUtils
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.blankj.utilcode.util.ObjectUtils
import com.bumptech.glide.load.resource.bitmap.Rotate
import com.solbetia.app.R
import com.solbetia.xcfd.ui.activity.kt.VideoKycActivity
import com.solbetia.xcfd.ui.fragment.ExtendBaseFragment
import com.solbetia.xcfd.ui.toast.StaticToast
import com.solbetia.xcfd.ui.widget.BorderTextView
import com.solbetia.xcfd.util.ImageLoader2
import com.solbetia.xcfd.util.video.TextureVideoView

class VideoKycResultFragment : ExtendBaseFragment() {

    private var kycType = 0
    private var videoPath = ""
    /**
     * Makes a second onCreateView call return the existing view instead of inflating again and
     * rebinding listeners.
     */
    private var viewCreated = false
    /**
     * Defaults to true when the argument is absent; when true, both the thumbnail and the player
     * are turned by 180 degrees.
     */
    private var rotated: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            kycType = it.getInt(ARG_PARAM1)
            videoPath = it.getString(ARG_PARAM2)
            rotated = it.getBoolean(ARG_PARAM3, true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (viewCreated) return mRootView
        mRootView = inflater.inflate(R.layout.fragment_vide_kyc_result, container, false)
        viewCreated = true
        // With an empty path no listeners are bound, so the buttons stay inert and only a long
        // failure toast is shown.
        if (!ObjectUtils.isEmpty(videoPath)) {
            initVideoViews()
            bindListeners()
        }else {
            StaticToast.showLong("视频录制失败，请稍后重试~")
        }
        return mRootView
    }

    private fun initVideoViews() {
        mRootView.apply {
            Log.d(className, "initView: $videoPath")
            // A full-screen-sized frame of the video is shown in the overlay image until playback
            // starts.
            val bitMap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND)
            ImageLoader2.loadWithOptions(
                    hostContext, bitMap, findViewById<ImageView>(R.id.fvkr_fl_continer), Rotate(if (rotated) 180 else 0))
            //控制界面显示预览
            setControlsVisible(true)
            findViewById<TextureVideoView>(R.id.fvkr_vv_play).apply {
                if (rotated) rotation = 180.0f
                //设置视频路径
                setVideoPath(videoPath)
                // When playback ends the overlay returns so the user can play again.
                setOnCompletionListener { setControlsVisible(true) }
                setOnPreparedListener({})
            }
        }
    }

    /**
     * Toggles the thumbnail and the play button together; PlayClickListener passes false before
     * starting, and completion passes true.
     */
    fun setControlsVisible(visible: Boolean) {
        mRootView.findViewById<ImageView>(R.id.fvkr_fl_continer).visibility = if (visible) View.VISIBLE else View.GONE
        mRootView.findViewById<ImageView>(R.id.fvkr_iv_playBtn).visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun bindListeners() {
        // Re-record asks the host to show step 1 with the same kyc type; if the host is not a
        // VideoKycActivity, the tap is ignored.
        mRootView.findViewById<BorderTextView>(R.id.fvkr_btv_rerecord).setOnClickListener {
            (hostActivity as? VideoKycActivity)?.showFragment(1, kycType)
        }
        // Reports the video duration in whole seconds by integer division, for example 4500 ms
        // becomes 4.
        mRootView.findViewById<BorderTextView>(R.id.fvkr_btv_next).setOnClickListener {
            (hostActivity as? VideoKycActivity)?.onStepResult(
                    kycType,
                    mRootView.findViewById<TextureVideoView>(R.id.fvkr_vv_play).duration / 1000)
        }
        mRootView.findViewById<ImageView>(R.id.fvkr_iv_playBtn).setOnClickListener(PlayClickListener(mRootView, this))
        // Errors are only logged; returning false reports them as not handled.
        mRootView.findViewById<TextureVideoView>(R.id.fvkr_vv_play).setOnErrorListener { _, what, extra ->
            Log.e(className, ": $what,$extra")
            false
        }
    }


    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        private const val ARG_PARAM3 = "param3"

        /**
         * @return A new instance of fragment VideoKycResultFragment.
         */
        fun newInstance(step1: Int, videoPath: String, rotate: Boolean) =
                VideoKycResultFragment().apply {
                    // These keys match those read in onCreate: param1 is the kyc type, param2 the
                    // video path and param3 the rotation flag.
                    arguments = Bundle().apply {
                        putInt(ARG_PARAM1, step1)
                        putString(ARG_PARAM2, videoPath)
                        putBoolean(ARG_PARAM3, rotate)
                    }
                }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onRelease() {
        super.onRelease()
        // This needs mRootView to have been set, since the lateinit property throws if it is read
        // first.
        mRootView.findViewById<TextureVideoView>(R.id.fvkr_vv_play).releasePlayer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Assigned in onCreateView; any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mRootView: View

}
