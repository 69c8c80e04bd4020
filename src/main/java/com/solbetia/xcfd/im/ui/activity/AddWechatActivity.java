/*
 * Screen for editing the current user's WeChat number. When created without a signed-in user, it
 * closes at once. Otherwise it fills the field from the cached admin profile, listens on RxBus for
 * AdminModel events with the same user id, and then requests a fresh profile. Saving checks the
 * trimmed input, passes it to UserHelp.updateWechatNumber, and closes only when that call returns
 * true.
 */
package com.solbetia.xcfd.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solbetia.app.R;
import com.solbetia.xcfd.im.model.AdminModel;
import com.solbetia.xcfd.im.util.UserHelp;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.activity.BaseActivity;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.NoSpaceEditText;
import com.solbetia.xcfd.util.RxBus;
import org.apache.commons.lang3.StringUtils;

public class AddWechatActivity extends BaseActivity {

    private UserModel user;
    private NoSpaceEditText etWechat;
    /**
     * 点击事件
     */
    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.iv_save:
                String wechat = etWechat.getText().toString().trim();
                // Input is accepted when it is empty or at least six characters long. An empty
                // value passes through, while a five-character entry such as abc12 shows the error
                // toast.
                if (TextUtils.isEmpty(wechat) || wechat.length() >= 6) {
                    // If the user has signed out since the screen opened, the save click does
                    // nothing.
                    if (getCurrentUser() != null) {
                        if (UserHelp.updateWechatNumber(wechat)) {
                            StaticToast.showLong("发送成功");
                            finish();
                        } else {
                            StaticToast.showLong("发送失败");
                        }
                    }
                } else {
                    StaticToast.showShort("请输入正确的微信号");
                }

                break;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_wechat_activity);
        user = getCurrentUser();
        if (user == null) {
            finish();
            return;
        }
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ImageButton ib_back =  (ImageButton) findViewById(R.id.ib_back);
        ImageView iv_save = (ImageView) findViewById(R.id.iv_save);
        etWechat = (NoSpaceEditText) findViewById(R.id.et_wechat);
        ib_back.setOnClickListener(onClickListener);
        iv_save.setOnClickListener(onClickListener);

        AdminModel adminModelById = UserHelp.getAdminModelById(user.id);
        if (adminModelById != null) {
            etWechat.setText(adminModelById.wxNumber);
        }
        // This subscription is added before the profile query below, and events for other user ids
        // are ignored, so only this user's profile overwrites the field.
        addDisposable(RxBus.getInstance().subscribe(AdminModel.class, adminModel -> {
            if (adminModel != null && StringUtils.equals(user.id, adminModel.userId)) {
                etWechat.setText(adminModel.wxNumber);
            }
        }));
        UserHelp.queryAdminProfile(user.id);
    }
}
