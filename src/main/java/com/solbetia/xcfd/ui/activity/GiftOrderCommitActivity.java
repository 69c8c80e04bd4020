/*
 * Collects and submits an order for either a gift or the first-deposit charge reward. start packs
 * the gift id and flags into the intent. onCreate reads them to choose which fields are shown,
 * then requires a logged-in user and loads the identity asynchronously. The notice checkbox gates
 * the commit button. On commit, the gift path runs validateOrder and then submitGift, and the
 * charge path runs checkIdentity and then submitCharge. A successful response posts the order as a
 * sticky RxBus event and opens GiftOrderDetailActivity. It also sets result 1, marks the user as
 * having claimed the novice pack, posts a claim event and closes this screen.
 */
package com.solbetia.xcfd.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.event2.EventCode;
import com.solbetia.xcfd.event2.ValueEvent;
import com.solbetia.xcfd.model.GiftOrderDetailModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.IdentityModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.net.api.AppApi;
import com.solbetia.xcfd.net.api.GiftApi;
import com.solbetia.xcfd.ui.dialog.AddressChooseDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.BorderTextView;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.IntentExtras;
import com.solbetia.xcfd.util.RxBus;
import org.apache.commons.lang3.time.DateFormatUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GiftOrderCommitActivity extends BaseActivity {
    private static final String KEY_CHARGE = "KEY_CHARGE";

    private boolean needAddress, needRechargeNo, isCharge;
    private int giftId;
    /**
     * Set only by setArea when an area is picked in the dialog. It stays null until then, and
     * validateOrder rejects a null value whenever an address is needed.
     */
    String areaCode;
    private String rechargeNumberLabel, contactNumberLabel, phoneInputHint;
    private TextView nameView, phoneTypeView, phoneView, areaView;
    private EditText addressEdit, remarkEdit, zipCodeEdit;
    private BorderTextView commitButton;
    private CheckBox noticeCheck;
    private LinearLayout addressLayout;
    private UserModel user;
    private AddressChooseDialog areaDialog;
    /**
     * Filled asynchronously by loadIdentity. Both commit paths refuse to submit while it is still
     * null.
     */
    private IdentityModel.Identity identity;

    /**
     * Starts the charge flow with no gift id, no address and no recharge number. The result code
     * of -1 means the screen is started without waiting for a result.
     */
    public static void startCharge(Activity activity) {
        start(activity, 0, false, false, true, -1);
    }

    public static void start(Activity activity, int id, boolean needAddress, boolean needRechargeNo, boolean isCharge, int resultCode) {
        Intent intent = new Intent(activity, GiftOrderCommitActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("need_address", needAddress);
        intent.putExtra("need_recharge_no", needRechargeNo);
        intent.putExtra(KEY_CHARGE, isCharge);
        // Only a positive resultCode is used, and it becomes the request code for
        // startActivityForResult; zero or a negative value starts the screen plainly.
        if (resultCode > 0) activity.startActivityForResult(intent, resultCode);
        else activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_order_commit_activity);
        initViews();
        // loadIdentity still runs when initViews has already finished the screen for a missing
        // user, but it returns at once because it checks the user again.
        loadIdentity();
    }

    private void initViews() {
        Intent intent = getIntent();
        giftId = IntentExtras.getIntExtra(intent, "id");
        // Only the charge flag is given an explicit default of false; id, need_address and
        // need_recharge_no rely on the helper's defaults.
        isCharge = IntentExtras.getBooleanExtra(intent, KEY_CHARGE, false);
        needAddress = IntentExtras.getBooleanExtra(intent, "need_address");
        needRechargeNo = IntentExtras.getBooleanExtra(intent, "need_recharge_no");

        rechargeNumberLabel = getString(R.string.recharge_number);
        contactNumberLabel = getString(R.string.contact_number);
        phoneInputHint = getString(R.string.please_input_phone_number);

        ImageButton backButton = findViewById(R.id.ib_back);
        TextView titleText = findViewById(R.id.tv_title);
        nameView = findViewById(R.id.tv_name);
        phoneTypeView = findViewById(R.id.tv_phone_type);
        phoneView = findViewById(R.id.tv_phone);
        addressLayout = findViewById(R.id.ll_address);
        areaView = findViewById(R.id.tv_area);
        addressEdit = findViewById(R.id.et_address);
        remarkEdit = findViewById(R.id.et_remark);
        zipCodeEdit = findViewById(R.id.et_zip_code);
        noticeCheck = findViewById(R.id.cb_notice);
        commitButton = findViewById(R.id.tv_commit);

        backButton.setOnClickListener(clickListener);
        areaView.setOnClickListener(clickListener);
        commitButton.setOnClickListener(clickListener);
        noticeCheck.setOnCheckedChangeListener(this::onNoticeChecked);

        user = getCurrentUser();
        if (user == null) {
            StaticToast.showShort(getString(R.string.please_login_first));
            finish();
            return;
        }
        // The number shown is the user's own phone. submitGift sends this text as recharge_no, and
        // validateOrder rejects it when it is empty.
        phoneView.setText(user.phone);

        titleText.setText(needRechargeNo ? R.string.recharge_information : R.string.order_information);
        addressLayout.setVisibility(needAddress ? View.VISIBLE : View.GONE);
        findViewById(R.id.zip_code_layout).setVisibility(needAddress ? View.VISIBLE : View.GONE);

        phoneTypeView.setText((needRechargeNo ? rechargeNumberLabel : contactNumberLabel) + ":");
        // On a screen 600dp tall or shorter, the remark box is reduced to 60dp high, but only when
        // the address fields are also visible.
        if (needAddress && DensityUtils.px2dp(DensityUtils.getScreenHeight()) <= 600) {
            // 屏幕较矮时缩小备注输入框
            remarkEdit.getLayoutParams().height = DensityUtils.dpToPx(60);
            remarkEdit.setPadding(remarkEdit.getPaddingLeft(), DensityUtils.dpToPx(13), remarkEdit.getPaddingRight(), 0);
        }
    }

    private void onNoticeChecked(CompoundButton button, boolean isChecked) {
        // The commit button's enabled state follows the checkbox on every change, so a submit
        // needs the notice to be checked.
        commitButton.setEnabled(isChecked);
    }

    private void loadIdentity() {
        if (getCurrentUser() == null) return;
        // The response is ignored unless both the model and a successful header are present;
        // otherwise identity stays null.
        addCall(AppApi.getIdentityInfo(getCurrentUser().authentication_token, new ResponseCallback<IdentityModel>() {
            @Override
            public void onResp(IdentityModel model, HeaderModel header) {
                if (isFinishing()) return;
                if (model == null || !header.success) return;
                GiftOrderCommitActivity.this.identity = model.identity;
                // 渲染身份信息
                if (identity != null) {
                    nameView.setText(identity.name);
                }
            }
        }));
    }

    private void onViewClick(View v) {
        int clickId = v.getId();
        switch (clickId) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_commit:
                // validateOrder and checkIdentity return true on a failed check and have already
                // shown a toast, so returning here stops the submission.
                if (!isCharge) {
                    if (validateOrder()) return;
                    submitGift();
                } else {
                    // 复查身份信息
                    if (checkIdentity()) return;
                    submitCharge();
                }
                break;
            case R.id.tv_area:
                showAreaPicker();
                break;
            default:
                break;
        }
    }

    /**
     * Applies only two of validateOrder's checks, the loaded identity and the registration cutoff
     * date. A created_at value that fails to parse ends in the empty catch, and the date check
     * then counts as passed.
     */
    private boolean checkIdentity() {
        if (identity == null) {
            StaticToast.showShort("未获取到身份信息，请稍后再试");
            return true;
        }
        try {
            Date userDate = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(user.created_at);
            Date d = DateTimeHelper.parseDate("2019-03-09", "yyyy-MM-dd");
            if (userDate != null && d != null && userDate.getTime() < d.getTime()) {
                StaticToast.showShort("本活动仅限2019年3月9日起注册的新用户");
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    private void submitCharge() {
        // The charge request carries no gift id, only the trimmed remark, which is left out when
        // it is empty or all whitespace.
        Map<String, Object> params = new HashMap<>();
        String remark = remarkEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(remark)) params.put("user_remark", remark);

        addCall(GiftApi.createFirstDepositGift(mActivity, user.authentication_token, params, new ResponseCallback<GiftOrderDetailModel>() {
            @Override
            public void onResp(GiftOrderDetailModel giftOrderDetailModel, HeaderModel header) {
                // Nothing happens unless the header reports success and the body holds an order.
                // The order is posted as a sticky event before GiftOrderDetailActivity starts, so
                // that screen can bind it.
                if (isFinishing() || !header.success) return;
                if (giftOrderDetailModel != null && giftOrderDetailModel.gift_order != null) {
                    StaticToast.showShort("订单提交成功");
                    RxBus.getInstance().postSticky(giftOrderDetailModel.gift_order);
                    startActivity(new Intent(mActivity, GiftOrderDetailActivity.class));
                    setResult(1);
                    // Marking novice_pack on the shared user makes validateOrder refuse a second
                    // claim later.
                    user.novice_pack = true;
                    RxBus.getInstance().post(new ValueEvent(EventCode.NOVICE_PACK_CLAIMED));
                    finish();
                }
            }
        }));
    }

    private void submitGift() {
        Map<String, Object> params = new HashMap<>();
        // For example, an address gift with a remark sends gift_id, area_code, address_detail,
        // zip_code and user_remark. The zip code is sent untrimmed.
        params.put("gift_id", giftId);
        if (needAddress) {
            params.put("area_code", areaCode);
            params.put("address_detail", addressEdit.getText().toString().trim());
            params.put("zip_code", zipCodeEdit.getText().toString());
        }
        if (needRechargeNo) {
            params.put("recharge_no", phoneView.getText().toString());
        }
        String remark = remarkEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(remark)) params.put("user_remark", remark);

        addCall(GiftApi.createNovicePack(mActivity, user.authentication_token, params, new ResponseCallback<GiftOrderDetailModel>() {
            @Override
            public void onResp(GiftOrderDetailModel giftOrderDetailModel, HeaderModel header) {
                // Same success handling as submitCharge: a sticky order, the detail screen, result
                // 1, the novice-pack flag and the claim event.
                if (isFinishing() || !header.success) return;
                if (giftOrderDetailModel != null && giftOrderDetailModel.gift_order != null) {
                    StaticToast.showShort("订单提交成功");
                    RxBus.getInstance().postSticky(giftOrderDetailModel.gift_order);
                    startActivity(new Intent(mActivity, GiftOrderDetailActivity.class));
                    setResult(1);
                    user.novice_pack = true;
                    RxBus.getInstance().post(new ValueEvent(EventCode.NOVICE_PACK_CLAIMED));
                    finish();
                }
            }
        }));
    }

    private void showAreaPicker() {
        // The dialog is created on first use and then reused; each choice goes to setArea.
        if (areaDialog == null) {
            areaDialog = new AddressChooseDialog(mActivity);
            areaDialog.setOnChooseListener(this::setArea);
        }
        areaDialog.show();
    }

    private void setArea(String area, String code) {
        areaView.setText(area);
        areaCode = code;
    }

    /**
     * Checks run in order and stop at the first failure, showing a toast and returning true. The
     * order is: recharge number, then area, address and zip code when an address is needed, then
     * real-person verification, the loaded identity, an earlier novice-pack claim and the
     * registration cutoff date.
     */
    private boolean validateOrder() {
        if (needRechargeNo && TextUtils.isEmpty(phoneView.getText())) {
            StaticToast.showShort("未获取到用户联系方式");
            return true;
        } else if (needAddress) {
            if (TextUtils.isEmpty(areaCode)) {
                StaticToast.showShort("请选择所在区");
                return true;
            } else if (TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
                StaticToast.showShort("请输入详细地址");
                return true;
            } else if (zipCodeEdit.getText().length() < 6) {
                StaticToast.showShort("请输入6位邮编");
                return true;
            }
        }
        if (TextUtils.isEmpty(user.advanced_identity_at)) {
            StaticToast.showShort("未实人认证");
            return true;
        }
        if (identity == null) {
            StaticToast.showShort("未获取到身份信息，请稍后再试");
            return true;
        }
        if (user.novice_pack) {
            StaticToast.showShort("新手礼包一人仅限领取一次哦~");
            return true;
        }
        try {
            Date userDate = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(user.created_at);
            Date d = DateTimeHelper.parseDate("2019-03-09", "yyyy-MM-dd");
            if (userDate != null && d != null && userDate.getTime() < d.getTime()) {
                StaticToast.showShort("本活动仅限2019年3月9日起注册的新用户");
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * The listener is created with the object, so it already exists when initViews attaches it to
     * the back, area and commit views.
     */
    View.OnClickListener clickListener = this::onViewClick;
}
