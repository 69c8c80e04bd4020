/*
 * Shows a one-tap order dialog that sizes a trade from a share of the account's available funds:
 * 2%, 3% or 5% (multipliers 0.02, 0.03 and 0.05). setProduct must run once the view exists and
 * before the user acts. It stores the product and direction, reads the balance, labels the submit
 * button and draws the info texts. Each rate button sets rateIndex and redraws. Submit turns the
 * rate amount into a formatted margin through calcOrderAmount, sends it to OrderManager at the
 * offer price for buys or the bid price for sells, then dismisses.
 */
package com.solbetia.xcfd.ui.dialog.kt

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.solbetia.app.R
import com.solbetia.xcfd.model.ProductModel
import com.solbetia.xcfd.trade.OrderManager
import com.solbetia.xcfd.trade.AccountSummary
import com.solbetia.xcfd.ui.dialog.BaseDialog
import com.solbetia.xcfd.ui.toast.StaticToast
import com.solbetia.xcfd.ui.widget.BorderTextView
import com.solbetia.xcfd.util.NumberFormatUtil
import com.solbetia.xcfd.util.ProductFormatUtils
import org.apache.commons.lang3.math.NumberUtils

/**
 * 一键购买合约对话框
 */
class HotTradeDialog(context: Context?) : BaseDialog(context) {

    /**
     * Set only by setProduct. A submit tap before that never reaches this field, because
     * availableMoney is still 0 and the first guard returns.
     */
    lateinit var mProductModel: ProductModel
    /**
     * Chooses the offer price and the buy label when true, and the bid price and the sell label
     * when false.
     */
    var isBuy: Boolean = true
        private set
    /**
     * A balance snapshot taken in setProduct; it is not refreshed while the dialog stays open.
     */
    var availableMoney: Double = 0.0
        private set
    /**
     * 0, 1 and 2 mean 2%, 3% and 5%. Any other value makes calcRateAmount return -1 and leaves the
     * three buttons' colours as they were.
     */
    var rateIndex: Int = 0

    override fun initBehavior() {
        super.initBehavior()

        // A tap outside the dialog dismisses it without placing an order.
        setCanceledOnTouchOutside(true)//屏幕外


    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_hot_trade
    }

    override fun initView() {
        bindClickListeners()
    }

