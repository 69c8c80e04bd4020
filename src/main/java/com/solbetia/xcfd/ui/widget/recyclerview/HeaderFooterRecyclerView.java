/*
 * Vertical list whose adapter places header views first, data items next and footer views last.
 * Adapter positions are laid out as headers, then data, then footers. Data indices are converted
 * by adding the header count. Each header or footer view gets a view type equal to its index in a
 * growing registry; data items get -1 and are created and bound by the subclass. The add and
 * remove helpers on the view forward to the adapter, so the attached adapter must be a
 * HeaderFooterAdapter.
 */
package com.solbetia.xcfd.ui.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterRecyclerView extends RecyclerView {

    /**
     * Kept so getLayoutManager can return the LinearLayoutManager type, whose
     * findLastVisibleItemPosition is used by RecyclerSwipeLayout.
     */
    private LinearLayoutManager layoutManager;

    public HeaderFooterRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public HeaderFooterRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeaderFooterRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);
    }

    public void addHeader(View view) {
        getAdapter().addHeaderView(view);
    }

    public void addFooter(View view) {
        getAdapter().addFooterView(view);
    }

    public void removeHeader(View view) {
        getAdapter().removeHeaderView(view);
    }

    public void removeFooter(View view) {
        getAdapter().removeFooterView(view);
    }

    @Override
    public HeaderFooterAdapter getAdapter() {
        // Casts the attached adapter; any adapter that is not a HeaderFooterAdapter makes this
        // throw a ClassCastException.
        return (HeaderFooterAdapter) super.getAdapter();
    }

    @Override
    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public static abstract class HeaderFooterAdapter<T> extends Adapter<RecyclerView.ViewHolder> {

        private List<T> data;
        protected List<View> mHeaderViews,mFooterViews;
        /**
         * Registry where a view's index is its view type. Views are only ever appended, so a
         * removed header or footer keeps its type if added again.
         */
        private List<View> mTypeViews = new ArrayList<>();

        public HeaderFooterAdapter(List<T> d) {
            this.data = d;
            mHeaderViews = new ArrayList<>();
            mFooterViews = new ArrayList<>();
        }

        public abstract RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType);

        /**
         * The position passed here is the index into the data list, not the adapter position.
         */
        public abstract void onBindHolder(RecyclerView.ViewHolder holder, int position, T t);

        public void updateItem(T t) {
            // The data index is turned into an adapter position by adding the header count.
            int index = data.indexOf(t);
            // indexOf finds the first equal element; an item not in the list is ignored.
            if (index >= 0)
                notifyItemChanged(index + mHeaderViews.size());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // For headers and footers the view type is fixed per view, so each view
            // type picks out one stored view.
            if (viewType >= 0 && viewType < mTypeViews.size()) {
                return new Holder(mTypeViews.get(viewType));
            }
            // Data items report view type -1, which falls outside the registry range and reaches
            // the subclass.
            return onCreateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only data positions are bound; header and footer views are passed in ready-made.
            if (data.size() > 0 && position >= mHeaderViews.size() && position < mHeaderViews.size() + data.size()) {
                onBindHolder(holder, (position - mHeaderViews.size()), data.get(position - mHeaderViews.size()));
            }
        }

        @Override
        public int getItemCount() {
            return data.size() + mHeaderViews.size() + mFooterViews.size();
        }

        public void addList(List<T> d) {
            // Does not notify the adapter, so the caller must trigger a refresh.
            data.addAll(d);
        }

        @Override
        public int getItemViewType(int position) {
            // Example with 2 headers, 3 items and 1 footer: positions 0–1 are headers, 2–4 are
            // data (-1), and position 5 is footer index 5−2−3=0.
            if (data.size() > 0 && position >= mHeaderViews.size() && position < mHeaderViews.size() + data.size()) {
                return -1;
            }
            return position < mHeaderViews.size() ? typeOf(mHeaderViews.get(position))
                    : typeOf(mFooterViews.get(position - mHeaderViews.size() - data.size()));
        }

        /**
         * Registers a view on first sight, so the same view always maps to the same type.
         */
        private int typeOf(View view) {
            int type = mTypeViews.indexOf(view);
            if (type < 0) {
                mTypeViews.add(view);
                type = mTypeViews.size() - 1;
            }
            return type;
        }

        public void addHeaderView(View view) {
            // New headers go to the front, so the header added most recently shows at position 0.
            mHeaderViews.add(0,view);
            notifyItemInserted(0);
        }

        public void addFooterView(View view) {
            mFooterViews.add(view);
            // The new footer is the last element, so its position is the total count minus one.
            notifyItemInserted(data.size() + mHeaderViews.size() + mFooterViews.size() - 1);
        }

        public void removeHeaderView(View view){
            if(mHeaderViews.contains(view)) {
                // The index is taken before removal so the notification uses the position the view
                // had.
                int index = mHeaderViews.indexOf(view);
                mHeaderViews.remove(view);
                notifyItemRemoved(index);
            }
        }

        public void removeFooterView(View view){
            if(mFooterViews.contains(view)) {
                int index = mFooterViews.indexOf(view);
                mFooterViews.remove(view);
                // A footer's adapter position is its footer index plus all data items and headers.
                notifyItemRemoved(index + data.size() + mHeaderViews.size());
            }
        }

        public void removeItem(int position) {
            // position is a data index; the header count is added for the notification.
            data.remove(position);
            notifyItemRemoved(mHeaderViews.size()+position);
        }


        public void setData(List<T> data) {
            // Replaces the list without notifying, so the caller must refresh the view.
            this.data = data;
        }

        public List<T> getData() {
            return data;
        }

        private class Holder extends RecyclerView.ViewHolder {
            public Holder(View itemView) {
                super(itemView);
            }
        }
    }
}
