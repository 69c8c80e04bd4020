/*
 * Recycler adapter for lists with a single row layout that uses data binding. Each row is inflated
 * as a binding and kept on a BindViewHolder, and on bind the item is pushed into one layout
 * variable.
 */
package com.solbetia.xcfd.adapter.bind;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;

import java.util.List;

public class BaseBindAdapter<T> extends BaseRecyclerAdapter<T> {
    @LayoutRes
    private int layoutId;
    private int variableId;

    public BaseBindAdapter(Context mContext, List<T> data, @LayoutRes int layoutId, int variableId) {
        super(mContext, data);
        this.layoutId = layoutId;
        this.variableId = variableId;
    }

    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because the RecyclerView adds the row itself.
        ViewDataBinding viewDataBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), layoutId, parent, false);
        BindViewHolder baseViewHolder = new BindViewHolder(viewDataBinding.getRoot());
        baseViewHolder.setBinding(viewDataBinding);
        return baseViewHolder;
    }

    @Override
    public void onBindHolder(BaseViewHolder holder, int position, T item, Object object) {
        BindViewHolder viewHolder = (BindViewHolder) holder;
        // variableId must be an id the layout's binding accepts; with an unknown id setVariable
        // returns false and the row is left unchanged.
        viewHolder.getBinding().setVariable(variableId, item);
        // Binding now rather than on the next frame keeps a recycled row from briefly showing its
        // old item.
        viewHolder.getBinding().executePendingBindings();
    }
}
