/*
 * Shows a paged ranking of trading-competition users for one competition id, and sends users who
 * are not logged in to the login screen instead. Pull-to-refresh calls reload, which resets page
 * to 1, and load-more increments page. Both paths go through requestPage, whose callback hands the
 * result to handleResponse. handleResponse writes into mDataList, the same list the adapter
 * displays, then notifies the adapter. onCreate must run initAdapter before initListeners, because
 * the listeners use the lateinit adapter.
 */
package com.solbetia.xcfd.ui.activity.kt

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.solbetia.app.ApiUrls
import com.solbetia.app.R
import com.solbetia.xcfd.adapter.MBaseQuickAdapter
import com.solbetia.xcfd.model.HeaderModel
import com.solbetia.xcfd.model.ListsModel
import com.solbetia.xcfd.model.TradingCompetitionUserModel
import com.solbetia.xcfd.network.ResponseCallback
import com.solbetia.xcfd.net.api.TradingCompetitionApi
import com.solbetia.xcfd.ui.activity.ActivityIntroPage
import com.solbetia.xcfd.ui.activity.ExtendBaseActivity
import com.solbetia.xcfd.ui.activity.LoginRegisterActivity
import com.solbetia.xcfd.ui.activity.TradeAnalyzeActivity
import com.solbetia.xcfd.ui.widget.CircleImageView
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration
import com.solbetia.xcfd.util.ImageLoader2
import com.solbetia.xcfd.util.IntentExtras
import com.solbetia.xcfd.util.NumberFormatUtil

class CompetitionHistoryActivity : ExtendBaseActivity() {

    companion object CompetitionHistoryLauncher {
        /**
         * Puts the id under "id" and the title under "KEY_TITLE", the same keys getBundleExtras
         * reads back.
         */
        fun start(context: Context,id: Int,title:String) {
            val intent = Intent(context, CompetitionHistoryActivity::class.java)
            intent.putExtra("id",id).putExtra("KEY_TITLE", title)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned in initAdapter; reading it before that call throws.
     */
    lateinit var mMBaseQuickAdapter: MBaseQuickAdapter<TradingCompetitionUserModel, BaseViewHolder>
    /**
     * This list object is handed to the adapter, so it is changed in place and never replaced.
     */
    val mDataList: MutableList<TradingCompetitionUserModel> by lazy { arrayListOf<TradingCompetitionUserModel>() }
    /**
     * One-based page number shared by reload, load-more and handleResponse.
     */
    var page = 1
    /**
     * Stays -1 when the extra is missing, and is then sent to the server as -1.
     */
    private var competitionId = -1
    private var title = "历史排名"

    override fun getBundleExtras(bundle: Bundle?) {
        super.getBundleExtras(bundle)
        // With no extras, the id and title keep their defaults.
        if (bundle == null) return
        competitionId = IntentExtras.getIntExtra(intent, "id", -1)
        title = bundle.getString("KEY_TITLE")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_competition_history)
        // Closes before any view or listener is set up, so no request is made for a logged-out
        // user.
        if(checkUnLogin()){
            LoginRegisterActivity.start(mContext)
            finish()
            return
        }
        initTopBar()
        initAdapter()
        initListeners()

        // Starts a refresh, which through the listener set in initListeners calls reload to fetch
        // the first page.
        findViewById<DefSmartRefreshLayout>(R.id.asl_fresh).autoRefresh()
    }

    private fun initTopBar() {
        findViewById<TextView>(R.id.tv_top_name).text = title
        findViewById<TextView>(R.id.tv_top_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_top_right).text = "活动规则"
    }

    private fun initListeners() {
        mMBaseQuickAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                val item = mDataList[position]
                // A row without a user has no id to open, so the click is ignored.
                if(item.user==null){
                    return
                }
                TradeAnalyzeActivity.start(mContext, item.user.id, "")
            }
        }

