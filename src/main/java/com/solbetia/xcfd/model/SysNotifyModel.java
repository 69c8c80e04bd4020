/*
 * Holds one notification record and turns its fields into values the UI uses. It converts the ISO
 * created_at string into a millisecond timestamp, picks a NotifyType by keyword matching on the
 * title, and navigates through app_path. Static helpers map the numeric new_category value to a
 * label and an icon, with a generic label and icon for any value outside 0 to 3.
 */
package com.solbetia.xcfd.model;

import android.content.Context;
import android.support.annotation.DrawableRes;

import com.blankj.utilcode.util.TimeUtils;
import com.solbetia.app.R;
import com.solbetia.xcfd.route.RouterService;
import com.solbetia.xcfd.util.DateTimeHelper;
import org.apache.commons.lang3.StringUtils;

import java.util.Date;

//系统公告
public class SysNotifyModel {
    public String id;
    public String content;
    public String title;
    public int category;
    public String category_name;
    public String app_path;
    public String notificationable_type;
    public String notificationable_id;
    public int new_category_unread_cnt; //未读条数
    public int new_category;
    public String created_at;
    public boolean read;

    public void goIntent(Context context){
        // Hands app_path to RouterService.openUrl as the destination.
        RouterService.openUrl(context,app_path);
    }

    public long getTimestamp(){
        // Returns 0 both when created_at is null and when DateTimeHelper gives no date for it, so
        // callers cannot tell a missing time from the epoch.
        if(created_at!=null){
            Date date = DateTimeHelper.parseIsoDateTime(created_at);
            if(date!=null){
                return TimeUtils.date2Millis(date);
            }
        }
        return 0;
    }


    /**
     * Tests keywords in a fixed order and returns the first match, so the order decides overlaps.
     * The SIGN keyword contains the CREDITS keyword, and checking it first is what keeps such
     * titles out of CREDITS. A null or empty title maps to OTHER. FOLLOWORDER needs the title to
     * equal its keyword exactly rather than just contain it.
     */
    public NotifyType getNotifyType() {

        if(StringUtils.isEmpty(title)){
            return NotifyType.OTHER;
        }

        if (StringUtils.contains(title, "积分领取")) {
            return NotifyType.SIGN;
        }else if (StringUtils.contains(title, "优惠券")) {
            return NotifyType.COUPON;
        } else if (StringUtils.contains(title, "用户等级")) {
            return NotifyType.LEVEL;
        } else if (StringUtils.contains(title, "报价提醒")) {
            return NotifyType.QUOTE;
        }else if (StringUtils.contains(title, "积分")) {
            return NotifyType.CREDITS;
        } else if (StringUtils.contains(title, "成交")) {
            return NotifyType.DELEGATE;
        } else if (StringUtils.containsAny(title, "强制平仓","仓位提醒")) {
            return NotifyType.POSITIONS;
        } else if (StringUtils.contains(title, "到账")) {
            return NotifyType.MONEY;
        } else if (StringUtils.contains(title, "红包退换通知")) {
            return NotifyType.RED_PACKET;
        } else if (StringUtils.contains(title, "关注通知")) {
            return NotifyType.FANS_NOTIY;
        } else if (StringUtils.contains(title, "系统警告")) {
            return NotifyType.SYSTEM_WARNING;
        } else if (StringUtils.contains(title, "闲置")) {
            return NotifyType.FREE_FEE;
        } else if ("跟单".equals(title)) {
            return NotifyType.FOLLOWORDER;
        }else {
            return NotifyType.OTHER;
        }
    }



    public enum NotifyType{
        SIGN,
        COUPON,
        LEVEL,
        QUOTE,
        CREDITS,
        DELEGATE,
        POSITIONS,
        MONEY,
        RED_PACKET,
        FANS_NOTIY,
        SYSTEM_WARNING,
        FREE_FEE,
        FOLLOWORDER, 
        OTHER,
    }


    /**
     * Maps 0 to 3 to fixed labels; any other value, including negatives, gets the generic fallback
     * label.
     */
    public static String getNewCategoryName(int newCategory){
        if(newCategory ==0){
            return "系统消息";
        }else if(newCategory ==1){
            return "资金提醒";
        }else if(newCategory ==2){
            return "交易通知";
        }else if(newCategory ==3 ){
            return "关注与跟单";
        }
        return "消息";
    }
    /**
     * Mirrors getNewCategoryName value for value, so each category's icon and label stay in step;
     * the fallback icon covers every value outside 0 to 3.
     */
    @DrawableRes
    public static int getNewCategoryResId(int newCategory){
        if(newCategory ==0){
            return R.drawable.xxzx_icon_fuwu;
        }else if(newCategory ==1){
            return R.drawable.xxzx_icon_zijin;
        }else if(newCategory ==2){
            return R.drawable.xxzx_icon_jiaoyi;
        }else if(newCategory ==3 ){
            return R.drawable.xxzx_icon_fensi;
        }
        return R.drawable.xxjm_icon_tongzhi;
    }

}
