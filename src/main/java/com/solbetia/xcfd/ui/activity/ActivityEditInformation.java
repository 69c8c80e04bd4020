/*
 * Profile editing screen that loads the signed-in user's detail on creation and fills the name,
 * gender, summary, city and email rows. Name, summary and email are edited in child activities
 * started for result, and certain result codes trigger a reload. Gender and city are saved at once
 * through UserProfileUpdater, using the summary, gender, city id and area code cached from the
 * last load or choice. For avatars, onActivityResult moves a gallery pick or camera capture
 * through MediaUtils to a crop and then an upload. An RxBus subscription redraws the avatar and
 * name when change events arrive, and onRelease dismisses dialogs and cancels the stored calls.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.event2.ValueEvent;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserDetailModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.ui.dialog.AddressChooseDialog;
import com.solbetia.xcfd.ui.dialog.PhotoChooseDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.CircleImageView;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.MediaUtils;
import com.solbetia.xcfd.util.RxBus;
import com.solbetia.xcfd.util.UserProfileUpdater;
import org.apache.commons.lang3.StringUtils;

import java.io.File;

import retrofit2.Call;

/**
 * 类描述：个人信息
 */

public class ActivityEditInformation extends BaseActivity {
    ImageButton backButton;
    TextView titleText;
    CircleImageView avatarView;
    ImageView arrowView;
    ImageView emailArrowView;
    TextView nameView;
    TextView summaryView;
    RadioButton womenRadio;
    RadioButton menRadio;
    TextView cityView;
    TextView emailView;

    RelativeLayout avatarLayout;
    RelativeLayout nameLayout;
    RelativeLayout summaryLayout;
    RelativeLayout cityLayout;
    RelativeLayout emailLayout;

    /**
     * Created on the first fetchUserInfo that gets past the user-model check and reused by later
     * reloads.
     */
    ResponseCallback<UserDetailModel> userInfoCallback;
    /**
     * summary, cityId and areaCode hold the last loaded or chosen values and are resent with each
     * gender update, which passes the full set to the updater.
     */
    private String summary;
    private String cityId;
    private Call<UserDetailModel> userInfoCall;

