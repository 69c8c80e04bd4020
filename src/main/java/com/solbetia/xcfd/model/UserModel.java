/*
 * Holds a user's profile, trading statistics, message switches and location as parsed from data.
 * It extends BaseObservable so data binding sees changes made through the setters. Each setter
 * writes its field and raises notifyPropertyChanged with fixed ids, and setName and setEmail also
 * update related flags. Derived getters turn created_at into a timestamp for the newcomer check,
 * pick an address from city or area, collapse the video KYC status when no advanced identity time
 * exists, and flatten user_cties into a list of ids.
 */
package com.solbetia.xcfd.model;

import android.text.TextUtils;
import android.widget.ImageView;

import com.solbetia.xcfd.im.cache.ImUserInfo;
import com.solbetia.xcfd.util.TimeUtils2;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.ImageLoader2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserModel extends android.databinding.BaseObservable implements Serializable {
    public String id;
    public String sn;
    public String name;
    public String avatar_url;
    public String level_image;
    public String level_until;
    public int exp=-1;
    public String exp_name;
    public int followers_count;
    public String created_at;
    public String phone = "";

    public String level_name;
    public int level = 1;
    public int continuous_days;
    public int annual_income=-1;
    public int tolerable_risk=-1;
    public int followed_users_count;
    public int positions_count;
    public String authentication_token;
    public String email;
    // 这个跟随是否被我的状态
    public boolean follow = true;
    public String follower_at;
    public String followee_at;
    //我是否被他条状态
    public boolean mutual_following;
    public boolean level_msg;
    /**
     * Refills one cached list from user_cties on each call, clearing the old ids first, and
     * returns that same list, so a list returned earlier changes on the next call. Returns null,
     * not an empty list, when user_cties is null or empty, and the cache is then left as it was.
     */
    public List<String> getVarietysId(){
        if(user_cties!=null && ! user_cties.isEmpty()){
            if(varietysId ==null){
                varietysId = new ArrayList<>();
            }else{
                varietysId.clear();
            }
            for(UserModel.UserCties userCties:user_cties){
                varietysId.add(userCties.id);
            }
            return varietysId;
        }else{
            return null;
        }
    }

    /**
     * "user_cties": [
     * {
     * "id": "167",
     * "name": "CL1712"
     * }
     * ]
     */
    private List<String> varietysId;
    public List<UserCties> user_cties;

    public int unread_notifications_counter; // 未读消息


    public String last_sign_in_date;

    public boolean p2p_message = true;//是否是接收单聊消息
    public String im_accid;
    public String im_token;

    // 是否开启红包退换币
    public boolean red_packet_bonus;

    //用户的接收消息开关
    public boolean message_switch;//系统通知消息接收开关
    public boolean market_switch;//行情通知消息接收开关
    public boolean order_switch;//交易通知消息接收开关
    public boolean product_switch;//报价消息接收开关
    public boolean novice_pack2;

    //勋章系统
    public int quiz_success_point;//结业分分数
    public int quiz_success_cnt;//答题次数，统计题目数（含重复）

    public double deposit_amount;//保证金余额
    public double max_profit;//历史最大收益

    public String first_deposit_at;
    public String last_order_at;
    public int forders_count;
    public double forders_volume;
    public int max_competition_ranking;
    public double month_profit_rate;
    public double month_trade_amount;
    public int month_trade_count;
    public double month_winning_percentage;
    public double total_profit_rate;
    public double trade_amount;
    public int trade_count;
    public double winning_percentage;
    public int postion = -1;

    public boolean live_account;

    /**
     * True only for a newcomer who has not yet received novice_pack.
     */
    public boolean showGiftBanner() {
        return isNewer() && !novice_pack;
    }
    public boolean isNewer(){
        // Compares the millisecond timestamp of created_at with a fixed cutoff; only a strictly
        // later time counts as new. What a null or unparsable created_at yields depends on
        // TimeUtils2.toTimestamp.
        return getCreated_at() - TimeUtils2.toTimestamp("2019-03-09T00:00:00+08:00")>0;
    }

    public boolean novice_pack;//新手礼包

    public Date last_change_name_at;//最后修改用户名时间
    public boolean can_change_name;//是否可以修改名称

    public String th_user_token;//用户币种的token
    public boolean gender;// t 女，f男
    public boolean email_status;// false 未绑定, true 已绑定


    public int jifen;
    public invitedBean invited_by; //邀请我的人

    public String advanced_identity_at;
    public String guide_at;

    public static class invitedBean implements Serializable{
        public String id;
        public String name;
        public String avatar_url;
    }

    public AreaModel area;
    public CityBean city;
    public boolean do_not_disturb_mode;

    public String identity_deadline;//身份过期时间
    public int total_follow_count; //跟随总笔数
    public double total_follow_volume; //跟随总手数
    public int unused_coupons_count;//未使用优惠券数量
    public int video_kyc_status;//视频认证状态  -2 未认证，0 失败, 1通过, 3待资料，9待审核
    public boolean need_advanced_identity;

    public int getVideo_kyc_status(){
        // When advanced_identity_at is null or empty, the result is -2 whatever video_kyc_status
        // holds.
        if(advanced_identity_at == null || advanced_identity_at.equals("")){
           return -2;
        }
       return video_kyc_status;
    }

    public long getCreated_at() {
        // Converts the string on each call through TimeUtils2; the raw created_at field stays as
        // parsed.
        return TimeUtils2.toTimestamp(created_at);
    }

    public ImUserInfo toImUserInfo() {
        // Builds a fresh ImUserInfo stamped with the current time, so each call yields a newer
        // timestamp.
        ImUserInfo imUser = new ImUserInfo();
        imUser.userID = id;
        imUser.timestamp = System.currentTimeMillis();
        imUser.level = level;
        imUser.name = name;
        imUser.avatar = avatar_url;
        return imUser;
    }

    public static void loadImage(ImageView view, String url){
        // Static helper that loads url as an avatar into view, using the view's own context.
        ImageLoader2.loadAvatar(view.getContext(), url, view);
    }

    public static class CityBean implements Serializable{
        /**
         * id : 166
         * title : 北京
         * code : 0101
         * province_id : 16
         * province_title : 北京市
         */

        public String id;
        public String title;
        public String code;
        public String province_id;
        public String province_title;

    }
    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
        // The id passed tells binding listeners which property changed; changing it changes which
        // bound views refresh.
        notifyPropertyChanged(18);
    }

    public boolean isCan_change_name() {
        return can_change_name;
    }

    public boolean isEmail_status() {
        return email_status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // Renaming also clears can_change_name, then raises two ids so views bound to either
        // refresh.
        can_change_name = false;
        notifyPropertyChanged(20);
        notifyPropertyChanged(19);
    }


    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
        notifyPropertyChanged(11);
    }

    public String summary;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
        // Setting an email switches email_status to true, and both related ids are raised.
        email_status = true;
        this.notifyPropertyChanged(9);
        this.notifyPropertyChanged(16);
    }

    public CityBean getCity() {
        return city;
    }

    public void setCity(CityBean city) {
        this.city = city;
        this.notifyPropertyChanged(3);
    }

    public AreaModel getArea() {
        return area;
    }

    public void setArea(AreaModel area) {
        this.area = area;
        this.notifyPropertyChanged(12);
    }


    public String getAreaCode(){
        // Null when no area is set.
        if(area != null){
            return area.code;
        }
        return null;
    }

    public String getAddress() {
        // City wins over area. The area address is used only when getCityDetail yields null, and
        // that address is itself null when no area is set.
        String cityDetail = getCityDetail();
        if (cityDetail == null) {
            return getAreaDetail();
        }
        return cityDetail;
    }

    private String getAreaDetail() {

        if (area == null) {
            return null;
        }

        return area.getAddress();
    }

    public String getCityDetail() {
        if (city == null) return null;

        // When both parts are present they are joined with a space, so province P and city C give
        // "P C", which then goes through formatOrDash. When only one is present it is returned
        // alone and unformatted; when neither is present the result is null.
        if (!TextUtils.isEmpty(city.province_title) && !TextUtils.isEmpty(city.title)) {
            return NumberFormatUtil.formatOrDash(city.province_title + " " + city.title);
        } else if (!TextUtils.isEmpty(city.province_title)) {
            return city.province_title;
        } else if (!TextUtils.isEmpty(city.title)) {
            return city.title;
        } else {
            return null;
        }
    }

    /**
     * Same shape as UserCtiesModel.UserCties, but Serializable so it can travel inside a
     * serialized UserModel.
     */
    public static class UserCties implements Serializable {

        public String id;
        public String name;
    }

    public String getCityId(){
        // Null for a missing city or an empty id, so callers never receive an empty string here.
        if(city!=null && ! TextUtils.isEmpty(city.id)){
            return city.id;
        }
        return null;
    }

}
