/*
 * Dialog that shows a red packet's sender and state, lets the user open it through a network call,
 * and reports the outcome to a listener. showPacket fills the views and stores the packet uuid.
 * Tapping the open button starts a flip animation and sends the receive request for that uuid. The
 * response callbacks change views only while the hosting activity and the dialog are still alive,
 * and they map server error codes to messages. Dismissal cancels the animation, and detaching from
 * the window cancels the pending request.
 */
package com.solbetia.xcfd.nim.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.RedPacketModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.RedPacketApi;
import com.solbetia.xcfd.nim.ui.activity.RedPacketReceivedActivity;
import com.solbetia.xcfd.ui.widget.CircleImageView;
import com.solbetia.xcfd.ui.widget.Rotate3dAnimation;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.ImageLoader2;

import retrofit2.Call;

public class RedPacketDialog extends Dialog implements View.OnClickListener {

    /**
     * Optional; each call into it is null-checked, so results are dropped when no listener is set.
     */
    private RedPacketListener listener;

    public RedPacketDialog(Context context) {
        this(context, R.style.DialogStyle);
    }

    public void setListener(RedPacketListener listener) {
        this.listener = listener;
    }

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView tipView;
    private TextView contentView;
    private ImageView openView;

    private Context context;
    /**
     * Set by showPacket and read by the open and detail actions; it stays null until a packet is
     * shown.
     */
    private String packetUuid;

    private String finishedText;
    private String expiredText;
    private String receivedText;
    private String failedText;

    private Drawable closedIcon;
    private Drawable openedIcon;

    private Rotate3dAnimation openAnimation;

    /**
     * Kept so the in-flight receive call can be cancelled when the dialog leaves the window.
     */
    private Call<RedPacketModel> request;

    public RedPacketDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;

        View contentView = View.inflate(context, R.layout.red_packet_dialog_layout, null);
        setContentView(contentView, new ViewGroup.LayoutParams(DensityUtils.dp2px(304f), DensityUtils.dp2px(390.5f)));

        // Must follow setContentView, since bindViews looks its views up in the inflated layout.
        bindViews();

