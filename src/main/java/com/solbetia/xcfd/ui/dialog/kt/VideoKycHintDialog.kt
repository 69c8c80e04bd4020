/*
 * Shows a three-page swipeable guide before video verification, each page with its own image and
 * hint text. initView first builds the pages and sets the adapter, then attaches the page
 * listener. That listener recolours three dots so only the current page's dot is red. The back key
 * and outside taps are both blocked, so within this dialog the "know" button on the last page is
 * the only way to close it. That button dismisses and, when the host is VideoKycActivity, calls
 * showFragment(1, 0).
 */
package com.solbetia.xcfd.ui.dialog.kt

import android.content.Context
import android.content.DialogInterface
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.solbetia.app.R
import com.solbetia.xcfd.ui.activity.kt.VideoKycActivity
import com.solbetia.xcfd.ui.adapter.VideoPagerAdapter
import com.solbetia.xcfd.ui.dialog.BaseDialog
import com.solbetia.xcfd.ui.widget.BorderTextView
import com.solbetia.xcfd.ui.widget.CircleView
import com.solbetia.xcfd.util.BaseOnPageChangeListener

/**
 * 视频开户
 */
class VideoKycHintDialog(context: Context) : BaseDialog(context) {

    /**
     * 灰色
     */
    val mB2b2b2Color: Int by lazy { getColor(R.color.txt_b2b2b2_skin) }

    /**
     * red color.
     */
    val mRedColor: Int by lazy { getColor(R.color.red_skin) }

    override fun getLayoutId(): Int {
        return R.layout.dialog_vide_kyc_hint1
    }

    override fun initView() {
        // Pages are built and page 0 is selected before the listener exists, so the starting dot
        // colours come from the layout rather than highlightIndex.
        inflatePages()
        bindPageListener()
    }

    override fun initBehavior() {
        super.initBehavior()
        // Outside taps are ignored so the guide cannot be closed by accident.
        setCanceledOnTouchOutside(false)
    }

    override fun initWindow() {
        val window = window
        if (window != null) {
            window.setWindowAnimations(R.style.main_menu_animstyle)
            val lp = window.attributes
            lp.gravity = Gravity.CENTER
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    // pages------------------------

    private fun inflatePages() {
        val inflater = layoutInflater;

        // 1,2,3
        val view1 = inflater.inflate(R.layout.fragment_dialog_video_kyc_hint1, null)
        // One layout is inflated three times into separate views; populatePages makes them differ
        // by index.
        val view2 = inflater.inflate(R.layout.fragment_dialog_video_kyc_hint1, null)
        val view3 = inflater.inflate(R.layout.fragment_dialog_video_kyc_hint1, null)
        // The list order is the page order in the ViewPager.
        val pages = arrayOf(view1, view2, view3).asList()
        populatePages(pages)

        // adapter
        val adapter = VideoPagerAdapter(pages)
        val pager = findViewById<ViewPager>(R.id.dvkh_vp_viewpager)
        pager.adapter = adapter

        // select 1
        val index = 0
        // This looks up the same ViewPager as pager and shows the first page.
        val pager2 = findViewById<ViewPager>(R.id.dvkh_vp_viewpager)
        pager2.setCurrentItem(index)

    }

    /**
     * 填充视图
     */
    private fun populatePages(pages: List<View>) {

        for ((i, v) in pages.withIndex()) {

            // These defaults equal page 0's values and are used only if an index falls outside
            // 0–2.
            var imgRes = R.drawable.pop_guide_01
            var hint = "即将进行视频认证录制，请保持手机网络顺畅或在WIFI环境下进行，否则可能会导致视频上传失败，则需要您重新录制视频。"

            when (i) {
                0 -> {
                    // #1
                    imgRes = R.drawable.pop_guide_01
                    hint = "即将进行视频认证录制，请保持手机网络顺畅或在WIFI环境下进行，否则可能会导致视频上传失败，则需要您重新录制视频。"
                }
                1 -> {
                    // #2
                    imgRes = R.drawable.pop_guide_02
                    hint = "视频认证共分为2段，2段视频总时长2分钟，总大小不超过100M，请合理安排录制每段视频的时间。"
                }
                2 -> {
                    // #3
                    imgRes = R.drawable.pop_guide_03
                    hint = "视频录制完成后，你可以播放本段视频，检查一下视频的清晰度。如果对视频不满意可以重新录制本段。"
                }
            }

            val img = v.findViewById<ImageView>(R.id.fdvkh_iv_img)
            val txtView = v.findViewById<TextView>(R.id.fdvkh_tv_hint)
            val borderView = v.findViewById<BorderTextView>(R.id.fdvkh_btv_know)

            // img/hint
            img.setBackgroundResource(imgRes)
            txtView.text = hint

            // btn
            if (i == 2) {// last
                // Only the last page (index 2) shows the button.
                borderView.visibility = View.VISIBLE
                // Dismisses first, then moves the activity on when the host is VideoKycActivity;
                // any other host context only closes the dialog.
                borderView.setOnClickListener {
                    dismiss()
                    val context = this.context
                    if (context is VideoKycActivity) {
                        context.showFragment(1, 0)
                    }
                }

            } else {
                // INVISIBLE rather than GONE keeps the button's space, so all three pages share
                // one layout.
                borderView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * bind listener
     */
    private fun bindPageListener() {
        val pager = findViewById<ViewPager>(R.id.dvkh_vp_viewpager)
        // Only page selection matters here; the base listener handles the other callbacks.
        pager.addOnPageChangeListener(object : BaseOnPageChangeListener() {
            override fun onPageSelected(index: Int) {
                selectPage(index)
            }
        })

        // 禁用物理返回键
        setOnKeyListener(KeyBackListener)
    }

    /**
     * page select.
     */
    private fun selectPage(index: Int) {
        highlightIndex(index)
    }

    /**
     * highlight current index.
     */
    private fun highlightIndex(index: Int) {
        // Every dot is reset to grey first, so at most one is red after this runs.
        refreshIndicators()

        when (index) {
            0 -> {
                val index1 = findViewById<CircleView>(R.id.dvkh_csb_index1)
                index1.setColor(mRedColor)
            }
            1 -> {
                val index2 = findViewById<CircleView>(R.id.dvkh_csb_index2)
                index2.setColor(mRedColor)
            }
            2 -> {
                val index3 = findViewById<CircleView>(R.id.dvkh_csb_index3)
                index3.setColor(mRedColor)
            }
        }

        // refresh ui
        findViewById<CircleView>(R.id.dvkh_csb_index1).invalidate()
        // The dots are redrawn after their colours change.
        findViewById<CircleView>(R.id.dvkh_csb_index2).invalidate()
        findViewById<CircleView>(R.id.dvkh_csb_index3).invalidate()
    }

    /**
     * refresh indicator views,unhighlight.
     */
    private fun refreshIndicators() {
        // 1
        val index1 = findViewById<CircleView>(R.id.dvkh_csb_index1)
        // Grey is the unselected colour for all three dots.
        index1.setColor(mB2b2b2Color)

        // 2
        val index2 = findViewById<CircleView>(R.id.dvkh_csb_index2)
        index2.setColor(mB2b2b2Color)

        // 3
        val index3 = findViewById<CircleView>(R.id.dvkh_csb_index3)
        index3.setColor(mB2b2b2Color)

    }

    /**
     * 拦截返回键
     */
    private object KeyBackListener : DialogInterface.OnKeyListener {

        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            // Returns true for back key events, which consumes them so the system back press does
            // not cancel the dialog; all other keys pass through.
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }
}
