/*
 * Turns the video list screen into the app's root screen. start closes every other activity before
 * opening it. setupViews hides the back and right buttons and sets a fixed title. The back key
 * exits the app with a toast instead of going back.
 */
package com.solbetia.xcfd.ui.activity.kt

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.solbetia.app.R
import com.solbetia.xcfd.ui.activity.VideoListActivity
import com.solbetia.xcfd.ui.toast.StaticToast

class CoverActivity : VideoListActivity() {

    companion object CoverLauncher {
        fun start(context: Context) {
            // Clearing all activities first leaves this screen as the only one on the stack.
            ActivityUtils.finishAllActivities()
            context.startActivity(Intent(context, CoverActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        unused()
    }

    override fun setupViews() {
        super.setupViews()
        findViewById<View>(R.id.ib_top_left).visibility = View.GONE
        (findViewById<View>(R.id.tv_top_name) as TextView).text = "CXM资讯"
        val rightTxt = findViewById<TextView>(R.id.tv_top_right)
        rightTxt.visibility = View.GONE
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // A null event goes to the default handling unchanged.
        if (event == null) return super.dispatchKeyEvent(event)
        return when (event.keyCode) {
            // Back is consumed and the app exits; every other key keeps its default handling.
            KeyEvent.KEYCODE_BACK -> {
                StaticToast.showLong("退出APP")
                AppUtils.exitApp()
                return true
            }
            else -> super.dispatchKeyEvent(event)
        }
    }

    private fun unused() {
    }
}
