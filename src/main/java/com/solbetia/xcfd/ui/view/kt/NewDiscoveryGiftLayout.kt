/*
 * A tappable gift banner that opens the task center and records a tracking event. Its visibility
 * is set from outside through updateVisibility, depending on whether a user id exists.
 */
package com.solbetia.xcfd.ui.view.kt

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.solbetia.app.R
import com.solbetia.xcfd.ui.activity.TaskCenterActivity
import com.solbetia.xcfd.util.EventTracker
import kotlinx.android.synthetic.main.new_discovery_gift.*

/**
 * 礼包
 */
class NewDiscoveryGiftLayout : FrameLayout {

    var mMsg: Boolean? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.new_discovery_gift, this)
        // initViews and initData have empty bodies, so construction only inflates the layout and
        // attaches the click listener.
        initViews()
        initData()
        setListeners()
    }

    private fun setListeners() {
        ndg_iv_gift.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                TaskCenterActivity.start(context)
                EventTracker.trackDiscoveryGift(context)
            }
        })
    }

    // The banner is hidden when there is no user id and shown otherwise. isRefresh does not affect
    // the result.
    fun updateVisibility(userIdExist: Boolean, isRefresh: Boolean){
        if(!userIdExist){
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
    }


    private fun initViews() {

    }
    private fun initData() {

    }

}
