/* Stand-in for the Kotlin Android Extensions synthetic views of layout new_discovery_trade (the compiler plugin is no longer loaded). */
package kotlinx.android.synthetic.main.new_discovery_trade.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.solbetia.xcfd.ui.widget.BorderTextView
import com.solbetia.xcfd.R

/**
 * Each read throws when the id is missing, where the plugin's property would give null.
 */
val View.ndt_ll_symbolContiner: LinearLayout get() = findViewById<LinearLayout>(R.id.ndt_ll_symbolContiner)!!
val View.ndt_tv_symbol: TextView get() = findViewById<TextView>(R.id.ndt_tv_symbol)!!
val View.ndt_tv_price: TextView get() = findViewById<TextView>(R.id.ndt_tv_price)!!
val View.ndt_tv_rate: TextView get() = findViewById<TextView>(R.id.ndt_tv_rate)!!
val View.ndt_tv_sellRate: TextView get() = findViewById<TextView>(R.id.ndt_tv_sellRate)!!
val View.ndt_tv_buyRate: TextView get() = findViewById<TextView>(R.id.ndt_tv_buyRate)!!
val View.ndt_btv_sell: BorderTextView get() = findViewById<BorderTextView>(R.id.ndt_btv_sell)!!
val View.ndt_btv_buy: BorderTextView get() = findViewById<BorderTextView>(R.id.ndt_btv_buy)!!
val View.ndt_tv_more: TextView get() = findViewById<TextView>(R.id.ndt_tv_more)!!
