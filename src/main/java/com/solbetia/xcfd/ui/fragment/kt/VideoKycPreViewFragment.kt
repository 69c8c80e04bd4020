/*
 * Shows one step of a video KYC preview, chosen by the integer type taken from the arguments. When
 * the view is built once, it highlights the step indicator, opens a hint dialog for type 0 or 1,
 * and wires the record button. The record button, and the type 1 dialog's button, ask a hosting
 * VideoKycActivity to show fragment 1 with the same type.
 */
package com.solbetia.xcfd.ui.fragment.kt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.solbetia.app.R
import com.solbetia.xcfd.ui.activity.kt.VideoKycActivity
import com.solbetia.xcfd.ui.dialog.kt.VideoKycHintDialog
import com.solbetia.xcfd.ui.dialog.kt.VideoKycHintDialog2
import com.solbetia.xcfd.ui.fragment.ExtendBaseFragment
import com.solbetia.xcfd.util.video.VideoKycHelper

class VideoKycPreViewFragment : ExtendBaseFragment() {

    private var type: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            type = it.getInt("param1")
        }
    }


    lateinit var mRootView: View
    private var viewCreated = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Returns the cached view so setup and the dialog run only on the first creation.
        if (viewCreated) return mRootView
        mRootView = inflater.inflate(R.layout.fragment_vide_kyc_preview, container, false)
        viewCreated = true
        initContainer()
        showPreviewByType()
        bindRecordClick()
        return mRootView
    }

    private fun initContainer() {
        val containerView = mRootView.findViewById<View>(R.id.fvkp_incl_continer)
        // Passes whether type is 0, together with two skin colours, so the helper can style the
        // index view for this step.
        VideoKycHelper.getInstance().highlightStep(type == 0, containerView.findViewById(R.id.iavk_tv_index), getSkinColor(R.color.red_skin), getSkinColor(R.color.txt_bar_skin))
    }

    private fun showPreviewByType() {

        // Type 0 shows a VideoKycHintDialog with no listener added here, type 1 shows a
        // VideoKycHintDialog2, and any other type shows no dialog. A new dialog is created
        // whenever its field is null.
        if (type == 0) {
            val dialog = defaultDialog ?: VideoKycHintDialog(hostContext)
            dialog.show()
            return
        }
        if (type == 1) {
            var dialog = marginDialog
            if (dialog == null) {
                val tmpdialog = VideoKycHintDialog2(hostContext)
                dialog = tmpdialog
                // The button closes the dialog and then moves on to the recording fragment, as the
                // record button does.
                tmpdialog.getKnowButton().setOnClickListener {
                    tmpdialog.dismiss()
                    if (hostActivity is VideoKycActivity) {
                        val videoKycActivity = hostActivity as? VideoKycActivity
                        videoKycActivity?.showFragment(1, type)
                    }
                }
            }
            dialog.show()
            return
        }
    }

    private var defaultDialog: VideoKycHintDialog? = null
    private var marginDialog: VideoKycHintDialog2? = null

    private fun bindRecordClick() {
        mRootView.findViewById<ImageView>(R.id.iavk_iv_record).setOnClickListener {
            // Taps do nothing unless the host is a VideoKycActivity.
            if (hostActivity is VideoKycActivity) {
                val videoKycActivity = hostActivity as? VideoKycActivity
                videoKycActivity?.showFragment(1, type)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores the step type as "param1", which onCreate reads into type.
         */
        fun newInstance(param1: Int) =
                VideoKycPreViewFragment().apply {
                    arguments = Bundle().apply {
                        putInt("param1", param1)
                    }
                }
    }

}