        findViewById<DefSmartRefreshLayout>(R.id.asl_fresh).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                reload()
            }
        })

        mMBaseQuickAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // The page is advanced before the request; handleResponse steps it back if that
                // page fails.
                page++
                requestPage()
            }
        },findViewById<RecyclerView>(R.id.asl_listview))

        findViewById<ImageButton>(R.id.ib_top_left).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<TextView>(R.id.tv_top_right).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                ActivityIntroPage.start(mContext, ApiUrls.mobileH5Url + "/#/notice/gd-contest", "规则详情", true, false, 0, null)
            }
        })
    }

    private fun initAdapter() {
        // The adapter is built over mDataList, so it shows whatever handleResponse puts there.
        mMBaseQuickAdapter = object : MBaseQuickAdapter<TradingCompetitionUserModel, BaseViewHolder>(R.layout.item_activity_competition_history, mDataList, mContext) {
            override fun convert(holder: BaseViewHolder, item: TradingCompetitionUserModel) {
                convertItem(holder,item)
            }

            protected fun convertItem(helper: BaseViewHolder, item: TradingCompetitionUserModel) {
                val rankView = helper.getView<TextView>(R.id.iach_tv_ranking)
                val civ_headImg = helper.getView<CircleImageView>(R.id.iach_civ_headImg)
                val nameView = helper.getView<TextView>(R.id.iach_tv_name)
                val profitView = helper.getView<TextView>(R.id.iach_tv_profit)

                // Rows without a user are not filled in.
                if (item.user == null) return
                // The rank is the zero-based row position plus one, so the numbering follows the
                // order the server returns.
                rankView.text = (helper.layoutPosition+1).toString()
                ImageLoader2.loadAvatar(this@CompetitionHistoryActivity.mContext, item.user!!.avatar_url, civ_headImg)
                nameView.text = item.user!!.name
                profitView.text = NumberFormatUtil.formatFixed(2, (item.trading_value))
            }
        }
        findViewById<RecyclerView>(R.id.asl_listview).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.asl_listview).addItemDecoration(SkinDividerDecoration(mContext))
        findViewById<RecyclerView>(R.id.asl_listview).adapter = mMBaseQuickAdapter
    }

    private fun reload() {
        page = 1
        requestPage()
    }

    private fun requestPage() {
        // per_page 50 must match the 50 that handleResponse uses to detect the last page.
        val map = mutableMapOf<String, Any>()
        map["category"] = 0
        map["trading_competition_id"] = competitionId
        map["page"] = page
        map["per_page"] = 50
        addCall(TradingCompetitionApi.listCompetitionUsers(map, object : ResponseCallback<ListsModel.TradingCompetitionUserList>() {
            override fun onResp(response: ListsModel.TradingCompetitionUserList?, headerModel: HeaderModel?) {
                handleResponse(response, headerModel)
            }
        }))
    }

    private fun handleResponse(response: ListsModel.TradingCompetitionUserList?,headerModel: HeaderModel?) {
        // The callback can arrive after the screen has closed; returning early avoids touching its
        // views.
        if (isActivityFinish()) return
        // Stops the refresh indicator for every response handled here, including failed ones.
        findViewById<DefSmartRefreshLayout>(R.id.asl_fresh).finishRefresh()
        if (response != null) {
            val list = response.trading_competition_users
            // A response without a list leaves the data and the page unchanged.
            if (list == null) return

            // Page 1 replaces the rows, and later pages append to them.
            if (page == 1) {
                mDataList.clear()
            }
            // A short page means no more data. For example, 120 users come back as 50, 50 and then
            // 20, and the third reply ends load-more. A total of exactly 100 ends load-more only
            // on the following empty page.
            if (list.size < 50) {
                mMBaseQuickAdapter.loadMoreEnd(true)
            } else {
                mMBaseQuickAdapter.loadMoreComplete()
            }
            mDataList.addAll(list)
            // The empty notice appears only when the combined list is empty, not when a later page
            // is empty.
            if(mDataList.isEmpty()) mMBaseQuickAdapter.showNoDataText()
            mMBaseQuickAdapter.notifyDataSetChanged()
        } else if (page > 1) {
            page--
            mMBaseQuickAdapter.loadMoreFail()
        }
    }
}
