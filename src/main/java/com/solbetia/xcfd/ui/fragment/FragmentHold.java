/*
 * Shows the user's open positions in a list and keeps it current as snapshots arrive through
 * updateHolds. A snapshot that arrives while the fragment is not resumed is buffered and applied
 * in onResume. Snapshots are sorted, then either replace rows in place or rebuild the list. Each
 * row opens DealActivity, an action popup (NewDelegateSellActivity, FeeToolsActivity or a
 * HoldOverweightDialog), or a detail dialog. The detail dialog's rows come from OrderManager, from
 * an account API call, or from WsPD bus messages. Skin colours are cached in fields and re-read on
 * a MainSkin bus event, and a short toast below the title follows the AppConfig.isVideoRecording
 * flag.
 */
package com.solbetia.xcfd.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.solbetia.app.AppConfig;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.network.ApiCallback;
import com.solbetia.xcfd.model.MainSkin;
import com.solbetia.xcfd.model.WildDogDataModel;
import com.solbetia.xcfd.model.websocket.ApiData;
import com.solbetia.xcfd.model.websocket.WsPD;
import com.solbetia.xcfd.trade.AccountApi;
import com.solbetia.xcfd.trade.OrderManager;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.ui.activity.FeeToolsActivity;
import com.solbetia.xcfd.ui.activity.kt.NewDelegateSellActivity;
import com.solbetia.xcfd.ui.dialog.HoldOverweightDialog;
import com.solbetia.xcfd.ui.dialog.InviteFollowDialog;
import com.solbetia.xcfd.ui.dialog.OrderHistoryDetailDialog;
import com.solbetia.xcfd.ui.popup.HoldPopupWindow;
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.ListUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.RxBus;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

/**
 * 持仓
 */
public class FragmentHold extends BaseFragment {

    /**
     * The inflated view is cached so that onCreateView reuses it and the setup in initViews
     * and the bus subscriptions run only once per fragment instance.
     */
    private View rootView;
    private DefSmartRefreshLayout refreshLayout;

    /**
     * Backing list shared by reference with holdAdapter. It is assigned only in onCreate and
     * afterwards only mutated with clear, addAll and set, so the adapter always sees the current
     * rows.
     */
    private List<WildDogDataModel.Holds> holds;
    private HoldAdapter holdAdapter;
    /**
     * A single popup serves every row; showMoreMenu swaps its item listener before each show so
     * the menu acts on the row last tapped.
     */
    private HoldPopupWindow holdActionPopup;
    private InviteFollowDialog tipDialog;
    /**
     * Created lazily from a menu click and dropped in onStop. While it shows, onBindHolder pushes
     * the latest price of the row with the same name into it.
     */
    private HoldOverweightDialog operateDialog;
    /**
     * Created on the first detail request and kept for reuse; WsPD bus messages feed it only while
     * it is showing.
     */
    private OrderHistoryDetailDialog detailDialog;

    private View titleView, toastView, inviteCircleView, inviteTextView;
    private PopupWindow toastWindow;
    /**
     * Filled by refreshSkinColors and read only at bind time in onBindHolder.
     */
    private int redColor, greenColor, darkTextColor, grayTextColor, divisionColor;

