/*
 * Linear layout that reports a simple swipe direction to a listener. It stores where a touch goes
 * down and, when the touch lifts, compares the two points against an 8-pixel threshold. A detected
 * swipe is passed to the FlingListener and the event is consumed. Otherwise, or when no listener
 * is set, the event falls through to LinearLayout.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ActionLinearLayout extends LinearLayout {

    public static final String TAG = "ActionLinearLayout";
    FlingListener flingListener;
    /**
     * Position of the last ACTION_DOWN, read back on ACTION_UP.
     */
    float downX;
    float downY;

    public ActionLinearLayout(Context context) {
        this(context, null);
    }

    public ActionLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns this view so the call can be chained.
     */
    public ActionLinearLayout setFlingListener(FlingListener flingListener) {
        this.flingListener = flingListener;
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float y = event.getY();
                float x = event.getX();
                // Vertical movement is tested before horizontal, so a diagonal swipe with dx = 20
                // and dy = 10 is reported as DOWN. Only movement beyond 8 pixels counts, and y
                // grows downward.
                if(y - downY > 8){
                    if(flingListener != null){
                        flingListener.onFling(Direction.DOWN);
                        return true;
                    }
                }else if(downY - y > 8){
                    if(flingListener != null){
                        flingListener.onFling(Direction.UP);
                        return true;
                    }
                }else  if(x - downX > 8){
                    if(flingListener != null){
                        flingListener.onFling(Direction.RIGHT);
                        return true;
                    }
                }else  if(downX - x > 8){
                    if(flingListener != null){
                        flingListener.onFling(Direction.LEFT);
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public enum Direction {
        UP,DOWN,LEFT,RIGHT
    }

    public interface FlingListener {
        void onFling(Direction direction);
    }
}
