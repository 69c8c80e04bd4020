/*
 * A horizontal ranking strip in which each item shows a crown icon, an avatar, a name and a signed
 * percentage for one competition user. The constructor inflates the layout, then builds the
 * adapter over the shared mDataList, then attaches the listeners. This order is required because
 * setListeners reads the lateinit adapter. Callers push rows through updateData, which sets the
 * strip's visibility and replaces the rows only on the first load or on a refresh. Tapping a row
 * opens that user's analysis screen, and tapping "more" opens the competition screen.
 */
package com.solbetia.xcfd.ui.view.kt

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ObjectUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.solbetia.app.R
import com.solbetia.xcfd.adapter.MBaseQuickAdapter
import com.solbetia.xcfd.model.TradingCompetitionUserModel
import com.solbetia.xcfd.ui.activity.TradeAnalyzeActivity
import com.solbetia.xcfd.ui.activity.kt.CompetitionActivity
import com.solbetia.xcfd.ui.widget.CircleImageView
import com.solbetia.xcfd.util.EventTracker
import com.solbetia.xcfd.util.ImageLoader2
import com.solbetia.xcfd.util.NumberFormatUtil
import kotlinx.android.synthetic.main.new_discovery_competition.*

/**
 * 盈利率排行榜
 */
class  NewDiscoveryCompetitionLayout : FrameLayout {

    // The adapter is built over this exact list object, so updateData changes it in place with
    // clear and addAll and then notifies the adapter.
    val mDataList: MutableList<TradingCompetitionUserModel> by lazy {
        ArrayList<TradingCompetitionUserModel>()
    }

    // Assigned only in setupRecycler, and reading it earlier throws
    // UninitializedPropertyAccessException.
    lateinit var mMBaseQuickAdapter: MBaseQuickAdapter<TradingCompetitionUserModel, BaseViewHolder>


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.new_discovery_competition, this)
        initViews()
        // Must run before setListeners, which registers the item click listener on
        // mMBaseQuickAdapter.
        setupRecycler()
        setListeners()
    }


    private fun setListeners() {
        mMBaseQuickAdapter.setOnItemClickListener { adapter, view, position ->
            val m = mDataList[position]
            TradeAnalyzeActivity.start(context, m.user.id, 6.toString())
            EventTracker.trackDiscoveryCompetitionSimple(context, position,false)
            EventTracker.setPageSource(position)
        }

        ndc_tv_more.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // "More" does nothing until some ranking rows have been loaded.
                if (mDataList.isEmpty()) {
                    return
                }

                CompetitionActivity.start(context, null, 1)
                EventTracker.trackDiscoveryCompetitionSimple(context, -1, true)
            }

        })
    }

    private fun setupRecycler() {
        mMBaseQuickAdapter = object : MBaseQuickAdapter<TradingCompetitionUserModel, BaseViewHolder>(R.layout.item_new_discovery_competition, mDataList, context) {
            override fun convert(helper: BaseViewHolder, model: TradingCompetitionUserModel?) {
                bindItem(helper, model)
            }

            // Binds one row: it sizes the item, picks the crown by position, and falls back to an
            // empty avatar URL and the name "- -" when the user is null.
            protected fun bindItem(helper: BaseViewHolder, model: TradingCompetitionUserModel?) {
                // A null model binds nothing, so the row's views are left untouched.
                if (model == null) return
                val itemView = helper.itemView
                val lp = itemView.getLayoutParams()
                // The recycler width is read at bind time and split in three, so three items fill
                // the row; for example, a 900 px recycler gives 300 px items.
                lp.width = ndc_rv_recycle.width / 3

                var iv_crown = helper.getView<ImageView> (R.id.indc_iv_crown)
                var civ_headImg = helper.getView<CircleImageView> (R.id.indc_civ_headImg)
                var tv_name = helper.getView<TextView> (R.id.indc_tv_name)
                var tv_rate = helper.getView<TextView> (R.id.indc_tv_rate)

                //皇冠
                iv_crown.setImageResource(crownResource(helper.layoutPosition))
                //用户头像
                ImageLoader2.loadAvatar(context, if (model.user != null) model.user!!.avatar_url else "", civ_headImg)
                //名字
                tv_name.text = if (model.user != null) model.user!!.name else "- -"
                //收益
                tv_rate.text = NumberFormatUtil.formatPercentSigned(false, 2, model.trading_value)

            }
        }
        ndc_rv_recycle.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        ndc_rv_recycle.setHasFixedSize(true)
        ndc_rv_recycle.adapter = mMBaseQuickAdapter
    }

    //设置数据
    fun updateData(petitionUserList: List<TradingCompetitionUserModel>?, isRefresh: Boolean) {
        // ObjectUtils.isEmpty is true for both null and an empty list, and either case hides the
        // whole strip.
        if (ObjectUtils.isEmpty(petitionUserList)) {
            visibility = View.GONE
            return
        }
        // isEmpty has already rejected null, but Kotlin cannot infer that, so this check gives the
        // non-null smart cast used below.
        if (petitionUserList == null) {
            return
        }
        visibility = View.VISIBLE


        // When rows are already shown, a non-refresh call is ignored; for example, 5 shown rows
        // stay as they are after updateData(newList, false), though the strip becomes visible.
        if (mDataList.size > 0 && !isRefresh) {
            return
        }
        mDataList.clear()
        mDataList.addAll(petitionUserList)
        mMBaseQuickAdapter.notifyDataSetChanged()
    }

    private fun initViews() {

    }


    /**
     * 皇冠图标 资源
     */
    private fun crownResource(position: Int): Int {
        // The crown depends on layoutPosition: 0 gets the first icon, 1 the second, and every
        // later position shares the third.
        return when (position) {
            0->
                R.drawable.sig_ico_nm_01
            1->
                R.drawable.sig_ico_nm_02
            else->
                R.drawable.sig_ico_nm_03
        }
    }

}