    /**
     * cameraFile is the capture target made by prepareCameraFile; cropFile is the crop output that
     * the upload reads.
     */
    private File cameraFile;
    private File cropFile;
    private Call<UserDetailModel> avatarUploadCall;
    private AddressChooseDialog cityDialog;
    private PhotoChooseDialog avatarDialog;
    private String areaCode;
    private Call<UserDetailModel> genderCall;
    /**
     * Follows the loaded gender and each radio tap, so a tap on the radio already chosen sends
     * nothing.
     */
    boolean isFemale = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_information);
        initViews();
        fetchUserInfo();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.iv_left);
        titleText = (TextView) findViewById(R.id.tv_title);
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        avatarLayout = (RelativeLayout) findViewById(R.id.rl_avatar);
        nameView = (TextView) findViewById(R.id.tv_user_name);
        nameLayout = (RelativeLayout) findViewById(R.id.rl_user_name);
        summaryView = (TextView) findViewById(R.id.tv_summary);
        summaryLayout = (RelativeLayout) findViewById(R.id.rl_summary);
        womenRadio = (RadioButton) findViewById(R.id.rb_sex_women);
        menRadio = (RadioButton) findViewById(R.id.rb_sex_men);
        cityView = (TextView) findViewById(R.id.tv_city);
        cityLayout = (RelativeLayout) findViewById(R.id.rl_city);
        emailView = (TextView) findViewById(R.id.tv_email);
        arrowView = (ImageView) findViewById(R.id.iv_arrow);
        emailArrowView = (ImageView) findViewById(R.id.iv_arrow_email);
        emailLayout = (RelativeLayout) findViewById(R.id.rl_email);

        titleText.setText(getString(R.string.edit_information));
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(clickListener);
        avatarLayout.setOnClickListener(clickListener);
        nameLayout.setOnClickListener(clickListener);
        summaryLayout.setOnClickListener(clickListener);
        cityLayout.setOnClickListener(clickListener);
        emailLayout.setOnClickListener(clickListener);
        womenRadio.setOnClickListener(clickListener);
        menRadio.setOnClickListener(clickListener);

        // Shows the cached avatar and the name-edit rule at once, before the detail request
        // returns.
        if (getCurrentUser() != null) {
            if (StringUtils.isNotBlank(getCurrentUser().avatar_url)) {
                ImageLoader2.loadPlain((Context) this, (Object) getCurrentUser().avatar_url, (ImageView) avatarView);
            }
            // When renaming is not allowed the arrow is hidden and the row stops taking taps.
            if (getCurrentUser().can_change_name == false) {
                arrowView.setVisibility(View.INVISIBLE);
                nameLayout.setClickable(false);
            } else {
                arrowView.setVisibility(View.VISIBLE);
                nameLayout.setClickable(true);
            }

        }

        // Registered through addDisposable so the subscription can be released together with the
        // activity.
        addDisposable(RxBus.getInstance().subscribe(ValueEvent.class, this::onValueEvent));
    }

    /**
     * Reads the new values from the cached user rather than the event, so they must be in the
     * cache before the event is posted.
     */
    private void onValueEvent(ValueEvent event) throws Exception {
        if (event == null) return;

        if (event.code == ValueEvent.AVATAR_CHANGED) {
            UserModel user = getCurrentUser();
            if (user != null) {
                ImageLoader2.loadPlain((Context) this, (Object) user.avatar_url, (ImageView) avatarView);
            }
        } else if (event.code == ValueEvent.NAME_CHANGED) {
            if (getCurrentUser() != null) {
                nameView.setText(getCurrentUser().name);
            }
        }
    }

    /**
     * On success copies the server's gender into the cached user; the radios and isFemale were set
     * before the request, and this callback leaves them unchanged.
     */
    ResponseCallback<UserDetailModel> genderCallback = new ResponseCallback<UserDetailModel>() {
        @Override
        public void onResp(UserDetailModel data, HeaderModel header) {
            handleGenderResponse(data, header);
        }

        public void handleGenderResponse(UserDetailModel avatarResult, HeaderModel header) {
            // Returns without touching state once the activity is finishing, when the header
            // reports failure, or when there is no body.
            if (isFinishing()) {
                return;
            }

            if (!header.success || avatarResult == null) {
                return;
            }

            if (getCurrentUser() != null && avatarResult.user != null) {
                // This reads avatarResult.user only when it is present, as the detail callback
                // does.
                getCurrentUser().gender = avatarResult.user.gender;
            }
        }
    };
    /**
     * Copies the server's city and area into the cached user; the city text on screen was already
     * set by updateCity.
     */
    ResponseCallback<UserDetailModel> cityCallback = new ResponseCallback<UserDetailModel>() {
        @Override
        public void onResp(UserDetailModel data, HeaderModel header) {
            handleCityResponse(data, header);
        }

        public void handleCityResponse(UserDetailModel avatarResult, HeaderModel header) {
            if (isFinishing()) {
                return;
            }

            if (!header.success || avatarResult == null) {
                return;
            }

            if (getCurrentUser() != null && avatarResult.user != null) {
                getCurrentUser().setCity(avatarResult.user.city);

                getCurrentUser().setArea(avatarResult.user.area);
            }
        }
    };

    /**
     * Returns without a toast when the application has no user model, but shows a login prompt
     * when the cached user or its token is missing.
     */
    private void fetchUserInfo() {
        if (SolbeTiaApplication.getInstance().getUserModel() == null) {
            return;
        }
        if (userInfoCallback == null) {
            userInfoCallback = new ResponseCallback<UserDetailModel>() {
                @Override
                public void onResp(UserDetailModel data, HeaderModel header) {
                    handleUserInfo(data, header);
                }

                public void handleUserInfo(UserDetailModel detailModel, HeaderModel header) {

                    // A missing body or user shows the failure toast and leaves every row as it
                    // was.
                    if (detailModel == null || detailModel.user == null) {
                        StaticToast.showShort(getString(R.string.get_message_failed));
                        return;
                    }
                    nameView.setText(detailModel.user.name);
                    // true means female here, since it checks the women radio.
                    isFemale = detailModel.user.gender;
                    if (detailModel.user.gender) {
                        womenRadio.setChecked(true);
                    } else {
                        menRadio.setChecked(true);
                    }
                    summary = detailModel.user.summary;
                    cityId = detailModel.user.getCityId();
                    areaCode = detailModel.user.getAreaCode();
                    summaryView.setText(summary);
                    cityView.setText(detailModel.user.getAddress());

                    // An empty email leaves the row in its layout state. An address containing
                    // @example.com counts as unbound and keeps the row tappable for binding, while
                    // any other address is shown and the row is locked.
                    if (!TextUtils.isEmpty(detailModel.user.email)) {
                        if (!detailModel.user.email.contains("@example.com")) {
                            emailView.setText(detailModel.user.email);
                            emailArrowView.setVisibility(View.INVISIBLE);
                            emailLayout.setClickable(false);
                        } else {
                            emailView.setText(getString(R.string.un_bind_email));
                            emailArrowView.setVisibility(View.VISIBLE);
                            emailLayout.setClickable(true);
                        }
                    }
                }

            };
        }
        if (getCurrentUser() == null || StringUtils.isBlank(getCurrentUser().authentication_token)) {
            StaticToast.showShort(getString(R.string.try_again_after_login));
            return;
        }
        userInfoCall = UserApi.getUserDetail(getCurrentUser().authentication_token, userInfoCallback);

    }

    /**
     * Routes row taps by view id; the child screens started here report back through
     * onActivityResult with request codes 1, 2 and 7.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.rl_avatar:
                    showAvatarDialog();
                    break;
                case R.id.rl_summary:
                    if (getCurrentUser() != null) {
                        startActivityForResult(new Intent(ActivityEditInformation.this, ActivitySummary.class), 2);
                        overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                    } else {
                        StaticToast.showShort(getString(R.string.try_again_after_got_information));
                    }
                    break;
                case R.id.rl_user_name:
                    if (getCurrentUser() != null) {
                        startActivityForResult(new Intent(ActivityEditInformation.this, UserNameActivity.class), 1);
                        overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                    } else {
                        StaticToast.showShort(getString(R.string.try_again_after_got_information));
                    }
                    break;
                case R.id.rb_sex_men:
                    // Sends only when the choice differs from isFemale, which is flipped before
                    // the request.
                    if (isFemale) {
                        isFemale = false;
                        genderCall = UserProfileUpdater.updateUserInfo(summary, isFemale, cityId, areaCode, genderCallback);
                    }
                    break;
                case R.id.rb_sex_women:
                    if (!isFemale) {
                        isFemale = true;
                        genderCall = UserProfileUpdater.updateUserInfo(summary, isFemale, cityId, areaCode, genderCallback);
                    }
                    break;
                case R.id.rl_email:
                    // ActivityCheckEmail returns 70 after binding, which makes onActivityResult
                    // reload the profile.
                    startActivityForResult(new Intent(ActivityEditInformation.this, ActivityCheckEmail.class), 7);
                    overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                    break;
                case R.id.rl_city:
                    showCityDialog();
                    break;
                default:
                    break;
            }
        }
    };

    private void showCityDialog() {
        if (cityDialog == null) {
            cityDialog = new AddressChooseDialog(this);
            cityDialog.setOnChooseListener(this::updateCity);
        }

        cityDialog.show();
    }

    /**
     * Clears cityId and sends null for it, so the chosen area code is the location sent; summary
     * and gender come from the cached user, not the fields the gender update uses.
     */
    private void updateCity(String text, String areaCode) {
        cityView.setText(text);
        this.cityId = null;
        this.areaCode = areaCode;
        if (getCurrentUser() != null) {
            UserProfileUpdater.updateUserInfo(getCurrentUser().summary, getCurrentUser().gender, null, areaCode, cityCallback);
        }
    }

    private void showAvatarDialog() {
        if (avatarDialog == null) {
            avatarDialog = new PhotoChooseDialog(this);
            // Only the camera button is wired here; the dialog's other choices are handled inside
            // PhotoChooseDialog.
            avatarDialog.cameraButton.setOnClickListener(this::onCameraClick);
        }
        avatarDialog.show();
    }

    private void onCameraClick(View v) {
        prepareCameraFile();
        avatarDialog.dismiss();
    }

    private void prepareCameraFile() {
        // The returned file is kept so that request 200 can crop it once the camera returns.
        cameraFile = MediaUtils.captureImage(this);
    }

    private void uploadCroppedAvatar() {
        if (cropFile == null) {
            return;
        }

        // The returned call is kept so onRelease can cancel it; no callback is passed here.
        avatarUploadCall = UserProfileUpdater.uploadAvatar(this, cropFile);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs before the RESULT_OK check because these codes differ from RESULT_OK; for example
        // 70 from the email screen would otherwise return without a reload.
        if (resultCode == 70 || resultCode == 50 || resultCode == 20) {
            fetchUserInfo();
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        // Cases 100 and 200 both put the crop output into cropFile, and case 300 uploads cropFile
        // if it exists.
        switch (requestCode) {
            case 100:
                // picked from gallery
                if (data != null && data.getData() != null) {
                    cropFile = MediaUtils.cropImage(this, data.getData());
                }
                break;

            case 200:
                // taken with the camera
                if (cameraFile != null && cameraFile.exists()) {
                    cropFile = MediaUtils.cropImage(this, cameraFile);
                }
                break;
            case 300:
                // cropped image ready
                if (cropFile != null && cropFile.exists()) {
                    uploadCroppedAvatar();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For request code 1, once the first permission is granted it repeats the action
        // MediaUtils.pendingMode recorded, capture or pick; a denial shows a toast.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (MediaUtils.pendingMode == MediaUtils.modeCapture) {
                        prepareCameraFile();
                    } else {
                        MediaUtils.pickImage(this);
                    }
                } else {
                    StaticToast.showShort(SolbeTiaApplication.getInstance().getString(R.string.write_permission_is_reject));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (cityDialog != null) {
            if (cityDialog.isShowing()) {
                cityDialog.dismiss();
            }

            cityDialog.cancelRequests();
        }

        if (avatarDialog != null) {

            if (avatarDialog.isShowing()) {
                avatarDialog.dismiss();
            }
        }

        if (userInfoCall != null) {
            userInfoCall.cancel();
        }

        if (avatarUploadCall != null) {
            avatarUploadCall.cancel();
        }

        if (genderCall != null) {
            genderCall.cancel();
        }
    }
}
