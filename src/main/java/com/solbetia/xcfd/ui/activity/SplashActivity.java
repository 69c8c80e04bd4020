/*
 * Shows a splash ad image with a three-step countdown on the skip label, then opens MainActivity,
 * unless the user taps the image, which routes to the ad's link instead. start packs the ad
 * entity, a created flag and an optional uri into extras, and getBundleExtras reads them back
 * under the same keys. onCreate binds the views, wires both clicks and starts a one-second
 * interval. The interval ends the screen on its fourth tick, and its disposable is also handed to
 * addDisposable for release by the base class.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.ApiSplash;
import com.solbetia.xcfd.route.RouterService;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends ExtendBaseActivity {
    private ApiSplash.SplashEntity splashEntity;
    Disposable disposable;
    private ImageView splashImage;
    private TextView skipText;

    private String uri;
    private boolean created  = false;

    /**
     * The extra keys must match those read in getBundleExtras, and the entity travels as a
     * Serializable because it is read back with getSerializable.
     */
    public static void start(Context context, ApiSplash.SplashEntity splashEntity,boolean create,String uri) {
        Intent starter = new Intent(context, SplashActivity.class);
        starter.putExtra("KEY_APISPLASH", splashEntity);
        starter.putExtra("KEY_CREATE", create);
        starter.putExtra("KEY_URI", uri);
        context.startActivity(starter);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        splashEntity = (ApiSplash.SplashEntity) extras.getSerializable("KEY_APISPLASH");

        // A missing flag reads as false, so jumpToMain then plays the slide transition instead of
        // none.
        created = extras.getBoolean("KEY_CREATE");

        uri = extras.getString("KEY_URI");
    }

    private void setListeners() {
        skipText.setOnClickListener(this::onSkipClick);
        splashImage.setOnClickListener(this::onAdClick);
    }

    private void onSkipClick(View view) {
        jumpToMain();
    }

    private void onAdClick(View view) {
        // Opens the ad target with its path, title and show flags, then finishes; this path does
        // not start MainActivity or forward uri.
        RouterService.openUrlWithName(mContext, splashEntity.path, splashEntity.title, splashEntity.show_title, splashEntity.show_share);
        finish();
    }

    private void startCountdown() {

        // The cached image is loaded before the interval starts, so it shows while the countdown
        // runs.
        ImageLoader2.loadPlain(mContext, (Object) splashEntity.cacheUrl, splashImage);
        // interval emits 0, 1, 2, … with the first value one second after subscribing; the stream
        // goes through RxSchedulers.ioToMain before onTick receives it.
        disposable =
                Observable.interval(1,TimeUnit.SECONDS)
                        .compose(RxSchedulers.ioToMain())
                        .subscribe(this::onTick,SplashActivity::ignoreError);

        addDisposable(disposable);
    }


    /**
     * Supplying an error consumer keeps RxJava from sending stream errors to its global handler;
     * errors are dropped here.
     */
    private static void ignoreError(Throwable throwable) throws Exception {
    }

    private void onTick(Long tick) throws Exception {
        Log.d(TAG, "loadData: "+tick);
        // Remaining seconds are 3 minus the tick: tick 0 shows "3s", tick 2 shows "1s", and tick 3
        // shows "0s" and leaves, about four seconds after start.
        String content = 3-tick+"s 跳过";
        skipText.setText(content);
        if(tick == 3){
            // Disposing first stops further ticks, so jumpToMain runs only once from the
            // countdown.
            disposable.dispose();
            jumpToMain();
        }
    }

    private void jumpToMain() {
        Intent intent = new Intent(mContext, MainActivity.class);
        // The uri is forwarded under "uri" only when the launcher supplied one.
        if(uri != null)
            intent.putExtra("uri",uri);
        startActivity(intent);

        // With created set the switch has no animation; otherwise MainActivity slides in from the
        // right.
        if(created){
            overridePendingTransition(0, 0);
        }else {
            overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
        }

        finish();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
    }

    private void bindViews() {
        splashImage = (ImageView) findViewById(R.id.as_iv_splash);
        skipText = (TextView) findViewById(R.id.as_tv_go);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        bindViews();
        setListeners();
        startCountdown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed, so the splash can only be left by skip, ad tap or the
            // countdown.
            case KeyEvent.KEYCODE_BACK: // 拦截返回键
                return true;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
