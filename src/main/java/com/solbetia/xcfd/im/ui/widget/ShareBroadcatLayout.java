/*
 * Shows a card for a user's broadcast share. bindData copies the avatar, nickname, online count
 * and trading-type label from a PersonalModel onto views that initView looks up once after
 * inflation.
 */
package com.solbetia.xcfd.im.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.im.model.PersonalModel;
import com.solbetia.xcfd.util.ImageLoader2;

public class ShareBroadcatLayout extends CardView {

    public ShareBroadcatLayout(@NonNull Context context) {
        this(context, null);
    }

    public ShareBroadcatLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.im_share_broadcast_layout, this);

        initView();
    }

    private ImageView mIsblIvHeadImg;
    /**
     * 用 户昵称
     */
    private TextView mIsblTvName;
    /**
     * 交易品种
     */
    private TextView mIsblTvTypeName;
    /**
     * 在线人数
     */
    private TextView mIsblTvOnline;

    private void initView() {
        mIsblIvHeadImg = (ImageView) findViewById(R.id.isbl_iv_headImg);
        mIsblTvName = (TextView) findViewById(R.id.isbl_tv_name);
        mIsblTvTypeName = (TextView) findViewById(R.id.isbl_tv_typeName);
        mIsblTvOnline = (TextView) findViewById(R.id.isbl_tv_online);
    }


    /**
     * personalModel must be non-null. The online count is concatenated with a fixed suffix, so 12
     * appears as "12" followed by that text. The nickname is read straight from the p2pUserName
     * field, while the avatar and type label come from getters.
     */
    public void bindData(@NonNull PersonalModel personalModel) {
        ImageLoader2.loadAvatar(getContext(), (Object) personalModel.getAvatarUrl(), mIsblIvHeadImg);
        mIsblTvName.setText(personalModel.p2pUserName);

        mIsblTvOnline.setText(personalModel.online+"人");
        mIsblTvTypeName.setText(personalModel.getTopicType());
    }
}
