/*
 * Shows a paged list of finished trading competitions and opens a competition's history when a row
 * is tapped. onCreateView builds the view only once, wires the adapter to the shared mRankList,
 * and loads page 1. loadData fetches one page at a time, keeps only entries with state -1, and
 * appends them to mRankList. The adapter's load-more callback advances page before each further
 * request. initRecyclerView must run before initListeners, because initListeners uses the adapter
 * it creates.
 */
package com.solbetia.xcfd.ui.fragment.kt

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.ObjectUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solbetia.app.R
import com.solbetia.xcfd.adapter.MBaseQuickAdapter
import com.solbetia.xcfd.network.ResponseCallback
import com.solbetia.xcfd.model.HeaderModel
import com.solbetia.xcfd.model.ListsModel
import com.solbetia.xcfd.model.TradingCompetitionModel
import com.solbetia.xcfd.ui.activity.kt.CompetitionHistoryActivity
import com.solbetia.xcfd.ui.fragment.ExtendBaseFragment
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration
import com.solbetia.xcfd.net.api.TradingCompetitionApi

class CompetitionPreviousFragment : ExtendBaseFragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    private var param1: String? = null

    /**
     * Set after the first full build so that later onCreateView calls return the kept root view,
     * which keeps the list contents and the current page.
     */
    private var viewCreated = false

    lateinit var mRootView: View

    lateinit var mMBaseQuickAdapter: MBaseQuickAdapter<TradingCompetitionModel, BaseViewHolder>

    /**
     * This same instance is handed to the adapter, so loadData changes the rows on screen by
     * mutating this list and then notifying the adapter.
     */
    val mRankList : ArrayList<TradingCompetitionModel> by lazy { ArrayList<TradingCompetitionModel>() }

    /**
     * One-based page number sent to the server. Load-more raises it before a request, and a failed
     * later page lowers it again.
     */
    var page : Int = 1

    /**
     * Skin colours are resolved on first use inside convert rather than when the fragment is
     * constructed.
     */
    val mRedColor : Int by lazy { getSkinColor(R.color.red_skin) }
    val m666Color : Int by lazy { getSkinColor(R.color.txt_666_skin) }
    val m999Color : Int by lazy { getSkinColor(R.color.txt_999_skin) }
    val m333Color : Int by lazy { getSkinColor(R.color.txt_333_skin) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (viewCreated) {
            return mRootView
        }
        mRootView = inflater.inflate(R.layout.fragment_competition_previous, container, false)
        // Order matters here: initRecyclerView assigns the lateinit adapter, and initListeners
        // would throw if it ran before that.
        initBindings()
        initState()
        initRecyclerView()
        initListeners()
        initExtras()
        loadData()
        viewCreated = true
        return mRootView
    }

    companion object {
        const val ARG_PARAM1 = "param1"

        /**
         * Stores param1 in the arguments bundle, which onCreate reads back into the param1 field.
         */
        fun newInstance(param1: String) = CompetitionPreviousFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_PARAM1, param1)
            }
        }
    }

    /**
     * Requests category 0 with 10 items per page for the current page. For example, with page 3
     * the server is asked for items 21 to 30.
     */
    fun loadData() {
        val params: MutableMap<String, Any> = HashMap<String, Any>()
        params["category"] = 0
        params.put("page", page)
        params.put("per_page", 10)
        addCall(TradingCompetitionApi.listCompetitions(params, object : ResponseCallback<ListsModel.CompetitionsList>() {
            override fun onResp(resp: ListsModel.CompetitionsList?, header: HeaderModel?) {
                // The response is dropped once the host activity is gone, so no adapter or view
                // work is done for a dead screen.
                if (isActivityGone){
                    return
                }
                val model = resp
                // If the body or header is null, the list stays and a failed load-more page is
                // asked for again.
                if (null != model && null != header){
                    mMBaseQuickAdapter!!.showNoDataText()
                    mMBaseQuickAdapter!!.setEnableLoadMore(true)
                    // A first-page result replaces the existing rows instead of appending to them.
                    if (page == 1) {
                        mRankList!!.clear()
                    }
                    // An empty or absent list means there are no more pages, so load-more is
                    // ended.
                    if (ObjectUtils.isEmpty(model.trading_competitions)) {
                        mMBaseQuickAdapter!!.loadMoreEnd(true)
                    } else {
                        // only finished competitions are listed here
                        val items : List<TradingCompetitionModel> = model.trading_competitions.filter {
                            it.state == -1
                        }
                        mRankList!!.addAll(items)
                        if (page == 1){
                            // Only the first page rebinds the list. Later pages rely on addAll
                            // followed by notifyDataSetChanged.
                            mMBaseQuickAdapter!!.setNewData(mRankList)
                        }
                        // The check uses the unfiltered size. If the server returns 10 items and 3
                        // are finished, 3 rows are added and load-more continues; if it returns 7,
                        // loading ends.
                        if (model.trading_competitions.size < 10) {
                            mMBaseQuickAdapter!!.loadMoreEnd(true)
                        } else {
                            mMBaseQuickAdapter!!.loadMoreComplete()
                        }
                    }
                    mMBaseQuickAdapter!!.notifyDataSetChanged()
                } else if (page > 1) {
                    // Rolls the page back so that the retry asks for the same page again.
                    page--
                    mMBaseQuickAdapter!!.loadMoreFail()
                }
            }
        }))
    }

    private fun initExtras () {

    }

    private fun initState () {

    }

    private fun initBindings () {

    }

    private fun initListeners() {
        mMBaseQuickAdapter!!.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                page++
                loadData()
            }
        }, view?.findViewById(R.id.fcp_rv_listview) as RecyclerView?)

        mMBaseQuickAdapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any?, BaseViewHolder?>?, view: View?, position: Int) {
                // position indexes mRankList, which is the adapter's data. parseInt throws
                // NumberFormatException if id is not numeric.
                val item = mRankList[position]
                CompetitionHistoryActivity.start(hostContext, Integer.parseInt(item.id), item.title)
            }
        })
    }

    private fun initRecyclerView() {

        mMBaseQuickAdapter = object : MBaseQuickAdapter<TradingCompetitionModel, BaseViewHolder>(
            R.layout.item_fragment_competition_previous,
            mRankList, hostContext
        ) {
            // State 1 gets a dark title and red time. States 0 and -1 get grey text. Any other
            // state gets no prefix and no colour change.
            override fun convert(helper: BaseViewHolder, model: TradingCompetitionModel?) {
                if (null == model) return
                val game_name_tx =  helper.getView<TextView>(R.id.game_name)
                val game_time_tx =  helper.getView<TextView>(R.id.game_time)
                var stateTitleStr = ""
                when(model.state){
                    1->{
                        game_name_tx.setTextColor(m333Color)
                        game_time_tx.setTextColor(mRedColor)
                        stateTitleStr  += "[进行中]"
                    }
                    0,-1->{
                        game_name_tx.setTextColor(m666Color)
                        game_time_tx.setTextColor(m999Color)
                        stateTitleStr  += if (model.state == 0) "[未开始]" else "[已结束]"
                    }
                }
                game_name_tx.text = model.title
                // Produces the state label followed by the begin and end times, for example
                // "[已结束]" + begin_dt + "---" + end_dt.
                game_time_tx.text = "${stateTitleStr}${model.begin_dt}---${model.end_dt}"

            }
        }

        // Each of these three lines looks up the same RecyclerView from the root view again.
        mRootView.findViewById<RecyclerView>(R.id.fcp_rv_listview).layoutManager = LinearLayoutManager(hostContext)
        mRootView.findViewById<RecyclerView>(R.id.fcp_rv_listview).addItemDecoration(SkinDividerDecoration(hostContext))
        mRootView.findViewById<RecyclerView>(R.id.fcp_rv_listview).adapter = mMBaseQuickAdapter!!
    }
}
