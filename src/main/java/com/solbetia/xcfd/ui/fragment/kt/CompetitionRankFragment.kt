/*
 * Shows a paged ranking of a trading competition's participants in a RecyclerView, above which a
 * header panel shows either the signed-in user's own rank or a summary of a competition that has
 * ended or not yet started. The view and adapter are built once in onCreateView, so
 * setTradingCompetitionId, showCompetitionDetail and showMyRank must only be called after that,
 * because they use mRootView and mMBaseQuickAdapter. setTradingCompetitionId resets page to 1 and
 * calls loadRankList, and the load-more listener raises page before calling it again. The response
 * callback clears mRankList on page 1 and appends otherwise, then tells the adapter whether more
 * pages remain.
 */
package com.solbetia.xcfd.ui.fragment.kt

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solbetia.app.R
import com.solbetia.xcfd.adapter.MBaseQuickAdapter
import com.solbetia.xcfd.network.ResponseCallback
import com.solbetia.xcfd.model.HeaderModel
import com.solbetia.xcfd.model.ListsModel
import com.solbetia.xcfd.model.TradingCompetitionDetailModel
import com.solbetia.xcfd.model.TradingCompetitionUserModel
import com.solbetia.xcfd.model.UserModel
import com.solbetia.xcfd.net.api.TradingCompetitionApi
import com.solbetia.xcfd.ui.activity.TradeAnalyzeActivity
import com.solbetia.xcfd.ui.fragment.ExtendBaseFragment
import com.solbetia.xcfd.ui.widget.CircleImageView
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration
import com.solbetia.xcfd.util.ImageLoader2
import com.solbetia.xcfd.util.NumberFormatUtil

class CompetitionRankFragment : ExtendBaseFragment() {

