/*
 * Shows the ranked participants of one trading competition, with the signed-in user's own place in
 * a header row. The extras give the competition id and whether it is the current competition.
 * onCreate builds the top bar, the list and its header, and the click handlers before it starts
 * the request, so the views and adapter exist when the response arrives. The network callback
 * refills the shared mServiceList and gives each entry its index. It then passes the entry
 * matching the current user to bindMyRank, which writes into the header view. Pull-to-refresh runs
 * the same request again.
 */
package com.solbetia.xcfd.ui.activity.kt

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.solbetia.app.ApiUrls
import com.solbetia.app.R
import com.solbetia.xcfd.adapter.MBaseQuickAdapter
import com.solbetia.xcfd.model.HeaderModel
import com.solbetia.xcfd.model.TradingCompetitionDetailModel
import com.solbetia.xcfd.model.TradingCompetitionUserModel
import com.solbetia.xcfd.network.ResponseCallback
import com.solbetia.xcfd.net.api.TradingCompetitionApi
import com.solbetia.xcfd.ui.activity.ActivityIntroPage
import com.solbetia.xcfd.ui.activity.ExtendBaseActivity
import com.solbetia.xcfd.ui.activity.FollowOrderRecordActivity
import com.solbetia.xcfd.ui.widget.CircleImageView
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration
import com.solbetia.xcfd.util.ImageLoader2
import com.solbetia.xcfd.util.NumberFormatUtil
import kotlinx.android.synthetic.main.activity_follow_order_rank.*
import kotlinx.android.synthetic.main.head_activity_follow_order_rank.view.*

class FollowOrderRankActivity : ExtendBaseActivity() {

    // Competition id from the extras, used in the request and in the detail page URL; it must be
    // set before loadData runs.
    lateinit var id: String
    lateinit var mServiceAdapter: MBaseQuickAdapter<TradingCompetitionUserModel, BaseViewHolder>
    lateinit var mHeadView: View
    // When false, the past-review button is hidden and the title is replaced by the competition's
    // own title once data arrives.
    var current = true
    // The adapter shares this list, so it is cleared and refilled in place and then shown through
    // notifyDataSetChanged.
    val mServiceList by lazy { arrayListOf<TradingCompetitionUserModel>() }

    private val mDefBgColor: Int by lazy { getCompatColor(R.color.global_container_bg) }
    // Resolved on first use; this is the background of the header row that shows the user's own
    // rank.
    val mMineBgColor: Int by lazy { getCompatColor(R.color.ifora_mine_bg) }

    override fun getBundleExtras(extras: Bundle) {
        super.getBundleExtras(extras)
        id = extras.getString("id")
        // Defaults to true when the extra is absent.
        current = extras.getBoolean("KEY_CURRENT", true)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_follow_order_rank)

