/*
 * Lets the user turn a night skin on or off. The switch's starting state comes from the
 * "SKIN_NIGHT" preference. Each click reads that preference again to decide whether to load the
 * "night" skin or restore the default theme. Only a finished switch writes the flipped flag back,
 * records the event and closes the page.
 */
package com.solbetia.xcfd.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.solbetia.app.R
import com.solbetia.xcfd.trade.CrashReporter
import com.solbetia.xcfd.ui.activity.ExtendBaseActivity
import com.solbetia.xcfd.ui.toast.StaticToast
import com.solbetia.xcfd.ui.widget.SwitchButton
import com.solbetia.xcfd.util.EventTracker
import skin.support.SkinCompatManager

class SkinSetActivity : ExtendBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_skin_set)
        initTitle()
        initExtra()
        initClickListeners()
        //获取状态
        initSwitchState()
    }

    private fun initTitle() {
        val tv_top_name = findViewById<TextView>(R.id.tv_top_name)
        tv_top_name.text = "夜间模式"
    }

    private fun initExtra() {
    }

    /**
     * 设置状态
     */
    private fun initSwitchState() {
        val isNight = SPUtils.getInstance().getBoolean("SKIN_NIGHT", false)
        val switchButton = findViewById<SwitchButton>(R.id.ass_sb_open)
        // Only shows the stored flag. The click handler never reads the switch's own state; it
        // reads the preference again.
        switchButton.setCheckedImmediately(isNight)
    }

    private fun initClickListeners() {
        //返回
        val ib_top_left = findViewById<ImageButton>(R.id.ib_top_left)
        ib_top_left.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        //开关
        val switchButton = findViewById<SwitchButton>(R.id.ass_sb_open)
        switchButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 切换到夜间模式-Day模式（也就是取消夜间模式）
                val isNight = SPUtils.getInstance().getBoolean("SKIN_NIGHT", false)
                if (!isNight) { // 换到夜间模式
                    SkinCompatManager.getInstance()
                        .loadSkin("night", object : SkinCompatManager.SkinLoaderListener {
                            override fun onStart() {

                            }

                            // On failure the flag stays as it was and the page closes anyway. A
                            // report is sent only when a resource path is given.
                            override fun onFailed(desResUrl: String?) {
                                StaticToast.showShort("换肤失败，请稍后再试~")
                                finish()
                                if (desResUrl != null) {
                                    CrashReporter.report(Exception("换肤失败$desResUrl"))
                                }
                            }

                            // The flag is saved only from this callback, so a load that fails
                            // never flips it.
                            override fun onSuccess() {
                                saveNightMode(isNight)
                            }
                        }, 1)
                } else { //换回到日间模式
                    // Restoring the default theme has no callback here, so the flag is flipped
                    // right after the call returns.
                    SkinCompatManager.getInstance().restoreDefaultTheme()
                    saveNightMode(isNight)
                }
            }

        })
    }

    // 保存切换后的状态并关闭页面
    private fun saveNightMode(isNight: Boolean) {
        StaticToast.showShort("换肤成功")
        SPUtils.getInstance().put("SKIN_NIGHT", !isNight)
        EventTracker.trackSkinSet(mContext, isNight)
        finish()
    }
}
