/*
 * Adapts a list to rows of several layouts. The item-type support object decides, for each
 * position and item, both the view type reported to the list and the layout id. getView gets a row
 * for that layout through ViewHolder and then lets the subclass's convert fill it.
 */
package com.solbetia.xcfd.adapter.commonAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * List adapter whose rows take their layout from a MultiItemTypeSupport; subclasses fill each row
 * in convert.
 */
public abstract class MultiItemCommonAdapter<T> extends MyBaseAdapter<T> {
    protected MultiItemTypeSupport<T> multiItemTypeSupport;

    public MultiItemCommonAdapter(Context context, List<T> datas, MultiItemTypeSupport<T> multiItemTypeSupport) {
        super(context, datas);
        this.multiItemTypeSupport = multiItemTypeSupport;
    }

    public abstract void convert(ViewHolder holder, T item);

    @Override
    public int getViewTypeCount() {
        return multiItemTypeSupport.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return multiItemTypeSupport.getItemViewType(position, getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        // ViewHolder reuses convertView only if it was inflated from this same layout id;
        // otherwise it inflates a new row.
        ViewHolder holder = ViewHolder.get(convertView, parent, multiItemTypeSupport.getLayoutId(position, item));
        convert(holder, item);
        return holder.getConvertView();
    }
}
