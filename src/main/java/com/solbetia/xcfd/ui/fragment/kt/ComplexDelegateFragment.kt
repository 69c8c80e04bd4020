/*
 * Shows a held position and lets the user set take-profit and stop-loss prices, either in simple
 * mode (order A only) or in complex mode (orders A and B). Each leg has three linked fields:
 * price, percent and money. Whichever field has focus drives the other two through
 * DelegateCalculate conversions, and the two double-thumb seek bars write prices into those
 * fields. Price edits on the winning side also update the break-even flags in delegateParams,
 * which setOrderType later reads. buildDelegate validates the fields, writes order types and
 * prices into the SuperOrder objects held by DelegateCalculate, and returns that calculator or
 * null. onCreate must read the arguments before onCreateView runs.
 */
package com.solbetia.xcfd.ui.fragment.kt

import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.solbetia.app.R
import com.solbetia.topholdlib.ui.view.seekbar.DoubleThumbSeekBar
import com.solbetia.xcfd.model.DelegateCalculate
import com.solbetia.xcfd.model.WildDogDataModel
import com.solbetia.xcfd.trade.OrderConstants
import com.solbetia.xcfd.trade.WebSocketConfig
import com.solbetia.xcfd.ui.fragment.ExtendBaseFragment
import com.solbetia.xcfd.ui.toast.StaticToast
import com.solbetia.xcfd.util.ExchangeRateUtil
import com.solbetia.xcfd.util.FormatUtil
import com.solbetia.xcfd.util.SimpleTextWatcher
import org.apache.commons.lang3.math.NumberUtils

/**
 * 持仓止盈止损设置页面，支持简单模式与组合单模式
 */
class ComplexDelegateFragment : ExtendBaseFragment() {
    /**
     * Inflated once and kept across view re-creation, so every findViewById in this class resolves
     * against the same view tree.
     */
    private lateinit var rootView: View

    /**
     * Set only after the calculator, display and seek bars are all set up. If product lookup
     * failed it stays false, so the next onCreateView inflates again.
     */
    private var inflated = false

    /**
     * Read from the fragment arguments in onCreate. It is lateinit, so any access before that, or
     * when no arguments were given, throws.
     */
    private lateinit var holds: WildDogDataModel.Holds
    /**
     * Assigned only in initCalculator when the product exists. Every listener and build method
     * reads it, so none of them may run before a successful initCalculator.
     */
    private lateinit var delegateCalculate: DelegateCalculate
    /**
     * Chooses between one order (false) and two orders A and B (true). Defaults to false when the
     * argument is absent.
     */
    private var complexMode = false

    /**
     * Automatic page tracking is turned off. initCalculator calls trackScreen with a mode-specific
     * name instead.
     */
    override fun needTrackPage(): Boolean {
        return false
    }


    /**
     * Runs before onCreateView. If arguments is null, holds stays uninitialised and initCalculator
     * fails when it reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The cast to a non-null type throws if the bundle holds no value under KEY_HOLD.
            holds = it.getSerializable(KEY_HOLD) as WildDogDataModel.Holds
            complexMode = it.getBoolean(KEY_COMPLEX,false)
        }

    }

    /**
     * Order matters: initCalculator must run before updateDisplay and setupSeekBars, because both
     * read delegateCalculate.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Returning the kept view also skips rebinding. addTextChangedListener adds a watcher
        // rather than replacing it, so binding again would make each edit fire twice.
        if (inflated) {
            return rootView
        }
        rootView = inflater.inflate(R.layout.fragment_complex_delegate, container, false)

        initCalculator()
        // The only case this covers is a missing product. The activity is already finishing, so
        // the view is returned without listeners or data.
        if (!::delegateCalculate.isInitialized) {
            return rootView
        }
        updateDisplay()
        setupSeekBars()
        inflated = true
        return rootView
    }


    /**
     * Builds the calculator from the held position and the stored product for its symbol, then
     * records a screen view whose name depends on the mode.
     */
    private fun initCalculator() {
        val holds = this.holds
        // The product is looked up by the position's symbol. The calculator cannot be built
        // without it.
        val product = WebSocketConfig.loadProductFromRealm(holds.symbol)
        if (product == null) {
            StaticToast.showShort("产品不存在")
            // The activity is finished and delegateCalculate is never set on this path, so
            // onCreateView returns before updateDisplay.
            hostActivity.finish()
            return
        }
        // All price, percent and money conversions, the seek bar ranges and the order objects come
        // from this instance.
        delegateCalculate = DelegateCalculate(hostContext, holds, product, complexMode)
        if (!complexMode){
            trackScreen("L4_TRADE_MYTRADE_HOLDING_STOPLOSS_SIMPLE")
        }else{
            trackScreen("L4_TRADE_MYTRADE_HOLDING_STOPLOSS_COMPLEX")
        }
    }

    /**
     * The TP bar is bound before the SL bar. Each bind also attaches the watchers for its fields.
     */
    private fun setupSeekBars() {
        bindTpSeekBar()
        bindSlSeekBar()
    }

