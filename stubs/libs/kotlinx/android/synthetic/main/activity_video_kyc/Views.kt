/* Stand-in for the Kotlin Android Extensions synthetic views of layout activity_video_kyc (the compiler plugin is no longer loaded). */
package kotlinx.android.synthetic.main.activity_video_kyc

import android.app.Activity
import android.widget.ImageButton
import android.widget.TextView
import com.solbetia.xcfd.R

/**
 * Throws when absent; the plugin returns null.
 */
val Activity.tv_top_name: TextView get() = findViewById<TextView>(R.id.tv_top_name)!!
val Activity.tv_top_right: TextView get() = findViewById<TextView>(R.id.tv_top_right)!!
val Activity.ib_top_left: ImageButton get() = findViewById<ImageButton>(R.id.ib_top_left)!!
