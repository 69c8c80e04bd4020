/*
 * Lists service contacts and opens a one-to-one chat when one is tapped. Opening the screen reads
 * the optional product_name and file_path extras, builds the adapter over mServiceList and starts
 * a refresh, whose listener asks TopicHelp.listAdminTopic for the list. Answers arrive on RxBus.
 * LIST_ADMIN or QUERY_PROFILE events reload the whole list from the ImUserUtil cache. SizeEvent
 * and MsgModel events replace only the row whose P2P topic id matches. The product name and file
 * path go to the first chat opened and are then cleared.
 */
package com.solbetia.xcfd.im.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.solbetia.app.R
import com.solbetia.xcfd.adapter.MBaseQuickAdapter
import com.solbetia.xcfd.event2.MessageTypeEvent
import com.solbetia.xcfd.event2.SizeEvent
import com.solbetia.xcfd.im.base.MessageType
import com.solbetia.xcfd.im.cache.ImUserInfo
import com.solbetia.xcfd.im.cache.ImUserUtil
import com.solbetia.xcfd.im.model.MsgModel
import com.solbetia.xcfd.im.ui.activity.P2PTopicActivity
import com.solbetia.xcfd.im.util.TopicHelp
import com.solbetia.xcfd.ui.activity.ExtendBaseActivity
import com.solbetia.xcfd.ui.widget.CircleImageView
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration
import com.solbetia.xcfd.util.ImageLoader2
import com.solbetia.xcfd.util.IntentExtras
import com.solbetia.xcfd.util.RxBus
import io.reactivex.functions.Consumer

/**
 * description：客服
 */

