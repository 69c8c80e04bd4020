/*
 * Overlay shown when playback cannot go on, putting one of three messages into a shared notice
 * text: a network error, a playback failure, or a mobile-data warning that quotes the expected
 * data size. updateState stores the size, then maps a status code to hiding or one of the
 * messages. dismissWarning stops later warnings from setting text until enableWarning clears the
 * flag, and taps on the continue text go to the registered listener.
 */
package com.solbetia.xcfd.ui.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.util.NumberFormatUtil;

public class StoppedView extends FrameLayout {

    public TextView noWifiNoticeText;
    public TextView continueToPlayText;

    private ContinueToPlayListener continueToPlayListener;
    /**
     * Read by formatDataSize; while it is zero the warning text is not updated.
     */
    int dataSize;
    private boolean warningDismissed;

    public StoppedView(Context context) {
        super(context);
        initViews();
    }

    public StoppedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StoppedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Ends by hiding the view, so nothing shows until updateState or a show method runs.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.video_stopped_view, this, true);
        noWifiNoticeText = (TextView) findViewById(R.id.tv_no_wifi_notice);
        continueToPlayText = (TextView) findViewById(R.id.tv_continue_to_play);
        continueToPlayText.setOnClickListener(this::onContinueClicked);
        setVisibility(GONE);
    }

    private void onContinueClicked(View view) {
        if (continueToPlayListener != null) {
            continueToPlayListener.onContinueToPlay();
        }
    }

    /**
     * Any status other than 0, 1 or 2 only records the size and leaves visibility as it was.
     */
    public void updateState(int size, int status) {
        this.dataSize = size;
        if (status == 1) {
//              隐藏
            hide();
        } else if (status == 2) {
//              显示没有wifi的提示
            showDataWarning();
        } else if (status == 0) {
//              显示网络错误的提示
            showNetworkError();
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void showDataWarning() {
        showDataWarningMessage();
    }

    public void showNetworkError() {
        showNetworkErrorMessage();
    }

    private void showNetworkErrorMessage() {
        setVisibility(VISIBLE);
        if (noWifiNoticeText != null) {
            noWifiNoticeText.setText(NumberFormatUtil.formatOrDash("请检查网络"));
        }
    }

    private void showDataWarningMessage() {
        setVisibility(VISIBLE);
        // Visibility is set before this check, so after dismissWarning the view still appears,
        // holding whatever text was last set.
        if (warningDismissed)
            return;
        if (noWifiNoticeText != null && dataSize != 0) {
            noWifiNoticeText.setText(NumberFormatUtil.formatOrDash("您正在使用非WIFI网络，播放需要约" + formatDataSize(dataSize) + "流量"));
        }
    }

    /**
     * Below 1024 the value is printed as is, e.g. 512 gives "512KB"; from 1024 up it is divided by
     * 1024 with integer division, so both 1536 and 2047 give "1 MB".
     */
    public String formatDataSize(int size) {
        if (size < 1024) {
            return size + "KB";
        } else {
            return size / 1024 + " MB";
        }
    }

    public void enableWarning() {
        warningDismissed = false;
        setVisibility(GONE);
    }

    public void dismissWarning() {
        warningDismissed = true;
        setVisibility(GONE);
    }

    public void showPlayFailed() {
        setVisibility(VISIBLE);
        if (noWifiNoticeText != null) {
            noWifiNoticeText.setText(NumberFormatUtil.formatOrDash("播放失败 请检查网络"));
        }
    }

    public void setOnContinueToPlayListener(ContinueToPlayListener listener) {
        this.continueToPlayListener = listener;
    }

    interface ContinueToPlayListener {
        void onContinueToPlay();
    }

}
