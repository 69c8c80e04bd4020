/*
 * Binds each OrderModel in a discovery list to one row: trader avatar and name, product, side,
 * fill price, follow count, win rate, cost ratio, time and a follow button. When the user, product
 * or account part is missing, the row falls back to "- -", zero or an empty avatar URL instead of
 * failing. Colours come from SkinManager and are resolved lazily on first bind. The follow button
 * is hidden for orders by the logged-in user, and its taps go to the adapter's child-click
 * listener.
 */
package com.solbetia.xcfd.ui.adapter.kt

import android.content.Context
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.solbetia.app.R
import com.solbetia.app.SolbeTiaApplication
import com.solbetia.xcfd.adapter.MBaseQuickAdapter
import com.solbetia.xcfd.model.OrderModel
import com.solbetia.xcfd.ui.widget.BorderTextView
import com.solbetia.xcfd.ui.widget.CircleImageView
import com.solbetia.xcfd.ui.widget.skin.SkinManager
import com.solbetia.xcfd.util.ImageLoader2
import com.solbetia.xcfd.util.NumberFormatUtil
import com.solbetia.xcfd.util.TimeUtils2
import org.apache.commons.lang3.math.NumberUtils

class NewDiscoveryAdapter(layoutResId : Int,
                          data : MutableList<OrderModel>?, context: Context) :
        MBaseQuickAdapter<OrderModel, BaseViewHolder>(layoutResId, data, context) {

    /**
     * 构造时传入的Context
     */
    val mContext : Context
            by lazy {
                // Returns the constructor's context, and the skin colours below are looked up
                // through it.
                context
            }
    /**
     * 红色
     */
    val mRedColor : Int
            by lazy {
                SkinManager.getSkinColor(mContext, R.color.red_skin)
            }
    /**
     * 灰色
     */
    val mGrayColor : Int
            by lazy {
                SkinManager.getSkinColor(mContext, R.color.txt_b2b2b2_skin)
            }

    /**
     * 绑定
     */
    override fun convert(helper: BaseViewHolder, item: OrderModel) {

        val mCivAvatar = helper.getView<CircleImageView>(R.id.iv_avatar)
        val mTvUserName = helper.getView<TextView>(R.id.tv_user_name)
        val mTvProductName = helper.getView<TextView>(R.id.tv_product_name)
        val mTvDealType = helper.getView<TextView>(R.id.tv_deal_type)
        val mTvDealPrice = helper.getView<TextView>(R.id.tv_deal_price)
        val mTvMaxProfit = helper.getView<TextView>(R.id.tv_max_profit_rate)
        val mTvWinRate = helper.getView<TextView>(R.id.tv_win_rate)
        val mTvRatio = helper.getView<TextView>(R.id.tv_cost_ratio)
        val mTvDealTime = helper.getView<TextView>(R.id.tv_deal_time)
        val mTvFollowOrder = helper.getView<BorderTextView>(R.id.follow_order)

        // Read on every bind, so a change of logged-in user takes effect the next time a row is
        // drawn.
        val userModel = SolbeTiaApplication.getInstance().getUserModel()
        val user = item.user
        val product = item.product
        val account = item.account
        ImageLoader2.loadAvatar(mContext, if (user != null) user.avatar_url else "", mCivAvatar)
        // Note that the max-profit view below shows the account's total follow count, while its
        // colour is red only when the user's max_profit is positive.
        mTvUserName.text = if (user != null) user.name else "- -"
        mTvProductName.text = if (product != null) product.name else "- -"
        mTvDealType.text = item.side_name
        //成交价格
        mTvDealPrice.text = NumberFormatUtil.formatDecimal(if (product != null && product.precision != 0) product.precision else 2, item.avg_px)
        //累计跟随数
        mTvMaxProfit.text = if (account != null && account.total_follow_count > 0) account.total_follow_count.toString() else "0"
        //按最大收益设置文本颜色
        mTvMaxProfit.setTextColor(if (user != null && user.max_profit > 0) mRedColor else mGrayColor)
        //获胜率
        mTvWinRate.text = NumberFormatUtil.formatPercentFixed(if (user != null && user.winning_percentage >= 1000) 0 else 1, user?.winning_percentage ?: 0.0)
        //获胜率文本颜色
        mTvWinRate.setTextColor(if (user != null && user.winning_percentage > 0) mRedColor else mGrayColor)
        //交易成本
        mTvRatio.text = if (NumberUtils.toDouble(item.cost_ratio) > 0) NumberFormatUtil.formatFixed(2, NumberUtils.toDouble(item.cost_ratio)) else "- -"
        //时间
        mTvDealTime.text = TimeUtils2.format(item.last_updated)
        //关注隐藏
        if (user != null && userModel != null && user.id == userModel.id) {
            // INVISIBLE keeps the button's space, so rows for the user's own orders keep the same
            // layout.
            mTvFollowOrder.visibility = View.INVISIBLE
            mTvFollowOrder.isClickable = false
        } else {
            mTvFollowOrder.visibility = View.VISIBLE
            mTvFollowOrder.isClickable = true
        }
        // Registered on every bind so that taps on the follow button reach the adapter's
        // item-child click listener. A hidden button is also made non-clickable above.
        helper.addOnClickListener(R.id.follow_order)
    }
}
