/*
 * Data-binding adapter for lists that mix several row types. Each element reports its view type,
 * which selects a layout registered with putLayoutId, and every row receives its item through the
 * same binding variable whatever its layout. Removing a row that implements IExpandable first
 * removes its visible children, then detaches the row from any parent's sub-item list before the
 * base adapter drops it.
 */
package com.solbetia.xcfd.adapter.bind;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.IntRange;
import android.support.annotation.LayoutRes;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.IExpandable;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.adapter.commonAdapter.MultiTypeItem;

import java.util.List;

/**
 * The base adapter is used raw, so elements arrive as Object; every element must implement
 * MultiTypeItem or the casts in getRealItemViewType and removePosition fail.
 */
public abstract class MultiBindAdapter<T extends MultiTypeItem> extends BaseRecyclerAdapter {
    private SparseIntArray layoutIds;
    private int variableId;

    public MultiBindAdapter(Context mContext, List data, int variableId) {
        super(mContext, data);
        this.layoutIds = new SparseIntArray();
        this.variableId = variableId;
    }

    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // getLayoutId returns -1 for a type that was never registered, and that value goes
        // straight to the inflater, so every view type in the data needs a putLayoutId call before
        // rows are created.
        ViewDataBinding viewDataBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), getLayoutId(viewType), parent, false);
        BindViewHolder baseViewHolder = new BindViewHolder(viewDataBinding.getRoot());
        baseViewHolder.setBinding(viewDataBinding);
        return baseViewHolder;
    }

    @Override
    public void onBindHolder(BaseViewHolder holder, int position, Object item, Object object) {
        bindItem(holder, position, (T) item, object);
    }

    public void bindItem(BaseViewHolder holder, int position, T item, Object object) {
        BindViewHolder viewHolder = (BindViewHolder) holder;
        viewHolder.getBinding().setVariable(variableId, item);
        viewHolder.getBinding().executePendingBindings();
    }

    @Override
    public int getRealItemViewType(int position) {
        MultiTypeItem item = (MultiTypeItem) datas.get(position);
        if (item != null) {
            return item.getItemViewType();
        }
        // A null element falls back to view type 0.
        return 0;
    }

    public void putLayoutId(int itemType, @LayoutRes int layoutResId) {
        if (layoutIds == null) {
            layoutIds = new SparseIntArray();
        }
        layoutIds.put(itemType, layoutResId);
    }

    public int getLayoutId(int itemType) {
        return layoutIds.get(itemType, -1);
    }

    /**
     * 递归删除 IExpandable 的子数据对象
     */
    @Override
    public void removePosition(@IntRange(from = 0) int position) {
        if (datas == null || position < 0 || position >= datas.size()) {
            return;
        }

        MultiTypeItem item = (MultiTypeItem) datas.get(position);
        if (item instanceof IExpandable) {
            // Children are removed first, while position still points at this row and its expanded
            // children follow it at position + 1.
            removeAllChild((IExpandable) item, position);
        }
        removeDataFromParent((T) item);
        super.removePosition(position);
    }

    protected void removeAllChild(IExpandable item, int position) {
        if (item.isExpanded()) {
            List subItems = item.getSubItems();
            if (subItems == null || subItems.size() == 0) {
                return;
            }
            // The count is read once, so the loop runs a fixed number of times even if
            // removeDataFromParent takes each child out of this list; each call also recurses into
            // children that are themselves expanded. Example: an expanded row at 3 with two
            // children removes index 4 twice, then row 3 itself.
            int subItemSize = subItems.size();
            for (int i = 0; i < subItemSize; i++) {
                removePosition(position + 1);
            }
        }
    }

    protected void removeDataFromParent(T item) {
        int pPosition;
        if ((pPosition = getParentPosition(item)) >= 0) {
            IExpandable parent = (IExpandable) datas.get(pPosition);
            parent.getSubItems().remove(item);
        }
    }
}
