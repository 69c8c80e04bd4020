/* Stand-in for the Kotlin Android Extensions synthetic views of layout activity_follow_order_rank (the compiler plugin is no longer loaded). */
package kotlinx.android.synthetic.main.activity_follow_order_rank

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.ImageButton
import android.widget.TextView
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout
import com.solbetia.xcfd.R

/**
 * Uncached, throws when absent; the plugin caches, returns null.
 */
val Activity.afor_listview: RecyclerView get() = findViewById<RecyclerView>(R.id.afor_listview)!!
val Activity.afor_fresh: DefSmartRefreshLayout get() = findViewById<DefSmartRefreshLayout>(R.id.afor_fresh)!!
val Activity.tv_top_name: TextView get() = findViewById<TextView>(R.id.tv_top_name)!!
val Activity.tv_top_right: TextView get() = findViewById<TextView>(R.id.tv_top_right)!!
val Activity.ib_top_left: ImageButton get() = findViewById<ImageButton>(R.id.ib_top_left)!!