    /**
     * Filled from the "param1" argument that newInstance writes.
     */
    private var param: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param = it.getString("param1")
        }
    }


    lateinit var mRootView: View
    private var viewCreated = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Later calls return the cached view, so the adapter, list and listeners are set up once
        // and keep their state when the fragment's view is recreated.
        if (viewCreated) return mRootView
        mRootView = inflater.inflate(R.layout.fragment_competition_rank, container, false)
        initHeaderViews()
        initExtraViews()
        initAdapter()
        initListeners()
        viewCreated = true
        return mRootView
    }


    fun setTradingCompetitionId(tcId: Int) {
        tradingCompetitionId = tcId
        // Load-more is re-enabled because an earlier competition's last page may have ended
        // paging, and page 1 makes the response clear the old rows.
        mMBaseQuickAdapter.setEnableLoadMore(true)
        page = 1
        loadRankList()
    }

    private fun initListeners() {
        mRootView.findViewById<LinearLayout>(R.id.fcr_ll_headContiner).setOnClickListener {
            val rankContiner = mRootView.findViewById<LinearLayout>(R.id.fcr_ll_rankContiner)
            // Opens analysis only while the own-rank panel is showing (set by showMyRank) and the
            // inherited currentUser is non-null.
            if (rankContiner.visibility == View.GONE) return@setOnClickListener
            if (currentUser == null) return@setOnClickListener
            TradeAnalyzeActivity.start(hostActivity, currentUser?.id, 4.toString())
        }

        mMBaseQuickAdapter.setOnItemClickListener { adapter, view, position ->
            val rankModel = mRankList[position]
            val partucipatorName = rankModel.user
            if (partucipatorName != null) {
                TradeAnalyzeActivity.start(hostActivity, partucipatorName.id, 4.toString())
            }
        }
        val loadMoreListener = BaseQuickAdapter.RequestLoadMoreListener {
            // The page is advanced before the request, and a null response for a later page rolls
            // it back in loadRankList.
            page++
            loadRankList()
        }
        mMBaseQuickAdapter.setOnLoadMoreListener(loadMoreListener, mRootView.findViewById(R.id.fcr_rv_listview))
    }

    private var tradingCompetitionId = -1
    fun loadRankList() {
        // category is fixed at 0, and per_page 50 is also the full-page threshold checked in the
        // callback.
        val map = HashMap<String, Any?>()
        val rankRadio = 0
        map["category"] = rankRadio
        map["trading_competition_id"] = tradingCompetitionId
        map["page"] = page
        map["per_page"] = 50
        addCall(TradingCompetitionApi.listCompetitionUsers(map, object : ResponseCallback<ListsModel.TradingCompetitionUserList>() {
            override fun onResp(response: ListsModel.TradingCompetitionUserList?, header: HeaderModel?) {
                // Responses that arrive after the host is gone are dropped without touching views.
                if (isActivityGone) return
                if (response == null) {
                    // A null first page leaves the list as it was, while a later page undoes the
                    // increment and reports failure so the footer can retry the same page.
                    if (page > 1) {
                        page--
                        mMBaseQuickAdapter.loadMoreFail()
                    }
                    return
                }
                val tmps = response.trading_competition_users
                // A null user list returns without changing the list or the load-more state.
                if (tmps == null) {
                    return
                }
                if (page == 1) {
                    mRankList.clear()
                }
                // A short page marks the end: with 50 rows on page 1 and 12 on page 2, the second
                // response ends loading at 62 rows. A full page keeps loading on, and if the next
                // page has 0 rows it ends there.
                if (tmps.size < 50) {
                    mMBaseQuickAdapter.loadMoreEnd(true)
                } else {
                    mMBaseQuickAdapter.loadMoreComplete()
                }
                mRankList.addAll(tmps)
                // Checked after appending, so the empty message appears only when no page has
                // returned any rows.
                if (mRankList.isEmpty()) {
                    mMBaseQuickAdapter.showNoDataText()
                }
                mMBaseQuickAdapter.notifyDataSetChanged()
            }
        }))
    }

    private fun initAdapter() {
        // Binds each row's avatar, name, value and rank marker from the model at that position.
        mMBaseQuickAdapter = object : MBaseQuickAdapter<TradingCompetitionUserModel, BaseViewHolder>(R.layout.item_fragment_competition_rank, mRankList, hostContext) {
            override fun convert(helper: BaseViewHolder, model: TradingCompetitionUserModel?) {
                if (model == null) return
                val rankTxt = helper.getView<TextView>(R.id.icr_tv_icron)
                val civ_avatar = helper.getView<CircleImageView>(R.id.icr_civ_avatar)
                val rankName = helper.getView<TextView>(R.id.icr_tv_name)
                val rankRate = helper.getView<TextView>(R.id.icr_tv_value)
                val user = model.user
                user?.let {
                    ImageLoader2.loadAvatar(context, it.avatar_url, civ_avatar)
                    rankName.text = it.name
                }

                rankRate.text = NumberFormatUtil.formatFixed(2, model.trading_value)
                // Cleared first because a recycled holder may still hold a number from another
                // position.
                rankTxt.text = ""
                // The rank comes from the row position, not from model.ranking. Positions 0 to 2
                // get medal drawables and no text; the others show a 1-based number, so position 3
                // shows "4".
                when (helper.layoutPosition) {
                    0 -> rankTxt.background = mRank1
                    1 -> rankTxt.background = mRank2
                    2 -> rankTxt.background = mRank3
                    else -> {
                        // Setting a colour replaces any medal drawable left on a recycled holder.
                        rankTxt.setBackgroundColor(getColorCompat(R.color.transparent_skin))
                        rankTxt.text = (helper.layoutPosition + 1).toString()
                    }
                }

            }
        }
        mRootView.findViewById<RecyclerView>(R.id.fcr_rv_listview).layoutManager = LinearLayoutManager(hostContext)
        mRootView.findViewById<RecyclerView>(R.id.fcr_rv_listview).addItemDecoration(SkinDividerDecoration(hostContext))
        mRootView.findViewById<RecyclerView>(R.id.fcr_rv_listview).adapter = mMBaseQuickAdapter
    }

    lateinit var mMBaseQuickAdapter: MBaseQuickAdapter<TradingCompetitionUserModel, BaseViewHolder>
    /**
     * The adapter keeps this reference, so the list is only cleared and appended in place and
     * never reassigned.
     */
    val mRankList: ArrayList<TradingCompetitionUserModel> by lazy {
        ArrayList<TradingCompetitionUserModel>()
    }

    /**
     * Medal drawables are loaded on the first bind of a top-three row.
     */
    val mRank1 by lazy { getDrawableCompat(R.drawable.spds_hg_one) }
    val mRank2 by lazy { getDrawableCompat(R.drawable.spds_hg_two) }
    val mRank3 by lazy { getDrawableCompat(R.drawable.spds_hg_three) }
    var page = 1
    /**
     * A null detail hides the whole header. Otherwise the end panel shows the title and the dates,
     * labelled ended when state is -1 and not started for any other value.
     */
    fun showCompetitionDetail(competitionDetail: TradingCompetitionDetailModel.TradingCompetitionDetail?) {
        if (competitionDetail == null) {
            mRootView.findViewById<LinearLayout>(R.id.fcr_ll_headContiner).visibility = View.GONE
        } else {
            mRootView.findViewById<LinearLayout>(R.id.fcr_ll_headContiner).visibility = View.VISIBLE
            mRootView.findViewById<LinearLayout>(R.id.fcr_ll_rankContiner).visibility = View.GONE
            mRootView.findViewById<LinearLayout>(R.id.fcr_ll_endContiner).visibility = View.VISIBLE
            mRootView.findViewById<TextView>(R.id.fcr_tv_date).text = "${competitionDetail.title}获奖名单"
            mRootView.findViewById<TextView>(R.id.fcr_tv_hint).text = "[${if (competitionDetail.state == -1) "已结束" else "未开始"}]${competitionDetail.begin_dt}---${competitionDetail.end_dt}"
        }
    }

    /**
     * Avatar and name always come from userModel. Rank and value start as the cross_inside
     * placeholder and are replaced only when m is non-null, so an unranked user keeps the
     * placeholders.
     */
    fun showMyRank(m: TradingCompetitionUserModel?, userModel: UserModel) {
        mRootView.findViewById<LinearLayout>(R.id.fcr_ll_headContiner).visibility = View.VISIBLE
        mRootView.findViewById<LinearLayout>(R.id.fcr_ll_rankContiner).visibility = View.VISIBLE
        mRootView.findViewById<LinearLayout>(R.id.fcr_ll_endContiner).visibility = View.GONE
        mRootView.findViewById<TextView>(R.id.ifcr_tv_rank).text = getString(R.string.cross_inside)
        ImageLoader2.loadAvatar(mRootView.context, userModel.avatar_url, mRootView.findViewById<CircleImageView>(R.id.ifcr_civ_rank))
        mRootView.findViewById<TextView>(R.id.ifcr_tv_name).text = userModel.name
        mRootView.findViewById<TextView>(R.id.ifcr_tv_rate).text = getString(R.string.cross_inside)
        if (m != null) {
            mRootView.findViewById<TextView>(R.id.ifcr_tv_rank).text = m.ranking.toString()
            mRootView.findViewById<TextView>(R.id.ifcr_tv_rate).text = NumberFormatUtil.formatFixed(2, m.trading_value)
        }
    }

    private fun initHeaderViews() {

    }

    private fun initExtraViews() {

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores param1 in the arguments that onCreate reads back.
         */
        fun newInstance(param1: String) =
                CompetitionRankFragment().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                    }
                }
    }

}
