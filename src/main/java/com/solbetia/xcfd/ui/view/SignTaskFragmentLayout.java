/*
 * A card that lists the missions of one MissionEntity, showing its title if present and a hot icon
 * for category 3. For category 1 with more than five missions, a bottom toggle switches the list
 * between a fixed five-row height and its full wrapped height. The expanded state is kept across
 * bindEntity calls, the adapter is created once and then reused, and the adapter's requests are
 * cancelled when the view leaves the window.
 */
package com.solbetia.xcfd.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.SignTaskAdapter;
import com.solbetia.xcfd.model.MissionEntity;
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration;
import com.solbetia.xcfd.util.DensityUtils;

public class SignTaskFragmentLayout extends FrameLayout {

    private TextView titleView;
    private RecyclerView recyclerView;
    private ImageView hotIcon;
    private TextView bottomView;
    /**
     * This is the number of rows visible when collapsed, and also the threshold: the toggle only
     * appears when there are more missions than this.
     */
    private int collapsedCount = 5;
    /**
     * This is not reset by bindEntity, so rebinding keeps the user's last choice.
     */
    private boolean expanded;
    private Context context;
    private SignTaskAdapter adapter;
    private Drawable moreIcon;
    private Drawable closeIcon;
    private String expandText;
    private String foldText;

    public SignTaskFragmentLayout(@NonNull Context context) {
        this(context, null);
    }

    public SignTaskFragmentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.sign_task_fragment_item, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        expandText = context.getString(R.string.expand);
        foldText = context.getString(R.string.fold);
        titleView = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.recycler_view);
        hotIcon = findViewById(R.id.iv_hot);
        bottomView = findViewById(R.id.tv_bottom);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is off so that an outer scroller handles scrolling, while this list
        // only changes height.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new SkinDividerDecoration(getContext()));

        // The toggle flips the state, and the show methods change only the list's layout height
        // and the toggle's text and icon.
        bottomView.setOnClickListener(v -> {
            expanded = !expanded;
            if (expanded) {
                showExpanded();
            } else {
                showCollapsed();
            }

        });
    }

    public void bindEntity(MissionEntity bean) {
        // With no missions the view is left exactly as it was, including any earlier content.
        if (bean == null || bean.missions == null || bean.missions.isEmpty()) {
            return;
        }
        titleView.setText(bean.title);
        titleView.setVisibility(TextUtils.isEmpty(bean.title) ? GONE : VISIBLE);
        hotIcon.setVisibility(bean.category == 3 ? VISIBLE : GONE);
        // Example: category 1 with 7 missions shows the toggle and, when collapsed, a five-row
        // height; with exactly 5 missions the list just wraps.
        if (bean.category == 1 && bean.missions.size() > collapsedCount) {
            // The icons must be loaded before either show method, because both return early while
            // the icons are null.
            loadIcons();
            bottomView.setVisibility(VISIBLE);
            if (expanded) {
                showExpanded();
            } else {
                showCollapsed();
            }
        } else {
            // The height is reset to wrap in case this view earlier held a collapsed list; the
            // toggle is hidden, but the expanded flag is kept.
            recyclerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bottomView.setVisibility(GONE);
        }
        if (adapter == null) {
            adapter = new SignTaskAdapter(context, bean.missions);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(bean.missions);
        }
    }

    /**
     * The icons are loaded once. Their bounds must be set because setCompoundDrawables draws a
     * drawable at its own bounds.
     */
    private void loadIcons() {
        if (moreIcon == null) {
            moreIcon = ContextCompat.getDrawable(context, R.drawable.task_ico_more);
            closeIcon = ContextCompat.getDrawable(context, R.drawable.task_ico_close);
            moreIcon.setBounds(0, 0, moreIcon.getIntrinsicWidth(), moreIcon.getIntrinsicHeight());
            closeIcon.setBounds(0, 0, closeIcon.getIntrinsicWidth(), closeIcon.getIntrinsicHeight());
        }
    }

    private void showCollapsed() {
        if (moreIcon == null) return;
        bottomView.setText(expandText);
        bottomView.setCompoundDrawables(null, null, moreIcon, null);
        // The height is five rows of 69dp each, e.g. if dp2px(69) returns 207, the list becomes
        // 1035px tall.
        recyclerView.getLayoutParams().height = DensityUtils.dp2px(69) * collapsedCount;
    }

    private void showExpanded() {
        if (closeIcon == null) return;
        bottomView.setText(foldText);
        bottomView.setCompoundDrawables(null, null, closeIcon, null);
        recyclerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null) {
            adapter.cancelRequests();
        }
    }
}
