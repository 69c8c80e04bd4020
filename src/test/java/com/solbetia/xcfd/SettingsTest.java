/*
 * Tests for the settings screens: the push switch, night skin, cache clearing, the about page,
 * feedback, update offer and download, and logout. Every test starts with Stand.up, which resets
 * the backend. When a test needs an account, signIn and api create it by talking to the backend
 * directly over OkHttp instead of through the app's own client. Screens are opened with open(),
 * started intents are taken with nextStarted(), and asynchronous effects are awaited with
 * AccountTest.waitFor.
 */
package com.solbetia.xcfd;

import static com.solbetia.xcfd.AccountTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solbetia.app.R;
import com.solbetia.app.AppConfig;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.event.EmptyEvent;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.activity.AboutActivity;
import com.solbetia.xcfd.ui.activity.ApkUpdaterActivity;
import com.solbetia.xcfd.ui.activity.FeedbackActivity;
import com.solbetia.xcfd.ui.activity.SetPushActivity;
import com.solbetia.xcfd.ui.activity.SettingActivity;
import com.solbetia.xcfd.ui.activity.kt.SkinSetActivity;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;
import com.solbetia.xcfd.util.DownloadUtil;
import com.solbetia.xcfd.util.PrefUtils;
import com.solbetia.xcfd.util.RxBus;
import com.solbetia.xcfd.util.VersionChecker;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.disposables.Disposable;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set in up() for each test, since Robolectric provides a fresh application per test.
     */
    Application app;

    @Before
    public void up() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Stand.up();
    }

    /** A user registered at the stand-in and signed in, as the login screen leaves the app. */
    static UserModel signIn(String phone) throws Exception {
        // Asking for a code makes the backend record one, which Backend.lastCode then returns for
        // registration.
        api("POST", "users/send_code", "phone=" + phone, null);
        JsonObject u = api("POST", "users", "phone=" + phone + "&code=" + Backend.lastCode(phone) + "&password=secret1", null);
        UserModel user = new Gson().fromJson(u.get("user"), UserModel.class);
        // Registration alone does not sign the app in; setting the user here leaves the app in the
        // same state as after a login.
        SolbeTiaApplication.getInstance().setUser(user);
        return user;
    }

    /**
     * Builds the URL from Backend.base() plus "/api/" plus path. The token header is sent only
     * when token is non-null. The reply body must be a JSON object, otherwise parsing throws.
     */
    static JsonObject api(String method, String path, String form, String token) throws Exception {
        Request.Builder b = new Request.Builder().url(Backend.base() + "/api/" + path);
        if (token != null) b.header("X-Access-Token", token);
        // A null form sends no body, which OkHttp requires for GET; POST needs a body, so POST
        // calls must pass a form.
        b.method(method, form == null ? null : RequestBody.create(MediaType.get("application/x-www-form-urlencoded"), form));
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }

    /**
     * setup() carries the activity through create, start and resume, so its views exist on return;
     * i may be null.
     */
    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    Intent nextStarted() {
        // Each call consumes one recorded intent and returns null once none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushSwitchIsSavedAndKept() throws Exception {
        UserModel user = signIn("13800000001");
        SetPushActivity push = open(SetPushActivity.class, null);
        push.findViewById(R.id.switch_private_msg).performClick();
        waitFor(() -> {
            try {
                // Both the in-memory user and the backend record must show the switch off, so the
                // change is made locally and also saved remotely.
                return !user.message_switch && !api("GET", "users/detail", null, user.authentication_token).getAsJsonObject("user").get("message_switch").getAsBoolean();
            } catch (Exception e) {
                return false;
            }
        });
        SetPushActivity again = open(SetPushActivity.class, null);
        // A second screen reads the stored state anew and must show the switch unchecked.
        waitFor(() -> !((android.widget.Checkable) again.findViewById(R.id.switch_private_msg)).isChecked());
    }

    @Test
    public void skinSwitchesToNightAndBack() throws Exception {
        // The day colour is captured first so the switch back can be compared against it.
        int day = SkinManager.getSkinColor(app, R.color.txt_bar_skin);
        SkinSetActivity skin = open(SkinSetActivity.class, null);
        skin.findViewById(R.id.ass_sb_open).performClick();
        // Idling runs the work the click posted to the main thread; the preference and the finish
        // are checked only after that.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SPUtils.getInstance().getBoolean("SKIN_NIGHT", false));
        assertTrue(skin.isFinishing());
        int night = SkinManager.getSkinColor(app, R.color.txt_bar_skin);
        assertEquals(app.getColor(R.color.txt_bar_skin_night), night);

        // Clicking the same switch in a new screen toggles the skin back to day.
        SkinSetActivity back = open(SkinSetActivity.class, null);
        back.findViewById(R.id.ass_sb_open).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SPUtils.getInstance().getBoolean("SKIN_NIGHT", false));
        assertEquals(day, SkinManager.getSkinColor(app, R.color.txt_bar_skin));
    }

    @Test
    public void cacheIsCleared() throws Exception {
        File dir = new File(AppConfig.videoCacheDir);
        dir.mkdirs();
        File cached = new File(dir, "v1.mp4");
        Files.write(cached.toPath(), new byte[1024]);
        AtomicBoolean realmCleared = new AtomicBoolean();
        // The subscription is made before the click so the EmptyEvent the clearing posts cannot be
        // missed.
        Disposable d = RxBus.getInstance().toObservable(EmptyEvent.class).subscribe(e -> realmCleared.set(true));
        SettingActivity settings = open(SettingActivity.class, null);
        settings.findViewById(R.id.clean_cache).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cached.exists());
        // The size label is recomputed after clearing; with the 1 KiB file gone it reads "0.00M".
        assertEquals("0.00M", ((TextView) settings.findViewById(R.id.cache_size)).getText().toString());
        // Clearing goes on in background threads (Realm, and Glide's start); waiting for them keeps them out of the next test
        waitFor(realmCleared::get);
        // Disposing keeps this subscriber from receiving bus events in later tests.
        d.dispose();
        Glide.get(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutShowsVersion() {
        AboutActivity about = open(AboutActivity.class, null);
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().contains("4.0.2"));
    }

    @Test
    public void feedbackNeedsTextAndTypeThenIsSent() throws Exception {
        signIn("13800000002");
        FeedbackActivity feedback = open(FeedbackActivity.class, null);
        View send = feedback.findViewById(R.id.tv_toolbar_options);
        send.performClick();
        assertEquals("请输入不少于5个字的描述", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.edit_text)).setText("下单后持仓没有刷新");
        send.performClick();
        assertEquals("请选择你想反馈的类型", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) feedback.findViewById(R.id.line_wrap)).getChildAt(0).performClick();
        send.performClick();
        assertEquals(app.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        // Sent feedback is recorded as CrashReport user data: TAG holds the label of the chosen
        // type (the first chip), comment holds the text, and the scene tag id is checked as well.
        assertEquals("交易", CrashReport.getUserData(app, "TAG"));
        assertEquals("下单后持仓没有刷新", CrashReport.getUserData(app, "comment"));
        assertEquals(74803, CrashReport.getUserSceneTagId(app));
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        // These 14 bytes are what the backend serves for version 4.1.0.
        byte[] apk = "PK-new-release".getBytes();
        // The app keeps its files folder in a static field; a fresh process reads this test's one.
        java.lang.reflect.Field dir = DownloadUtil.class.getDeclaredField("cachedDownloadDir");
        dir.setAccessible(true);
        dir.set(null, null);
        Backend.publishApk("4.1.0", "修复问题\r\n更快的行情", apk);
        SettingActivity settings = open(SettingActivity.class, null);
        VersionChecker.getInstance().checkVersion(settings);
        Intent[] offered = new Intent[1];
        // offered is a one-slot array so the lambda can store into it. Once an intent is held, the
        // short circuit stops further polls from consuming more intents.
        waitFor(() -> offered[0] != null || (offered[0] = nextStarted()) != null);
        assertEquals(ApkUpdaterActivity.class.getName(), offered[0].getComponent().getClassName());
        ApkUpdaterActivity updater = open(ApkUpdaterActivity.class, offered[0]);
        File file = new File(DownloadUtil.getInstance().getApkPath("4.1.0"));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "PK-".getBytes()); // an earlier download stopped here; the server ignores Range and sends all
        updater.findViewById(R.id.aul_b_update).performClick();
        // Appending would give 3 + 14 = 17 bytes. The equality check below passes only if the
        // 3-byte partial file is replaced by exactly the served 14 bytes.
        waitFor(() -> file.length() >= apk.length);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The second click must come after the finished flag is set, because only then does the
        // same button start installing instead of downloading.
        waitFor(PrefUtils::isApkDownloadFinished);
        updater.findViewById(R.id.aul_b_update).performClick();
        // The install intent carries a content: URI rather than a file path.
        assertEquals("content", nextStarted().getData().getScheme());
    }

    @Test
    public void dismissedVersionIsOnlyOfferedWhenAsked() throws Exception {
        Backend.publishApk("4.1.0", "", new byte[8]);
        SettingActivity settings = open(SettingActivity.class, null);
        VersionChecker.getInstance().checkVersion(settings);
        Intent[] offered = new Intent[1];
        waitFor(() -> offered[0] != null || (offered[0] = nextStarted()) != null);
        ApkUpdaterActivity updater = open(ApkUpdaterActivity.class, offered[0]);
        updater.findViewById(R.id.aul_iv_close).performClick();
        assertTrue(updater.isFinishing());
        // Closing the dialog stores the dismissed version under UPDATE_DISMISSDIALOG.
        assertEquals("4.1.0", PrefUtils.getString("UPDATE_DISMISSDIALOG"));

        // An automatic check must now stay silent. With nothing to wait for, the looper is pumped
        // for about a second (20 × 50 ms) before asserting that no screen was started.
        VersionChecker.getInstance().checkVersion(settings);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(nextStarted());

        SettingActivity again = open(SettingActivity.class, null);
        // The holder is cleared so the wait below cannot be satisfied by the earlier intent.
        offered[0] = null;
        // A check asked for through the button offers the version even though it was dismissed.
        again.findViewById(R.id.check_new_version).performClick();
        waitFor(() -> offered[0] != null || (offered[0] = nextStarted()) != null);
        assertEquals(ApkUpdaterActivity.class.getName(), offered[0].getComponent().getClassName());
    }

    @Test
    public void logoutReturnsToVisitor() throws Exception {
        UserModel user = signIn("13800000003");
        SettingActivity settings = open(SettingActivity.class, null);
        settings.findViewById(R.id.logout).performClick();
        assertNull(SolbeTiaApplication.getInstance().getUserModel());
        // The screen finishes with result code 200 for the activity that opened it.
        assertEquals(200, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        assertEquals("", PrefUtils.getString(app.getString(R.string.key_user)));
        waitFor(() -> {
            try {
                // Logout also ends the session on the backend, asynchronously: once the old
                // token's detail reply has no "user", the token no longer works.
                return !api("GET", "users/detail", null, user.authentication_token).has("user");
            } catch (Exception e) {
                return false;
            }
        });
    }
}
