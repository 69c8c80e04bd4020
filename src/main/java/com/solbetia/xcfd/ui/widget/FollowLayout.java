/*
 * A follow/unfollow button for one user, which reacts to clicks only after bindUser has supplied a
 * user. A click sends a logged-out viewer to LoginRegisterActivity, sends a follow request at
 * once, or asks through a BottomConfirmDialog before unfollowing. While a request runs, the label
 * and icon are hidden behind mLoading and further clicks are ignored. The response callbacks
 * update mUser.follow and the logged-in user's followed count on success, toast on failure, and
 * always post a UserEvent with mUser and mSource on Constants.bus. They do not restore the label,
 * so the look changes again only when bindUser is called.
 */
package com.solbetia.xcfd.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.event.UserEvent;
import com.solbetia.xcfd.event2.ValueEvent;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.activity.LoginRegisterActivity;
import com.solbetia.xcfd.ui.dialog.BottomConfirmDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.RxBus;

import skin.support.content.res.SkinCompatResources;

public class FollowLayout extends BorderLayout implements View.OnClickListener {
    private String mSource;
    private TextView mButtonText;
    private ProgressBar mLoading;
    private ImageView mIcon;
    private UserModel mUser;
    /**
     * Resolved once in the constructor, before the edit-mode check, so they exist even in the
     * layout editor.
     */
    private final String mFollowText, mFollowedText;
    private BottomConfirmDialog mUnfollowDialog;
    /**
     * Normal colour marks the follow state and disabled colour the already-followed state; both
     * are resolved through the skin library once, at construction.
     */
    private int mNormalColor, mDisabledColor;
    private final int mAnimDuration = 500;
    private String mFollowFailedMsg, mUnfollowFailedMsg;

    public FollowLayout(Context context) {
        this(context, null);
    }

    public FollowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFollowText = getResources().getString(R.string.attention);
        mFollowedText = getResources().getString(R.string.already_attention);

        // In the layout editor the constructor stops here: the layout is not inflated and the
        // child view fields stay null.
        if (isInEditMode()) return;

        //init view
        LayoutInflater.from(context).inflate(R.layout.follow_layout, this);

        //init control
        setRadius(dpToPx(2));
        setFill(true);
        setBorderColor(mNormalColor);

        mButtonText = (TextView) findViewById(R.id.btn_text);
        mLoading = (ProgressBar) findViewById(R.id.btn_loading);
        mIcon = (ImageView) findViewById(R.id.iv_each);

        //init data
        mNormalColor = getSkinColor(R.color.red_skin);
        mDisabledColor = getSkinColor(R.color.item_disabled_skin);

        mFollowFailedMsg = context.getString(R.string.attention_failed_try_again);
        mUnfollowFailedMsg = context.getString(R.string.cancel_attention_failed_try_again);

        // listeners
        setOnClickListener(this);

        // The icon stays hidden until bindUser finds a mutual follow.
        mIcon.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing until bindUser has supplied a user with an id.
        if (mUser == null || mUser.id == null) return;

        if (SolbeTiaApplication.getInstance().getUserModel() == null) {
            // The request code 101 is used only when the context is an Activity, so that activity
            // can react in onActivityResult; any other context gets a plain start.
            if (getContext() instanceof Activity) {
                ((Activity)getContext()).startActivityForResult(new Intent(getContext(), LoginRegisterActivity.class), 101);
            } else {
                getContext().startActivity(new Intent(getContext(), LoginRegisterActivity.class));
            }
            return;
        }

        // A visible spinner means a request is still pending, so repeated taps send no second
        // request.
        if (mLoading.getVisibility() == VISIBLE) return;

        // Following needs no confirmation; only unfollowing goes through the dialog.
        if (!mUser.follow) {
            UserApi.followUser(mFollowCallback, SolbeTiaApplication.getInstance().getUserModel().authentication_token, mUser.id);
            mButtonText.setVisibility(GONE);
            mIcon.setVisibility(GONE);
            mLoading.setVisibility(VISIBLE);
            return;
        }

