/*
 * Gathers the steps of a video identity check behind one shared instance. It names the recording
 * file, builds the duration-limited camera and the recorder that joins them to a preview surface,
 * and formats elapsed time. It also prepares the object key, bucket and upload request, and builds
 * the step indicator and the exit and permission dialogs.
 */
package com.solbetia.xcfd.util.video;

import android.app.Activity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration;
import com.solbetia.app.ApiUrls;
import com.solbetia.xcfd.ui.activity.kt.VideoKycActivity;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * 视频kyc相关
 */

public class VideoKycHelper {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private final static VideoKycHelper instance = new VideoKycHelper();

    public static VideoKycHelper getInstance() {
        return instance;
    }

    private VideoKycHelper(){}

    public CaptureConfiguration getCaptureConfiguration(){
        return CaptureConfiguration.getDefault();
    }

    public com.jmolsmobile.landscapevideocapture.VideoFile createRecorder(@Nullable String baseName){
        return new com.jmolsmobile.landscapevideocapture.VideoFile(buildFileName(baseName));
    }

    /**
     * A null or empty base name falls back to the current epoch milliseconds, so "intro" gives
     * "intro.mp4" and null gives a numeric name with the same suffix.
     */
    public String buildFileName(@Nullable String baseName){
        String fileName =  baseName;
        if(fileName == null || fileName.equals("")){
            fileName = String.valueOf(System.currentTimeMillis());
        }
        return fileName+".mp4";
    }

    /**
     * The returned wrapper is a RecordTimer around a fresh native camera, carrying the given
     * duration limit.
     */
    public com.jmolsmobile.landscapevideocapture.camera.CameraWrapper createLimitedRecorder(int maxDuration){
        return new RecordTimer(new com.jmolsmobile.landscapevideocapture.camera.NativeCamera(),maxDuration);
    }

    public static int getDisplayRotation(Activity context){
        int rotation = context.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        // Any value outside the four Surface constants is treated as 0 degrees.
        return 0;
    }

    public com.jmolsmobile.landscapevideocapture.recorder.VideoRecorder createCapturePresenter(CaptureConfiguration configuration,com.jmolsmobile.landscapevideocapture.VideoFile recorder,com.jmolsmobile.landscapevideocapture.camera.CameraWrapper timer,SurfaceHolder previewSurfaceHolder,boolean previewing, com.jmolsmobile.landscapevideocapture.recorder.VideoRecorderInterface view)
    {
        return new com.jmolsmobile.landscapevideocapture.recorder.VideoRecorder(view,configuration,recorder,timer,previewSurfaceHolder,previewing);
    }

    /**
     * Treats duration as whole seconds: 125 gives 2 minutes and 5 seconds, printed "02:05". Zero
     * or negative gives "00:00", and minutes are never capped, so 6000 gives "100:00".
     */
    public String formatDuration(long duration) {

        if (duration <= 0) {
            return "00:00";
        }

        long minute = duration / 60;
        long second = duration % 60;

        StringBuilder result = new StringBuilder();

        if(minute < 10){
            result.append("0");
        }

        result.append(minute);

        result.append(":");

        if(second < 10){
            result.append("0");
        }

        result.append(second);

        return result.toString();
    }

    /**
     * Shows "1/2" or "2/2"; the step digit takes colorNormal and the "/2" takes colorHighLight.
     */
    public void highlightStep(boolean first, TextView stepIndicator, int colorNormal, int colorHighLight) {

        SpanUtils.with(stepIndicator)
                .append(first?"1":"2").setForegroundColor(colorNormal)
                .append("/2").setForegroundColor(colorHighLight)
                .create();
    }

    public String getVideoPath(@Nonnull String videoName){
        return buildObjectKey(videoName,"mp4");
    }

    /**
     * Nests the file under a folder of the same name, so "abc" and "mp4" give
     * cpanel/private/advanced_identity_videos/abc/abc.mp4.
     */
    public String buildObjectKey(@Nonnull String videoName,@Nonnull String extensionName){
        return "cpanel/private/advanced_identity_videos/"+videoName + "/"+videoName+"."+extensionName;
    }

    public String getBucketName(){
        return ApiUrls.isProduction() ? "cxm-prod":"cxm-test";
    }

    /**
     * The bucket comes from getBucketName and the object key from getVideoPath of the first
     * argument; the second argument is handed to the request as its upload file path.
     */
    public PutObjectRequest createPutRequest(@Nonnull String videoPath, @Nonnull String bucketName){
        return new PutObjectRequest(getBucketName(), getVideoPath(videoPath), bucketName);
    }

    /**
     * Confirming dismisses the dialog and finishes the activity; the cancel button only gets its
     * text here.
     */
    @Nonnull
    public SmallAlertDialog createLogoutDialog(final Activity context) {

        final SmallAlertDialog logoutDialog = new SmallAlertDialog(context);
        logoutDialog.setTitle("提醒");
        logoutDialog.setMessage("如果退出，下次认证需要重新开始。确认退出吗？");
        logoutDialog.setSure("退出", view -> {
            logoutDialog.dismiss();
            context.finish();
        });
        logoutDialog.setCancelText("取消");
        return logoutDialog;
    }


    /**
     * With needRequest, the confirm button asks the activity for permissions; otherwise it opens
     * the app's system settings page and finishes the activity. Cancelling always finishes the
     * activity.
     */
    @Nonnull
    public SmallAlertDialog createAuthDialog(final @Nonnull VideoKycActivity context, boolean needRequest) {

        String msg = needRequest ? "视频认证需要：读写文件权限、照相机权限、录音权限，否则无法使用。接下来我们会引导您打开对应权限以便使用。" : "视频认证需要：读写文件权限、照相机权限、录音权限，否则无法使用。需要您在设置中打开对应权限。接下来我们会引导您打开对应权限以便使用。";
        SmallAlertDialog authDialog = new SmallAlertDialog(context);
        authDialog.setTitle("授权引导");
        authDialog.setMessage(msg);

        authDialog.setSure("去授权", v -> {
            authDialog.dismiss();
            if (needRequest) {
                context.requestPermissions();
            } else {
                AppUtils.launchAppDetailsSettings();
                context.finish();
            }
        });
        authDialog.setCancel("取消", v -> {
            context.finish();
        });
        return authDialog;
    }
}
