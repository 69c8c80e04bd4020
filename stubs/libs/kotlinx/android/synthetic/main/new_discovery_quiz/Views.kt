/* Stand-in for the Kotlin Android Extensions synthetic views of layout new_discovery_quiz (the compiler plugin is no longer loaded). */
package kotlinx.android.synthetic.main.new_discovery_quiz

import android.view.View
import android.widget.TextView
import com.solbetia.xcfd.R

/**
 * A missing id throws here; the plugin's property gives null.
 */
val View.ndq_tv_left: TextView get() = findViewById<TextView>(R.id.ndq_tv_left)!!
val View.ndq_tv_conetnt: TextView get() = findViewById<TextView>(R.id.ndq_tv_conetnt)!!
