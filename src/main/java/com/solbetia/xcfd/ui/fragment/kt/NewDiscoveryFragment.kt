/*
 * Builds a discovery screen that, on each refresh, sends seven network requests at once and routes
 * each typed response to the banner, quiz, competition ranking, hot products, notices or one of
 * two paged order lists. onCreateView wires everything in a fixed order (toolbar, request params,
 * two RecyclerView pages, listeners, bus subscriptions) and then starts a pull-to-refresh, whose
 * listener calls refreshData, which resets both page counters before loadData. Load-more on either
 * list raises its page counter, rebuilds that list's request with the new page and appends the
 * results through updateOrders, rolling the counter back on failure. App bar scrolling drives the
 * refresh layout's top margin and a toolbar alpha pushed to MainActivity.
 */
package com.solbetia.xcfd.ui.fragment.kt

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.solbetia.app.R
import com.solbetia.app.SolbeTiaApplication
import com.solbetia.xcfd.adapter.commonAdapter.ViewPagerAdapter
import com.solbetia.xcfd.network.HistoryCache
import com.solbetia.xcfd.event2.SignedInEvent
import com.solbetia.xcfd.event2.UserEvent
import com.solbetia.xcfd.model.ApiQuizzes
import com.solbetia.xcfd.model.BannerModel
import com.solbetia.xcfd.model.ListsModel
import com.solbetia.xcfd.model.NoticesModel
import com.solbetia.xcfd.model.OrderModel
import com.solbetia.xcfd.model.ShareOrder
import com.solbetia.xcfd.net.api.AppApi
import com.solbetia.xcfd.net.api.ProductApi
import com.solbetia.xcfd.net.api.TradingCompetitionApi
import com.solbetia.xcfd.net.api.TransactionApi
import com.solbetia.xcfd.trade.CrashReporter
import com.solbetia.xcfd.trade.WebSocketConfig
import com.solbetia.xcfd.ui.activity.MainActivity
import com.solbetia.xcfd.ui.activity.TradeAnalyzeActivity
import com.solbetia.xcfd.ui.adapter.kt.NewDiscoveryAdapter
import com.solbetia.xcfd.ui.dialog.FollowOrderDialog
import com.solbetia.xcfd.ui.dialog.ImageDialog
import com.solbetia.xcfd.ui.dialog.NoticeDialog
import com.solbetia.xcfd.ui.fragment.ExtendBaseFragment
import com.solbetia.xcfd.util.AppSettings
import com.solbetia.xcfd.util.DateTimeHelper
import com.solbetia.xcfd.util.DensityUtils
import com.solbetia.xcfd.util.EventTracker
import com.solbetia.xcfd.util.PrefUtils
import com.solbetia.xcfd.util.RxBus
import com.solbetia.xcfd.util.RxSchedulers
import org.apache.commons.lang3.StringUtils
import org.apache.commons.lang3.math.NumberUtils
import com.solbetia.xcfd.util.TimeUtils2

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.new_discovery_fragment_layout.view.*

import retrofit2.Retrofit

/**
 * 发现页
 */
class NewDiscoveryFragment : ExtendBaseFragment() {

    /**
     * Last alpha computed in applyAppBarOffset as |offsetRate| * 255; read by the host through
     * getToolbarAlpha.
     */
    private var toolbarAlpha: Int = 0
    /**
     * Inflated only once; later onCreateView calls return this same view, so every other member
     * that reads it assumes the first onCreateView has run.
     */
    lateinit var mRootView: View

    /**
     * Filled once in initParams and passed unchanged to observeRecommendedUsers, so the ranking is
     * never paged.
     */
    val mCompetitionParams: MutableMap<String, Any> by lazy {
        HashMap<String, Any>()
    }

    /**
     * 1-based page of the recommend list. It is raised before a load-more request, lowered again
     * if that request fails, and reset to 1 by refreshData. updateOrders treats 1 as "replace the
     * list".
     */
    var recommendPage: Int = 1
    /**
     * The "page" entry is overwritten from recommendPage each time ordersRequest builds a request,
     * so the value from initParams is only a starting value.
     */
    val mRecommendParams: MutableMap<String, Any> by lazy {
        HashMap<String, Any>()
    }

