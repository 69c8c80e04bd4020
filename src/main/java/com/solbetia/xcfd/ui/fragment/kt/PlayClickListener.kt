/*
 * Handles taps on the play button by hiding the fragment's thumbnail and play-button overlay, then
 * focusing and starting the video view.
 */
package com.solbetia.xcfd.ui.fragment.kt

import android.view.View
import com.solbetia.app.R
import com.solbetia.xcfd.util.video.TextureVideoView

class PlayClickListener(val rootView: View, private val fragment: VideoKycResultFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Taps while the video is already playing do nothing.
        if (!rootView.findViewById<TextureVideoView>(R.id.fvkr_vv_play).isPlaying) {
            fragment.setControlsVisible(false)
            //请求获取焦点
            rootView.findViewById<TextureVideoView>(R.id.fvkr_vv_play).requestFocus()
            //开始播放
            rootView.findViewById<TextureVideoView>(R.id.fvkr_vv_play).start()
        }
    }
}
