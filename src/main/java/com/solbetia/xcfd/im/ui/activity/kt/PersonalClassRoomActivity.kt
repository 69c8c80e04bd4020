/*
 * Screen with one switch that turns the live topic's public mode on or off for the topic id passed
 * in the intent. On creation it sets the title and highlights part of the hint, wires the clicks,
 * asks TopicHelp for the topic, and subscribes to the bus. The switch shows the inverse of the
 * topic's open flag: clicks send !isChecked and bus replies set the switch to !open. loadData and
 * the click handler both read mTopicId, so it must be filled from the extras before they run.
 */
package com.solbetia.xcfd.im.ui.activity.kt

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.ImageButton
import android.widget.TextView

import com.solbetia.app.R
import com.solbetia.xcfd.im.base.MessageType
import com.solbetia.xcfd.im.model.PersonalModel
import com.solbetia.xcfd.im.util.TopicHelp
import com.solbetia.xcfd.ui.activity.ExtendBaseActivity
import com.solbetia.xcfd.ui.widget.SwitchButton
import com.solbetia.xcfd.util.RxBus

import io.reactivex.functions.Consumer

/**
 * 开启课堂
 */
class PersonalClassRoomActivity : ExtendBaseActivity() {

    var mTopicId: Long = 0

    override fun getBundleExtras(extras: Bundle) {
        super.getBundleExtras(extras)
        // A missing extra reads as 0.
        mTopicId = extras.getLong(KEY_TOPICID)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_classroom)
        renderView()
        initListener()
        loadData()
        bindBus()
    }

    private fun renderView() {
        findViewById<TextView>(R.id.tv_top_name).text = "开启课堂模式"
        val startNumer = findViewById<TextView>(R.id.apc_tv_hint).text.length
        var spanString = SpannableString(findViewById<TextView>(R.id.apc_tv_hint).text)
        var span = ForegroundColorSpan(getCompatColor(R.color.theme_color))
        // Colors the last two characters of the hint text. For a 10-character hint the span is 8
        // to 10. The hint must have at least two characters, or the start index goes negative.
        spanString.setSpan(span, startNumer - 2, startNumer, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.apc_tv_hint).text = spanString
    }

    private fun initListener() {
        findViewById<ImageButton>(R.id.ib_top_left).setOnClickListener { finish() }
        findViewById<SwitchButton>(R.id.apc_sb_switch).setOnClickListener {
            val isChecked = findViewById<SwitchButton>(R.id.apc_sb_switch).isChecked
            // Sends the inverse of the switch's checked state as the enable flag. This keeps the
            // same inverted mapping that bindBus uses when it shows the server's state.
            TopicHelp.liveTopicPublicEnbale(mTopicId, !isChecked)
        }

    }

    private fun loadData() {
        TopicHelp.queryTopic(mTopicId)
    }

    private fun bindBus() {
        addDisposable(
                RxBus
                        .getInstance()
                        .subscribe(PersonalModel::class.java, Consumer { model ->
                            if (model == null) return@Consumer
                            val messageType = model.mMessageType
                            // A query reply updates the switch whatever its topicID is. It follows
                            // from the queryTopic call in loadData.
                            if (messageType == MessageType.QUERY_TOPIC) {
                                val open = model.open
                                findViewById<SwitchButton>(R.id.apc_sb_switch).setCheckedImmediately(!open)
                            } else if (messageType == MessageType.SWITCH_PERSONAL_LIVE) {
                                // Switch events for other topics are ignored. Only a change to
                                // this screen's topic moves the switch.
                                if (mTopicId == model.topicID) {
                                    val open = model.open
                                    findViewById<SwitchButton>(R.id.apc_sb_switch).setCheckedImmediately(!open)
                                }
                            }
                        })
        )
    }

    companion object {
        /**
         * The same key string is used by the profile and setting screens, so one topic id travels
         * between them unchanged.
         */
        val KEY_TOPICID = "KEY_TOPICID"
        fun goIntent(context: Context, topicId: Long) {
            val intent = Intent(context, PersonalClassRoomActivity::class.java)
            intent.putExtra(KEY_TOPICID, topicId)
            context.startActivity(intent)
        }
    }
}
