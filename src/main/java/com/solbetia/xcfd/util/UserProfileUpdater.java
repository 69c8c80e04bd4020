/*
 * Builds and sends profile update requests and uploads a new avatar, reading the signed-in user's
 * cached UserModel from the application singleton. Two update methods mirror each other: one takes
 * the profile fields (summary, gender, city, area) from the caller and fills the
 * investment-preference fields (experience, income, risk, variety list) from the cached model, the
 * other does the reverse. Both skip empty strings and -1 values, so an absent field is left out of
 * the request instead of being cleared. uploadAvatar checks its inputs, shrinks large images,
 * posts a multipart request, and on success updates the cached model and broadcasts an
 * avatar-changed event over RxBus.
 */
package com.solbetia.xcfd.util;

import android.app.Activity;
import android.text.TextUtils;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.event2.ValueEvent;
import com.solbetia.xcfd.im.util.UploadUtil;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserDetailModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.ui.toast.StaticToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class UserProfileUpdater {

    public static Call<UserDetailModel> updateUserInfo(String sign, boolean gender, String cityId, String areaCode,
                                                       ResponseCallback<UserDetailModel> responseCallback) {
        // Passes a null activity straight through to UserApi.updateUserWithCountries.
        return updateUserInfoWithActivity(null, sign, gender, cityId, areaCode, responseCallback);
    }

    public static Call<UserDetailModel> updateUserInfoWithActivity(Activity activity, String sign, boolean gender, String cityId, String areaCode,
                                                                   ResponseCallback<UserDetailModel> responseCallback) {
        Map<String, Object> params = new HashMap<>();
        // Empty or null strings are left out of the request, while gender is always sent, as 1 for
        // true and 0 for false.
        if (!TextUtils.isEmpty(sign)) params.put("summary", sign);
        params.put("gender", gender ? 1 : 0);
        if (!TextUtils.isEmpty(cityId)) params.put("city_id", cityId);
        if (!TextUtils.isEmpty(areaCode)) params.put("area_code", areaCode);

        UserModel userModel = SolbeTiaApplication.getInstance().getUserModel();
        // -1 marks an unset preference in the cached model, so those fields are omitted; the
        // variety list is passed on as it is.
        if (userModel.exp != -1) params.put("exp", userModel.exp);
        if (userModel.annual_income != -1) params.put("annual_income", userModel.annual_income);
        List<String> countryVariety = userModel.getVarietysId();
        if (userModel.tolerable_risk != -1) params.put("tolerable_risk", userModel.tolerable_risk);

        return UserApi.updateUserWithCountries(activity, userModel.authentication_token, params, countryVariety, responseCallback);
    }

    public static Call<UserDetailModel> updateUserInfoByFields(Activity activity, int exp, int incomeLevel, List<String> countryVariety, int riskPivot,
                                                               ResponseCallback<UserDetailModel> responseCallback) {
        Map<String, Object> params = new HashMap<>();
        // -1 means "not given" for each numeric preference, so experience 3, income -1 and risk 2
        // send only exp and tolerable_risk.
        if (exp != -1) params.put("exp", exp);
        if (incomeLevel != -1) params.put("annual_income", incomeLevel);
        if (riskPivot != -1) params.put("tolerable_risk", riskPivot);
        UserModel userModel = SolbeTiaApplication.getInstance().getUserModel();
        if (!TextUtils.isEmpty(userModel.summary)) params.put("summary", userModel.summary);
        params.put("gender", userModel.gender ? 1 : 0);
        // City and area are nested objects that may be null, so each is checked before its id or
        // code is read.
        if (userModel.city != null && !TextUtils.isEmpty(userModel.city.id))
            params.put("city_id", userModel.city.id);
        if (userModel.area != null && !TextUtils.isEmpty(userModel.area.code))
            params.put("area_code", userModel.area.code);

        return UserApi.updateUserWithCountries(activity, userModel.authentication_token, params, countryVariety, responseCallback);
    }

    public static Call<UserDetailModel> uploadAvatar(final Activity activity, File avatar) {
        final UserModel userModel = SolbeTiaApplication.getInstance().getUserModel();

        // Returns null, before any dialog is shown, when the activity, file or cached user is
        // missing, so callers must handle a null Call.
        if (activity == null || avatar == null || userModel == null)
            return null;

        CacheReleaser.getInstance().showProgressDialog(activity, "", activity.getString(R.string.is_uploading_please_wait));

        // The limit is 500 * 1024 = 512000 bytes; a larger file is compressed once, and if it is
        // still larger the progress dialog is closed, a toast asks the user to crop the picture,
        // and null is returned.
        if (avatar.length() > 500 * 1024) {
            avatar = new CompressHelper(activity).compressFile(avatar);
            if (avatar.length() > 500 * 1024) {
                CacheReleaser.getInstance().dismissDialog();
                StaticToast.showShort(activity.getString(R.string.the_picture_is_too_large_please_cut_it_and_try_again));
                return null;
            }
        }
        Map<String, okhttp3.RequestBody> bodyMap = new HashMap<>();
        okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/*"), avatar);
        // The part key embeds the file name, so the multipart header becomes name="avatar";
        // filename="<encoded name>" and the server sees a file upload rather than a plain field.
        bodyMap.put("avatar\"; filename=\"" + UploadUtil.encode(avatar.getName()), body);

        // avatar may have been reassigned to the compressed file, so this final copy is what the
        // callback captures and later deletes.
        final File file = avatar;

        return UserApi.updateAvatar(SolbeTiaApplication.getInstance().getUserModel().authentication_token, bodyMap, new ResponseCallback<UserDetailModel>() {
            @Override
            public void onResp(UserDetailModel userDetailModel, HeaderModel header) {
                // When no activity has been started the response is ignored, so no toast or event
                // is produced in that state.
                if (!SolbeTiaApplication.getInstance().hasStartedActivities()) {
                    return;
                }
                // A null body or an unsuccessful header skips all updates, leaving the cached
                // avatar and the local file as they were.
                if (userDetailModel == null || !header.success)
                    return;
                // Updates the cached avatar first so RxBus subscribers reading the model see the
                // new URL, then removes whichever file was uploaded, compressed or original.
                userModel.setAvatar_url(userDetailModel.user.avatar_url);
                StaticToast.showShort(SolbeTiaApplication.getContext().getString(R.string.uploading_success));
                RxBus.getInstance().post(new ValueEvent(ValueEvent.AVATAR_CHANGED));
                if (file.delete())
                    Logger.logDebug("UserUpdateUtil", "删除剪裁后的头像成功");
            }
        });
    }

}