    /**
     * Set together when updateHolds runs while not resumed. Only the latest snapshot is kept,
     * onResume applies it once, and clearHolds discards it.
     */
    private boolean pendingUpdate;
    private WildDogDataModel pendingData;
    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView so that initViews can build the adapter around this same
        // list.
        holds = new ArrayList<>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hold, container, false);
            handler = new Handler();
            initViews(rootView);
            registerOrderDetailBus();
        }
        return rootView;
    }

    private void registerOrderDetailBus() {
        addDisposable(RxBus.getInstance().subscribe(WsPD.class, pd -> onOrderDetailUpdate(pd)));
    }

    /**
     * Appends pushed detail rows to the open detail dialog. A message is ignored when the dialog
     * was never created or is hidden, or when its productCode differs from the dialog's product
     * name; StringUtils.equals treats two nulls as equal.
     */
    private void onOrderDetailUpdate(WsPD pd) throws Exception {
        if (pd == null || detailDialog == null || !detailDialog.isShowing()) {
            return;
        }

        if (StringUtils.equals(pd.productCode, detailDialog.getProductName())) {
            detailDialog.addDetails(pd.mWsOrderDetailList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A buffered snapshot is replayed only while a user is logged in; the flag is cleared
        // first so it is applied at most once.
        if (isAdded() && getCurrentUser() != null && pendingUpdate && pendingData != null) {
            pendingUpdate = false;
            updateHolds(pendingData);
        }

        // The flag is consumed here, so each time it is set the toast appears on only one resume.
        if (AppConfig.isVideoRecording) {
            AppConfig.isVideoRecording = false;
            showHoldToast();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause keeps the toast popup from staying over another screen; the delayed
        // dismissal then finds a null window and does nothing.
        dismissHoldToast();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View rootView) {
        // Colours are loaded before the adapter exists, so refreshSkinColors skips its notify here
        // and the first bind already has them.
        refreshSkinColors();

        titleView = rootView.findViewById(R.id.v_title);

        inviteCircleView = rootView.findViewById(R.id.cv_invite_circle);
        inviteTextView = rootView.findViewById(R.id.cv_invite_text);

        refreshLayout = (DefSmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        // The refresh callback ends the spinner; it reloads the orders only when a user is logged in.
        refreshLayout.setOnRefreshListener(refresh -> finishRefresh(refresh));

        holdActionPopup = new HoldPopupWindow(getActivity());
        // The adapter is given the holds list itself, which is why updateHolds edits that list in
        // place instead of replacing it.
        holdAdapter = new HoldAdapter(getActivity(), holds, R.layout.item_hold);
        holdAdapter.setDefEmptyViewText(R.string.no_holds_now);
        recyclerView.setAdapter(holdAdapter);

        View.OnClickListener onClickListener = view -> onInviteClick(view);
        inviteCircleView.setOnClickListener(onClickListener);
        inviteTextView.setOnClickListener(onClickListener);
        recyclerView.setOnTouchListener((v, event) -> onListTouch(v, event));
        //换肤色
        addDisposable(RxBus.getInstance().subscribe(MainSkin.class, skin -> onSkinChanged(skin)));
    }

    //刷新之后需要特殊处理
    private void finishRefresh(RefreshLayout refresh) {
        // A reload is requested only when the parent is a MyTradeFragment; with any other parent
        // the pull only ends the spinner.
        if (getCurrentUser() != null) {
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof MyTradeFragment) {
                ((MyTradeFragment) parentFragment).requestAllOrders();
            }
        }
        refresh.finishRefresh();
    }

    private void onInviteClick(View view) {
        // The circle toggles the text bubble based on whether it is currently shown; tapping the
        // bubble opens the tip dialog and hides the bubble.
        switch (view.getId()) {
            case R.id.cv_invite_circle:
                inviteTextView.setVisibility(inviteTextView.isShown() ? View.GONE : View.VISIBLE);
                break;
            case R.id.cv_invite_text:
                showTipDialog();
                inviteTextView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Any touch on the list hides the invite bubble. It returns false so scrolling and row clicks
     * still receive the event.
     */
    private boolean onListTouch(View view, MotionEvent event) {
        inviteTextView.setVisibility(View.GONE);
        return false;
    }

    private void onSkinChanged(MainSkin skin) throws Exception {
        refreshSkinColors();
    }

    /**
     * Rows take colours only when they are bound, so after reading the five colours every row is
     * rebound, and an existing detail dialog is reskinned as well.
     */
    private void refreshSkinColors() {
        redColor = getSkinColor(R.color.red_skin);
        greenColor = getSkinColor(R.color.green_skin);
        darkTextColor = getSkinColor(R.color.txt_333_skin);
        grayTextColor = getSkinColor(R.color.txt_999_skin);
        divisionColor = getSkinColor(R.color.item_division_skin);
        if (holdAdapter != null) {
            holdAdapter.notifyDataSetChanged();
        }

        if (detailDialog != null) {
            detailDialog.refreshSkin();
        }
    }

    private void showTipDialog() {
        // The tip dialog is built once and reused; clearHolds clears its data instead of
        // recreating it.
        if (tipDialog == null) {
            tipDialog = new InviteFollowDialog(getActivity());
        }

        tipDialog.show();
    }

    public void updateHolds(WildDogDataModel data) {

        // Returns after buffering; a later call before onResume overwrites the buffered snapshot.
        if (!isResumed()) {
            pendingUpdate = true;
            pendingData = data;
            return;
        }

        // A null snapshot or an empty holds list falls through to the else branch, which empties
        // the shown list.
        if (data != null && ListUtils.isNotEmpty(data.holds)) {
            // Sorting changes data.holds itself, so its order is comparable position by position
            // with the already-sorted shown list.
            Collections.sort(data.holds, (holds, newHolds) -> compareHolds(holds, newHolds));
            boolean isModify = true;
            // When the sizes match and every position keeps the same symbol, rows are replaced in
            // place and only a range change is sent. For example, shown [A,B] and new [A,B] gives
            // two set calls and notifyItemRangeChanged(0, 2). New [B,A] breaks at index 0 and the
            // list is rebuilt.
            if (data.holds.size() == holds.size()) {
                for (int i = 0; i < data.holds.size(); i++) {
                    WildDogDataModel.Holds newHolds = data.holds.get(i);
                    if (!holds.get(i).symbol.equals(newHolds.symbol)) {
                        isModify = false;
                        break;
                    } else {
                        holds.set(i, newHolds);
                    }
                }

                if (isModify) {
                    holdAdapter.notifyItemRangeChanged(0, holds.size());
                } else {
                    holds.clear();
                    holds.addAll(data.holds);
                    holdAdapter.notifyDataSetChanged();
                }
            } else {
                holds.clear();
                holds.addAll(data.holds);
                holdAdapter.notifyDataSetChanged();
            }
        } else {
            // The null check covers a call made before initViews has built the adapter; in that
            // case the list is left untouched.
            if (holdAdapter != null) {
                holds.clear();
                holdAdapter.notifyDataSetChanged();
            }
        }

        // The invite circle is visible only while positions exist; when there are none, both the
        // circle and its text bubble are hidden.
        if (holds != null && !holds.isEmpty()) {
            if (inviteCircleView != null) {
                inviteCircleView.setVisibility(View.VISIBLE);
            }
        } else {
            if (inviteCircleView != null) {
                inviteCircleView.setVisibility(View.GONE);
            }

            if (inviteTextView != null) {
                inviteTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Newer lastUpdateTime comes first, and ties go to the higher price. For example, times 5 and
     * 3 give 5 first. Equal time and price return 0.
     */
    private static int compareHolds(WildDogDataModel.Holds holds, WildDogDataModel.Holds newHolds) {
        // Both arguments are elements of the same incoming list. The names holds and newHolds do
        // not mark an old and a new value.
        if (newHolds.lastUpdateTime != holds.lastUpdateTime)
            return holds.lastUpdateTime < newHolds.lastUpdateTime ? 1 : -1;
        else
            return Double.compare(newHolds.price, holds.price);
    }

    /**
     * Resets to an empty state: the shown rows, the buffered snapshot, the tip dialog data and the
     * invite circle. Clearing pendingData stops a later onResume from restoring stale positions.
     * The method does nothing when the activity is gone or finishing.
     */
    public void clearHolds() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        pendingUpdate = false;
        pendingData = null;
        if (holdAdapter != null && holds != null) {
            holds.clear();
            holdAdapter.notifyDataSetChanged();
        }
        if (tipDialog != null) {
            tipDialog.clearData();
        }
        if (inviteCircleView != null) {
            inviteCircleView.setVisibility(View.GONE);
        }
    }

    /**
     * Blank product ids are ignored. OrderManager.requestPositionDetail is tried first, and only
     * when it returns false is AccountApi.getOrderDetail called. Either way, onOrderDetailUpdate
     * adds WsPD rows while this dialog shows the matching product.
     */
    private void showTradeDialog(String productId, CharSequence productName, CharSequence profitAndLoss, CharSequence currentTotalNum, int precisionCount, int si) {
        if (TextUtils.isEmpty(productId)) {
            return;
        }

        if (detailDialog == null) {
            detailDialog = new OrderHistoryDetailDialog(getActivity(), R.style.DialogStyle);
            detailDialog.markLoaded();
        }

        EventTracker.trackOrderDetailType1(hostContext);
        detailDialog.showProduct(productId, productName, profitAndLoss, currentTotalNum, precisionCount, si);
        // A reused dialog is cleared after showProduct and before show, so the previous product's
        // rows never appear under the new header.
        detailDialog.clearDetails();
        detailDialog.show();
        if (!OrderManager.getInstance().requestPositionDetail(productId)) {
            AccountApi.getOrderDetail(productId, new ApiCallback<ApiData<WsPD>>(this) {
                @Override
                public void onSuccess(ApiData<WsPD> apiData) {
                    // The response can arrive after the host activity has finished; the result is
                    // then dropped before it touches the dialog.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // A failed response, a missing payload or an empty detail list all switch the
                    // dialog to its empty state.
                    if (apiData.isSuccess() && apiData.data != null && apiData.data.mWsOrderDetailList != null && !apiData.data.mWsOrderDetailList.isEmpty()) {
                        detailDialog.addDetails(apiData.data.mWsOrderDetailList);
                    } else {
                        detailDialog.showEmpty();
                    }
                }
            });
        }
    }

    //在标题下方短暂显示提示弹窗
    public void showHoldToast() {
        // Returns when the fragment is not attached, because the inflation below goes through
        // getActivity.
        if (!isAdded()) {
            return;
        }

        // The content view is inflated once and reused. The window is rebuilt after each dismissal
        // because dismissHoldToast sets the field to null.
        if (toastView == null) {
            toastView = getActivity().getLayoutInflater().inflate(R.layout.hold_toast_popup_window, null);
        }

        if (toastWindow == null) {
            toastWindow = new PopupWindow(toastView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            toastWindow.setAnimationStyle(R.style.toast_popup_window_style);
            toastWindow.setOutsideTouchable(false);
            toastWindow.setTouchable(false);
            // showAsDropDown places the popup under the title's bottom edge, so subtracting the
            // title height moves it up to start dp2px(12) below the title's top. For example,
            // dp2px returning 36 and a 48 px title give a y offset of -12 px.
            toastWindow.showAsDropDown(titleView, 0, DensityUtils.dp2px(12.0F) - titleView.getHeight());
        } else {
            toastWindow.showAsDropDown(titleView, 0, DensityUtils.dp2px(12.0F) - titleView.getHeight());
        }

        // The toast is dismissed after 2000 ms through dismissHoldToast. The TimerTask is only used
        // as a Runnable on this Handler.
        new Handler().postDelayed(new TimerTask() {
            @Override
            public void run() {
                dismissHoldToast();
            }
        }, 2000);
    }

    public void dismissHoldToast() {
        // Setting the field to null makes repeated calls, such as from pause and then the timer,
        // do nothing, and it forces the next showHoldToast to build a new window.
        if (toastWindow != null) {
            toastWindow.dismiss();
            toastWindow = null;
        }
    }

    @Override
    public void onStop() {
        // The overweight dialog is discarded so the next menu action creates a fresh one; the
        // action popup is only dismissed and kept.
        super.onStop();
        if (operateDialog != null) {
            operateDialog.dismiss();
        }

        operateDialog = null;

        if (holdActionPopup != null) {
            holdActionPopup.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any open header or footer of the refresh layout when the view is destroyed;
        // rootView stays cached, so onCreateView returns it again.
        if (refreshLayout != null) {
            refreshLayout.closeHeaderOrFooter();
        }
    }

    /**
     * Renders each position row and wires its three click targets. It reads the fragment's colour
     * fields and dialog fields directly, so it depends on those being set before binding.
     */
    private class HoldAdapter extends BaseRecyclerAdapter<WildDogDataModel.Holds> {

        HoldAdapter(Context context, List<WildDogDataModel.Holds> data, int itemLayoutId) {
            super(context, data, itemLayoutId);
        }

        @Override
        public void onBindHolder(BaseViewHolder helper, int position, WildDogDataModel.Holds item, Object payload) {
            bindClicks(helper, item);
            helper.setText(R.id.tv_product_name, item.name);
            // The model itself is changed, so later uses of item, such as the detail dialog, fee
            // tools and the overweight dialog, also get the raised value; a precision of 0 becomes
            // 2.
            if (item.precision < 2) {
                item.precision = 2;
            }
            final TextView tvBuyOrSell = (TextView) helper.getView(R.id.tv_buy_or_sell);
            final View vBuyOrSell = (View) helper.getView(R.id.v_buy_or_sell);
            final TextView profitAndLoss = (TextView) helper.getView(R.id.tv_profit_and_loss);
            final TextView profitAndLossRate = (TextView) helper.getView(R.id.tv_profit_and_loss_rate);
            final TextView presentPrice = (TextView) helper.getView(R.id.tv_present_price);
            final View vDivision = (View) helper.getView(R.id.ih_v_division);
            vDivision.setBackgroundColor(divisionColor);
            final String formatPrice = NumberFormatUtil.formatDecimal(item.precision, item.getPrice());
            // A negative qty marks a sell row in green; zero or a positive qty is shown as buy in
            // red.
            if (item.qty < 0) {
                tvBuyOrSell.setText(getString(R.string.sell));
                tvBuyOrSell.setTextColor(greenColor);
                vBuyOrSell.setBackgroundColor(greenColor);
            } else {
                tvBuyOrSell.setText(getString(R.string.buy));
                tvBuyOrSell.setTextColor(redColor);
                vBuyOrSell.setBackgroundColor(redColor);
            }

            helper.setText(R.id.tv_qty, item.getRealQtyStr());
            helper.setText(R.id.tv_principal, NumberFormatUtil.formatDecimal(item.precision, item.avg_px));
            profitAndLoss.setText(NumberFormatUtil.formatSigned(true, 2, item.getProfit()));
            presentPrice.setText(formatPrice);
            double profitPercent = item.getProfitPercent();

            profitAndLossRate.setText(NumberFormatUtil.formatOptionalPercent(false, profitPercent));
            // The colour follows the sign of the profit percent, not the profit amount: above 0 is
            // red, below 0 is green, and exactly 0 uses the dark text colour.
            if (profitPercent > 0) {
                profitAndLoss.setTextColor(redColor);
                profitAndLossRate.setTextColor(redColor);
            } else if (profitPercent < 0) {
                profitAndLoss.setTextColor(greenColor);
                profitAndLossRate.setTextColor(greenColor);
            } else {
                profitAndLoss.setTextColor(darkTextColor);
                profitAndLossRate.setTextColor(darkTextColor);
            }

            // Each notify from updateHolds rebinds this row, and the name match carries the fresh
            // formatted price into the open overweight dialog.
            if (operateDialog != null && operateDialog.isShowing() && operateDialog.getHold() != null && StringUtils.equals(operateDialog.getHold().name, item.name)) {
                operateDialog.updatePrice(formatPrice, item.currency, item);
            }
        }

        private void bindClicks(BaseViewHolder helper, WildDogDataModel.Holds item) {
            View ivMore = helper.getView(R.id.iv_more);
            // Listeners are set again on every bind, so a recycled row view always acts on the
            // item currently bound to it.
            helper.itemView.setOnClickListener(view -> openDeal(item, view));
            ivMore.setOnClickListener(view -> onMoreClick(item, ivMore, view));
            helper.getView(R.id.rl_more).setOnClickListener(view -> showEditDialog(item, view));
        }

        private void openDeal(WildDogDataModel.Holds item, View view) {
            DealActivity.start(context, item.product_id, 4, item.symbol);
            if (getActivity() != null) {
                getActivity().overridePendingTransition(
                        R.anim.new_dync_in_from_right,
                        R.anim.new_dync_out_to_left);
            }
        }

        private void onMoreClick(WildDogDataModel.Holds item, View ivMore, View view) {
            showMoreMenu(item, ivMore);
        }

        //显示持仓明细弹窗
        private void showEditDialog(WildDogDataModel.Holds item, View view) {
            showTradeDialog(item.symbol, item.name, String.valueOf(item.avg_px), item.getRealQtyStr(), item.precision, item.si);
        }

        private void showMoreMenu(WildDogDataModel.Holds item, View ivMore) {
            // The popup's listener is replaced with one that captures this row's item before the
            // popup is shown.
            holdActionPopup.setOnItemClickListener(view -> onMenuItemClick(item, view));
            holdActionPopup.showAt(ivMore, true);
        }

        //点击item处理
        private void onMenuItemClick(WildDogDataModel.Holds item, View view) {
            // Clicks that arrive after the fragment has left the resumed state are ignored.
            if (!isResumed()) {
                return;
            }
            holdActionPopup.dismiss();

            if (view.getId() == R.id.rl_sl_tp) {
                if (StringUtils.isNotBlank(item.product_id)) {
                    NewDelegateSellActivity.Companion.start(hostContext, item);
                }
            } else if (view.getId() == R.id.hpw_rl_fee) {
                FeeToolsActivity.start(FragmentHold.this.getContext(), item.symbol, NumberUtils.toDouble(item.getRealQtyStr()), 1);
            } else {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (operateDialog == null) {
                    operateDialog = new HoldOverweightDialog(getActivity());
                }

                // The clicked view id is passed to setHold, so every other menu entry shares this
                // one dialog.
                operateDialog.setHold(view.getId(), NumberFormatUtil.formatDecimal(item.precision, item.getPrice()), item.currency, item);
                operateDialog.show();
            }
        }
    }
}
