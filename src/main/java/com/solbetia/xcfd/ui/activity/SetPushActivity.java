/*
 * Lets a logged-in user switch five kinds of push notification on or off. onCreate sends a user
 * without a session to the login screen. Otherwise initViews shows the stored switch values and
 * routes every click to onClick, and then a dialog appears if system notifications are disabled.
 * Any switch click posts all five values in one savePushSettings request. The response is copied
 * into the application's user model and back onto the switches, so the screen ends up showing what
 * the server returned, and the do-not-disturb switch also changes JPush's local delivery window
 * before saving.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserDetailModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.ui.dialog.CheckNotifyDialog;
import com.solbetia.xcfd.ui.widget.SwitchButton;
import com.solbetia.xcfd.util.ActivityUtil;
import com.solbetia.xcfd.util.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

/**
 * 推送设置
 */
public class SetPushActivity extends ExtendBaseActivity implements View.OnClickListener {

	// 标的, 结算
	private SwitchButton marketSwitch;// 开市, 收市 总开关
	private SwitchButton messageSwitch;// 私信
	private SwitchButton tradeSwitch;// 交易
	private SwitchButton priceSwitch;// 价格提醒
	private SwitchButton disturbSwitch;// 消息免打扰

	/**
	 * Created on first need and then reused, so repeated checks show the same dialog instance.
	 */
	CheckNotifyDialog checkNotifyDialog;


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break ;
		case R.id.switch_private_msg: // 私信
		case R.id.switch_trade:// 交易
		case R.id.switch_price_remind:// 价格提醒
		case R.id.switch_main://更新总开关
			savePushSettings();
			break;
		case R.id.switch_disturb_remind:
			// The JPush window changes locally before the request and is not rolled back if the
			// save fails.
			setPushTime(disturbSwitch.isChecked());
			savePushSettings();
			break;
		}
	}

	/**
	 * Both branches pass every weekday, 0 through 6; only the hours differ, 0 to 23 with
	 * do-not-disturb off and 7 to 0 with it on.
	 */
	private void setPushTime(boolean isOpen){
		 if(!isOpen){
			 Set<Integer> days = new HashSet<>();
			 days.add(1);
			 days.add(2);
			 days.add(3);
			 days.add(4);
			 days.add(5);
			 days.add(6);
			 days.add(0);
			JPushInterface.setPushTime(getApplicationContext(), days,0,23);
		 }else{
			 Set<Integer> days = new HashSet<>();
			 days.add(1);
			 days.add(2);
			 days.add(3);
			 days.add(4);
			 days.add(5);
			 days.add(6);
			 days.add(0);
			JPushInterface.setPushTime(getApplicationContext(), days,7,0);
		 }
	}

	private void savePushSettings() {
		Map<String, Object> params = new HashMap<>();

		// All five values are sent on every click, not only the one that changed, so each request
		// carries the full switch set.
		params.put("market_switch", marketSwitch.isChecked());// 标的开市, 结算
		params.put("message_switch", messageSwitch.isChecked());// 私信
		params.put("order_switch", tradeSwitch.isChecked());// 交易
		params.put("product_switch", priceSwitch.isChecked());// 价格提醒
		params.put("do_not_disturb_mode", disturbSwitch.isChecked());

		UserModel userModel = getCurrentUser();
		if (userModel == null) {
			return;
		}

		// A newer click cancels the previous update, so only the latest request stays pending.
		if (pushCall != null) {
			pushCall.cancel();
		}

		pushCall = UserApi.updateSwitch(getCurrentUser().authentication_token, params, new ResponseCallback() {
			@Override
			public void onResp(Object object, HeaderModel header) {
				handleResult((UserDetailModel) object, header);
			}

			public void handleResult(UserDetailModel detail, HeaderModel header) {
				if (isFinishing()) {
					return;
				}

				// With no user in the response, the switches keep their clicked state. Otherwise
				// they are reset to the server's values, which flips back any switch the server
				// did not accept.
				if(detail!=null&&detail.user!=null){
					UserModel userModel = SolbeTiaApplication.getInstance().getUserModel();
					if (userModel==null){
						return;
					}
					userModel.message_switch= detail.user.message_switch;
					userModel.order_switch= detail.user.order_switch;
					userModel.product_switch= detail.user.product_switch;
					userModel.market_switch = detail.user.market_switch;
					userModel.do_not_disturb_mode= detail.user.do_not_disturb_mode;
					Logger.logDebug(TAG, "-->: "
							+ userModel.message_switch + ","
							+ userModel.order_switch + ","
							+ userModel.product_switch + ","
							+ userModel.market_switch + ","
							+ userModel.do_not_disturb_mode);
					messageSwitch.setCheckedImmediately(userModel.message_switch);
					tradeSwitch.setCheckedImmediately(userModel.order_switch);
					priceSwitch.setCheckedImmediately(userModel.product_switch);
					marketSwitch.setCheckedImmediately(userModel.market_switch);
					disturbSwitch.setCheckedImmediately(userModel.do_not_disturb_mode);
				}

			}

		});
		addCall(pushCall);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		marketSwitch = (SwitchButton) findViewById(R.id.switch_main);
		messageSwitch = (SwitchButton) findViewById(R.id.switch_private_msg);
		tradeSwitch = (SwitchButton) findViewById(R.id.switch_trade);
		priceSwitch = (SwitchButton) findViewById(R.id.switch_price_remind);
		disturbSwitch = (SwitchButton) findViewById(R.id.switch_disturb_remind);

		TextView tvTitle = (TextView) findViewById(R.id.title_content);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		tvTitle.setText(getString(R.string.push_set));

		back.setOnClickListener(this);
		marketSwitch.setOnClickListener(this);
		messageSwitch.setOnClickListener(this);
		tradeSwitch.setOnClickListener(this);
		priceSwitch.setOnClickListener(this);
		disturbSwitch.setOnClickListener(this);

		// Without a user the switches keep their layout defaults; onCreate has already redirected
		// in that case.
		UserModel userModel = getCurrentUser();
		if (userModel == null) {
			return;
		}

		messageSwitch.setCheckedImmediately(userModel.message_switch);
		tradeSwitch.setCheckedImmediately(userModel.order_switch);
		priceSwitch.setCheckedImmediately(userModel.product_switch);
		marketSwitch.setCheckedImmediately(userModel.market_switch);
		disturbSwitch.setCheckedImmediately(userModel.do_not_disturb_mode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_push_layout);

		// 没登录直接关掉
		if (getCurrentUser() == null) {
			// Returning here skips initViews, so no click listeners are attached on the closing
			// screen.
			go(LoginRegisterActivity.class);
			finish();
			return;
		}

		// 渲染视图
		initViews();
		showLoadingDialog();
	}

	private void showLoadingDialog() {
		// Despite its name, this only shows the notification-permission dialog, and only when
		// notifications are disabled.
		if (ActivityUtil.isNotificationEnabled(mContext)) return;

		if (checkNotifyDialog == null) {
			checkNotifyDialog = new CheckNotifyDialog(mContext);
		}
		checkNotifyDialog.show();
	}

	/**
	 * The latest switch update request, cancelled before each new one is sent and tracked with
	 * addCall.
	 */
	Call<UserDetailModel> pushCall;
}
