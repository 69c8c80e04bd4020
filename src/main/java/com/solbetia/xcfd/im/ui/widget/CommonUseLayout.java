/*
 * Shows a list of stock reply phrases. Tapping one hands it to a listener, and in edit mode the
 * user can add, rewrite, delete or drag-reorder them. The constructor inflates the layout, wires
 * the views and an inner adapter, then loads five built-in phrases. Each user add, edit, delete or
 * reorder sets the shared changed flag. updateCommonWords saves the list as one "//"-joined string
 * through TopicHelp and clears the flag only on success. The settings icon enters edit mode and
 * the completion label leaves it; leaving is what saves reorders, edits and deletions.
 */
package com.solbetia.xcfd.im.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.im.util.TopicHelp;
import com.solbetia.xcfd.ui.activity.BaseActivity;
import com.solbetia.xcfd.ui.dialog.CommonWordsDialog;
import com.solbetia.xcfd.ui.widget.DividerDecoration;
import com.solbetia.xcfd.util.ButtonBinder;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommonUseLayout extends FrameLayout {

    /**
     * Kept for the layout manager, the adapter and the dialog. ButtonBinder casts it to
     * BaseActivity, so the view must be created with such an activity context or the cast throws
     * ClassCastException.
     */
    private Context context;

    private RecyclerView recyclerView;

    private CommonUseAdapter adapter;

    private TextView tvAddCommonExpression;

    private TextView tvCompletion;

    private ImageView ivCommonUseSet;

    /**
     * Backing list that initData fills with defaults and setCommonWords refills in place.
     */
    List<String> defDatas = new ArrayList<>();

    /**
     * Created on first use and then reused for both adding and editing; see
     * showAddCommonExpressionDialog.
     */
    private CommonWordsDialog commonUseEditDialog;

    /**
     * Set true by each add, edit, delete or reorder. updateCommonWords skips saving while it is
     * false and resets it only when the update reports success. Entering edit mode also clears it.
     */
    private boolean changed;


    public CommonUseLayout(@NonNull Context context) {
        this(context, null);
    }

    public CommonUseLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.im_in_common_layout, this);

        // initView must run before initData so the adapter already exists when the default phrases
        // are handed to it.
        initView();
        initData();
    }

    /**
     * Supplies the five built-in phrases used until setCommonWords provides a list.
     */
    private void initData() {
        defDatas.add("你好，有什么可以帮到你？");
        defDatas.add("你好，出金时间：每日17:00前提交当天到账，首次出金48小时(工作日)内到账。出金条件：1)最低出金金额为100美元  2)全赠金账户的盈利部分需要在首冲后交易30倍");
        defDatas.add("你好，兑换各类优惠券请点击[首页]—> [每日福利]—> [积分兑换]积分兑换哦");
        defDatas.add("这样可以赚更多积分：完成 [每日福利]中的 [每日任务]、参与[每日竞猜]、参与 [新运大抽奖]");
        defDatas.add("你好，入金推荐使用[银联快捷]，即时到账；支付宝入金数小时内到账");

        if (adapter != null) {
            adapter.setData(defDatas);
        }
    }

    /**
     * Replaces the phrases with a caller-supplied list; null or empty input is ignored, so the
     * current phrases stay. It does not set changed, so this load is not written back by
     * updateCommonWords.
     */
    public void setCommonWords(List<String> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }

        defDatas.clear();
        defDatas.addAll(datas);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    private void initView() {
        recyclerView = findViewById(R.id.rv_common_use);
        tvAddCommonExpression = findViewById(R.id.tv_add_common_expression);
        tvCompletion = findViewById(R.id.tv_completion);
        ivCommonUseSet = findViewById(R.id.iv_common_use_set);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerDecoration());
        // Created with no data; initData hands it the list right after initView returns.
        adapter = new CommonUseAdapter(context, null, R.layout.in_common_layout_item);
        adapter.setOnItemClickListener((holder, viewType, content) -> {
            // In edit mode taps are ignored, so working on a row does not also send its phrase.
            if (adapter.isEditMode()) {
                return;
            }
            if (onCommonUseItemClick != null) {
                onCommonUseItemClick.onItemClick(content);
            }
        });
        recyclerView.setAdapter(adapter);

        bindTouchHelper();

        // Adding drops empty input. Otherwise the phrase is inserted at the top (position 0) and
        // saved at once, even outside edit mode.
        ButtonBinder.bindClick((BaseActivity) context, v -> showAddCommonExpressionDialog(false, null, content -> {
            if (TextUtils.isEmpty(content)) {
                return;
            }
            changed = true;

            if (adapter != null) {
                adapter.addData(0, content);
            }
            updateCommonWords();
        }), tvAddCommonExpression);

        // The completion label leaves edit mode and the settings icon enters it.
        ButtonBinder.bindClick((BaseActivity) context, (v -> onEditModel(false)), tvCompletion);
        ButtonBinder.bindClick((BaseActivity) context, v -> onEditModel(true), ivCommonUseSet);
    }

    /**
     * Passing true enters edit mode: it clears changed and swaps the add label and settings icon
     * for the completion label. Passing false reverses the visibility and saves pending changes.
     * In both cases the adapter then rebinds rows so the per-row controls show or hide.
     */
    private void onEditModel(boolean view) {

        if (view) {
            changed = false;
            tvAddCommonExpression.setVisibility(GONE);
            ivCommonUseSet.setVisibility(GONE);
            tvCompletion.setVisibility(VISIBLE);
        } else {
            tvCompletion.setVisibility(GONE);
            tvAddCommonExpression.setVisibility(VISIBLE);
            ivCommonUseSet.setVisibility(VISIBLE);
            updateCommonWords();
        }
        if (adapter != null) {
            adapter.setEditMode(view);
        }
    }

    /**
     * A single dialog is reused, and its content and listener are reset on every call, so only the
     * latest caller receives the confirmed text. With edit true the dialog is pre-filled with
     * value.
     */
    private void showAddCommonExpressionDialog(boolean edit, String value, CommonWordsDialog.OnEditListener listener) {
        if (commonUseEditDialog == null) {
            commonUseEditDialog = new CommonWordsDialog(context);
        }
        commonUseEditDialog.setContent(edit, value);
        commonUseEditDialog.setOnItemEiditListener(listener);

        commonUseEditDialog.show();
    }

    private void bindTouchHelper() {
        // Supports drag-to-reorder only. Long-press drag is enabled just in edit mode and swiping
        // is turned off, so the END swipe flag never takes effect.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            // Snapshot of the adapter list, taken when a drag starts and cleared at idle. onMove
            // refuses to move rows while it is null or empty.
            List<String> datas;

            @Override
            public boolean isLongPressDragEnabled() {
                return adapter != null && adapter.isEditMode();
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.END);
            }

            int fromPosition;

            int targetPosition;

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Rows of different view types are never swapped.
                if (viewHolder.getItemViewType() != target.getItemViewType()) {
                    return false;
                }
                if(datas==null|| datas.isEmpty()){
                    return false;
                }

                // For example, dragging row 3 over row 1 calls swap(3, 1), which swaps (3,2) and
                // then (2,1).
                fromPosition = viewHolder.getAdapterPosition();
                targetPosition = target.getAdapterPosition();
                if (adapter != null) {
                    adapter.swap(fromPosition, targetPosition);
                }
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // A non-idle state means a drag has started, so the current list is captured; idle
                // means the gesture has ended.
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    datas = null;
                } else {
                    if (adapter != null) {
                        datas = adapter.getData();
                    }
                }
                super.onSelectedChanged(viewHolder, actionState);
            }
        });

        touchHelper.attachToRecyclerView(recyclerView);
    }


    /**
     * Inner adapter that shares changed, the adapter field and the edit dialog with the enclosing
     * layout.
     */
    public class CommonUseAdapter extends BaseRecyclerAdapter<String> {

        boolean isEditMode;

        public CommonUseAdapter(Context context, List<String> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        /**
         * Stores the flag and rebinds every row so the edit controls appear or disappear. With no
         * data there is nothing to rebind, so it returns early.
         */
        public void setEditMode(boolean isEditMode) {
            this.isEditMode = isEditMode;
            if (datas == null || datas.isEmpty()) {
                return;
            }
            notifyDataSetChanged();
        }

        public boolean isEditMode() {
            return isEditMode;
        }

        /**
         * Moves one item by swapping it along with each neighbour; for example, from 1 to 3 swaps
         * (1,2) then (2,3), which shifts items 2 and 3 up by one. Reordering sets changed.
         */
        public void swap(int fromPosition, int targetPosition) {
            if (datas == null || datas.isEmpty()) {
                return;
            }

            if (fromPosition > targetPosition) {
                for (int i = fromPosition; i > targetPosition; i--) {
                    Collections.swap(datas, i, i - 1);
                }
            } else {
                for (int i = fromPosition; i < targetPosition; i++) {
                    Collections.swap(datas, i, i + 1);
                }
            }
            changed = true;
            notifyItemMoved(fromPosition, targetPosition);
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int i, String s, Object extData) {
            // The delete, edit and drag handles are shown only in edit mode.
            holder.setText(R.id.tv_content, s);
            View ivDelete = holder.getView(R.id.iv_delete);
            View ivItemEdit = holder.getView(R.id.iv_item_edit);
            View ivItemDrag = holder.getView(R.id.iv_item_drag);
            ivDelete.setVisibility(isEditMode ? VISIBLE : GONE);
            ivItemEdit.setVisibility(isEditMode ? VISIBLE : GONE);
            ivItemDrag.setVisibility(isEditMode ? VISIBLE : GONE);

            // The dialog is pre-filled with this row's bound text s. Empty or unchanged results
            // are dropped before anything is marked changed.
            ivItemEdit.setOnClickListener(v -> {
                showAddCommonExpressionDialog(true, s, content -> {
                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    if (StringUtils.equals(s, content)) {
                        return;
                    }
                    changed = true;

                    if (adapter != null) {
                        // The row's current position is read when the edit is confirmed; the text
                        // is written into the adapter's data directly, then only that row is refreshed.
                        int position = holder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        datas.set(position, content);
                        adapter.changePosition(position);
                    }
                });
            });

            ivDelete.setOnClickListener(v -> {
                // The position is read at click time rather than taken from the bind index,
                // because drags and deletes shift rows. NO_POSITION means the row no longer maps
                // to an item, so the click is ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                changed = true;
                CommonUseAdapter.this.removePosition(position);
            });
        }
    }


    /**
     * Saves only when changed is true. The list is joined with "//", so ["a","b"] becomes "a//b"
     * and an empty list becomes "". If TopicHelp.updateAdminTips returns false, changed stays true
     * and a later call tries again.
     */
    public void updateCommonWords() {
        if (!changed) {
            return;
        }
        List<String> datas = adapter.getData();
        String common = datas.isEmpty() ? "" : StringUtils.join(datas, "//");

        if (TopicHelp.updateAdminTips(common)) {
            changed = false;
        }
    }


    /**
     * Receives the tapped phrase outside edit mode. While it is null, taps do nothing.
     */
    private OnCommonUseItemClick onCommonUseItemClick;

    public interface OnCommonUseItemClick {
        void onItemClick(String str);
    }

    public void setOnCommonUseItemClick(OnCommonUseItemClick clickListener) {
        onCommonUseItemClick = clickListener;
    }
}
