/*
 * Shows one category of system notifications as a pull-to-refresh, paged list. The category
 * arrives as an int extra: start writes it and getBundleExtras reads it. It picks both the screen
 * title and the new_category request parameter. A refresh resets page to 1 and load-more raises
 * it, and both go through requestNotifications. Its callback clears or appends to
 * mSysNotifyModelList, the list the adapter renders, and sets the adapter's load-more state.
 */
package com.solbetia.xcfd.ui.activity.kt

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageButton
import android.widget.TextView
import com.blankj.utilcode.util.ObjectUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.solbetia.app.R
import com.solbetia.xcfd.adapter.MBaseQuickAdapter
import com.solbetia.xcfd.network.ResponseCallback
import com.solbetia.xcfd.event2.SysMsgLoadedEvent
import com.solbetia.xcfd.model.HeaderModel
import com.solbetia.xcfd.model.ListsModel
import com.solbetia.xcfd.model.SysNotifyModel
import com.solbetia.xcfd.net.api.NotificationApi
import com.solbetia.xcfd.ui.activity.ExtendBaseActivity
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout
import com.solbetia.xcfd.util.DateTimeHelper
import com.solbetia.xcfd.util.RxBus
import com.solbetia.xcfd.util.TimeUtils2
import java.util.ArrayList
import java.util.HashMap

class MsgCenterDetailsActivity : ExtendBaseActivity() {
    /**
     * Assigned in initRecyclerView, which must run before initListeners attaches the load-more and
     * click listeners to it.
     */
    lateinit var mMBaseQuickAdapter: MBaseQuickAdapter<SysNotifyModel, BaseViewHolder>
    /**
     * Page number sent with the next request; when it is 1 the callback replaces the list instead
     * of appending to it.
     */
    var page: Int = 1
    private var category: Int = 0
    val mSysNotifyModelList by lazy { ArrayList<SysNotifyModel>() }

    override fun getBundleExtras(extras: Bundle) {
        super.getBundleExtras(extras)
        // Bundle.getInt yields 0 when the extra is absent, so category then stays 0.
        category = extras.getInt(categoryIntentKey)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When checkUnLogin returns true, onCreate returns before any layout, adapter or listener
        // is set up.
        if (checkUnLogin()) return
        setContentView(R.layout.activity_msg_center_details)
        initTitle()
        initRecyclerView()
        initListeners()
        // Runs after initListeners so the refresh listener, which resets page and requests data,
        // is already attached.
        findViewById<DefSmartRefreshLayout>(R.id.amcsrl_fresh).run {
            this.autoRefresh()
        }
    }

    private fun initTitle() {
        findViewById<TextView>(R.id.tv_top_name).run {
            text = SysNotifyModel.getNewCategoryName(category)
        }
    }

    private fun initRecyclerView() {
        // The adapter is built over mSysNotifyModelList itself, so rows added to or cleared from
        // that list show after notifyDataSetChanged.
        mMBaseQuickAdapter = object : MBaseQuickAdapter<SysNotifyModel, BaseViewHolder>(R.layout.item_activity_msg_center_details, mSysNotifyModelList, mContext) {
            override fun convert(helper: BaseViewHolder, item: SysNotifyModel) {
                val iamcd_tv_title = helper.getView<TextView>(R.id.iamcd_tv_title)
                val iamcd_tv_content = helper.getView<TextView>(R.id.iamcd_tv_content)
                val iamcd_tv_headTime = helper.getView<TextView>(R.id.iamcd_tv_headTime)

                iamcd_tv_title.text = SysNotifyModel.getNewCategoryName(item.new_category)
                iamcd_tv_content.text = item.content
                // The time text stays empty when parseIsoDateTime returns null for created_at.
                var time = ""
                DateTimeHelper.parseIsoDateTime(item.created_at)?.let {
                    time = TimeUtils2.getFriendlyTimeSpanByNow(it)
                }
                iamcd_tv_headTime.text = time
            }
        }
        findViewById<RecyclerView>(R.id.amcrv_listview).run {
            layoutManager = LinearLayoutManager(mContext)
            adapter = mMBaseQuickAdapter
        }
    }

