/*
 * Final withdrawal step: it shows a summary built from the shared interWithdraw model and the
 * activity's withdraw model when the page becomes visible. When the button is tapped, it builds
 * request parameters, checks the area and open positions, and sends createWithdraw. The button
 * stays disabled while a request is in flight. The response handler re-enables it and, for a
 * non-null response, moves the view pager to page 3. The last call is kept so onRelease can cancel
 * it.
 */
package com.solbetia.xcfd.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ModelWithdraw;
import com.solbetia.xcfd.model.ModelWithdrawInfo;
import com.solbetia.xcfd.model.inter.InterCWithdraw;
import com.solbetia.xcfd.net.api.WithdrawApi;
import com.solbetia.xcfd.trade.AccountSummary;
import com.solbetia.xcfd.ui.activity.WithdrawActivity;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 *  @功能：出金确认信息
 */

public class WithdrawConfirmationFragment extends BaseFragment {

    protected TextView bankView;
    WithdrawActivity activity;
    private View rootView;
    protected TextView nameView;
    protected TextView usdView;
    protected TextView rmbView;
    protected Button nextButton;
    /**
     * Refreshed from the activity each time the page becomes visible.
     */
    private ModelWithdraw withdraw;
    private ResponseCallback<ModelWithdrawInfo> resultCallback;
    /**
     * Most recent withdraw request; cancelled in onRelease.
     */
    private Call<ModelWithdrawInfo> call;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initResultCallback();
    }

    /**
     * Created once in onCreate and reused for every request.
     */
    private void initResultCallback() {

        if(resultCallback == null){

            resultCallback = new ResponseCallback<ModelWithdrawInfo>() {
                @Override
                public void onResp(ModelWithdrawInfo resp, HeaderModel header) {

                    handleWithdrawInfo(resp , header);
                 }

                // Does nothing once the activity is gone. Otherwise it re-enables the button and
                // sets result 1 whether or not a body arrived. Only a non-null response advances
                // the pager, and a non-zero coupon amount marks coupons as changed.
                public void handleWithdrawInfo(ModelWithdrawInfo resp , HeaderModel header) {

                    if(getActivity() == null || getActivity().isFinishing()){
                        return;
                    }

                    nextButton.setEnabled(true);

                    getActivity().setResult(1);

                    if(resp != null ){
                        if(resp.withdraw != null && resp.withdraw.coupon_amount !=0){
                            SolbeTiaApplication.getInstance().setCouponsChanged(true);
                        }
                        ((WithdrawActivity)getActivity()).viewPager.setCurrentItem(3);

                    }

                }
            };
        }
    }

    /**
     * Unlike the bank detail page, this page casts the host without checking it first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if(rootView == null){

            rootView = View.inflate(getActivity() , R.layout.fragment_confirmation_information ,null );
            activity = (WithdrawActivity)hostActivity;
            initViews(rootView);
            bindNextClick();
        }
        return rootView;
    }


    private void bindNextClick() {

        nextButton.setOnClickListener(this::onNextClick);
    }

    /**
     * Nothing is sent if the withdraw model is missing, the area is malformed, or the account
     * holds positions.
     */
    private void onNextClick(View view) {

        InterCWithdraw bankModel = activity.interWithdraw;
        if(bankModel == null){

            activity.toast("配置加载失败");
            return;
        }

        Map<String, Object> parms = new HashMap<>();
        parms.put("psp_gateway", bankModel.getPspGateway());
        parms.put("psp_method", bankModel.getPspMethod());
        parms.put("bank_branch", bankModel.branchName);
        parms.put("bank_name", bankModel.bankName);
        parms.put("bank_account_number", bankModel.bankNo);
        parms.put("amount", bankModel.amount);
        //参数
        String province;
        String city;
        String value = bankModel.area;
        // The area must hold at least two space-separated parts. "A B" gives province A and city
        // B, "A B C" drops C, and a single part stops here with a toast.
        if (value != null && value.split(" ").length >= 2) {
            String[] locations = value.split(" ");
            province = locations[0];
            city = locations[1];
        } else {
            StaticToast.showShort("选择地区失败，请稍后再试");
            return;
        }

        parms.put("bank_branch_state",province);
        parms.put("bank_branch_city",city);

        // Any holding blocks the withdrawal; this runs after the parameters are built but before
        // the button is disabled.
        if (ObjectUtils.isNotEmpty(AccountSummary.getAccountData().holds)) {
            StaticToast.showShort("账户有持仓");
            return;
        }

        // Disabled before sending so a second tap cannot issue a duplicate request; the response
        // handler enables it again.
        nextButton.setEnabled(false);
        Log.d(className ,"onClick: withdraw request");

        if(getCurrentUser() != null){

            call = WithdrawApi.createWithdraw(getActivity(),getCurrentUser().authentication_token, parms, resultCallback);
        }
    }

    private void initViews(View rootView) {

        nameView = ((TextView) rootView.findViewById(R.id.tv_name));
        bankView = ((TextView) rootView.findViewById(R.id.tv_bank_name));
        usdView = ((TextView) rootView.findViewById(R.id.tv_usd));
        rmbView = ((TextView) rootView.findViewById(R.id.tv_rmb));
        nextButton = ((Button) rootView.findViewById(R.id.btn_next_step));
    }

    /**
     * Each time the page is shown, it redraws the summary from the current model. The name and
     * amounts are filled only while resumed with a withdraw model, but the bank line is always
     * set.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser){

            InterCWithdraw bankModel = activity.interWithdraw;
            if(bankModel == null){

                activity.toast("配置出错");
                return;
            }
            withdraw = activity.getWithdrawModel();
            if(isResumed() && withdraw != null){

                if(!TextUtils.isEmpty(withdraw.name)){

                    nameView.setText(withdraw.name);
                }

                // The amount is shown with a dollar sign and two decimals, and the fee text comes
                // from the model.
                usdView.setText("$"+NumberFormatUtil.formatDecimal(2,Double.valueOf(bankModel.amount)));
                rmbView.setText("手续费"+bankModel.feeFormat());
            }


            // Relies on bankNo having been set by the bank detail step. Numbers longer than 5
            // characters are cut to their last four, so "622202123456789" shows as "6789", while a
            // 5-character number is shown whole.
            String bankNo = bankModel.bankNo;
            if( bankNo.length() > 5){
                String replace = bankNo.substring(bankNo.length() -4);
                bankNo = replace;
            }
            bankView.setText(bankModel.bankName+" ("+bankNo+")");
        }
    }


    /**
     * Cancels the last withdraw request issued from this page.
     */
    @Override
    protected void onRelease() {
        super.onRelease();

        if(call != null){

            call.cancel();
        }
    }


}
