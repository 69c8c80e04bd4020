/*
 * Shows one held position passed in the intent, asks the product service whether its symbol is
 * still tradable, and then hosts one of two ComplexDelegateFragment instances in
 * R.id.ands_fl_container. The title popup switches between a normal form and a stop form, and
 * normalMode records which one is showing. On commit, the visible fragment builds a
 * DelegateCalculate. After the user confirms, submitDelegate places the order through
 * OrderManager. Only if that call returns true does it cancel older orders on the same symbol, set
 * the result and finish. mHold is read from onCreate onward, so getBundleExtras must have run
 * before then.
 */
package com.solbetia.xcfd.ui.activity.kt

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.solbetia.app.ApiUrls
import com.solbetia.app.AppConfig
import com.solbetia.app.R
import com.solbetia.xcfd.model.BaseModel
import com.solbetia.xcfd.model.DelegateCalculate
import com.solbetia.xcfd.model.HeaderModel
import com.solbetia.xcfd.model.OrderModel
import com.solbetia.xcfd.model.ProductsInfoModel
import com.solbetia.xcfd.model.WildDogDataModel
import com.solbetia.xcfd.network.ResponseCallback
import com.solbetia.xcfd.net.api.ProductApi
import com.solbetia.xcfd.trade.AccountSummary
import com.solbetia.xcfd.trade.CrashReporter
import com.solbetia.xcfd.trade.OrderManager
import com.solbetia.xcfd.ui.activity.ActivityIntroPage
import com.solbetia.xcfd.ui.activity.ExtendBaseActivity
import com.solbetia.xcfd.ui.fragment.kt.ComplexDelegateFragment
import com.solbetia.xcfd.ui.popup.PopupDelegate
import com.solbetia.xcfd.ui.toast.StaticToast
import com.solbetia.xcfd.util.DensityUtils
import com.solbetia.xcfd.util.NumberFormatUtil

class NewDelegateSellActivity : ExtendBaseActivity() {

    /**
     * True selects normalFragment and placeOrder, false selects stopFragment and placeSlTpOrder;
     * only the two popup rows change it.
     */
    private var normalMode = true
    /**
     * Filled from the "data" extra; its usdRate is later overwritten by the product response.
     */
    private lateinit var mHold: WildDogDataModel.Holds

    /**
     * Created on the first showFragment in normal mode and then reused through attach and detach;
     * while null, a commit click in this mode does nothing.
     */
    private var normalFragment: ComplexDelegateFragment? = null
    /**
     * Although declared lazy, bindPopupListeners reads it during onCreate, so the popup is built
     * there.
     */
    private val mDelegatePop by lazy { PopupDelegate(mActivity) }
    private var stopFragment: ComplexDelegateFragment? = null

    override fun getBundleExtras(extras: Bundle?) {
        super.getBundleExtras(extras)
        // start() is the shown caller that stores the Holds under this key; a missing extra fails
        // the non-null cast.
        mHold = intent.getSerializableExtra("data") as WildDogDataModel.Holds
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before setContentView, so none of the later findViewById calls run.
        if (isNotLoggedIn()) {
            StaticToast.showShort("参数不完整")
            finish()
            return
        }
        setContentView(R.layout.activity_new_delegate_sell2)
        bindHoldInfo()
        initViews()
        bindClickListeners()
        // Called last, so no fragment is shown until the product response arrives.
        loadProductInfo()
    }

    private fun loadProductInfo() {
        val sub = ProductApi.getProductInfo(mHold.symbol, object : ResponseCallback<ProductsInfoModel>() {
            override fun onResp(model: ProductsInfoModel?, header: HeaderModel) {
                // If model or product is null, the button is left alone and usdRate keeps the
                // value carried by the intent.
                if (model?.product != null) {
                    if (!model.product.status) {
                        findViewById<Button>(R.id.ands_csb_commit).isEnabled = false
                        findViewById<Button>(R.id.ands_csb_commit).background = getCompatDrawable(R.drawable.shape_gary_corner2)
                        StaticToast.showLong("该产品未开市")
                    } else {
                        findViewById<Button>(R.id.ands_csb_commit).isEnabled = true
                        findViewById<Button>(R.id.ands_csb_commit).background = getCompatDrawable(R.drawable.shape_red_corner2)
                    }
                    // This runs before showFragment, so the fragment is created from a hold that
                    // already carries the fresh rate.
                    mHold.usdRate = model.product.usd_rate
                }

                // Example: status true with usd_rate 0.0 enables the button, but this check still
                // shows the delisted toast and closes the screen.
                if (mHold.usdRate <= 0) {
                    StaticToast.showLong("该产品已下架")
                    finish()
                } else {
                    showFragment()
                    // The container stays hidden until a positive rate is known.
                    findViewById<LinearLayout>(R.id.ands_ll_container).visibility = View.VISIBLE
                }
            }

            override fun handleErr(baseModel: BaseModel, code: Int) {
                // Only code 404 is handled here; other error codes leave the screen as it is.
                if (code == 404) {
                    findViewById<Button>(R.id.ands_csb_commit).isEnabled = false
                    findViewById<Button>(R.id.ands_csb_commit).background = getCompatDrawable(R.drawable.shape_gary_corner2)
                    StaticToast.showLong("该产品已下架")
                    finish()
                }
            }
        })
        addCall(sub)
    }

