/*
 * Pairs a PointTabView indicator with a title label: setState recolors the title and passes the
 * same state code to the indicator, and isFinished reports the indicator's isChecking flag.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.app.R;

public class DepositTabView extends LinearLayout {

    private PointTabView pointTab;
    private TextView titleView;

    public DepositTabView(Context context) {
        this(context, null);
    }

    public DepositTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DepositTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.deposit_tab_view_layout, this);
        pointTab = (PointTabView) findViewById(R.id.point);
        titleView = (TextView) findViewById(R.id.title);
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    /**
     * States 0 and 2 give white at alpha 72 of 255 and state 1 gives opaque white; any other value
     * leaves the text color as it was but is still passed to the indicator.
     */
    public void setState(int state) {
        switch (state) {
            case 0:
                titleView.setTextColor(Color.argb(72, 255, 255, 255));
                break;
            case 1:
                titleView.setTextColor(Color.WHITE);
                break;
            case 2:
                titleView.setTextColor(Color.argb(72, 255, 255, 255));
                break;
        }
        pointTab.setState(state);
    }

    public boolean isFinished() {
        return pointTab.isChecking();
    }
}