    /**
     * Same layout as mRecommendParams; masterOrdersRequest copies masterPage into "page" on every
     * build.
     */
    val mMasterParams: MutableMap<String, Any> by lazy {
        HashMap<String, Any>()
    }

    /**
     * Shared by reference with mRecommendAdapter; updateOrders clears and appends to it in place
     * and then notifies the adapter, so the list object itself must stay the same.
     */
    val mRecommenOrderList: MutableList<OrderModel> by lazy {
        ArrayList<OrderModel>()
    }

    val mMasterOrderList: MutableList<OrderModel> by lazy {
        ArrayList<OrderModel>()
    }

    /**
     * Index 0 is the recommend page and index 1 the master page; tab titles, adapters and
     * load-more bindings all rely on this order.
     */
    val mRecycList: MutableList<RecyclerView> by lazy {
        ArrayList<RecyclerView>()
    }

    lateinit var mRecommendAdapter: NewDiscoveryAdapter
    lateinit var mMasterAdapter: NewDiscoveryAdapter
    /**
     * Last app bar offset handled; lets onOffsetChanged drop callbacks that repeat the same value.
     */
    var verticalOffset: Int = 0
    /**
     * Holds only the pending list request from loadOrders. It is cleared, which disposes it, at
     * the start of both loadData and loadOrders, so any newer list load cancels an older load-more
     * whose result would otherwise land on reset lists.
     */
    val mAdapterdisposables: CompositeDisposable by lazy {
        CompositeDisposable()
    }
    lateinit var mMainActivity: MainActivity
    /**
     * Baseline top margin from the layout, read once on first use. applyAppBarOffset always
     * subtracts from this baseline rather than the current margin, so repeated offsets do not add
     * up.
     */
    val mRefreshlayoutMarginTop: Int by lazy {
        val layoutParams = mRootView.ndfl_dsrl_refresh.layoutParams as FrameLayout.LayoutParams
        layoutParams.topMargin
    }

    /**
     * Created on first follow action and reused for every later one.
     */
    val mFollowOrderDialog: FollowOrderDialog by lazy {
        FollowOrderDialog(hostActivity)
    }

    var masterPage: Int = 1
    /**
     * Set at the end of the first onCreateView so a recreated view returns the existing hierarchy
     * without registering listeners and subscriptions twice.
     */
    private var viewCreated: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (viewCreated) return mRootView
        mRootView = inflater.inflate(R.layout.new_discovery_fragment_layout, container, false)

