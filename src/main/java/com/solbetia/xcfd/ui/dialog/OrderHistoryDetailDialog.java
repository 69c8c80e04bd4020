/*
 * Detail sheet for one product's fills. showProduct sets the header, plus the precision and si
 * used to format each row. clearDetails empties the list and picks its empty text. addDetails
 * appends fills as they come. refreshSkin recolours the background and rebinds the rows for the
 * current skin.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.model.websocket.WsOrderDetail;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.util.Date;
import java.util.List;

/**
 * One product's fills: a header with the product and two summary values, and a row per fill
 * (time, price, quantity, profit). Fills can arrive after showing; markLoaded makes the empty list
 * read "loading" until they do.
 */
public class OrderHistoryDetailDialog extends Dialog {
    private final TextView titleView, firstValueView, secondValueView;
    private final DetailAdapter adapter;
    private String productName;
    private int precision;
    /**
     * Quantity divisor. showProduct keeps it at 1 or more, so rows never divide by zero.
     */
    private int si = 1;
    /**
     * Set once by markLoaded and never reset; clearDetails reads it to choose the empty text.
     */
    private boolean asyncDetails;

    public OrderHistoryDetailDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.order_history_detail_dialog);
        titleView = findViewById(R.id.tv_title);
        firstValueView = findViewById(R.id.tv_price);
        secondValueView = findViewById(R.id.tv_qty);
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DetailAdapter(context);
        recyclerView.setAdapter(adapter);
        refreshSkin();
    }

    public void markLoaded() {
        asyncDetails = true;
    }

    public void showProduct(String productName, CharSequence title, CharSequence firstValue, CharSequence secondValue, int precision, int si) {
        this.productName = productName;
        this.precision = precision;
        // An si of 0 or less becomes 1.
        this.si = Math.max(1, si);
        titleView.setText(title);
        firstValueView.setText(firstValue);
        secondValueView.setText(secondValue);
    }

    public String getProductName() {
        return productName;
    }

    public void clearDetails() {
        // After markLoaded, the cleared list reads loading until addDetails brings fills or an
        // empty batch switches it to no data. Without markLoaded it reads no data at once.
        adapter.setDefEmptyViewText(asyncDetails ? getContext().getString(R.string.loading) : getContext().getString(R.string.no_data));
        adapter.setData(null);
    }

    public void addDetails(List<WsOrderDetail> details) {
        if (details == null || details.isEmpty()) {
            showEmpty();
            return;
        }
        // Appends, so successive batches accumulate until clearDetails.
        adapter.addData(details);
    }

    public void showEmpty() {
        adapter.setDefEmptyViewText(getContext().getString(R.string.no_data));
    }

    public void refreshSkin() {
        findViewById(R.id.root_view).setBackgroundColor(SkinManager.getSkinColor(getContext(), R.color.item_skin));
        // Rebinds the rows so their profit colours follow the new skin.
        adapter.notifyDataSetChanged();
    }

    private class DetailAdapter extends BaseRecyclerAdapter<WsOrderDetail> {

        DetailAdapter(Context context) {
            super(context, null, R.layout.item_order_history_detail);
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, WsOrderDetail item, Object payload) {
            // Decimal places for quantity come from si's digit count. si 100 gives "100", and 3 -
            // 1 = 2 places, so a raw qty of 250 shows as 2.50. si 1 gives 0 places.
            int qtyDigits = String.valueOf(si).length() - 1;
            holder.setText(R.id.tv_time, DateTimeHelper.formatDate(new Date(item.timestamp), "MM-dd HH:mm:ss"));
            holder.setText(R.id.tv_price, NumberFormatUtil.formatDecimal(precision, item.price));
            holder.setText(R.id.tv_qty, NumberFormatUtil.formatDecimal(qtyDigits, MathUtils.divide(item.qty, si)));
            holder.setText(R.id.tv_profit, NumberFormatUtil.formatDecimal(2, item.pnl));
            // Zero or positive profit uses red_skin, negative profit green_skin.
            holder.setTextColor(R.id.tv_profit, SkinManager.getSkinColor(context, item.pnl >= 0 ? R.color.red_skin : R.color.green_skin));
        }
    }
}
