/*
 * Reusable alert, used directly and as the base of other dialogs. The constructor routes both
 * buttons through onButton, so listeners set later through setSure or setCancel take effect
 * without rebinding. Many methods are alternate names that forward to one implementation, such as
 * setConfirm and setPositiveButton to setSure. The getters expose the inner views so callers can
 * style them further.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.app.R;

/**
 * Small alert with an optional icon and title, a message, and a sure button; a cancel button
 * shows once cancel text or a cancel action is set. Both buttons run their action, then dismiss.
 * An empty button text keeps the default label.
 */
public class SmallAlertDialog extends Dialog {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView cancelView;
    private final TextView sureView;
    private final View bottomLayout;
    private final View horizontalLine;
    private final View verticalLine;
    /**
     * Null until setSure is called; with a null listener the button still dismisses.
     */
    private View.OnClickListener sureListener;
    private View.OnClickListener cancelListener;

    public SmallAlertDialog(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.small_alert_dialog);
        iconView = findViewById(R.id.iv_icon);
        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_message);
        cancelView = findViewById(R.id.tv_cancel);
        sureView = findViewById(R.id.tv_sure);
        bottomLayout = findViewById(R.id.ll_bottom);
        horizontalLine = findViewById(R.id.v_line);
        verticalLine = findViewById(R.id.line);
        sureView.setOnClickListener(v -> onButton(sureListener, v));
        cancelView.setOnClickListener(v -> onButton(cancelListener, v));
    }

    private void onButton(View.OnClickListener listener, View v) {
        // The action runs before dismiss, and the dialog closes whatever the action does, so a
        // listener cannot keep it open.
        if (listener != null) listener.onClick(v);
        dismiss();
    }

    /** Shows unless the hosting activity is finishing. */
    public void showDialog() {
        Context context = getContext();
        // Skips showing on a finishing activity, and does not show an already showing dialog
        // again.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        if (!isShowing()) show();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides Dialog.setTitle so the text goes to the layout's own title view instead of the
        // window title.
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setContent(CharSequence message) {
        setMessage(message);
    }

    public void setSure(String text, View.OnClickListener listener) {
        setSureText(text);
        // Replaces any earlier sure action; passing null leaves a button that only closes the
        // dialog.
        sureListener = listener;
    }

    public void setConfirm(String text, View.OnClickListener listener) {
        setSure(text, listener);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setSure(text, listener);
    }

    public void setSureText(String text) {
        // Null or empty text leaves the current label.
        if (!TextUtils.isEmpty(text)) sureView.setText(text);
    }

    public void setButtonText(String text) {
        setSureText(text);
    }

    public void setPositiveText(String text) {
        setSureText(text);
    }

    public void setSureColor(int color) {
        sureView.setTextColor(color);
    }

    public void setButtonTextColor(int color) {
        setSureColor(color);
    }

    public void setPositiveTextColor(int color) {
        setSureColor(color);
    }

    public void setCancel(String text, View.OnClickListener listener) {
        setCancelText(text);
        cancelListener = listener;
    }

    public void setCancel(String text) {
        // Keeps whatever cancel action was set before.
        setCancelText(text);
    }

    public void setCancelText(String text) {
        if (!TextUtils.isEmpty(text)) cancelView.setText(text);
        // Shows the cancel button even when the text is empty, in which case it keeps its current
        // label.
        setCancelEnabled(true);
    }

    public void setCancelEnabled(boolean enabled) {
        cancelView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        // The divider between the buttons follows the cancel button, so hiding cancel leaves no
        // line beside sure.
        verticalLine.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setCancelColor(int color) {
        cancelView.setTextColor(color);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleSize(float sp) {
        // TextView.setTextSize(float) takes scaled pixels.
        titleView.setTextSize(sp);
    }

    public void setMessageColor(int color) {
        messageView.setTextColor(color);
    }

    public void setMessageTextColor(int color) {
        setMessageColor(color);
    }

    public void setMessageSize(float sp) {
        messageView.setTextSize(sp);
    }

    public void setMessageTextSize(float sp) {
        setMessageSize(sp);
    }

    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Same view as getTitleView. The other paired getters below likewise return one shared field
     * each.
     */
    public TextView getTitleTextView() {
        return titleView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public TextView getContentTextView() {
        return messageView;
    }

    public TextView getSureView() {
        return sureView;
    }

    public TextView getConfirmTextView() {
        return sureView;
    }

    public TextView getCancelView() {
        return cancelView;
    }

    public TextView getCancelTextView() {
        return cancelView;
    }

    public View getBottomLayout() {
        return bottomLayout;
    }

    public View getButtonLayout() {
        return bottomLayout;
    }

    public View getHorizontalLine() {
        return horizontalLine;
    }

    public View getVerticalLine() {
        return verticalLine;
    }

    public View getButtonDivider() {
        // The vertical line, which setCancelEnabled shows and hides together with the cancel
        // button.
        return verticalLine;
    }
}
