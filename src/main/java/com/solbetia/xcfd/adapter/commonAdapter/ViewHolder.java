package com.solbetia.xcfd.adapter.commonAdapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * List row holder: caches child views by id and remembers the layout it was inflated from.
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    private final int layoutId;

    private ViewHolder(View convertView, int layoutId) {
        this.convertView = convertView;
        this.layoutId = layoutId;
        convertView.setTag(this);
    }

    /** Reuses convertView when it was inflated from the same layout, else inflates a new row. */
    public static ViewHolder get(View convertView, ViewGroup parent, int layoutId) {
        // The tag is cast to ViewHolder, so every convertView passed in must have been made by
        // this method. A row from a different layout is not reused.
        if (convertView != null && ((ViewHolder) convertView.getTag()).layoutId == layoutId) {
            return (ViewHolder) convertView.getTag();
        }
        // The parent is passed but the row is not attached, so the parent's layout params apply
        // and the adapter can return the row.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false), layoutId);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // Each id is searched once and then cached. An id missing from the row caches null and is
        // searched again on every call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }
}
