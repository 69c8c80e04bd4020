/*
 * Profile-completion screen in two stages. First, a two-page pager asks for investment experience
 * and income on page one, and for products and risk tolerance on page two. The throttled next-step
 * button runs submitInfo, which sends the answers and, on success, copies them into the cached
 * user and swaps the pager for a container of editable profile fields. That container's
 * clickListener opens child screens for name, email and summary, sends gender and city updates
 * directly, and runs the avatar flow through onActivityResult: an image is picked or captured,
 * cropped, then uploaded. onRelease cancels the stored calls and the city dialog's requests.
 */
package com.solbetia.xcfd.ui.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.ViewDataBinding;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.commonAdapter.ViewPagerAdapter;
import com.solbetia.xcfd.binding.AbstractUserProfileBinding;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserDetailModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.viewmodel.PerfectInfoViewModel;
import com.solbetia.xcfd.ui.widget.BorderTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

public class PerfectInfoTaskActivity extends BaseActivity {

    private AbstractUserProfileBinding binding;
    private PerfectInfoViewModel viewModel;
    private UserModel user;

    /**
     * photoFile holds the cropped image that gets uploaded; tempPhotoFile is the camera capture
     * target that is cropped under request code 200.
     */
    private File photoFile;
    private File tempPhotoFile;

    private com.solbetia.xcfd.ui.dialog.AddressChooseDialog cityDialog;
    private com.solbetia.xcfd.ui.dialog.PhotoChooseDialog avatarDialog;

    /**
     * Mirrors the chosen gender. It is flipped as soon as an option is tapped, so tapping the
     * option already chosen sends no request.
     */
    private boolean isFemale;
    private List<View> pages = new ArrayList<>();

