/*
 * Extends the library quick adapter with one lazily built TextView used as its empty view, whose
 * text switches between a loading string and a no-data string.
 */
package com.solbetia.xcfd.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;

import java.util.List;

/**
 * Quick adapter that keeps its context and shows a centred text as its empty view: the loading
 * text while a request runs, then the no-data text.
 */
public abstract class MBaseQuickAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    protected Context context;
    private TextView emptyText;

    public MBaseQuickAdapter(@LayoutRes int layoutResId, List<T> data, Context context) {
        super(layoutResId, data);
        this.context = context;
        // Also stored in the library's own context field.
        mContext = context;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        // Shortcut for the library overload, passing no RecyclerView.
        setOnLoadMoreListener(listener, null);
    }

    public void showEmptyText() {
        showText(R.string.loading);
    }

    public void showNoDataText() {
        showText(R.string.no_data);
    }

    private void showText(@StringRes int text) {
        // Built once and reused; it fills the list area with its text centred.
        if (emptyText == null) {
            emptyText = new TextView(context);
            emptyText.setGravity(Gravity.CENTER);
            emptyText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        emptyText.setText(text);
        // The first call installs it as the empty view; later calls keep the same view and refresh
        // the adapter after changing its text.
        if (emptyText.getParent() == null) {
            setEmptyView(emptyText);
        } else {
            notifyDataSetChanged();
        }
    }
}