    private fun showFragment() {
        // The response can arrive after finish() has already been called.
        if (isFinishing) return
        // Both fragments are detached in their own transactions first, so at most one is attached
        // after the add or attach below.
        detachFragments()
        if (normalMode) {
            if (normalFragment != null) {
                // Reattaching an existing fragment rather than adding a new one keeps the values
                // already entered in that mode.
                supportFragmentManager.beginTransaction()
                        .attach(normalFragment!!)
                        .commitAllowingStateLoss()
            } else {
                // The second argument is false for the normal form and true for the stop form.
                normalFragment = ComplexDelegateFragment.newInstance(mHold, false)
                supportFragmentManager.beginTransaction()
                        .add(R.id.ands_fl_container, normalFragment!!)
                        .commitAllowingStateLoss()
            }
        } else {
            if (stopFragment != null) {
                supportFragmentManager.beginTransaction()
                        .attach(stopFragment!!)
                        .commitAllowingStateLoss()
            } else {
                stopFragment = ComplexDelegateFragment.newInstance(mHold, true)
                supportFragmentManager.beginTransaction()
                        .add(R.id.ands_fl_container, stopFragment!!)
                        .commitAllowingStateLoss()
            }
        }
    }

    private fun detachFragments() {
        if (normalFragment != null) {
            supportFragmentManager.beginTransaction()
                    .detach(normalFragment!!)
                    .commitAllowingStateLoss()
        }
        if (stopFragment != null) {
            supportFragmentManager.beginTransaction()
                    .detach(stopFragment!!)
                    .commitAllowingStateLoss()
        }
    }

    private fun bindHoldInfo() {
        findViewById<TextView>(R.id.ands_tv_name).text = mHold.name
        // A positive qty shows the buy label in the theme colour; zero or a negative qty, e.g. -3,
        // shows the sell label in green.
        if (mHold.qty > 0) {
            findViewById<TextView>(R.id.ands_tv_buysell).text = "买"
            findViewById<TextView>(R.id.ands_tv_buysell).setTextColor(getCompatColor(R.color.theme_color))
        } else {
            findViewById<TextView>(R.id.ands_tv_buysell).text = "卖"
            findViewById<TextView>(R.id.ands_tv_buysell).setTextColor(getCompatColor(R.color.green))
        }
        findViewById<TextView>(R.id.ands_tv_symbol).text = mHold.symbol
        // Profit is shown fixed to two decimals.
        findViewById<TextView>(R.id.ands_tv_wins).text = NumberFormatUtil.formatFixed(2, mHold.profit)
    }

    private fun initViews() {

    }

