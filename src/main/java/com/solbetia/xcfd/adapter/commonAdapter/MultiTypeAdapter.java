/*
 * Multi-type recycler adapter without data binding. Each item's view type selects a layout
 * registered with addViewType, and the base adapter inflates that layout into its stock view
 * holder. Row removal clears an expanded item's visible children first, then detaches the item
 * from its parent's sub-item list.
 */
package com.solbetia.xcfd.adapter.commonAdapter;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.LayoutRes;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.IExpandable;

import java.util.List;

public abstract class MultiTypeAdapter<T extends MultiTypeItem> extends BaseRecyclerAdapter<T> {
    private SparseIntArray layouts;
    
    public MultiTypeAdapter(Context mContext, List<T> data) {
        super(mContext,data);
        this.layouts = new SparseIntArray();
    }

    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent,getLayoutId(viewType));
    }

    @Override
    public int getRealItemViewType(int position) {
        // A null item yields view type 0, so type 0 needs a layout whenever the list may hold
        // nulls.
        T item = datas.get(position);
        if (item != null){
            return item.getItemViewType();
        }
        return 0;
    }

    public void addViewType(int type,@LayoutRes int layoutResId){
        if (layouts ==null){
            layouts = new SparseIntArray();
        }
        layouts.put(type,layoutResId);
    }

    public void addViewType(@LayoutRes int layoutResId){
        // The key is the number of layouts already registered, so plain calls number the types 0,
        // 1, 2 in order. After addViewType(1, a), this overload would also use key 1 and replace
        // a.
        addViewType(layouts.size(),layoutResId);
    }

    public int getLayoutId(int type){
        // -1 marks an unregistered type.
        return layouts.get(type,-1);
    }

    /**
     * 递归删除 IExpandable 的子数据对象
     */
    @Override
    public void removePosition(@IntRange(from = 0) int position) {
        if (datas == null || position < 0 || position >= datas.size()) {
            return;
        }

        T item = datas.get(position);
        if (item instanceof IExpandable) {
            removeAllChild((IExpandable) item, position);
        }
        removeDataFromParent(item);
        super.removePosition(position);
    }

    protected void removeAllChild(IExpandable item, int position) {
        if (item.isExpanded()) {
            List subItems = item.getSubItems();
            if (subItems == null || subItems.size() == 0) {
                return;
            }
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