        initTopBar()
        initRecyclerView()
        initListeners()
        loadData()
    }

    private fun initTopBar() {
        tv_top_name.text = "带单排行榜"
        tv_top_right.visibility = View.VISIBLE
        tv_top_right.text = getString(R.string.past_review)
        if (!current) tv_top_right.visibility = View.GONE
    }


    private fun initRecyclerView() {
        mServiceAdapter = object : MBaseQuickAdapter<TradingCompetitionUserModel, BaseViewHolder>(
                R.layout.item_activity_follow_order_rank,
                mServiceList,
                mContext) {
            override fun convert(helper: BaseViewHolder, item: TradingCompetitionUserModel) {
                val tv_rank_text = helper.getView<TextView>(R.id.iafor_tv_rank_text)
                val iv_rank = helper.getView<ImageView>(R.id.iafor_iv_rank)
                val iv_avatar = helper.getView<CircleImageView>(R.id.iafor_iv_avatar)
                val tv_name = helper.getView<TextView>(R.id.iafor_tv_name)
                val tv_vol = helper.getView<TextView>(R.id.iafor_tv_vol)

                // The header count is subtracted so the first data row is p = 0; with the one
                // header, adapter position 4 gives p = 3 and rank text "4".
                val p = helper.adapterPosition - headerLayoutCount
                val vol = item.trading_value


                var rank = (p + 1).toString()

                // The first three places show a medal image instead of the number, and later
                // places show the rank text.
                if (0 <= p && p <= 2) {
                    tv_rank_text.visibility = View.GONE
                    iv_rank.visibility = View.VISIBLE
                    when (p) {
                        0 -> ImageLoader2.loadResource(this@FollowOrderRankActivity.mContext, R.drawable.gdph_icon_golden, iv_rank)
                        1 -> ImageLoader2.loadResource(this@FollowOrderRankActivity.mContext, R.drawable.gdph_icon_silver, iv_rank)
                        2 -> ImageLoader2.loadResource(this@FollowOrderRankActivity.mContext, R.drawable.gdph_icon_copper, iv_rank)
                    }
                } else {
                    tv_rank_text.visibility = View.VISIBLE
                    iv_rank.visibility = View.GONE
                }

                ImageLoader2.loadAvatar(this@FollowOrderRankActivity.mContext, item.user.avatar_url, iv_avatar)
                tv_name.text = item.user.name
                tv_vol.text = NumberFormatUtil.formatWithUnit(vol, 2)
                tv_rank_text.text = rank
            }
        }

        afor_listview.layoutManager = LinearLayoutManager(mContext)
        afor_listview.addItemDecoration(SkinDividerDecoration(mContext))
        mServiceAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        afor_listview.adapter = mServiceAdapter
        mHeadView = LayoutInflater.from(mContext).inflate(R.layout.head_activity_follow_order_rank, afor_listview, false)
        // The header holds the user's own rank row and the button that opens the competition page.
        mServiceAdapter.addHeaderView(mHeadView)
    }

    private fun initListeners() {
        ib_top_left.setOnClickListener { finish() }

        afor_fresh.setOnRefreshListener(OnRefreshListener {
            loadData()
        })

        mServiceAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, i ->
            var item = mServiceList[i]
            FollowOrderRecordActivity.start(mContext, item.user.id)
        }

        mHeadView.hafor_btv_history.setOnClickListener {
            // The page address is the base URL, the "trading_competitions/" path and the
            // competition id.
            ActivityIntroPage.start(mContext, ApiUrls.baseUrl + "trading_competitions/" + id, "活动详情", true, false, 0, null)
        }

        mHeadView.hafor_incle_continer.setOnClickListener {
            // Without a signed-in user the tap does nothing.
            if (currentUser == null) return@setOnClickListener
            FollowOrderRecordActivity.start(mContext, currentUser?.id)
        }

        tv_top_right.setOnClickListener { }
    }

    companion object {
    }

    private fun loadData() {
        // The token is null when nobody is signed in and is passed on as it is.
        var token = currentUser?.authentication_token

        addCall(TradingCompetitionApi.getCompetition(token, object : ResponseCallback<TradingCompetitionDetailModel>() {
            override fun onResp(data: TradingCompetitionDetailModel?, header: HeaderModel?) {
                // Once the activity is finishing, its views are left alone.
                if (this@FollowOrderRankActivity.isFinishing) return
                // Ends the pull-to-refresh indicator before the empty-data check, so it also stops
                // when no rows follow.
                afor_fresh.finishRefresh()

                var list = data?.trading_competition?.trading_competition_users
                if (!current) {
                    tv_top_name.text = data?.trading_competition?.title
                }
                // On missing data or an empty list, rows from an earlier load and the header stay
                // as they were.
                if (list.isNullOrEmpty() || data == null) {
                    mServiceAdapter.showNoDataText()
                    return
                }
                mServiceList.clear()
                var mineModel: TradingCompetitionUserModel? = null
                // postion is each entry's zero-based place in response order; if several entries
                // match the user's id, the last match is kept.
                list?.forEachIndexed { index, tradingCompetitionUserModel ->
                    tradingCompetitionUserModel.postion = index
                    if (currentUser?.id == tradingCompetitionUserModel.user.id) {
                        mineModel = tradingCompetitionUserModel
                    }
                }
                // The header is bound before the list is refilled; a null match leaves it
                // unchanged.
                bindMyRank(mineModel)
                mServiceList.addAll(list)
                mServiceAdapter.notifyDataSetChanged()

            }
        }, id))
    }

    private fun bindMyRank(model: TradingCompetitionUserModel?) {
        // With no matching entry the container keeps whatever visibility it already has.
        if (model == null) return
        mHeadView.hafor_incle_continer.visibility = View.VISIBLE
        mHeadView.hafor_incle_continer.setBackgroundColor(mMineBgColor)
        // postion is zero-based, so 0 is shown as rank "1".
        mHeadView.iafor_tv_rank.text = (model.postion + 1).toString()
        ImageLoader2.loadAvatar(mContext, model.user.avatar_url, mHeadView.iafor_iv_avatar)
        mHeadView.iafor_tv_name.text = model.user.name
        mHeadView.iafor_tv_vol.text = NumberFormatUtil.formatWithUnit(model.trading_value, 2)
    }

}
