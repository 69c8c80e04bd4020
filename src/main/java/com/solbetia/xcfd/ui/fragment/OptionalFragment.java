/*
 * Shows the signed-in user's saved products in a pull-to-refresh list that loads page by page.
 * When there is no token, or the server reports the list empty, it shows a placeholder view
 * instead. One callback built in onCreate serves both refresh and load-more requests, and the page
 * number in the response header decides whether the adapter's data is replaced or appended.
 * Long-press dragging reorders rows locally, and when the drag ends the dragged row sends its
 * final index to the server. Tapping a row's delete view removes the product both locally and on
 * the server, while tapping elsewhere opens the deal page.
 */
package com.solbetia.xcfd.ui.fragment;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.adapter.itemlayout.ItemProductLayout;
import com.solbetia.xcfd.interfaces.PullDownRefreshListener;
import com.solbetia.xcfd.interfaces.PullUpLoadListener;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.OtherRequests;
import com.solbetia.xcfd.net.requests.ProductRequests;
import com.solbetia.xcfd.ui.activity.ActivityDealPage;
import com.solbetia.xcfd.ui.activity.ActivityLogin;
import com.solbetia.xcfd.ui.activity.MainActivity;
import com.solbetia.xcfd.ui.activity.SearchActivity;
import com.solbetia.xcfd.ui.toast.ToastUtil;
import com.solbetia.xcfd.ui.widget.DragLayout;
import com.solbetia.xcfd.ui.widget.recyclerview.HeaderFooterRecyclerView;
import com.solbetia.xcfd.ui.widget.recyclerview.RecyclerSwipeLayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionalFragment extends BaseFragment {
    /**
     * Inflated once and returned again by later onCreateView calls, so views, listeners and the
     * adapter survive view recreation.
     */
    private View rootView;
    private View noOptional;
    private View listLayout;
    public RecyclerSwipeLayout swipeLayout;
    private HeaderFooterRecyclerView recyclerList;
    private ImageView backTop;
    public OptionalAdapter adapter;
    /**
     * True until the first autoRefresh with a token; that call goes through the swipe layout's
     * autoRefresh, and later calls use refreshData.
     */
    private boolean isOptionalFirstClick;
    /**
     * Query map shared by every list request; per_page is fixed in initNetwork and the page entry
     * is overwritten before each call.
     */
    private Map<String, Object> params;
    /**
     * Page the server last confirmed, taken from the response header; pull-down and refreshData
     * reset it to 1.
     */
    private int page;
    private RequestCallback<ListsModel.ProductsList> callback;
    /**
     * Last value passed to setUserVisibleHint, used by onStart to refresh only when this tab is
     * shown.
     */
    private boolean isOptionalVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOptionalFirstClick = true;
        // Runs before onCreateView so params and callback exist before any listener built in
        // initView can use them.
        initNetwork();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_optional, container, false);
            initView(rootView);
        }
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Refreshes on return to the foreground only when this tab is visible and the MainActivity
        // drawer is closed; the cast requires the host to be MainActivity.
        if (isOptionalVisible && ((MainActivity) getActivity()).getDragStatus() == DragLayout.Status.CLOSE) {
            autoRefresh();
        }
    }

    /**
     * Exactly one of the list and the placeholder is visible: true shows the placeholder, false
     * shows the list.
     */
    public void setNoOptionalVisible(boolean isVisible) {
        listLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        noOptional.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void initView(View rootView) {
        noOptional = rootView.findViewById(R.id.no_optional);
        listLayout = rootView.findViewById(R.id.list_layout);
        swipeLayout = (RecyclerSwipeLayout) listLayout.findViewById(R.id.swipe_layout);
        recyclerList = swipeLayout.getRecyclerView();
        backTop = (ImageView) listLayout.findViewById(R.id.back_to_top);
        swipeLayout.setNeedPullingUpAnim(false);
        swipeLayout.setPullDownRefreshListener(new PullDownRefreshListener() {
            @Override
            public void onPullDown() {
                // The assignment inside put resets the field to 1 and sends 1 as the request's
                // page.
                params.put("page", page = 1);
                ProductRequests.getOptionalProducts(params, callback, Constants.token);
            }
        });
        swipeLayout.setPullUpLoadListener(new PullUpLoadListener() {
            @Override
            public void onPullUp() {
                if (Constants.token != null) {
                    // The next page is requested; page advances only when that page arrives.
                    params.put("page", page + 1);
                    ProductRequests.getOptionalProducts(params, callback, Constants.token);
                } else {
                    // Without a token there is nothing to load, so the placeholder replaces the
                    // list.
                    setNoOptionalVisible(true);
                }
            }
        });

        // A signed-in user is sent to search to add products; otherwise the login screen opens for
        // a result with request code 0.
        noOptional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.token != null) {
                    startActivity(new Intent(getActivity(), SearchActivity.class));
                } else {
                    startActivityForResult(new Intent(getActivity(), ActivityLogin.class), 0);
                }
            }
        });

        recyclerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The back-to-top button shows once the last visible position is 12 or more, and
                // hides again at 11 or less.
                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() > 11) {
                    backTop.setVisibility(View.VISIBLE);
                } else {
                    backTop.setVisibility(View.GONE);
                }
            }
        });
        backTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerList.smoothScrollToPosition(0);
            }
        });

        // Rows are reordered by long-press drag; isItemViewSwipeEnabled turns off the swipe
        // gesture.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            // Holder picked up by the current drag, kept so the sort request can be sent when the
            // drag ends.
            OptionalAdapter.OptionalViewHolder tempVH;

            @Override
            public boolean isLongPressDragEnabled() {
                return true; // 长按拖拽开关
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerList, RecyclerView.ViewHolder viewHolder) {
                // Dragging is limited to the vertical direction.
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                final int swipeFlags = ItemTouchHelper.END;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerList, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                // Rows of different view types never swap places.
                if (viewHolder.getItemViewType() != target.getItemViewType()) {
                    return false;
                }
                // The adapter swaps the data and records the target index on the dragged holder;
                // returning true tells ItemTouchHelper the move took effect.
                adapter.onItemMove(viewHolder, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                adapter.onItemDismiss(viewHolder.getAdapterPosition());
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerList, RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
                    viewHolder.itemView.setAlpha(alpha);
                    viewHolder.itemView.setTranslationX(dX);
                } else {
                    super.onChildDraw(c, recyclerList, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // On pick-up the row is highlighted and remembered; on the return to idle the
                // remembered row sends its position once, then is cleared so a later idle event
                // sends nothing.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    if (viewHolder instanceof OptionalAdapter.OptionalViewHolder) {
                        tempVH = (OptionalAdapter.OptionalViewHolder) viewHolder;
                        OptionalAdapter.OptionalViewHolder itemViewHolder = (OptionalAdapter.OptionalViewHolder) viewHolder;
                        itemViewHolder.onItemSelected();
                    }
                } else if (tempVH != null) {
                    tempVH.sendReq();
                    tempVH = null;
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerList, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerList, viewHolder);
                // Holders are recycled, so alpha and background are restored when the interaction
                // ends.
                viewHolder.itemView.setAlpha(1.0f);
                if (viewHolder instanceof OptionalAdapter.OptionalViewHolder) {
                    OptionalAdapter.OptionalViewHolder itemViewHolder = (OptionalAdapter.OptionalViewHolder) viewHolder;
                    itemViewHolder.onItemClear();
                }
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerList);
    }

    /**
     * With a token the list is shown and loaded; without one only the placeholder is shown and no
     * request is made.
     */
    public void autoRefresh() {
        if (Constants.token != null) {
            setNoOptionalVisible(false);
            if (isOptionalFirstClick) {
                swipeLayout.autoRefresh();
                isOptionalFirstClick = false;
            } else {
                refreshData();
            }
        } else {
            setNoOptionalVisible(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility is only recorded here; onStart acts on it.
        isOptionalVisible = isVisibleToUser;
    }

    public void refreshData() {
        // Does nothing without a token, so the list keeps what it had.
        if (Constants.token != null) {
            params.put("page", page = 1);
            ProductRequests.getOptionalProducts(params, callback, Constants.token);
        }
    }

    private void initNetwork() {
        params = new HashMap<>();
        params.put("per_page", 40);
        // Shared by refresh and load-more; because page is set only from a successful header, a
        // failed load-more leaves page at the last page received.
        callback = new RequestCallback<ListsModel.ProductsList>() {
            @Override
            public void onResp(ListsModel.ProductsList responseModel, HeaderModel headerModel) {
                // The spinner stops whatever the outcome, and a failed response leaves the list
                // unchanged.
                swipeLayout.stopRefreshing();
                if (headerModel.success) {
                    page = headerModel.page;
                    swipeLayout.hasMore = headerModel.hasMore;
                    // An empty response shows the placeholder and keeps the adapter's old data.
                    if (headerModel.isEmpty) {
                        setNoOptionalVisible(true);
                    } else {
                        setNoOptionalVisible(false);
                        if (headerModel.page == 1) {
                            // The first page-1 response creates the adapter; setAdapter binds the
                            // rows itself, so the method returns before notifyDataSetChanged.
                            if (adapter == null) {
                                adapter = new OptionalAdapter(responseModel.products);
                                recyclerList.setAdapter(adapter);
                                return;
                            }
                            adapter.setData(responseModel.products);
                        } else {
                            // Any page after 1 is appended to the current data.
                            adapter.addList(responseModel.products);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }

    public class OptionalAdapter extends HeaderFooterRecyclerView.HeaderFooterAdapter<ProductModel> {

        /**
         * Shared by every sort request; it stays silent on success and shows a toast when the
         * header reports failure or the body is null.
         */
        private RequestCallback<BaseModel> sortCallback = new RequestCallback<BaseModel>() {
            @Override
            public void onResp(BaseModel response, HeaderModel header) {
                if (!(header.success && response != null)) {
                    ToastUtil.showShortToast("排序修改失败");
                }
            }
        };
        /**
         * Reused for each delete and sort request, with their entries overwritten per call.
         */
        private Map<String, Object> oParams = new HashMap<>();
        private Map<String, Object> sortParams = new HashMap<>();


        public OptionalAdapter(List<ProductModel> products) {
            super(products);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            // Every row is an ItemProductLayout, which onBindHolder and the holder constructor
            // cast itemView to.
            return new OptionalViewHolder(new ItemProductLayout(getActivity()));
        }

        /**
         * The bound product is stored on the holder so clicks and sort requests know its id.
         */
        @Override
        public void onBindHolder(RecyclerView.ViewHolder holder, int position, ProductModel data) {
            ((ItemProductLayout) holder.itemView).bindProduct(data);
            ((OptionalViewHolder) holder).data = data;
        }

        /**
         * Called once for each step of a drag, so toPosition ends at the last index reached;
         * dragging a row from 2 to 4 swaps 2↔3, then 3↔4, leaving toPosition 4.
         */
        public boolean onItemMove(RecyclerView.ViewHolder vh, int fromPosition, int toPosition) {
            OptionalAdapter.OptionalViewHolder holder = (OptionalAdapter.OptionalViewHolder) vh;
            holder.toPosition = toPosition;
            Collections.swap(getData(), fromPosition, toPosition); // 交换数据
            notifyItemMoved(fromPosition, toPosition); // 交换位置
            return true;
        }

        /**
         * Removes the row from the data and animates it out.
         */
        public void onItemDismiss(int position) {
            getData().remove(position); // 移除数据
            notifyItemRemoved(position); // 移除位置
        }

        public class OptionalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ProductModel data;
            /**
             * The last index the drag passed through; -1 until a move happens.
             */
            int toPosition = -1;

            /**
             * One listener serves both the delete view and the whole row; onClick tells them apart
             * by view id.
             */
            public OptionalViewHolder(View itemView) {
                super(itemView);
                ((ItemProductLayout) itemView).deleteView.setOnClickListener(this);
                itemView.setOnClickListener(this);
            }

            public void onItemSelected() {
                // Highlights the row while it is being dragged.
                itemView.setBackgroundColor(Color.LTGRAY);
            }

            public void onItemClear() {
                // Color 0 is transparent and removes the drag highlight.
                itemView.setBackgroundColor(0);
            }

            @Override
            public void onClick(View v) {
                // The row leaves the list at once, before the server answers; the callback only
                // shows a toast and, once no rows remain, shows the placeholder and asks
                // MainActivity to hide its edit layout.
                if (v.getId() == R.id.iv_delete_optional) {
                    oParams.put("obj_type", "product");
                    oParams.put("obj_id", data.id);
                    OtherRequests.deleteOptional(Constants.token, oParams, new RequestCallback<BaseModel>() {
                        @Override
                        public void onResp(BaseModel response, HeaderModel header) {
                            if (header.success) {
                                ToastUtil.showShortToast("删除成功");
                                if (getData().size() == 0) {
                                    setNoOptionalVisible(true);
                                    ((MainActivity) getActivity()).hideEditLayout();
                                }
                            }
                        }
                    });
                    notifyItemRemoved(getData().indexOf(data));
                    getData().remove(data);
                    return;
                }
                // Any other tap opens the deal page for this product with a slide-in animation.
                Intent intent = new Intent(getActivity(), ActivityDealPage.class);
                intent.putExtra("id", data.id);
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
            }

            public void sendReq() {
                // Nothing to sort when the holder was never bound, its product has no id, or it
                // did not move.
                if (data == null || data.id == null || toPosition < 0) {
                    return;
                }
                // A drag ending at index 3 sends this product's id with position 3.
                sortParams.put("id", data.id);
                sortParams.put("position", toPosition);
                // Reset before the token check, so without a token the move is dropped and not
                // sent later.
                toPosition = -1;
                if (Constants.token != null) {
                    ProductRequests.sortOptionalProducts(sortParams, sortCallback, Constants.token);
                }
            }
        }
    }
}
