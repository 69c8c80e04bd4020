/*
 * Changes LinkMovementMethod's tap handling so a ClickableSpan fires only on a quick press.
 * ACTION_DOWN on a span records the time and selects the span's text, and ACTION_UP on a span
 * clicks it if under 300 ms have passed. A touch off any span clears the selection and is passed
 * to the parent class.
 */
package com.solbetia.xcfd.nim.text;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMethod extends LinkMovementMethod {

    /**
     * Time of the last ACTION_DOWN on a span, shared by every TextView that uses the single
     * instance.
     */
    private long lastClickTime;

    private static LinkTouchMethod instance;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates into layout coordinates by removing padding and adding
            // scroll, so the offset lookup matches the drawn text.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // only a short tap triggers the span
                    if (System.currentTimeMillis() - lastClickTime < 300L) {
                        link[0].onClick(widget);
                    }
                } else {
                    lastClickTime = System.currentTimeMillis();
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                }
                // Both down and up on a span are consumed, so the parent never handles them.
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    public static LinkTouchMethod getInstance() {
        if (instance == null) {
            instance = new LinkTouchMethod();
        }
        return instance;
    }
}
