/*
 * Lists the current user's trading competitions, grouped under year headers, with pull-to-refresh
 * and paging. A refresh sets page to 1 and load-more raises it, and both call loadCompetitions,
 * which requests 10 rows per page for that user. The callback turns the rows into header and item
 * entries through buildItems. It clears mDataList first on page 1, then appends to it and notifies
 * MultipleMyCompetitionAdapter, which renders that same list.
 */
package com.solbetia.xcfd.ui.activity.kt

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.TextView
import com.blankj.utilcode.util.ObjectUtils
import com.solbetia.app.R
import com.solbetia.xcfd.network.ResponseCallback
import com.solbetia.xcfd.model.HeaderModel
import com.solbetia.xcfd.model.ListsModel
import com.solbetia.xcfd.model.MultiMyCompetitionItem
import com.solbetia.xcfd.model.TradingCompetitionUserModel
import com.solbetia.xcfd.net.api.TradingCompetitionApi
import com.solbetia.xcfd.ui.activity.ExtendBaseActivity
import com.solbetia.xcfd.ui.activity.LoginRegisterActivity
import com.solbetia.xcfd.ui.adapter.kt.MultipleMyCompetitionAdapter
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

class MyCompetitionActivity : ExtendBaseActivity() {

    /**
     * Built lazily over mDataList, so the adapter and this activity share one list.
     */
    val mMultipleMyCompetitionAdapter by lazy { MultipleMyCompetitionAdapter(mDataList) }
    val mDataList: MutableList<MultiMyCompetitionItem> by lazy { ArrayList<MultiMyCompetitionItem>() }
    /**
     * Inflated without a parent, and set as the adapter's empty view only once a response leaves
     * mDataList empty.
     */
    val empyView by lazy { LayoutInflater.from(mContext).inflate(R.layout.default_empty_text, null) }

    var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_competition)
        initTitle()
        initRecyclerView()
        initListeners()

        // Started after initListeners so the refresh listener is attached and the first page
        // loads.
        findViewById<DefSmartRefreshLayout>(R.id.amc_dsrl_refresh).autoRefresh()
    }

    private fun initTitle() {
        findViewById<TextView>(R.id.tv_top_name).run { text = "我的大赛" }
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.amc_rv_recycle).run {
            layoutManager = LinearLayoutManager(mContext)
            adapter = mMultipleMyCompetitionAdapter
        }

    }

    private fun initListeners() {
        findViewById<ImageButton>(R.id.ib_top_left).setOnClickListener { finish() }
        findViewById<DefSmartRefreshLayout>(R.id.amc_dsrl_refresh).setOnRefreshListener {
            page = 1
            loadCompetitions()
        }

        // Load-more leaves the existing rows in place; the callback only appends because page is
        // then above 1.
        mMultipleMyCompetitionAdapter.setOnLoadMoreListener({ page++;loadCompetitions() }, findViewById<RecyclerView>(R.id.amc_rv_recycle))
    }


    private fun loadCompetitions() {
        // With no current user the login screen is started and no request is made.
        val user = currentUser ?: return LoginRegisterActivity.start(mContext)
        val params = HashMap<String, Any>()
        params["category"] = 0
        params["user_id"] = user.id
        params["page"] = page
        // per_page must stay equal to the 10 used in the callback's end-of-list check.
        params["per_page"] = 10

        addCall(TradingCompetitionApi.listCompetitionUsers(params, object : ResponseCallback<ListsModel.TradingCompetitionUserList>() {
            override fun onResp(resp: ListsModel.TradingCompetitionUserList?, hm: HeaderModel?) {
                // Responses that arrive after the activity is finishing are ignored.
                if (isActivityFinish) return
                findViewById<DefSmartRefreshLayout>(R.id.amc_dsrl_refresh).finishRefresh()

                // A null response or user list leaves mDataList and the load-more state as they
                // are; only the spinner stops.
                resp?.trading_competition_users?.let { pusers ->
                    if (page == 1) {
                        mDataList.clear()
                    }
                    // Load-more stops when fewer rows arrive than the 10 requested per page.
                    if (pusers.size < 10) {
                        mMultipleMyCompetitionAdapter.loadMoreEnd(true)
                    } else {
                        mMultipleMyCompetitionAdapter.loadMoreComplete()
                    }
                    // Any exception from buildItems is swallowed, so that page adds no rows while
                    // its load-more state has already been set.
                    try {
                        mDataList.addAll(buildItems(pusers))
                    } catch (e: Exception) {

                    }
                    if (mDataList.isEmpty()) {
                        mMultipleMyCompetitionAdapter.setEmptyView(empyView)
                    }
                    mMultipleMyCompetitionAdapter.notifyDataSetChanged()
                }
            }
        }))
    }

    /**
     * Entries come out in input order, so a year header only groups rows that already arrive
     * ordered by year.
     */
    private fun buildItems(pusers: List<TradingCompetitionUserModel>): Collection<MultiMyCompetitionItem> {
        val result = ArrayList<MultiMyCompetitionItem>()
        if (ObjectUtils.isEmpty(pusers)) {
            return result
        }
        // Adds a year header before the first competition ending in that year
        val year = LinkedHashMap<String, TradingCompetitionUserModel>()
        pusers.forEach {
            val tc = it.trading_competition
            // A row is left out entirely when it has no competition or no end_dt, when its end_dt
            // is under 4 characters, or when its title is under 8.
            if (tc?.end_dt != null && tc.end_dt.length >= 4 && tc.title.length >= 8) {
                val key = tc.end_dt
                val value = tc.title
                val y = key.substring(0, 4)
                if (year[y] == null) {
                    // Type 1 marks a header entry; type 2 below marks a competition row.
                    val title = MultiMyCompetitionItem(1, MultiMyCompetitionItem.Title(y))
                    result.add(title)
                    year[y] = it
                }

                // Keeps the last 8 characters of the title: a 12-character title yields
                // substring(4, 12). The ranking is shown as text.
                val item = MultiMyCompetitionItem.Item(value.substring(value.length - 8, value.length), it.ranking.toString(), it.trading_value)
                val itemC = MultiMyCompetitionItem(2, item)
                result.add(itemC)
            }
        }
        return result
    }

    companion object {
        /**
         * Needs no extras; the user is taken from currentUser when the list loads.
         */
        fun start(context: Context) = context.startActivity(Intent(context, MyCompetitionActivity::class.java))

    }
}
