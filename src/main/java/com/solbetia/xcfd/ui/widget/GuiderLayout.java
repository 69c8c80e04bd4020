/*
 * Dims the whole view with Constants.popupBackgroundColor and cuts transparent rounded holes in
 * that dim layer to spotlight parts of the screen beneath a guide overlay. With backgroundPage
 * left at -1, one hole is cut from the highLight attributes; other values select fixed dp layouts
 * of holes for particular pages. Holes are made by painting with DST_OUT, which erases the dim
 * colour already drawn wherever the white shape lands.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.util.DensityUtils;

/**
 * Describe: 引导层的背景视图
 */

public class GuiderLayout extends RelativeLayout {

    private Paint mPaint;
    private int radius;
    private RectF rectF;
    private final int match_parent = 0;
    private int highLightHeight = 0;
    private int highLightWidth = 0;
    private int highLightTop = 0;
    private int highLightStart = 0;
    private int backgroundPage = -1;
    private Context context;
    private final int page_deal = 0;
    private final int page_buy = 1;
    private final int page_buy_next = 2;
    private final int page_hold = 3;
    private final int page_mine = 4;

    private int screenHeight;
    private int screenWidth;
    private static final PorterDuffXfermode MODE_DST_OUT = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

    public GuiderLayout(Context context) {
        this(context, null);
    }

    public GuiderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuiderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        if (!isInEditMode()) {
            // Attributes are read by position in the GuiderLayout styleable: height, width, top,
            // start, then page.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GuiderLayout);
            highLightHeight = (int) ta.getDimension(0, highLightHeight);
            highLightWidth = (int) ta.getDimension(1, highLightWidth);
            highLightTop = (int) ta.getDimension(2, highLightTop);
            highLightStart = (int) ta.getDimension(3, highLightStart);
            // A missing page attribute keeps -1, the single-hole mode.
            backgroundPage = ta.getInt(4, backgroundPage);
            ta.recycle();
            screenHeight = DensityUtils.getScreenHeight();
            screenWidth = DensityUtils.getScreenWidth();
            // A zero width or height makes the hole span the full screen on that axis; with no
            // attributes at all the hole is the whole screen at 0,0 and nothing stays dimmed.
            if (highLightWidth == 0){
                highLightWidth = screenWidth;
            }
            if (highLightHeight == 0){
                highLightHeight = screenHeight;
            }
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            // DST_OUT keeps the destination only where the source is transparent, so the opaque
            // fill removes the dim colour inside each shape and the paint colour itself never
            // shows.
            mPaint.setXfermode(MODE_DST_OUT);
            rectF = new RectF();
            // Corner radius of every hole.
            radius = DensityUtils.dp2px(5);
            this.context = context;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dim layer is painted first, and the holes cut afterward can only remove from it.
        canvas.drawColor(Constants.popupBackgroundColor);
        //挖出高亮区域
        if (backgroundPage == -1) {
            // The rect is start, top, start + width, top + height: start 20, top 100, width 300
            // and height 60 give 20,100,320,160.
            rectF.set(highLightStart, highLightTop, highLightWidth + highLightStart, highLightHeight + highLightTop);
            canvas.drawRoundRect(rectF, radius, radius, mPaint);
        } else {
            getPageBackground(canvas);
        }
    }

    private void getPageBackground(Canvas canvas) {
        switch (backgroundPage) {
            case page_deal:
                // Three holes: a full-width strip from 48 to 87 dp down, then two boxes 160 dp
                // wide and 12 dp from the left edge.
                rectF.set(0, DensityUtils.dp2px(48), screenWidth, DensityUtils.dp2px(87));
                canvas.drawRoundRect(rectF, radius, radius, mPaint);
                rectF.set(DensityUtils.dp2px(12), DensityUtils.dp2px(218), DensityUtils.dp2px(172), DensityUtils.dp2px(256));
                canvas.drawRoundRect(rectF, radius, radius, mPaint);
                rectF.set(DensityUtils.dp2px(12), DensityUtils.dp2px(266), DensityUtils.dp2px(172), DensityUtils.dp2px(304));
                canvas.drawRoundRect(rectF, radius, radius, mPaint);
                break;
            case page_buy:
                rectF.set(DensityUtils.dp2px(12), DensityUtils.dp2px(324), DensityUtils.dp2px(172), DensityUtils.dp2px(364));
                canvas.drawRoundRect(rectF, radius, radius, mPaint);
                // Mirror of the first box, 12 dp from the right edge.
                rectF.set(screenWidth - DensityUtils.dp2px(172), DensityUtils.dp2px(324), screenWidth - DensityUtils.dp2px(12), DensityUtils.dp2px(364));
                canvas.drawRoundRect(rectF, radius, radius, mPaint);
                break;
            case page_buy_next:
                rectF.set(screenWidth - DensityUtils.dp2px(172), DensityUtils.dp2px(324), screenWidth - DensityUtils.dp2px(12), DensityUtils.dp2px(364));
                canvas.drawRoundRect(rectF, radius, radius, mPaint);
                break;
            case page_hold:
                // A hole 106 dp wide and 49 dp tall, centred horizontally and ending at the screen
                // height minus Constants.statusHeight; if dp2px(106) is 318 px on a 1080 px
                // screen, the left edge is (1080 - 318) / 2 = 381 and the right edge 699.
                rectF.set((screenWidth - DensityUtils.dp2px(106)) / 2, screenHeight - DensityUtils.dp2px(49) - Constants.statusHeight,
                        (screenWidth - DensityUtils.dp2px(106)) / 2 + DensityUtils.dp2px(106), screenHeight - Constants.statusHeight);
                canvas.drawRoundRect(rectF, radius, radius, mPaint);
                break;
            case page_mine:
                // No holes here, so the whole view stays dimmed, as it does for any unknown page
                // value.
                break;
            default:
                break;
        }
    }
}
