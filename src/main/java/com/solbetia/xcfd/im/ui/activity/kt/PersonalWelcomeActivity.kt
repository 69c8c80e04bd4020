/*
 * Edits the welcome text of one topic, whose id comes from the launch extras. On creation it sets
 * up the title bar and counter, wires the update button and a live character counter, and asks
 * TopicHelp.queryTopic for the topic. It also subscribes to PersonalModel bus events, and a
 * QUERY_TOPIC event fills the edit box with the stored welcome. The update button checks the
 * trimmed length against the companion limits, then hands the text to TopicHelp and closes.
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
 * description：个人中心-欢迎语
 */

class PersonalWelcomeActivity : ExtendBaseActivity() {

    /**
     * Topic the welcome belongs to. It stays 0 when the extra is absent, because Bundle.getLong
     * returns 0 for a missing key.
     */
    var mTopicId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_welcome)
        renderView()
        initListener()
        loadData()
        bindBus()
    }


    override fun getBundleExtras(extras: Bundle) {
        super.getBundleExtras(extras)

        mTopicId = extras.getLong(KEY_TOPICID)
    }

    private fun renderView() {
        val tvTopName = findViewById<View>(R.id.tv_top_name) as TextView
        tvTopName.text = "编辑欢迎语"

        val tvTopRight = findViewById<View>(R.id.tv_top_right) as TextView
        tvTopRight.visibility = View.VISIBLE
        tvTopRight.text = "更新"

        val tvCount = findViewById<View>(R.id.app_tv_count) as TextView
        // The first counter reads "0/20" without the colour span; countEditText adds the span once
        // the text changes.
        tvCount.text = 0.toString() + "/" + LEN_MAX_WELCOME
    }

    private fun initListener() {
        (findViewById<View>(R.id.ib_top_left) as ImageButton).setOnClickListener { finish() }
        (findViewById<View>(R.id.tv_top_right) as TextView).setOnClickListener {
            val editText = findViewById<View>(R.id.app_tv_desc) as EditText
            val etWelcome = editText.text.toString()
            // The limits apply to the trimmed text, so " a " counts as 1 and is rejected as under
            // 2. The counter, by contrast, counts the untrimmed text.
            val welcome = etWelcome.trim()
            // Accepted lengths run from 2 to 20 inclusive. Any other length shows a toast and
            // keeps the screen open.
            if (welcome.length < LEN_MIN_WELCOME) {
                StaticToast.showShort("描述文字不可以小于" + LEN_MIN_WELCOME + "个字符")
                return@setOnClickListener
            } else if (welcome.length > LEN_MAX_WELCOME) {
                StaticToast.showShort("描述文字不可以大于" + LEN_MAX_WELCOME + "个字符")
                return@setOnClickListener
            }

            // Only reached with valid text. The screen closes as soon as the update is handed to
            // TopicHelp.
            TopicHelp.updatePersonalLiveTopicsWelcome(mTopicId, welcome)
            finish()
        }
        (findViewById<View>(R.id.app_tv_desc) as EditText).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                countEditText()
            }
        })
    }

    private fun countEditText() {
        if (findViewById<View>(R.id.app_tv_desc) != null && findViewById<View>(R.id.app_tv_count) != null) {
            val editText = findViewById<View>(R.id.app_tv_desc) as EditText
            val realTimeCount = editText.text
            val tvCount = findViewById<View>(R.id.app_tv_count) as TextView
            tvCount.text = realTimeCount.length.toString() + "/" + LEN_MAX_WELCOME
            // The span ends at the text length minus 3, the length of "/20". For 7 characters the
            // text is "7/20" (length 4) and only index 0 is coloured; for 12 it is "12/20" and
            // "12" is coloured. This matches only while LEN_MAX_WELCOME has two digits.
            val start = tvCount.text.length
            val s = SpannableString(tvCount.text)
            // colour the current count, leaving the trailing "/max" part unstyled
            s.setSpan(ForegroundColorSpan(getCompatColor(R.color.theme_color)),
                    0,
                    start - 3,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvCount.text = s
        }
    }

    private fun loadData() {
        TopicHelp.queryTopic(mTopicId)
    }

    private fun bindBus() {
        addDisposable(RxBus.getInstance().subscribe(PersonalModel::class.java, Consumer<PersonalModel> { model ->
            if (model == null) {
                return@Consumer
            }
            if (model.mMessageType === MessageType.QUERY_TOPIC) {
                val editText = findViewById<View>(R.id.app_tv_desc) as EditText
                // This replaces anything the user typed and fires the text watcher, so the counter
                // follows. The cursor is then moved to the end.
                editText.setText(model.welcome)
                val et = findViewById<View>(R.id.app_tv_desc) as EditText
                et.setSelection(et.text.length)
            }
        }))
    }

    companion object {

        /**
         * Character limits shared by the update check and the counter text.
         */
        val LEN_MAX_WELCOME = 20
        val LEN_MIN_WELCOME = 2

        val KEY_TOPICID = "KEY_TOPICID"

        /**
         * Opens this screen for the given topic, passing the id under KEY_TOPICID.
         */
        fun goIntent(context: Context, topicID: Long) {
            val intent = Intent(context, PersonalWelcomeActivity::class.java)
            intent.putExtra(KEY_TOPICID, topicID)
            context.startActivity(intent)
        }
    }
}
