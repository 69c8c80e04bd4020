/*
 * A ViewFlipper for rotating notice text: the constructor reads the flip interval, text gravity,
 * color and size from the MarqueeView XML attributes. It then applies the interval and the marquee
 * in/out animations, and keeps the notice list and click listener in fields.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ViewFlipper;

import com.solbetia.app.R;

import java.util.ArrayList;
import java.util.List;

public class MarqueeView extends ViewFlipper {
    /**
     * view的context
     */
    private Context context;

    /**
     * 闪动通知栏条目显示的内容
     */
    private List<String> notices;

    /**
     * view item点击回调事件
     */
    OnItemClickListener itemClickListener;

    /**
     * 默认居左显示
     */
    private int textGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

    /**
     * 默认字体颜色
     */
    private int textColor = Color.WHITE;

    /**
     * 默认字体大小
     */
    private int textSize = 14;

    /**
     * 默认闪动间隔
     */
    private int flipInterval = 3000;


    public MarqueeView(Context context){
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;

        // notices has no initializer, so at this point it is always null and an empty list is
        // always created.
        if(notices == null){
            notices = new ArrayList<>();
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MarqueeView);
        // Attributes are read by position in the MarqueeView styleable. Each read falls back to
        // the current field value when the attribute is absent.
        flipInterval = typedArray.getInteger(1, flipInterval);
        textGravity = typedArray.getInteger(0, textGravity);

        // Maps the XML gravity codes: 1 becomes CENTER, and 2 becomes right plus vertical center.
        // Any other value, including the LEFT|CENTER_VERTICAL default, is kept as it is.
        if (textGravity == 1) {
            textGravity = Gravity.CENTER;
        }
        if (textGravity == 2) {
            textGravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }
        textColor = typedArray.getColor(2, textColor);
        // getDimension returns pixels, and the next line converts them to sp. When the attribute
        // is absent, the default 14 is treated as pixels too. At scaledDensity 3 it becomes
        // (int)(14/3 + 0.5) = 5.
        textSize = (int) typedArray.getDimension(3, textSize);
        textSize = pxToSp(context, textSize);
        typedArray.recycle();
        setFlipInterval(flipInterval);//闪动间隔
        setInAnimation(context, R.anim.marquee_anim_in);
        setOutAnimation(context, R.anim.marquee_anim_out);
    }

    //获取notice list
    public List<String> getNotices(){
        return notices;
    }

    /**
     * Divides by scaledDensity and rounds half up, for example 42px at scaledDensity 3.0 gives
     * 14.0 + 0.5, truncated to 14.
     */
    private int pxToSp(Context context, int pxValue){
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        double spValue = pxValue / fontScale;
        return (int) (spValue + 0.5);
    }

    //设置item点击事件
    public void setOnItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    //回调接口
    public interface OnItemClickListener{

    }

}
