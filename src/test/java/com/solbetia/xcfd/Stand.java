package com.solbetia.xcfd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.solbetia.app.AppConfig;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserDetailModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.net.config.ConfigUrlManager;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.trade.ProductStorage;
import com.solbetia.xcfd.trade.SessionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.Backend;

/** Test harness: the backend stand-in running, emptied, and the app pointed at it through its own cached URL config. */
public final class Stand {
    /**
     * Order matters: the backend is emptied after it starts, and the app reads its cached URL only
     * after pointApp has pointed it at this backend.
     */
    public static void up() throws Exception {
        Backend.start();
        Backend.reset();
        Backend.pointApp(RuntimeEnvironment.getApplication());
        ConfigUrlManager.getInstance().applyCachedUrl();
        freeMainThreadPoster();
        // A fresh process has no trade sockets: the app's outlive tests here, still open as the last test's user
        // (whom the stand-in has forgotten), so a new user's sockets were never opened. Ends that session as logout does.
        SessionManager.getInstance().reset();
        // Nor a product store still holding an earlier test's realm (whose in-memory store is gone) or its fetch in flight.
        ProductStorage.getInstance().stop();
        // Runs last, so the services the app started meet a reset session and product store.
        runStartedServices();
    }

    /** Runs each service the app has started (SolbeTiaApplication.onCreate starts InitializeService), as Android
     *  would: created, given its start command, and destroyed once it has stopped itself. */
    static void runStartedServices() throws Exception {
        Intent intent;
        // Drains until null; a service started while another runs is picked up on a later round.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ServiceController<? extends Service> service = Robolectric.buildService(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
            // At most 100 pumps of at least 50 ms each, about 5 s. A service that never stops
            // itself is destroyed anyway.
            for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) pump();
            service.destroy();
        }
    }

    /** A fresh process has a fresh event bus. The app's one outlives tests here: when an earlier test's main looper
     *  was reset with the bus's main-thread message in it, the poster waits for that message for ever and no
     *  main-thread event is delivered again. Frees it and drops the events of earlier tests. */
    private static void freeMainThreadPoster() throws Exception {
        java.lang.reflect.Field f = org.greenrobot.eventbus.EventBus.class.getDeclaredField("mainThreadPoster");
        f.setAccessible(true);
        Object poster = f.get(AppConfig.eventBus);
        // Holds the poster's monitor so the queue and the handlerActive flag change together.
        synchronized (poster) {
            java.lang.reflect.Field queue = poster.getClass().getDeclaredField("queue"), active = poster.getClass().getDeclaredField("handlerActive");
            queue.setAccessible(true);
            active.setAccessible(true);
            java.lang.reflect.Method poll = queue.getType().getDeclaredMethod("poll");
            poll.setAccessible(true);
            while (poll.invoke(queue.get(poster)) != null) ;
            // With the flag false, the next main-thread event sends a fresh message to the main
            // looper.
            active.set(poster, false);
        }
    }

    /** Signs phone/password up through the app's UserApi (with the code the stand-in sent), logs in the same way
     *  and sets the user as LoginFragment does; returns it. */
    public static UserModel loginAs(String phone, String password) throws Exception {
        Map<String, Object> p = new HashMap<>();
        p.put("phone", phone);
        UserApi.sendVerificationCode(p, callback(new AtomicReference<>()));
        // Waits about 5 s for the code. If none arrives, null is sent as the code.
        for (int i = 0; i < 100 && Backend.lastCode(phone) == null; i++) pump();
        p.put("code", Backend.lastCode(phone));
        p.put("password", password);
        AtomicReference<UserDetailModel> out = new AtomicReference<>();
        UserApi.register(p, callback(out));
        for (int i = 0; i < 100 && out.get() == null; i++) pump();
        // Cleared so the wait for login is not satisfied by the register reply.
        out.set(null);
        // Login sends only login and password, not the phone and code left from sign-up.
        p.clear();
        p.put("login", phone);
        p.put("password", password);
        UserApi.login(RuntimeEnvironment.getApplication(), callback(out), p);
        for (int i = 0; i < 100 && out.get() == null; i++) pump();
        // If login never answered, out holds null and this throws NullPointerException.
        SolbeTiaApplication.getInstance().setUser(out.get().user);
        return out.get().user;
    }

    /**
     * Records only the body. A call that never reaches onResp leaves the reference null, so the
     * caller's wait runs its full count.
     */
    static <T> ResponseCallback<T> callback(AtomicReference<T> out) {
        return new ResponseCallback<T>() {
            @Override
            public void onResp(T body, HeaderModel headModel) {
                out.set(body);
            }
        };
    }

    /**
     * The sleep gives network threads time to answer; idle then runs what they posted to the main
     * looper.
     */
    static void pump() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
