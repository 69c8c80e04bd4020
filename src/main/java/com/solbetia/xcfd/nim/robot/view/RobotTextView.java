/*
 * Robot view for a text element. setText either shows the string as it is or, when the view is
 * marked first, makes the first match of highlightPattern bold at 1.08 times the normal size.
 */
package com.solbetia.xcfd.nim.robot.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.nim.robot.content.RobotTextElement;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ViewConstructor")
public class RobotTextView extends RobotViewBase<RobotTextElement> {

    /**
     * Read only when first is true; it must be set by then, or the matcher call throws.
     */
    Pattern highlightPattern;
    private TextView textView;
    private int textColor;
    /**
     * Chooses between plain and emphasized text in setText.
     */
    private boolean first;


    protected RobotTextView(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        // Runs during the base constructor, after the layout has been inflated.
        textView = (TextView) findViewById(R.id.tv_robot_text);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    private void setText(String txt) {
        if (first) {
            SpannableString style = new SpannableString(txt);
            // Matching runs on the SpannableString itself, so match offsets line up with span
            // positions.
            Matcher faqMatcher = highlightPattern.matcher(style);
            // only the first match is emphasized
            if (faqMatcher.find()) {
                String markContent = faqMatcher.group();
                int start = faqMatcher.start();
                // Both spans run from start to start plus the match length, which is the matcher's
                // end. For example, a 4-character match at index 2 covers 2 to 6.
                // EXCLUSIVE_INCLUSIVE lets text inserted at the end extend the span.
                style.setSpan(new StyleSpan(Typeface.BOLD), start, markContent.length() + start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new RelativeSizeSpan(1.08F), start, markContent.length() + start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            textView.setText(style);

        } else {
            textView.setText(txt);
        }
    }

    @Override
    public int getResLayout() {
        return R.layout.nim_message_robot_text;
    }
}
