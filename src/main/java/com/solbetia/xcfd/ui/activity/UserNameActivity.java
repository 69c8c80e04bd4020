/*
 * Edits the user's nickname. Pressing save checks the trimmed text, then sends it with the session
 * token through UserApi.updateName. The shared callback writes the name the server returns into
 * preferences and the cached user, posts USER_NAME_CHANGED, reports result code 10 and closes with
 * a slide animation. Any pending request is cancelled in onRelease.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solbetia.app.R;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.event2.ValueEvent;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserDetailModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.NoSpaceEditText;
import com.solbetia.xcfd.util.PrefUtils;
import com.solbetia.xcfd.util.RegexUtil;
import com.solbetia.xcfd.util.RxBus;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class UserNameActivity extends BaseActivity implements View.OnClickListener {

    private NoSpaceEditText nameEdit;
    /**
     * Kept only so onRelease can cancel a request that is still running.
     */
    private Call<UserDetailModel> nameCall;
    private String minNameHint;
    private int minNameLength;

    /**
     * One callback instance is shared by every save, so repeated saves all end in the same
     * handler.
     */
    ResponseCallback<UserDetailModel> userCallback = new ResponseCallback() {
        @Override
        public void onResp(Object pBaseModel, HeaderModel pHeaderModel) {
            onUserResult((UserDetailModel) pBaseModel, pHeaderModel);
        }

        public void onUserResult(UserDetailModel model, HeaderModel headerModel) {
            if (UserNameActivity.this.isFinishing()) {
                return;
            }
            // An unsuccessful header or a missing user ends the handler quietly; the screen stays
            // open with no toast.
            if (!headerModel.success) {
                return;
            }
            if (model.user == null) {
                return;
            }
            // Only a non-blank name from the server finishes the flow; a blank one leaves the
            // screen open.
            if (StringUtils.isNotBlank(model.user.name)) {
                // 更新本地昵称
                UserModel userModel = getCurrentUser();
                if (userModel != null) {
                    String originName = userModel.name;
                    // Whichever branch runs, the next statement writes the new name to preferences
                    // anyway, so preferences always end up holding the server's name.
                    if (StringUtils.equals(originName, PrefUtils.getUserName())) {
                        PrefUtils.setSpUserName(model.user.name);
                    }
                }
                PrefUtils.setSpUserName(model.user.name);
                if (userModel != null) {
                    userModel.setName(model.user.name);
                }
                RxBus.getInstance().post(new ValueEvent(ValueEvent.USER_NAME_CHANGED));
                // Result code 0xA (10) is the value the launching screen receives.
                setResult(0xA);
                UserNameActivity.this.finish();
                UserNameActivity.this.overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_user_name);
        initViews();
    }

    private void initViews() {
        minNameHint = getString(R.string.user_name_at_least_2);
        // The minimum length comes from an integer resource, and the toast text from a matching
        // string resource.
        minNameLength = getResources().getInteger(R.integer.minimum_name_length);
        ImageButton backBtn = (ImageButton) findViewById(R.id.ib_back);// 返回按钮
        ImageView saveImg = (ImageView) findViewById(R.id.iv_save);// 保存
        nameEdit = (NoSpaceEditText) findViewById(R.id.et_user_name);// 用户名称
        backBtn.setOnClickListener(this);
        saveImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                break;
            case R.id.iv_save:
                String curName = nameEdit.getText().toString().trim();// 用户名称
                // Checks go in order: not blank, RegexUtil.isUsername, at least minNameLength
                // characters, then no reserved word. The first failure shows its toast and stops.
                if (!StringUtils.isNotBlank(curName)) {
                    StaticToast.showShort(getString(R.string.user_name_cant_be_blank));
                    return;
                }
                if (!RegexUtil.isUsername(curName)) {
                    StaticToast.showShort(getString(R.string.user_name_cant_contains_special_characters));
                    return;
                }
                if (curName.length() < minNameLength) {
                    StaticToast.showShort(minNameHint);
                    return;
                }
                // 含有保留品牌词的昵称不可用
                if (StringUtils.containsAny(curName.toLowerCase(), "examplebrand", "exb", "examplepinyin")) {
                    StaticToast.showShort("此昵称不可用，请更换");
                    return;
                }
                Map<String, Object> map = new HashMap<>();
                // A request goes out only when a current user with a non-blank token exists;
                // otherwise a failure toast is shown.
                if (getCurrentUser() != null && StringUtils.isNotBlank(getCurrentUser().authentication_token)) {
                    if (StringUtils.isNotBlank(curName)) {
                        map.put("name", curName);
                        nameCall = UserApi.updateName(getCurrentUser().authentication_token, map, userCallback);
                    }
                } else {
                    StaticToast.showShort(getString(R.string.get_user_information_failed));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels an unfinished rename so its callback does not run against a released screen.
        if (nameCall != null) nameCall.cancel();
    }
}
