/*
 * Binds one MarketArticles object to an article row of five text views. setArticle, directly or
 * through setVariable, stores the article and sets a dirty bit. The framework later calls
 * executeBindings, which snapshots and clears the flags under the lock, reads title, content,
 * name, time and side, and writes them to the views. invalidateAll marks everything dirty, so the
 * pass requested from the constructor fills every view.
 */
package com.solbetia.xcfd.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.xcfd.model.MarketArticles;
import com.solbetia.xcfd.ui.widget.BorderTextView;

public class ArticleItemBinding extends AbstractArticleItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final LinearLayout layout;
    @NonNull
    private final TextView nameView;
    @NonNull
    private final TextView timeView;
    @NonNull
    private final TextView contentView;
    @NonNull
    private final TextView titleView;
    /**
     * Bit 1 marks a new article and bit 2 is the invalidate-all bit; starting at -1 sets every
     * bit, so any mask test passes before the first reset.
     */
    private long dirtyFlags = -1L;

    public ArticleItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a six-slot array from the tagged views of the inflated root; the
        // private constructor casts by index, so slot 0 must be the root layout and slot 5 the
        // direction view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ArticleItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (BorderTextView) bindings[5]);
        this.directionView.setTag(null);
        this.layout = (LinearLayout) bindings[0];
        this.layout.setTag(null);
        this.nameView = (TextView) bindings[1];
        this.nameView.setTag(null);
        this.timeView = (TextView) bindings[2];
        this.timeView.setTag(null);
        this.contentView = (TextView) bindings[3];
        this.contentView.setTag(null);
        this.titleView = (TextView) bindings[4];
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Only bit 2 is set; because executeBindings tests mask 3, this alone is enough to
            // repaint every view.
            this.dirtyFlags = 2;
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
        // Only variable id 2 is handled; any other id returns false without casting the value, so
        // the caller knows it was not consumed.
        if (2 != variableId) {
            variableSet = false;
        } else {
            setArticle((MarketArticles) variable);
        }
        return variableSet;
    }

    public void setArticle(@Nullable MarketArticles article) {
        this.article = article;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        // The notification uses the same id 2 that setVariable accepts, and requestRebind
        // schedules executeBindings instead of running it here.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        int articleSide;
        String directionViewAndroidStringAttrText;
        String articleTitle = null;
        String articleContent = null;
        String articleName = null;
        String articleTime = null;
        long dirtyFlags;
        // Copying and clearing under the lock means a setter running during this pass sets fresh
        // bits that trigger another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        MarketArticles article = this.article;
        // With a null article every text stays null and side is 0, so a cleared row shows the
        // second direction label and empty texts.
        if ((dirtyFlags & 3) != 0) {
            if (article != null) {
                articleTime = article.getTime();
            }
            if (article != null) {
                articleSide = article.side;
            } else {
                articleSide = 0;
            }
            if (article != null) {
                articleContent = article.content;
            }
            if (article != null) {
                articleName = article.getName();
            }
            if (article != null) {
                articleTitle = article.title;
            }
            boolean sideBull = articleSide == 1;
            // Bits 8 and 4 only record which label was chosen; no later test reads them, since the
            // writes below check mask 3.
            if ((dirtyFlags & 3) != 0) {
                if (sideBull) {
                    dirtyFlags |= 8;
                } else {
                    dirtyFlags |= 4;
                }
            }
            // Only side 1 yields "做多"; any other value, such as 0 from a null article, yields
            // "做空".
            if (sideBull) {
                directionViewAndroidStringAttrText = "做多";
            } else {
                directionViewAndroidStringAttrText = "做空";
            }
        } else {
            directionViewAndroidStringAttrText = null;
        }
        if ((3 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.directionView, directionViewAndroidStringAttrText);
            TextViewBindingAdapter.setText(this.nameView, articleName);
            TextViewBindingAdapter.setText(this.timeView, articleTime);
            TextViewBindingAdapter.setText(this.contentView, articleContent);
            TextViewBindingAdapter.setText(this.titleView, articleTitle);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
