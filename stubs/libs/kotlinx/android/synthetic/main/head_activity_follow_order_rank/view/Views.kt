/* Stand-in for the Kotlin Android Extensions synthetic views of layout head_activity_follow_order_rank (the compiler plugin is no longer loaded). */
package kotlinx.android.synthetic.main.head_activity_follow_order_rank.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solbetia.xcfd.ui.widget.BorderTextView
import com.solbetia.xcfd.R

/**
 * Throws when absent; the plugin returns null.
 */
val View.hafor_btv_history: BorderTextView get() = findViewById<BorderTextView>(R.id.hafor_btv_history)!!
val View.hafor_incle_continer: View get() = findViewById<View>(R.id.hafor_incle_continer)!!
val View.iafor_tv_rank: TextView get() = findViewById<TextView>(R.id.iafor_tv_rank)!!
val View.iafor_iv_avatar: ImageView get() = findViewById<ImageView>(R.id.iafor_iv_avatar)!!
val View.iafor_tv_name: TextView get() = findViewById<TextView>(R.id.iafor_tv_name)!!
val View.iafor_tv_vol: TextView get() = findViewById<TextView>(R.id.iafor_tv_vol)!!
