/*
 * Binds a CommentModel to a comment row: avatar image, author name, body text and formatted time.
 * setComment sets one dirty bit. executeBindings registers the comment's nested user as observed
 * slot 0, so later property changes on that user reach onChangeUser, which sets its own bits and
 * lets only the affected views refresh. A missing body or timestamp is replaced by the
 * cross_inside string, and a present timestamp is reformatted through DateTimeHelper.
 */
package com.solbetia.xcfd.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.CommentModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.widget.CircleImageView;
import com.solbetia.xcfd.util.DateTimeHelper;

public class CommentItemBinding extends CommentBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    private final TextView contentView;
    /**
     * Input bits: 1 whole user, 2 new comment, 4 user field 18, 8 user field 20, 16
     * invalidate-all. Bits 32/64 and 128/256 record whether body and created_at were null; only
     * 256 is read back. Starts at -1, so every bit is set.
     */
    private long dirtyFlags = -1L;

    public CommentItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private CommentItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count 1 matches the single observed object, the user registered in
        // executeBindings; slots 1 to 3 go to the base class, 0 is the root and 4 the body text.
        super(bindingComponent, root, 1, (CircleImageView) bindings[1], (TextView) bindings[2], (TextView) bindings[3]);
        this.avatar.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentView = (TextView) bindings[4];
        this.contentView.setTag(null);
        this.nameText.setTag(null);
        this.timeText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 21 is handled; other ids return false and the value is left alone.
        if (21 != variableId) {
            variableSet = false;
        } else {
            setComment((CommentModel) variable);
        }
        return variableSet;
    }

    public void setComment(@Nullable CommentModel comment) {
        this.mComment = comment;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeUser((UserModel) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * fieldId 0 sets bit 1, which both user masks 23 and 27 include. Ids 18 and 20 set bits 4 and
     * 8, each contained in only one mask. So a field 18 change reloads the avatar (mask 23)
     * without rewriting the name (mask 27), and a field 20 change does the reverse.
     */
    private boolean onChangeUser(UserModel user, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == 18) {
            synchronized (this) {
                this.dirtyFlags |= 4;
            }
            return true;
        } else if (fieldId != 20) {
            return false;
        } else {
            synchronized (this) {
                this.dirtyFlags |= 8;
            }
            return true;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        String userName;
        String userAvatar;
        String commentBody;
        String commentCreatedAt;
        boolean commentBodyNotNull;
        boolean commentCreatedAtNotNull;
        String createdAtText = null;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CommentModel comment = this.mComment;
        // Mask 31 covers all five input bits; when none is set, every output stays null and no
        // view is touched below.
        long inputFlags = dirtyFlags & 31;
        if (inputFlags != 0) {
            // Mask 18 is bit 2 or bit 16, so body and timestamp are read only for a new comment or
            // a full invalidation, not for user field changes.
            long commentFlags = dirtyFlags & 18;
            if (commentFlags != 0) {
                if (comment != null) {
                    commentBody = comment.content;
                } else {
                    commentBody = null;
                }
                if (comment != null) {
                    commentCreatedAt = comment.created_at;
                } else {
                    commentCreatedAt = null;
                }
                if (commentBody != null) {
                    commentBodyNotNull = true;
                } else {
                    commentBodyNotNull = false;
                }
                if (commentCreatedAt != null) {
                    commentCreatedAtNotNull = true;
                } else {
                    commentCreatedAtNotNull = false;
                }
                if (commentFlags != 0) {
                    if (commentBodyNotNull) {
                        dirtyFlags |= 64;
                    } else {
                        dirtyFlags |= 32;
                    }
                }
                if ((dirtyFlags & 18) != 0) {
                    if (commentCreatedAtNotNull) {
                        dirtyFlags |= 256;
                    } else {
                        dirtyFlags |= 128;
                    }
                }
            } else {
                commentBody = null;
                commentCreatedAtNotNull = false;
                commentCreatedAt = null;
                commentBodyNotNull = false;
            }
            UserModel user = null;
            if (comment != null) {
                user = comment.user;
            }
            // Registering on every pass moves the observation to the current comment's user; a
            // null user drops it.
            updateRegistration(0, user);
            if ((dirtyFlags & 27) != 0 && user != null) {
                userName = user.getName();
            } else {
                userName = null;
            }
            if ((dirtyFlags & 23) != 0 && user != null) {
                userAvatar = user.getAvatar_url();
            } else {
                userAvatar = null;
            }
        } else {
            commentBody = null;
            userName = null;
            commentCreatedAtNotNull = false;
            commentCreatedAt = null;
            commentBodyNotNull = false;
            userAvatar = null;
        }
        // Bit 256 is set only when created_at was non-null in this pass, so the formatter never
        // receives null; a dirty comment with a timestamp is formatted as yyyy-MM-dd HH:mm.
        if ((dirtyFlags & 256) != 0) {
            createdAtText = DateTimeHelper.formatIsoDateTime(commentCreatedAt, "yyyy-MM-dd HH:mm");
        }
        // The fallbacks apply only when mask 18 was dirty: a null body or null created_at shows
        // the cross_inside resource string instead.
        long commentFlags = dirtyFlags & 18;
        if (commentFlags != 0) {
            if (!commentBodyNotNull) {
                commentBody = this.contentView.getResources().getString(R.string.cross_inside);
            }
        } else {
            commentBody = null;
        }
        if (commentFlags != 0) {
            if (!commentCreatedAtNotNull) {
                createdAtText = this.timeText.getResources().getString(R.string.cross_inside);
            }
        } else {
            createdAtText = null;
        }
        // Each view group has its own mask, so bit 4 alone passes 23 and reloads only the avatar,
        // since it fails 18 and 27.
        if ((dirtyFlags & 23) != 0) {
            UserModel.loadImage(this.avatar, userAvatar);
        }
        if ((dirtyFlags & 18) != 0) {
            TextViewBindingAdapter.setText(this.contentView, commentBody);
            TextViewBindingAdapter.setText(this.timeText, createdAtText);
        }
        if ((27 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.nameText, userName);
        }
    }
}
