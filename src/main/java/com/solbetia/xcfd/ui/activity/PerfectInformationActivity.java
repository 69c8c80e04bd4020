/*
 * Collects a nickname, a gender and optionally a new avatar from the current user, then sends them
 * as a profile update. A tap on the next button validates the nickname, builds the reused params
 * map and calls UserApi.updateUser; updateCallback then stores the returned name locally and
 * closes the screen. The avatar goes through a separate chain of activity results: a camera
 * capture or a picked image is cropped into cropFile, and the crop result triggers the upload.
 * cameraFile and cropFile carry state between these calls, and the avatar view is refreshed when a
 * USER_INFO_CHANGED event arrives on RxBus.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.event2.ValueEvent;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserDetailModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.ui.dialog.PhotoChooseDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.CircleImageView;
import com.solbetia.xcfd.ui.widget.NoSpaceEditText;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.MediaUtils;
import com.solbetia.xcfd.util.PrefUtils;
import com.solbetia.xcfd.util.RegexUtil;
import com.solbetia.xcfd.util.RxBus;
import com.solbetia.xcfd.util.UserProfileUpdater;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * 功能：完善用户信息
 */
public class PerfectInformationActivity extends BaseActivity implements View.OnClickListener {
    protected ImageButton backButton;
    protected TextView titleView;
    protected TextView nextButton;
    protected CircleImageView avatarView;
    protected TextView clickTextView;
    protected NoSpaceEditText nickNameEdit;
    protected TextView genderView;
    protected RadioButton menRadio, womenRadio;
    /**
     * Prefilled into the nickname field; stays null when the intent has no "name" extra.
     */
    private String initialName;
    /**
     * Reused request body for each submit, created lazily on the first tap.
     */
    private Map<String, Object> params;
    private int minNameLength;
    private String shortNameTip;
    private PhotoChooseDialog avatarDialog;
    /**
     * Shared between the capture and crop steps and onActivityResult, so they must outlive each
     * round trip to the camera or cropper.
     */
    private File cameraFile, cropFile;

