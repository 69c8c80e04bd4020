/*
 * Shows a paged, refreshable list of either deposit records (modeType 0) or withdrawal records
 * (modeType 1) for the current user, with tabType used as a status filter. onCreate reads both
 * values from the arguments and builds the matching response callback, and createAdapter picks the
 * matching adapter. initData fills the shared query params and calls autoRefresh, while
 * requestData sends the API call with the user's token and keeps the Call. The callback hands each
 * page to the adapter, a row tap opens a detail screen chosen by the record's status, and
 * onRelease cancels outstanding calls.
 */
package com.solbetia.xcfd.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ModelRemittanceNotes;
import com.solbetia.xcfd.model.ModelWithdrawNotes;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.DepositApi;
import com.solbetia.xcfd.net.api.WithdrawApi;
import com.solbetia.xcfd.ui.activity.DepWitPaidOrderDetailActivity;
import com.solbetia.xcfd.ui.activity.DepositUnpaidOrderDetailActivity;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.RxBus;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

import java.text.ParseException;
import java.util.List;

import retrofit2.Call;

/**
 * 入金列表 - 出金列表
 */
public class DepositWithdrawListFragment extends SkinBaseRecycleFragment {
    /**
     * modeType selects deposit (0) or withdraw (1); tabType is the status filter, where 0 means
     * every status.
     */
    private int tabType, modeType;
    private ResponseCallback<ModelRemittanceNotes> depositCallback;
    private ResponseCallback<ModelWithdrawNotes> withdrawCallback;
    private DepositAdapter depositAdapter;
    private WithdrawAdapter withdrawAdapter;
    /**
     * The last request of each kind is kept only so onRelease can cancel it.
     */
    private Call<ModelRemittanceNotes> depositCall;
    private Call<ModelWithdrawNotes> withdrawCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both types stay 0, giving the deposit list with no status filter.
        Bundle arguments = getArguments();
        if (arguments != null) {
            modeType = arguments.getInt("depArgumentModeType");
            tabType = arguments.getInt("depArgumentTabType");
        }
        // Only the callback for the current modeType is built. For a modeType other than 0 or 1,
        // both stay null, so requestData never sends a request.
        initCallbacks();
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        // This must agree with initCallbacks. If modeType is not 0, the withdraw adapter is used,
        // but requestData only fetches when modeType is exactly 1.
        if (modeType == 0) {
            //入金
            depositAdapter = new DepositAdapter(getActivity(), null, R.layout.item_deposit_history);
            // The click listener fields are initialised with the instance, before onCreate, so
            // they are already set when this runs.
            depositAdapter.setOnItemClickListener(depositClickListener);
            return depositAdapter;
        } else {
            //出金
            withdrawAdapter = new WithdrawAdapter(getActivity(), null, R.layout.item_deposit_history);
            withdrawAdapter.setOnItemClickListener(withdrawClickListener);
            return withdrawAdapter;
        }
    }

    @Override
    protected boolean useDefaultDivider() {
        return false;
    }

    /**
     * Both query params must be in place before autoRefresh so the first request is filtered and
     * sorted; "created_at desc" asks for the newest records first.
     */
    @Override
    public void initData() {
        super.initData();
        //全部状态时
        if (tabType == 0) {
            // An empty value is sent for tabType 0 instead of leaving the key out, which the
            // Chinese comment above marks as the all-status case.
            params.put("q[status_eq]", "");
        } else {
            params.put("q[status_eq]", tabType);
        }
        params.put("q[s]", "created_at desc");
        autoRefresh();
    }

    private void initCallbacks() {
        if (modeType == 0) {
            depositCallback = new ResponseCallback<ModelRemittanceNotes>() {
                @Override
                public void onResp(ModelRemittanceNotes response, HeaderModel headerModel) {
                    onDepositLoaded(response, headerModel);
                }
            };
        } else if (modeType == 1) {
            withdrawCallback = new ResponseCallback<ModelWithdrawNotes>() {
                @Override
                public void onResp(ModelWithdrawNotes response, HeaderModel headerModel) {
                    onWithdrawLoaded(response, headerModel);
                }
            };
        }
    }

    @Override
    public void requestData() {
        // With no signed-in user, no request is sent, and finishRefresh is never reached through
        // the callbacks.
        if (getCurrentUser() != null) {
            // The callback null checks pair with initCallbacks, so a request is sent only for a
            // mode that has a callback.
            if (modeType == 0 && depositCallback != null) {
                depositCall = DepositApi.listDeposits(getCurrentUser().authentication_token, params, depositCallback);
            } else if (modeType == 1 && withdrawCallback != null) {
                withdrawCall = WithdrawApi.getWithdraws(getCurrentUser().authentication_token, params, withdrawCallback);
            }
        }
    }

    BaseRecyclerAdapter.OnItemClickListener<ModelRemittanceNotes.DepositsNotes> depositClickListener = new BaseRecyclerAdapter.OnItemClickListener<ModelRemittanceNotes.DepositsNotes>() {
        @Override
        public void onItemClick(BaseViewHolder viewHolder, int position, ModelRemittanceNotes.DepositsNotes item) {
            handleDepositClick(viewHolder, position, item);
        }

        public void handleDepositClick(BaseViewHolder viewHolder, int position, ModelRemittanceNotes.DepositsNotes item) {
            // A tap that arrives while the host activity is gone or finishing is dropped, since
            // the Intent needs a live Context.
            if (getActivity() == null || getActivity().isFinishing())
                return;
            // Status 1 opens the unpaid screen; statuses 3 and 5 open the paid screen; any other
            // status does nothing.
            switch (item.status) {
                case 1:
                    // 未支付,进入入金详情页
                    Intent unPaidIntent = new Intent(getActivity(), DepositUnpaidOrderDetailActivity.class);
                    unPaidIntent.putExtra("id", item.id);
                    // The unpaid screen gets the whole record plus its id and is started for a
                    // result with request code 0.
                    unPaidIntent.putExtra("data", item);
                    startActivityForResult(unPaidIntent, 0);
                    getActivity().overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                    break;
                case 5:
                case 3:
                    // 以支付,进入详情页
                    Intent paidIntent = new Intent(getActivity(), DepWitPaidOrderDetailActivity.class);
                    paidIntent.putExtra("id", item.id);
                    // name 0 tells the shared detail screen that this is a deposit, matching the 1
                    // used for withdrawals.
                    paidIntent.putExtra("name", 0);
                    startActivity(paidIntent);
                    getActivity().overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                    break;
                default:

                    break;
            }
        }
    };
    BaseRecyclerAdapter.OnItemClickListener<ModelWithdrawNotes.WithdrawsNotes> withdrawClickListener = new BaseRecyclerAdapter.OnItemClickListener<ModelWithdrawNotes.WithdrawsNotes>() {
        @Override
        public void onItemClick(BaseViewHolder viewHolder, int position, ModelWithdrawNotes.WithdrawsNotes item) {
            handleWithdrawClick(viewHolder, position, item);
        }

        public void handleWithdrawClick(BaseViewHolder viewHolder, int position, ModelWithdrawNotes.WithdrawsNotes item) {
            // Statuses 1, 3, 4 and 5 all open the same detail screen, and any other status is
            // ignored.
            switch (item.status) {
                case 1:
                    openWithdrawDetail(item);
                    break;
                case 5:
                    openWithdrawDetail(item);
                    break;
                case 3:
                    openWithdrawDetail(item);
                    break;
                case 4:
                    openWithdrawDetail(item);
                    break;
            }
        }
    };

    private void openWithdrawDetail(ModelWithdrawNotes.WithdrawsNotes item) {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        //发送数据
        RxBus.getInstance().post(ModelWithdrawNotes.WithdrawsNotes.class, item);

        //打开出金详情页
        Intent intent = new Intent(getActivity(), DepWitPaidOrderDetailActivity.class);
        //入金为0，出金是1
        intent.putExtra("name", 1);
        startActivityForResult(intent, 0);
        getActivity().overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
    }

    protected void onDepositLoaded(ModelRemittanceNotes response, HeaderModel headerModel) {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        // finishRefresh runs before the success check, so the refresh indicator stops on a failed
        // response too.
        finishRefresh();
        if (!headerModel.success)
            return;
        // The assignment inside the argument also stores the server's page number in the
        // fragment's page field.
        depositAdapter.setData(response.deposits, headerModel.hasMore, page = headerModel.page);
    }

    protected void onWithdrawLoaded(ModelWithdrawNotes response, HeaderModel headerModel) {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        finishRefresh();
        if (!headerModel.success)
            return;
        // Same flow as onDepositLoaded, with response.withdraws and the withdraw adapter.
        withdrawAdapter.setData(response.withdraws, headerModel.hasMore, page = headerModel.page);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // A null check is needed because at most one of the two calls is ever created, depending
        // on modeType.
        if (depositCall != null) {
            depositCall.cancel();
        }
        if (withdrawCall != null) {
            withdrawCall.cancel();
        }
    }

    private class DepositAdapter extends BaseRecyclerAdapter<ModelRemittanceNotes.DepositsNotes> {
        DepositAdapter(Context context, List<ModelRemittanceNotes.DepositsNotes> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, ModelRemittanceNotes.DepositsNotes item, Object payloads) {
            bindDepositItem(holder, position, item, payloads);
        }

        public void bindDepositItem(BaseViewHolder holder, int position, ModelRemittanceNotes.DepositsNotes item, Object payload) {
            // created_at is parsed as ISO 8601 with a time zone and shown as "yyyy-MM-dd
            // HH:mm:ss". An empty or unparsable value shows "- -".
            if (!TextUtils.isEmpty(item.created_at)) {
                try {
                    holder.setText(R.id.tv_time, DateTimeHelper.formatDate(DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse
                            (item.created_at), "yyyy-MM-dd HH:mm:ss"));
                } catch (ParseException e) {
                    holder.setText(R.id.tv_time, "- -");
                }
            } else {
                holder.setText(R.id.tv_time, "- -");
            }
            ((ImageView) holder.getView(R.id.pay_type_icon)).setImageResource(item.getResId());
            holder.setText(R.id.tv_state, item.status_name);
            // The currency symbol string is joined to the amount formatted with 2 decimals, and
            // the result goes through formatOrDash.
            holder.setText(R.id.tv_amount, NumberFormatUtil.formatOrDash(getString(R.string.rmb_symbol) + NumberFormatUtil
                    .formatDecimal(2, item.actually_cny_paid)));
            holder.setText(R.id.tv_type_name, item.getPayment_type_name());
            ((TextView) holder.getView(R.id.tv_type)).setVisibility(item.category == 0 ? View.GONE : View.VISIBLE);
            holder.setText(R.id.tv_type, "[" + item.category_name + "]");
        }
    }

    private class WithdrawAdapter extends BaseRecyclerAdapter<ModelWithdrawNotes.WithdrawsNotes> {
        @Override
        public void onBindHolder(BaseViewHolder holder, int position, ModelWithdrawNotes.WithdrawsNotes item, Object payloads) {
            bindWithdrawItem(holder, position, item, payloads);
        }

        WithdrawAdapter(Context context, List<ModelWithdrawNotes.WithdrawsNotes> data, int layoutId) {
            super(context, data, layoutId);
        }

        public void bindWithdrawItem(BaseViewHolder holder, int position, ModelWithdrawNotes.WithdrawsNotes item, Object payload) {
            // Only a non-null time is handled; a blank one shows "- -", and a non-blank one is
            // parsed and shown in the same way as in the deposit list.
            if (item.time != null) {
                if (StringUtils.isNotBlank(item.time)) {
                    try {
                        holder.setText(R.id.tv_time, DateTimeHelper.formatDate(DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(item.time), "yyyy-MM-dd HH:mm:ss"));
                    } catch (ParseException e) {
                        holder.setText(R.id.tv_time, "- -");
                    }
                } else {
                    holder.setText(R.id.tv_time, "- -");
                }
            }
            // Unlike deposits, the icon is loaded from the record's bank_code.
            ImageLoader2.loadBankLogo(hostActivity, item.bank_code, (View) holder.getView(R.id.pay_type_icon));
            holder.setText(R.id.tv_state, item.status_name);
            holder.setText(R.id.tv_amount, NumberFormatUtil.formatOrDash(getString(R.string.rmb_symbol) + NumberFormatUtil.formatDecimal(2, item.rmb_total_amount)));
            holder.setText(R.id.tv_type_name, NumberFormatUtil.formatOrDash(item.bank_name));
        }
    }
}
