/*
 * Shows one open position (quantity, direction, average price, principal, profit and profit rate)
 * above a list of pending orders, and lets the user close the position, open the
 * stop-loss/take-profit screen, or cancel one or all pending orders. The hosting DealActivity
 * pushes state in through setProduct, setHold and setDelegate, and the panel reads back the
 * activity's orders list and product symbol when sizing the list or cancelling. The position
 * block, the order list and the "no holds" label depend on each other: hideHold and showNoDelegate
 * each check the other section before showing the label. Order actions go through OrderManager,
 * and closing, opening the stop screen or tapping the background also perform a click on the
 * activity's holdView.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.trade.OrderManager;
import com.solbetia.xcfd.model.OrderModel;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.model.WildDogDataModel;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.ui.activity.kt.NewDelegateSellActivity;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.toast.ToastHelper;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.DensityUtils;
import org.apache.commons.lang3.StringUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.util.List;

/**
 * Handles clicks for its own buttons, background and cancel-all label itself, dispatching on the
 * view id in onClick.
 */
public class DealHoldLayout extends FrameLayout implements View.OnClickListener {
    private TextView noHoldView;
    private TextView qtyView;
    private TextView averagePriceView;
    private TextView principalView;
    private TextView profitView;
    private TextView profitRateView;
    private TextView directionView;
    private LinearLayout holdLayout;
    private RecyclerView recyclerView;
    private Button sellHoldButton;
    private Button stopLossButton;
    private LinearLayout bottomLayout;

    /**
     * Localized strings are read once in initViews so that click handlers and row binding reuse
     * them.
     */
    private String deleteAllConfirmText;
    private String deleteOrderConfirmText;
    private String cancelingLabel;
    private String orderInexistenceText;
    private String buyText;
    private String sellText;
    private String cancelingText;

    private TextView delView;//委托中
    private View lineView;

    private View delFrame;
    /**
     * Both dialogs are built on first use and then reused; the single-order dialog gets a new
     * confirm action each time it is shown.
     */
    private SmallAlertDialog cancelAllDialog;//全部撤单Dialog
    private SmallAlertDialog cancelOrderDialog;//撤单Dialog

    /**
     * Last position passed to setHold; it may be null, so every handler checks it again before
     * use.
     */
    private WildDogDataModel.Holds hold;
    private ProductModel product;
    /**
     * themeColor marks buys and non-negative profit, greenColor marks sells and losses.
     */
    private int themeColor, greenColor;

    /**
     * One LayoutParams instance is shared by setHold, setDelegate and hideHold; each changes its
     * height and reapplies it to the recycler view, so the most recent caller decides the list
     * height.
     */
    private LinearLayout.LayoutParams layoutParams;
    private String noHoldText;
    private String closeTradingText;
    private String entrustOrdersText;
    private String orderDeletedText;
    private String deleteFailedText;

    /**
     * Created by the first non-empty setDelegate call while the panel is not GONE, then reused
     * with new data.
     */
    private DelegateAdapter delegateAdapter;

    public DealHoldLayout(Context context) {
        this(context, null);
    }

