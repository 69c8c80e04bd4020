/*
 * Mission response holding the mission list, one claimed mission and the claim logs. Each Missions
 * item derives its button label, shown score and clickability from receive_score, status, category
 * and mission_type, checked in a fixed priority order.
 */
package com.solbetia.xcfd.model;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class MissionModel {

    public List<Missions> missions;        // 任务列表
    public Missions mission;      //领取任务列表
    public List<MissionLog> mission_logs; //统计栏目

    public static class Missions {

        public int id;
        public String title;//"创建 Mission"
        public int category;//0=每日  1=成长  2=邀请
        public String app_path;// "/missions/new",
        public String mission_type;//创建分仓成功 bound_paypal
        public String mission_value;// ypal 1 获取成长的 key

        public int receive_score;// 领取过的分数
        public boolean status;//是否做过分数
        public int score;//奖励的分数

        //显示积分
        public int getShowScore() {
            // A nonzero receive_score wins: with score 10 and receive_score 15 this shows 15, and
            // with receive_score 0 it shows 10.
            return receive_score == 0 ? score : receive_score;
        }

        public String getStatusName() {
            // Order matters. A pending claim beats everything else. Next, friend volume and friend
            // deposit missions always read as pending, even when status is true. A friends_reg
            // mission never reads as completed.
            if (receive_score != 0) {
                return "领取积分";
            } else if (category == 2 && StringUtils.equalsAny(mission_type, "friends_trade_volume", "friends_deposit_count")) {
                return "待完成";
            } else if (status && !(category == 2 && mission_type.equals("friends_reg"))) {
                return "已完成";
            } else {
                return "去完成";
            }
        }

        public boolean enableClick() {
            //可点击正在完成中的活动    注册活动 检查是否邀请码
            if (receive_score != 0) {//领取积分可点击
                return true;
            }
            // A friends_reg mission stays clickable even after it is done.
            if (category == 2 && mission_type.equals("friends_reg")) {
                return true;
            }
            // Otherwise an item is clickable only while not done, and never for
            // friends_trade_volume or friends_deposit_count.
            return !status && !(category == 2 && StringUtils.equalsAny(mission_type, "friends_trade_volume", "friends_deposit_count"));
        }
    }

    public static class MissionLog {
        //领取记录
        public int id;
        public String mission_value;//"bound_email_1"
        public String mission_id;//1

        public String mission_title;
        public String remark;//失败  取消时 备注
        public String created_at;

        public int mission_score;
    }


}
