/* Stand-in for the Kotlin Android Extensions synthetic views of layout new_discovery_fragment_layout (the compiler plugin is no longer loaded). */
package kotlinx.android.synthetic.main.new_discovery_fragment_layout.view

import android.support.design.widget.AppBarLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.flyco.tablayout.SlidingTabLayout
import com.solbetia.xcfd.ui.view.kt.NewDiscoveryBannerLayout
import com.solbetia.xcfd.ui.view.kt.NewDiscoveryCompetitionLayout
import com.solbetia.xcfd.ui.view.kt.NewDiscoveryGiftLayout
import com.solbetia.xcfd.ui.view.kt.NewDiscoveryQuizLayout
import com.solbetia.xcfd.ui.view.kt.NewDiscoveryTopTabLayout
import com.solbetia.xcfd.ui.view.kt.NewDiscoveryTradeLayout
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout
import com.solbetia.xcfd.R

/**
 * Unlike the plugin's synthetic property, which yields null for an id absent from this view's
 * tree, each of these throws NullPointerException on read.
 */
val View.ndfl_dsrl_refresh: DefSmartRefreshLayout get() = findViewById<DefSmartRefreshLayout>(R.id.ndfl_dsrl_refresh)!!
val View.ndfl_abl_conatiner: AppBarLayout get() = findViewById<AppBarLayout>(R.id.ndfl_abl_conatiner)!!
val View.ndfl_svp_viewpager: ViewPager get() = findViewById<ViewPager>(R.id.ndfl_svp_viewpager)!!
val View.ndfl_stl_tabs: SlidingTabLayout get() = findViewById<SlidingTabLayout>(R.id.ndfl_stl_tabs)!!
val View.ndfl_ndbl_banner: NewDiscoveryBannerLayout get() = findViewById<NewDiscoveryBannerLayout>(R.id.ndfl_ndbl_banner)!!
val View.ndfl_ndql_topTab: NewDiscoveryTopTabLayout get() = findViewById<NewDiscoveryTopTabLayout>(R.id.ndfl_ndql_topTab)!!
val View.ndfl_ndgl_gift: NewDiscoveryGiftLayout get() = findViewById<NewDiscoveryGiftLayout>(R.id.ndfl_ndgl_gift)!!
val View.ndfl_ndql_quiz: NewDiscoveryQuizLayout get() = findViewById<NewDiscoveryQuizLayout>(R.id.ndfl_ndql_quiz)!!
val View.ndfl_ndql_competition: NewDiscoveryCompetitionLayout get() = findViewById<NewDiscoveryCompetitionLayout>(R.id.ndfl_ndql_competition)!!
val View.ndfl_ndql_trade: NewDiscoveryTradeLayout get() = findViewById<NewDiscoveryTradeLayout>(R.id.ndfl_ndql_trade)!!
val View.ndtt_cv_dot: View get() = findViewById<View>(R.id.ndtt_cv_dot)!!
val View.bottom_notice_layout: View get() = findViewById<View>(R.id.bottom_notice_layout)!!
val View.tv_notice_content: TextView get() = findViewById<TextView>(R.id.tv_notice_content)!!