        // Order matters: initToolbar sets mMainActivity, and initPagers must create the adapters
        // and mRecycList entries before initListeners binds to them.
        initToolbar()
        initParams()
        initPagers()
        initListeners()
        registerEvents()
        // Runs after initListeners so the refresh listener, which calls refreshData, is already in
        // place.
        mRootView.ndfl_dsrl_refresh.autoRefresh() //触发刷新操作
        viewCreated = true
        return mRootView
    }

    private fun registerEvents() {
        //用户信息更新
        addDisposable(RxBus.getInstance().subscribe(UserEvent::class.java, Consumer {
            // Skip the event once the host activity is gone, since the handler touches views and
            // starts requests.
            if (isActivityGone()) return@Consumer
            // The dot is hidden only when the user's last sign-in date string starts with
            // DateTimeHelper's current date; a null user or any other date shows it.
            if (it.user != null && StringUtils.startsWith(it.user.last_sign_in_date, DateTimeHelper.getCurrentDate())) {
                if (mRootView.ndtt_cv_dot != null) {
                    mRootView.ndtt_cv_dot.visibility = View.GONE
                }
            } else {
                if (mRootView.ndtt_cv_dot != null) {
                    mRootView.ndtt_cv_dot.visibility = View.VISIBLE
                }
            }
            // Every user update also reloads the whole page, resetting both order lists to page 1.
            if (mRootView.ndfl_dsrl_refresh != null) {
                refreshData()
            }
        }))

        // A sign-in event hides the dot without checking any date.
        addDisposable(RxBus.getInstance().subscribe(SignedInEvent::class.java, Consumer {
            if (isActivityGone()) return@Consumer
            if (mRootView.ndtt_cv_dot != null) {
                mRootView.ndtt_cv_dot.visibility = View.GONE
            }
        }))
    }

    /**
     * Toolbar相关初始化
     */
    private fun initToolbar() {
        // The toolbar alpha and border layout live in MainActivity, so any other host is rejected.
        if (activity !is MainActivity) throw IllegalArgumentException("发现页面只能用于首页使用")
        mMainActivity = activity as MainActivity
        mRootView.ndfl_dsrl_refresh.setSkinResources(R.color.transparent_skin,
                R.color.txt_bar_skin, getDrawableCompat(R.drawable.loading_dx_skin_night))
        // The border layout starts disabled and fully transparent; mutate() keeps the alpha change
        // from being shared with other users of the same drawable.
        mMainActivity.discoveryBorderLayout.isEnabled = false
        mMainActivity.discoveryBorderLayout.background.mutate().alpha = 0
    }

    /**
     * 初始化请求参数
     */
    private fun initParams() {
        // Fixed first page of 3 entries in category 0.
        mCompetitionParams["per_page"] = 3
        mCompetitionParams["page"] = 1
        mCompetitionParams["category"] = 0

        // Page size 10 matches the "fewer than 10 means last page" check in updateOrders; changing
        // one needs the other.
        mRecommendParams["per_page"] = 10
        mRecommendParams["page"] = recommendPage

        mMasterParams["per_page"] = 10
        mMasterParams["page"] = masterPage
    }

    /**
     * 初始化ViewPager
     */
    private fun initPagers() {
        val titles = arrayOf("推荐高手", "当前高手")
        // Both adapters use the same item layout but separate backing lists.
        mRecommendAdapter = NewDiscoveryAdapter(R.layout.item_discovery_master, mRecommenOrderList, hostContext)
        mMasterAdapter = NewDiscoveryAdapter(R.layout.item_discovery_master, mMasterOrderList, hostContext)

        // Two pages built in code, each with its own first-item spacing decoration.
        mRecycList.add(generateRecyclerView())
        mRecycList.add(generateRecyclerView())
        mRecycList[0].adapter = mRecommendAdapter
        mRecycList[1].adapter = mMasterAdapter
        mRootView.ndfl_svp_viewpager.adapter = ViewPagerAdapter(mRecycList)
        // Titles are paired by index with mRecycList.
        mRootView.ndfl_stl_tabs.setViewPager(mRootView.ndfl_svp_viewpager, titles)
    }

    private fun initListeners() {
        //下拉刷新监听
        mRootView.ndfl_dsrl_refresh.setOnRefreshListener {
            // A user pull goes through refreshData, so both lists restart at page 1.
            refreshData()
        }

        //上拉加载更多
        mRecommendAdapter.setOnLoadMoreListener({
            // Raised before loadOrders because ordersRequest reads recommendPage into the params;
            // loadOrders lowers it again on error.
            recommendPage++
            loadOrders(false)
        }, mRecycList[0])

        // Same pattern for the master list: raise masterPage, then request, with rollback on
        // failure.
        mMasterAdapter.setOnLoadMoreListener({
            masterPage++
            loadOrders(true)
        }, mRecycList[1])

        mRecommendAdapter.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            if (currentUser == null) return@OnItemChildClickListener
            // Guards against a click arriving after a refresh has cleared the list.
            if (mRecommenOrderList.isEmpty()) return@OnItemChildClickListener
            shareOrder(mRecommenOrderList[position])
            EventTracker.trackDiscoveryMaster(hostContext, true, true)
        })

        mRecommendAdapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            if (mRecommenOrderList.isEmpty()) return@OnItemClickListener
            openTradeAnalyze(mRecommenOrderList[position])
            EventTracker.trackDiscoveryMaster(hostContext, true, false)
        })

        mMasterAdapter.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            if (currentUser == null) return@OnItemChildClickListener
            if (mMasterOrderList.isEmpty()) return@OnItemChildClickListener
            shareOrder(mMasterOrderList[position])
            EventTracker.trackDiscoveryMaster(hostContext, false, true)
        })

        mMasterAdapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            if (mMasterOrderList.isEmpty()) return@OnItemClickListener
            openTradeAnalyze(mMasterOrderList[position])
            EventTracker.trackDiscoveryMaster(hostContext, false, false)
        })

        //设置AppBarLayout Scroll监听
        mRootView.ndfl_abl_conatiner.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
                // AppBarLayout offsets run from 0 when fully expanded down to negative values
                // while collapsing.
                if (verticalOffset == i) return
                // Pull-to-refresh is allowed only at offset 0, so collapsing the bar cannot start
                // a refresh by accident.
                mRootView.ndfl_dsrl_refresh.isEnabled = i >= 0
                applyAppBarOffset(appBarLayout, i)
                verticalOffset = i
            }
        })
    }

    private fun openTradeAnalyze(orderModel: OrderModel) {
        // Opens the analysis screen for the order owner's user id, passing the fixed arguments "2"
        // and 0.
        TradeAnalyzeActivity.start(activity, orderModel.user.id, "2", 0)
    }

    /**
     * 跟单
     */
    private fun shareOrder(orderModel: OrderModel) {
        val shareOrder = ShareOrder()
        // The slash is removed, e.g. "EUR/USD" becomes "EURUSD", and that compact form is used for
        // the name lookup.
        shareOrder.symbol = orderModel.product.symbol.replace("/", "")
        shareOrder.symbolzh = WebSocketConfig.getCnName(shareOrder.symbol)
        shareOrder.avgPrice = NumberUtils.toDouble(orderModel.avg_px)
        shareOrder.orderId = orderModel.orderId
        // Percentage to fraction, e.g. cost_ratio "25" gives 0.25.
        shareOrder.holdRatio = NumberUtils.toDouble(orderModel.cost_ratio) / 100.0
        // Side 1 maps to 1; any other side value maps to 0.
        shareOrder.buy = if (orderModel.side == 1) 1 else 0
        shareOrder.orderId = orderModel.extra_ref_id
        // userId stays at its default when the order has no account.
        if (orderModel.account != null) {
            shareOrder.userId = orderModel.account.account
        }
        shareOrder.timestamp = TimeUtils2.toTimestamp(orderModel.last_updated)
        // Any exception from filling or showing the dialog is swallowed, so the tap then shows
        // nothing and nothing is reported.
        try {
            mFollowOrderDialog.setOrder(shareOrder, 0)
            mFollowOrderDialog.show()
        } catch (e: Exception) {
        }
    }

    /**
     * 获取当前滑动位置的透明值
     */
    fun getToolbarAlpha(): Int {
        return toolbarAlpha
    }

    private fun applyAppBarOffset(appbarLayout: AppBarLayout, offset: Int) {
        // Fraction of the collapsible height (app bar minus tabs) scrolled so far. Example: bar
        // 600 px, tabs 100 px, offset -250 gives 250 / 500 = 0.5.
        val offsetRate = -offset.toFloat() / (appbarLayout.height.toFloat() - mRootView.ndfl_stl_tabs.height.toFloat())
        val layoutParams = mRootView.ndfl_dsrl_refresh.layoutParams as FrameLayout.LayoutParams
        // The margin shrinks by up to 5 dp from the baseline; at rate 0.5 it loses half of
        // dp2px(5).
        layoutParams.setMargins(0, (mRefreshlayoutMarginTop - SizeUtils.dp2px(5f) * offsetRate).toInt(), 0, 0)
        mRootView.ndfl_dsrl_refresh.layoutParams = layoutParams
        // At rate 0.5 this gives (0.5 * 255).toInt() = 127.
        toolbarAlpha = (Math.abs(offsetRate) * 255).toInt()
        // Pushes the alpha to the host only when it is a MainActivity.
        if (activity is MainActivity) {
            (activity as MainActivity).setToolbarAlpha(toolbarAlpha)
        }
    }

    private fun generateRecyclerView(): RecyclerView {
        val recyclerView = RecyclerView(hostActivity)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.setHasFixedSize(true)
        // 10 dp gap above the first item only; other items get no top offset.
        val space = DensityUtils.dp2px(10f)
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Items without an adapter position get -1 here, which is not 0, so they get no
                // gap.
                outRect.top = if (parent.getChildAdapterPosition(view) == 0) space else 0
            }
        })
        return recyclerView
    }

    override fun onVisibleResume() {
        super.onVisibleResume()
        //启动Banner轮询
        mRootView.ndfl_ndbl_banner.startBannerAutoPlay()
    }

    override fun onInvisible() {
        super.onInvisible()
        //停止Banner轮询
        mRootView.ndfl_ndbl_banner.stopBannerAutoPlay()
    }

    private fun refreshData() {
        // Reset before loadData because the order request builders read these counters into their
        // params.
        recommendPage = 1
        masterPage = 1
        loadData()
    }

    override fun onResume() {
        super.onResume()
        // The hot-trade list keeps its live subscription only between onResume and onPause.
        mRootView.ndfl_ndql_trade.updateSubscription(true)
    }

    override fun onPause() {
        super.onPause()
        mRootView.ndfl_ndql_trade.updateSubscription(false)
    }

    private fun loadData() {
        // All sources are built before subscribing; ordersRequest and masterOrdersRequest write
        // the current, just reset, page numbers into their params here.
        val bannerRx = bannerRequest()
        val quizRx = quizRequest()
        val competitionRx = competitionRequest()
        val productsRx = productsRequest()
        val noticesRx = noticesRequest()
        val orderRx = ordersRequest()
        val masterOrderRx = masterOrdersRequest()

        // Disposes any pending load-more so its late result cannot append to lists that are being
        // reloaded from page 1.
        mAdapterdisposables.clear()
        // mergeArrayDelayError passes on items from all sources as they arrive and holds back any
        // error until the other sources finish, so sections still fill when one request fails; the
        // error consumer then runs instead of the completion action.
        addDisposable(Observable.mergeArrayDelayError(bannerRx, quizRx, competitionRx, productsRx, noticesRx, orderRx, masterOrderRx)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(Consumer {
                    // The merged stream carries several model types, so each item is sent to its
                    // section by runtime type.
                    when (it) {
                        //Banner消息
                        is BannerModel -> {
                            Log.d(className, ",banner图:" + it.banners)
                            mRootView.ndfl_ndbl_banner.setBanners(this, it.banners, false)
                        }
                        //每日竞猜
                        is ApiQuizzes -> {
                            Log.d(className, ",每日竞猜:" + it.quiz)
                            mRootView.ndfl_ndql_quiz.bindQuiz(it.quiz, false)
                        }
                        //大赛排名
                        is ListsModel.TradingCompetitionUserList -> {
                            Log.d(className, ",大赛排名:" + it.trading_competition_users)
                            mRootView.ndfl_ndql_competition.updateData(it.trading_competition_users, false)
                        }
                        //热门交易
                        is ListsModel.ProductsList -> {
                            Log.d(className, "，热门交易：" + it.products)
                            mRootView.ndfl_ndql_trade.setProducts(it.products, false)
                        }
                        //推荐高手(列表数据)
                        is ListsModel.OrderList -> {
                            Log.d(className, ",推荐高手:" + it.orders)
                            updateOrders(it.orders, false)
                        }
                        //当前高手(列表数据)
                        is ListsModel.MasterOrderList -> {
                            Log.d(className, ",当前高手:" + it.orders)
                            updateOrders(it.orders, true)
                        }
                        //消息(通知)
                        is NoticesModel -> {
                            Log.d(className, "，通知：" + it.notices)
                            showNotices(it.notices)
                        }
                        else -> Log.d(className, "，未知消息: $it")
                    }
                }, Consumer {
                    Log.e(className, "聚合数据: " + it.localizedMessage)
                    // The refresh spinner ends as failed on any source error; the completion
                    // action below does not run in that case.
                    mRootView.ndfl_dsrl_refresh.finishRefresh(false)
                    CrashReporter.report(hostContext, className, it, "发现页面加载数据出错")
                }, Action {
                    Log.d(className, "聚合数据:结束 ")
                    // Reached only when every source completed without error.
                    mRootView.ndfl_dsrl_refresh.finishRefresh(true)
                }))

        // The gift banner shows only for a signed-in user whose showGiftBanner is true.
        mRootView.ndfl_ndgl_gift.updateVisibility(currentUser?.showGiftBanner() ?: false, true)
        // The market tab loads on its own, outside the merged stream.
        mRootView.ndfl_ndql_topTab.loadMarket()
    }

    /**
     * Per instance only; with the view reused, later refreshes skip notices for the life of this
     * fragment.
     */
    private var noticeShown = false //是否显示过Notice(防止重复展示)

    /**
     * 显示通知
     */
    private fun showNotices(notices: List<NoticesModel.Notices>?) {
        if (ObjectUtils.isEmpty(notices)) return
        if (notices == null) return
        // Once set, later notice responses are ignored even if they hold new notices.
        if (noticeShown) return

        // Set before the loop, so a pass that ends up showing nothing is not retried.
        noticeShown = true
        // Notices are walked in server order. The first popup (category 0) or bottom (category 1)
        // notice actually shown ends the loop. Each category 2 notice met before that is handed to
        // showGlobalNotice, whose result does not stop the loop, and other categories are ignored.
        loop@ for (notice in notices) {
            when (notice.category) {
                // pop_type 0 selects the NoticeDialog path; any other value selects the
                // ImageDialog path.
                0 -> if (showPopupNotice(notice, notice.pop_type == 0)) break@loop
                1 -> if (showBottomNotice(notice)) break@loop
                2 -> showGlobalNotice(notice)
            }
        }
    }

    private fun showGlobalNotice(notice: NoticesModel.Notices): Boolean {
        val application = SolbeTiaApplication.getInstance()
        // A global notice is skipped only if one is pending and its title matches the
        // stored one.
        if (application.notice != null
                && StringUtils.equals(PrefUtils.getString(getString(R.string.notice_type_2)), notice.title)) {
            return false
        }
        // The notice is kept on the application singleton rather than shown here.
        SolbeTiaApplication.getInstance().setNotice(notice)
        return true
    }

    private fun showBottomNotice(notice: NoticesModel.Notices): Boolean {
        // Both checks guard getString and view access once the fragment is detached or the host is
        // closing.
        if (activity == null) return false
        if (hostActivity.isFinishing) return false
        val key = getString(R.string.notice_type_1)
        // A title stored under this key is not shown again while preferences keep it; returning
        // false lets the loop try the next notice.
        if (StringUtils.equals(PrefUtils.getString(key), notice.title)) {
            return false
        }
        // The title is stored before display, so it counts as seen even if the view is torn down
        // before it shows.
        PrefUtils.putString(key, notice.title)
        mRootView.tv_notice_content.text = notice.content
        mRootView.bottom_notice_layout.visibility = View.VISIBLE
        // Hides the bar after 5000 ms, re-checking the activity because the fragment may be
        // detached by then.
        Handler().postDelayed(Runnable {
            if (activity == null) return@Runnable
            if (hostActivity.isFinishing) return@Runnable
            if (mRootView.bottom_notice_layout != null) {
                mRootView.bottom_notice_layout.visibility = View.GONE
            }
        }, 5000)//5秒后消失
        return true
    }

    private fun showPopupNotice(notice: NoticesModel.Notices, popupType: Boolean): Boolean {
        // Returning false here lets showNotices keep looking at later notices.
        if (activity == null || activity!!.isFinishing) return false
        if (popupType) {
            val noticeType = getString(R.string.notice_type_0)
            val pref = PrefUtils.getString(noticeType)
            if (!StringUtils.equals(notice.title, pref)) {
                // The title is recorded before the date check, so a notice with a new title
                // outside its date window is marked seen and will not pop up later on this path,
                // even once its window opens.
                PrefUtils.putString(noticeType, notice.title)
                if (isNoticeActive(notice)) {
                    showPopupNoticeDialog(notice)
                    return true
                }
            }
        } else {
            // The non-popup variant uses its own preference key, so each variant tracks its last
            // title apart from the other.
            val noticeType = getString(R.string.notice_type_0_1)
            val pref = PrefUtils.getString(noticeType)
            if (!StringUtils.equals(notice.title, pref)) {
                PrefUtils.putString(noticeType, notice.title)
                if (isNoticeActive(notice)) {
                    showNoticeDialog(notice)
                    return true
                }
            }
        }
        return false
    }

    private fun showNoticeDialog(notice: NoticesModel.Notices) {
        // Marks a notice dialog as showing in AppSettings before it is displayed.
        AppSettings.getInstance().setNoticeDialogShowing(true)
        val dialog = ImageDialog(activity)
        dialog.bindNotices(notice)
        dialog.show()
    }

    private fun showPopupNoticeDialog(notice: NoticesModel.Notices) {
        // Same flag as showNoticeDialog, but the popup variant uses NoticeDialog with the
        // fragment's context.
        AppSettings.getInstance().setNoticeDialogShowing(true)
        val popupNoticeDialog = NoticeDialog(context)
        popupNoticeDialog.showNotice(notice)
        popupNoticeDialog.show()
    }

    //判断是否在有效范围内
    private fun isNoticeActive(notice: NoticesModel.Notices): Boolean {
        val now = System.currentTimeMillis()
        var active = false
        // A blank begin_at or end_at, or a date that fails to parse, leaves the notice inactive.
        if (StringUtils.isNoneBlank(notice.begin_at, notice.end_at)) {
            val beginAt = DateTimeHelper.parseDate(notice.begin_at, "yyyy-MM-dd")
            val endAt = DateTimeHelper.parseDate(notice.end_at, "yyyy-MM-dd")
            if (beginAt != null && endAt != null &&
                    (now >= beginAt.time) && (now < endAt.time)) {
                active = true
            }
        }
        return active
    }

    /**
     * 加载高手列表数据
     */
    private fun loadOrders(loadMore: Boolean) {
        // The flag selects the list: false builds the recommend request and true the master
        // request, each reading its current page counter.
        val apiSource = if (!loadMore) {
            ordersRequest()
        } else masterOrdersRequest()

        // Disposes any earlier pending list request so only the newest result reaches
        // updateOrders.
        mAdapterdisposables.clear()
        val disposable = apiSource
                .compose(RxSchedulers.applySchedulers())
                .subscribe(Consumer {
                    when (it) {
                        is ListsModel.OrderList -> {
                            updateOrders(it.orders, false)
                        }
                        is ListsModel.MasterOrderList -> {
                            updateOrders(it.orders, true)
                        }
                    }
                }, Consumer {
                    Log.e(className, "适配器数据: $loadMore," + it.localizedMessage)
                    // Rolls back the counter raised by the load-more listener so the next attempt
                    // asks for the same page again.
                    if (!loadMore) {
                        recommendPage--
                        mRecommendAdapter.loadMoreFail()
                    } else {
                        masterPage--
                        mMasterAdapter.loadMoreFail()
                    }
                    // Also ends any running refresh spinner as failed.
                    mRootView.ndfl_dsrl_refresh.finishRefresh(false)
                }, Action {
                    Log.d(className, "适配器数据:$loadMore, 结束")
                    mRootView.ndfl_dsrl_refresh.finishRefresh(true)
                })
        // Kept in mAdapterdisposables so the next list load can cancel it, and also registered
        // through addDisposable.
        mAdapterdisposables.add(disposable)
        addDisposable(disposable)
    }

    /**
     * Page 1 replaces the list and later pages append. Example: on recommendPage 2, 7 orders end
     * load-more and grow the list by 7, while 10 orders mark load-more complete so the next page
     * can be requested.
     */
    private fun updateOrders(orders: MutableList<OrderModel>?, masterOrder: Boolean) {
        Log.d(className, "类型:" + masterOrder + ", " + orders)
        if (!masterOrder) {
            if (recommendPage == 1) {
                mRecommenOrderList.clear()
                if (ObjectUtils.isEmpty(orders)) mRecommendAdapter.showNoDataText()
            }
            // A null list returns here, after page 1 has already been cleared, and skips the
            // load-more state update.
            orders ?: return
            if (orders.size < 10) {
                mRecommendAdapter.loadMoreEnd(true)
            } else mRecommendAdapter.loadMoreComplete()
            mRecommenOrderList.addAll(orders)
            mRecommendAdapter.notifyDataSetChanged()
        } else {
            if (masterPage == 1) {
                mMasterOrderList.clear()
                if (ObjectUtils.isEmpty(orders)) mMasterAdapter.showNoDataText()
            }
            orders ?: return
            if (orders.size < 10) {
                mMasterAdapter.loadMoreEnd(true)
            } else mMasterAdapter.loadMoreComplete()
            mMasterOrderList.addAll(orders)
            mMasterAdapter.notifyDataSetChanged()
        }
    }

    //请求热门交易
    private fun productsRequest(): Observable<ListsModel.ProductsList> {
        val service = getRetrofit().create(ProductApi.ProductService::class.java)
        // Always asks with the fixed argument 1.
        return service.getHotProductsRx( 1)
    }

    //请求排行榜
    private fun competitionRequest(): Observable<ListsModel.TradingCompetitionUserList> {
        val service = getRetrofit().create(TradingCompetitionApi.TradingCompetitionService::class.java)
        return service.observeRecommendedUsers(mCompetitionParams)
    }

    //请求每日竞猜
    private fun quizRequest(): Observable<ApiQuizzes>? {
        val apiService = getRetrofit().create(AppApi.AppService::class.java)
        return apiService.getTodayQuiz( )
    }

    //请求Banner
    private fun bannerRequest(): Observable<BannerModel>? {
        val apiService = getRetrofit().create(AppApi.AppService::class.java)
        return apiService.appBanners
    }

    //请求当前高手
    private fun masterOrdersRequest(): Observable<ListsModel.MasterOrderList> {
        // The page is copied from masterPage each time the request is built, so callers must set
        // masterPage first.
        mMasterParams["page"] = masterPage
        val service = getRetrofit().create(TransactionApi.TransactionService::class.java)
        return service.getOrderFeeds(mMasterParams)
    }

    //请求推荐高手
    private fun ordersRequest(): Observable<ListsModel.OrderList> {
        mRecommendParams["page"] = recommendPage
        val service = getRetrofit().create(TransactionApi.TransactionService::class.java)
        return service.getFollowOrderFeeds(mRecommendParams)
    }

    //请求通知数据
    private fun noticesRequest(): Observable<NoticesModel> {
        // A new map on each call: always the first page of 10 notices.
        val params = HashMap<String, Any>()
        params["per_page"] = 10
        params["page"] = 1
        val apiService = getRetrofit().create(AppApi.AppService::class.java)
        return apiService.getNoticesRx(params)
    }

    private fun getRetrofit(): Retrofit {
        val cache = HistoryCache.getInstance()
        // The Retrofit instance comes from HistoryCache and depends on the current auth token,
        // which is null when signed out.
        return cache.getRetrofit(currentUser?.authentication_token)
    }

    /**
     * 应用Banner背景色和ToolBar底色
     */
    fun applyBannerColor(banner: BannerModel.BannersEntity) {
        try {
            var color1: Int
            var color2: Int
            val bgColorArr = banner.bgColorArr
            // With bgColorArr present, its first two entries are used; an array shorter than two
            // throws, and the catch below reports it without changing colors.
            if (bgColorArr != null) {
                color1 = bgColorArr[0]
                color2 = bgColorArr[1]
            } else {
                val shadow = banner.shadow
                // shadow is used only when it has exactly two entries; otherwise a fixed fallback
                // pair applies.
                if (shadow == null || shadow.size != 2) {
                    color1 = Color.parseColor("#7D87FF")
                    color2 = Color.parseColor("#BC9EF9")
                } else {
                    color1 = shadow[0]
                    color2 = shadow[1]
                }
            }
            // Needs mMainActivity, which initToolbar sets, so this must not run before
            // onCreateView.
            mMainActivity.discoveryBorderLayout.setShaderColor(intArrayOf(color1, color2))
        } catch (e: Exception) {
            CrashReporter.report(e)
        }
    }

    companion object {
    }
}
