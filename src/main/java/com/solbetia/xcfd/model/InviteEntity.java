/*
 * List row for a multi-type adapter, either a header or a normal item that carries an invited user
 * or a bonus transaction. Each constructor sets viewType and isHeader together so the two always
 * agree. getItemViewType returns viewType, which lets the adapter pick a layout.
 */
package com.solbetia.xcfd.model;

import com.solbetia.xcfd.adapter.commonAdapter.MultiTypeItem;

public class InviteEntity implements MultiTypeItem {

    public String header;
    public BonusTransactionModel bonusTransaction;
    //列表item属性
    public boolean isHeader;
    public int viewType;
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_HEAD = 1;

    //用户属性
    public InviteUserModel.UsersBean user;

    public InviteEntity(String header) {
        this.viewType = TYPE_HEAD;
        this.header = header;
        this.isHeader = true;
    }

    public InviteEntity(InviteUserModel.UsersBean user) {
        this.viewType = TYPE_NORMAL;
        this.user = user;
        this.header = null;
        this.isHeader = false;
    }

    /**
     * Unlike the header-only constructor, this header row also carries a transaction, so a header
     * can show transaction data too.
     */
    public InviteEntity(String header, BonusTransactionModel bonusTransaction) {
        this.viewType = TYPE_HEAD;
        this.header = header;
        this.bonusTransaction = bonusTransaction;
        this.isHeader = true;
    }

    public InviteEntity(BonusTransactionModel bonusTransaction) {
        this.viewType = TYPE_NORMAL;
        this.bonusTransaction = bonusTransaction;
        this.header = null;
        this.isHeader = false;
    }


    @Override
    public int getItemViewType() {
        return viewType;
    }


}
