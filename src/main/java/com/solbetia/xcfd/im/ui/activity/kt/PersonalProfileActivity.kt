/*
 * Edits a topic's description and sends it through TopicHelp when the top-right button is pressed.
 * The current description is fetched with queryTopic and arrives as a QUERY_TOPIC PersonalModel on
 * the bus, which fills the edit box. Every text change redraws the "count/max" label, with the
 * count part in the theme color. Submitting checks the trimmed length against the 5 to 50 limits,
 * then sends the update and closes the screen without waiting for a result.
 */
package com.solbetia.xcfd.im.ui.activity.kt

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.solbetia.app.R
import com.solbetia.xcfd.im.base.MessageType
import com.solbetia.xcfd.im.model.PersonalModel
import com.solbetia.xcfd.im.util.TopicHelp
import com.solbetia.xcfd.ui.activity.ExtendBaseActivity
import com.solbetia.xcfd.ui.toast.StaticToast
import com.solbetia.xcfd.util.RxBus
import com.solbetia.xcfd.util.SimpleTextWatcher

import io.reactivex.functions.Consumer

/**
 * 编辑资料
 */
class PersonalProfileActivity : ExtendBaseActivity() {

    var mTopicId: Long = 0

    override fun getBundleExtras(extras: Bundle) {
        super.getBundleExtras(extras)
        mTopicId = extras.getLong(KEY_TOPICID)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_profile)
        renderView()
        initListener()
        loadData()
        bindBus()
    }

    private fun renderView() {
        findViewById<TextView>(R.id.tv_top_name).text = "编辑资料"
        findViewById<TextView>(R.id.tv_top_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_top_right).text = "更新"
        // The starting label is plain "0/50" with no color. Coloring begins with the first text
        // change.
        findViewById<TextView>(R.id.app_tv_count).text = "0/$LEN_MAX_PROFILE"
    }

    private fun initListener() {
        findViewById<ImageButton>(R.id.ib_top_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_top_right).setOnClickListener {
            var content = findViewById<EditText>(R.id.app_tv_desc).text.toString().trim()
            // The limits apply to the trimmed text, while the counter shows the untrimmed length.
            // Six spaces around a 4-letter word show "6/50" on the counter but still fail the
            // 5-character minimum.
            if (content.length < LEN_MIN_PROFILE) {
                StaticToast.showShort("描述文字不可以小于$LEN_MIN_PROFILE" + "个字符")
                return@setOnClickListener
            } else if (content.length > LEN_MAX_PROFILE) {
                StaticToast.showShort("描述文字不可以大于$LEN_MAX_PROFILE" + "个字符")
                return@setOnClickListener
            }
            // The screen closes right after the request is issued, so a failed update is not shown
            // here.
            TopicHelp.updatePersonalLiveTopicsDesc(mTopicId, content)
            finish()
        }
        findViewById<EditText>(R.id.app_tv_desc).addTextChangedListener(
                object : SimpleTextWatcher() {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // This also fires when bindBus calls setText, so the counter matches the
                        // loaded description.
                        countEditText()
                    }
                }
        )
    }

    /*
    统计edittext的字数
     */
    private fun countEditText() {
        var editdesc = findViewById<EditText>(R.id.app_tv_desc) ?: return
        var textCount = findViewById<TextView>(R.id.app_tv_count) ?: return

        var count = editdesc.text
        findViewById<TextView>(R.id.app_tv_count).setText(count.length.toString() + "/" + LEN_MAX_PROFILE)
        var startNumer = findViewById<TextView>(R.id.app_tv_count).text.length
        val spanString = SpannableString(findViewById<TextView>(R.id.app_tv_count).text)
        val span = ForegroundColorSpan(getCompatColor(R.color.theme_color))
        // The span covers everything except the last three characters, "/50". With 12 characters
        // typed the label is "12/50", its length is 5, and indices 0 to 2 ("12") are colored. This
        // holds only while LEN_MAX_PROFILE has two digits.
        spanString.setSpan(span, 0, startNumer - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.app_tv_count).text = spanString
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
                            // The reply's topicID is not compared, so any QUERY_TOPIC model on the
                            // bus replaces the text.
                            if (model.mMessageType == MessageType.QUERY_TOPIC) {
                                findViewById<EditText>(R.id.app_tv_desc).setText(model.desc)
                                // Moves the cursor to the end of the loaded text so typing appends
                                // to it.
                                findViewById<EditText>(R.id.app_tv_desc).setSelection(findViewById<EditText>(R.id.app_tv_desc).text.length)
                            }
                        })
        )
    }

    companion object {
        val KEY_TOPICID = "KEY_TOPICID"
        val LEN_MAX_PROFILE: Int = 50
        val LEN_MIN_PROFILE: Int = 5
        fun goIntent(context: Context, topicId: Long) {
            val intent = Intent(context, PersonalProfileActivity::class.java)
            intent.putExtra(KEY_TOPICID, topicId)
            context.startActivity(intent)
        }
    }


}
