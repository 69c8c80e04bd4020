/*
 * List item for a multi-type adapter: either a header carrying text or a normal row carrying a
 * competition. The constructor used decides which of the two fields is set, and the other stays
 * null.
 */
package com.solbetia.xcfd.model;

import com.solbetia.xcfd.adapter.commonAdapter.MultiTypeItem;

public class CompetitionEntity implements MultiTypeItem {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_HEAD = 1;

    public int viewType;
    public String headString;
    public TradingCompetitionModel competition;

    public CompetitionEntity(int viewType, TradingCompetitionModel competition) {
        this.viewType = viewType;
        this.competition = competition;
    }

    public CompetitionEntity(int viewType, String headString) {
        this.viewType = viewType;
        this.headString = headString;
    }

    @Override
    public int getItemViewType() {
        return viewType;
    }

    public String getHeadString() {
        return headString;
    }

    /**
     * Compares viewType only, and the constructors do not check it against which field they set.
     */
    public boolean isHead() {
        return viewType == TYPE_HEAD;
    }
}
