/*
 * Lets the user reorder the chart period labels by long-press dragging buttons in a three-column
 * grid, and saves the order to preferences on leaving. The starting order comes from the saved
 * joined string when there is one, and otherwise from the application's default periods. Each drag
 * reorders currentLabels in place and shows the reset link whenever the order differs from the
 * default; reset copies the defaults back. Back and confirm both go through finish, which writes
 * the joined order only when it differs from the string that was loaded.
 */
package com.solbetia.xcfd.ui.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.PrefUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图表标签排序设置
 */
public class ChartLabeSetActivity extends BaseActivity implements View.OnClickListener {

    protected ImageButton backButton;
    protected TextView resetView;
    protected RecyclerView recyclerView;
    protected Button sureButton;
    /**
     * The application's default order, used by reset and as the baseline for the reset link.
     */
    private List<String> originalLabels;
    /**
     * The live order the adapter shows; drag and reset change it in place.
     */
    private List<String> currentLabels;

    /**
     * The value read from preferences at start; finish compares against it to skip a write when
     * nothing changed.
     */
    private String savedLabelsJson;
    /**
     * The joined default order; the reset link is visible only while the joined current order
     * differs from it.
     */
    private String initialLabelsJson;
    private LabelAdapter labelAdapter;
    private String defaultSortLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_chart_labe_set);
        defaultSortLabel= getString(R.string.chart_lable_sort_new);//作为本地存储的键
        // Must run after the key is set, because loadLabels reads preferences with it.
        initViews();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Confirm and back take the same path: finish saves the order, then the slide-out
            // animation plays.
            case R.id.btn_sure:
            case R.id.ib_back:
                ChartLabeSetActivity.this.finish();
                overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                break;
            case R.id.tv_reset:
                // Restores the default order into the same list instance the adapter reads.
                if (currentLabels != null && originalLabels != null) {
                    currentLabels.clear();
                    currentLabels.addAll(originalLabels);
                }
                if (labelAdapter != null) {
                    labelAdapter.notifyDataSetChanged();
                }
                // Hidden because the order now equals the default.
                resetView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void initViews() {
        // Labels load before the adapter exists, so getItemCount always has a list.
        loadLabels();

        backButton = (ImageButton) findViewById(R.id.ib_back);
        resetView = (TextView) findViewById(R.id.tv_reset);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        sureButton = (Button) findViewById(R.id.btn_sure);
        backButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        resetView.setOnClickListener(this);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // 6dp above and below and 4.5dp on each side, so neighbouring buttons sit 9dp apart
        // horizontally and 12dp apart vertically.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = DensityUtils.dp2px(6);
                outRect.bottom = DensityUtils.dp2px(6);
                outRect.right = DensityUtils.dp2px(4.5f);
                outRect.left = DensityUtils.dp2px(4.5f);
            }
        });
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Dragging is allowed in all four directions, and swiping is turned off with 0.
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

                // 得到当拖拽的viewHolder的Position
                int fromPosition = viewHolder.getAdapterPosition();
                // 拿到当前拖拽到的item的Position
                int toPosition = target.getAdapterPosition();
                // Adjacent swaps move one label and shift the ones between by one place, rather
                // than exchanging two labels. Moving from 4 to 1 swaps (4,3), (3,2), (2,1): the
                // label from 4 lands at 1, and the labels that were at 1 to 3 move to 2 to 4.
                if (fromPosition > toPosition) {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(currentLabels, i, i - 1);
                    }
                } else {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(currentLabels, i, i + 1);
                    }
                }
                labelAdapter.notifyItemMoved(fromPosition, toPosition);
                Logger.logDebug("ChartLabeSetActivity", "onMove: " + String.valueOf(currentLabels));
                // Joins the current order and compares it with the default to decide whether reset
                // is offered.
                resetView.setVisibility(StringUtils.equals(initialLabelsJson, SolbeTiaApplication.getInstance().joinList(currentLabels)) ? View.INVISIBLE : View.VISIBLE);
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // 选中状态改变的时候调用，拖拽状态： ItemTouchHelper.ACTION_STATE_DRAG
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    Logger.logDebug("ChartLabeSetActivity", "onSelectedChanged: " + String.valueOf(currentLabels));
                    if (labelAdapter != null) {
                        labelAdapter.notifyDataSetChanged();
                    }
                } else if (recyclerView != null && recyclerView.getChildCount() > viewHolder.getAdapterPosition()) {
                    Button button = (Button) recyclerView.getChildAt(viewHolder.getAdapterPosition());
                    button.setSelected(true);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }
        });
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        labelAdapter = new LabelAdapter();
        recyclerView.setAdapter(labelAdapter);

        // On entry the reset link shows only when the saved order differs from the default.
        resetView.setVisibility(StringUtils.equals(initialLabelsJson, SolbeTiaApplication.getInstance().joinList(currentLabels)) ? View.INVISIBLE : View.VISIBLE);
    }


    private void loadLabels() {
        originalLabels = SolbeTiaApplication.getInstance().getChartPeriods();

        currentLabels = new ArrayList<>();
        initialLabelsJson = SolbeTiaApplication.getInstance().joinList(originalLabels);

        savedLabelsJson = PrefUtils.getString(defaultSortLabel);
        List<String> savedLabels = null;
        // A blank stored string, or one that splits into an empty list, falls back to the
        // defaults.
        if (StringUtils.isNotBlank(savedLabelsJson)) {
            savedLabels = SolbeTiaApplication.getInstance().splitToList(savedLabelsJson);
        }
        if (savedLabels != null && savedLabels.size() > 0) {
            currentLabels.addAll(savedLabels);
        } else {
            currentLabels.addAll(originalLabels);
        }
    }


    private class LabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent; spacing comes from the item decoration.
            return new LabelViewHolder(View.inflate(ChartLabeSetActivity.this, R.layout.chart_sort_button_layout, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LabelViewHolder labelViewHolder = (LabelViewHolder) holder;
            labelViewHolder.labelButton.setText(currentLabels.get(position));
            // Clears the selection so recycled buttons do not keep a drag highlight.
            labelViewHolder.labelButton.setSelected(false);
        }


        @Override
        public int getItemCount() {
            return currentLabels.size();
        }

        class LabelViewHolder extends RecyclerView.ViewHolder {
            Button labelButton;

            LabelViewHolder(View itemView) {
                super(itemView);
                labelButton = (Button) itemView.findViewById(R.id.btn_lable);
            }
        }
    }


    @Override
    public void finish() {
        // An empty list is never saved. With no stored value, even an unchanged default order is
        // written, because the joined string differs from the null or blank loaded value.
        if (currentLabels != null && currentLabels.size() > 0) {
            final String currentLabelsJson = SolbeTiaApplication.getInstance().joinList(currentLabels);
            if (!StringUtils.equals(currentLabelsJson, savedLabelsJson)) {
                PrefUtils.putString(defaultSortLabel, currentLabelsJson);
            }
        }
        super.finish();
    }

}
