/*
 * Shows the list of video sub-categories as styled rows. initData asks for a refresh, initNet
 * fetches the categories, and the response fills the adapter built in generateAdapter. Clicking a
 * row opens SubSolbetiaSchoolActivity for that row's category. The companion functions turn a
 * row's position into a border gradient, and its category into a name, slogan, icon and
 * viewer-count label.
 */
package com.solbetia.xcfd.ui.activity.kt

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.annotation.DrawableRes
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.solbetia.app.R
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter
import com.solbetia.xcfd.network.ResponseCallback
import com.solbetia.xcfd.model.ApiVideoCategory
import com.solbetia.xcfd.model.HeaderModel
import com.solbetia.xcfd.net.api.ContentApi
import com.solbetia.xcfd.ui.activity.SkinBaseRecycleActivity
import com.solbetia.xcfd.ui.widget.BorderLayout
import com.solbetia.xcfd.util.EventTracker
import com.solbetia.xcfd.util.NumberFormatUtil

class SolbetiaSchoolActivity : SkinBaseRecycleActivity() {
    /**
     * Assigned only in generateAdapter. Reading it before then, in initListener or the response
     * callback, throws UninitializedPropertyAccessException.
     */
    lateinit var mBaseRecyclerAdapter: BaseRecyclerAdapter<ApiVideoCategory.VideoSubCategoriesBean>

    override fun initData() {
        super.initData()
        autoRefresh()
    }

    override fun initNet() {
        super.initNet()
        val call = ContentApi.getVideoCategories(object : ResponseCallback<ApiVideoCategory>() {
            override fun onResp(response: ApiVideoCategory?, header: HeaderModel?) {
                // Drops a response that arrives while the page is closing, so no views of a
                // finishing activity are touched.
                if (isFinishing) {
                    return
                }
                // Stops the refresh indicator before the null checks, so it ends even when the
                // response is null or has no sub-categories. In those cases the list keeps its
                // current rows.
                stopRefreshing()
                val apiVideoCategory: ApiVideoCategory = response ?: return
                if (apiVideoCategory.video_sub_categories == null) {
                    return
                }
                mBaseRecyclerAdapter.setData(apiVideoCategory.video_sub_categories)
            }
        })
        addCall(call)
    }

    override fun initListener() {
        super.initListener()
        mBaseRecyclerAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<ApiVideoCategory.VideoSubCategoriesBean> {
            override fun onItemClick(holder: BaseViewHolder?, position: Int, bean: ApiVideoCategory.VideoSubCategoriesBean) {
                // Passes the row's category, which the sub-page reads back from its "id" extra.
                // The tracker gets the list position instead.
                SubSolbetiaSchoolActivity.start(mContext, bean.category)
                EventTracker.trackDiscoverySchool(mContext, position)
            }
        })
    }

    override fun setTitle(): CharSequence {
        return "新手教学"
    }

    override fun generateAdapter(): BaseRecyclerAdapter<ApiVideoCategory.VideoSubCategoriesBean> {
        // The border colour depends on the row position, while the text and icon depend on the
        // category. If categories come back out of order they can disagree: position 1 holding
        // category 2 gets the orange-red border with the "终极大佬" label.
        mBaseRecyclerAdapter = object : BaseRecyclerAdapter<ApiVideoCategory.VideoSubCategoriesBean>(this@SolbetiaSchoolActivity, null, R.layout.item_activity_solbetia_school) {
            override fun onBindHolder(holder: BaseViewHolder?, position: Int, data: ApiVideoCategory.VideoSubCategoriesBean?, extra: Any?) {
                val bl_container = holder?.getView<BorderLayout>(R.id.iats_bl_container)
                val tv_name = holder?.getView<TextView>(R.id.iats_tv_name)
                val tv_desc = holder?.getView<TextView>(R.id.iats_tv_desc)
                val iv_icon = holder?.getView<ImageView>(R.id.iats_iv_icon)
                val tv_nums = holder?.getView<TextView>(R.id.iats_tv_nums)
                // Null when the row has no data. Every helper then takes its fallback branch,
                // giving "其它", "探索其它信息", the first icon and "0人学习".
                val category: Int? = data?.category
                //边框渐变色
                bl_container?.setShaderColor(getGradientColors(position))
                tv_name?.text = getLevelName(category)
                tv_desc?.text = getLevelSlogan(category)
                iv_icon?.setBackgroundResource(getLevelIcon(category))
                tv_nums?.text = getVideoCountText(data?.videos_play_count)
            }
        }

        return mBaseRecyclerAdapter
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, SolbetiaSchoolActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * 渐变色
         */
        fun getGradientColors(pos: Int): IntArray {
            // Positions 0 to 2 each get their own pair. Any other position, including 3 and
            // beyond, reuses position 1's orange-red pair.
            return when (pos) {
                0 -> {
                    intArrayOf(parseColor("#C29AFF"), parseColor("#737EEB"))
                }
                1 -> {
                    intArrayOf(parseColor("#FFA067"), parseColor("#CE3747"))
                }
                2 -> {
                    intArrayOf(parseColor("#F4ABF1"), parseColor("#72ADFF"))
                }

                else -> intArrayOf(parseColor("#FFA067"), parseColor("#CE3747"))
            }
        }

        /**
         * Returns white if parsing throws on a malformed string, so a bad colour never breaks
         * binding.
         */
        fun parseColor(color: String): Int {
            return try {
                Color.parseColor(color)
            } catch (e: Exception) {
                Color.parseColor("#ffffff")
            }

        }

        /**
         * 名称
         */
        fun getLevelName(category: Int?): String {
            return when (category) {
                0 -> "新手入门"
                1 -> "高手进阶"
                2 -> "终极大佬"
                else -> "其它"
            }
        }

        /**
         * 口号
         */
        fun getLevelSlogan(category: Int?): String {
            return when (category) {
                0 -> "你不懂的，都在这里"
                1 -> "掌握这些，赚钱更轻松"
                2 -> "只有真正的大佬才能从这里走出去"
                else -> "探索其它信息"
            }
        }

        @DrawableRes
        fun getLevelIcon(category: Int?): Int {
            // Starts at category 0's icon, so null or unknown categories, such as 7, show the
            // first icon.
            var  resId = R.drawable.study_ico_01_skin
            when (category) {
                0 -> resId =  R.drawable.study_ico_01_skin
                1 -> resId =  R.drawable.study_ico_02_skin
                2 -> resId =  R.drawable.study_ico_03_skin
            }
            return resId
        }

        /**
         * 构造学习人数文字
         */
        fun getVideoCountText(videocount: Int?): String {
            val formatCount: String
            // A null count produces "0", giving "0人学习". Non-null counts are formatted with zero as
            // the first argument before the suffix is added.
            if (videocount == null) {
                formatCount = 0.toString()
            } else {
                formatCount = NumberFormatUtil.formatFixed(0, videocount.toDouble())
            }

            return formatCount + "人学习"
        }
    }
}