        // The dialog is created once and reused; its confirm action runs unfollowUser.
        if (mUnfollowDialog == null) {
            mUnfollowDialog = new BottomConfirmDialog(getContext(),
                                                      this::unfollowUser
            );
        }
        mUnfollowDialog.show();
    }

    /**
     * Reached only from the dialog, after onClick has already checked that a user is logged in.
     */
    private void unfollowUser() {
        UserApi.unfollowUser(mUnfollowCallback, SolbeTiaApplication.getInstance().getUserModel().authentication_token, mUser.id);
        mButtonText.setVisibility(GONE);
        mIcon.setVisibility(GONE);
        mLoading.setVisibility(VISIBLE);
    }

    public FollowLayout bindUser(UserModel user, String source) {
        // The source is stored before the null check, so even a call that throws replaces it.
        this.mSource = source;

        if (user == null || user.id == null) {
            throw new RuntimeException("operated UserModel mustn't be null!");
        }

        mUser = user;
        mLoading.setVisibility(GONE);
        Logger.logDebug("MyFansFragment", "FollowLayout init: " + mUser.mutual_following);
        if (user.follow) {
            mButtonText.setText(mFollowedText);
            setBorderColor(mDisabledColor);
        } else {
            mButtonText.setText(mFollowText);
            setBorderColor(mNormalColor);
        }

        // A followed and mutual user shows only the icon; a followed user shows the
        // already-followed label; a user not followed shows the follow label whatever the mutual
        // flag says.
        mButtonText.setVisibility(user.follow && user.mutual_following ? GONE : VISIBLE);
        mIcon.setVisibility(user.follow && user.mutual_following ? VISIBLE : GONE);

        return this;
    }

    private ResponseCallback<BaseModel> mFollowCallback = new ResponseCallback<BaseModel>() {
        @Override
        public void onResp(BaseModel resp_data, HeaderModel header) {

            onFollowResult(resp_data, header);
        }

        public void onFollowResult(BaseModel resp_data, HeaderModel header) {
            // Responses arriving after the hosting Activity has started finishing are dropped, and
            // no state or count is changed.
            if (getContext() instanceof Activity && ((Activity)getContext()).isFinishing()) return;



            if (header.success) {
                mUser.follow = true;
                // The count lives on the shared logged-in user model; FOLLOWED_COUNT_CHANGED tells
                // other listeners to reread it.
                SolbeTiaApplication.getInstance().getUserModel().followed_users_count++;
                RxBus.getInstance().post(new ValueEvent(ValueEvent.FOLLOWED_COUNT_CHANGED));
            } else {
                StaticToast.showShort(mFollowFailedMsg);
            }
            // Posted on both success and failure, so listeners always learn the request has
            // finished.
            Constants.bus.post(new UserEvent(mUser, mSource));
        }
    };

    private ResponseCallback<BaseModel> mUnfollowCallback = new ResponseCallback<BaseModel>() {
        @Override
        public void onResp(BaseModel resp_data, HeaderModel header) {

            onUnfollowResult(resp_data, header);
        }

        public void onUnfollowResult(BaseModel resp_data, HeaderModel header) {
            if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) return;

            if (header.success) {
                mUser.follow = false;
                SolbeTiaApplication.getInstance().getUserModel().followed_users_count--;
                RxBus.getInstance().post(new ValueEvent(ValueEvent.FOLLOWED_COUNT_CHANGED));
            } else {
                StaticToast.showShort(mUnfollowFailedMsg);
            }
            // The dialog is closed only once the response arrives, whatever the result.
            if (mUnfollowDialog != null && mUnfollowDialog.isShowing()) {
                mUnfollowDialog.dismiss();
            }
            Constants.bus.post(new UserEvent(mUser, mSource));
        }
    };

    /**
     * Uses system display density and rounds half up: 2 dp at density 2.75 gives 5.5 + 0.5, so 6
     * px.
     */
    public int dpToPx(float dp) {
        Resources r = Resources.getSystem();
        float px = dp * r.getDisplayMetrics().density;
        return (int) (px + 0.5f);
    }

    @ColorInt
    protected int getSkinColor(@ColorRes int resId) {
        // A zero resource id short-circuits to colour 0 rather than being passed to the skin
        // library.
        if (resId == 0) {
            return 0;
        }
        return SkinCompatResources.getColor(getContext(), resId);
    }

}