    /**
     * Maps a stop-loss thumb to a price between slSeekbarMin and slSeekbarMax. When qty >= 0 the
     * progress is inverted, so progress 0 gives slSeekbarMax. Example: min 90, max 100, progress
     * 0.25, qty 5 → percent 0.75 → 90 + 10 × 0.75 = 97.5. The order flag picks field 3 (order A)
     * or field 4 (order B).
     */
    private fun bindSlSeekBar() {
        val seekBar = rootView.findViewById<DoubleThumbSeekBar>(R.id.fcd_dtsb_seekbar2)
        seekBar.setOnDoubleThumbChangeListener(object:DoubleThumbSeekBar.OnDoubleThumbChangeListener{
            override fun onDoubleThumbChange(seekBar: DoubleThumbSeekBar?, progress: Double, order: Boolean, byManul: Boolean) {
                var percent=progress
                // The inversion here is the opposite of the TP bar, which inverts only when qty <
                // 0.
                if (holds.qty>=0){
                    percent=1-progress
                }
                val params = delegateCalculate.delegateParams
                val d = params.slSeekbarMin + (params.slSeekbarMax - params.slSeekbarMin) * percent
                val formatNumber = FormatUtil.numFormat(holds.precision, d)
                if (order) {
                    val editText = rootView.findViewById<EditText>(R.id.ands_et_customerprice3)
                    // Focus is taken first so that the price field's watcher passes its focus
                    // check. Setting the text then also updates the linked percent and money
                    // fields.
                    editText.requestFocus()
                    editText.isCursorVisible = false
                    editText.setText(formatNumber)
                } else {
                    val editText = rootView.findViewById<EditText>(R.id.ands_et_customerprice4)
                    editText.requestFocus()
                    editText.isCursorVisible = false
                    editText.setText(formatNumber)
                }
            }
        })

        // Order A's SL fields are always bound. Order B's fields exist only in complex mode.
        bindEditTexts(true, false)
        if (complexMode) {
            bindEditTexts(false, false)
        }
    }

    /**
     * Maps a take-profit thumb to a price between tpSeekbarMin and tpSeekbarMax, inverted when qty
     * < 0. Example: min 100, max 120, progress 0.25, qty -3 → percent 0.75 → 115. The order flag
     * selects field 1 (order A) or field 2 (order B).
     */
    private fun bindTpSeekBar() {
        val seekBar = rootView.findViewById<DoubleThumbSeekBar>(R.id.fcd_dtsb_seekbar1)
        seekBar.setOnDoubleThumbChangeListener(object:DoubleThumbSeekBar.OnDoubleThumbChangeListener{
            override fun onDoubleThumbChange(seekBar: DoubleThumbSeekBar?, progress: Double, order: Boolean, byManul: Boolean) {
                var percent = progress
                if (holds.qty < 0) {
                    percent = 1 - progress
                }
                val params = delegateCalculate.delegateParams
                val d = params.tpSeekbarMin + (params.tpSeekbarMax - params.tpSeekbarMin) * percent
                val formatNumber = FormatUtil.numFormat(holds.precision, d)
                if (order) {
                    val editText = rootView.findViewById<EditText>(R.id.ands_et_customerprice1)
                    // As on the SL bar, focusing first lets the price field's watcher fill in the
                    // percent and money fields.
                    editText.requestFocus()
                    editText.isCursorVisible = false
                    editText.setText(formatNumber)
                } else {
                    val editText = rootView.findViewById<EditText>(R.id.ands_et_customerprice2)
                    editText.requestFocus()
                    editText.isCursorVisible = false
                    editText.setText(formatNumber)
                }
            }
        })

        bindEditTexts(true, true)
        if (complexMode) {
            bindEditTexts(false, true)
        }

    }


