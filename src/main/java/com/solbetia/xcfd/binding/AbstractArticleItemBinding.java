/*
 * Base type for a data-bound article list row: it holds the direction label view passed in by a
 * subclass constructor, and an article field that ArticleItemBinding's setArticle writes and its
 * executeBindings reads.
 */
package com.solbetia.xcfd.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;

import com.solbetia.xcfd.model.MarketArticles;
import com.solbetia.xcfd.ui.widget.BorderTextView;

public abstract class AbstractArticleItemBinding extends ViewDataBinding {

    @NonNull
    public final BorderTextView directionView;
    protected MarketArticles article;

    protected AbstractArticleItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, BorderTextView directionView) {
        super(bindingComponent, root, localFieldCount);
        this.directionView = directionView;
    }
}
