/*
 * Lists the videos of a single category. The category arrives as the "id" extra written by start.
 * It serves as the request filter, the page title and the tag on every row, and it is passed to
 * the player when a video is clicked. As on the category page, the lateinit adapter must be
 * created in generateAdapter before the response or the listener use it.
 */
package com.solbetia.xcfd.ui.activity.kt

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.solbetia.topholdlib.ui.view.CommonShapeButton
import com.solbetia.app.R
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter
import com.solbetia.xcfd.network.ResponseCallback
import com.solbetia.xcfd.model.HeaderModel
import com.solbetia.xcfd.model.VideoListModel
import com.solbetia.xcfd.model.VideoModel
import com.solbetia.xcfd.net.api.ContentApi
import com.solbetia.xcfd.ui.activity.SkinBaseRecycleActivity
import com.solbetia.xcfd.ui.activity.VideoPlayerActivity
import com.solbetia.xcfd.util.IntentExtras

class SubSolbetiaSchoolActivity : SkinBaseRecycleActivity() {

    /**
     * Stays 0 when the extra is missing, so a missing extra shows category 0 ("入门"). Only
     * getBundleExtras writes it.
     */
    var category: Int = 0
        private set
    lateinit var mBaseRecyclerAdapter: BaseRecyclerAdapter<VideoModel>

    override fun getBundleExtras(extras: Bundle) {
        super.getBundleExtras(extras)
        // Reads from the activity's intent rather than the passed bundle. The key "id" must match
        // the one written in start.
        category = IntentExtras.getIntExtra(intent, "id", 0)
    }

    override fun initView() {
        super.initView()
    }

    override fun initData() {
        super.initData()
        autoRefresh()

    }

    override fun initNet() {
        super.initNet()
        // Sets the filter on every run of initNet, so each request asks for this page's category.
        params["q[sub_category_eq]"] = category
        val call = ContentApi.listVideos(params,
                object : ResponseCallback<VideoListModel>() {
                    override fun onResp(response: VideoListModel?, header: HeaderModel?) {
                        if (isFinishing) {
                            return
                        }
                        stopRefreshing()
                        // Unlike the category page, this page also rejects responses whose header
                        // is missing or whose success flag is not exactly true; a null flag counts
                        // as failure. By then the refresh indicator has already been stopped.
                        if (header == null || header.success != true) {
                            return
                        }
                        val videoListModel: VideoListModel = response ?: return
                        if (videoListModel.videos == null) {
                            return
                        }

                        // hasMore and page are read from the header, which is why a null header
                        // was rejected above.
                        mBaseRecyclerAdapter.setData(videoListModel.videos, header.hasMore, header.page)
                    }
                })
        addCall(call)
    }

    override fun initListener() {
        super.initListener()
        mBaseRecyclerAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<VideoModel> {
            override fun onItemClick(holder: BaseViewHolder?, position: Int, bean: VideoModel) {
                // Hands the player the video id, this page's category and true.
                VideoPlayerActivity.start(mContext, bean.id, category, true)
            }
        })
    }

    /**
     * Uses the short names such as "入门" rather than the longer labels shown on the category list.
     */
    override fun setTitle(): CharSequence {
        return getCategoryName(category)
    }

    override fun generateAdapter(): BaseRecyclerAdapter<VideoModel> {
        mBaseRecyclerAdapter = object : BaseRecyclerAdapter<VideoModel>(this@SubSolbetiaSchoolActivity, null, R.layout.item_activity_sub_solbetia_school) {
            override fun onBindHolder(holder: BaseViewHolder?, position: Int, data: VideoModel, extra: Any?) {
                val csb_type = holder?.getView<CommonShapeButton>(R.id.iasts_csb_type)
                val tv_title = holder?.getView<TextView>(R.id.iasts_tv_title)
                val tv_desc = holder?.getView<TextView>(R.id.iasts_tv_desc)
                //课程
                csb_type?.text = getCategoryName(category)
                //名称
                tv_title?.text = data.title
                //描述
                tv_desc?.text = data.description
            }
        }
        return mBaseRecyclerAdapter
    }


    companion object {
        fun start(context: Context, category: Int) {
            val intent = Intent(context, SubSolbetiaSchoolActivity::class.java)
            intent.putExtra("id", category)
            context.startActivity(intent)
        }

        /**
         * Uses the same 0, 1, 2 mapping as the category list's getLevelName, and any other value,
         * for example 5, gives "其它".
         */
        fun getCategoryName(category: Int): String {
            var s = "其它"
            when (category) {
                0 -> s = "入门"
                1 -> s = "进阶"
                2 -> s = "终极"
            }
            return s
        }
    }
}
