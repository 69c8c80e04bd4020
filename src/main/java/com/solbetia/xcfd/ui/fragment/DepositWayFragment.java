/*
 * Handles the payment-method step of the deposit flow. It records the choice in the shared
 * Constants.payment_type, then either creates an order on the server or advances the host
 * ViewPager. For UnionPay it chains two network calls, order creation and then an options lookup,
 * builds an XML request from the returned options and hands it to WelsaliaChannelActivity as an
 * intent extra. For Alipay and bank it posts a DepositEvent and switches DepositActivity's pager,
 * so the fragment must live inside DepositActivity. WeChat appears in the layout, but every path
 * to it only shows a toast.
 */
package com.solbetia.xcfd.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.welsalia.plugin.activity.WelsaliaChannelActivity;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.model.WelsaLiaModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ModelDepositOrder;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.DepositsRequests;
import com.solbetia.xcfd.ottoevent.DepositEvent;
import com.solbetia.xcfd.ui.activity.DepositActivity;
import com.solbetia.xcfd.ui.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets the user pick a payment method: UnionPay starts the Welsalia plugin directly, Alipay and bank
 * move to the details page.
 */
public class DepositWayFragment extends BaseFragment implements View.OnClickListener {
    protected RadioButton cbUnionpay, cbAlipay, cbBank, cbWechat;
    protected Button btnToRecharge;
    private RelativeLayout rlWechat;
    /**
     * Cached so that only the first onCreateView call inflates the view, resets payment_type and
     * binds listeners.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_deposit_way, container, false);
            // -1 marks no choice yet; it is reset only on first inflation, so a fragment whose
            // view is reused keeps the last chosen type.
            Constants.payment_type = -1;
            initView(rootView);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the WeChat row only shows a not-supported toast, whatever the radio state.
            case R.id.rl_wechat:
                ToastUtil.showShortToast("暂不支持,请选择其它方式");
                break;
            case R.id.btn_to_recharge:
                if (cbUnionpay.isChecked()) { //选择的是银联
                    Constants.payment_type = 3;
                    // Without a token nothing happens (no request, no toast, no page change),
                    // though payment_type has already been set to 3.
                    if (Constants.token != null) {
                        Map<String, Object> params = new HashMap<>();
                        // The order request carries the numeric payment type 3 and the RMB amount
                        // already stored in Constants.
                        params.put("payment_type", Constants.payment_type);
                        params.put("rmb_amount", Constants.rechargeAmountRMB);
                        DepositsRequests.getDepositsConfim(getActivity(), Constants.token, params, new RequestCallback<ModelDepositOrder>() {
                            @Override
                            public void onResp(ModelDepositOrder response, HeaderModel header) {
                                // The order is created first; its deposit id is then needed to
                                // fetch the signed Welsalia options.
                                if (header.success && response != null) {
                                    // The deposit id is turned into a String by concatenating it
                                    // with an empty string before it is sent.
                                    DepositsRequests.getWelsaLiaOptions(Constants.token, ""+response.deposit.id, new RequestCallback<WelsaLiaModel>() {
                                        @Override
                                        public void onResp(WelsaLiaModel welsaLia, HeaderModel header) {
                                            // A failed header or missing options ends the flow
                                            // silently and leaves the user on this page.
                                            if (header.success && welsaLia.options != null) {
                                                // 将sign中的"+"替换成"%2B"
                                                welsaLia.options.sign = welsaLia.options.sign.replaceAll("\\+", "%2B");
                                                // Every options field is inserted into the XML
                                                // verbatim in a fixed order, merchant fields first
                                                // and then the trade block, so the sign goes in with
                                                // the replacement made just above.
                                                String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><welsalia><request>" +
                                                        "<merchant_code>" + welsaLia.options.merchant_code +"</merchant_code>" +
                                                        "<notify_url>"+ welsaLia.options.notify_url +"</notify_url>" +
                                                        "<interface_version>" + welsaLia.options.interface_version + "</interface_version>" +
                                                        "<sign_type>" + welsaLia.options.sign_type + "</sign_type>" +
                                                        "<sign>" + welsaLia.options.sign + "</sign>" +
                                                        "<trade><order_no>" + welsaLia.options.order_no + "</order_no>" +
                                                        "<order_time>" + welsaLia.options.order_time + "</order_time>" +
                                                        "<order_amount>" + welsaLia.options.order_amount + "</order_amount>" +
                                                        "<product_name>" + welsaLia.options.product_name + "</product_name>" +
                                                        "<redo_flag>" + welsaLia.options.redo_flag + "</redo_flag></trade></request></dinpay>";

                                                Intent intent = new Intent(DepositWayFragment.this.getActivity(), WelsaliaChannelActivity.class);
                                                intent.putExtra("xml", xml);
                                                // This is a plain string the compiler does not
                                                // check, so it must stay in step with
                                                // DepositActivity's fully qualified class name if
                                                // that class is moved or renamed.
                                                intent.putExtra("ActivityName", "com.solbetia.xcfd.ui.activity.DepositActivity");
                                                DepositWayFragment.this.startActivity(intent);
                                                //启动支付后关闭当前页面
                                                DepositWayFragment.this.getActivity().finish();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                } else {
                    // Alipay is 0 and bank is 1; DepositDetailsFragment treats 0 as Alipay and
                    // every other value as bank. If no button is checked, payment_type keeps its
                    // previous value and the flow still advances.
                    if (cbAlipay.isChecked()) { //选择的是支付宝
                        Constants.payment_type = 0;
                    } else if (cbBank.isChecked()) { //选择的是银行卡
                        Constants.payment_type = 1;
                    } else if (cbWechat.isChecked()) { //选择的是微信
                        ToastUtil.showShortToast("暂不支持,请选择其它方式");
                        // This break leaves the whole switch, so for WeChat no event is posted and
                        // the pager does not move.
                        break;
                    }
                    // The event is posted before the page switch, and its page 2 matches the pager
                    // index set next.
                    Constants.bus.post(new DepositEvent(2));
                    ((DepositActivity) getActivity()).viewPager.setCurrentItem(2);
                }
                break;
        }
    }

    private void initView(View rootView) {
        cbUnionpay = (RadioButton) rootView.findViewById(R.id.cb_unionpay);
        cbAlipay = (RadioButton) rootView.findViewById(R.id.cb_alipay);
        cbBank = (RadioButton) rootView.findViewById(R.id.cb_bank);
        cbWechat = (RadioButton) rootView.findViewById(R.id.cb_wechat);

        btnToRecharge = (Button) rootView.findViewById(R.id.btn_to_recharge);
        rlWechat = (RelativeLayout) rootView.findViewById(R.id.rl_wechat);

        btnToRecharge.setOnClickListener(this);
        rlWechat.setOnClickListener(this);
    }
}
