/*
 * Shows the signed-in user's gift orders in a pull-to-refresh list and opens a detail screen for a
 * tapped order. onCreate sends a logged-out user to the login screen and finishes. Otherwise it
 * builds the top bar, the adapter over mDataList and the listeners, then starts a refresh whose
 * listener calls loadGiftList. The response reaches handleOrders, which ends the refresh and
 * refills mDataList before notifying the adapter. The adapter wraps that same list instance, so
 * refilling it in place is what changes the rows.
 */
package com.solbetia.xcfd.ui.activity.kt

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.solbetia.app.R
import com.solbetia.xcfd.adapter.MBaseQuickAdapter
import com.solbetia.xcfd.network.ResponseCallback
import com.solbetia.xcfd.model.BaseModel
import com.solbetia.xcfd.model.GiftOrderModel
import com.solbetia.xcfd.model.HeaderModel
import com.solbetia.xcfd.model.ListsModel
import com.solbetia.xcfd.model.UserModel
import com.solbetia.xcfd.ui.activity.ExtendBaseActivity
import com.solbetia.xcfd.ui.activity.GiftOrderDetailActivity
import com.solbetia.xcfd.ui.activity.LoginRegisterActivity
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration
import com.solbetia.xcfd.util.PageParams
import com.solbetia.xcfd.util.RxBus
import com.solbetia.xcfd.util.TimeUtils2
import com.solbetia.xcfd.net.api.GiftApi

class GiftListActivity : ExtendBaseActivity() {

    /**
     * The adapter is built over this exact instance, so updates must clear and refill it rather
     * than assign a new list.
     */
    val mDataList: MutableList<GiftOrderModel> by lazy { mutableListOf<GiftOrderModel>() }
    /**
     * Assigned in initAdapter; reading it earlier throws UninitializedPropertyAccessException,
     * which is why initAdapter runs before initListeners.
     */
    lateinit var mMBaseQuickAdapter: MBaseQuickAdapter<GiftOrderModel, BaseViewHolder>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_gift_list)

        // A logged-out user leaves here before the adapter, listeners or refresh exist, so no
        // request is ever started for them.
        if (checkUnLogin()) {
            //需要登录，跳到登陆页面
            LoginRegisterActivity.start(mContext)
            finish()
            return
        }

        initTopBar()
        initAdapter()
        initListeners()

        val freshLayout = findViewById<DefSmartRefreshLayout>(R.id.asl_fresh)
        // Starting the refresh here lets the listener registered in initListeners perform the
        // first load, so initial and pull-down loads share one path.
        freshLayout.autoRefresh()
    }

    private fun initTopBar() {
        val name = findViewById<TextView>(R.id.tv_top_name) as TextView
        name.text = "领取记录"
        findViewById<View>(R.id.ib_top_left).setOnClickListener { v -> finish() }
    }

    private fun initListeners() {
        mMBaseQuickAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The position indexes mDataList directly; it matches the rows because the adapter
                // displays this same list.
                val item = mDataList!![position]
                // the detail screen picks the selected order up from the bus
                RxBus.getInstance().postSticky(item)
                startActivityForResult(Intent(mActivity, GiftOrderDetailActivity::class.java), 1)
            }
        })

        val freshLayout = findViewById<DefSmartRefreshLayout>(R.id.asl_fresh)
        freshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadGiftList()
            }
        })
    }

    private fun initAdapter() {
        mMBaseQuickAdapter = object : MBaseQuickAdapter<GiftOrderModel, BaseViewHolder>
        (R.layout.item_activity_gift_list, mDataList, mContext) {
            override fun convert(helper: BaseViewHolder, item: GiftOrderModel) {
                bindItem(helper, item)
            }

            private fun bindItem(helper: BaseViewHolder, item: GiftOrderModel) {
                val tv_name = helper.itemView.findViewById<TextView>(R.id.iagl_tv_name) as TextView
                val tv_date = helper.itemView.findViewById<TextView>(R.id.iagl_tv_date) as TextView
                val tv_state = helper.itemView.findViewById<TextView>(R.id.iagl_tv_state) as TextView

                tv_name.setText(item.name)
                // created_at is turned into a timestamp and then rendered as a span relative to
                // now, so the text depends on when the row is bound.
                tv_date.setText(
                        TimeUtils.getFriendlyTimeSpanByNow(TimeUtils2.toTimestamp(item.created_at)))
                tv_state.setText(item.statusName)

            }
        }

        val listview = findViewById<RecyclerView>(R.id.asl_listview)
        listview.layoutManager = LinearLayoutManager(mContext!!)
        listview.addItemDecoration(SkinDividerDecoration(mContext!!))
        listview.adapter = mMBaseQuickAdapter
    }

    private fun loadGiftList() {
        // With no current user, no request is made.
        val user: UserModel? = getCurrentUser()
        if (user == null)
            return

        // Sends the user's token with the shared paging parameters from PageParams; successful
        // responses go to handleOrders.
        val call_listGiftOrders = GiftApi.listGiftOrders(mActivity!!, user!!.authentication_token, PageParams.getInstance().getParams(), object : ResponseCallback<ListsModel.GiftOrders>() {
            override fun onResp(data: ListsModel.GiftOrders?, header: HeaderModel) {
                handleOrders(data, header)
            }

            override fun handleErr(baseModel: BaseModel, code: Int) {
                // Once the activity is finishing, the default error handling is skipped, so no
                // error feedback is shown for a closing screen.
                if (this@GiftListActivity.isFinishing) return
                super.handleErr(baseModel, code)
            }
        })
        addCall(call_listGiftOrders)
    }

    private fun handleOrders(dataModel: ListsModel.GiftOrders?, header: HeaderModel) {
        // The response arrives asynchronously, so both checks stop view work after the screen has
        // begun closing.
        if (isActivityFinish) return
        if (isFinishing) return

        if (!header.success) {
            findViewById<DefSmartRefreshLayout>(R.id.asl_fresh).finishRefresh()
            return
        }

        val asl_fresh = findViewById<DefSmartRefreshLayout>(R.id.asl_fresh)
        // Ends the refresh on success; a failed header ends it above.
        asl_fresh.finishRefresh()

        // A null payload, a null gift_orders or an empty list all lead to the no-data text.
        if (dataModel?.gift_orders == null || dataModel!!.gift_orders.isEmpty()) {

            mMBaseQuickAdapter.showNoDataText()
            return
        }

        // The rows are replaced, not appended: 3 old orders followed by a response with 5 leave
        // exactly 5 rows.
        mDataList.clear()
        mDataList!!.addAll(dataModel!!.gift_orders)
        mMBaseQuickAdapter.notifyDataSetChanged()
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, GiftListActivity::class.java))
        }
    }
}
