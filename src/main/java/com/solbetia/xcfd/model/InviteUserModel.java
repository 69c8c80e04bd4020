package com.solbetia.xcfd.model;

import android.widget.ImageView;

import com.solbetia.xcfd.util.ImageLoader2;

import java.util.List;

/**
 * 我邀请的好友列表
 */

public class InviteUserModel {


    public List<UsersBean> users;

    public static class UsersBean {
        /**
         * name : ×××
         * invited_amount : 10
         * real : true
         * status : 1
         * status_name : 注册
         */

        public String id;
        public String name;
        /**
         * Static image loader for data binding; the url is cast to Object before the call.
         */
        public static void loadImage(ImageView view, String url) {
            ImageLoader2.loadAvatar(view.getContext(), (Object) url, view);
        }

        public String avatar_url;
        public double invited_amount; //邀新奖励只有实名的用户才有值
        public boolean real; //是否已实名认证
        public int status; // 注册 0，注册 1，交易激活 2，分仓并交易激活 3
        public String status_name;  //状态 未注册 注册 交易激活 分仓并交易激活
        public String created_at; //时间
    }
}
