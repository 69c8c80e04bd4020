/*
 * Wraps one row of a search result list for a multi-type adapter. getItemType tells the adapter
 * which layout the row uses. The row carries only the one bean its constructor was given: a header
 * title, a product, an account or a "more" entry. The other three bean getters return null, so a
 * view binder must call the getter that matches the type.
 */
package com.solbetia.xcfd.model.realm_models;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MultiSearchItem implements MultiItemEntity {

    public static final int TYPE_HEAD = 1;

    public static final int TYPE_PRODUCT = 2;

    public static final int TYPE_ACCOUNT = 3;

    public static final int TYPE_MORE = 4;

    private int itemType;

    private TitleBean mTitleBean;

    private MoreBean mMoreBean;

    private SearchProduct mProductBean;

    private SearchAccount mAccountBean;

    /**
     * Leaves itemType at 0, which matches none of the four TYPE constants.
     */
    public MultiSearchItem() {
    }

    /**
     * Nothing checks that itemType agrees with the kind of bean; passing TYPE_PRODUCT here yields
     * a row whose getProductBean() is null.
     */
    public MultiSearchItem(@searchInt int itemType, TitleBean TitleBean) {
        this.itemType = itemType;
        mTitleBean = TitleBean;
    }

    public MultiSearchItem(@searchInt int itemType, SearchProduct productBean) {
        this.itemType = itemType;
        mProductBean = productBean;
    }

    public MultiSearchItem(@searchInt int itemType, SearchAccount searchAccount) {
        this.itemType = itemType;
        mAccountBean = searchAccount;
    }


    public MultiSearchItem(@searchInt int itemType, MoreBean moreBean) {
        this.itemType = itemType;
        mMoreBean = moreBean;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public TitleBean getTitleBean() {
        return mTitleBean;
    }

    public MoreBean getMoreBean() {
        return mMoreBean;
    }

    public SearchProduct getProductBean() {
        return mProductBean;
    }

    public SearchAccount getAccountBean() {
        return mAccountBean;
    }

    public static class TitleBean {
        public String title;
    }

    public static class MoreBean {
        public String more;
        public int itemType;
    }

    /**
     * Only marks the itemType parameters: it declares no allowed values and, with SOURCE
     * retention, is dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface searchInt {
    }
}