class ServiceListActivity : ExtendBaseActivity() {
    /**
     * The adapter is built over this same list instance. Rows are therefore changed here and then
     * announced with notify calls, not handed to the adapter again.
     */
    val mServiceList by lazy { ArrayList<ImUserInfo>() }
    /**
     * Assigned in iniAdapter, which must run before initListener and before any bus event reaches
     * the handlers in bindBus.
     */
    lateinit var mServiceAdapter: MBaseQuickAdapter<ImUserInfo, BaseViewHolder>
    /**
     * Forwarded to the next chat opened and then set to "". TextUtils.isEmpty treats "" as absent,
     * so the path is sent only once; the same holds for productName.
     */
    var filePath: String? = null
    var productName: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_list)

        productName = IntentExtras.getStringExtra(intent, "product_name")
        filePath = IntentExtras.getStringExtra(intent, "file_path")

        renderView()
        iniAdapter()
        initListener()
        bindBus()

        val defSmartRefreshLayout = findViewById<View>(R.id.asl_fresh) as DefSmartRefreshLayout
        // Runs after initListener, so the refresh listener that calls loadData is already set. The
        // spinner stops when a LIST_ADMIN or QUERY_PROFILE event arrives.
        defSmartRefreshLayout.autoRefresh()
    }

    private fun renderView() {
        val tvTopName = findViewById<View>(R.id.tv_top_name) as TextView
        tvTopName.text = "客服列表"
    }

    private fun iniAdapter() {
        mServiceAdapter = object : MBaseQuickAdapter<ImUserInfo, BaseViewHolder>(R.layout.item_activity_service_list, mServiceList, mContext) {
            override fun convert(viewHolder: BaseViewHolder, item: ImUserInfo) {

                val civIcon = viewHolder.getView<View>(R.id.iasl_civ_avatar) as CircleImageView
                val tvName = viewHolder.getView<View>(R.id.iasl_tv_name) as TextView
                val tvType = viewHolder.getView<View>(R.id.iasl_tv_type) as TextView
                val tvContent = viewHolder.getView<View>(R.id.iasl_tv_content) as TextView
                val tvTime = viewHolder.getView<View>(R.id.iasl_tv_time) as TextView
                val tvCount = viewHolder.getView<View>(R.id.iasl_tv_count) as TextView

                ImageLoader2.loadAvatar(this@ServiceListActivity.mContext, item.avatarUrl, civIcon)
                tvName.text = item.name
                tvType.text = "[官方]"

                val mMsgModel = item.mP2PMsgModel

                if (mMsgModel != null) {
                    tvContent.text = mMsgModel.content
                    // The time label uses the stored timestamp minus 5000 ms, so a message shows
                    // as 5 seconds older than recorded.
                    tvTime.text = TimeUtils.getFriendlyTimeSpanByNow(mMsgModel.timestamp - 5000)
                } else {
                    // Blank labels for a row with no last message, so a recycled view does not
                    // keep an earlier row's text.
                    tvContent.text = ""
                    tvTime.text = ""
                }
                if (item.unRead == 0) {
                    // INVISIBLE rather than GONE, so the badge keeps its space in the row. Any
                    // nonzero count is shown as is.
                    tvCount.visibility = View.INVISIBLE
                } else {
                    tvCount.visibility = View.VISIBLE
                    tvCount.text = item.unRead.toString()
                }
            }
        }
        val recyclerView = findViewById<View>(R.id.asl_listview) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        (findViewById<View>(R.id.asl_listview) as RecyclerView).addItemDecoration(SkinDividerDecoration(mContext))
        (findViewById<View>(R.id.asl_listview) as RecyclerView).adapter = mServiceAdapter

    }

    private fun initListener() {

        (findViewById<View>(R.id.ib_top_left) as ImageButton).setOnClickListener { finish() }
        (findViewById<View>(R.id.asl_fresh) as DefSmartRefreshLayout).setOnRefreshListener { loadData() }
        //消息
        mServiceAdapter.setOnItemClickListener { _, _, position ->
            val info = mServiceList[position]
            val intent = Intent(mContext, P2PTopicActivity::class.java)
            intent.putExtra("id", info.userID)
            // The chat topic id is derived from the user id. The bus handlers use the same
            // derivation to match events to rows.
            intent.putExtra("topic_id", TopicHelp.getP2PTopicId(info.userID))
            intent.putExtra("name", info.name)
            intent.putExtra("KEY_SERVICE", true)
            // Example: a screen opened with a file_path of "x" sends it with the first contact
            // tapped only. A second tap adds no file_path extra.
            if (!TextUtils.isEmpty(filePath)) {
                intent.putExtra("file_path", filePath)
                filePath = ""
            }
            if (!TextUtils.isEmpty(productName)) {
                intent.putExtra("product_name", productName)
                productName = ""
            }
            mContext.startActivity(intent)
        }
    }

    private fun loadData() {
        TopicHelp.listAdminTopic()
    }

    private fun bindBus() {
        addDisposable(RxBus.getInstance().subscribe(MessageTypeEvent::class.java, Consumer<MessageTypeEvent> { messageTypeEvent ->
            when (messageTypeEvent.messageType) {
                // Both event types rebuild the list from the cache and stop the refresh spinner.
                // All other message types are ignored.
                MessageType.LIST_ADMIN -> {
                    loadAdapterData()
                    findViewById<DefSmartRefreshLayout>(R.id.asl_fresh).finishRefresh()
                }
                MessageType.QUERY_PROFILE -> {
                    loadAdapterData()
                    findViewById<DefSmartRefreshLayout>(R.id.asl_fresh).finishRefresh()
                }
                else -> {}
            }
        })
        )


        // replace the entry whose P2P topic was updated
        addDisposable(RxBus.getInstance().subscribeSticky(SizeEvent::class.java) { sizeEvent ->
            val topicId = sizeEvent.topicId
            // Sticky subscription, so the most recent SizeEvent is replayed on subscribe.
            // Its topic id is compared with each row's. Only rows whose derived P2P
            // topic matches are replaced, and only when the cache returns an entry.
            for (i in mServiceList.indices) {
                if (TopicHelp.getP2PTopicId(mServiceList[i].userID) == topicId) {
                    val serviceListByTopicId = ImUserUtil.get().getServiceListByTopicId(topicId)
                    if (serviceListByTopicId != null) {
                        mServiceList[i] = serviceListByTopicId
                        mServiceAdapter!!.notifyItemChanged(i)
                    }
                }
            }
        })

        // Not sticky, so only messages that arrive while subscribed count. Each matching row is
        // re-read from the cache, and so it shows the cache's current entry.
        addDisposable(RxBus.getInstance().subscribe(MsgModel::class.java) { msgModel ->
            val topicID = msgModel.topicID
            for (i in mServiceList.indices) {
                if (TopicHelp.getP2PTopicId(mServiceList[i].userID) == topicID) {
                    val serviceListByTopicId = ImUserUtil.get().getServiceListByTopicId(topicID)
                    if (serviceListByTopicId != null) {
                        mServiceList[i] = serviceListByTopicId
                        mServiceAdapter!!.notifyItemChanged(i)
                    }
                }
            }
        })
    }

    /**
     * Rebuilds the list from the cache's serviceList. When that list is null or empty, the old
     * rows stay in mServiceList and the adapter only shows its empty text.
     */
    private fun loadAdapterData() {
        val serviceList = ImUserUtil.get().serviceList
        if (serviceList == null || serviceList.isEmpty()) {
            mServiceAdapter!!.showEmptyText()
            return
        }
        // Clearing and refilling, instead of assigning a new list, keeps the list object the
        // adapter holds.
        mServiceList.clear()
        mServiceList.addAll(serviceList)
        mServiceAdapter!!.notifyDataSetChanged()
    }
}
