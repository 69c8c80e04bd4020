/*
 * Lists the user's notification categories, one row per category with an icon, a name, an unread
 * count, the latest content and a relative time, and opens a per-category detail screen on tap.
 * onCreate builds the top bar, the adapter over mSysNotifyModelList, the listeners and an RxBus
 * subscription, then starts a refresh. Both the pull-down listener and every SysMsgLoadedEvent
 * call loadMessages, whose response handleMessages writes into the shared list. The adapter and
 * the click handler read that same list instance, so tap positions line up with rows.
 */
package com.solbetia.xcfd.ui.activity.kt

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.solbetia.app.R
import com.solbetia.xcfd.adapter.MBaseQuickAdapter
import com.solbetia.xcfd.network.ResponseCallback
import com.solbetia.xcfd.model.HeaderModel
import com.solbetia.xcfd.model.ListsModel
import com.solbetia.xcfd.model.SysNotifyModel
import com.solbetia.xcfd.model.UserModel
import com.solbetia.xcfd.ui.activity.ExtendBaseActivity
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration
import com.solbetia.xcfd.util.DateTimeHelper
import com.solbetia.xcfd.util.ImageLoader2
import com.solbetia.xcfd.util.RxBus
import com.solbetia.xcfd.util.TimeUtils2
import com.solbetia.xcfd.event2.SysMsgLoadedEvent
import com.solbetia.xcfd.net.api.NotificationApi
import java.util.Date

class MsgCenterActivity : ExtendBaseActivity() {
    /**
     * Shared with the adapter and refilled in place by handleMessages; it is never reassigned.
     */
    val mSysNotifyModelList : ArrayList<SysNotifyModel> by lazy { ArrayList<SysNotifyModel>() }
    /**
     * Set in initAdapter, which must run before initListeners registers the item click on it.
     */
    lateinit var mMBaseQuickAdapter: MBaseQuickAdapter<SysNotifyModel, BaseViewHolder>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When checkUnLogin returns true, onCreate returns before setContentView, so nothing below
        // runs.
        if(checkUnLogin()) return

        setContentView(R.layout.activity_msg_center)

        initTopBar()
        initAdapter()
        initListeners()
        // Subscribed after the adapter exists, since each event leads to loadMessages and then an
        // adapter notify.
        subscribeRxBus()

