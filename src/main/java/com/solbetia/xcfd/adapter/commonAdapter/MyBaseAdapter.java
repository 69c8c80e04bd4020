/*
 * Holds the context and item list shared by list adapters; count, item lookup and ids all come
 * from the list, and subclasses supply the rows.
 */
package com.solbetia.xcfd.adapter.commonAdapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of items; subclasses build the rows in getView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    protected Context mContext;
    public List<T> mDatas;

    public MyBaseAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list asks for no positions.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