    override fun initWindow() {
        val window = window
        if (window != null) {
            window.setWindowAnimations(R.style.main_menu_animstyle)
            val lp = window.attributes
            // Centred and full width, with the height following the content.
            lp.gravity = Gravity.CENTER
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    private fun bindClickListeners() {
        // 选择2%
        val rate1 = findViewById<BorderTextView>(R.id.dht_btv_rate1)
        // Each rate button only changes rateIndex and redraws; the order amount is computed again
        // at submit time from the current index.
        rate1.setOnClickListener {
            rateIndex = 0
            updateInfoTexts()
        }
        // 选择3%
        val rate2 = findViewById<BorderTextView>(R.id.dht_btv_rate2)
        rate2.setOnClickListener {
            rateIndex = 1
            updateInfoTexts()
        }
        // 选择5%
        val rate3 = findViewById<BorderTextView>(R.id.dht_btv_rate3)
        rate3.setOnClickListener {
            rateIndex = 2
            updateInfoTexts()
        }
        // 一键下单
        val submit = findViewById<BorderTextView>(R.id.dht_btv_submit)
        submit.setOnClickListener {

            // Rejects a zero or negative balance, which also covers taps made before setProduct.
            if (availableMoney <= 0) {
                StaticToast.showShort("可用资金不足")
                return@setOnClickListener
            }

            val p = mProductModel
            // Example: availableMoney 1000 and rateIndex 1 give 30.0, which calcMargin and
            // formatAmount then turn into the amount actually sent.
            val amount = this.calcOrderAmount()//保证金
            val symbol = p.symbol
            val isBuy = this.isBuy
            val satoshi = p.satoshi

            // A formatted amount that NumberUtils cannot parse comes back as 0.0 and is stopped
            // here.
            if (amount <= 0 || symbol == null) {

                StaticToast.showShort("参数错误")

                return@setOnClickListener
            }
            // The fields follow the order of placeOrder's leading arguments, with the literal
            // false matching the fifth argument.
            val logInfo = "$symbol,$isBuy,$amount,false,${p.offer_price},${p.bid_price},$satoshi,"
            Log.d(tag, ": $logInfo")


            // A buy fills at the offer (ask) price and a sell at the bid price.
            val price = if (isBuy) {
                p.offer_price
            } else {
                p.bid_price
            }
            OrderManager.getInstance().placeOrder(context, symbol, isBuy, amount, false, price, false, satoshi, null)
            // The dialog closes as soon as placeOrder returns.
            dismiss()
        }
    }

    /**
     * 获取下单金额
     */
    private fun calcOrderAmount(): Double {
        // Takes the raw share of the balance, lets ProductFormatUtils derive the required margin
        // for this product, formats it, and parses the text back to a number.
        val marginf = this.calcRateAmount()//保证金
        val margin = ProductFormatUtils.calcMargin(marginf, mProductModel)//需要的保证金
        val amountf = ProductFormatUtils.formatAmount(margin, mProductModel)//需要的保证金（格式化）
        val amount = NumberUtils.toDouble(amountf)
        return amount
    }

    /**
     * 设置rate颜色
     */
    private fun setRateHighlight(v: BorderTextView, highlight: Boolean) {

        val main = getColor(R.color.red_skin)
        val main1 = getColor(R.color.txt_bar_skin)
        val txt666 = getColor(R.color.txt_666_skin)
        val bgEditView = getColor(R.color.item_division_skin)

        // The selected button gets a red fill with bar-coloured text; the others get the division
        // fill with grey text.
        val color = if (highlight) main else bgEditView
        val textColor = if (highlight) main1 else txt666
        v.setFillColor(color)
        v.setTextColor(textColor)
    }

    /**
     * set product.
     */
    fun setProduct(productModel: ProductModel, isBuy: Boolean) {

        // availableMoney must be set before updateInfoTexts runs, because calcRateAmount reads it.
        this.isBuy = isBuy
        this.mProductModel = productModel
        val user = AccountSummary.getAccountData()
        availableMoney = user.getAvailableMoney()

        val submit = findViewById<BorderTextView>(R.id.dht_btv_submit)
        // The label shows buy (rise) or sell (fall) to match isBuy.
        submit.text = if (isBuy) "买入（看涨）" else "卖出（看跌）"

        updateInfoTexts()
    }

    /**
     * update hint, money and rate buttons.
     */
    private fun updateInfoTexts() {

        // submit info
        val submitInfo = findViewById<TextView>(R.id.dht_tv_hint)
        val color666 = getColor(R.color.txt_999_skin)
        val colorMain = getColor(R.color.red_skin)

        // The hint has two spans: grey lead-in text followed by the red percentage wording.
        SpanUtils.with(submitInfo)
                .append("此处百分比为")
                .setForegroundColor(color666)
                .append("可用资金的%")
                .setForegroundColor(colorMain)
                .create()

        // show order&&available money
        val amount = calcRateAmount()
        // Example: rateIndex 0 and availableMoney 1000 give amount 20.0. The line then shows $ and
        // 20 to two places, a slash, then $ and 1000 to two places with the balance label.
        val text1 = "$" + NumberFormatUtil.formatFixed(2, amount) + "/"
        val text2 = "$" + NumberFormatUtil.formatFixed(2, availableMoney) + "（余额）"
        val color333 = getColor(R.color.txt_333_skin)
        val color999 = getColor(R.color.txt_999_skin)

        val infoTextView = findViewById<TextView>(R.id.dht_tv_money)
        SpanUtils.with(infoTextView)
                .append(text1)
                .setForegroundColor(color333)
                .append(text2)
                .setForegroundColor(color999)
                .create()

        // select amount
        when (rateIndex) {
            // Exactly one of the three buttons is highlighted for indices 0–2; other indices fall
            // through with no change.
            0 -> {
                val btv_rate1 = findViewById<BorderTextView>(R.id.dht_btv_rate1)
                setRateHighlight(btv_rate1, true)

                val btv_rate2 = findViewById<BorderTextView>(R.id.dht_btv_rate2)
                setRateHighlight(btv_rate2, false)

                val btv_rate3 = findViewById<BorderTextView>(R.id.dht_btv_rate3)
                setRateHighlight(btv_rate3, false)
            }
            1 -> {
                val btv_rate1 = findViewById<BorderTextView>(R.id.dht_btv_rate1)
                setRateHighlight(btv_rate1, false)

                val btv_rate2 = findViewById<BorderTextView>(R.id.dht_btv_rate2)
                setRateHighlight(btv_rate2, true)

                val btv_rate3 = findViewById<BorderTextView>(R.id.dht_btv_rate3)
                setRateHighlight(btv_rate3, false)
            }
            2 -> {
                val btv_rate1 = findViewById<BorderTextView>(R.id.dht_btv_rate1)
                setRateHighlight(btv_rate1, false)

                val btv_rate2 = findViewById<BorderTextView>(R.id.dht_btv_rate2)
                setRateHighlight(btv_rate2, false)

                val btv_rate3 = findViewById<BorderTextView>(R.id.dht_btv_rate3)
                setRateHighlight(btv_rate3, true)
            }
        }

    }

    /**
     * calc order amount by rate.
     */
    private fun calcRateAmount(): Double {

        // The -1 default is what any index outside 0–2 returns.
        var amount = -1.0
        when (rateIndex) {
            0 -> {
                // Example: 500 available gives 10.0 here, 15.0 for index 1 and 25.0 for index 2.
                amount = availableMoney * 0.02
            }
            1 -> {
                amount = availableMoney * 0.03
            }
            2 -> {
                amount = availableMoney * 0.05
            }
        }

        return amount
    }


}
