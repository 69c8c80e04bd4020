/*
 * Binds the user inside an InviteEntity to a list row. The row shows the avatar, the name, an
 * authorization label whose text and colour follow the user's real flag, and the creation date
 * formatted as yyyy-MM-dd. setInvite stores the entity, sets bit 0x1 and schedules a rebind.
 * executeBindings reads invite.user once and writes the avatar, name, label text and colour, and
 * date together. Nothing is observed, so edits made inside the entity reach the screen only after
 * setInvite or invalidateAll runs again.
 */
package com.solbetia.xcfd.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.InviteEntity;
import com.solbetia.xcfd.model.InviteUserModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.util.DateTimeHelper;

public class InviteUserItemBinding extends InviteBaseBinding  {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds;
    static {
        // Only the name row has an id without a binding expression. It takes slot 5, after the
        // tagged views in slots 0 to 4.
        viewsWithIds = new SparseIntArray();
            viewsWithIds.put(R.id.ll_name, 5);
    }
    // views
    @NonNull
    private final ConstraintLayout constraintLayout;

    private long dirtyFlags = -1;
    public InviteUserItemBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: 0 is the root layout, 1 the avatar, 2 the name, 3 the date, 4 the
        // authorization text and 5 the name row.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includes, viewsWithIds));
    }
    private InviteUserItemBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.solbetia.xcfd.ui.widget.CircleImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        this.avatar.setTag(null);
        this.constraintLayout = (ConstraintLayout) bindings[0];
        this.constraintLayout.setTag(null);
        this.nameText.setTag(null);
        this.authText.setTag(null);
        this.dateText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-refresh bit. When the constructor calls this method, it also
                // replaces the field's initial -1.
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 13 is the generated id of the invite variable. Any other id returns false.
        if (13 == variableId) {
            setInvite((com.solbetia.xcfd.model.InviteEntity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setInvite(@Nullable com.solbetia.xcfd.model.InviteEntity invite) {
        this.mInvite = invite;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // The flags are snapshotted and zeroed under the lock so that a setInvite arriving
        // mid-pass schedules a new pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        InviteEntity invite = this.mInvite;
        boolean userReal = false;
        int userRealViewTROnSurfaceVariantViewTROnSurfaceVariant = 0;
        String userCreatedAt = null;
        String userName = null;
        String authTextViewResourcesGetStringAuthorized = null;
        String userDateTextViewResourcesGetStringUnauthorized = null;
        String userAvatarUrl = null;
        InviteUserModel.UsersBean inviteUser = null;

        // With a null invite or a null user, real stays false. The row then shows the unauthorized
        // text and colour, an empty name and a null avatar url. The date shows whatever
        // DateTimeHelper.formatIsoDateTime returns for a null input.
        if ((dirtyFlags & 0x3L) != 0) {

                if (invite != null) {
                    // read invite.user
                    inviteUser = invite.user;
                }


                if (inviteUser != null) {
                    // read invite.user.created_at
                    userCreatedAt = inviteUser.created_at;
                    // read invite.user.name
                    userName = inviteUser.name;
                    // read invite.user.avatar_url
                    userAvatarUrl = inviteUser.avatar_url;
                    // read invite.user.real
                    userReal = inviteUser.real;
                }


                // read DateTimeHelper.formatIsoDateTime(invite.user.created_at, "yyyy-MM-dd")
                userDateTextViewResourcesGetStringUnauthorized = DateTimeHelper.formatIsoDateTime(userCreatedAt, "yyyy-MM-dd");
                if((dirtyFlags & 0x3L) != 0) {
                    if(userReal) {
                            dirtyFlags |= 0x8L;
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                            dirtyFlags |= 0x10L;
                    }
                }
                    // read invite.user.real ? @color/txt_333_skin : @color/txt_999_skin
                    userRealViewTROnSurfaceVariantViewTROnSurfaceVariant = ((userReal) ? (getColorFromResource(authText, R.color.txt_333_skin)) : (getColorFromResource(authText, R.color.txt_999_skin)));
                    // read invite.user.real ? @string/authorized : @string/unauthorized
                    authTextViewResourcesGetStringAuthorized = ((userReal) ? (authText.getResources().getString(R.string.authorized)) : (authText.getResources().getString(R.string.unauthorized)));
        }
        // The label colour was resolved with getColorFromResource from authText's own resources.
        // It is written in the same block as the label text, so both always come from the same
        // pass.
        if ((dirtyFlags & 0x3L) != 0) {
            UserModel.loadImage(this.avatar, userAvatarUrl);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, userName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.authText, authTextViewResourcesGetStringAuthorized);
            this.authText.setTextColor(userRealViewTROnSurfaceVariantViewTROnSurfaceVariant);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.dateText, userDateTextViewResourcesGetStringUnauthorized);
        }
    }

    /**
     * The local field count is 0, so no observable can call back here and every call returns
     * false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