        // view 中可能不包含默认背景,这里给个默认背景图片
        ImageLoader2.loadAssetFile(context, "bgs/red_packet.png", contentView);
    }

    public void showPacket(RedPacketModel.RedPacketBean redPacket) {
        if (redPacket == null) {
            return;
        }

        packetUuid = redPacket.uuid;
        // Status 3 counts as expired; otherwise the packet is available only while remaining_qty
        // is positive, so status 1 with qty 0 shows the finished text and hides the open button.
        boolean expired = redPacket.status == 3;
        boolean available = !expired && redPacket.remaining_qty > 0;

        // redPacket.user is dereferenced without a check, so the bean must carry a user.
        ImageLoader2.loadAvatar(context, (Object) redPacket.user.avatar_url, avatarView);
        nameView.setText(redPacket.user.name);
        tipView.setVisibility(available ? View.VISIBLE : View.INVISIBLE);
        openView.setVisibility(available ? View.VISIBLE : View.INVISIBLE);

        // Resets the icon, because an earlier open animation may have swapped in the opened
        // drawable.
        openView.setImageDrawable(closedIcon);
        contentView.setText(expired ? expiredText : (available ? redPacket.remark : finishedText));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_open:
                // 没有红包可以开的时候,不能点击
                if (openView.getVisibility() != View.VISIBLE) {
                    break;
                }

                float centerXRect = v.getWidth() / 2f;
                float centerYRect = v.getHeight() / 2f;

                // The pivot is the view's own center, taken on the first tap; the animation is
                // built once and reused afterwards.
                if (openAnimation == null) {
                    openAnimation = new Rotate3dAnimation(context, 0, 180, centerXRect,
                            centerYRect, 1f, true);
                    // One second per half turn; a repeat count of 3 means four runs in all.
                    openAnimation.setDuration(1000);
                    openAnimation.setRepeatCount(3);
                    openAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            openView.setImageDrawable(openedIcon);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                openView.startAnimation(openAnimation);
                // The request is sent at the same time as the animation, and nothing here ties the
                // animation to the response.
                openPacket(packetUuid);
                break;
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_look_at:
                // The dialog closes even when no uuid is set, and in that case no detail screen
                // opens.
                if (!TextUtils.isEmpty(packetUuid)) {
                    openReceivedDetail(packetUuid);
                }
                dismiss();
                break;
        }
    }

    private void bindViews() {

        closedIcon = ContextCompat.getDrawable(context, R.drawable.money_pop_ico_open);
        openedIcon = ContextCompat.getDrawable(context, R.drawable.money_pop_ico_open);

        finishedText = context.getString(R.string.hand_is_slow_red_packet_is_finished);
        expiredText = context.getString(R.string.red_packet_is_expired);
        receivedText = context.getString(R.string.red_packet_is_received);
        failedText = context.getString(R.string.receive_failed);

        ImageView closeView = (ImageView) findViewById(R.id.iv_close);
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        nameView = (TextView) findViewById(R.id.tv_name);
        tipView = (TextView) findViewById(R.id.tv_tip);
        contentView = (TextView) findViewById(R.id.tv_content);
        openView = (ImageView) findViewById(R.id.iv_open);
        TextView lookAtView = (TextView) findViewById(R.id.tv_look_at);

        closeView.setOnClickListener(this);
        openView.setOnClickListener(this);
        lookAtView.setOnClickListener(this);
    }

    private void openPacket(final String uuid) {

        // Requires a user model on the application to read the token from.
        String token = SolbeTiaApplication.getInstance().getUserModel().authentication_token;
        request = RedPacketApi.receiveRedPacket(context, token, uuid, new ResponseCallback() {

            @Override
            public void onResp(Object object, HeaderModel headerModel) {
                handleSuccess((RedPacketModel) object, headerModel);
            }

            @Override
            public void handleErr(BaseModel error, int code) {
                super.handleErr(error, code);

                // Skips view updates once the activity is finishing or the dialog is gone; context
                // is cast to Activity, so the dialog must be built with an activity context.
                if (context == null || ((Activity) context).isFinishing() || !isShowing()) {
                    return;
                }

                // Any error hides the open controls, so the packet cannot be tried again from this
                // dialog.
                tipView.setVisibility(View.INVISIBLE);
                openView.setVisibility(View.INVISIBLE);

                // Only 422 responses have their error_code mapped and passed to the listener;
                // other codes just show the generic failure text.
                if (code == 422) {
                    switch (error.error_code) {
                        case "red_packet_time_expire":
                            contentView.setText(expiredText);
                            break;
                        case "red_packet_not_enough_amount":
                            contentView.setText(finishedText);
                            break;
                        case "red_packet_user_error":
                            contentView.setText(receivedText);
                            break;
                        default:
                            contentView.setText(failedText);
                            break;
                    }
                    if (listener != null) {
                        listener.onFailed(error.error_code);
                    }
                } else {
                    contentView.setText(failedText);
                }

            }

            public void handleSuccess(RedPacketModel model, HeaderModel headers) {

                if (context == null || ((Activity) context).isFinishing() || !isShowing()) {
                    return;
                }

                // Success changes no view here; the listener gets the sender id, the uuid, and
                // whether this receipt left zero packets remaining.
                if (model != null && model.red_packet != null && listener != null) {
                    listener.onsucess(model.red_packet.user.id, uuid, model.red_packet.remaining_qty == 0);
                }

            }

        });
    }

    private void openReceivedDetail(String uuid) {
        Intent intent = new Intent(context, RedPacketReceivedActivity.class);
        intent.putExtra("red_packet_id", uuid);
        context.startActivity(intent);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels the receive call so its callbacks stop for a dialog no longer attached.
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the flip animation so it does not keep running on the hidden button.
        if (openAnimation != null) {
            openAnimation.cancel();
        }
    }

    public interface RedPacketListener {
        void onFailed(String errorCode);

        void onsucess(String userId, String packetUuid, boolean finished);
    }

}
