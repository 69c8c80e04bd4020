/*
 * A 28dp round tab marker with three states. State 0 is an idle grey dot. State 1 is a white dot
 * whose translucent ring pulses on the theme background. State 2 grows the dot and draws a check
 * mark stroke by stroke. setState picks colors and starts or ends the three animators. Their
 * update listeners change paint alpha, currentRadius or animPath, and onDraw renders whatever
 * those fields hold.
 */
package com.solbetia.xcfd.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import com.solbetia.app.R;

/**
 * 圆点 View
 *
 */

public class PointTabView extends View {
  // 画笔
  private Paint dotPaint, ringPaint, checkPaint;
  /**
   * Full check mark polyline, built in onLayout once the width is known.
   */
  private Path checkPath;
  /**
   * Partial check mark while checkAnimator runs; null otherwise, so onDraw then falls back to
   * checkPath.
   */
  private Path animPath;
  private PathMeasure pathMeasure;
  private ValueAnimator ringAnimator;
  private ValueAnimator radiusAnimator;
  private ValueAnimator checkAnimator;
  // 控件大小
  private final int size = dpToPx(28);
  /**
   * Half the view size, used as both the ring radius and the center y. At density 3, size is 84px
   * and radius is 42px.
   */
  private final int radius = size / 2;
  // 圆半径的范围
  private final int maxRadius = dpToPx(9);
  private final int minRadius = dpToPx(6);
  // 正常状态
  private int state = 0;
  // 当前圆的半径
  private int currentRadius = minRadius;
  // 是否处于选中状态
  private boolean checking = false;
  // center X
  private int centerX = 0;
  public PointTabView(Context context) {
    this(context, null);
  }

