/*
 * Shows a login form, fills it from cached credentials, checks the input when the login button is
 * tapped, and sends the account and password through UserApi.login. The reply reaches
 * loginCallback, which stores the credentials and the user, then either leaves the host activity
 * or opens the authentication screen. A shared text watcher and focus listener keep the field
 * errors, the clear buttons and the forgot-password colour in step with what is typed and focused.
 * The inflated view is cached in rootView, and onRelease cancels any login request still pending.
 */
package com.solbetia.xcfd.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserDetailModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.ui.activity.ActivityPhoneForgetPassword;
import com.solbetia.xcfd.ui.activity.ActivityUserAuthentication;
import com.solbetia.xcfd.ui.activity.MainActivity;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.NoSpaceEditText;
import com.solbetia.xcfd.util.PrefUtils;
import com.solbetia.xcfd.util.RegexUtil;
import com.solbetia.xcfd.util.SimpleTextWatcher;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

  protected TextInputLayout accountLayout;
  protected TextInputLayout pwdLayout;
  protected NoSpaceEditText accountEditText;
  protected NoSpaceEditText pwdEditText;
  protected TextView forgetPwdText;
  protected Button loginButton;
  private ImageView cleanNameButton;
  private ImageView cleanPwdButton;
  private String accountBlankMsg;
  private String pwdBlankMsg;
  private String accountInvalidMsg;
  private String pwdShortMsg;
  private int minNameLength;
  private int forgetPwdColor;
  private int normalColor;
  /**
   * Set through setResultCode and handed to the host's setResult after a successful login once the
   * app launch is already done. It stays 0 if nobody sets it.
   */
  private int resultCode;
  private View rootView;
  /**
   * Kept so that onRelease can cancel a login request that is still in flight.
   */
  private Call<UserDetailModel> loginCall;

  public static LoginFragment newInstance() {
    return new LoginFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is inflated and wired once. Later onCreateView calls return the same rootView, so
    // listeners are not attached twice.
    if (null == rootView) {
      rootView = inflater.inflate(R.layout.fragment_login, container, false);
      initViews(rootView);
    }
    return rootView;
  }

  private void initViews(View rootView) {
    accountBlankMsg = getString(R.string.user_name_must_not_blank);
    pwdBlankMsg = getString(R.string.pwd_must_not_blank);
    accountInvalidMsg = getString(R.string.input_the_right);
    pwdShortMsg = getString(R.string.pwd_at_least_6);
    minNameLength = getResources().getInteger(R.integer.minimum_name_length);
    forgetPwdColor = getResources().getColor(R.color.forget_pwd_color);
    normalColor = getResources().getColor(R.color.color_b2);

    accountLayout = (TextInputLayout) rootView.findViewById(R.id.account_input_layout);
    pwdLayout = (TextInputLayout) rootView.findViewById(R.id.pwd_input_layout);
    accountEditText = (NoSpaceEditText) rootView.findViewById(R.id.account_edit_text);
    pwdEditText = (NoSpaceEditText) rootView.findViewById(R.id.pwd_edit_text);
    forgetPwdText = (TextView) rootView.findViewById(R.id.tv_forget_pwd);
    loginButton = (Button) rootView.findViewById(R.id.btn_login);
    cleanNameButton = (ImageView) rootView.findViewById(R.id.iv_clean_name);
    cleanPwdButton = (ImageView) rootView.findViewById(R.id.iv_clean_pwd);

    forgetPwdText.setOnClickListener(this);
    loginButton.setOnClickListener(this);
    cleanNameButton.setOnClickListener(this);
    cleanPwdButton.setOnClickListener(this);

    accountEditText.addTextChangedListener(textWatcher);
    pwdEditText.addTextChangedListener(textWatcher);
    accountEditText.setOnFocusChangeListener(focusListener);
    pwdEditText.setOnFocusChangeListener(focusListener);

    // PrefUtils returns the name and password that an earlier successful login may have saved.
    String cacheName = PrefUtils.getUserName();
    String cachePwd = PrefUtils.getPassword();

    // Hint animation is off while the fields are filled in code, so the floating labels move
    // straight to their place. It is switched back on afterwards for user input.
    accountLayout.setHintAnimationEnabled(false);
    pwdLayout.setHintAnimationEnabled(false);
    // With a cached name, focus goes to the password field. Otherwise it goes to the account
    // field.
    if (StringUtils.isNotBlank(cacheName)) {
      accountEditText.setText(cacheName);
      pwdEditText.requestFocus();
    } else {
      accountEditText.requestFocus();
    }
    if (StringUtils.isNotBlank(cachePwd)) {
      pwdEditText.setText(cachePwd);
      // Puts the cursor after the last character of the filled-in password.
      pwdEditText.setSelection(pwdEditText.getText().length());
    }
    accountLayout.setHintAnimationEnabled(true);
    pwdLayout.setHintAnimationEnabled(true);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.tv_forget_pwd) {
      startActivity(new Intent(getActivity(), ActivityPhoneForgetPassword.class));
      getActivity().overridePendingTransition(R.anim.new_dync_in_from_right,
          R.anim.new_dync_out_to_left);
    } else if (v.getId() == R.id.btn_login) {
      // Checks run in a fixed order: account blank, account format or length, password blank,
      // password length. The first failure sets the error on its layout, shows the same text as a
      // toast, and returns without sending a request.
      if (StringUtils.isBlank(accountEditText.getText())) {
        accountLayout.setError(accountBlankMsg);
        StaticToast.showShort(accountBlankMsg);
        return;
      }

      // The account must match at least one of the phone, username or email patterns and be at
      // least minNameLength characters long. The error text is accountInvalidMsg followed by the
      // layout's hint.
      if (!(RegexUtil.isPhoneNumber(accountEditText.getText())
          || RegexUtil.isUsername(accountEditText.getText()) || RegexUtil.isEmail(accountEditText
          .getText())) || accountEditText.getText().length() < minNameLength) {
        accountLayout.setError(accountInvalidMsg + accountLayout.getHint());
        StaticToast.showShort(accountInvalidMsg + accountLayout.getHint());
        return;
      }

      if (StringUtils.isBlank(pwdEditText.getText())) {
        pwdLayout.setError(pwdBlankMsg);
        StaticToast.showShort(pwdBlankMsg);
        return;
      }

      // A 5-character password such as "abc12" is rejected here. Six or more characters pass.
      if (pwdEditText.getText().length() < 6) {
        pwdLayout.setError(pwdShortMsg);
        StaticToast.showShort(pwdShortMsg);
        return;
      }
      // Disabled so a second tap cannot send another request. handleUserDetail enables it again
      // when a reply arrives.
      loginButton.setEnabled(false);
      // The map is created on the first tap and reused. Each tap overwrites the "login" and
      // "password" keys with the current field contents.
      if (loginParams == null) {
        loginParams = new HashMap<>();
      }
      loginParams.put("login", accountEditText.getText());
      loginParams.put("password", pwdEditText.getText());
      loginCall = UserApi.login(getActivity(), loginCallback, loginParams);
    } else if (v.getId() == R.id.iv_clean_name) {
      // Clears the field only when it holds non-blank text. Clearing fires the text watcher, which
      // hides the clear button.
      if (StringUtils.isNoneBlank(accountEditText.getText())) {
        accountEditText.setText("");
      }
    } else if (v.getId() == R.id.iv_clean_pwd) {
      if (StringUtils.isNoneBlank(pwdEditText.getText())) {
        pwdEditText.setText("");
      }
    }
  }

  /**
   * Saves login type "0", the account and the password under keys read from string resources. It
   * runs only after a reply that carries a user.
   */
  private void saveLoginInfo() {
    PrefUtils.putString(getString(R.string.key_login_type), "0");
    PrefUtils.putString(getString(R.string.key_user), accountEditText.getText().toString());
    PrefUtils.putString(getString(R.string.key_password), pwdEditText.getText().toString());
  }

  @Override
  protected void onRelease() {
    super.onRelease();
    if (loginCall != null) loginCall.cancel();
  }

  private Map<String, Object> loginParams;

  ResponseCallback<UserDetailModel> loginCallback = new ResponseCallback<UserDetailModel>() {
    @Override
    public void onResp(UserDetailModel userDetailModel, HeaderModel header) {
      handleUserDetail(userDetailModel, header);
    }

    @Override
    public void handleErr(BaseModel errResp, int httyCode) {
      // Errors that arrive after the host activity is gone or finishing are dropped. Otherwise the
      // default handling applies.
      if (getActivity() == null || getActivity().isFinishing()) return;
      super.handleErr(errResp, httyCode);
    }

    public void handleUserDetail(UserDetailModel userDetailModel, HeaderModel header) {
      if (getActivity() == null || getActivity().isFinishing()) return;
      loginButton.setEnabled(true);
      // A missing model or user leaves the form open with the button enabled again, and nothing is
      // saved.
      if (userDetailModel == null || userDetailModel.user == null) return;
      saveLoginInfo();
      SolbeTiaApplication.getInstance().setUser(userDetailModel.user);
      PrefUtils.setSpUserName(userDetailModel.user.name);
      // A user with a phone number ends this screen. During first launch it starts MainActivity;
      // after launch it returns resultCode to the caller. A user without a phone number gets
      // ActivityUserAuthentication for result with request code 0, and the host stays open.
      if (StringUtils.isNotBlank(userDetailModel.user.phone)) {
        if (!SolbeTiaApplication.getInstance().isLaunchDone()) {
          startActivity(new Intent(getActivity(), MainActivity.class));
          getActivity().finish();

        } else {
          getActivity().setResult(resultCode);
          getActivity().finish();
        }
      } else {
        startActivityForResult(new Intent(getActivity(), ActivityUserAuthentication.class), 0);
        getActivity().overridePendingTransition(R.anim.new_dync_in_from_right,
            R.anim.new_dync_out_to_left);
      }
    }
  };

  View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      // Focus changes are ignored until setUserVisibleHint has marked the fragment visible.
      if (!visibleToUser2 || getActivity().isFinishing()) return;

      if (v.getId() == R.id.account_edit_text) {
        // Gaining focus clears the field's error. Losing focus while the field is blank shows the
        // blank message.
        if (hasFocus) {
          accountLayout.setError(null);
        } else {
          if (StringUtils.isBlank(accountEditText.getText()))
            accountLayout.setError(accountBlankMsg);
        }
      } else if (v.getId() == R.id.pwd_edit_text) {
        if (hasFocus) {
          pwdLayout.setError(null);
        } else {
          if (StringUtils.isBlank(pwdEditText.getText())) pwdLayout.setError(pwdBlankMsg);
        }
        // The forgot-password link takes forgetPwdColor only while the password field has focus.
        forgetPwdText.setTextColor(hasFocus ? forgetPwdColor : normalColor);
      }
    }
  };
  /**
   * Copy of the last setUserVisibleHint value. It is false until that method is first called.
   */
  boolean visibleToUser2;

  SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
    @Override
    public void afterTextChanged(Editable s) {
      // One watcher is attached to both fields, so every edit rechecks both. Non-blank text clears
      // the error and shows the clear button; blank text hides it.
      if (StringUtils.isNotBlank(accountEditText.getText())) {
        accountLayout.setError(null);
        cleanNameButton.setVisibility(View.VISIBLE);
      } else {
        cleanNameButton.setVisibility(View.GONE);
      }
      if (StringUtils.isNotBlank(pwdEditText.getText())) {
        pwdLayout.setError(null);
        cleanPwdButton.setVisibility(View.VISIBLE);
      } else {
        cleanPwdButton.setVisibility(View.GONE);
      }
    }
  };

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    visibleToUser2 = isVisibleToUser;
  }

  /**
   * Takes effect only if called before the login reply is handled.
   */
  public void setResultCode(int resultCode) {
    this.resultCode = resultCode;
  }
}
