/*
 * A refresh layout identical to DefSmartRefreshLayout except that load-more, and with it the
 * footer, is turned on.
 */
package com.solbetia.xcfd.ui.widget.def;

import android.content.Context;
import android.util.AttributeSet;

public class DefSmartRefreshLoadLayout extends DefSmartRefreshLayout {

    public DefSmartRefreshLoadLayout(Context context) {
        this(context, null);
    }

    public DefSmartRefreshLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefSmartRefreshLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must come after super(), which has disabled load-more.
        enableLoadMore();
    }

    private void enableLoadMore() {
        // Runs after the super constructor, so it overrides the setEnableLoadMore(false) in initView.
        setEnableLoadMore(true);
    }
}
