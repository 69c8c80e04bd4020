/*
 * A settings menu for one live topic that passes its topic id on to three sub-screens. These are
 * profile editing, welcome editing, and the classroom switch. It loads no data and subscribes to
 * nothing itself.
 */
package com.solbetia.xcfd.im.ui.activity.kt

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import com.solbetia.app.R
import com.solbetia.xcfd.ui.activity.ExtendBaseActivity

class PersonalSettingActivity : ExtendBaseActivity() {

    /**
     * This is read from the extras and passed unchanged to each sub-screen's goIntent. It is 0 if
     * the extra is missing.
     */
    var mTopicId: Long = 0

    override fun getBundleExtras(extras: Bundle) {
        super.getBundleExtras(extras)
        mTopicId = extras.getLong(KEY_TOPICID)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_setting)
        renderView()
        initListener()
    }

    private fun renderView() {
        findViewById<TextView>(R.id.tv_top_name).text = "设置"
    }

    private fun initListener() {
        findViewById<ImageButton>(R.id.ib_top_left).setOnClickListener { finish() }
        // Each entry opens its screen on top of this one, so back returns to this menu.
        findViewById<FrameLayout>(R.id.aps_fl_editProfile).setOnClickListener {
            PersonalProfileActivity.goIntent(mContext, mTopicId)
        }
        findViewById<FrameLayout>(R.id.aps_fl_editWelcome).setOnClickListener {
            PersonalWelcomeActivity.goIntent(mContext, mTopicId)
        }
        findViewById<FrameLayout>(R.id.aps_fl_openSingle).setOnClickListener {
            PersonalClassRoomActivity.goIntent(mContext, mTopicId)
        }
    }

    companion object {
        val KEY_TOPICID = "KEY_TOPICID"
        fun goIntent(context: Context, topicId: Long) {
            val intent = Intent(context, PersonalSettingActivity::class.java)
            intent.putExtra(KEY_TOPICID, topicId)
            context.startActivity(intent)
        }
    }


}
