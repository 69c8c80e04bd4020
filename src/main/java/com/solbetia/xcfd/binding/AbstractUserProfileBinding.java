package com.solbetia.xcfd.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.widget.BorderTextView;
import com.solbetia.xcfd.ui.widget.CircleImageView;

/**
 * Base for the user profile screen binding; exposes its views and holds the bound user and click
 * listener, with the setters left to the subclass.
 */
public abstract class AbstractUserProfileBinding extends ViewDataBinding {

    @NonNull
    public final ImageView avatarView;
    @NonNull
    public final CardView userCard;
    @NonNull
    public final TextView nicknameView;
    @NonNull
    public final ConstraintLayout followLayout;
    @NonNull
    public final TextView followText;
    @NonNull
    public final ConstraintLayout fansLayout;
    @NonNull
    public final ImageView genderIcon;
    @NonNull
    public final ConstraintLayout postsLayout;
    @NonNull
    public final CircleImageView headImage;
    @NonNull
    public final ConstraintLayout infoLayout;
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final RadioButton radioLong;
    @NonNull
    public final RadioButton radioShort;
    @NonNull
    public final TextView signatureView;
    @NonNull
    public final ConstraintLayout statsLayout;
    @NonNull
    public final TextView levelView;
    @NonNull
    public final BorderTextView tagView;
    @NonNull
    public final TextView fansCountView;
    @NonNull
    public final TextView followCountView;
    @NonNull
    public final TextView postCountView;
    @NonNull
    public final TextView likeCountView;
    @NonNull
    public final ViewPager pager;
    protected View.OnClickListener clickListener;
    protected UserModel user;

    /**
     * The view order here must match the argument order a subclass passes; a swap of two views of
     * the same type still compiles but binds the wrong view.
     */
    protected AbstractUserProfileBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, ImageView avatarView2, CardView userCard2, TextView nicknameView2, ConstraintLayout followLayout2, TextView followText2, ConstraintLayout fansLayout2, ImageView genderIcon2, ConstraintLayout postsLayout2, CircleImageView headImage2, ConstraintLayout infoLayout2, FrameLayout container2, RadioButton radioLong2, RadioButton radioShort2, TextView signatureView2, ConstraintLayout statsLayout2, TextView levelView2, BorderTextView tagView2, TextView fansCountView2, TextView followCountView2, TextView postCountView2, TextView likeCountView2, ViewPager pager2) {
        super(bindingComponent, root, localFieldCount);
        this.avatarView = avatarView2;
        this.userCard = userCard2;
        this.nicknameView = nicknameView2;
        this.followLayout = followLayout2;
        this.followText = followText2;
        this.fansLayout = fansLayout2;
        this.genderIcon = genderIcon2;
        this.postsLayout = postsLayout2;
        this.headImage = headImage2;
        this.infoLayout = infoLayout2;
        this.container = container2;
        this.radioLong = radioLong2;
        this.radioShort = radioShort2;
        this.signatureView = signatureView2;
        this.statsLayout = statsLayout2;
        this.levelView = levelView2;
        this.tagView = tagView2;
        this.fansCountView = fansCountView2;
        this.followCountView = followCountView2;
        this.postCountView = postCountView2;
        this.likeCountView = likeCountView2;
        this.pager = pager2;
    }

    /**
     * Accepts null to clear the listener.
     */
    public abstract void setOnClick(@Nullable View.OnClickListener onClickListener);

    /**
     * Accepts null; the subclass decides what an absent user shows.
     */
    public abstract void setUser(@Nullable UserModel userModel);
}
