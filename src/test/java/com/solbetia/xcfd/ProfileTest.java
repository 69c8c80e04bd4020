/*
 * Robolectric tests of a logged-in user's profile, password, phone, e-mail, real-name and video
 * identity screens. `up` calls Stand.up(), creates one user with AccountTest.user and sets that
 * model as the app's user, so every screen acts for `me`. Most tests click a row, check with
 * AccountTest.started which screen it asked for, open that screen on its own with `open`, fill
 * fields with AccountTest.type and submit. Results are then checked three ways: a toast awaited
 * with `toast`, a backend read through AccountTest.call, or a fresh screen opened again. Several
 * checks poll fields of `me` and pass only once the app's updates show on that object.
 */
package com.solbetia.xcfd;

import static com.solbetia.xcfd.AccountTest.call;
import static com.solbetia.xcfd.AccountTest.last;
import static com.solbetia.xcfd.AccountTest.screen;
import static com.solbetia.xcfd.AccountTest.started;
import static com.solbetia.xcfd.AccountTest.type;
import static com.solbetia.xcfd.AccountTest.user;
import static com.solbetia.xcfd.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import java.util.ArrayList;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.activity.AccountSecurityActivity;
import com.solbetia.xcfd.ui.activity.PerfectInfoTaskActivity;
import com.solbetia.xcfd.ui.activity.ActivityCheckEmail;
import com.solbetia.xcfd.ui.activity.ActivityEditInformation;
import com.solbetia.xcfd.ui.activity.ActivityRealnameAuthentication;
import com.solbetia.xcfd.ui.activity.UpdatePasswordActivity;
import com.solbetia.xcfd.ui.activity.UpdatePhoneActivity;
import com.solbetia.xcfd.ui.activity.UserNameActivity;
import com.solbetia.xcfd.ui.activity.kt.VideoKycActivity;
import com.solbetia.xcfd.ui.activity.kt.VideoKycUploadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** Profile, nickname, password, phone, e-mail, real-name and real-person checks of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    UserModel me;

    @Before
    public void up() throws Exception {
        Stand.up();
        // Every test starts from this nickname; the password tests assume secret1 as the starting
        // password.
        me = user("13900000002", "老名字");
        SolbeTiaApplication.getInstance().setUser(me);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * `setup` runs the activity through create, start and resume, so its first requests are sent
     * before the caller's waits begin.
     */
    static Activity open(Class<? extends Activity> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    static void toast(String t) throws Exception {
        // Polls the latest toast only; a toast with the same text shown earlier would pass at
        // once, so callers expect a different text each time.
        waitFor(() -> t.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void nicknameAndGenderShowOnReopening() throws Exception {
        // Changes nickname, gender and city, then checks that a newly opened screen shows all
        // three.
        Activity edit = open(ActivityEditInformation.class);
        waitFor(() -> "老名字".equals(text(edit, R.id.tv_user_name)));
        edit.findViewById(R.id.rl_user_name).performClick();
        assertEquals(UserNameActivity.class.getName(), started());
        // `started` only reports the start, so the name screen is opened separately.
        Activity name = open(UserNameActivity.class);
        type(name.getWindow().getDecorView(), R.id.et_user_name, "新名字");
        name.findViewById(R.id.iv_save).performClick();
        waitFor(name::isFinishing);
        edit.findViewById(R.id.rb_sex_women).performClick();
        // Choosing women must clear men, since only one gender may be checked at a time.
        assertFalse(((RadioButton) edit.findViewById(R.id.rb_sex_men)).isChecked()); // one gender checked at a time
        // Picking women must store the backend's gender as true.
        waitFor(() -> call("GET", "users/detail", me.authentication_token).getAsJsonObject("user").get("gender").getAsBoolean());
        edit.findViewById(R.id.rl_city).performClick(); // pick the first city
        Dialog city = ShadowDialog.getLatestDialog();
        // The picker's displayed values appear only once the city data has loaded, so confirming
        // earlier could pick nothing.
        waitFor(() -> ((NumberPicker) city.findViewById(R.id.np_province)).getDisplayedValues() != null);
        city.findViewById(R.id.tv_sure).performClick();
        // Confirming must store a city detail on `me`.
        waitFor(() -> me.getCityDetail() != null);

        Activity again = open(ActivityEditInformation.class);
        waitFor(() -> "新名字".equals(text(again, R.id.tv_user_name)) && ((RadioButton) again.findViewById(R.id.rb_sex_women)).isChecked());
        assertEquals(text(edit, R.id.tv_city), text(again, R.id.tv_city)); // the picked city shows again
        assertEquals(again.findViewById(R.id.rl_user_name), again.findViewById(R.id.tv_user_name).getParent()); // the name stands in its label's row
    }

    @Test
    public void profileTaskAnswersAreSaved() throws Exception {
        // Answers the profile task and checks the stored values; answer ids are not stored values,
        // as income_3 stores 3 but risk_2 stores 1 and experience_2 stores 2.
        Activity task = open(PerfectInfoTaskActivity.class);
        task.findViewById(R.id.experience_2).performClick();
        task.findViewById(R.id.income_3).performClick();
        ArrayList<View> forex = new ArrayList<>();
        // `findViewsWithText` collects every view whose text contains the word, and the first one
        // found is clicked.
        task.getWindow().getDecorView().findViewsWithText(forex, "外汇", View.FIND_VIEWS_WITH_TEXT);
        forex.get(0).performClick();
        task.findViewById(R.id.risk_2).performClick();
        task.findViewById(R.id.next_step).performClick();
        // Waits on income, the stored field checked first, before reading the other answers.
        waitFor(() -> me.annual_income == 3);
        assertEquals(1, me.tolerable_risk);
        assertEquals("2 外汇", me.exp + " " + me.user_cties.get(0).name);
        // the profile rows shown after the answers open what the screen's click switch names
        assertTrue(task.findViewById(R.id.name_layout).isShown());
        task.findViewById(R.id.name_layout).performClick();
        assertEquals(UserNameActivity.class.getName(), started());
    }

    @Test
    public void nicknameRules() throws Exception {
        // Creates a second user so that name is already taken.
        user("13900000003", "别人");
        Activity name = open(UserNameActivity.class);
        View root = name.getWindow().getDecorView();
        // Each case pairs typed text with its expected toast: empty, one character, a refused
        // name, and a taken name.
        String[][] cases = {{"", name.getString(R.string.user_name_cant_be_blank)}, {"a", name.getString(R.string.user_name_at_least_2)},
                {"exb大师", "此昵称不可用，请更换"}, {"别人", "该昵称已被使用"}};
        for (String[] c : cases) {
            type(root, R.id.et_user_name, c[0]);
            name.findViewById(R.id.iv_save).performClick();
            toast(c[1]);
        }
        // No rejected name may close the screen.
        assertTrue(!name.isFinishing());
    }

    @Test
    public void passwordPhoneAndEmailChangeAndShowOnReopening() throws Exception {
        Activity sec = open(AccountSecurityActivity.class);
        waitFor(() -> "13900000002".equals(text(sec, R.id.aas_fl_phone)));

        sec.findViewById(R.id.aas_fl_pswContainer).performClick();
        assertEquals(UpdatePasswordActivity.class.getName(), started());
        Activity pw = open(UpdatePasswordActivity.class);
        View root = pw.getWindow().getDecorView();
        type(root, R.id.aup_tv_oldPsw, "secret1");
        type(root, R.id.aup_tv_newPsw, "secret2");
        type(root, R.id.aup_tv_rePswPsw, "secret2");
        pw.findViewById(R.id.aup_b_commit).performClick();
        waitFor(pw::isFinishing);
        // Logging in with the new password confirms the backend took it.
        call("POST", "users/login", null, "login", "13900000002", "password", "secret2");

        sec.findViewById(R.id.aas_fl_phoneContainer).performClick();
        assertEquals(UpdatePhoneActivity.class.getName(), started());
        Activity ph = open(UpdatePhoneActivity.class);
        root = ph.getWindow().getDecorView();
        type(root, R.id.aup_et_phone, "13900000004");
        ph.findViewById(R.id.aup_csb_code).performClick();
        // The backend keeps the last code sent to each phone or address, which the test types
        // back.
        waitFor(() -> Backend.lastCode("13900000004") != null);
        type(root, R.id.aup_et_code, Backend.lastCode("13900000004"));
        // The phone change asks for the password, which by now is the new one, so this step must
        // run after the password change.
        type(root, R.id.aup_et_checkPsw, "secret2");
        ph.findViewById(R.id.aup_csb_commit).performClick();
        waitFor(ph::isFinishing);
        // After the phone change, the app user's token and `Constants.token` must be the same
        // token.
        assertEquals(SolbeTiaApplication.getInstance().getUserModel().authentication_token, Constants.token); // the one the change returned

        sec.findViewById(R.id.aas_fl_emailContainer).performClick();
        assertEquals(ActivityCheckEmail.class.getName(), started());
        Activity em = open(ActivityCheckEmail.class);
        root = em.getWindow().getDecorView();
        type(root, R.id.et_email, "me@mail.test");
        em.findViewById(R.id.get_security_code).performClick();
        waitFor(() -> Backend.lastCode("me@mail.test") != null);
        type(root, R.id.security_code, Backend.lastCode("me@mail.test"));
        em.findViewById(R.id.btn_check).performClick();
        waitFor(em::isFinishing);

        Activity again = open(AccountSecurityActivity.class);
        // Both changes must be read back from the backend by a new screen.
        waitFor(() -> "13900000004".equals(text(again, R.id.aas_fl_phone)) && "me@mail.test".equals(text(again, R.id.aas_fl_email)));
    }

    @Test
    public void passwordChangeRules() throws Exception {
        Activity pw = open(UpdatePasswordActivity.class);
        View root = pw.getWindow().getDecorView();
        // Each case holds old, new and repeated password and the toast expected: empty old
        // password, mismatched repeat, and a wrong old password.
        String[][] cases = {{"", "secret2", "secret2", "旧密码为空，请检查！"}, {"secret1", "secret2", "secret3", "新密码和确认密码不一致，请确认"},
                {"wrong11", "secret2", "secret2", "旧密码错误，请确认！"}};
        for (String[] c : cases) {
            type(root, R.id.aup_tv_oldPsw, c[0]);
            type(root, R.id.aup_tv_newPsw, c[1]);
            type(root, R.id.aup_tv_rePswPsw, c[2]);
            pw.findViewById(R.id.aup_b_commit).performClick();
            toast(c[3]);
        }
        // Logging in with the first password shows none of the rejected attempts changed it.
        call("POST", "users/login", null, "login", "13900000002", "password", "secret1");
    }

    @Test
    public void realNameIsSentAndShownButTheRealPersonCheckNeverPasses() throws Exception {
        Activity rn = open(ActivityRealnameAuthentication.class);
        View root = rn.getWindow().getDecorView();
        type(root, R.id.et_real_name, "张三");
        type(root, R.id.et_id_no, "12345");
        rn.findViewById(R.id.btn_complete_verification).performClick();
        // A five-digit id number is refused with a toast, and the screen stays open for a second
        // try.
        toast("身份证号码格式错误");
        type(root, R.id.et_id_no, "11010119900307123X");
        rn.findViewById(R.id.btn_complete_verification).performClick();
        waitFor(rn::isFinishing);
        // The backend must hold the id number exactly as typed.
        assertEquals("11010119900307123X", call("GET", "identities/info", me.authentication_token).getAsJsonObject("identity").get("id_num").getAsString());

        // Drains the screen started by finishing the form, so the checks below read only what the
        // kyc row starts.
        started();
        Activity sec = open(AccountSecurityActivity.class);
        waitFor(() -> "请先实人认证".equals(text(sec, R.id.aas_fl_kyc2_video)));
        assertEquals("未认证", text(sec, R.id.aas_fl_kyc2));
        // Notification policy access is granted before the kyc row is clicked.
        shadowOf((NotificationManager) sec.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        sec.findViewById(R.id.aas_fl_kycContainer).performClick();
        Intent bridge = last();
        // The kyc row starts an activity whose class name ends in BridgeActivity, built below from
        // that name with `screen`.
        assertTrue(bridge.getComponent().getClassName().endsWith(".BridgeActivity"));
        Robolectric.buildActivity(screen("BridgeActivity"), bridge).setup();
        // In this setup the bridge reports failure as a toast.
        toast("认证失败");

        // Approval on the backend changes both rows of a newly opened security screen.
        Backend.approveIdentity("13900000002");
        Activity again = open(AccountSecurityActivity.class);
        waitFor(() -> "已认证".equals(text(again, R.id.aas_fl_kyc2)) && "去认证".equals(text(again, R.id.aas_fl_kyc2_video)));
    }

    /** Records both clips, merges them, puts the merged clip to storage and submits the check. */
    @Test
    public void videoCheckRunsItsStepsToTheUpload() throws Exception {
        // The identity is submitted and approved first, so the video row offers the check.
        call("POST", "identities", me.authentication_token, "name", "张三", "id_num", "11010119900307123X");
        Backend.approveIdentity("13900000002");
        // Camera, microphone and storage permissions are granted up front, so recording starts
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity sec = open(AccountSecurityActivity.class);
        waitFor(() -> "去认证".equals(text(sec, R.id.aas_fl_kyc2_video)));
        sec.findViewById(R.id.aas_fl_kycContainer_video).performClick();
        assertEquals(VideoKycActivity.class.getName(), started());
        VideoKycActivity kyc = Robolectric.buildActivity(VideoKycActivity.class).setup().get();
        // The check's identity data must load before the first step.
        waitFor(() -> kyc.getAdvancedIdentity() != null);
        // Two passes record the two clips; each pass moves from the prompt container to the
        // recording container and then to Next.
        for (int step = 0; step < 2; step++) {
            waitFor(() -> kyc.findViewById(R.id.fvkp_incl_continer) != null);
            assertTrue(kyc.findViewById(R.id.iavk_iv_record).getHeight() > 0); // the Record control can be seen
            kyc.findViewById(R.id.iavk_iv_record).performClick();
            // Idling the main looper lets the switch to the recording screen run before its Record
            // control is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            View record = kyc.findViewById(R.id.fvkr_incl_continer).findViewById(R.id.iavk_iv_record);
            record.performClick();
            // Recording runs on real time, so the thread sleeps 1.1 seconds between the start and
            // stop clicks.
            Thread.sleep(1100);
            record.performClick();
            waitFor(() -> kyc.findViewById(R.id.fvkr_btv_next) != null);
            kyc.findViewById(R.id.fvkr_btv_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the second clip, the last started intent opens the upload screen, which is built
        // from that same intent.
        Intent upload = last();
        assertEquals(VideoKycUploadActivity.class.getName(), upload.getComponent().getClassName());
        Activity up = Robolectric.buildActivity(VideoKycUploadActivity.class, upload).setup().get();
        // Waits for the upload button's text before tapping it.
        waitFor(() -> "开始上传".equals(text(up, R.id.avku_btv_update)));
        up.findViewById(R.id.avku_btv_update).performClick();
        waitFor(up::isFinishing);
        Activity again = open(AccountSecurityActivity.class);
        // A successful upload leaves the video check under review.
        waitFor(() -> "正在审核".equals(text(again, R.id.aas_fl_kyc2_video)));
    }
}