    private fun bindClickListeners() {
        findViewById<ImageButton>(R.id.ands_ib_finsh).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.ands_tv_title).setOnClickListener {
            // Opens the mode popup 8dp below the title.
            mDelegatePop.showAsDropDown(findViewById<TextView>(R.id.ands_tv_title), 0, DensityUtils.dp2px(8f))
        }
        findViewById<TextView>(R.id.ands_tv_right).setOnClickListener {
            ActivityIntroPage.start(mContext, ApiUrls.mobileH5Url + "/#/delegate-rule", "规则", true, false, 0, null)
        }
        findViewById<Button>(R.id.ands_csb_commit).setOnClickListener {
            // If the current mode's fragment is not created yet or buildDelegate returns null, the
            // click ends without a dialog.
            val delegateCalculate = if (normalMode) {
                val fragment = normalFragment ?: return@setOnClickListener
                fragment.buildDelegate() ?: return@setOnClickListener
            } else {
                val fragment = stopFragment ?: return@setOnClickListener
                fragment.buildDelegate() ?: return@setOnClickListener
            }
            AlertDialog.Builder(mContext)
                    .setTitle("温馨提醒")
                    .setMessage(getString(R.string.stop_loss_and_profit_notice))
                    .setPositiveButton(getString(R.string.sure)) { _, _ -> submitDelegate(delegateCalculate) }
                    .setNegativeButton(getString(R.string.cancel), null)
                    .create()
                    .show()
        }
        bindPopupListeners()
    }

    private fun cancelMatchingOrders() {
        // Scans every known order, keeping only those on this hold's symbol whose first id
        // character passes isValidOrderPrefix.
        val delegateList = AccountSummary.getOrders()
        for (orderModel in delegateList) {
            if (mHold.symbol != orderModel.symobl) continue
            val orderId = orderModel.orderId[0]
            if (!isValidOrderPrefix(orderId)) continue
            // p、l 单仅在没有同后缀的 Q、G 单时才取消
            val needCancel = !(orderId == 'p' || orderId == 'l') || isOrderIdFree(orderModel.orderId, delegateList)
            if (!needCancel) continue
            OrderManager.getInstance().cancelOrder(orderModel.orderId, orderModel.symobl)
        }
    }

    /**
     * Compares everything after the first character against the suffixes of Q and G orders only;
     * returns true when none match, including for an empty list.
     */
    private fun isOrderIdFree(orderIdCheck: String, usedOrders: List<OrderModel>): Boolean {
        val suffix = orderIdCheck.substring(1)
        for (used in usedOrders) {
            val suffix2 = used.orderId.substring(1)
            if (used.orderId[0] != 'Q' && used.orderId[0] != 'G') continue
            if (suffix2 == suffix) return false
        }
        return true
    }

    /**
     * True when the character is one of the eight letters in the string.
     */
    private fun isValidOrderPrefix(prefix: Char) = prefix in "pcjldsab"

    private fun submitDelegate(delegateCalculate: DelegateCalculate?) {
        val superOrder = delegateCalculate?.superOrderA
        // A null calculation, a null superOrderA or an err flag all end here: the toast uses
        // errMsg or the fallback text, the failure is reported with the order log, and the screen
        // closes without placing anything.
        if (superOrder == null || superOrder.err) {
            StaticToast.showShort(superOrder?.errMsg ?: "网络异常，请稍后重试")
            CrashReporter.report(TAG, Exception(superOrder?.errLog
                    ?: "委托单异常"), superOrder?.log ?: "拉取日志失败")
            finish()
        } else {
            val placed = if (normalMode) {
                placeOrder(superOrder)
            } else {
                placeSlTpOrder(superOrder)
            }
            // When placement returns false, the screen stays open and no existing order is
            // touched.
            if (!placed) return
            // Matching orders are cancelled only after the new order has been placed
            // successfully.
            cancelMatchingOrders()
            AppConfig.isInForeground = true
            // The result code passed is the integer value of R.layout.fragment_deal.
            setResult(R.layout.fragment_deal)
            finish()
        }
    }

    private fun placeSlTpOrder(superOrder: DelegateCalculate.SuperOrder): Boolean {
        // Logs the order's log text under the "ESPECIAL" tag before placing it.
        Log.d("ESPECIAL", ": ${superOrder.log}")
        // The stop form uses the longer overload, which adds compplexOrderType, sl2 and tp2 to the
        // normal fields.
        return OrderManager.getInstance().placeOrder(superOrder.symbol, superOrder.buy, superOrder.amount, superOrder.availablePeriod, superOrder.sl, superOrder.tp, superOrder.orderType, superOrder.si, superOrder.compplexOrderType, superOrder.sl2, superOrder.tp2)
    }

    private fun placeOrder(superOrder: DelegateCalculate.SuperOrder): Boolean {
        // A non-zero price selects the price overload; a price of exactly 0.0 selects the sl/tp
        // overload instead.
        return if (superOrder.price != 0.0)
            OrderManager.getInstance().placeOrder(superOrder.symbol, superOrder.buy, superOrder.amount, superOrder.availablePeriod, superOrder.price, superOrder.orderType, superOrder.si) else
            OrderManager.getInstance().placeOrder(superOrder.symbol, superOrder.buy, superOrder.amount, superOrder.availablePeriod, superOrder.sl, superOrder.tp, superOrder.orderType, superOrder.si)
    }

    private fun bindPopupListeners() {
        // Each row moves the check image to itself, closes the popup, sets the mode and redraws;
        // choosing the mode already shown still detaches and reattaches its fragment.
        mDelegatePop.frameOne.setOnClickListener {
            mDelegatePop.imageOne.visibility = View.VISIBLE
            mDelegatePop.imageTwo.visibility = View.INVISIBLE
            mDelegatePop.dismiss()
            normalMode = true
            showFragment()
        }
        mDelegatePop.frameTwo.setOnClickListener {
            mDelegatePop.imageOne.visibility = View.INVISIBLE
            mDelegatePop.imageTwo.visibility = View.VISIBLE
            mDelegatePop.dismiss()
            normalMode = false
            showFragment()
        }
    }

    /**
     * Returns whatever checkUnLogin() returns; onCreate closes the screen when it is true.
     */
    private fun isNotLoggedIn() = checkUnLogin()

    companion object {
        fun start(context: Context, hold: WildDogDataModel.Holds) {
            val starter = Intent(context, NewDelegateSellActivity::class.java)
            // Holds goes in as a Serializable extra, matching the getSerializableExtra read in
            // getBundleExtras.
            starter.putExtra("data", hold)
            context.startActivity(starter)
        }
    }
}
