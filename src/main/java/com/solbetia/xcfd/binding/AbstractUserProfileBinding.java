/*
 * Declares the view handles and bound inputs of a user profile screen for the data binding
 * framework. The constructor receives each view already located in the inflated layout and stores
 * it in a public final field. A click listener and a user model are kept as protected state behind
 * two abstract setters. Nothing in this class reads either input, so a concrete subclass must
 * implement both setters and whatever rebinding they need.
 */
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
    /**
     * Protected so an implementation of setOnClick can keep the listener; it stays null unless
     * such an implementation assigns it.
     */
    protected View.OnClickListener clickListener;
    protected UserModel user;

    /**
     * The root view and local field count go straight to ViewDataBinding, and the remaining
     * arguments are assigned one to one in parameter order. Several parameters share a type
     * (TextView, ConstraintLayout, ImageView), so passing two of them swapped would still compile
     * but would wire the wrong view to the field.
     */
    protected AbstractUserProfileBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, ImageView backButton, CardView userCard, TextView cityLabel, ConstraintLayout cityLayout, TextView emailLabel, ConstraintLayout emailLayout, ImageView genderIcon, ConstraintLayout genderLayout, CircleImageView avatarImage, ConstraintLayout nameLayout, FrameLayout container, RadioButton radioMale, RadioButton radioFemale, TextView summaryLabel, ConstraintLayout summaryLayout, TextView cityText, BorderTextView completionButton, TextView emailText, TextView summaryText, TextView nameText, TextView userNameLabel, ViewPager pager) {
        super(bindingComponent, root, localFieldCount);
        this.backButton = backButton;
        this.userCard = userCard;
        this.cityLabel = cityLabel;
        this.cityLayout = cityLayout;
        this.emailLabel = emailLabel;
        this.emailLayout = emailLayout;
        this.genderIcon = genderIcon;
        this.genderLayout = genderLayout;
        this.avatarImage = avatarImage;
        this.nameLayout = nameLayout;
        this.container = container;
        this.radioMale = radioMale;
        this.radioFemale = radioFemale;
        this.summaryLabel = summaryLabel;
        this.summaryLayout = summaryLayout;
        this.cityText = cityText;
        this.completionButton = completionButton;
        this.emailText = emailText;
        this.summaryText = summaryText;
        this.nameText = nameText;
        this.userNameLabel = userNameLabel;
        this.pager = pager;
    }

    /**
     * Abstract, so each concrete binding decides how a listener reaches the views; the annotation
     * allows null, so an implementation must cope with clearing it.
     */
    public abstract void setOnClick(@Nullable View.OnClickListener onClickListener);

    public abstract void setUser(@Nullable UserModel userModel);
}
