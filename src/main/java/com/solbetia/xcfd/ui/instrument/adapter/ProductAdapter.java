/*
 * Binds product rows for a RecyclerView list: name, symbol, latest price and percent change, with
 * text coloured by the sign of the change and a short background flash on each price bind. Skin
 * colours are resolved at construction and again whenever a MainSkin event arrives on RxBus, and
 * that subscription is disposed when the adapter is detached. Edit mode swaps the price views for
 * a checkbox, a drag handle and a bump-to-top icon. The integer payloads let callers rebind only
 * the price, the edit-mode status or the check state. Check state lives in an external
 * SparseBooleanArray keyed by row position, and moveItem keeps it aligned with the rows.
 */
package com.solbetia.xcfd.ui.instrument.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.event.SymbolIndexEvent;
import com.solbetia.xcfd.model.MainSkin;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.RxBus;
import org.apache.commons.lang3.math.NumberUtils;

import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.List;

public class ProductAdapter extends BaseRecyclerAdapter<ProductModel> {

    /**
     * Payload codes for partial rebinds: onBindHolder casts the payload to int and bindPayload
     * picks the pieces to refresh, so a notify with 2 touches only the checkbox.
     */
    public final int payloadAll = 0;
    public final int payloadStatus = 1;
    public final int payloadChecked = 2;
    /**
     * Drawable resource ids and ARGB colours resolved through SkinManager; loadSkinColors
     * overwrites all of them together.
     */
    private int grayBgRes, whiteBgRes;
    private int defFlashColor, redFlashColor, greenFlashColor;
    private int redColor, greenColor, grayTextColor;

    /**
     * Supplied through setCheckedArray; while it is null, every row binds as unchecked and
     * setChecked stores nothing.
     */
    private SparseBooleanArray checkedArray;
    public boolean editMode;
    /**
     * Holds only the most recently started flash, which onDetachedFromRecyclerView cancels.
     */
    private ObjectAnimator flashAnimator;
    Disposable skinSubscription;
    /**
     * When true, bindBackground gives every row the gray background whatever its status.
     */
    boolean simpleStyle;

    public ProductAdapter(Context context, List list, int layoutId) {
        this(context, list, layoutId, false);
    }

    public ProductAdapter(Context context, List<ProductModel> models, int layoutId, boolean simpleStyle) {
        super(context, models, layoutId);
        this.simpleStyle = simpleStyle;
        loadSkinColors(context);
        // Each skin event only refreshes the colour fields, so rows that are already bound keep
        // their old colours until they are bound again.
        skinSubscription = RxBus.getInstance()
                .subscribe(MainSkin.class,
                        mainSkin -> reloadSkin(context, mainSkin));

    }

    private void reloadSkin(Context context, MainSkin mainSkin) throws Exception {
        loadSkinColors(context);
    }

    private void loadSkinColors(Context context) {
        // With no context the fields stay at their previous values, which are 0 on the first call.
        if (context == null) {
            return;
        }
        redColor = SkinManager.getSkinColor(context, R.color.red_skin);
        greenColor = SkinManager.getSkinColor(context, R.color.green_skin);
        grayTextColor = SkinManager.getSkinColor(context, R.color.txt_666_skin);
        defFlashColor = SkinManager.getSkinColor(context, R.color.def_bg_flash_skin);
        redFlashColor = SkinManager.getSkinColor(context, R.color.red_bg_flash_skin);
        greenFlashColor = SkinManager.getSkinColor(context, R.color.green_bg_flash_skin);
        whiteBgRes = SkinManager.getSkinDrawableRes(context, R.drawable.selector_white2gray_bg_skin);
        grayBgRes = SkinManager.getSkinDrawableRes(context, R.drawable.selector_fa_to_e5_bg_skin);
    }

