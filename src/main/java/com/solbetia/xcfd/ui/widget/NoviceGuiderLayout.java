/*
 * A RelativeLayout overlay for a first-use guide. It fills itself with a translucent dark mask and
 * then erases a highlight shape from it. By default that shape is a rectangle from XML attributes;
 * otherwise it is a bottom strip or a small circle near the right edge, both placed against the
 * screen size.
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

import com.solbetia.app.R;
import com.solbetia.xcfd.util.DensityUtils;

/**
 * 新手指导
 *
 */

public class NoviceGuiderLayout extends RelativeLayout {

  /**
   * DST_OUT removes destination pixels wherever the source is opaque. Painting the hole in opaque
   * white therefore erases the mask there.
   */
  private static final PorterDuffXfermode clearMode =
      new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
  /**
   * Shape codes are compared against shapeType, which comes from the attribute at index 0. The -1
   * default selects the attribute-defined rectangle.
   */
  private final int rectShape = 0x01;
  private final int circleShape = 0x02;

  // 遮罩
  public final int maskColor = Color.parseColor("#a3000000");
  private final int defaultPadding = 0;
  private Paint maskPaint;

  // 高亮位置
  private RectF holeRect;
  /**
   * highlightHeight and highlightTop are public pixel values. Changing them affects the next draw.
   */
  public int highlightHeight = 0;
  private int holeRight = 0;
  public int highlightTop = 0;
  private int holeLeft = 0;
  private int shapeType = -1;

  private int screenHeight, screenWidth;

  public NoviceGuiderLayout(Context context) {
    this(context, null);
  }

  public NoviceGuiderLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NoviceGuiderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    if (isInEditMode()) {
      return;
    }
    setWillNotDraw(false);
    // Dimensions are read by position in the GuiderLayout styleable and truncated to whole pixels.
    TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.GuiderLayout);
    highlightHeight = (int) mTypedArray.getDimension(1, highlightHeight);
    holeRight = (int) mTypedArray.getDimension(4, holeRight);
    highlightTop = (int) mTypedArray.getDimension(3, highlightTop);
    holeLeft = (int) mTypedArray.getDimension(2, holeLeft);
    shapeType = (int) mTypedArray.getInt(0, shapeType);

    mTypedArray.recycle();

    screenHeight = DensityUtils.getScreenHeight();
    screenWidth = DensityUtils.getScreenWidth();
    // With no right edge given, the hole stretches to the full screen width.
    if (holeRight == 0){
        holeRight = screenWidth;
    }
    //初始化画笔和矩形
    maskPaint = new Paint();
    maskPaint.setAntiAlias(true);
    maskPaint.setStyle(Paint.Style.FILL);
    maskPaint.setColor(Color.WHITE);
    maskPaint.setXfermode(clearMode);
    holeRect = new RectF();

  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The mask must be drawn first so the hole drawn afterwards has something to erase.
    canvas.drawColor(maskColor);
    if (shapeType == -1){
      // highlightHeight is a height, not a bottom edge. For example, top 200 and height 100 give a
      // hole from y 200 to y 300.
      holeRect.set(holeLeft, highlightTop, holeRight, highlightHeight + highlightTop);
      canvas.drawRect(holeRect, maskPaint);
    }else{
      drawHighlight(canvas);
    }
  }

  private void drawHighlight(Canvas canvas) {
    switch (shapeType) {
      case rectShape:
        // A full-width strip highlightHeight tall at the bottom, measured against the screen size
        // rather than this view's size.
        holeRect.set(0, screenHeight - highlightHeight,
            screenWidth,
            screenHeight);
        canvas.drawRect(holeRect, maskPaint);
        return;

      case circleShape:
        // An 18dp circle whose center sits 18dp from the screen's right edge, at y = highlightTop.
        canvas.drawCircle(screenWidth-DensityUtils.dp2px(18), highlightTop, DensityUtils.dp2px(18), maskPaint);
        return;

      // Any other shape code leaves the whole view masked with no hole.
      default:
        return;
    }
  }
}
