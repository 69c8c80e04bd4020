/*
 * A text button with the app's default look. At construction it sets a 4dp corner radius, red
 * normal and pressed backgrounds, a disabled colour, one text colour for every state, a ripple,
 * and 18-size centred text, and it records the starting text in mDefTxt. A subclass that returns
 * true from hasShadow also gets a shadow colour, radius and offset. On that subclass's first
 * layout, the layout-params height grows to leave room for the shadow.
 */
package com.solbetia.xcfd.widget

import android.content.Context
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity

import com.blankj.utilcode.util.SizeUtils
import com.ruffian.library.widget.RTextView
import com.solbetia.app.R

open class DefButton : RTextView {

    companion object

    /**
     * Set on the first shadowed layout, so the height is enlarged once and not on every layout
     * pass.
     */
    var mRendered = false

    /**
     * The text the view held when init ran, before any later setText.
     */
    var mDefTxt = ""

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    init {
        context.apply {
            helper.apply {
                //设置圆角及边框背景
                setCornerRadius(SizeUtils.dp2px(4f).toFloat())
                setBackgroundColorNormal(getColorValue(R.color.red_skin))
                setBackgroundColorPressed(getColorValue(R.color.red_bg_skin))
                setBackgroundColorUnable(getColorValue(R.color.item_disabled_skin))
                setTextColorNormal(getColorValue(R.color.txt_bar_skin))
                setTextColorPressed(getColorValue(R.color.txt_bar_skin))
                setTextColorUnable(getColorValue(R.color.txt_bar_skin))
                setUseRipple(true)
                setRippleColor(getColorValue(R.color.red_bg_skin))
                if (this@DefButton.hasShadow()) {
                    setShadowColor(getColorValue(R.color.wrapper_btn_shadow))
                    setShadowRadius(SizeUtils.dp2px(7f))
                    setShadowDy(SizeUtils.dp2px(2.5f))
                }
            }

            setTextSize(18.0f)
            gravity = Gravity.CENTER
            this@DefButton.mDefTxt = text.toString()
        }

    }

    override fun layout(l: Int, t: Int, r: Int, b: Int) {
        super.layout(l, t, r, b)
        // The margin is the shadow radius plus twice the vertical offset plus 5dp. At density 2
        // that is 14 + 2×5 + 10 = 34px, so a 96px-tall button gets a layout-params height of
        // 130px.
        if (hasShadow() && !mRendered) {
            mRendered = true
//      重新设置高度, 处理阴影
            val helper = helper
            val margin = helper.getShadowRadius() + helper.getShadowDy() * 2 + SizeUtils.dp2px(5f)
            val height = height + margin
            layoutParams.height = height
        }
    }

    /**
     * Returns false, so this class draws no shadow and skips the height change; a subclass can
     * override it, and init already calls it during construction.
     */
    override fun hasShadow(): Boolean {
        return false
    }


    @ColorInt
    fun getColorValue(@ColorRes color: Int): Int {
        return ContextCompat.getColor(context, color)
    }


}
