/* Stand-in for the Kotlin Android Extensions synthetic views of layout new_discovery_gift (the compiler plugin is no longer loaded). */
package kotlinx.android.synthetic.main.new_discovery_gift

import android.view.View
import android.widget.ImageView
import com.solbetia.xcfd.R

/**
 * Throws when absent; the plugin returns null.
 */
val View.ndg_iv_gift: ImageView get() = findViewById<ImageView>(R.id.ndg_iv_gift)!!