    public DealHoldLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout must be inflated before initViews, because initViews finds its children with
     * findViewById.
     */
    public DealHoldLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.deal_hold_layout, this);
        initViews();
    }

    private void initViews() {
        entrustOrdersText = getContext().getString(R.string.entrust_orders);
        orderDeletedText = getContext().getString(R.string.order_is_deleted);
        deleteFailedText = getContext().getString(R.string.order_delete_failed);
        closeTradingText = getContext().getString(R.string.close_trading_message);
        noHoldText = getContext().getString(R.string.no_this_holds);
        cancelingText = getContext().getString(R.string.is_canceling);
        deleteAllConfirmText = getContext().getString(R.string.sure_to_delete_all_order);
        deleteOrderConfirmText = getContext().getString(R.string.sure_to_delete_order);
        cancelingLabel = getContext().getString(R.string.canceling);
        orderInexistenceText = getContext().getString(R.string.order_is_inexistence);
        buyText = getContext().getString(R.string.buy);
        sellText = getContext().getString(R.string.sell);

        themeColor = getResources().getColor(R.color.theme_color);
        greenColor = getResources().getColor(R.color.green);
        noHoldView = (TextView) findViewById(R.id.tv_no_hold);
        qtyView = (TextView) findViewById(R.id.tv_qty);
        averagePriceView = (TextView) findViewById(R.id.tv_average_price);
        principalView = (TextView) findViewById(R.id.tv_principal);
        profitView = (TextView) findViewById(R.id.tv_profit_and_loss);
        profitRateView = (TextView) findViewById(R.id.tv_profit_and_loss_rate);
        directionView = (TextView) findViewById(R.id.tv_direction);
        holdLayout = (LinearLayout) findViewById(R.id.ll_hold);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        sellHoldButton = (Button) findViewById(R.id.btn_sell_hold);
        stopLossButton = (Button) findViewById(R.id.btn_stop_loss_and_profit);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_hold_bottom);
        // The background and cancel-all views are only needed for click registration, so they stay
        // local.
        View bgView = findViewById(R.id.view_bg);
        lineView = findViewById(R.id.view_line);
        delFrame = findViewById(R.id.fl_del);
        delView = (TextView) findViewById(R.id.tv_del);
        TextView cancelAllView = (TextView) findViewById(R.id.tv_cancel_all);

        sellHoldButton.setOnClickListener(this);
        stopLossButton.setOnClickListener(this);
        bgView.setOnClickListener(this);
        cancelAllView.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The list height is set explicitly through layoutParams, so adapter changes are declared
        // not to resize the RecyclerView.
        recyclerView.setHasFixedSize(true);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_sell_hold) {
            // Without a logged-in user the close button does nothing, not even a toast.
            if (SolbeTiaApplication.getInstance().getUserModel() == null) {
                return;
            }
            // A product whose status is false is closed for trading; with a null product this
            // check is skipped and the toast in the else branch below is shown instead.
            if (null != product && !product.status) {
                StaticToast.showShort(closeTradingText);
                return;
            }
            if (null != product && null != hold && hold.symbol != null) {
                final SmallAlertDialog dialog = new SmallAlertDialog(getContext());
                dialog.setTitle(getContext().getString(R.string.sell_hold));
                dialog.setMessage(getContext().getString(R.string.sure_sell_hold_1) + product.name + getContext().getString(R.string.sure_sell_hold_2));
                dialog.setSure(getContext().getString(R.string.sure), new OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        // User and hold are checked again on confirmation, because setHold can
                        // replace or clear the hold while the dialog is open.
                        if (SolbeTiaApplication.getInstance().getUserModel() != null) {
                            if (null == hold || TextUtils.isEmpty(hold.symbol)) {
                                return;
                            }
                            String symbol = hold.symbol;
                            // Slashes are stripped before ordering, so "X/Y" is sent as "XY".
                            symbol = symbol.replace("/", "");

                            // Closing places the opposite side for the full size: a real quantity
                            // of 4 gives side false and size 4, and a quantity of -3 gives side
                            // true and size 3.
                            boolean side = !(hold.getRealQty() > 0);
                            double size = Math.abs(hold.getRealQty());
                            OrderManager.getInstance().placeOrder(getContext(), symbol, side, size, false, 0d, true, hold.si);
                        }
                    }
                });
                dialog.setCancelText(getContext().getString(R.string.cancel));
                dialog.showDialog();

                ((DealActivity) getContext()).holdView.performClick();
            } else {
                ToastHelper.getInstance().show(noHoldText);
            }
        } else if (view.getId() == R.id.btn_stop_loss_and_profit) {
            if (null != product && !product.status) {
                StaticToast.showShort(closeTradingText);
                return;
            }

            // Unlike the close button, this one needs a non-empty product id rather than a hold
            // symbol.
            if (product != null && hold != null && !TextUtils.isEmpty(product.id)) {
                NewDelegateSellActivity.Companion.start(getContext(), hold);
                ((DealActivity) getContext()).holdView.performClick();
            } else {
                ToastHelper.getInstance().show(noHoldText);
            }

        } else if (view.getId() == R.id.view_bg) {
            // The background tap is forwarded only when the panel sits inside DealActivity.
            if (getContext() instanceof DealActivity)
                ((DealActivity) getContext()).holdView.performClick();
        }
        // 全部撤单
        else if (view.getId() == R.id.tv_cancel_all) {
            // The confirm action reads the activity's orders when it is clicked, so it cancels
            // whatever orders exist at that moment, not when the dialog was built.
            if (cancelAllDialog == null) {
                cancelAllDialog = new SmallAlertDialog(getContext());
                cancelAllDialog.setTitle("");
                cancelAllDialog.setMessage(deleteAllConfirmText);
                cancelAllDialog.setSure("", new OnClickListener() {
                    @Override
                    public void onClick(View onClickListener) {

                        if (getContext() instanceof DealActivity) {
                            DealActivity dealActivity = (DealActivity) getContext();
                            if (dealActivity.orders != null && dealActivity.orders.size() > 0) {
                                // One cancel request is sent per order with the activity's product
                                // symbol; the local list is then cleared at once, without waiting
                                // for the results.
                                for (int i = 0; i < dealActivity.orders.size(); i++) {
                                    OrderManager.getInstance().cancelOrder(dealActivity.orders.get(i).orderId, dealActivity.product.symbol);
                                }
                                ((DealActivity) getContext()).orders.clear();
                                StaticToast.showShort(cancelingText);
                                // The list refresh and the empty state only run when an adapter
                                // was ever created.
                                if (null != delegateAdapter) {
                                    delegateAdapter.notifyDataSetChanged();
                                    showNoDelegate();
                                }
                            }
                        }
                    }
                });
                cancelAllDialog.setCancelText("");
            }

            cancelAllDialog.show();
        }
    }

    /**
     * 设置显示持仓
     *
     * @param hold
     */
    public void setHold(WildDogDataModel.Holds hold) {
        // Updates are dropped while the activity is finishing; a zero real quantity counts as no
        // position.
        if (getContext() == null || ((DealActivity) getContext()).isFinishing()) {
            return;
        }
        this.hold = hold;
        if (hold == null || hold.getRealQty() == 0) {
            hideHold();
        } else {
            holdLayout.setVisibility(VISIBLE);
            bottomLayout.setVisibility(VISIBLE);
            noHoldView.setVisibility(GONE);
            updateHold(hold);

            // The count header appears with more than one order; above two orders the list is
            // capped at 140dp and the header text is refreshed (5 orders give 140dp and a count of
            // 5), otherwise the list wraps its content.
            delFrame.setVisibility(((DealActivity) getContext()).orders.size() > 1 ? VISIBLE : GONE);

            if (((DealActivity) getContext()).orders.size() > 2) {
                layoutParams.height = DensityUtils.dp2px(140);
                delView.setText(entrustOrdersText + "(" + ((DealActivity) getContext()).orders.size() + ")");
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            recyclerView.setLayoutParams(layoutParams);

        }
    }

    private void updateHold(WildDogDataModel.Holds holds) {
        // A GONE panel skips the refresh and keeps its old values until the next call made while
        // it is visible.
        if (getVisibility() == GONE) return;

        qtyView.setText(holds.getRealQtyStr());
        // Direction comes from the sign of qty, so a zero or negative qty shows the sell label.
        if (holds.qty > 0) {
            directionView.setText(getContext().getString(R.string.buy_full));
            directionView.setTextColor(themeColor);
        } else {
            directionView.setText(getContext().getString(R.string.sell_full));
            directionView.setTextColor(greenColor);
        }
        averagePriceView.setText(NumberFormatUtil.formatDecimal(holds.precision, holds.avg_px));//持仓均价
        // Principal is |avg_px × realQty / leverage| with two decimals: avg 100, qty 5 and
        // leverage 10 give 50.00.
        principalView.setText(NumberFormatUtil.formatDecimal(2, Math.abs(MathUtils.multiply(holds.avg_px, MathUtils.divide(holds.getRealQty(), holds.leverage)))));//持仓本金
        final double profit = holds.getProfit();
        profitView.setText(NumberFormatUtil.formatSigned(true, 2, profit));
        profitRateView.setText(NumberFormatUtil.formatOptionalPercent(false, holds.getProfitPercent()));
        // Zero profit takes the theme color, like a gain.
        if (profit < 0) {
            profitView.setTextColor(greenColor);
            profitRateView.setTextColor(greenColor);
        } else {
            profitView.setTextColor(themeColor);
            profitRateView.setTextColor(themeColor);
        }
    }

    /**
     * 设置显示查看委托单
     *
     * @param delegate
     */
    public void setDelegate(List<OrderModel> delegate) {
        if (getContext() == null || ((DealActivity) getContext()).isFinishing()) {
            return;
        }
        // A null or empty list falls through to showNoDelegate.
        if (null != delegate && delegate.size() > 0) {
            recyclerView.setVisibility(VISIBLE);
            noHoldView.setVisibility(GONE);

            delFrame.setVisibility(delegate.size() > 1 ? VISIBLE : GONE);

            delView.setText(entrustOrdersText + "(" + delegate.size() + ")");
            updateDelegates(delegate);

            // Capping applies only under a visible position block: 3 orders there give 140dp and a
            // separator line, while with no position block the list wraps and the line is hidden.
            if (holdLayout.getVisibility() == VISIBLE) {

                if (delegate.size() > 2) {
                    layoutParams.height = DensityUtils.dp2px(140);
                } else {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                lineView.setVisibility(VISIBLE);
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lineView.setVisibility(GONE);
            }
            recyclerView.setLayoutParams(layoutParams);
        } else {
            showNoDelegate();
        }
    }

    private void updateDelegates(List<OrderModel> delegates) {
        // Skipped while the panel is GONE; the first call attaches a new adapter and later calls
        // swap its data.
        if (getVisibility() == GONE) return;

        if (delegateAdapter == null) {
            delegateAdapter = new DealHoldLayout.DelegateAdapter(getContext(), delegates, R.layout.deal_delegate_item);
            recyclerView.setAdapter(delegateAdapter);
        } else {
            delegateAdapter.setData(delegates);
        }
    }

    /**
     * 设置产品
     *
     * @param product
     */
    public void setProduct(ProductModel product) {
        if (getContext() == null || ((DealActivity) getContext()).isFinishing()) {
            return;
        }
        this.product = product;
        // Button enablement mirrors product.status; the product must be non-null here because
        // status is read directly.
        if (product.status) {
            sellHoldButton.setEnabled(true);
            stopLossButton.setEnabled(true);
        } else {
            sellHoldButton.setEnabled(false);
            stopLossButton.setEnabled(false);
        }
    }

    private void showNoDelegate() {
        if (getContext() == null || ((DealActivity) getContext()).isFinishing()) {
            return;
        }
        recyclerView.setVisibility(GONE);
        lineView.setVisibility(GONE);

        delFrame.setVisibility(GONE);

        // The "no holds" label only shows when the position block is hidden too.
        if (holdLayout.getVisibility() == GONE) {
            noHoldView.setVisibility(VISIBLE);
        } else {
            noHoldView.setVisibility(GONE);
        }
    }

    private void hideHold() {
        if (getContext() == null || ((DealActivity) getContext()).isFinishing()) {
            return;
        }

        holdLayout.setVisibility(GONE);
        bottomLayout.setVisibility(GONE);
        // If orders are still listed, the list is reset to wrap its content, because the 140dp cap
        // only applies under a position block.
        if (recyclerView.getVisibility() == GONE) {
            noHoldView.setVisibility(VISIBLE);
        } else {
            noHoldView.setVisibility(GONE);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            recyclerView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Binds one pending-order row; as an inner class it uses the panel's colors, strings and
     * cancel dialog.
     */
    private class DelegateAdapter extends BaseRecyclerAdapter<OrderModel> {

        DelegateAdapter(Context context, List<OrderModel> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void onBindHolder(BaseViewHolder helper, int position, OrderModel item, Object payload) {
            com.solbetia.xcfd.ui.widget.DealHoldLayout.DelegateAdapter.this.bindOrder(helper, position, item, payload);
        }

        public void bindOrder(BaseViewHolder helper, int position, OrderModel item, Object payload) {
            TextView buyOrSell = helper.getView(R.id.tv_delegate_buy_or_sell);
            TextView status = helper.getView(R.id.tv_delegate_status);
            View view = helper.getView(R.id.view_direction);

            // Side is decided by whether side_name contains the localized buy text; anything else,
            // null included, is shown as sell.
            if (StringUtils.contains(item.side_name, buyText)) {
                buyOrSell.setText(buyText);
                buyOrSell.setTextColor(themeColor);
                view.setBackgroundColor(themeColor);
            } else {
                buyOrSell.setText(sellText);
                buyOrSell.setTextColor(greenColor);
                view.setBackgroundColor(greenColor);
            }

            status.setText(item.status_name);
            helper.setText(R.id.tv_delegate_qty, item.getRealQtyStr());
            // An empty type name and a price of 0 are both shown as the "- -" placeholder.
            helper.setText(R.id.delegate_type, !TextUtils.isEmpty(item.custom_typ_name) ? item.custom_typ_name : "- -");
            helper.setText(R.id.tv_delegate_price, item.price != 0 ? NumberFormatUtil.formatDecimal(item.pc, item.price) : "- -");

            // The listener is set on every bind, so a recycled row always captures its current
            // order and status view.
            helper.getView(R.id.ib_cancel_order).setOnClickListener(v -> showCancelDialog(item, status, v));
        }

        private void showCancelDialog(OrderModel order, TextView statusText, View view) {
            // Without a logged-in user or an order id, the tap is ignored silently.
            if (SolbeTiaApplication.getInstance().getUserModel() == null || TextUtils.isEmpty(order.orderId)) {
                return;
            }

            if (cancelOrderDialog == null) {
                cancelOrderDialog = new SmallAlertDialog(DealHoldLayout.this.getContext());
                cancelOrderDialog.setTitle("");
                cancelOrderDialog.setMessage(deleteOrderConfirmText);
                cancelOrderDialog.setCancelText("");
            }
            // The confirm action is replaced on every show, so it targets the order whose button
            // was tapped last.
            cancelOrderDialog.setSure("", clicked -> cancelOrder(order, statusText, clicked));
            cancelOrderDialog.show();

        }

        private void cancelOrder(OrderModel order, TextView statusText, View view) {
            if (TextUtils.isEmpty(order.orderId)) {
                StaticToast.showShort(orderInexistenceText);
                return;
            }
            // The row shows the canceling label before the request is sent, and nothing here
            // changes it back.
            statusText.setText(cancelingLabel);

            // The cancel request is sent only inside DealActivity, using that activity's product
            // symbol.
            if (DealHoldLayout.this.getContext() instanceof DealActivity) {
                DealActivity dealActivity = (DealActivity) DealHoldLayout.this.getContext();
                OrderManager.getInstance().cancelOrder(order.orderId, dealActivity.product.symbol);
            }

        }
    }
}
