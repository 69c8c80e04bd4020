package com.solbetia.xcfd;

import static com.solbetia.xcfd.AccountTest.call;
import static com.solbetia.xcfd.AccountTest.last;
import static com.solbetia.xcfd.AccountTest.started;
import static com.solbetia.xcfd.AccountTest.user;
import static com.solbetia.xcfd.AccountTest.waitFor;
import static com.solbetia.xcfd.ProfileTest.open;
import static com.solbetia.xcfd.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.activity.AccountSecurityActivity;
import com.solbetia.xcfd.ui.activity.kt.VideoKycActivity;
import com.solbetia.xcfd.ui.activity.kt.VideoKycUploadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

/** ProfileTest's video check, still failing: VideoMerger swallows the merge error, so the upload screen never shows 稍后重试. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePendingTest {
    UserModel me;

    @Before
    public void up() throws Exception {
        Stand.up();
        me = user("13900000002", "老名字");
        SolbeTiaApplication.getInstance().setUser(me);
    }

    /** Records both clips and goes on to the upload; the camera stand-in records no frames, so merging them fails. */
    @Test
    public void videoCheckRunsItsStepsToTheUpload() throws Exception {
        call("POST", "identities", me.authentication_token, "name", "张三", "id_num", "11010119900307123X");
        Backend.approveIdentity("13900000002");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity sec = open(AccountSecurityActivity.class);
        waitFor(() -> "去认证".equals(text(sec, R.id.aas_fl_kyc2_video)));
        sec.findViewById(R.id.aas_fl_kycContainer_video).performClick();
        assertEquals(VideoKycActivity.class.getName(), started());
        VideoKycActivity kyc = Robolectric.buildActivity(VideoKycActivity.class).setup().get();
        waitFor(() -> kyc.getAdvancedIdentity() != null);
        for (int step = 0; step < 2; step++) {
            waitFor(() -> kyc.findViewById(R.id.fvkp_incl_continer) != null);
            kyc.findViewById(R.id.iavk_iv_record).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View record = kyc.findViewById(R.id.fvkr_incl_continer).findViewById(R.id.iavk_iv_record);
            record.performClick();
            Thread.sleep(1100);
            record.performClick();
            waitFor(() -> kyc.findViewById(R.id.fvkr_btv_next) != null);
            kyc.findViewById(R.id.fvkr_btv_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent upload = last();
        assertEquals(VideoKycUploadActivity.class.getName(), upload.getComponent().getClassName());
        Activity up = Robolectric.buildActivity(VideoKycUploadActivity.class, upload).setup().get();
        waitFor(() -> "稍后重试".equals(text(up, R.id.avku_btv_update)));
    }
}
