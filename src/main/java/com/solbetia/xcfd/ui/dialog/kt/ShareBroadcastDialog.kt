/*
 * Shows a user card (avatar, name, online count and topic type) and lets the user share it into
 * one of two topics. bind must run before either share button is tapped, since both read the
 * lateinit mPersonalModel. Each share calls MsgHelp.shareBroadcast with the card's topicID and a
 * target topic from TopicHelp, shows a success toast and dismisses. The close icon only dismisses.
 */
package com.solbetia.xcfd.ui.dialog.kt

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.solbetia.app.R
import com.solbetia.xcfd.im.model.PersonalModel
import com.solbetia.xcfd.im.util.MsgHelp
import com.solbetia.xcfd.im.util.TopicHelp
import com.solbetia.xcfd.ui.dialog.BaseDialog
import com.solbetia.xcfd.ui.toast.StaticToast
import com.solbetia.xcfd.ui.widget.CircleImageView
import com.solbetia.xcfd.util.ImageLoader2

/**
 * 用户信息浮窗
 */
class ShareBroadcastDialog(context: Context?) : BaseDialog(context) {
    /**
     * Set only by bind; a share tap before bind throws UninitializedPropertyAccessException.
     */
    lateinit var mPersonalModel: PersonalModel

    override fun getLayoutId(): Int {
        return R.layout.dialog_share_broacast
    }

    override fun initView() {
        bindClickListeners()
    }

    override fun initWindow() {
        val window = window
        if (window != null) {
            window.setWindowAnimations(R.style.main_menu_animstyle)
            val lp = window.attributes
            lp.gravity = Gravity.CENTER
            // Centred and full width, with the height following the content.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    private fun bindClickListeners() {
        // 关闭
        val close = findViewById<ImageView>(R.id.db_iv_close)
        close.setOnClickListener { dismiss() }

        // 分享直播室
        val l1 = findViewById<TextView>(R.id.db_tv_live)
        l1.setOnClickListener {

            // Shares into the level topic. The toast does not depend on any result from
            // shareBroadcast.
            MsgHelp.shareBroadcast(mPersonalModel.topicID, TopicHelp.getLevelTopicId())
            StaticToast.showShort("名片分享成功")
            dismiss()
        }

        // 分享到公共话题
        val l2 = findViewById<TextView>(R.id.db_tv_lqa)
        l2.setOnClickListener {

            // Same as the live share but targets the public topic id.
            MsgHelp.shareBroadcast(mPersonalModel.topicID, TopicHelp.getPublicTopicId())
            StaticToast.showShort("名片分享成功")

            dismiss()
        }
    }

    /**
     * 填充数据
     */
    fun bind(personalModel: PersonalModel) {
        this.mPersonalModel = personalModel

        // 头像
        val iv = findViewById<CircleImageView>(R.id.db_civ_img)
        // The avatar is loaded by ImageLoader2 from the model's URL into the circular view.
        ImageLoader2.loadAvatar(context, personalModel.avatarUrl, iv)

        // 名字
        val tv_userName = findViewById<TextView>(R.id.dsb_tv_name)
        tv_userName.text = personalModel.p2pUserName

        // 在线人数
        val online = personalModel.online
        // Example: online 12 is shown as "12人".
        val text = online.toString() + "人"
        val tv = findViewById<TextView>(R.id.isbl_tv_online)
        tv.text = text

        // 类型
        val v = findViewById<TextView>(R.id.dsb_tv_typeName)
        // The type label comes from the model's getTopicType.
        v.text = personalModel.getTopicType()

    }
}
