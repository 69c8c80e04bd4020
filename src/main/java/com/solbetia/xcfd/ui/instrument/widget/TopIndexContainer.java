/*
 * Shows a horizontal row of index tiles inside a rounded, raised card, with one equally wide
 * TopIndexView per product. setProducts chooses whether to build, rebind or rebuild the row.
 * addIndexView adds each tile to rowLayout and to indexViews in the same step, so position i in
 * each refers to the same tile.
 */
package com.solbetia.xcfd.ui.instrument.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class TopIndexContainer extends CardView {
    private List<TopIndexView> indexViews;
    private LinearLayoutCompat rowLayout;

    private final int cornerRadius = DensityUtils.dp2px(4.0f);
    private final int cardElevation = DensityUtils.dp2px(2.0f);

    public TopIndexContainer(@NonNull Context context) {
        this(context, null);
    }

    public TopIndexContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopIndexContainer(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setRadius(cornerRadius);
        setCardElevation(cardElevation);
        // Turned off, so CardView does not pad the content inward to keep it clear of the rounded
        // corners.
        setPreventCornerOverlap(false);
        setClickable(true);

        indexViews = new ArrayList<>();
        rowLayout = new LinearLayoutCompat(getContext());
        rowLayout.setOrientation(LinearLayoutCompat.HORIZONTAL);
        rowLayout.setGravity(Gravity.CENTER);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        addView(rowLayout, layoutParams);
    }


    public void setProducts(List<ProductModel> products) {


        // The first call builds the row. An empty list adds nothing and leaves indexViews empty,
        // so the next call builds again.
        if (indexViews.isEmpty()) {
            for (ProductModel productModel : products) {
                addIndexView(productModel);
            }
        } else if (indexViews.size() == products.size()) { // 只刷新数据
            for (int i = 0; i < indexViews.size(); i++) {
                indexViews.get(i).setData(products.get(i));
            }
        } else {
            // When the count changes, the view children and the list are cleared together so they
            // stay aligned before the rebuild.
            rowLayout.removeAllViews();
            indexViews.clear();
            for (ProductModel productModel : products) {
                addIndexView(productModel);
            }
        }
    }

    private void addIndexView(ProductModel productModel) {
        TopIndexView indexView = new TopIndexView(getContext());
        indexView.setData(productModel);

        // Zero width with weight 1 shares the row equally, e.g. three products each get a third of
        // the width.
        LinearLayoutCompat.LayoutParams indexLayoutParams = new LinearLayoutCompat.LayoutParams(
                0, LinearLayoutCompat.LayoutParams.MATCH_PARENT, 1.0f
        );

        // Only tiles after the first show the divider; the check runs before the add, so the first
        // tile still sees an empty list.
        if (!indexViews.isEmpty()) {
            indexView.setDivisionVisable(true);
        }

        rowLayout.addView(indexView, indexLayoutParams);
        indexViews.add(indexView);
    }


    /**
     * Returns the live list, so changes made through it affect what setProducts compares against.
     */
    public List<TopIndexView> getIndexes() {
        return indexViews;
    }

}
