/* Stand-in for the Kotlin Android Extensions synthetic views of layout new_discovery_competition (the compiler plugin is no longer loaded). */
package kotlinx.android.synthetic.main.new_discovery_competition

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.solbetia.xcfd.R

/**
 * Throws when absent; the plugin returns null.
 */
val View.ndc_tv_more: TextView get() = findViewById<TextView>(R.id.ndc_tv_more)!!
val View.ndc_rv_recycle: RecyclerView get() = findViewById<RecyclerView>(R.id.ndc_rv_recycle)!!
