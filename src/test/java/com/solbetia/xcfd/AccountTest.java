/*
 * Robolectric tests that drive the login-register screen, the profile step, the settings logout
 * and the forgotten-password screen by typing into fields and clicking views. They then check
 * toasts, started intents and the app's stored user. Server answers arrive asynchronously, so
 * steps that reach the backend are followed by waitFor, while local field checks are asserted at
 * once. call talks to Backend over HTTP directly to read state outside the UI.
 */
package com.solbetia.xcfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.activity.ActivityPhoneForgetPassword;
import com.solbetia.xcfd.ui.activity.LoginRegisterActivity;
import com.solbetia.xcfd.ui.activity.MainActivity;
import com.solbetia.xcfd.ui.activity.PerfectInformationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.Backend;

/** Sign up with phone and code, log out, log in, and reset a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The one number the tests register, through register.
     */
    static final String PHONE = "13900000001";

    @Before
    public void up() throws Exception {
        Stand.up();
    }

    /**
     * Polls the condition up to 300 times, sleeping 50 ms and running queued main-looper tasks
     * each round, about 15 s in all; the last check asserts, so a condition never met fails the
     * test.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** A direct request to the backend stand-in, as another client would make it. */
    static JsonObject call(String method, String path, String token, String... kv) throws Exception {
        FormBody.Builder f = new FormBody.Builder();
        // kv must hold alternating names and values, e.g. "phone", PHONE becomes the field
        // phone=PHONE.
        for (int i = 0; i < kv.length; i += 2) f.add(kv[i], kv[i + 1]);
        // GET goes without a body, as OkHttp refuses one there; every other method sends the form,
        // even when it is empty.
        Request.Builder b = new Request.Builder().url(Backend.base() + "/api/" + path).method(method, method.equals("GET") ? null : f.build());
        if (token != null) b.header("X-Access-Token", token);
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            String s = r.body().string();
            // A non-2xx answer fails the test with the body text as its message.
            assertTrue(s, r.isSuccessful());
            return JsonParser.parseString(s).getAsJsonObject();
        }
    }

    /** Signs phone up by its code as name (with the more fields given, e.g. an invitation code). */
    static UserModel user(String phone, String name, String... more) throws Exception {
        // A code is requested first so that Backend.lastCode has one to return for the sign-up
        // form.
        call("POST", "users/send_code", null, "phone", phone);
        java.util.List<String> kv = new java.util.ArrayList<>(java.util.Arrays.asList("phone", phone, "phone_code", Backend.lastCode(phone),
                "password", "secret1", "username", name));
        kv.addAll(java.util.Arrays.asList(more));
        // Reads the user object of the answer into the app's own model.
        return new Gson().fromJson(call("POST", "users", null, kv.toArray(new String[0])).get("user"), UserModel.class);
    }

    /** A screen of another job, looked up by name so that this file compiles without it. */
    static Class<? extends Activity> screen(String name) throws Exception {
        return Class.forName("com.solbetia.xcfd.ui.activity." + name).asSubclass(Activity.class);
    }

    static View page(Activity a, int i) {
        // Index 0 of the pager is the login page and 1 the register page, going by how login and
        // register use them.
        return ((FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter()).getItem(i).getView();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The last activity started since the previous call. */
    static Intent last() {
        // Robolectric hands out started activities newest first: keep the first, drop the rest.
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        return last;
    }

    static String started() {
        Intent i = last();
        // The class name of that intent's component, or null when nothing was started.
        return i == null ? null : i.getComponent().getClassName();
    }

    static void register(String phone, String password) throws Exception {
        // Drains intents left by earlier steps, so the caller's started() sees only what
        // registering starts.
        started();
        Activity a = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        View reg = page(a, 1);
        type(reg, R.id.phone_edit_text, phone);
        reg.findViewById(R.id.tv_send_security_code).performClick();
        // Asking for a code first opens a captcha dialog, taken here right after the click.
        Dialog captcha = ShadowDialog.getLatestDialog();
        waitFor(() -> Backend.captcha(phone) != null);
        ((EditText) captcha.findViewById(R.id.vcdl_et_input)).setText(Backend.captcha(phone));
        captcha.findViewById(R.id.vudl_btv_go).performClick();
        // Waits both for the SMS code and for the dialog to close, so the code field is filled
        // only after the captcha is accepted.
        waitFor(() -> Backend.lastCode(phone) != null && !captcha.isShowing());
        type(reg, R.id.security_code_edit_text, Backend.lastCode(phone));
        type(reg, R.id.pwd_edit_text, password);
        reg.findViewById(R.id.btn_register).performClick();
        // Registration counts as done once the screen finishes.
        waitFor(() -> a.isFinishing());
    }

    static Activity login(String account, String password) {
        Activity a = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        View login = page(a, 0);
        type(login, R.id.account_edit_text, account);
        type(login, R.id.pwd_edit_text, password);
        login.findViewById(R.id.btn_login).performClick();
        // Returns without waiting: field checks show their toast at once, while a server login
        // must be awaited by the caller.
        return a;
    }

    @Test
    public void registerLogOutLogInAndSeeTheUserInTheSideMenu() throws Exception {
        register(PHONE, "secret1");
        // Registering logs the user in, so the app already holds the new user.
        UserModel user = SolbeTiaApplication.getInstance().getUserModel();
        assertEquals(PHONE, user.phone);
        // A new account is sent to the profile step first.
        assertEquals(PerfectInformationActivity.class.getName(), started());
        Activity info = Robolectric.buildActivity(PerfectInformationActivity.class).setup().get(); // the profile step keeps the gender tapped last
        for (int id : new int[]{R.id.rb_sex_men, R.id.rb_sex_women, R.id.tv_right}) info.findViewById(id).performClick();
        waitFor(info::isFinishing);
        // Reads the stored gender through the API with the user's token; women, tapped last, reads
        // back as true.
        assertTrue(call("GET", "users/detail", user.authentication_token).getAsJsonObject("user").get("gender").getAsBoolean());

        Activity settings = Robolectric.buildActivity(screen("SettingActivity")).setup().get();
        settings.findViewById(R.id.logout).performClick();
        // Logout clears both the stored user and the request token.
        assertNull(SolbeTiaApplication.getInstance().getUserModel());
        assertNull(Constants.token);
        // Drains the intent logout started, so the next started() reports only where the login
        // leads.
        started();

        Activity a = login(PHONE, "secret1");
        waitFor(() -> a.isFinishing());
        assertEquals(user.id, SolbeTiaApplication.getInstance().getUserModel().id);
        assertEquals(SolbeTiaApplication.getInstance().getUserModel().authentication_token, Constants.token);
        assertEquals(MainActivity.class.getName(), started());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The side menu fills in the name asynchronously, so the test waits for it to show the
        // name given at registration.
        waitFor(() -> user.name.equals(((TextView) main.findViewById(R.id.tv_username)).getText().toString()));
    }

    @Test
    public void loginRefusesEmptyFieldsShortAndWrongPasswords() throws Exception {
        register(PHONE, "secret1");
        // Clears the session registration left, so the login screen starts logged out.
        SolbeTiaApplication.getInstance().setUser(null);
        Activity a = login("", "secret1");
        // Field checks run in order: account present, then password present, then at least six
        // characters; each shows its toast synchronously, without waiting.
        assertEquals(a.getString(R.string.user_name_must_not_blank), ShadowToast.getTextOfLatestToast());
        login(PHONE, "");
        assertEquals(a.getString(R.string.pwd_must_not_blank), ShadowToast.getTextOfLatestToast());
        login(PHONE, "123");
        assertEquals(a.getString(R.string.pwd_at_least_6), ShadowToast.getTextOfLatestToast());
        Activity wrong = login(PHONE, "secret2");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login keeps the screen open and stores no user.
        assertTrue(!wrong.isFinishing() && SolbeTiaApplication.getInstance().getUserModel() == null);
    }

    @Test
    public void forgottenPasswordIsResetByCodeAndTheNewOneWorks() throws Exception {
        register(PHONE, "secret1");
        SolbeTiaApplication.getInstance().setUser(null);
        Activity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        page(login, 0).findViewById(R.id.tv_forget_pwd).performClick();
        assertEquals(ActivityPhoneForgetPassword.class.getName(), started());
        Activity f = Robolectric.buildActivity(ActivityPhoneForgetPassword.class).setup().get();
        View root = f.getWindow().getDecorView();
        for (int id : new int[]{R.id.et_phone, R.id.et_security, R.id.et_newpassword}) assertTrue(((EditText) root.findViewById(id)).getHint().length() > 0); // each field says what to type

        type(root, R.id.et_phone, "13900000009");
        f.findViewById(R.id.forget_security_code).performClick();
        // An unregistered number is refused by the server as soon as a code is asked for.
        waitFor(() -> f.getString(R.string.phone_number_is_not_registered).equals(ShadowToast.getTextOfLatestToast()));

        type(root, R.id.et_phone, PHONE);
        f.findViewById(R.id.forget_security_code).performClick();
        waitFor(() -> f.getString(R.string.security_code_sent_please_note).equals(ShadowToast.getTextOfLatestToast()));
        // Types a code certain to differ from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(root, R.id.et_security, "000000".equals(Backend.lastCode(PHONE)) ? "111111" : "000000");
        type(root, R.id.et_newpassword, "newpass1");
        f.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The real code resets the password and closes the screen.
        type(root, R.id.et_security, Backend.lastCode(PHONE));
        f.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> f.isFinishing());

        Activity old = login(PHONE, "secret1");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        Activity a = login(PHONE, "newpass1");
        waitFor(() -> a.isFinishing() && SolbeTiaApplication.getInstance().getUserModel() != null);
        // The screen tried with the old password stays open.
        assertTrue(!old.isFinishing());
    }
}
