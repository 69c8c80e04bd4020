/*
 * Contract for one row type in a list with several row types: its layout id, how it builds or
 * reuses its row view, and whether taps count.
 */
package com.solbetia.xcfd.interfaces;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ListTypeItems {
    int getLayout();

    /**
     * 获取列表item的view
     *
     * @param convertView 为null的时候要调用inflater填充对应layout
     */
    View getView(
            final Context context,
            View convertView,
            ViewGroup parent,
            LayoutInflater inflater);

    boolean isClickable();
}