    private fun initListeners() {
        findViewById<ImageButton>(R.id.ib_top_left).setOnClickListener { finish() }
        findViewById<DefSmartRefreshLayout>(R.id.amcsrl_fresh).setOnRefreshListener {
            page = 1
            requestNotifications()
        }
        mMBaseQuickAdapter.setOnLoadMoreListener(
                {
                    // The page is raised before the request and rolled back if it fails.
                    page++
                    requestNotifications()
                },
                findViewById<RecyclerView>(R.id.amcrv_listview)
        )
        // position indexes mSysNotifyModelList, the same list the adapter shows, and the tapped
        // model's goIntent gets the context.
        mMBaseQuickAdapter.setOnItemClickListener { adapter, view, position ->
            mSysNotifyModelList[position].goIntent(mContext)
        }
    }

    private fun requestNotifications() {
        // Each request carries the current page and the category chosen at launch.
        val params = HashMap<String, Any>()
        params["page"] = page
        params["new_category"] = category
        val callback = object : ResponseCallback<ListsModel.SysMsgList>() {
            override fun onResp(resp: ListsModel.SysMsgList?, headerModel: HeaderModel?) {
                // Responses that arrive while the activity is finishing are dropped before any
                // view is touched.
                if (isFinishing) return
                // A null body or list stops the spinner and leaves the list unchanged; a failed
                // load-more page is asked for again.
                if (resp?.notifications == null) {
                    findViewById<DefSmartRefreshLayout>(R.id.amcsrl_fresh).finishRefresh()
                    if (page > 1) {
                        page--
                        mMBaseQuickAdapter.loadMoreFail()
                    }
                    return
                }
                findViewById<DefSmartRefreshLayout>(R.id.amcsrl_fresh).finishRefresh()
                // A first page replaces whatever was loaded before.
                if (page == 1) {
                    mSysNotifyModelList.clear()
                }
                // An empty page ends load-more; on page 1 the list was just cleared, so the screen
                // empties after the notify below.
                if (ObjectUtils.isEmpty(resp.notifications)) {
                    mMBaseQuickAdapter.loadMoreEnd(true)
                } else {
                    mSysNotifyModelList.addAll(resp.notifications as Collection<SysNotifyModel>)
                    if (page == 1) {
                        mMBaseQuickAdapter.setNewData(mSysNotifyModelList)
                    }
                    // Elvis binds tighter than the comparison, so a missing header counts perPage
                    // as 0 and keeps load-more open. With perPage 20 and 7 rows returned, 20 > 7
                    // ends load-more; with 20 rows it completes and another page can be asked for.
                    if (headerModel?.perPage ?: 0 > resp.notifications.size) {
                        mMBaseQuickAdapter.loadMoreEnd(true)
                    } else {
                        mMBaseQuickAdapter.loadMoreComplete()
                    }
                }
                mMBaseQuickAdapter.notifyDataSetChanged()

                // Posted after every non-null response, including an empty page.
                RxBus.getInstance().post(SysMsgLoadedEvent())
            }
        }
        // addCall takes the call the API returns; the token is sent as null when there is no
        // current user.
        addCall(NotificationApi.listNotifications(callback, params, currentUser?.authentication_token))
    }

    companion object {
        /**
         * Shared by start and getBundleExtras so the sender and receiver of the extra use the same
         * key.
         */
        private var categoryIntentKey: String = "INTENT_NEW_CATEGORY"
        fun getIntentKey(): String = categoryIntentKey
        fun start(context: Context, category: Int) {
            Intent(context, MsgCenterDetailsActivity::class.java).run {
                putExtra(getIntentKey(), category)
                context.startActivity(this)
            }
        }
    }
}
