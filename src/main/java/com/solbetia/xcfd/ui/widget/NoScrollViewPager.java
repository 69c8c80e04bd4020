/*
 * A ViewPager whose swiping can be turned off. When scrolling is disabled, leftward finger moves
 * are consumed before dispatch, which blocks swiping forward, while rightward moves and all other
 * events still reach the normal dispatch.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以设置是否可以滑动的ViewPage
 */
public class NoScrollViewPager extends ViewPager {

  private boolean scrollable = true;

  public NoScrollViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NoScrollViewPager(Context context) {
    super(context);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (scrollable) {
      // 此处分为两种情况
      // 情况一：允许ViewPager进行滑动
      // 调用ViewPager的dispatchTouchEvent()去处理触摸事件的分发
      return super.dispatchTouchEvent(ev);
    } else {
      // 情况二：禁止ViewPager进行滑动

      // 监听手指滑动的状态（按下、移动、松开）
      switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // Stores the starting x so the first MOVE can compare against it.
          lastX = ev.getX();
          break;
        case MotionEvent.ACTION_MOVE:
          float nowMoveX = ev.getX();
          // A negative delta means the finger moved left. Returning true consumes the event
          // without passing it to the pager or its children.
          if (nowMoveX - lastX < 0){
            //左滑自己处理
            return true;
          }else {
            // Rightward or still moves advance the reference point and then fall through to normal
            // dispatch.
            lastX = ev.getX();
          }
          break;
      }

      // 对触摸事件进行分发处理
      return super.dispatchTouchEvent(ev);
    }
  }
  /**
   * Last x seen while scrolling is disabled; it is only updated on DOWN and on non-leftward MOVE.
   */
  private float lastX;

  /**
   * 此处设置，是否允许ViewPager进行滑动
   */
  public void setScrollble(boolean scrollable) {
    this.scrollable = scrollable;
  }
}
