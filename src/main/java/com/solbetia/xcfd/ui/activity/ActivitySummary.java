/*
 * Edits the signed-in user's summary text. onCreate fetches the user detail with the stored token,
 * and userCallback keeps the result in userDetail. Save needs that detail because the update call
 * resends its gender, city and area code alongside the new summary. A successful save copies the
 * returned summary into the current user, sets result 20 and closes the screen, while onRelease
 * cancels the detail request.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserDetailModel;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.NoSpaceEditText;
import com.solbetia.xcfd.util.UserProfileUpdater;
import com.solbetia.xcfd.util.SimpleTextWatcher;
import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

public class ActivitySummary extends BaseActivity implements View.OnClickListener {
    ImageView backView;
    ImageView saveView;
    TextView lengthView;
    NoSpaceEditText contentEdit;

    /**
     * Null until the detail request returns, and it stays null if no request is made. Save refuses
     * to proceed without it.
     */
    private UserDetailModel userDetail;
    /**
     * Kept so onRelease can cancel the detail fetch.
     */
    private Call<UserDetailModel> request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        initViews();
        // With no user or a blank token no request is made, so every save shows the failure toast.
        if (getCurrentUser() != null && StringUtils.isNotBlank(getCurrentUser().authentication_token)) {
            request = UserApi.getUserDetail(getCurrentUser().authentication_token, userCallback);
        }
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.iv_back);
        saveView = (ImageView) findViewById(R.id.iv_save);
        contentEdit = (NoSpaceEditText) findViewById(R.id.et_content);
        lengthView = (TextView) findViewById(R.id.tv_content_lenth);

        backView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        contentEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                break;

            case R.id.iv_save:
                // Trimmed, so text made only of spaces counts as empty and is rejected below.
                String summary = contentEdit.getText().toString().trim();
                if (userDetail != null && userDetail.user != null) {

                    // These values are read from the fetched detail and sent unchanged, so saving
                    // the summary keeps the other profile fields as they were.
                    boolean gender = userDetail.user.gender;
                    String city = userDetail.user.getCityId();
                    String areaCode = userDetail.user.getAreaCode();
                    if (!TextUtils.isEmpty(summary)) {
                        UserProfileUpdater.updateUserInfoWithActivity(this, summary, gender, city, areaCode, new ResponseCallback() {
                            @Override
                            public void onResp(Object response, HeaderModel header) {
                                handleResponse((UserDetailModel) response, header);
                            }

                            public void handleResponse(UserDetailModel userDetailModel, HeaderModel header) {
                                // A closing screen, a header without success or a null model ends
                                // here without a message.
                                if (isFinishing() || !header.success || userDetailModel == null) {
                                    return;
                                }
                                StaticToast.showShort(getString(R.string.save_is_success));
                                if (getCurrentUser() != null) {
                                    getCurrentUser().setSummary(userDetailModel.user.summary);
                                }
                                // Result code 20 is set only on a successful save.
                                setResult(20);
                                finish();
                            }
                        });
                    } else {
                        StaticToast.showShort(getString(R.string.signature_cant_be_blank));
                    }
                } else {
                    StaticToast.showShort(getString(R.string.get_user_information_failed));
                }
                break;
        }
    }

    SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Counts the characters of the untrimmed text, so the shown length can differ from
            // what save sends.
            lengthView.setText(String.valueOf(contentEdit.getText().toString().length()));
        }
    };

    ResponseCallback<UserDetailModel> userCallback = new ResponseCallback() {
        @Override
        public void onResp(Object response, HeaderModel header) {
            handleResponse((UserDetailModel) response, header);
        }

        public void handleResponse(UserDetailModel userDetailModel, HeaderModel header) {
            // Stores whatever arrives, null included.
            userDetail = userDetailModel;
        }
    };

    @Override
    protected void onRelease() {
        super.onRelease();
        if (request != null) {
            // Only the detail fetch is cancelled; the update call is not tracked here.
            request.cancel();
        }
    }
}
