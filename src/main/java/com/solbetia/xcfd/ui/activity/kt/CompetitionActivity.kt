/*
 * Shows a trading competition screen with three tabs: details, ranking and past editions. The
 * intent supplies an optional competition id and a starting tab index. A pull-to-refresh runs
 * loadAll, which chains several requests. It fetches the current competition and, if a different
 * id was requested, that competition instead. When the result is empty it falls back to past data,
 * then loads the user's ranking when logged in, and finally updates the title. competitionId,
 * loadedId and pagerAdapter are shared across these steps, so initViewPager must run before the
 * first refresh.
 */
package com.solbetia.xcfd.ui.activity.kt

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.View
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.solbetia.app.ApiUrls
import com.solbetia.app.R
import com.solbetia.xcfd.adapter.commonAdapter.MyFragmentPagerAdapter
import com.solbetia.xcfd.model.TradingCompetitionDetailModel
import com.solbetia.xcfd.model.TradingCompetitionUserRankingModel
import com.solbetia.xcfd.network.HistoryCache
import com.solbetia.xcfd.net.api.TradingCompetitionApi.TradingCompetitionService
import com.solbetia.xcfd.trade.CrashReporter
import com.solbetia.xcfd.ui.activity.ActivityIntroPage
import com.solbetia.xcfd.ui.activity.ExtendBaseActivity
import com.solbetia.xcfd.ui.fragment.kt.CompetitionDetailFragment
import com.solbetia.xcfd.ui.fragment.kt.CompetitionPreviousFragment
import com.solbetia.xcfd.ui.fragment.kt.CompetitionRankFragment
import com.solbetia.xcfd.util.ImageLoader2
import com.solbetia.xcfd.util.IntentExtras
import com.solbetia.xcfd.util.RxSchedulers
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_competition.*
import retrofit2.Retrofit

/**
 * TODO 首个交易大赛界面
 */
class CompetitionActivity : ExtendBaseActivity() {

    lateinit var pagerAdapter : MyFragmentPagerAdapter


    /** 参数数据， 交易大赛ID */
    var competitionId: String? = null
    /** 参数数据， 选中第几页 */
    private var pageIndex : Int  = 0
    /** 参数数据， 加载完毕接口后的ID */
    var loadedId   : String? = null

    override fun getBundleExtras(bundle: Bundle?) {
        super.getBundleExtras(bundle)
        // Reads extras from the activity's own intent, not from the bundle argument.
        parseIntent(intent)
    }

    private fun parseIntent(intent: Intent?) {
        if (intent == null) {
            // A null intent leaves the previous competitionId and pageIndex unchanged.
            return
        }
        // 赋值参数
        competitionId = IntentExtras.getStringExtra(intent, "id")
        // indexKey is the same key that start() writes, so both sides must keep using it; a
        // missing extra gives page 0.
        pageIndex     = IntentExtras.getIntExtra(intent, indexKey, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_competition)
        initTopBar()
        initViews()
        // This must come before initListeners and autoRefresh. loadAll reads the lateinit
        // pagerAdapter, and reaching it earlier would throw.
        initViewPager()
        initListeners()
        initData()
        // 拉伸数据
        ac_dsrl_refresh.autoRefresh()
    }
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.d(TAG, ": 来了新实例")
        // Replaces competitionId and pageIndex from the new intent before the tab is reselected
        // and data reloaded.
        parseIntent(intent)

