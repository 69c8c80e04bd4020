/*
 * Shows one featured product as a card. setProducts takes the first product of a list, registers
 * this view on the app event bus, adds the product's symbol to the socket manager, then fills in
 * the name, price, change and buy/sell split. Each WsPrice event for the same symbol overwrites
 * bid, offer and current price on the held ProductModel and redraws the price views. The buy and
 * sell buttons open one shared HotTradeDialog, but only when a user model exists; the symbol row
 * opens DealActivity and the more link opens HotProductsActivity, and each click records a tracker
 * event. The registration stays until updateSubscription(false) is called, and setProducts calls
 * that only just before it switches products.
 */
package com.solbetia.xcfd.ui.view.kt

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SpanUtils
import com.solbetia.app.AppConfig
import com.solbetia.app.R
import com.solbetia.app.SolbeTiaApplication
import com.solbetia.xcfd.model.ProductModel
import com.solbetia.xcfd.model.websocket.WsPrice
import com.solbetia.xcfd.trade.SockConnectManager
import com.solbetia.xcfd.ui.activity.DealActivity
import com.solbetia.xcfd.ui.activity.HotProductsActivity
import com.solbetia.xcfd.ui.dialog.kt.HotTradeDialog
import com.solbetia.xcfd.ui.toast.StaticToast
import com.solbetia.xcfd.ui.widget.skin.SkinManager
import com.solbetia.xcfd.util.EventTracker
import com.solbetia.xcfd.util.NumberFormatUtil

import kotlinx.android.synthetic.main.new_discovery_trade.view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * description：热门交易
 */
class NewDiscoveryTradeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Product currently shown; it stays null until setProducts gets a non-empty list, and the
     * sell, buy and symbol-row handlers do nothing while it is null.
     */
    var mData: ProductModel? = null
    /**
     * Built on the first click and then reused, so the sell and buy buttons share one dialog and
     * only change its direction flag.
     */
    val mHotTradeDilaog: HotTradeDialog by lazy { HotTradeDialog(context) }

    init {
        LayoutInflater.from(context).inflate(R.layout.new_discovery_trade, this)
        initViews()
        initData()
        setClickListeners()
    }

    private fun initViews() {
    }

    private fun initData() {
    }

    private fun setClickListeners() {
        ndt_btv_sell.setOnClickListener {
            val data = mData
            if (null != data) {
                // Without a logged-in user model a toast is shown and the dialog is closed instead
                // of opened; the buy button makes the same check.
                if (SolbeTiaApplication.getInstance().getUserModel() == null) {
                    StaticToast.showShort("请先登录~")
                    mHotTradeDilaog.dismiss()
                    return@setOnClickListener
                }
                // false selects the sell side here and true selects it on the buy button; the last
                // tracker flag matches that choice.
                mHotTradeDilaog.setProduct(data, false)
                mHotTradeDilaog.show()
                EventTracker.trackDiscoveryHot(context, false, false, false)
            }
        }


        ndt_btv_buy.setOnClickListener {
            val data = mData
            if (null != data) {
                if (SolbeTiaApplication.getInstance().getUserModel() == null) {
                    StaticToast.showShort("请先登录~")
                    mHotTradeDilaog.dismiss()
                    return@setOnClickListener
                }
                mHotTradeDilaog.setProduct(data, true)
                mHotTradeDilaog.show()
                EventTracker.trackDiscoveryHot(context, false, false, true)
            }
        }

        ndt_tv_more.setOnClickListener {
            context.startActivity(Intent(context, HotProductsActivity::class.java))
            EventTracker.trackDiscoveryHot(context, false, true, false)
        }


        ndt_ll_symbolContiner.setOnClickListener {
            val data = mData
            if (null != data) {
                DealActivity.start(context, data.id, data.symbol)
                EventTracker.trackDiscoveryHot(context, true, false, false)
            }
        }
    }

    /**
     * Hides the whole card for a null or empty list. Only the first product is used. Once a
     * product is held, a later call only makes the card visible unless isFirstUpdate is true, so a
     * refreshed list does not replace the shown product.
     */
    fun setProducts(products: List<ProductModel>?, isFirstUpdate: Boolean) {
        if (ObjectUtils.isEmpty(products)) {
            visibility = View.GONE
            return
        }
        products?: return

        visibility = View.VISIBLE

        if (null != mData && !isFirstUpdate) {
            return
        }
        updateSubscription(false)
        mData = products[0]

        // The subscription for the previous product is dropped before the new one is taken, and
        // it is registered only when not already registered, so calling this again on a first
        // update does not register twice.
        updateSubscription(true)

        refreshPriceViews()

    }

    private fun refreshPriceViews() {
        val data = mData
        if (null != data) {
            ndt_tv_symbol.text = data.name

            ndt_tv_price.text = NumberFormatUtil.formatFixed(data.precision, data.current_price.toDouble())

            // The value is multiplied by 100 before formatting, so 0.0125 is passed as 1.25. A
            // negative value colours both texts green; zero and positive values colour them red.
            val changePercent = data.change_in_percent
            ndt_tv_rate.text = NumberFormatUtil.formatPercent(changePercent * 100)

            if (changePercent < 0) {
                ndt_tv_rate.setTextColor(SkinManager.getSkinColor(context,R.color.green_skin))
                ndt_tv_price.setTextColor(SkinManager.getSkinColor(context,R.color.green_skin))

            } else {
                ndt_tv_rate.setTextColor(SkinManager.getSkinColor(context,R.color.red_skin))
                ndt_tv_price.setTextColor(SkinManager.getSkinColor(context,R.color.red_skin))
            }

            // Buy and sell counts are shown as shares of their sum: 3 buys and 1 sell give 75 and
            // 25. A zero total shows 0% on both sides and skips the division.
            val topHand = data.buy_count
            val lowHand = data.sell_count
            val totalHand = topHand + lowHand
            val lowPercentStr = if (totalHand == 0) "0%" else NumberFormatUtil.formatPercentSigned(false,0, (lowHand.toFloat() / totalHand) * 100)
            val topPercentStr = if (totalHand == 0) "0%" else NumberFormatUtil.formatPercentSigned(false,0, (topHand.toFloat() / totalHand) * 100)
            // The percentage is sized 18 and the label 15, with the true flag making those sizes
            // dp; create() writes the spans into the text view.
            SpanUtils.with(ndt_tv_sellRate).apply {
                append(lowPercentStr)
                setFontSize(18, true)
                append("看跌")
                setFontSize(15, true)
            }.create()

            SpanUtils.with(ndt_tv_buyRate).apply {
                append(topPercentStr)
                setFontSize(18, true)
                append("看涨")
                setFontSize(15, true)
            }.create()
        }
    }


    /**
     * 订阅推送
     */
    fun updateSubscription(isSubscribe: Boolean) {
        // Nothing happens while no product is held. Checking isRegistered first means addSymbol
        // and removeSymbol run only when the registration state actually changes.
        val data = mData
        if (null != data) {
            //注册
            val eventBus = AppConfig.eventBus
            val isRegistered = eventBus.isRegistered(this)
            if (isSubscribe && !isRegistered) {
                eventBus.register(this)
                if (!TextUtils.isEmpty(data.symbol))
                    SockConnectManager.getInstance().addSymbol(data.symbol)
            } else if (!isSubscribe && isRegistered) {
                eventBus.unregister(this)
                if (!TextUtils.isEmpty(data.symbol))
                    SockConnectManager.getInstance().removeSymbol(data.symbol)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveWsPriceEvent(wsPrice: WsPrice?) {
        // Runs on the main thread. Events are ignored once the activity is finishing, while the
        // card is not shown, or when they carry another symbol.
        if (null == context || (context as Activity).isFinishing || !isShown || null == wsPrice) return
        if (wsPrice.symbol != mData?.symbol) return

        mData?.bid_price = wsPrice.bidPrice
        mData?.offer_price = wsPrice.askPrice
        // The current price becomes the bid/ask midpoint stored as text, e.g. bid 10.0 and ask
        // 12.0 give 11.0; refreshPriceViews then formats it to the product precision.
        mData?.current_price = ((wsPrice.bidPrice + wsPrice.askPrice) / 2).toString() + ""

        refreshPriceViews()
    }



}