  public PointTabView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PointTabView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initPaints();
  }

  private void initPaints() {
    // In the layout editor nothing is created, and setState is not called.
    if (isInEditMode()) {
      return;
    }
    setWillNotDraw(false);
    dotPaint = new Paint();
    dotPaint.setStyle(Paint.Style.FILL);
    dotPaint.setAntiAlias(true);
    ringPaint = new Paint();
    ringPaint.setStyle(Paint.Style.FILL);
    ringPaint.setAntiAlias(true);
    checkPaint = new Paint();
    checkPaint.setAntiAlias(true);
    checkPaint.setStyle(Paint.Style.STROKE);
    checkPaint.setStrokeWidth(dpToPx(1.2f));
    checkPaint.setStrokeCap(Paint.Cap.ROUND);
    checkPath = new Path();
    pathMeasure = new PathMeasure();
    // 外圈透明渐变
    ringAnimator = ValueAnimator.ofInt(45, 120, 45).setDuration(1350);
    ringAnimator.setRepeatCount(ValueAnimator.INFINITE);
    ringAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        ringPaint.setColor(Color.argb((Integer) animation.getAnimatedValue(), 255, 255, 255));
        invalidate();
      }
    });
    // 对勾路径逐段绘制
    checkAnimator = ValueAnimator.ofFloat(0, 1).setDuration(1000);
    checkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        if (animPath == null) {
          animPath = new Path();
        }
        float value = (float) animation.getAnimatedValue();
        // Extracts the path from its start up to value times its total length. At value 1 the
        // partial path is dropped, so the full checkPath is drawn from then on.
        pathMeasure.getSegment(0, pathMeasure.getLength() * value, animPath, true);
        if (value == 1) {
          animPath = null;
        }
        invalidate();
      }
    });
    // 圆点半径变化
    radiusAnimator = ValueAnimator.ofInt(minRadius, radius, maxRadius).setDuration(1000);
    radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        currentRadius = (Integer) animation.getAnimatedValue();
        invalidate();
      }
    });
    // Starts in the idle state.
    setState(0);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(measureSize(size, widthMeasureSpec),
        measureSize(size, heightMeasureSpec));
  }

  /**
   * EXACTLY returns the default size and ignores the given one. AT_MOST caps it, for example a
   * 60px limit with size 84 gives 60. UNSPECIFIED returns the default.
   */
  private int measureSize(int defSize, int measureSpec) {
    int retSize;
    int measureMode = MeasureSpec.getMode(measureSpec);
    int measureSize = MeasureSpec.getSize(measureSpec);

    switch (measureMode) {
      case MeasureSpec.EXACTLY:
        retSize = defSize;
        break;
      case MeasureSpec.AT_MOST:
        retSize = Math.min(defSize, measureSize);
        break;
      default:
        retSize = defSize;
        break;
    }
    return retSize;
  }

  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Only x follows the laid-out width. Every y uses radius or fixed dp values.
    centerX = getWidth() / 2;
    // The check mark starts at (centerX-5dp, radius), dips to (centerX-1.46dp, 17.54dp) and rises
    // to (centerX+5dp, 11.18dp). The measure is set as an open path.
    checkPath.moveTo(centerX - dpToPx(5f), radius);
    checkPath.lineTo(centerX - dpToPx(1.46f), dpToPx(17.54f));
    checkPath.lineTo(centerX + dpToPx(5f), dpToPx(11.18f));
    pathMeasure.setPath(checkPath, false);
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The infinite pulse is cancelled on detach, so it is restarted here, but only in state 1.
    if (ringAnimator != null && state == 1 && !ringAnimator.isStarted()) {
      ringAnimator.start();
    }
  }

  @Override protected void onDetachedFromWindow() {
    if (ringAnimator != null) {
      ringAnimator.cancel();
    }
    super.onDetachedFromWindow();
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // States 0 and 1 draw the same shapes and differ only in the colors set by setState. Each ring
    // is a filled circle drawn over the dot.
    switch (state) {
      case 0:
      case 1:
        canvas.drawCircle(centerX, radius, minRadius, dotPaint);
        canvas.drawCircle(centerX, radius, radius, ringPaint);
        break;
      case 2:
        canvas.drawCircle(centerX, radius, currentRadius, dotPaint);
        canvas.drawCircle(centerX, radius, radius, ringPaint);
        if (animPath != null) {
          canvas.drawPath(animPath, checkPaint);
        } else {
          canvas.drawPath(checkPath, checkPaint);
        }
        break;
      default:
        break;
    }
  }

  /**
   * ringAnimator.end() jumps to its last value, whose update sets ring alpha to 45. The ring color
   * is therefore assigned after end() so it is not overwritten. Unknown states are stored but draw
   * nothing.
   */
  public void setState(int state) {
    this.state = state;
    switch (state) {
      case 0:
        checking = false;
        ringAnimator.end();
        dotPaint.setColor(Color.rgb(212, 212, 212));
        ringPaint.setColor(Color.TRANSPARENT);
        setBackgroundColor(Color.TRANSPARENT);
        break;
      case 1:
        checking = false;
        dotPaint.setColor(Color.WHITE);
        ringPaint.setColor(Color.argb(45, 255, 255, 255));
        checkPaint.setColor(Color.TRANSPARENT);
        setBackgroundResource(R.color.theme_color);
        ringAnimator.start();
        break;
      case 2:
        checking = true;
        ringAnimator.end();
        dotPaint.setColor(Color.WHITE);
        ringPaint.setColor(Color.argb(77, 255, 255, 255));
        checkPaint.setColor(Color.rgb(227, 54, 39));
        setBackgroundResource(R.color.theme_color);
        // Both animators last 1000ms, so the check mark and the dot growth finish together.
        checkAnimator.start();
        radiusAnimator.start();
        break;
      default:
        break;
    }
    invalidate();
  }

  /**
   * True only after setState(2), until another state is set.
   */
  public boolean isChecking() {
    return checking;
  }

  /**
   * Rounds half up, for example 1.2dp at density 2.5 is 3.0 + 0.5, truncated to 3.
   */
  public int dpToPx(float value) {
    return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
  }
}
