/*
 * A quiz entry card that recolours part of its fixed title, shows the title of a quiz passed in
 * through bindQuiz, and opens that quiz when tapped. mMsg links bindQuiz to the click listener, so
 * taps do nothing until a quiz has been bound.
 */
package com.solbetia.xcfd.ui.view.kt

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.solbetia.app.R
import com.solbetia.xcfd.model.ApiQuizzes
import com.solbetia.xcfd.ui.activity.QuizActivity
import com.solbetia.xcfd.util.EventTracker
import kotlinx.android.synthetic.main.new_discovery_quiz.*

/**
 * 答题
 */
class NewDiscoveryQuizLayout: FrameLayout {

    var mMsg: ApiQuizzes.QuizBean? = null


    constructor(context: Context):this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs,  0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.new_discovery_quiz, this)
        highlightTitle()
        initData()
        setListeners()
    }

    private fun highlightTitle() {
        val longTitle = ndq_tv_left.text.toString()
        // Only a title exactly 5 characters long is styled; the span covers indices 2 to 4, so for
        // "ABCDE" the letters "CDE" take the red_skin colour.
        if(longTitle.length == 5){
            val style = SpannableStringBuilder(longTitle);
            //设置文字的前景色
            style.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.red_skin)), 2, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//2是开始修改颜色的位置，5是结束的颜色位置
            ndq_tv_left.text = style
        }
    }


    private fun initData() {
    }



    private fun setListeners() {
        // The listener is set on the whole card rather than on a child view, so a tap anywhere on
        // the card counts.
        this@NewDiscoveryQuizLayout.setOnClickListener(object : OnClickListener{
            override fun onClick(v: View?) {
                //进入答题详情
                mMsg?.run {
                    // run executes only when mMsg is non-null, so unbound taps neither navigate
                    // nor track.
                    QuizActivity.start(context, mMsg!!.id)
                    EventTracker.trackDiscoveryQuiz(context)
                }
            }
        })
    }

    //向外提供绑定数据方法
    fun bindQuiz(model: ApiQuizzes.QuizBean?, isRefresh: Boolean){
        // The card is hidden when the model or its title is null, and after this check model is
        // smart-cast to non-null.
        if(model?.title == null){
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE

        // Once a quiz is stored, a refresh call keeps the old quiz and text. A non-refresh call
        // replaces both.
        if(mMsg != null && isRefresh)
            return

        ndq_tv_conetnt.text = model.title
        mMsg = model
    }

}
