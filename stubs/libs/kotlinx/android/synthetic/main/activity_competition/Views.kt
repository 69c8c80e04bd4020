/* Stand-in for the Kotlin Android Extensions synthetic views of layout activity_competition (the compiler plugin is no longer loaded). */
package kotlinx.android.synthetic.main.activity_competition

import android.app.Activity
import android.support.v4.view.ViewPager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.flyco.tablayout.SlidingTabLayout
import com.solbetia.xcfd.ui.widget.BorderTextView
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout
import com.solbetia.xcfd.R

/**
 * Each read looks the view up again and throws at once when the id is absent; the plugin caches
 * lookups and yields null.
 */
val Activity.ac_dsrl_refresh: DefSmartRefreshLayout get() = findViewById<DefSmartRefreshLayout>(R.id.ac_dsrl_refresh)!!
val Activity.ac_vp_viewpage: ViewPager get() = findViewById<ViewPager>(R.id.ac_vp_viewpage)!!
val Activity.ac_stl_tabs: SlidingTabLayout get() = findViewById<SlidingTabLayout>(R.id.ac_stl_tabs)!!
val Activity.ac_ll_headContiner: LinearLayout get() = findViewById<LinearLayout>(R.id.ac_ll_headContiner)!!
val Activity.ac_btv_myGame: BorderTextView get() = findViewById<BorderTextView>(R.id.ac_btv_myGame)!!
val Activity.tv_top_name: TextView get() = findViewById<TextView>(R.id.tv_top_name)!!
val Activity.tv_top_right: TextView get() = findViewById<TextView>(R.id.tv_top_right)!!
val Activity.ib_top_left: ImageButton get() = findViewById<ImageButton>(R.id.ib_top_left)!!
