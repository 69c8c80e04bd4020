/*
 * Changes the logged-in user's password. The screen shows the account name, checks that old, new
 * and confirm fields are filled and that new matches confirm, then sends all three with the
 * session token. A success replaces the stored token with the one returned and closes the screen.
 * Server errors are turned into messages by status code. A link opens the forgot-password screen,
 * and any pending request is cancelled when the activity is released.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.ListUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * 修改密码
 */

public class UpdatePasswordActivity extends ExtendBaseActivity {

  private FrameLayout topLayout;
  private ImageButton backButton;
  private TextView titleText;
  private TextView subtitleText;

  private LinearLayout accountContainer;
  private TextView accountText;

  private LinearLayout oldPswContainer;
  private EditText oldPswEdit;

  private LinearLayout newPswContainer;
  private EditText newPswEdit;

  private LinearLayout rePswContainer;
  private EditText rePswEdit;

  private LinearLayout forgetPswContainer;
  private TextView forgetPswText;

  private Button commitButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_update_password);
    findViews();
    initListeners();
    loadAccount();
  }

  private void findViews() {
    topLayout = (FrameLayout) findViewById(R.id.layout_top);
    backButton = (ImageButton) findViewById(R.id.ibtn_back);
    titleText = (TextView) findViewById(R.id.tv_title);
    subtitleText = (TextView) findViewById(R.id.tv_subtitle);

    accountContainer = (LinearLayout) findViewById(R.id.aup_fl_accountContainer);
    accountText = (TextView) findViewById(R.id.aup_tv_account);

    oldPswContainer = (LinearLayout) findViewById(R.id.aup_fl_oldPswContainer);
    oldPswEdit = (EditText) findViewById(R.id.aup_tv_oldPsw);

    newPswContainer = (LinearLayout) findViewById(R.id.aup_fl_newPswContainer);
    newPswEdit = (EditText) findViewById(R.id.aup_tv_newPsw);

    rePswContainer = (LinearLayout) findViewById(R.id.aup_fl_rePswContainer);
    rePswEdit = (EditText) findViewById(R.id.aup_tv_rePswPsw);

    forgetPswContainer = (LinearLayout) findViewById(R.id.aup_fl_forgetPswContainer);
    forgetPswText = (TextView) findViewById(R.id.aup_tv_forgetPsw);

    commitButton = (Button) findViewById(R.id.aup_b_commit);

    titleText.setText("修改密码");
  }

  private void initListeners() {
    backButton.setOnClickListener(this::onBackClick);
    forgetPswText.setOnClickListener(this::onForgetPswClick);
    commitButton.setOnClickListener(this::onCommitClick);
  }

  private void onBackClick(View view) {
    finish();
  }

  private void onForgetPswClick(View view) {
    startActivity(new Intent(mContext, ActivityPhoneForgetPassword.class));
    // Slide animation: the new screen enters from the right and this one leaves to the left.
    mActivity.overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
  }

  private void onCommitClick(View view) {
    submitPasswordChange();
  }

  /**
   * Only clickability and text change; the button keeps its look while the request runs.
   */
  private void setCommitLoading() {
    commitButton.setClickable(false);
    commitButton.setText("正在提交...");
  }

  private void resetCommitButton() {
    commitButton.setClickable(true);
    commitButton.setText("提交");
  }

  /**
   * 提交修改密码
   */
  Call passwordCall;
  private void submitPasswordChange() {
    UserModel user = getCurrentUser();
    // With no logged-in user the tap does nothing, with no message.
    if (user == null) return;

    // All three fields are trimmed, so a whitespace-only entry counts as empty. Spaces around a
    // password are dropped before comparing and sending.
    String oldpsw = oldPswEdit.getText().toString().trim();
    String newpsw = newPswEdit.getText().toString().trim();
    String repsw = rePswEdit.getText().toString().trim();

    // Fields are checked in order old, new, confirm, and only the first empty one is reported.
    if (ListUtils.isAnyEmpty(new String[]{oldpsw})) {
      StaticToast.showShort("旧密码为空，请检查！");
      return;
    }
    if (ListUtils.isAnyEmpty(new String[]{newpsw})) {
      StaticToast.showShort("新密码为空，请检查！");
      return;
    }
    if (ListUtils.isAnyEmpty(new String[]{repsw})) {
      StaticToast.showShort("确认密码为空，请检查！");
      return;
    }

    // The comparison uses the trimmed values, so "abc " and "abc" count as the same password.
    if (!newpsw.equals(repsw)) {
      StaticToast.showShort("新密码和确认密码不一致，请确认");
      return;
    }

    Map<String, Object> map = new HashMap<>();
    map.put("current_password", oldpsw);
    map.put("password", newpsw);
    map.put("password_confirmation", repsw);

    setCommitLoading();

    passwordCall = UserApi.updatePassword(user.authentication_token, map, new ResponseCallback() {
      @Override
      public void onResp(Object response, HeaderModel headers) {
        onPasswordResponse((ListsModel.User) response, headers);
      }

      @Override
      public void handleErr(BaseModel err, int code) {
        resetCommitButton();
        if (code == 422) {
          StaticToast.showShort("旧密码错误，请确认！");
        } else if (code != 500 && code != 404) {
          if (err != null && StringUtils.isNotBlank(err.error)) StaticToast.showLong(err.error);
        }
      }

      public void onPasswordResponse(ListsModel.User response, HeaderModel headers) {
        // Skips updating when the screen is gone or closing.
        if (mActivity == null || isFinishing()) return;
        if (response == null) return;
        // The button is reset only when a user comes back; a response without one leaves it in the
        // submitting state.
        if (response.user != null) {
          resetCommitButton();
          StaticToast.showShort("密码更新成功！");
          //重置TOKEN
          Constants.token = getCurrentUser().authentication_token = response.user.authentication_token;
          finish();
        }
      }
    });
  }

  private void loadAccount() {
    UserModel user = getCurrentUser();
    if (user == null) return;
    // Shows the account name read-only above the password fields.
    accountText.setText(user.name);
  }

  @Override
  protected void onRelease() {
    super.onRelease();
    if (passwordCall != null) passwordCall.cancel();
  }
}
