/*
 * Shows a small popup above an anchor view with a list of product articles, one row per item with
 * its time and content. show fills the adapter and places the window above the anchor using the
 * last known content height, or a 58dp fallback while nothing is measured. It then posts
 * reposition, which reads the laid-out height and shows the window again if that height changed.
 * The horizontal offset is capped so the 184dp-wide window stays at least 40dp from the right edge
 * of the screen.
 */
package com.solbetia.xcfd.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.model.ProductSimpleArticles;
import com.solbetia.xcfd.util.DensityUtils;

import java.util.List;

public class ProductInfoPopup extends PopupWindow {
    private ProductInfoAdapter adapter;
    private final View contentView;
    /**
     * This is the largest allowed x offset: screen width minus the popup width minus 40dp. For
     * example, on a 1080px screen at density 3 it is 1080 − 552 − 120 = 408px.
     */
    private final int maxOffsetX;
    private final int offsetY;
    /**
     * Used when the content view has not been laid out yet and reports a height of 0.
     */
    private final int fallbackHeight;
    /**
     * Holds the height last used to place the window; reposition compares it with the measured
     * height.
     */
    private int popupHeight;

    public ProductInfoPopup(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.product_information_window_layout, null, false);
        contentView.setEnabled(false);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.product_info_recycler_view);
        setContentView(contentView);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(DensityUtils.dpToPx(184f));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts with no data; rows arrive through setData in show.
        adapter = new ProductInfoAdapter(context,null, R.layout.product_info_window_item);
        recyclerView.setAdapter(adapter);
        maxOffsetX = DensityUtils.getScreenWidth() - DensityUtils.dpToPx(184f) - DensityUtils.dpToPx(40f);
        offsetY = DensityUtils.dpToPx(26f);
        fallbackHeight = DensityUtils.dpToPx(58f);
    }

    public void show(View openCurrency, List<ProductSimpleArticles.ProductSimple> data, int lastGood) {
        if (adapter != null){
            adapter.setData(data);
        }

        // Before the first layout getHeight returns 0, which is why the fallback replaces it.
        popupHeight = contentView.getHeight();
        if (popupHeight == 0) {
            popupHeight = fallbackHeight;
        }

        // The post is queued so it runs after the new rows are laid out, when getHeight gives the
        // real size.
        contentView.post(() -> reposition(openCurrency, lastGood));

        // lastGood is the x offset, capped by maxOffsetX. The negative y lifts the window above
        // the anchor by its own height plus 26dp. For example, with the 58dp fallback at density 3
        // this is −174 − 78 = −252px.
        showAsDropDown(openCurrency, Math.min(lastGood, maxOffsetX), -popupHeight - offsetY);
    }

    private class ProductInfoAdapter extends BaseRecyclerAdapter {

        ProductInfoAdapter(Context context, List<ProductSimpleArticles.ProductSimple> data, int itemLayoutId) {
            super(context, data, itemLayoutId);
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, Object item, Object payload) {
            // Each item is cast to ProductSimple, so data of any other type throws
            // ClassCastException.
            bindSimple(holder,position,(ProductSimpleArticles.ProductSimple) item,payload);
        }

        public void bindSimple(BaseViewHolder holder, int position, ProductSimpleArticles.ProductSimple simple, Object payloads) {
            holder.setText(R.id.tv_product_info_time,simple.time);
            holder.setText(R.id.tv_product_info_detail,simple.content);
        }
    }

    // Re-shows the popup once the laid-out content height differs from the one used to place it.
    private void reposition(View anchor, int xOffset) {
        int newHeight = contentView.getHeight();

        // The method returns early only when the stored height is non-zero and equal to the
        // measured one. Otherwise the window is placed again.
        if (popupHeight != 0 && popupHeight == newHeight) {
            return;
        }

        popupHeight = newHeight;

        // showAsDropDown does nothing while the window is already showing, so the window is
        // dismissed first.
        dismiss();
        showAsDropDown(anchor, Math.min(xOffset, maxOffsetX), -popupHeight - offsetY);
    }

}
