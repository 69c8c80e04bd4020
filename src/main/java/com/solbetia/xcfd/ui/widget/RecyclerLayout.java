/*
 * A FrameLayout that inflates a pull-to-refresh RecyclerView layout with a top container and a
 * back-to-top button. The constructor inflates getLayoutId() and then finds the views by id, so
 * any layout a subclass returns must contain all four ids. A scroll listener shows the button once
 * the list has moved more than a screenful, but only after setShowToTopButton(true).
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solbetia.app.R;
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout;

/**
 * 包含RefreshView和RecycleView和回顶部按纽的布局
 *
 */

public class RecyclerLayout extends FrameLayout {
  public RecyclerView recyclerView;
  public DefSmartRefreshLayout refreshLayout;

  protected LinearLayout topContainer;
  protected View toTopButton;

  private Context context;
  boolean showToTopButton;

  public RecyclerLayout(@NonNull Context context) {
    this(context, null);
  }

  public RecyclerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RecyclerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;

    // getLayoutId is called from the constructor, so a subclass override runs before that
    // subclass's own fields are initialized.
    LayoutInflater.from(context).inflate(getLayoutId(), this);
    initViews(context);
  }

  private void initViews(@NonNull Context context) {
    topContainer = (LinearLayout) findViewById(R.id.top_container);
    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    toTopButton = findViewById(R.id.iv_to_top);
    refreshLayout = (DefSmartRefreshLayout) findViewById(R.id.refresh_layout);
    // The scroll listener below casts the layout manager to LinearLayoutManager, so replacing it
    // with another type breaks that cast.
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    recyclerView.setHasFixedSize(true);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // showToTopButton defaults to false. Until it is set, the listener does nothing and the
        // button keeps the visibility given by the layout.
        if (showToTopButton) {
          LinearLayoutManager layoutManager =
              (LinearLayoutManager) recyclerView.getLayoutManager();
          int lastIndex = layoutManager.findLastVisibleItemPosition();
          int firstIndex = layoutManager.findFirstVisibleItemPosition();
          // screenIndex is the number of visible rows minus one. For example, first 12 and last 20
          // give 8, and 12 > 8 shows the button. First 5 and last 13 give 8 as well, so the button
          // is hidden.
          int screenIndex = lastIndex - firstIndex;
          if (firstIndex > screenIndex) {
            toTopButton.setVisibility(View.VISIBLE);
          } else {
            toTopButton.setVisibility(View.GONE);
          }
        }
      }
    });
    toTopButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        // Jumps straight to the first item without a smooth scroll.
        recyclerView.scrollToPosition(0);
      }
    });
  }

  public RecyclerView getRecyclerView() {
    return recyclerView;
  }

  public DefSmartRefreshLayout getRefreshLayout() {
    return refreshLayout;
  }

  public void setShowToTopButton(boolean showToTopButton) {
    this.showToTopButton = showToTopButton;
  }

  /**
   * Subclasses may return another layout with the same view ids.
   */
  protected int getLayoutId() {
    return R.layout.refresh_to_top_recycle_layout;
  }
}
