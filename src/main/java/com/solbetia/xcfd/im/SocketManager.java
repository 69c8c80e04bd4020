/*
 * Keeps one OkHttp WebSocket to the IM server open for the logged-in user. connect() starts a
 * retry loop whose observable emits at once and again after each 10-second timeout. Each emission
 * is handled on the main thread and calls connectIM unless the status is already connected.
 * Listener callbacks arrive on OkHttp threads: text frames go straight to ImParser, while open,
 * close and failure are relayed through SocketHandler to the looper of the thread that built the
 * manager. There each event updates the shared SocketStatus and posts it on RxBus; opening stops
 * the loop and a failure may restart it.
 */
package com.solbetia.xcfd.im;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.solbetia.app.ApiUrls;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.im.base.SocketStatus;
import com.solbetia.xcfd.im.parse.ImParser;
import com.solbetia.xcfd.im.util.TopicHelp;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.util.DeviceInfo;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.NetworkUtil;
import com.solbetia.xcfd.util.NetworkUtils2;
import com.solbetia.xcfd.util.RxBus;
import org.apache.commons.lang3.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class SocketManager {

    public static String TAG = "ImSocket";
    private OkHttpClient client;
    private Request imRequest;
    private WebSocket imSocket;
    private SocketHandler handler;
    /**
     * Shared mutable status; refreshStatus reposts this same instance on RxBus after every change.
     */
    public SocketStatus socketStatus = new SocketStatus();
    /**
     * Codes carried in handler messages from the listener callbacks to SocketHandler.
     */
    private static final int ON_OPEN = 0;
    private static final int ON_MESSAGE = 1;
    private static final int ON_CLOSED = 2;
    private static final int ON_FAILURE = 3;

    /**
     * Holder idiom: the JVM creates the instance lazily, exactly once, on the first get().
     */
    private static class SockManagerHold {
        static SocketManager manager = new SocketManager();
    }

    public static SocketManager get() {
        return SockManagerHold.manager;
    }

    public SocketManager() {
        // Connect, read and write time out after 10 seconds, and pingInterval makes OkHttp send a
        // WebSocket ping every 120 seconds.
        client = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .pingInterval(120, TimeUnit.SECONDS)
                .build();
        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // that thread must have one.
        handler = new SocketHandler(this);
    }

    /**
     * Does nothing without a logged-in user; otherwise starts the retry loop, or leaves a running
     * one alone.
     */
    public void connect() {
        UserModel user = SolbeTiaApplication.getInstance().getUserModel();
        if (user == null)
            return;
        startConnect();
    }

    private Disposable connectDisposable;
    private Observable<String> connectObservable;

    /**
     * Synchronized on the manager so callers share one connectObservable. A live subscription is
     * left untouched, so repeated calls don't stack loops.
     */
    private synchronized void startConnect() {
        if (connectObservable == null) {
            // emits once per attempt; a timeout re-subscribes through retry()
            connectObservable = Observable.create((ObservableEmitter<String> e) -> {
                e.onNext("connect");
            }).timeout(10, TimeUnit.SECONDS).retry();
        }

        // A new subscription is made only after stopConnect or close has disposed the previous
        // one.
        if (connectDisposable == null || connectDisposable.isDisposed())
            connectDisposable = connectObservable
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((data) -> {
                        // The loop keeps ticking until onOpen disposes it, so this check skips
                        // ticks while the socket is up.
                        if (!socketStatus.isConnected())
                            connectIM();
                    });
    }

    private void stopConnect() {
        if (connectDisposable != null)
            connectDisposable.dispose();
    }

    /**
     * Returns early without a token, or when SocketStatus reports that no connect is needed.
     * Otherwise it marks CONNECTING and opens a new socket with the cached request.
     */
    private void connectIM() {
        UserModel user = SolbeTiaApplication.getInstance().getUserModel();
        if (user == null || TextUtils.isEmpty(user.th_user_token))
            return;
        Logger.logDebug(TAG, "connectIM:Status= " + socketStatus.status);
        if (!socketStatus.needConnect())
            return;
        refreshStatus("CONNECTING");
        String token = user.th_user_token;
        // The request and its header are built once and reused on every retry until close() clears
        // imRequest, so a changed token is sent only after close().
        if (imRequest == null)
            imRequest = getRequest(token);
        imSocket = client.newWebSocket(imRequest, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                handler.sendEmptyMessage(ON_OPEN);
                // Topic lists are requested on OkHttp's thread straight away, without waiting for
                // the handler to set CONNECTED.
                TopicHelp.listTopics();
                TopicHelp.listTopPersonalLiveTopics();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                // Text frames are parsed here on the OkHttp reader thread, not through the
                // handler.
                ImParser.fix2Object(text);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                handler.sendEmptyMessage(ON_CLOSED);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                // Stored before the message is sent so that onFailure reads this failure's cause.
                throwable = t;
                handler.sendEmptyMessage(ON_FAILURE);
            }
        });
    }

    private static class SocketHandler extends Handler {
        WeakReference<SocketManager> weakReference;

        SocketHandler(SocketManager manager) {
            weakReference = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Falls back to the singleton if the weak reference has been cleared.
            SocketManager manager = weakReference.get();
            if (manager == null)
                manager = SocketManager.get();
            switch (msg.what) {
                case ON_OPEN:
                    manager.onOpen();
                    break;
                case ON_CLOSED:
                    manager.onClosed();
                    break;
                case ON_FAILURE:
                    manager.onFailure();
                    break;
                case ON_MESSAGE:
                    manager.onMessage();
                    break;
            }
        }
    }

    /**
     * Sets the status and republishes it. close() sets CLOSED directly, so it posts no event.
     */
    private void refreshStatus(String status) {
        socketStatus.setStatus(status);
        RxBus.getInstance().post(SocketStatus.class, socketStatus);
    }

    private String mDeviceId;
    private String mOsVersion;

    /**
     * With a token, the Sec-WebSocket-Protocol header is the token followed by seven
     * comma-separated fields: the fixed strings 4.0.2 and Android, OS version, device id, network
     * type, operator and device name. For example, with token t and no known carrier it becomes
     * t,4.0.2,Android,os,id,net,NA,name. Without a token the request carries only the URL.
     */
    private Request getRequest(String token) {
        Request.Builder builder = new Request.Builder();
        builder.url(ApiUrls.imUrl);
        if (!TextUtils.isEmpty(token)) {
            // OS version and device id are read once and cached. Only device id and network type
            // fall back to NA, so an empty OS version stays empty in the header.
            if (TextUtils.isEmpty(mOsVersion))
                mOsVersion = DeviceInfo.getOsVersion();
            if (TextUtils.isEmpty(mDeviceId))
                mDeviceId = DeviceInfo.getDeviceId();
            String runningNetwork = NetworkUtil.getNetworkType();
            String operator = getOperatorName();
            if (TextUtils.isEmpty(mDeviceId))
                mDeviceId = "NA";
            if (TextUtils.isEmpty(runningNetwork))
                runningNetwork = "NA";
            // Brand and model are converted with Pinyin.toPinyin using an empty separator.
            String name = com.github.promeg.pinyinhelper.Pinyin.toPinyin(Build.BRAND + " " + Build.MODEL, "");
            builder.header("Sec-WebSocket-Protocol", token + String.format(",%s,%s,%s,%s,%s,%s,%s", "4.0.2", "Android", mOsVersion, mDeviceId, runningNetwork, operator, name));
        }
        return builder.build();
    }

    /**
     * Maps the carrier name by substring, checked in this order, to CN_NET, CN_UNICOM or
     * CN_MOBILE. An unmatched or null name gives NA.
     */
    private String getOperatorName() {
        String operator = NetworkUtil.getOperatorName();
        if (operator != null) {
            if (operator.contains("电信")) {
                operator = "CN_NET";
            } else if (operator.contains("联通")) {
                operator = "CN_UNICOM";
            } else if (operator.contains("移动")) {
                operator = "CN_MOBILE";
            } else {
                operator = "NA";
            }
        } else {
            operator = "NA";
        }
        return operator;
    }

    public WebSocket getImSocket() {
        return imSocket;
    }

    /**
     * Sends close code 1001 (going away) and sets CLOSED without an RxBus post. Clearing imRequest
     * makes the next connectIM rebuild the header, and disposing the loop stops further attempts.
     */
    public void close() {
        if (imSocket != null)
            imSocket.close(1001, "手动关闭");
        socketStatus.setStatus("CLOSED");
        imSocket = null;
        imRequest = null;
        if (connectDisposable != null)
            connectDisposable.dispose();
    }

    public void onOpen() {
        // Disposing the loop first stops any further connect ticks once the socket is open.
        stopConnect();
        refreshStatus("CONNECTED");
    }

    public void onMessage() {
    }

    public void onClosed() {
        refreshStatus("CLOSED");
    }

    private Throwable throwable;

    /**
     * A failure whose message contains 423 ends the loop. Any other failure calls startConnect
     * only while the network is available, and that call adds nothing if the loop is still running
     * because the socket never opened.
     */
    public void onFailure() {
        refreshStatus("FAILED");
        if (throwable != null && StringUtils.contains(throwable.getMessage(), "423")) {
            stopConnect();
        } else {
            if (NetworkUtils2.isNetworkAvailable())
                startConnect();
        }
    }
}