    /**
     * Picks the price, percent and money fields for one leg: TP A uses fields 1, TP B fields 2, SL
     * A fields 3 and SL B fields 4. It then attaches watchers so that editing any of them fills
     * the other two.
     */
    private fun bindEditTexts(isOrderA: Boolean, isTp: Boolean) {
        val editCustPra: EditText
        val editPra: EditText
        val editMoney: EditText
        if (isTp){
            if (isOrderA) {
                editCustPra =  rootView.findViewById<EditText>(R.id.ands_et_customerprice1)
                editPra = rootView .findViewById<EditText>(R.id.ands_et_percent1)
                editMoney = rootView .findViewById<EditText>(R.id.ands_et_stopup1)
            }else{
                editCustPra =  rootView .findViewById<EditText>(R.id.ands_et_customerprice2)
                editPra = rootView .findViewById<EditText>(R.id.ands_et_percent2)
                editMoney = rootView .findViewById<EditText>(R.id.ands_et_stopup2)
            }
        }else{
            if (isOrderA) {
                editCustPra =  rootView .findViewById<EditText>(R.id.ands_et_customerprice3)
                editPra = rootView .findViewById<EditText>(R.id.ands_et_percent3)
                editMoney = rootView .findViewById<EditText>(R.id.ands_et_stopup3)
            }else{
                editCustPra =  rootView .findViewById<EditText>(R.id.ands_et_customerprice4)
                editPra = rootView .findViewById<EditText>(R.id.ands_et_percent4)
                editMoney = rootView.findViewById<EditText>(R.id.ands_et_stopup4)
            }
        }
        // This watcher updates break-even state and the hint even when its field is not focused.
        // That covers text set by a seek bar or by another field's watcher. Values are passed on
        // to the other fields only when this field has focus.
        editCustPra.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                val price = NumberUtils.toDouble(editCustPra.text.toString().trim { it <= ' ' })
                // The break-even flag is only recomputed for fields on the winning side: TP fields
                // when isWin is true, SL fields otherwise. It is stored per order, in breakEvenA
                // or breakEvenB.
                if (isWinSide(isTp)) {
                    if (price==0.0){
                        if (isOrderA){
                            delegateCalculate.delegateParams.breakEvenA=false
                        } else {
                            delegateCalculate.delegateParams.breakEvenB=false
                        }
                    }
                    val breakEven = isBreakEvenPrice(price, isTp)
                    if (isOrderA) {
                        delegateCalculate.delegateParams.breakEvenA=breakEven
                    } else {
                        delegateCalculate.delegateParams.breakEvenB=breakEven
                    }
                }
                // The hint views are shared between orders A and B. Whichever price field of that
                // side changed last decides what the hint shows.
                showBreakEvenHint(price, isTp)
                // Without this guard, the setText calls in the apply methods would re-enter the
                // watchers of the fields they write to, and the fields would keep updating each
                // other.
                if (!editCustPra.hasFocus()) {
                    return
                }
                // Emptying the focused field clears the rest of its leg, and no conversion is run.
                if (clearOthersIfEmpty(editCustPra, isOrderA, isTp))
                    return
                applyPriceValue(price, isOrderA, isTp)
            }
        })
        // The percent field only drives the others while the user is editing it. Writes coming
        // from the other watchers are ignored here.
        editPra.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                if (!editPra.hasFocus()) {
                    return
                }
                val price = NumberUtils.toDouble(editPra.text.toString().trim { it <= ' ' })
                if (clearOthersIfEmpty(editPra, isOrderA, isTp))
                    return
                applyPercentValue(price, isOrderA, isTp)
            }
        })
        // The money field follows the same pattern: it acts only with focus, clears the leg when
        // emptied, and otherwise converts money into price and percent.
        editMoney.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                if (!editMoney.hasFocus()) {
                    return
                }
                val price = NumberUtils.toDouble(editMoney.text.toString().trim { it <= ' ' })
                if (clearOthersIfEmpty(editMoney, isOrderA, isTp))
                    return
                applyMoneyValue(price, isOrderA, isTp)
            }
        })

    }

    /**
     * The winning side is the TP leg when delegateParams.isWin is true and the SL leg otherwise.
     * Example: isWin false, isTp false → true.
     */
    private fun isWinSide(isTp: Boolean): Boolean {
        if (delegateCalculate.delegateParams.isWin){
            if (isTp){
                return true
            }
        }else{
            if (!isTp){
                return true
            }
        }
       return false
    }

    /**
     * 输入框为空时清空其他输入框,返回true则不再走接下来的代码逻辑
     */
    private fun clearOthersIfEmpty(text: EditText, isOrderA: Boolean, isTp: Boolean): Boolean {
        // Surrounding whitespace is trimmed, so a field holding only spaces counts as empty.
        val clearOthers = text.text.toString().trim { it <= ' ' }.isEmpty()
        if (clearOthers){
            clearOtherFields(isOrderA,isTp,text)
            return true
        }
        return false
    }

    /**
     * Empties the two other fields of the same leg. Fields are compared by reference to the source
     * field, so the field being edited is left alone. Cleared fields are not focused, so their
     * watchers do not propagate. The price watcher still reruns the break-even and hint logic with
     * price 0.
     */
    private fun clearOtherFields(isOrderA: Boolean, isTp: Boolean, text: EditText) {
        if (isOrderA) {
            if (isTp) {
                if (text != rootView.findViewById<EditText>(R.id.ands_et_customerprice1))
                    rootView.findViewById<EditText>(R.id.ands_et_customerprice1).setText("")
                if (text != rootView.findViewById<EditText>(R.id.ands_et_percent1))
                    rootView.findViewById<EditText>(R.id.ands_et_percent1).setText("")
                if (text != rootView.findViewById<EditText>(R.id.ands_et_stopup1))
                    rootView.findViewById<EditText>(R.id.ands_et_stopup1).setText("")
            } else {
                if (text != rootView.findViewById<EditText>(R.id.ands_et_customerprice3))
                    rootView.findViewById<EditText>(R.id.ands_et_customerprice3).setText("")
                if (text != rootView.findViewById<EditText>(R.id.ands_et_percent3))
                    rootView.findViewById<EditText>(R.id.ands_et_percent3).setText("")
                if (text != rootView.findViewById<EditText>(R.id.ands_et_stopup3))
                    rootView.findViewById<EditText>(R.id.ands_et_stopup3).setText("")
            }
        } else {
            if (isTp) {
                if (text != rootView.findViewById<EditText>(R.id.ands_et_customerprice2))
                    rootView.findViewById<EditText>(R.id.ands_et_customerprice2).setText("")
                if (text != rootView.findViewById<EditText>(R.id.ands_et_percent2))
                    rootView.findViewById<EditText>(R.id.ands_et_percent2).setText("")
                if (text != rootView.findViewById<EditText>(R.id.ands_et_stopup2))
                    rootView.findViewById<EditText>(R.id.ands_et_stopup2).setText("")
            } else {
                if (text != rootView.findViewById<EditText>(R.id.ands_et_customerprice4))
                    rootView.findViewById<EditText>(R.id.ands_et_customerprice4).setText("")
                if (text != rootView.findViewById<EditText>(R.id.ands_et_percent4))
                    rootView.findViewById<EditText>(R.id.ands_et_percent4).setText("")
                if (text != rootView.findViewById<EditText>(R.id.ands_et_stopup4))
                    rootView.findViewById<EditText>(R.id.ands_et_stopup4).setText("")

            }
        }
    }

    /**
     * Turns a money amount into a price and a percent for one leg. Order A uses superOrderA.amount
     * and order B uses superOrderB.amount. If superOrderB is null, the B branches throw
     * IllegalArgumentException. Prices use the product's pc digits and percents use 2 digits.
     */
    private fun applyMoneyValue(money: Double, isOrderA: Boolean, isTp: Boolean) {
        if (isTp) {
            if (isOrderA) {
                val custom = delegateCalculate.getCustomByMoney(money, true, delegateCalculate.superOrderA.amount)
                val editCustPra = rootView.findViewById<EditText>(R.id.ands_et_customerprice1)
                // The price field is not focused here, so its watcher updates the break-even flag
                // and hint but does not write back into this leg.
                editCustPra.setText(formatNumber(custom, delegateCalculate.wsProcuctData.pc))
                val precent = delegateCalculate.getPercentByMoney(money, true, delegateCalculate.superOrderA.amount)
                rootView.findViewById<EditText>(R.id.ands_et_percent1).setText(formatPrice(precent))
            } else {
                val superOrderB = delegateCalculate.superOrderB ?: throw IllegalArgumentException("请初始化superOrderB！！！")
                val custom = delegateCalculate.getCustomByMoney(money, true, superOrderB.amount)
                val editCustPra = rootView.findViewById<EditText>(R.id.ands_et_customerprice2)
                editCustPra.setText(formatNumber(custom, delegateCalculate.wsProcuctData.pc))
                val precent = delegateCalculate.getPercentByMoney(money, true, superOrderB.amount)
                rootView.findViewById<EditText>(R.id.ands_et_percent2).setText(formatPrice(precent))
            }
        } else {
            if (isOrderA) {
                val custom = delegateCalculate.getCustomByMoney(money, false, delegateCalculate.superOrderA.amount)
                val editCustPra = rootView.findViewById<EditText>(R.id.ands_et_customerprice3)
                editCustPra.setText(formatNumber(custom, delegateCalculate.wsProcuctData.pc))
                val precent = delegateCalculate.getPercentByMoney(money, false, delegateCalculate.superOrderA.amount)
                rootView.findViewById<EditText>(R.id.ands_et_percent3).setText(formatPrice(precent))
            } else {
                val superOrderB = delegateCalculate.superOrderB ?: throw IllegalArgumentException("请初始化superOrderB！！！")
                val custom = delegateCalculate.getCustomByMoney(money, false, superOrderB.amount)
                val editCustPra = rootView.findViewById<EditText>(R.id.ands_et_customerprice4)
                editCustPra.setText(formatNumber(custom, delegateCalculate.wsProcuctData.pc))
                val precent = delegateCalculate.getPercentByMoney(money, false, superOrderB.amount)
                rootView.findViewById<EditText>(R.id.ands_et_percent4).setText(formatPrice(precent))
            }
        }
    }
    /**
     * Turns a price into a percent and a money amount. A non-positive price returns before either
     * field is written, so they keep their old text. In the order A branches the percent is
     * computed before that check.
     */
    private fun applyPriceValue(price: Double, isOrderA: Boolean, isTp: Boolean) {
        if (isTp) {
            if (isOrderA) {
                val precent = delegateCalculate.getPrecentByCustom(price, true)

                if (price <= 0) return
                rootView.findViewById<EditText>(R.id.ands_et_percent1).setText(formatPrice(precent))
                val money = delegateCalculate.getMoneyByCustom(price, true, delegateCalculate.superOrderA.amount)
                rootView.findViewById<EditText>(R.id.ands_et_stopup1).setText(formatPrice(money))
            } else {
                if (price <= 0) return
                val precent = delegateCalculate.getPrecentByCustom(price, true)
                rootView.findViewById<EditText>(R.id.ands_et_percent2).setText(formatPrice(precent))
                val superOrderB = delegateCalculate.superOrderB ?: throw IllegalArgumentException("请初始化superOrderB！！！")
                val money = delegateCalculate.getMoneyByCustom(price, true, superOrderB.amount)
                rootView.findViewById<EditText>(R.id.ands_et_stopup2).setText(formatPrice(money))
            }
        } else {
            if (isOrderA) {
                val precent = delegateCalculate.getPrecentByCustom(price, false)
                if (price <= 0) return
                rootView.findViewById<EditText>(R.id.ands_et_percent3).setText(formatPrice(precent))
                val money = delegateCalculate.getMoneyByCustom(price, false, delegateCalculate.superOrderA.amount)
                rootView.findViewById<EditText>(R.id.ands_et_stopup3).setText(formatPrice(money))
            } else {
                if (price <= 0) return
                val precent = delegateCalculate.getPrecentByCustom(price, false)
                rootView.findViewById<EditText>(R.id.ands_et_percent4).setText(formatPrice(precent))
                val superOrderB = delegateCalculate.superOrderB ?: throw IllegalArgumentException("请初始化superOrderB！！！")
                val money = delegateCalculate.getMoneyByCustom(price, false, superOrderB.amount)
                rootView.findViewById<EditText>(R.id.ands_et_stopup4).setText(formatPrice(money))
            }
        }
    }


    /**
     * Turns a percent into a price and a money amount. There is no guard on the value, so 0 or a
     * negative percent is converted too.
     */
    private fun applyPercentValue(percent: Double, isOrderA: Boolean, isTp: Boolean) {
        if (isTp) {
            if (isOrderA) {
                val custom = delegateCalculate.getCustomByPercent(percent, true)
                val editCustPra = rootView.findViewById<EditText>(R.id.ands_et_customerprice1)
                editCustPra.setText(formatNumber(custom, delegateCalculate.wsProcuctData.pc))
                val money = delegateCalculate.getMoneyByPercent(percent, true, delegateCalculate.superOrderA.amount)
                rootView.findViewById<EditText>(R.id.ands_et_stopup1).setText(formatPrice(money))
            } else {
                val custom = delegateCalculate.getCustomByPercent(percent, true)
                val editCustPra = rootView.findViewById<EditText>(R.id.ands_et_customerprice2)
                editCustPra.setText(formatNumber(custom, delegateCalculate.wsProcuctData.pc))
                val superOrderB = delegateCalculate.superOrderB ?: throw IllegalArgumentException("请初始化superOrderB！！！")
                val money = delegateCalculate.getMoneyByPercent(percent, true, superOrderB.amount)
                rootView.findViewById<EditText>(R.id.ands_et_stopup2).setText(formatPrice(money))
            }
        } else {
            if (isOrderA) {
                val custom = delegateCalculate.getCustomByPercent(percent, false)
                val editCustPra = rootView.findViewById<EditText>(R.id.ands_et_customerprice3)
                editCustPra.setText(formatNumber(custom, delegateCalculate.wsProcuctData.pc))
                val money = delegateCalculate.getMoneyByPercent(percent, false, delegateCalculate.superOrderA.amount)
                rootView.findViewById<EditText>(R.id.ands_et_stopup3).setText(formatPrice(money))
            } else {
                val custom = delegateCalculate.getCustomByPercent(percent, false)
                val editCustPra = rootView.findViewById<EditText>(R.id.ands_et_customerprice4)
                editCustPra.setText(formatNumber(custom, delegateCalculate.wsProcuctData.pc))
                val superOrderB = delegateCalculate.superOrderB ?: throw IllegalArgumentException("请初始化superOrderB！！！")
                val money = delegateCalculate.getMoneyByPercent(percent, false, superOrderB.amount)
                rootView.findViewById<EditText>(R.id.ands_et_stopup4).setText(formatPrice(money))

            }

        }
    }

    /**
     * Checks one price against the average price held by the position. A value of 0 or less means
     * the leg was not set, and it passes. Valid ranges are: buy TP in (avg, (1+rate)·avg]; sell TP
     * in [(1−rate)·avg, avg); buy SL in [(1−rate)·avg, avg); sell SL in (avg, (1+rate)·avg].
     * Example: avg 100, rate 0.1, buy TP 111 → "too large" toast, returns false.
     */
    private fun isPriceValid(isBuy: Boolean, isTp: Boolean, custom: Double, rate: Double): Boolean {
        if (custom <= 0) return true

        if (isTp) {
            if(isBuy){
                if (custom<=holds.avg_px){
                    StaticToast.showShort("止盈价格应该高于均价")
                    return false
                }
                if (custom>(1+rate)*holds.avg_px){
                    StaticToast.showShort("止盈价格过大")
                    return false
                }
            }else{
                if (custom>=holds.avg_px){
                    StaticToast.showShort("止盈价格应该低于均价")
                    return false
                }
                if (custom<(1-rate)*holds.avg_px){
                    StaticToast.showShort("止盈价格过小")
                    return false
                }
            }

        } else {
            if(isBuy){
                if (custom>=holds.avg_px){
                    StaticToast.showShort("止损价格应该低于均价")
                    return false
                }
                if (custom<(1-rate)*holds.avg_px){
                    StaticToast.showShort("止损价格过小")
                    return false
                }

            }else{
                if (custom<=holds.avg_px){
                    StaticToast.showShort("止损价格应该高于均价")
                    return false
                }
                if (custom>(1+rate)*holds.avg_px){
                    StaticToast.showShort("止损价格过大")
                    return false
                }

            }
        }
        return true
    }

    /**
     * 判断是否设置了保本价
     */
    private fun isBreakEvenPrice(price: Double, isTp: Boolean): Boolean {
        val currPrice = delegateCalculate.delegateParams.currentPrice
        val buy = delegateCalculate.delegateParams.isBuy
        val winSide = delegateCalculate.delegateParams.isWin
        if (isTp) {
            val tpSeekbarMin = delegateCalculate.delegateParams.tpSeekbarMin
            val tpSeekbarMax = delegateCalculate.delegateParams.tpSeekbarMax
            if (buy) {
                if (price > tpSeekbarMin && price <= currPrice && winSide) {
                    return true
                }
            } else {
                if (price < tpSeekbarMax && price >= currPrice && winSide) {
                    return true
                }
            }
        } else {
            val slSeekbarMin = delegateCalculate.delegateParams.slSeekbarMin
            val slSeekbarMax = delegateCalculate.delegateParams.slSeekbarMax
            if (buy) {
                // For a buy SL on a losing position, the break-even range is [currentPrice,
                // slSeekbarMax).
                if (price < slSeekbarMax && price >= currPrice && !winSide) {
                    return true
                }
            } else {
                if (price > slSeekbarMin && price <= currPrice && !winSide) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 根据输入价格显示保本或价格提示，返回true表示为保本价
     */
    private fun showBreakEvenHint(price: Double, isTp: Boolean): Boolean {
        val currPrice = delegateCalculate.delegateParams.currentPrice
        val buy = delegateCalculate.delegateParams.isBuy
        val winSide = delegateCalculate.delegateParams.isWin
        if (isTp) {
            val tpSeekbarMin = delegateCalculate.delegateParams.tpSeekbarMin
            val tpSeekbarMax = delegateCalculate.delegateParams.tpSeekbarMax
            val hintView = rootView.findViewById<TextView>(R.id.ands_tv_hint1)
            val priceView = rootView.findViewById<TextView>(R.id.ands_tv_customerprice1)
            if (buy) {
                if (price > tpSeekbarMin && price <= currPrice && winSide) {
                    hintView.visibility = View.VISIBLE
                    priceView.visibility = View.INVISIBLE
                    hintView.setText(R.string.ands_tv_breakEven)
                    return true
                } else if (price >= tpSeekbarMax) {
                    hintView.visibility = View.VISIBLE
                    priceView.visibility = View.VISIBLE
                    hintView.setText(R.string.ands_tv_setMorePriceHint)
                    priceView.setText(R.string.custom_price)
                } else {
                    hintView.visibility = View.INVISIBLE
                    priceView.visibility = View.INVISIBLE
                }
            } else {
                if (price < tpSeekbarMax && price >= currPrice && winSide) {
                    hintView.visibility = View.VISIBLE
                    priceView.visibility = View.INVISIBLE
                    hintView.setText(R.string.ands_tv_breakEven)
                    return true
                } else if (price <= tpSeekbarMin) {
                    hintView.visibility = View.VISIBLE
                    priceView.visibility = View.VISIBLE
                    hintView.setText(R.string.ands_tv_setMorePriceHint)
                    priceView.setText(R.string.custom_price)
                } else {
                    hintView.visibility = View.INVISIBLE
                    priceView.visibility = View.INVISIBLE
                }
            }
        } else {
            val slSeekbarMin = delegateCalculate.delegateParams.slSeekbarMin
            val slSeekbarMax = delegateCalculate.delegateParams.slSeekbarMax
            val hintView = rootView.findViewById<TextView>(R.id.ands_tv_hint2)
            val priceView = rootView.findViewById<TextView>(R.id.ands_tv_customerprice2)
            if (buy) {
                if (price < slSeekbarMax && price >= currPrice && !winSide) {
                    hintView.visibility = View.VISIBLE
                    priceView.visibility = View.INVISIBLE
                    hintView.setText(R.string.ands_tv_breakEven_sl)
                    return true
                } else if (price <= slSeekbarMin) {
                    hintView.visibility = View.VISIBLE
                    priceView.visibility = View.VISIBLE
                    hintView.setText(R.string.ands_tv_setMorePriceHint)
                    priceView.setText(R.string.custom_price)
                } else {
                    hintView.visibility = View.INVISIBLE
                    priceView.visibility = View.INVISIBLE
                }
            } else {
                if (price > slSeekbarMin && price <= currPrice && !winSide) {
                    hintView.visibility = View.VISIBLE
                    priceView.visibility = View.INVISIBLE
                    hintView.setText(R.string.ands_tv_breakEven_sl)
                    return true
                } else if (price >= slSeekbarMax) {
                    hintView.visibility = View.VISIBLE
                    priceView.visibility = View.VISIBLE
                    hintView.setText(R.string.ands_tv_setMorePriceHint)
                    priceView.setText(R.string.custom_price)
                } else {
                    hintView.visibility = View.INVISIBLE
                    priceView.visibility = View.INVISIBLE
                }

            }

        }
        return false
    }


    /**
     * 更新展示数量，滑动条
     */
    private fun updateDisplay() {
        val tvLastPrice = rootView.findViewById<TextView>(R.id.fcd_tv_lastPrice)
        // Shows holds.price formatted with the position's precision.
        tvLastPrice.text = FormatUtil.numFormat(holds.precision, holds.price)
        if (complexMode) {
            val tvQty = rootView.findViewById<TextView>(R.id.fcd_tv_nums)
            tvQty.text = (holds.absRealQty/2.0) .toString()
            val tvQtyHint = rootView.findViewById<TextView>(R.id.fcd_tv_numHint)
            tvQtyHint.visibility = View.VISIBLE
        } else {
            val tvQty = rootView.findViewById<TextView>(R.id.fcd_tv_nums)
            tvQty.text = holds.absRealQty.toString()
            val tvQtyHint = rootView.findViewById<TextView>(R.id.fcd_tv_numHint)
            tvQtyHint.visibility = View.GONE
        }

        // Seek bar configuration depends on the mode, so it is reloaded from the calculator with
        // complexMode.
        val tpData = delegateCalculate.loadTpSeekBar(complexMode)
        rootView.findViewById<DoubleThumbSeekBar>(R.id.fcd_dtsb_seekbar1).setSeekBarEnabled(true)
        rootView.findViewById<DoubleThumbSeekBar>(R.id.fcd_dtsb_seekbar1).setSeekBarConfig(tpData)
        rootView.findViewById<TextView>(R.id.fcd_tv_avg1).text = delegateCalculate.loadFormatAvgPrice()
        rootView.findViewById<TextView>(R.id.fcd_tv_max1).text = delegateCalculate.tpFullSeekBarData


        val slData = delegateCalculate.loadSlSeekBar(complexMode)
        rootView.findViewById<DoubleThumbSeekBar>(R.id.fcd_dtsb_seekbar2).setSeekBarEnabled(true)
        rootView.findViewById<DoubleThumbSeekBar>(R.id.fcd_dtsb_seekbar2).setSeekBarConfig(slData)
        rootView.findViewById<TextView>(R.id.fcd_tv_avg2).text = delegateCalculate.loadFormatAvgPrice()
        rootView.findViewById<TextView>(R.id.fcd_tv_max2).text = delegateCalculate.slFullSeekBarData

        // In simple mode, order B's TP and SL containers are hidden. Their fields stay bound only
        // in complex mode.
        if (!complexMode) {
            rootView.findViewById<RelativeLayout>(R.id.fcd_rl_complexTpContainer).visibility = View.GONE
            rootView.findViewById<RelativeLayout>(R.id.fcd_rl_complexSlContainer).visibility = View.GONE
        }

    }


    /**
     * Builds and returns the order parameters for the current mode, or null after showing a toast
     * when validation fails.
     */
    fun buildDelegate(): DelegateCalculate? {
        return if (complexMode) {
            buildComplexDelegate()
        } else {
            buildSimpleDelegate()
        }
    }

    /**
     * All four prices must be positive, and each is checked against the average price. TP prices
     * are then reordered by their money amounts, and order types are set for A (fields 1 and 3)
     * and B (fields 2 and 4). B's type and prices are copied into A's second-leg fields.
     * Inconsistencies set err and errLog on superOrderA rather than returning null, so the caller
     * must check err.
     */
    private fun buildComplexDelegate(): DelegateCalculate? {
        val editCustPra1 = rootView.findViewById<EditText>(R.id.ands_et_customerprice1)
        val editCustPra2 = rootView.findViewById<EditText>(R.id.ands_et_customerprice2)
        val editCustPra3 = rootView.findViewById<EditText>(R.id.ands_et_customerprice3)
        val editCustPra4 = rootView.findViewById<EditText>(R.id.ands_et_customerprice4)

        var custom1 = NumberUtils.toDouble(editCustPra1.text.toString().trim { it <= ' ' })
        var custom2 = NumberUtils.toDouble(editCustPra2.text.toString().trim { it <= ' ' })
        var custom3 = NumberUtils.toDouble(editCustPra3.text.toString().trim { it <= ' ' })
        var custom4 = NumberUtils.toDouble(editCustPra4.text.toString().trim { it <= ' ' })


        val editMoney1 = rootView.findViewById<EditText>(R.id.ands_et_stopup1)
        val editMoney2 = rootView.findViewById<EditText>(R.id.ands_et_stopup2)
        val editMoney3 = rootView.findViewById<EditText>(R.id.ands_et_stopup3)
        val editMoney4 = rootView.findViewById<EditText>(R.id.ands_et_stopup4)


        val money1 = NumberUtils.toDouble(editMoney1.text.toString().trim { it <= ' ' })
        val money2 = NumberUtils.toDouble(editMoney2.text.toString().trim { it <= ' ' })
        val money3 = NumberUtils.toDouble(editMoney3.text.toString().trim { it <= ' ' })
        val money4 = NumberUtils.toDouble(editMoney4.text.toString().trim { it <= ' ' })

        // Example: custom3 = 0 → isInputAll is false, a toast is shown and null is returned.
        val isInputAll = !(custom1 <= 0 || custom2 <= 0 || custom3 <= 0 || custom4 <= 0)

        if (!isInputAll) {
            StaticToast.showShort("组合单必须四个价格全部设置")
            return null
        }

        val params = delegateCalculate.delegateParams

        val wsProduct = delegateCalculate.wsProcuctData

        val exchangerRate = ExchangeRateUtil.getRate(wsProduct.exchanger)

        // Checks stop at the first failure, so only that failure's toast is shown.
        val tpPriceOk1 = isPriceValid(params.isBuy, true, custom1, exchangerRate)
        if (!tpPriceOk1) return null
        val tpPriceOk2 = isPriceValid(params.isBuy, true, custom2, exchangerRate)
        if (!tpPriceOk2) return null
        val tpPriceOk3 = isPriceValid(params.isBuy, false, custom3, exchangerRate)
        if (!tpPriceOk3) return null
        val tpPriceOk4 = isPriceValid(params.isBuy, false, custom4, exchangerRate)
        if (!tpPriceOk4) return null



        // The take-profit prices are swapped when order B's money is less than order A's. The
        // money fields are not moved, so they no longer match after the swap.
        if (money2 < money1) { // 第二单金额小于第一单时交换两单的止盈价
            val temp = custom1
          custom1 = custom2
          custom2 = temp
        }
        if (money4 < money3) { // 第二单金额小于第一单时交换两单的止损价
            val temp = custom4
           custom4 = custom3
           custom3 = temp
        }
        // 盈利方向一侧的价格交换时，保本标记随之交换，下单后还原
        val swapBreakEven = if (params.isWin) money2 < money1 else money4 < money3
        if (swapBreakEven) swapBreakEvenFlags()




        // 赋值订单参数
        val superOrderA = delegateCalculate.superOrderA
        val rbTillEndToday = rootView.findViewById<RadioButton>(R.id.fcd_rb_canclecurrent)
        superOrderA.availablePeriod = rbTillEndToday.isChecked
        // Order A gets TP custom1 and SL custom3 and reads breakEvenA. Order B gets custom2 and
        // custom4 and reads breakEvenB.
        setOrderType(custom1, custom3, superOrderA, true)
        val superOrderB = delegateCalculate.superOrderB ?: throw IllegalArgumentException("请初始化superOrderB！！！")
        val rbTillcancel = rootView.findViewById<RadioButton>(R.id.fcd_rb_canclecurrent)
        superOrderB.availablePeriod = rbTillcancel.isChecked
        setOrderType(custom2, custom4, superOrderB, false)
        // The second swap restores the flags, so delegateParams again matches what the fields
        // show.
        if (swapBreakEven) swapBreakEvenFlags()
        Log.d("ESPECIAL",": superOrderA："+ superOrderA.orderType+",superOrderB:"+superOrderB.orderType)
        // Order A carries order B's type and its SL and TP as compplexOrderType, sl2 and tp2.
        superOrderA.compplexOrderType = superOrderB.orderType
        superOrderA .sl2 = superOrderB.sl
        superOrderA .tp2 = superOrderB.tp

        //检测是否合理
        val check1 = superOrderA.orderType
        // Both orders must be two-leg types. With four positive prices, setOrderType always
        // chooses SAVELIMIT_STOP, SAVESTOP_LIMIT or LIMIT_STOP.
        val check1Right = isComplexOrderType(check1)
        val check2 = superOrderA.compplexOrderType
        val check2Right = isComplexOrderType(check2)

        if (!check1Right || !check2Right) {
            superOrderA.err = true
            superOrderA.errLog = "订单类型出错:orderTypeA:$check1Right,orderTypeB:$check2Right"
        }
        // Each of the four legs must end up with a nonzero price in the tp or sl fields.
        if (superOrderA.sl==0.0
                || superOrderA.tp==0.0
                || superOrderA.sl2==0.0
                || superOrderA.tp2==0.0){
            //四个价格有为0的情况
            superOrderA.err = true
            superOrderA.errLog = "四个价格有为0的情况"
        }


        return delegateCalculate
    }

    /**
     * Exchanges breakEvenA and breakEvenB. Calling it twice leaves both as they were.
     */
    private fun swapBreakEvenFlags() {
        val params = delegateCalculate.delegateParams
        val temp = params.breakEvenA
        params.breakEvenA = params.breakEvenB
        params.breakEvenB = temp
    }

    /**
     * 组合单中每一单都应为同时带止盈止损的类型
     */
    private fun isComplexOrderType(orderType: OrderConstants.OrderType): Boolean {
        return orderType === OrderConstants.OrderType.SAVESTOP_LIMIT || orderType === OrderConstants.OrderType.SAVELIMIT_STOP || orderType === OrderConstants.OrderType.LIMIT_STOP
    }

    /**
     * Simple mode needs at least one positive price among TP field 1 and SL field 3. Each one is
     * checked, then order A's type is set. Example: custom1 = 0, custom3 = 95 → passes, and order
     * A becomes STOP (or SAVESTOP when break-even is set).
     */
    private fun buildSimpleDelegate(): DelegateCalculate? {
        val editCustPra1 = rootView.findViewById<EditText>(R.id.ands_et_customerprice1)
        val editCustPra3 = rootView.findViewById<EditText>(R.id.ands_et_customerprice3)

        val custom1 = NumberUtils.toDouble(editCustPra1.text.toString().trim { it <= ' ' })
        val custom3 = NumberUtils.toDouble(editCustPra3.text.toString().trim { it <= ' ' })


        // The condition uses &&, so one positive price is enough. Only when both are 0 or less
        // does the toast appear.
        val isInputAll = !(custom1 <= 0 && custom3 <= 0)

        if (!isInputAll) {
            StaticToast.showShort("未设置数据或设置数据错误")
            return null
        }

        val params = delegateCalculate.delegateParams

        val wsProduct =delegateCalculate.wsProcuctData

        val exchangerRate = ExchangeRateUtil.getRate(wsProduct.exchanger)

        val tpPriceOk1 = isPriceValid(params.isBuy, true, custom1, exchangerRate)
        if (!tpPriceOk1) return null
        val tpPriceOk3 = isPriceValid(params.isBuy, false, custom3, exchangerRate)
        if (!tpPriceOk3) return null
        // 赋值订单参数
        val superOrderA = delegateCalculate.superOrderA
        val rbTillEndToday = rootView.findViewById<RadioButton>(R.id.fcd_rb_canclecurrent)
        superOrderA.availablePeriod = rbTillEndToday.isChecked
        setOrderType(custom1, custom3, superOrderA, true)
        Log.d("ESPECIAL",": superOrderA："+ superOrderA.orderType+",log:"+superOrderA.log)
        // setOrderType leaves the type null only when break-even is off and neither price is
        // positive.
        if (superOrderA.orderType==null){
            superOrderA.err = true
            superOrderA.errLog = "订单类型为空，请排查"
        }
        return delegateCalculate
    }

    /**
     * 根据止盈止损价格及保本设置确定订单类型并写入订单
     */
    private fun setOrderType(tp: Double,sl: Double ,order:DelegateCalculate.SuperOrder , isOrderA: Boolean) {
        var orderType: OrderConstants.OrderType? = null
        val params = delegateCalculate.delegateParams

        /*保本单: 盈利方向->有止损价为保本止盈+止损,否则为保本止盈
                  亏损方向->有止盈价为保本止损+止盈,否则为保本止损
          其他订单: 仅止盈为限价单, 仅止损为停止单, 两者都有为双单
        */
        val breakEven: Boolean
        if (isOrderA){
            breakEven = params.breakEvenA
        }else{
            breakEven = params.breakEvenB
        }
        // Example: breakEven true, isWin true, tp 120, sl 0 → SAVELIMIT with price 120. With sl 95
        // instead → SAVELIMIT_STOP with tp 120 and sl 95.
        if (params.isBuy) {
            if (breakEven) {
                if (params.isWin) {
                    if (sl> 0) {
                        orderType = OrderConstants.OrderType.SAVELIMIT_STOP
                        order .tp = tp
                        order .sl = sl
                    } else {
                        orderType = OrderConstants.OrderType.SAVELIMIT
                        order .price = tp
                    }
                } else {
                    if (tp> 0) {
                        orderType = OrderConstants.OrderType.SAVESTOP_LIMIT
                        order .tp =tp
                        order .sl = sl
                    } else {
                        orderType = OrderConstants.OrderType.SAVESTOP
                        order .price = sl
                    }
                }
            } else {
                if (tp> 0 && sl> 0) {
                    orderType = OrderConstants.OrderType.LIMIT_STOP
                    order .tp =tp
                    order .sl = sl
                } else if (tp> 0) {
                    orderType = OrderConstants.OrderType.LIMIT
                    order .price = tp
                } else if (sl> 0) {
                    orderType = OrderConstants.OrderType.STOP
                    order .price = sl
                }
            }
        } else {
            if (breakEven) {
                if (params.isWin) {
                    if (sl> 0) {
                        orderType = OrderConstants.OrderType.SAVELIMIT_STOP
                        order .tp = tp
                        order .sl = sl
                    } else {
                        orderType = OrderConstants.OrderType.SAVELIMIT
                        order .price = tp
                    }
                } else {
                    if (tp> 0) {
                        orderType = OrderConstants.OrderType.SAVESTOP_LIMIT
                        order.tp =tp
                        order .sl = sl
                    } else {
                        orderType = OrderConstants.OrderType.SAVESTOP
                        order .price = sl
                    }
                }
            } else {
                if (tp> 0 && sl> 0) {
                    orderType = OrderConstants.OrderType.LIMIT_STOP
                    order .tp =tp
                    order .sl = sl
                } else if (tp> 0) {
                    orderType = OrderConstants.OrderType.LIMIT
                    order .price = tp
                } else if (sl> 0) {
                    orderType = OrderConstants.OrderType.STOP
                    order.price = sl
                }
            }
        }
        // Written last and unconditionally, so a case that matches nothing stores null and
        // overwrites any earlier type.
        order .orderType = orderType
    }


    /**
     * Formats num with the given number of decimal digits using FormatUtil.numFormat.
     */
    fun formatNumber(num: Double, digits: Int): String {
        return FormatUtil.numFormat(digits, num)
    }

    /**
     * Percent and money fields always show 2 decimal places.
     */
    fun formatPrice(num: Double): String {
        return formatNumber(num, 2)
    }

    /**
     * Only calls super. rootView and inflated are kept, so a later onCreateView hands back the
     * same view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Keys for the fragment arguments that onCreate reads.
     */
    companion object {
        private const val KEY_HOLD = "KEY_HOLD"
        private const val KEY_COMPLEX = "KEY_COMPLEX"


        /**
         * Stores the position and mode in the arguments, which Android restores when it re-creates
         * the fragment. holds is written with putSerializable, so it must serialise.
         */
        fun newInstance(holds: WildDogDataModel.Holds , complex:Boolean): ComplexDelegateFragment {
            val fragment = ComplexDelegateFragment()
            val args = Bundle()
            args.putSerializable(KEY_HOLD, holds)
            args.putBoolean(KEY_COMPLEX,complex )
            fragment.arguments = args
            return fragment
        }
    }
}
