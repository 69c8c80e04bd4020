/*
 * Shows a full-width banner with a title and a swipeable container, and closes it after five
 * seconds. Callers fill the title through getTitleView and attach a message with setMessage. Each
 * showAtLocation restarts the timer, and the timer callback dismisses the banner if it is still
 * showing. Swiping up dismisses the banner; swiping down opens the message's target and then
 * dismisses it. cancelTimer stops a pending auto-close.
 */
package com.solbetia.xcfd.ui.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.JMessage;
import com.solbetia.xcfd.ui.widget.ActionLinearLayout;
import com.solbetia.xcfd.util.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class MarketArticlePopup extends PopupWindow {
    TextView titleView;
    ActionLinearLayout container;
    Disposable disposable;
    /**
     * Set by setMessage; while it is null, a downward swipe does nothing and the banner stays
     * open.
     */
    JMessage message;

    public MarketArticlePopup(Context context) {
        super();
        View conentView = LayoutInflater.from(context).inflate(R.layout.pop_market_article, null, false);
        setContentView(conentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
        bindViews(conentView);
        bindActions(context);
    }

    public MarketArticlePopup setMessage(JMessage message) {
        this.message = message;
        return this;
    }

    private void bindActions(Context contextRef) {
        // The context is captured for as long as the listener lives and is used to launch the
        // message's target.
        container.setFlingListener(direction -> MarketArticlePopup.this.handleAction(contextRef, direction));
    }

    private void handleAction(Context context, ActionLinearLayout.Direction direction) {
        if (direction == ActionLinearLayout.Direction.UP) {
            dismiss();
        } else if (direction == ActionLinearLayout.Direction.DOWN) {
            if (message != null) {
                message.goIntent(context);
                dismiss();
            }
        }
    }

    private void bindViews(View conentView) {
        titleView = (TextView) conentView.findViewById(R.id.pma_tv_title);
        container = (ActionLinearLayout) conentView.findViewById(R.id.pma_ll_container);
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Disposing the previous timer first means a second show restarts the full five seconds,
        // so an older timer cannot close the new banner early.
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = Observable.timer(5000, TimeUnit.MILLISECONDS).compose(RxSchedulers.applySchedulers()).subscribe(MarketArticlePopup.this::onTimerTick, MarketArticlePopup::ignoreError);
        super.showAtLocation(parent, gravity, x, y);
    }

    private void onTimerTick(Long aLong) throws Exception {
        if (isShowing()) {
            dismiss();
        }
    }

    public LinearLayout getContainer() {
        return container;
    }

    /**
     * Swallows timer errors, so a failure in the delayed dismiss does not reach RxJava's default
     * error handler.
     */
    private static void ignoreError(Throwable throwable) throws Exception {
    }

    public void cancelTimer() {
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