    private int greyTextColor, themeColor, whiteColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.perfect_info_task_activity);
        viewModel = ViewModelProviders.of(this).get(PerfectInfoViewModel.class);
        user = getCurrentUser();
        // Without a user, the screen finishes before any binding setup, so no listener ever reads
        // a null user.
        if (user == null) {
            StaticToast.showShort(getString(R.string.please_login_first));
            finish();
            return;
        }
        binding.setUser(user);
        binding.setOnClick(clickListener);
        initViews();
        isFemale = user.gender;
    }

    private void initViews() {
        // Tapping the back button closes this screen.
        binding.backButton.setOnClickListener(v -> onBackClick(v));

        themeColor = ContextCompat.getColor(this, R.color.theme_color);
        whiteColor = ContextCompat.getColor(this, R.color.white);
        greyTextColor = ContextCompat.getColor(this, R.color.color_99);

        ViewDataBinding experienceBinding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.perfect_info_task_view1,
                binding.pager, false);
        // setVariable takes binding variable ids as plain ints; they must match the ids generated
        // for the layout's variables, or the listeners are not bound.
        experienceBinding.setVariable(6, experienceClickListener);
        experienceBinding.setVariable(5, incomeClickListener);

        ViewDataBinding varietyBinding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.perfect_info_task_view2, binding.pager, false);
        varietyBinding.setVariable(4, productClickListener);
        varietyBinding.setVariable(23, riskClickListener);
        // throttleFirst lets only the first click in each one-second window through, so a double
        // tap submits once; the subscription is registered through addDisposable.
        addDisposable(com.jakewharton.rxbinding2.view.RxView.clicks(varietyBinding.getRoot().findViewById(R.id.next_step))
                .throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> onNextStep(o)));

        pages.add(experienceBinding.getRoot());
        pages.add(varietyBinding.getRoot());
        binding.pager.setAdapter(new ViewPagerAdapter<>(pages));
    }

    private void onBackClick(View v) {
        finish();
    }


    private void onNextStep(Object o) throws Exception {
        submitInfo();
    }

    /**
     * -1 means no choice has been made yet; submitInfo checks each of these before sending.
     */
    int experienceIndex = -1;
    int incomeIndex = -1;
    int riskIndex = -1;
    /**
     * Holds the option keys from viewModel.getOption, with no duplicates, in the order they were
     * tapped.
     */
    List<String> selectedProducts = new ArrayList<>();

    /**
     * Single-choice group: selectedView holds the current pick, tapping it again does nothing, and
     * picking another one restyles the old one as unselected.
     */
    View.OnClickListener experienceClickListener = new View.OnClickListener() {
        BorderTextView selectedView;

        @Override
        public void onClick(View v) {
            BorderTextView view = (BorderTextView) v;
            if (selectedView == view)
                return;
            if (selectedView != null && selectedView.isSelected()) {
                selectedView.setSelected(false);
                selectedView.setTextColor(greyTextColor);
                selectedView.setBorderColor(whiteColor);
            }
            view.setSelected(true);
            view.setBorderAndTextColor(themeColor);
            experienceIndex = viewModel.mapExperience(v.getId());
            // The pager moves to page two once both experience and income are chosen, whichever
            // was picked first.
            if (incomeIndex != -1)
                binding.pager.setCurrentItem(1);
            selectedView = view;
        }
    };

    View.OnClickListener incomeClickListener = new View.OnClickListener() {
        BorderTextView selectedView;

        @Override
        public void onClick(View v) {
            BorderTextView view = (BorderTextView) v;
            if (selectedView == view)
                return;
            if (selectedView != null && selectedView.isSelected()) {
                selectedView.setSelected(false);
                selectedView.setTextColor(greyTextColor);
                selectedView.setBorderColor(whiteColor);
            }
            view.setSelected(true);
            view.setBorderAndTextColor(themeColor);
            incomeIndex = viewModel.mapIncome(v.getId());
            if (experienceIndex != -1)
                binding.pager.setCurrentItem(1);
            selectedView = view;
        }
    };

    /**
     * Multi-choice group: each tap toggles the tapped option's selection and colours, then adds or
     * removes its key.
     */
    View.OnClickListener productClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BorderTextView view = (BorderTextView) v;
            view.setSelected(!view.isSelected());
            view.setTextColor(view.isSelected() ? themeColor : greyTextColor);
            view.setBorderColor(view.isSelected() ? themeColor : whiteColor);
            String option = view.getText().toString();
            String key = viewModel.getOption(option);
            if (view.isSelected()) {
                // The contains check keeps keys unique, so remove(Object) below drops the only
                // copy.
                if (!selectedProducts.contains(key))
                    selectedProducts.add(key);
            } else {
                if (selectedProducts.contains(key))
                    selectedProducts.remove(key);
            }
        }
    };

    /**
     * Works like the experience group but never changes the page.
     */
    View.OnClickListener riskClickListener = new View.OnClickListener() {
        BorderTextView selectedView;

        @Override
        public void onClick(View v) {
            BorderTextView view = (BorderTextView) v;
            if (selectedView == view)
                return;
            if (selectedView != null && selectedView.isSelected()) {
                selectedView.setSelected(false);
                selectedView.setTextColor(greyTextColor);
                selectedView.setBorderColor(whiteColor);
            }
            view.setSelected(true);
            view.setBorderAndTextColor(themeColor);
            riskIndex = viewModel.mapRisk(v.getId());
            selectedView = view;
        }
    };

    Call<UserDetailModel> submitCall;

    /**
     * The checks run in a fixed order; the first missing answer turns the pager to its page, shows
     * a toast, and stops the submit.
     */
    private void submitInfo() {
        if (experienceIndex == -1) {
            if (binding.pager.getCurrentItem() != 0)
                binding.pager.setCurrentItem(0);
            StaticToast.showShort("请选择投资经验");
            return;
        }
        if (incomeIndex == -1) {
            if (binding.pager.getCurrentItem() != 0)
                binding.pager.setCurrentItem(0);
            StaticToast.showShort("请选择年收入");
            return;
        }
        if (selectedProducts.isEmpty()) {
            if (binding.pager.getCurrentItem() != 1)
                binding.pager.setCurrentItem(1);
            StaticToast.showShort("请选择投资品种");
            return;
        }
        if (riskIndex == -1) {
            if (binding.pager.getCurrentItem() != 1)
                binding.pager.setCurrentItem(1);
            StaticToast.showShort("请选择风险承受度");
            return;
        }
        // The call is stored so onRelease can cancel it.
        submitCall = com.solbetia.xcfd.util.UserProfileUpdater.updateUserInfoByFields(mActivity, experienceIndex, incomeIndex, selectedProducts, riskIndex, new ResponseCallback<UserDetailModel>() {
            @Override
            public void onResp(UserDetailModel result, HeaderModel header) {
                // A response that arrives after the screen starts finishing is ignored.
                if (isFinishing())
                    return;
                if (!header.success) {
                    StaticToast.showShort("提交失败,请稍候再试");
                    return;
                }

                // Only on success: the four answers are copied from the server's user into the
                // cached one, then the profile container replaces the pager.
                user.exp = result.user.exp;
                user.annual_income = result.user.annual_income;
                user.user_cties = result.user.user_cties;
                user.tolerable_risk = result.user.tolerable_risk;
                binding.pager.setVisibility(View.GONE);
                binding.container.setVisibility(View.VISIBLE);
            }
        });
    }

    /* ------------------NAME EMAIL GENDER CITY SUMMARY AVATAR---------------------*/
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Child screens are opened for a result with request codes 1, 7 and 2;
            // onActivityResult has no branch for those codes.
            switch (v.getId()) {
                case R.id.name_layout:
                    if (getCurrentUser() != null) {
                        startActivityForResult(new Intent(mActivity, com.solbetia.xcfd.ui.activity.UserNameActivity.class), 1);
                        overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                    } else {
                        StaticToast.showShort(getString(R.string.try_again_after_got_information));
                    }
                    break;
                case R.id.email_layout:
                    startActivityForResult(new Intent(mActivity, com.solbetia.xcfd.ui.activity.ActivityCheckEmail.class), 7);
                    overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                    break;
                case R.id.rb_sex_men:
                    // A request is sent only when the choice changes; genderCallback later stores
                    // the server's gender in the cached user.
                    if (isFemale) {
                        isFemale = false;
                        genderCall = com.solbetia.xcfd.util.UserProfileUpdater.updateUserInfo(user.summary, false, user.getCityId(), user.getAreaCode(), genderCallback);
                    }
                    break;
                case R.id.rb_sex_women:
                    if (!isFemale) {
                        isFemale = true;
                        genderCall = com.solbetia.xcfd.util.UserProfileUpdater.updateUserInfo(user.summary, true, user.getCityId(), user.getAreaCode(), genderCallback);
                    }
                    break;
                case R.id.city_layout:
                    showCityPicker();
                    break;
                case R.id.summary_layout:
                    if (getCurrentUser() != null) {
                        startActivityForResult(new Intent(mActivity, com.solbetia.xcfd.ui.activity.ActivitySummary.class), 2);
                        overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                    } else {
                        StaticToast.showShort(getString(R.string.try_again_after_got_information));
                    }
                    break;
                case R.id.iv_avatar:
                    showAvatarDialog();
                    break;
                case R.id.tv_completion:
                    finish();
                    break;
                default:
            }
        }
    };

    private void showCityPicker() {
        if (cityDialog == null) {
            cityDialog = new com.solbetia.xcfd.ui.dialog.AddressChooseDialog(this);
            cityDialog.setOnChooseListener((province, city) -> {
                onCitySelected(province, city);
            });
        }
        cityDialog.show();
    }

    private void onCitySelected(String province, String city) {
        // Only the province is shown right away; cityCallback copies the server's city and area
        // into the cached user.
        binding.cityText.setText(province);
        if (user != null)
            com.solbetia.xcfd.util.UserProfileUpdater.updateUserInfo(user.summary, user.gender, null, city, cityCallback);
    }

    private void showAvatarDialog() {
        if (avatarDialog == null) {
            avatarDialog = new com.solbetia.xcfd.ui.dialog.PhotoChooseDialog(this);
            // Only the camera button gets a listener here; it starts a capture and closes the
            // dialog.
            avatarDialog.cameraButton.setOnClickListener(v -> {
                onAvatarOptionClick(v);
            });
        }
        avatarDialog.show();
    }

    private void onAvatarOptionClick(View v) {
        createPhotoFile();
        avatarDialog.dismiss();
    }

    private void createPhotoFile() {
        // Whatever captureImage returns is kept so that request code 200 can crop it.
        tempPhotoFile = com.solbetia.xcfd.util.MediaUtils.captureImage(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK is ignored for every request code.
        if (resultCode != RESULT_OK)
            return;
        // Code 100 crops the returned image uri, 200 crops the captured file, and 300 uploads the
        // cropped file if it exists.
        switch (requestCode) {
            case 100:
                if (data != null && data.getData() != null)
                    photoFile = com.solbetia.xcfd.util.MediaUtils.cropImage(mActivity, data.getData());
                break;
            case 200:
                if (tempPhotoFile != null && tempPhotoFile.exists()) {
                    photoFile = com.solbetia.xcfd.util.MediaUtils.cropImage(mActivity, tempPhotoFile);
                }
                break;
            case 300:
                if (photoFile != null && photoFile.exists())
                 uploadAvatar();
                break;
            default:
        }
    }

    private void uploadAvatar() {
        if (photoFile != null)
            uploadCall = com.solbetia.xcfd.util.UserProfileUpdater.uploadAvatar(this, photoFile);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // On grant, the action MediaUtils recorded as pending is retried: a capture in
                // capture mode, otherwise an image pick; a denial only shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (com.solbetia.xcfd.util.MediaUtils.pendingMode == com.solbetia.xcfd.util.MediaUtils.modeCapture)
                        createPhotoFile();
                    else
                        com.solbetia.xcfd.util.MediaUtils.pickImage(mActivity);
                } else {
                    StaticToast.showShort(SolbeTiaApplication.getInstance().getString(R.string.write_permission_is_reject));
                }
                break;
        }
    }

    Call<UserDetailModel> genderCall;

    /**
     * On success the cached user takes the server's gender; isFemale was already set when the
     * option was tapped.
     */
    ResponseCallback<UserDetailModel> genderCallback = new ResponseCallback<UserDetailModel>() {
        @Override
        public void onResp(UserDetailModel result, HeaderModel header) {
            if (isFinishing())
                return;
            if (header.success && result != null) {
                if (user != null)
                    user.gender = result.user.gender;
            }
        }
    };

    ResponseCallback<UserDetailModel> cityCallback = new ResponseCallback<UserDetailModel>() {
        @Override
        public void onResp(UserDetailModel result, HeaderModel header) {
            if (isFinishing())
                return;
            if (header.success && result != null) {
                if (user != null) {
                    user.setCity(result.user.city);
                    user.setArea(result.user.area);
                }
            }
        }
    };

    Call<UserDetailModel> uploadCall;

    @Override
    protected void onRelease() {
        // The city dialog is dismissed and its requests cancelled, then the submit, gender and
        // upload calls are cancelled if they were started.
        super.onRelease();
        if (cityDialog != null) {
            if (cityDialog.isShowing())
                cityDialog.dismiss();
            cityDialog.cancelRequests();
        }
        if (submitCall != null)
            submitCall.cancel();
        if (genderCall != null)
            genderCall.cancel();
        if (uploadCall != null)
            uploadCall.cancel();
    }
}