        val freshLayout = findViewById<DefSmartRefreshLayout>(R.id.amcsrl_fresh)
        freshLayout.autoRefresh()
    }

    // reload the list whenever a refresh event is posted
    private fun subscribeRxBus() {
        // The event's contents are ignored: any SysMsgLoadedEvent triggers a full reload of the
        // category list.
        addDisposable(RxBus.getInstance().subscribe(SysMsgLoadedEvent::class.java) {
            event :SysMsgLoadedEvent -> loadMessages()
        })
    }

    private fun initTopBar() {
        val name = findViewById<TextView>(R.id.tv_top_name) as TextView
        name.text = "消息中心"
    }


    private fun initAdapter() {
        mMBaseQuickAdapter = object : MBaseQuickAdapter<SysNotifyModel, BaseViewHolder>
        (R.layout.item_activity_msg_center,mSysNotifyModelList,mContext) {
            override fun convert(helper: BaseViewHolder, item: SysNotifyModel) {
                bindItem(helper,item)
            }

            private fun bindItem(helper: BaseViewHolder, item: SysNotifyModel) {
                val iv_MsgCenter_img = helper.itemView.findViewById<ImageView>(R.id.iamc_tv_MsgCenter_img) as ImageView
                val tv_MsgCenter_title = helper.itemView.findViewById<TextView>(R.id.iamc_tv_MsgCenter_title) as TextView
                val tv_MsgCenter_unreadMsg = helper.itemView.findViewById<TextView>(R.id.iamc_tv_MsgCenter_unreadMsg) as TextView
                val tv_MsgCenter_msg = helper.itemView.findViewById<TextView>(R.id.iamc_tv_MsgCenter_msg) as TextView
                val tv_MsgCenter_time = helper.itemView.findViewById<TextView>(R.id.iamc_tv_MsgCenter_time) as TextView

                // Both the icon resource and the title come from the same new_category value
                // through SysNotifyModel helpers, so each category keeps a matching icon and name.
                val resId : Int = SysNotifyModel.getNewCategoryResId(item.new_category)
                ImageLoader2.loadAvatar(mContext,
                        resId,
                        iv_MsgCenter_img
                )
                tv_MsgCenter_title.text = SysNotifyModel.getNewCategoryName(item.new_category)

                // A count of 3 shows "[3]" followed by the suffix text. Zero or less blanks the
                // text and hides the view, so a recycled row never keeps an earlier count.
                if (item.new_category_unread_cnt > 0) {
                    tv_MsgCenter_unreadMsg.text ="["+item.new_category_unread_cnt+"]"+"条新消息"
                    tv_MsgCenter_unreadMsg.visibility = View.VISIBLE
                }else{
                    tv_MsgCenter_unreadMsg.text =""
                    tv_MsgCenter_unreadMsg.visibility = View.GONE
                }

                tv_MsgCenter_msg.text = item.content

                // Starts empty so that, when parseIsoDateTime yields null, the time view shows
                // nothing instead of a value left from a recycled row.
                var stringDate =  ""
                val date: Date? = DateTimeHelper.parseIsoDateTime(item.created_at)
                if (date != null)
                    stringDate  = TimeUtils2.getFriendlyTimeSpanByNow(date)
                tv_MsgCenter_time.text = stringDate

            }
        }

        // The list uses a vertical linear layout with skinned dividers and the adapter built
        // above.
        val mListView= findViewById<RecyclerView>(R.id.amcrv_listview) as RecyclerView
        mListView.layoutManager = LinearLayoutManager(mContext!!)
        //设置分割线
        mListView.addItemDecoration(SkinDividerDecoration(mContext!!))
        mListView.adapter = mMBaseQuickAdapter!!
    }



    private fun initListeners() {
        findViewById<View>(R.id.ib_top_left).setOnClickListener { v -> finish() }

        val freshLayout= findViewById<DefSmartRefreshLayout>(R.id.amcsrl_fresh)
        freshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadMessages()
            }
        })

        mMBaseQuickAdapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = mSysNotifyModelList!![position]
                // Only the row's new_category is passed on; the detail screen is opened by
                // category, not by a specific notification.
                MsgCenterDetailsActivity.start(mContext!!,item.new_category)
            }
        })
    }

    private fun loadMessages() {
        val user: UserModel? = getCurrentUser()

        // The token is read through a safe call, so with no current user the request is still
        // sent, with a null token.
        val call_listMenus = NotificationApi.listMenus(user?.authentication_token,
                object : ResponseCallback<ListsModel.SysMsgList>() {
            override fun onResp(data: ListsModel.SysMsgList?, header: HeaderModel?) {
                handleMessages(data, header)
            }
        })
        addCall(call_listMenus)
    }

    private fun handleMessages(dataModel : ListsModel.SysMsgList? , header : HeaderModel?) {
        // The header is never consulted. After the finishing check, every response ends the
        // refresh, and any non-null notifications list replaces the rows.
        if (isFinishing()) return

        val freshLayout = findViewById<DefSmartRefreshLayout>(R.id.amcsrl_fresh)
        freshLayout.finishRefresh()

        // A missing payload leaves the list untouched; the refresh indicator has ended above.
        if (dataModel == null || dataModel.notifications == null)
            return

        // The whole list is replaced: 4 old categories followed by a response with 2 leave exactly
        // 2 rows.
        mSysNotifyModelList.clear()
        mSysNotifyModelList.addAll(dataModel.notifications)
        mMBaseQuickAdapter.notifyDataSetChanged()
    }
}
