/*
 * Wraps a data list in a RecyclerView adapter with optional rows around it. getItemCount and
 * getItemViewType work out the row layout on every call from the header and footer strips, the
 * data list, the empty settings and the load-more flags, so each change to these is followed by
 * notifyDataSetChanged. Adapter positions lose the header offset before they reach onBindHolder,
 * click listeners and datas, and changePosition adds it back. Binding the load-more row calls the
 * listener, and the loading flag holds off further calls until data arrives or setHasMore resets
 * it.
 */
package com.solbetia.xcfd.adapter.commonAdapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.IExpandable;
import com.solbetia.xcfd.callback.LoadMoreListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rows are [header strip] + data (or the empty view) + [footer strip] + [load-more row]. Positions
 * handed to subclasses and listeners are data positions.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Special view types; they have to differ from every value getRealItemViewType returns for
     * data rows.
     */
    private static final int HEADER = 0x10000111, FOOTER = 0x10000333, EMPTY = 0x10000555, LOADING = 0x10000222;

    protected Context context;
    /**
     * Never null: both constructors and setData replace null with an empty list.
     */
    protected List<T> datas;
    protected int layoutId;
    protected RecyclerView recyclerView;

    private LinearLayout headerLayout, footerLayout;
    private View emptyView;
    /**
     * Text of the adapter-built empty view; with neither this nor emptyView set, an empty list
     * gets no empty row.
     */
    public String defText;
    private int defEmptyHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean showEmpty = true;
    /**
     * Whether another page exists; together with loadMoreEnable, a non-empty list and a listener
     * or layout, it adds the load-more row.
     */
    public boolean hasMore;
    /**
     * loading stays true from the load-more request until data is set or added or setHasMore is
     * called, so one page is requested once.
     */
    private boolean loading, loadMoreEnable = true;
    @LayoutRes
    private int loadMoreLayout;
    private LoadMoreListener loadMoreListener;
    private OnItemClickListener<T> onItemClickListener;

    public BaseRecyclerAdapter(Context context, List<T> datas) {
        this(context, datas, 0);
    }

    public BaseRecyclerAdapter(Context context, List<T> datas, @LayoutRes int layoutId) {
        this.context = context;
        this.datas = datas == null ? new ArrayList<>() : datas;
        this.layoutId = layoutId;
    }

    public abstract void onBindHolder(BaseViewHolder holder, int position, T item, Object payload);

    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Inflates layoutId, which the two-argument constructor leaves at 0, so a subclass built
        // that way supplies its own view by overriding this.
        return createBaseViewHolder(parent, layoutId);
    }

    public BaseViewHolder createBaseViewHolder(ViewGroup parent, @LayoutRes int layoutId) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public int getRealItemViewType(int position) {
        // One data view type by default; overrides receive data positions.
        return 0;
    }

    // ---- data

    public List<T> getData() {
        return datas;
    }

    public T getFirstData() {
        return datas.isEmpty() ? null : datas.get(0);
    }

    public int getRealItemCount() {
        return datas.size();
    }

    public void setData(List<T> data) {
        // Replacing the list also ends any pending load-more request.
        datas = data == null ? new ArrayList<>() : data;
        loading = false;
        notifyDataSetChanged();
    }

    /** Page 1 replaces the rows, later pages are appended. */
    public void setData(List<T> data, boolean hasMore, int page) {
        this.hasMore = hasMore;
        // A later page that arrives as null appends nothing; it only clears loading and refreshes
        // the rows.
        if (page <= 1) {
            setData(data);
        } else if (data != null) {
            addData(data);
        } else {
            loading = false;
            notifyDataSetChanged();
        }
    }

    public void addData(T item) {
        addData(datas.size(), item);
    }

    public void addData(int position, T item) {
        // The whole list is refreshed rather than only the inserted row.
        datas.add(position, item);
        loading = false;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> data) {
        addData(datas.size(), data);
    }

    public void addData(int position, Collection<? extends T> data) {
        datas.addAll(position, data);
        loading = false;
        notifyDataSetChanged();
    }

    public void removePosition(int position) {
        // A position outside the list throws, as List.remove does.
        datas.remove(position);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        int position = datas.indexOf(item);
        if (position >= 0) removePosition(position);
    }

    public void changePosition(int position) {
        // Data positions become adapter positions by adding the header row, e.g. data position 2
        // is row 3 while a header shows.
        notifyItemChanged(position + getHeaderLayoutCount());
    }

    public void changePosition(int position, Object payload) {
        notifyItemChanged(position + getHeaderLayoutCount(), payload);
    }

    /** Data position of the expandable row whose sub items hold the item, or -1. */
    public int getParentPosition(T item) {
        // Linear scan over the top-level rows; an item that is itself a top-level row does not
        // count.
        for (int i = 0; i < datas.size(); i++) {
            T data = datas.get(i);
            if (data instanceof IExpandable && ((IExpandable) data).getSubItems() != null
                    && ((IExpandable) data).getSubItems().contains(item)) {
                return i;
            }
        }
        return -1;
    }

    // ---- headers, footers, empty view, load more

    private static LinearLayout strip(Context context) {
        // All header views stack in one vertical strip, and all footer views in another, so each
        // strip is a single adapter row.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public void addHeaderView(View view) {
        if (headerLayout == null) headerLayout = strip(view.getContext());
        headerLayout.addView(view);
        notifyDataSetChanged();
    }

    public void removeHeadView() {
        // The strip stays allocated; with no children it counts as absent.
        if (headerLayout != null) headerLayout.removeAllViews();
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        if (footerLayout == null) footerLayout = strip(view.getContext());
        footerLayout.addView(view);
        notifyDataSetChanged();
    }

    public void removeFootView() {
        removeAllFooterView();
    }

    public void removeAllFooterView() {
        if (footerLayout != null) footerLayout.removeAllViews();
        notifyDataSetChanged();
    }

    public int getHeaderLayoutCount() {
        // 0 or 1, however many header views the strip holds.
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public boolean isHeaderViewPos(int position) {
        return position < getHeaderLayoutCount();
    }

    public int getFooterLayoutCount() {
        return footerLayout == null || footerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public void setEmptyView(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    public void setEmptyView(@LayoutRes int layoutRes, ViewGroup parent) {
        setEmptyView(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    public void setDefEmptyViewText(String text) {
        setDefEmptyViewText(text, defEmptyHeight);
    }

    public void setDefEmptyViewText(int textRes) {
        setDefEmptyViewText(context.getString(textRes));
    }

    public void setDefEmptyViewText(String text, int height) {
        defText = text;
        defEmptyHeight = height;
        // Only a TextView tagged with this adapter, that is one made by defEmptyView, gets the new
        // text and height; an empty view supplied by the caller is left as it is.
        if (emptyView instanceof TextView && emptyView.getTag() == this) {
            ((TextView) emptyView).setText(text);
            emptyView.getLayoutParams().height = height;
        }
        notifyDataSetChanged();
    }

    public void setDefEmptyViewHeight(int height) {
        setDefEmptyViewText(defText, height);
    }

    public void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
    }

    /** Re-evaluates whether the empty view shows. */
    public void notifyEmptyView() {
        notifyDataSetChanged();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        loading = false;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreView(@LayoutRes int layoutRes, RecyclerView recyclerView) {
        loadMoreLayout = layoutRes;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    private boolean showsEmpty() {
        // The empty row needs showEmpty, no data and either a view or a text to show.
        return showEmpty && datas.isEmpty() && (emptyView != null || defText != null);
    }

    private int loadMoreCount() {
        // Requires data, so an empty list never gets the load-more row; a load-more layout alone
        // is enough to show the row without a listener.
        return loadMoreEnable && hasMore && !datas.isEmpty() && (loadMoreListener != null || loadMoreLayout != 0) ? 1 : 0;
    }

    // ---- RecyclerView.Adapter

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        // The empty row stands in for the data and load-more rows while headers and footers stay;
        // e.g. header, 3 items, footer and more pages give 1 + 3 + 1 + 1 = 6 rows.
        int rows = showsEmpty() ? 1 : datas.size() + loadMoreCount();
        return getHeaderLayoutCount() + rows + getFooterLayoutCount();
    }

    @Override
    public int getItemViewType(int position) {
        int index = position - getHeaderLayoutCount();
        if (index < 0) return HEADER;
        // In the empty state any row after the empty one is the footer.
        if (showsEmpty()) return index == 0 ? EMPTY : FOOTER;
        if (index < datas.size()) return getRealItemViewType(index);
        // Past the data the footer comes first, then load-more; in the 6-row example, row 4 is the
        // footer and row 5 the load-more row.
        return index - datas.size() < getFooterLayoutCount() ? FOOTER : LOADING;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER:
                // Each strip is a single view shared by every holder created for it, so it is
                // taken out of any former parent first.
                return new BaseViewHolder(detached(headerLayout));
            case FOOTER:
                return new BaseViewHolder(detached(footerLayout));
            case EMPTY:
                // Without a supplied view the default text view is built here and kept as
                // emptyView for later holders.
                return new BaseViewHolder(detached(emptyView != null ? emptyView : defEmptyView(parent)));
            case LOADING:
                View loadingView;
                if (loadMoreLayout != 0) {
                    loadingView = LayoutInflater.from(parent.getContext()).inflate(loadMoreLayout, parent, false);
                } else {
                    TextView text = new TextView(parent.getContext());
                    text.setGravity(Gravity.CENTER);
                    // Default loading row, used when no load-more layout is set.
                    text.setText("正在加载...");
                    text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    loadingView = text;
                }
                return new BaseViewHolder(loadingView);
            default:
                final BaseViewHolder holder = onCreateDefViewHolder(parent, viewType);
                holder.itemView.setOnClickListener(v -> {
                    // Adapter position minus the header row; a row being removed reports -1, which
                    // falls outside the checked range and is ignored.
                    int position = holder.getAdapterPosition() - getHeaderLayoutCount();
                    if (onItemClickListener != null && position >= 0 && position < datas.size()) {
                        onItemClickListener.onItemClick(holder, position, datas.get(position));
                    }
                });
                return holder;
        }
    }

    private View defEmptyView(ViewGroup parent) {
        TextView text = new TextView(parent.getContext());
        text.setGravity(Gravity.CENTER);
        text.setText(defText);
        // The tag marks the view as built by the adapter, so setDefEmptyViewText may rewrite it.
        text.setTag(this);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defEmptyHeight));
        emptyView = text;
        return text;
    }

    private static View detached(View view) {
        ViewParent parent = view.getParent();
        // Adding a view that still has a parent throws, so it is removed first.
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(view);
        return view;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Full binds carry no payload, so onBindHolder receives null.
        onBindViewHolder(holder, position, new ArrayList<>());
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        int type = holder.getItemViewType();
        if (type == LOADING) {
            // Binding the load-more row is the trigger; the listener is called once until loading
            // is cleared.
            if (!loading && loadMoreListener != null) {
                loading = true;
                // Posted to the row's view, so the listener runs after the current binding pass
                // instead of inside it.
                holder.itemView.post(loadMoreListener::loadMore);
            }
        } else if (type != HEADER && type != FOOTER && type != EMPTY) {
            int index = position - getHeaderLayoutCount();
            // Only the first payload is forwarded.
            onBindHolder(holder, index, datas.get(index), payloads.isEmpty() ? null : payloads.get(0));
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(BaseViewHolder holder, int position, T item);
    }
}
