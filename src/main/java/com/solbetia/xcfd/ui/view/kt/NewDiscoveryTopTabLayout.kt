/*
 * A row of four shortcut tiles (sign-in, school, investment opportunities and competition) with a
 * "new" marker on the opportunities tile. loadMarket requests market articles filtered to category
 * 2 and sorted newest first. The callback then shows new_view when the first article differs from
 * the id stored under "new_market_id" and was published today. Tapping the opportunities tile
 * stores that article's id and hides the marker, so the same article does not bring the marker
 * back on a later load.
 */
package com.solbetia.xcfd.ui.view.kt

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.solbetia.app.R
import com.solbetia.xcfd.network.ResponseCallback
import com.solbetia.xcfd.model.HeaderModel
import com.solbetia.xcfd.model.MarketArticles
import com.solbetia.xcfd.model.MarketArticlesModel
import com.solbetia.xcfd.net.api.AppApi
import com.solbetia.xcfd.ui.activity.InvestmentOpportunitiesActivity
import com.solbetia.xcfd.ui.activity.SignInActivity
import com.solbetia.xcfd.ui.activity.kt.CompetitionActivity
import com.solbetia.xcfd.ui.activity.kt.SolbetiaSchoolActivity
import com.solbetia.xcfd.util.DateTimeHelper
import com.solbetia.xcfd.util.EventTracker
import com.solbetia.xcfd.util.PageParams
import org.apache.commons.lang3.time.DateUtils
import kotlinx.android.synthetic.main.new_discovery_top_tab.*
import retrofit2.Call
import java.util.Date

class NewDiscoveryTopTabLayout : FrameLayout {
    var marketCall: Call<MarketArticlesModel>? = null
    var marketParams = PageParams.getInstance().params(1, 1)
    internal var marketArticlesCallback: ResponseCallback<MarketArticlesModel>?
    var marketArticles: MarketArticles? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs,  0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.new_discovery_top_tab, this)
        setListeners()
        // The query filters category_eq to 2 and sorts by published_at descending, so element 0 of
        // the result is the most recent article.
        marketParams.put("q[category_eq]", 2)
        marketParams.put("q[s]", "published_at desc")

        marketArticlesCallback = object : ResponseCallback<MarketArticlesModel>() {
            override fun onResp(model: MarketArticlesModel?, header: HeaderModel) {
                // This requires the view to be created with an Activity context, because the cast
                // fails otherwise. Responses that arrive while the Activity is finishing are
                // dropped.
                if ((context as Activity).isFinishing) {
                    return
                }
                // Null or empty responses leave both marketArticles and the marker unchanged.
                if (model == null || model.market_articles == null || model.market_articles.isEmpty()) {
                    return
                }
                marketArticles = model!!.market_articles.get(0)
                // -1 is returned when no article has been seen yet, so any real id counts as new.
                val new_market_id = com.solbetia.xcfd.util.PrefUtils.getInt("new_market_id", -1)
                val published_date = DateTimeHelper.parseIsoDateTime(marketArticles!!.published_at)
                val current_date = Date()
                // The callback can only show the marker, never hide it. With 41 stored, article 42
                // published today shows it; if 42 was published yesterday, or 42 is already
                // stored, the marker stays as it was.
                if (marketArticles!!.id != new_market_id && DateUtils.isSameDay(current_date, published_date)) {
                    new_view.setVisibility(View.VISIBLE)
                }
            }
        }
    }

    private fun setListeners() {
        //签到
        ndtt_fl_sign.setOnClickListener(object : OnClickListener{
            override fun onClick(v: View?) {
                SignInActivity.start(context)
                EventTracker.trackDiscoverySign(context)
            }
        })
        //学习
        ndtt_fl_school.setOnClickListener(object : OnClickListener{
            override fun onClick(v: View?) {
                SolbetiaSchoolActivity.start(context)
                EventTracker.trackDiscoverySchoolDefault(context)
            }
        })

        //投资机会
        ndtt_fl_chance.setOnClickListener(object : OnClickListener{
            override fun onClick(v: View?) {
                //新点
                if (marketArticles != null)
                    // The id is stored only when an article has been loaded, so a tap before
                    // loadMarket answers records nothing.
                    com.solbetia.xcfd.util.PrefUtils.putInt("new_market_id", marketArticles!!.id)

                var intent = Intent(context, InvestmentOpportunitiesActivity::class.java)
                context.startActivity(intent)

                // The marker is hidden on every tap, whether or not an article has been loaded.
                new_view.setVisibility(View.GONE)
            }
        })

        //交易竞赛
        ndtt_fl_competition.setOnClickListener(object : OnClickListener{
            override fun onClick(v: View?) {
                //进入详情
                CompetitionActivity.start(context)
                EventTracker.trackDiscoveryCompetitionTab(context)
            }
        })
    }

    fun loadMarket() {
        // Uses the callback and query parameters set up in the constructor, and keeps the returned
        // call in marketCall.
        marketCall = AppApi.getMarketArticles(marketParams, marketArticlesCallback)
    }
}
