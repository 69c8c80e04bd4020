/*
 * Binds a two-layout list of competition results: type 1 rows are headers showing a title, and
 * type 2 rows show period, rank and a signed profit percentage. Each MultiMyCompetitionItem
 * reports its item type to the base adapter, which picks the layout registered in init and then
 * calls convert.
 */
package com.solbetia.xcfd.ui.adapter.kt

import android.support.v4.content.ContextCompat
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solbetia.app.R
import com.solbetia.xcfd.model.MultiMyCompetitionItem
import com.solbetia.xcfd.util.NumberFormatUtil

/**
 * Desc 我的大赛 适配器(多布局)
 */
class MultipleMyCompetitionAdapter(data : MutableList<MultiMyCompetitionItem>) : BaseMultiItemQuickAdapter<MultiMyCompetitionItem, BaseViewHolder>(data) {

    /**
     * 盈利颜色
     */
    val mRedColor : Int
            by lazy {
                // Resolved once on first use, when mContext is set, then reused for every
                // profitable row.
                ContextCompat.getColor(mContext, R.color.red_skin)
            }

    /**
     * 亏损颜色
     */
    val mGreenColor : Int
            by lazy {
                ContextCompat.getColor(mContext, R.color.green_skin)
            }

    init {
        //绑定布局类型
        addItemType(1, R.layout.head_item_activity_my_competition)
        addItemType(2, R.layout.item_activity_my_competition)
    }

    /**
     * 绑定数据
     */
    override fun convert(helper : BaseViewHolder, item : MultiMyCompetitionItem) {
        // Any view type other than 1 or 2 is left unbound.
        val type = helper.itemViewType
        when (type) {
            1 -> {
                val mTvDescription = helper.getView<TextView>(R.id.htamc_tv_year)
                mTvDescription.text = item.title?.title
            }
            2 -> {
                val myCompetitionBean = item.item
                // A type 2 row without its item keeps whatever the layout or a recycled view
                // already showed.
                if (myCompetitionBean == null) {
                    return
                }
                val mTvPeriod = helper.getView<TextView>(R.id.iamc_tv_period)
                val mTvRank = helper.getView<TextView>(R.id.iamc_tv_rank)
                val mTvRate = helper.getView<TextView>(R.id.iamc_tv_profit)
                mTvPeriod.text = myCompetitionBean.period
                mTvRank.text = myCompetitionBean.rank
                mTvRate.text = NumberFormatUtil.formatPercentSigned(true, 2, myCompetitionBean.profit)
                // Only profit above zero is red. Zero profit, such as 0.0, gets the green loss
                // colour like a negative value.
                if (myCompetitionBean.profit > 0) {
                    // 盈利显示红色
                    mTvRate.setTextColor(mRedColor)
                } else {
                    //亏损显示绿色
                    mTvRate.setTextColor(mGreenColor)
                }
            }
        }
    }
}
