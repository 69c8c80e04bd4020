/*
 * Draws 27 index labels, A to Z then #, each centred in an equal slice of the view's height, and
 * turns touches into label changes. onTouchEvent maps the finger's y to a slice, stores it in
 * selected, calls the listener only when the slice changes, and invalidates. onDraw then paints
 * the selected label in the theme colour and the others in the grey skin colour. Lifting or
 * cancelling the touch clears the selection.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solbetia.app.R;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;

/**
 * Vertical A to Z and # index. Touching or dragging over it reports each letter passed, and
 * highlights the one under the finger.
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selected = -1;
    private LetterChangeListener listener;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnLetterTouchChangedListener(LetterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(SkinManager.getSkinColor(getContext(), i == selected ? R.color.theme_color : R.color.txt_999_skin));
            // Shifting the baseline by half of ascent plus descent centres each glyph vertically
            // in its slice.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: on a 540 px bar, y = 100 gives 100 / 540 * 27 = 5.0, index 5, "F". A finger
        // dragged above or below the view gives an index outside 0..26, which the range check
        // ignores.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            selected = -1;
        } else if (index != selected && index >= 0 && index < LETTERS.length) {
            selected = index;
            if (listener != null) listener.onLetterChanged(LETTERS[index]);
        }
        invalidate();
        return true;
    }

    public interface LetterChangeListener {
        void onLetterChanged(String letter);
    }
}