    /**
     * 监听性别改变
     */
    CompoundButton.OnCheckedChangeListener genderListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked)
                genderView.setText(buttonView.getText());
        }
    };
    /**
     * Holds only the avatar upload call, so onRelease can cancel it.
     */
    private Call<UserDetailModel> updateCall;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_information);
        if (getIntent() != null)
            initialName = getIntent().getStringExtra("name");
        initViews();
    }

    private void initViews() {
        // Read before the views are bound, because onClick uses both values for validation.
        shortNameTip = getString(R.string.user_name_at_least_2);
        minNameLength = getResources().getInteger(R.integer.minimum_name_length);
        backButton = (ImageButton) findViewById(R.id.btn_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        nextButton = (TextView) findViewById(R.id.tv_right);
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        clickTextView = (TextView) findViewById(R.id.tv_click);
        nickNameEdit = (NoSpaceEditText) findViewById(R.id.et_nick_name);
        genderView = (TextView) findViewById(R.id.tv_gender);
        menRadio = (RadioButton) findViewById(R.id.rb_sex_men);
        womenRadio = (RadioButton) findViewById(R.id.rb_sex_women);
        nickNameEdit.setText(initialName);
        titleView.setText(getString(R.string.complete_person_information));
        nextButton.setText(getString(R.string.next_step));
        nextButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        clickTextView.setOnClickListener(this);
        menRadio.setOnCheckedChangeListener(genderListener);
        womenRadio.setOnCheckedChangeListener(genderListener);
        // Kept through addDisposable; the avatar view is reloaded whenever user info changes, for
        // example after an upload finishes.
        addDisposable(RxBus.getInstance().subscribe(ValueEvent.class, e -> onUserEvent(e)));

    }


    /**
     * Any other event code, or no current user, leaves the avatar as it is.
     */
    private void onUserEvent(ValueEvent e) throws Exception {
        if (e != null && e.code == ValueEvent.USER_INFO_CHANGED) {
            UserModel user = getCurrentUser();
            if (user != null) {
                ImageLoader2.loadAvatar(this, user.avatar_url, avatarView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left)
            finish();
        else if (v.getId() == R.id.tv_right) {
            // Clearing stops a name from an earlier attempt leaking into this one. Gender is 0
            // when the men radio is checked and 1 otherwise, so 1 is sent when neither is checked.
            // The update is sent only when a current user has a non-blank token, and its result
            // goes to updateCallback.
            if (params == null) params = new HashMap<>();
            params.clear();
            //nickname
            String nickName = nickNameEdit.getText().toString().trim();
            // A blank nickname skips validation, and the request then carries gender alone.
            if (StringUtils.isNotBlank(nickName)) {
                // The checks run in order: characters, then length, then blocked words. The first
                // failure shows a toast and returns without sending anything.
                if (!RegexUtil.isUsername(nickNameEdit.getText().toString())) {
                    StaticToast.showShort(getString(R.string.user_name_cant_contains_special_characters));
                    return;
                } else if (nickName.length() < minNameLength) {
                    StaticToast.showShort(shortNameTip);
                    return;
                } else if (StringUtils.containsAny(nickName.toLowerCase(),
                        "acmetrade", "xyz", "examplecorp")) {
                    StaticToast.showShort("此昵称不可用，请更换");
                    return;
                } else
                    params.put("name", nickName);
            }
            //gender
            params.put("gender", menRadio.isChecked() ? 0 : 1);
            //enter next
            if (getCurrentUser() != null && StringUtils.isNotBlank(getCurrentUser().authentication_token))
                UserApi.updateUser(this, getCurrentUser().authentication_token, params, updateCallback);
            else
                StaticToast.showShort(getString(R.string.cannot_get_user_information));
        } else if (v.getId() == R.id.iv_avatar || v.getId() == R.id.tv_click) {
            // The avatar image and its caption both open the same chooser.
            showAvatarDialog();
        }
    }

    /**
     * 显示上传头像的对话框
     */
    private void showAvatarDialog() {
        // The dialog is built once and reused, so the camera listener is attached only on
        // creation.
        if (avatarDialog == null) {
            avatarDialog = new PhotoChooseDialog(this);
            avatarDialog.cameraButton.setOnClickListener(v -> onAvatarDialogClick(v));
        }
        avatarDialog.show();
    }

    private void onAvatarDialogClick(View v) {
        takePhoto();
        avatarDialog.dismiss();
    }

    /**
     * 调用系统相机拍照用来上传头像
     */
    private void takePhoto() {
        // The returned file is kept so the capture-result branch can check that it exists and crop
        // it.
        cameraFile = MediaUtils.captureImage(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result at any stage ends the chain, and nothing is uploaded.
        if (resultCode != RESULT_OK)
            return;

        // The chain runs pick or capture, then crop, then upload. Each branch moves on only when
        // its input file or URI is present.
        switch (requestCode) {
            case 300:
                // 裁剪完成，上传头像
                if (cropFile != null && cropFile.exists()) {
                    uploadAvatar();
                }
                break;

            case 200:
                // 拍照完成，开始裁剪
                if (cameraFile != null && cameraFile.exists()) {
                    cropFile = MediaUtils.cropImage(this, cameraFile);
                }
                break;
            case 100:
                // 选取图片完成，开始裁剪
                if (data != null && data.getData() != null) {
                    cropFile = MediaUtils.cropImage(this, data.getData());
                }
                break;
        }

    }

    /**
     * The call is stored so onRelease can cancel an upload still in flight.
     */
    private void uploadAvatar() {
        if (cropFile != null)
            updateCall = UserProfileUpdater.uploadAvatar(this, cropFile);
    }

    ResponseCallback<UserDetailModel> updateCallback = new ResponseCallback<UserDetailModel>() {
        @Override
        public void onResp(UserDetailModel data, HeaderModel header) {
            handleResponse((data),  header);
        }
        public void handleResponse(UserDetailModel data, HeaderModel header) {
            // With null data nothing is updated and the screen stays open, so the user can submit
            // again.
            if (data != null) {
                // Updates both the in-memory user and the stored preference, so later reads agree
                // on the new name.
                if (getCurrentUser() != null && data.user != null) {
                    getCurrentUser().name = data.user.name;
                    PrefUtils.setSpUserName(data.user.name);
                }
                // During first launch the user is sent on to MainActivity before this screen
                // closes; otherwise finishing simply returns to the previous screen.
                if (!SolbeTiaApplication.getInstance().isLaunchDone()) {
                    Intent intent = new Intent(PerfectInformationActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Retries the action that was waiting for permission, chosen by MediaUtils.pendingMode. A
        // denied or empty result shows a toast instead.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (MediaUtils.pendingMode == MediaUtils.modeCapture) {
                    takePhoto();
                } else {
                    MediaUtils.pickImage(this);
                }
            } else
                StaticToast.showShort(SolbeTiaApplication.getInstance().getString(R.string.write_permission_is_reject));
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (updateCall != null)
            updateCall.cancel();
    }
}
