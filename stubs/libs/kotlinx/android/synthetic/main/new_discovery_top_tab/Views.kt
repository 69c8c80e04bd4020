/* Stand-in for the Kotlin Android Extensions synthetic views of layout new_discovery_top_tab (the compiler plugin is no longer loaded). */
package kotlinx.android.synthetic.main.new_discovery_top_tab

import android.view.View
import android.widget.FrameLayout
import com.solbetia.xcfd.R

/**
 * A missing id throws here, where the plugin yields null.
 */
val View.ndtt_fl_sign: FrameLayout get() = findViewById<FrameLayout>(R.id.ndtt_fl_sign)!!
val View.ndtt_fl_school: FrameLayout get() = findViewById<FrameLayout>(R.id.ndtt_fl_school)!!
val View.ndtt_fl_chance: FrameLayout get() = findViewById<FrameLayout>(R.id.ndtt_fl_chance)!!
val View.ndtt_fl_competition: FrameLayout get() = findViewById<FrameLayout>(R.id.ndtt_fl_competition)!!
val View.new_view: View get() = findViewById<View>(R.id.new_view)!!
