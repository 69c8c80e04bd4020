/*
 * Wraps either a Title header or an Item row (period, rank, profit) so that one multi-type list
 * adapter can show both kinds, and getItemType tells the adapter which layout to use. Each
 * constructor fills only its own payload and leaves the other null, which is why both getters are
 * @Nullable. Nothing ties the type code to the payload, so callers must pair TYPE_HEAD with a
 * Title and TYPE_ITEM with an Item.
 */
package com.solbetia.xcfd.model;

import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MultiMyCompetitionItem implements MultiItemEntity {
    public static final int TYPE_HEAD = 1;
    public static final int TYPE_ITEM = 2;

    public static class Title {
        public String title;

        public Title(String title) {
            this.title = title;
        }
    }

    public static class Item {
        public String period;
        public String rank;
        public double profit;

        public Item(String period, String rank, double profit) {
            this.period = period;
            this.rank = rank;
            this.profit = profit;
        }
    }

    private Title mTitle;
    private Item mItem;
    private int mItemType;

    public MultiMyCompetitionItem(@CompetitionInt int itemType, Title title) {
        this.mItemType = itemType;
        this.mTitle = title;
    }

    public MultiMyCompetitionItem(@CompetitionInt int itemType, Item item) {
        this.mItemType = itemType;
        this.mItem = item;
    }

    @Nullable
    public Title getTitle() {
        return mTitle;
    }

    @Nullable
    public Item getItem() {
        return mItem;
    }

    @Override
    public int getItemType() {
        return mItemType;
    }

    /**
     * Source-only annotation that lets lint flag a constructor call passing any int other than
     * TYPE_HEAD or TYPE_ITEM; it has no effect at runtime.
     */
    @IntDef({
            TYPE_HEAD,
            TYPE_ITEM
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CompetitionInt{}
}
