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
    public final ImageView backButton;
    @NonNull
    public final CardView userCard;
    @NonNull
    public final TextView cityLabel;
    @NonNull
    public final ConstraintLayout cityLayout;
    @NonNull
    public final TextView emailLabel;
    @NonNull
    public final ConstraintLayout emailLayout;
    @NonNull
    public final ImageView genderIcon;
    @NonNull
    public final ConstraintLayout genderLayout;
    @NonNull
    public final CircleImageView avatarImage;
    @NonNull
    public final ConstraintLayout nameLayout;
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final RadioButton radioMale;
    @NonNull
    public final RadioButton radioFemale;
    @NonNull
    public final TextView summaryLabel;
    @NonNull
    public final ConstraintLayout summaryLayout;
    @NonNull
    public final TextView cityText;
    @NonNull
    public final BorderTextView completionButton;
    @NonNull
    public final TextView emailText;
    @NonNull
    public final TextView summaryText;
    @NonNull
    public final TextView nameText;
    @NonNull
    public final TextView userNameLabel;
    @NonNull
    public final ViewPager pager;
    protected View.OnClickListener clickListener;
    protected UserModel user;

    /**
     * The view order here must match the argument order a subclass passes; a swap of two views of
     * the same type still compiles but binds the wrong view.
     */
    protected AbstractUserProfileBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, ImageView backButton2, CardView userCard2, TextView cityLabel2, ConstraintLayout cityLayout2, TextView emailLabel2, ConstraintLayout emailLayout2, ImageView genderIcon2, ConstraintLayout genderLayout2, CircleImageView avatarImage2, ConstraintLayout nameLayout2, FrameLayout container2, RadioButton radioMale2, RadioButton radioFemale2, TextView summaryLabel2, ConstraintLayout summaryLayout2, TextView cityText2, BorderTextView completionButton2, TextView emailText2, TextView summaryText2, TextView nameText2, TextView userNameLabel2, ViewPager pager2) {
        super(bindingComponent, root, localFieldCount);
        this.backButton = backButton2;
        this.userCard = userCard2;
        this.cityLabel = cityLabel2;
        this.cityLayout = cityLayout2;
        this.emailLabel = emailLabel2;
        this.emailLayout = emailLayout2;
        this.genderIcon = genderIcon2;
        this.genderLayout = genderLayout2;
        this.avatarImage = avatarImage2;
        this.nameLayout = nameLayout2;
        this.container = container2;
        this.radioMale = radioMale2;
        this.radioFemale = radioFemale2;
        this.summaryLabel = summaryLabel2;
        this.summaryLayout = summaryLayout2;
        this.cityText = cityText2;
        this.completionButton = completionButton2;
        this.emailText = emailText2;
        this.summaryText = summaryText2;
        this.nameText = nameText2;
        this.userNameLabel = userNameLabel2;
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