        // Clamps to the three pages, indexes 0 to 2; for example, a pageIndex of 5 or -1 opens
        // page 0.
        if (pageIndex < 0 || pageIndex > 2) {
            ac_vp_viewpage.currentItem = 0
        }else {
            ac_vp_viewpage.currentItem = pageIndex
        }
        // 拉伸数据
        ac_dsrl_refresh.autoRefresh()
    }

    private fun initTopBar() {
        tv_top_name.text = "实盘大赛"
        tv_top_right.visibility = View.VISIBLE
        tv_top_right.text = "活动规则"
    }

    private fun initViewPager() {
        // The title order must match the fragment order below. Other code fetches the details
        // fragment at index 0 and the ranking fragment at index 1.
        val tabTitles = arrayOf("活动详情", "排行榜", "往期回顾")
        val pages: List<Fragment> = ArrayList<Fragment>().apply {
            // 添加Fragment
            add(CompetitionDetailFragment.newInstance(""))
            add(CompetitionRankFragment.newInstance(""))
            add(CompetitionPreviousFragment.newInstance(""))
        }
        pagerAdapter = MyFragmentPagerAdapter(supportFragmentManager, pages)
        ac_vp_viewpage.adapter = pagerAdapter
        // A limit of 2 keeps all three fragments alive, so the ranking fragment can receive data
        // while another tab is showing.
        ac_vp_viewpage.offscreenPageLimit = 2
        ac_stl_tabs.setViewPager(ac_vp_viewpage, tabTitles)

        if (pageIndex < 0 || pageIndex > 2) {
            ac_vp_viewpage.currentItem = 0
        }else {
            ac_vp_viewpage.currentItem = pageIndex
        }
    }


    private fun initViews() {
    }

    private fun initData() {
    }

    /// //////////////////////////////////////////////////////////////////////
    //
    //  构建业务服务API
    //
    /// //////////////////////////////////////////////////////////////////////

    private fun createRetrofit(token : String?): Retrofit {
        // The token is null when no user is logged in; that null is passed straight to
        // HistoryCache.
        return HistoryCache.getInstance().getRetrofit(token)
    }

    /** 获取指定大赛的往期数据 */
    fun fetchPreviousDetail(): Observable<TradingCompetitionDetailModel> {
        val user = getCurrentUser()
        // Queries by whatever competitionId holds at call time. loadAll may overwrite it just
        // before this call.
        return createRetrofit(user?.authentication_token)
                .create(TradingCompetitionService::class.java)
                .observePreviousCompetition(competitionId)
    }

    /** 获取指定大赛数据 */
    fun fetchDetail(): Observable<TradingCompetitionDetailModel> {
        val user = getCurrentUser()
        return createRetrofit(user?.authentication_token)
                .create(TradingCompetitionService::class.java)
                .observeCompetition(competitionId)
    }

    /** 获取用户的排名数据 */
    fun fetchUserRanking(target_id: Int, user_id: Int): Observable<TradingCompetitionUserRankingModel> {
        // Both ids are sent together as the request parameters for the ranking lookup.
        val map = hashMapOf<String, Any>(
            "trading_competition_id" to target_id,
            "user_id" to user_id
        )
        val user = getCurrentUser()
        return createRetrofit(user?.authentication_token)
                .create(TradingCompetitionService::class.java)
                .observeUserRanking(map)
    }

    /** 获取当前大赛数据 */
    fun fetchCompetitionDetail(): Observable<TradingCompetitionDetailModel> {
        val user = getCurrentUser()
        return createRetrofit(user?.authentication_token)
                .create(TradingCompetitionService::class.java)
                .observeCurrentCompetition()
    }

    private fun loadAll() {
        // The whole chain is passed to addDisposable as one subscription.
        addDisposable(
            // 获取当前大赛数据
            fetchCompetitionDetail()
                .compose(RxSchedulers.applySchedulers())
                .doOnNext {
                    Log.d(TAG, "doOnNext(若不是在主线程错误): ${Thread.currentThread().name}")
                    // 用于加载完毕之后的ID
                    loadedId = it.trading_competition?.id.toString()
                    // 绑定数据
                    if (competitionId == null || competitionId == loadedId) {
                        showDetail(it)
                    }
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    Log.d(TAG, "flatMap(若不是在子线程错误): ${Thread.currentThread().name}")
                    // 判断数据
                    if (competitionId != null && competitionId != it.trading_competition?.id.toString()) {
                        fetchDetail()            //根据ID切换
                                .compose(RxSchedulers.applySchedulers())
                                .doOnNext { detailIt -> showDetail(detailIt) }
                                .observeOn(Schedulers.io())
                    } else {
                        Observable.just(it) //保持原有
                    }
                }.flatMap {
                    Log.d(TAG, "flatMap(若不是在子线程错误): ${Thread.currentThread().name}")
                    val detail = it.trading_competition
                    // A missing detail or a count of zero or less switches to past data.
                    // competitionId is first set to this competition's id so fetchPreviousDetail
                    // queries it.
                    if (detail == null || detail.getCount() <= 0) {
                        // 获取往期数据
                        if (detail != null) {
                            competitionId = detail.id.toString()
                        }
                        fetchPreviousDetail()
                    } else {
                        Observable.just(it) //保持原有
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    Log.d(TAG, "flatMap(若不是在主线程错误): ${Thread.currentThread().name}")
                    // fragment
                    val rankFragment = pagerAdapter.getItem(1) as? CompetitionRankFragment
                            ?: throw IllegalArgumentException("检查数据类型，错误")
                    val detail = it.trading_competition

                    // ID匹配判断，且已登录
                    val user = getCurrentUser()
                    // Ranking is requested only for a logged-in user, and only when the
                    // competition being shown is the current one loaded first.
                    if (loadedId != null && detail != null && user != null
                            && loadedId == detail.id.toString()) {

                        fetchUserRanking(
                                target_id = loadedId!!.toInt(),
                                user_id = user.id.toInt()
                        ).compose(RxSchedulers.applySchedulers()).flatMap { innerIt ->
                            Log.d(TAG, "userDetailObserable(若不是在主线程错误): ${Thread.currentThread().name}")
                            // Shows the user's own ranking entry, together with the user model, on
                            // the ranking tab.
                            rankFragment.showMyRank(
                                    m = innerIt.trading_competition_user,
                                    userModel = user
                            )
                            // Passes the outer competition model downstream, not the ranking
                            // result, so the subscriber still receives the competition data.
                            Observable.just(it)
                        }
                    }

                    // 否则只显示大赛信息
                    else {
                        // Used when logged out or when viewing another competition; the ranking
                        // tab then shows only the competition data.
                        rankFragment.showCompetitionDetail(
                                competitionDetail = detail
                        )
                        Observable.just(it)
                    }
                }
                .compose(RxSchedulers.applySchedulers())
                .subscribe({
                    Log.d(TAG, "flatMap(若不是在主线程错误): ${Thread.currentThread().name}")
                    // Stops here without touching views once the activity is finishing.
                    if (isActivityFinish()) return@subscribe
                    // A null competition returns before finishRefresh; the completion handler
                    // below ends the refresh animation instead.
                    if (it?.trading_competition == null) {
                        return@subscribe
                    }
                    // 结束动画
                    ac_dsrl_refresh.finishRefresh()
                    // 设置切换的内容
                    updateTitle(it)

                }, {
                    Log.e(TAG, "请求数据出错：${it.localizedMessage}")
                    // Passing false ends the refresh as failed before the error is reported.
                    ac_dsrl_refresh.finishRefresh(false)
                    CrashReporter.report(it)
                }, {
                    Log.d(TAG, "请求数据结束")
                    // Completion also ends the refresh, which covers items that returned early in
                    // onNext.
                    ac_dsrl_refresh.finishRefresh()
                })
        )
    }


    /** 设置头部、显示活动详情数据 */
    private fun showDetail(it: TradingCompetitionDetailModel) {
        // Fills the header image, then binds the same detail to the details fragment at index 0.
        showHeader(detail = it.trading_competition)
        // fragment
        val aboutFragment = pagerAdapter.getItem(0)
        if (aboutFragment is CompetitionDetailFragment) {
            aboutFragment.bindDetail(
                    detail = it.trading_competition
            )
        }
    }


    /** 设置切换的标题 */
    private fun updateTitle(it: TradingCompetitionDetailModel) {
        // 设置切换的内容
        it.trading_competition?.also { detail ->

            // 设置默认竞赛ID
            val preFragment = pagerAdapter.getItem(1)
            // Gives the ranking tab the id of the competition finally shown, which may be a past
            // or explicitly requested one.
            if (preFragment is CompetitionRankFragment) {
                preFragment.setTradingCompetitionId(
                        tcId = detail.id
                )
            }
            // 设置标题
            if (competitionId != null && competitionId != loadedId) {
                tv_top_name.text = detail.title
            } else {
                tv_top_name.text = "实盘大赛"
            }
        }
    }


    private fun showHeader(detail: TradingCompetitionDetailModel.TradingCompetitionDetail?) {
        // A null detail leaves the header's visibility as it was.
        if (detail == null) return
        ac_ll_headContiner.visibility = View.VISIBLE
        // 加载图片
        ImageLoader2.loadIntoView(mActivity, detail.image_url, ac_ll_headContiner, true)
    }

    /// //////////////////////////////////////////////////////////////////////
    //
    //  注册侦听事件
    //
    /// //////////////////////////////////////////////////////////////////////

    private fun initListeners() {

        ib_top_left.setOnClickListener {
            finish()
        }

        // Every pull, including the autoRefresh calls, starts a fresh loadAll chain.
        ac_dsrl_refresh.setOnRefreshListener(OnRefreshListener {
            run {
                loadAll()
            }
        })
        tv_top_right.setOnClickListener {
            // Opens the rules page under the mobile H5 base URL with its own title.
            ActivityIntroPage.start(mContext, ApiUrls.mobileH5Url + "/#/notice/gd-contest", "规则详情", true, false, 0, null)
        }

        ac_btv_myGame.setOnClickListener {
            // Opens the user's own competitions screen.
            MyCompetitionActivity.start(mContext)
        }
    }

    companion object {
        /**
         * Shared by start() and parseIntent; getIndexKey exposes it to other code building intents
         * for this screen.
         */
        private var indexKey = "INDEX_VIEWPAGER"

        /**
         * The defaults, a null id and page 0, open the current competition on the details tab.
         */
        fun start(context: Context, competitionId: String? = null, pageIndex: Int = 0) {
            val intent = Intent(context, CompetitionActivity::class.java).apply {
                putExtra("id", competitionId)
                putExtra(indexKey, pageIndex)
            }
            context.startActivity(intent)
        }

        fun getIndexKey(): String {
            return indexKey
        }
    }
}
