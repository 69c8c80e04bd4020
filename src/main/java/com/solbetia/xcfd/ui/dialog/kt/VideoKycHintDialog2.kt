/*
 * Centered hint dialog whose layout, view lookup and window setup are supplied to BaseDialog
 * through the overridden hooks. The button found in initView is handed to the caller through
 * getKnowButton.
 */
package com.solbetia.xcfd.ui.dialog.kt

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.solbetia.app.R
import com.solbetia.xcfd.ui.dialog.BaseDialog
import com.solbetia.xcfd.ui.widget.BorderTextView

class VideoKycHintDialog2(context: Context) : BaseDialog(context) {
    /**
     * Assigned only in initView, so reading it through getKnowButton before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mKnownBtn: BorderTextView

    override fun getLayoutId(): Int {
        return R.layout.dialog_vide_kyc_hint2
    }

    protected override fun initView() {
        mKnownBtn = findViewById<BorderTextView>(R.id.dvkh_btv_know)
        setupListeners()
    }

    override fun initWindow() {
        val dialogWindow = getWindow()
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.main_menu_animstyle)
            val lp = dialogWindow.getAttributes()
            lp.gravity = Gravity.CENTER
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Touches outside the dialog do not dismiss it. This call sits inside the null check,
            // so it is skipped when there is no window.
            setCanceledOnTouchOutside(false)
        }
    }

    private fun setupListeners() {
    }

    fun getKnowButton(): BorderTextView {
        return mKnownBtn
    }

}