    @Override
    public void onBindHolder(BaseViewHolder holder, int position, ProductModel model, Object payload) {

        // A non-null payload must be one of the Integer payload codes; only the selected pieces
        // are rebound and the click listener is left as it was.
        if (payload != null) {
            final int type = (int) payload;
            bindPayload(holder, position, model, type);
            return;
        }

        holder.setText(R.id.product_name, model.name);
        holder.setText(R.id.product_symbol, model.symbol);
        bindVisibility(holder);
        bindChecked(holder, position);
        bindReminder(holder, model.subscribe);
        bindPrice(holder, model);
        bindBackground(holder, model);

        // The listener reads getAdapterPosition at click time because the bound position goes
        // stale once rows have been moved by drag or bump.
        holder.getView(R.id.icon_bump_to_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bumpToTop(holder.getAdapterPosition(), model.id);
                Logger.logDebug("ProductAdapter", "onClick: position= " + position + " name= " + model.name + " getAdapterPosition= " + holder.getAdapterPosition());
            }
        });
    }

    /**
     * Rotates the row to index 0, then posts the row's id with index 0 so subscribers can follow
     * the new order.
     */
    private void bumpToTop(int adapterPosition, String symbol) {
        moveItem(adapterPosition, 0);
        RxBus.getInstance().post(new SymbolIndexEvent(symbol, 0));
    }


    private void bindPayload(BaseViewHolder holder, int position, ProductModel model, int type) {
        // Any other code rebinds nothing.
        switch (type) {
            case payloadAll:
                bindPrice(holder, model);
                break;
            case payloadStatus:
                bindVisibility(holder);
                bindReminder(holder, model.subscribe);
                bindChecked(holder, position);
                break;
            case payloadChecked:
                bindChecked(holder, position);
                break;
        }
    }

    private void bindChecked(BaseViewHolder holder, int position) {
        holder.setChecked(R.id.chosen, checkedArray != null && checkedArray.get(position));
    }

    /**
     * Edit controls and price views are mutually exclusive: edit mode shows the first three and
     * hides the last three.
     */
    private void bindVisibility(BaseViewHolder holder) {
        holder.getView(R.id.chosen).setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.getView(R.id.icon_drag).setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.getView(R.id.icon_bump_to_top).setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.getView(R.id.latest_price).setVisibility(editMode ? View.GONE : View.VISIBLE);
        holder.getView(R.id.range).setVisibility(editMode ? View.GONE : View.VISIBLE);
        holder.getView(R.id.flash_bg).setVisibility(editMode ? View.GONE : View.VISIBLE);
    }

    private void bindReminder(BaseViewHolder holder, boolean subscribe) {
        // The bell shows only outside edit mode and only for subscribed products.
        holder.setVisible(R.id.icon_reminder, !editMode && subscribe);
    }

    private void bindPrice(BaseViewHolder holder, ProductModel model) {
        TextView priceView = (TextView) holder.getView(R.id.latest_price);
        TextView rangeView = (TextView) holder.getView(R.id.range);
        View bgView = holder.getView(R.id.flash_bg);
        if (NumberUtils.toDouble(model.current_price) != 0) {
            priceView.setText(NumberFormatUtil.formatDecimal(model.sub_category == 4 && model.precision != 0 ? model.precision : 2, model.current_price));
            if (model.change_in_percent == 0) {
                rangeView.setTextColor(grayTextColor);
                priceView.setTextColor(grayTextColor);
                rangeView.setText(NumberFormatUtil.formatOptionalPercent(false, 0));
            } else {
                rangeView.setTextColor(model.change_in_percent > 0 ? redColor : greenColor);
                priceView.setTextColor(model.change_in_percent > 0 ? redColor : greenColor);
                rangeView.setText(NumberFormatUtil.formatOptionalPercent(true, model.change_in_percent));
            }
        } else {
            priceView.setTextColor(grayTextColor);
            rangeView.setTextColor(grayTextColor);
            priceView.setText("N/A");
            rangeView.setText("N/A");
        }
        // The flash runs even when the price shows N/A.
        flashBackground(bgView, model.change_in_percent);
    }

    private void flashBackground(View bgView, double changeInPercent) {
        if (editMode) {
            return;
        }
        // The test is >= 0, so a zero change flashes red even though its text is gray.
        int color = changeInPercent >= 0 ? redFlashColor : greenFlashColor;
        // The background goes from default to the flash colour and back over 560 ms; ArgbEvaluator
        // blends each colour channel separately instead of interpolating the packed int.
        flashAnimator = ObjectAnimator.ofInt(bgView, "backgroundColor", defFlashColor, color, defFlashColor).setDuration(560);
        flashAnimator.setEvaluator(new ArgbEvaluator());
        flashAnimator.start();
    }

    private void bindBackground(BaseViewHolder holder, ProductModel model) {
        if (!simpleStyle) {
            if (model.status) {
                holder.itemView.setBackgroundResource(whiteBgRes);
            } else {
                holder.itemView.setBackgroundResource(grayBgRes);
            }
        } else {
            holder.itemView.setBackgroundResource(grayBgRes);
        }
    }

    /**
     * Marks every data row and asks for each to be refreshed; nothing happens until a checked
     * array is set.
     */
    public void setAllChecked(boolean isCheck) {
        if (datas == null || datas.isEmpty() || checkedArray == null) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            setChecked(i, isCheck);
        }
    }

    /**
     * Stores the flag, then asks for that row to be refreshed with payloadChecked so only the
     * checkbox is rebound.
     */
    private void setChecked(int position, boolean isCheck) {
        if (checkedArray != null) {
            checkedArray.put(position, isCheck);
        }
        if (datas == null || datas.isEmpty()) {
            return;
        }
        changePosition(position, payloadChecked);
    }

    public void toggleChecked(int position) {
        if (checkedArray != null) {
            // A missing entry reads as false, so the first toggle checks the row.
            setChecked(position, !checkedArray.get(position));
        }
    }

    /**
     * Only clears the flag; rows keep their edit layout until they are rebound or setEditMode
     * notifies them.
     */
    public void exitEditMode() {
        editMode = false;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (datas == null || datas.isEmpty()) {
            return;
        }
        // The refresh starts after the header rows and covers every data row with payloadStatus,
        // updating visibility, reminder and checkbox without re-flashing prices.
        notifyItemRangeChanged(getHeaderLayoutCount(), getRealItemCount(), payloadStatus);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setCheckedArray(SparseBooleanArray checkedArray) {
        this.checkedArray = checkedArray;
    }


    /**
     * Moves a row by walking it through adjacent swaps, so the rows in between shift by one. For
     * example, moving 3 to 0 turns [a,b,c,d] into [d,a,b,c]. The checked flags are swapped along
     * with the rows, so each flag stays with its row.
     */
    public void moveItem(int oldPosition, int newPosition) {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        if (oldPosition > newPosition) {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(datas, i, i - 1);
                swapChecked(i, i - 1);
            }
        } else {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(datas, i, i + 1);
                swapChecked(i, i + 1);
            }
        }
        // One move notification matches the rotation produced by the swaps, so RecyclerView
        // animates a single row while the others shift.
        notifyItemMoved(oldPosition, newPosition);
    }

    private void swapChecked(int first, int second) {
        // Reading with a false default means a missing entry becomes an explicit false after the
        // swap.
        boolean firstChecked = checkedArray.get(first, false);
        checkedArray.put(first, checkedArray.get(second, false));
        checkedArray.put(second, firstChecked);
    }

    /**
     * The subscription is made only in the constructor, so once it is disposed here the adapter
     * stops following skin changes even if it is attached again.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        if (flashAnimator != null && flashAnimator.isRunning()) {
            flashAnimator.cancel();
            flashAnimator = null;
        }

        if (skinSubscription != null) {
            skinSubscription.dispose();
        }
    }
}
