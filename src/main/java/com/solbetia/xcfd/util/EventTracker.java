/*
 * Wraps the Umeng MobclickAgent analytics SDK behind static methods, one per tracked user action,
 * so callers never build event ids or attribute maps themselves. Every public track method ends in
 * reportEventWithParams, either directly, through reportEvent (no attributes) or through a small
 * private helper that fixes the event id, such as reportDiscoveryBanner. A null attribute map
 * sends a plain event, while a non-null map, even an empty one, goes to the SDK as event
 * attributes. Many attribute values are "_" followed by a boolean or number, so a true flag
 * arrives as "_true". The only mutable state is the static pageSource value.
 */
package com.solbetia.xcfd.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计事件封装
 */

public class EventTracker {

    public static final String TAG = "ay";

    /**
     * Process-wide value shared by every caller through the static getter and setter; it stays -1
     * until setPageSource is first called.
     */
    private static int pageSource = -1;

    public static int getPageSource() {
        return pageSource;
    }

    public static void setPageSource(int pageSource) {
        EventTracker.pageSource = pageSource;
    }

    private static void reportEventWithParams(@NonNull Context context, @NonNull String eventId,
                                              @Nullable Map<String, String> map) {
        // Choosing the overload by nullness lets the attribute-less helpers pass null, so a plain
        // event is logged rather than one with an empty attribute map.
        if (map == null) {
            MobclickAgent.onEvent(context, eventId);
        } else {
            MobclickAgent.onEvent(context, eventId, map);
        }
    }

    private static void reportEvent(@NonNull Context context, @NonNull String eventId) {
        reportEventWithParams(context, eventId, (Map<String, String>) null);
    }

    /******************AppTotal**************************/

    /**
     * [点击]分享跟单确认节点
     *
     * @param context
     */
    public static void trackFeeToolsOpen(Context context) {
        // Despite the Javadoc above, the id sent here is feeTools_open, with no attributes.
        reportEvent(context, "feeTools_open");
    }

    public static void trackChatroomShare(Context context) {
        // Sends shareOrderDialog_ChatroomShare with no attributes; every track method from here
        // down to trackVideoShare, except trackSkinSet, has this same single-call shape and
        // differs only in its event id.
        reportEvent(context, "shareOrderDialog_ChatroomShare");
    }

    /**
     * [点击]跟随跟单确认节点
     *
     * @param context
     */
    public static void trackChatroomFollow(Context context) {
        reportEvent(context, "followOrderDialog_ChatrooomFollow");
    }

    /**
     * [点击]交易分析页面跟单弹出确认节点
     *
     * @param context
     */
    public static void trackTradeAnalyzeFollow(Context context) {
        reportEvent(context, "followOrderDialog_TradeAnalyzeFollow");
    }

    /**
     * [点击]跟随跟单下单确认节点
     * @param context
     */
    public static void trackFollowOrderCommit(Context context){
        reportEvent(context, "followOrderCommit_TradeAnalyzeFollow");
    }

    /**
     * [点击]交易详情页面跟单弹出确认节点
     *
     * @param context
     */
    public static void trackTradeDetailFollow(Context context) {
        reportEvent(context, "followOrderDialog_TradeDetailFollow");
    }

    /**
     * [点击]投顾交易记录或用户资料页面跟单弹出确认节点
     *
     * @param context
     */
    public static void trackMasterFollow(Context context) {
        reportEvent(context, "followOrderDialog_MasterFollow");
    }

    /**
     * [点击]好友动态页面跟单弹出确认节点
     *
     * @param context
     */
    public static void trackFriendDynamicFollow(Context context) {
        reportEvent(context, "followOrderDialog_FriendDynamic");
    }

    /**
     * [点击]发现栏切换到发现
     *
     * @param context
     */
    public static void trackChatRoomDiscover(Context context) {
        reportEvent(context, "ChatRoomSessionActivity_Discover");
    }

    /**
     * [点击]发现栏切换到消息
     *
     * @param context
     */
    public static void trackChatRoomMsg(Context context) {
        reportEvent(context, "ChatRoomSessionActivity_Msg");
    }

    /**
     * [点击]发现栏切换到交易
     *
     * @param context
     */
    public static void trackChatRoomDeal(Context context) {
        reportEvent(context, "ChatRoomSessionActivity_Deal");
    }

    /**
     * [点击]发现栏切换到截屏
     *
     * @param context
     */
    public static void trackChatRoomScreenshot(Context context) {
        reportEvent(context, "ChatRoomSessionActivity_Screenshot");
    }

    /**
     * [点击]交易栏切换到排行榜
     *
     * @param context
     */
    public static void trackDealRank(Context context) {
        reportEvent(context, "DealActivity_Rank");
    }

    /**
     * [点击]交易栏切换到热门
     *
     * @param context
     */
    public static void trackDealHot(Context context) {
        reportEvent(context, "DealActivity_Hot");
    }

    /**
     * [点击]交易栏切换到大神榜
     *
     * @param context
     */
    public static void trackDealMaster(Context context) {
        // The id is sent exactly as written here; analytics dashboards match on this literal text,
        // so changing its spelling starts a new, separate event.
        reportEvent(context, "DealActivity_Matser");
    }

    /**
     * [点击]交易栏切换到自选
     *
     * @param context
     */
    public static void trackDealHold(Context context) {
        reportEvent(context, "DealActivity_Hold");
    }

    /**
     * [点击]交易栏进入聊天室
     *
     * @param context
     */
    public static void trackDealChatroom(Context context) {
        reportEvent(context, "DealActivity_Chatroom");
    }

    /**
     * [点击]交易栏进入交易分析
     *
     * @param context
     */
    public static void trackDealTransactionAnalysis(Context context) {
        reportEvent(context, "DealActivity_TransactionAnalysis");
    }

    /**
     * [点击]交易栏进入推送
     *
     * @param context
     */
    public static void trackDealPush(Context context) {
        reportEvent(context, "DealActivity_Push");
    }

    /**
     * [点击]交易栏进入好友动态
     *
     * @param context
     */
    public static void trackDealFriendDynamic(Context context) {
        reportEvent(context, "DealActivity_FriendDynamic");
    }

    /**
     * [点击]聊天室进入红包
     *
     * @param context
     */
    public static void trackChatRoomRedMoney(Context context) {
        reportEvent(context, "ChatRoomSessionActivity_RedMoney");
    }

    /**
     * [点击]聊天室点击相册
     *
     * @param context
     */
    public static void trackChatRoomAlbum(Context context) {
        reportEvent(context, "ChatRoomSessionActivity_Album");
    }

    /**
     * [点击]聊天室点击拍摄
     *
     * @param context
     */
    public static void trackChatRoomShoot(Context context) {
        reportEvent(context, "ChatRoomSessionActivity_Shoot");
    }


    /**
     * [点击]新手指引
     *
     * @param context
     */
    public static void trackNoviceGuide(Context context) {
        reportEvent(context, "NoviceGuidePopWindow_NewGuilde");
    }

    /**
     * [点击]侧滑头像使用情况
     *
     * @param context
     */
    public static void trackUserInfoSlide(Context context) {
        reportEvent(context, "UserInfoActivity_Silde");
    }

    /**
     * all 用户资料跳转到交易页首页[点击]
     *
     * @param context
     */
    public static void trackUserInfoHome(Context context) {
        reportEvent(context, "UserInfoActivity_Home");
    }

    /**
     * all 用户资料，跳转到聊天室[点击]
     *
     * @param context
     */
    public static void trackUserInfoChatroom(Context context) {
        reportEvent(context, "UserInfoActivity_Chatroom");
    }

    /**
     * all 用户资料，跳转到大赛[点击]
     *
     * @param context
     */
    public static void trackUserInfoCompetition(Context context) {
        reportEvent(context, "UserInfoActivity_Competition");
    }


    /**
     * [点击]发现栏用户资料进入大赛
     *
     * @param context
     */
    public static void trackUserInfoDiscoveryCompetition(Context context) {
        reportEvent(context, "UserInfoActivity_Discovery_Competition");
    }


    /**
     * [点击]用户信息页进入投顾
     *
     * @param context
     */
    public static void trackUserInfoMaster(Context context) {
        reportEvent(context, "UserInfoActivity_Master");
    }

    /**
     * [点击]截屏分享到QQ
     *
     * @param context
     */
    public static void trackScreenShotQq(Context context) {
        reportEvent(context, "ScreenShotShareDialog_Qq");
    }

    /**
     * [点击]截屏分享到微信
     *
     * @param context
     */
    public static void trackScreenShotWeChat(Context context) {
        reportEvent(context, "ScreenShotShareDialog_WeChat");
    }


    /**
     * [点击]截屏分享到微信朋友圈
     *
     * @param context
     */
    public static void trackScreenShotMoments(Context context) {
        reportEvent(context, "ScreenShotShareDialog_WxMontents");
    }

    /**
     * [点击]截屏分享到聊天室
     *
     * @param context
     */
    public static void trackScreenShotChatRoom(Context context) {
        reportEvent(context, "ScreenShotShareDialog_ChatRoom");
    }


    /**
     * [点击]联系客服
     *
     * @param context
     */
    public static void trackHelpCenterService(Context context) {
        reportEvent(context, "HelpCenterActivity_HelpService");
    }

    /**
     * [点击]帮助中心
     *
     * @param context
     */
    public static void trackGuideHelpCenter(Context context) {
        reportEvent(context, "GuideActivity_HelpCenter");
    }

    /**
     * [点击]金十的点击量
     *
     * @param context
     */
    public static void trackJinshiDiscovery(Context context) {
        reportEvent(context, "JinshiActivity_Discovery");
    }

    /**
     * [点击]皮肤模式的使用率
     *
     * @param context
     * @param isNightMode
     */
    public static void trackSkinSet(Context context, boolean isNightMode) {
        // One boolean picks one of two separate event ids rather than an attribute: true reports
        // skinSetActivity_open, false reports skinSetActivity_close.
        if (isNightMode) {
            reportEvent(context, "skinSetActivity_open");
        } else {
            reportEvent(context, "skinSetActivity_close");
        }
    }

    /**
     * [点击]Video_Share
     *
     * @param context
     */
    public static void trackVideoShare(Context context) {
        reportEvent(context, "Video_Share");
    }

    private static void reportDiscoveryBanner(@NonNull Context context, @Nullable Map<String, String> map) {
        // Fixes the event id so every banner click lands under discovery_banner, whatever the
        // attributes.
        reportEventWithParams(context, "discovery_banner", map);
    }

    /**
     * [点击] discovery_banner
     *
     * @param context
     * @param position Banner条位置
     */
    public static void trackDiscoveryBanner(@NonNull Context context, int position) {
        // The banner position is sent without a prefix under "_id", so position 3 arrives as "3".
        Map<String, String> map = new HashMap<>();
        map.put("_id", String.valueOf(position));
        reportDiscoveryBanner(context, map);
    }

    /**
     * [点击]discovery_quiz
     *
     * @param context
     */
    public static void trackDiscoveryQuiz(@NonNull Context context) {
        reportEvent(context, "discovery_quiz");
    }

    /**
     * [点击]discovery_sign
     *
     * @param context
     */
    public static void trackDiscoverySign(@NonNull Context context) {
        reportEvent(context, "discovery_sign");
    }

    /**
     * [点击] discovery_school
     *
     * @param context
     */
    public static void trackDiscoverySchoolDefault(@NonNull Context context) {
        // Passes -1, the value trackDiscoverySchool treats as "no position", so the event carries
        // no attributes.
        trackDiscoverySchool(context, -1);
    }

    /**
     * [点击] discovery_school
     *
     * @param context
     */
    public static void trackDiscoverySchool(@NonNull Context context, int position) {
        Map<String, String> map = null;
        // -1 leaves map null and so sends a plain event; any other position is sent under the key
        // "_postion" with a "_" prefix, so position 2 arrives as "_2".
        if (position != -1) {
            map = new HashMap<String, String>();
            map.put("_postion", "_" + position);
        }
        reportEventWithParams(context, "discovery_school", map);
    }

    /**
     * [点击] discovery_chance
     *
     * @param context
     */
    public static void trackDiscoveryChanceDiscover(@NonNull Context context) {
        // Sets only the discover flag, so reportDiscoveryChance sends {"_discover": "_true"}.
        reportDiscoveryChance(context, false, false, true);
    }

    /**
     * [点击] discovery_chance
     *
     * @param context
     */
    public static void trackDiscoveryChanceJinshi(@NonNull Context context) {
        // Sets only the jinshi flag, so the event carries {"_jinshi": "_true"}.
        reportDiscoveryChance(context, true, false, false);
    }

    /**
     * [点击] discovery_chance
     *
     * @param context
     */
    public static void trackDiscoveryChanceGoDetail(@NonNull Context context) {
        // Sets only the goDetail flag, so the event carries {"_goDetail": "_true"}.
        reportDiscoveryChance(context, false, true, false);
    }

    private static void reportDiscoveryChance(@NonNull Context context, boolean jinshi,
                                              boolean goDetail, boolean discover) {
        Map<String, String> map = null;
        // Flags are checked in the order jinshi, goDetail, discover and only the first true one is
        // recorded, so the map holds at most one key; its value is always "_true" because a branch
        // is reached only when its flag is true. With all three false the map stays null and a
        // plain discovery_chance event is sent.
        if (jinshi) {
            map = new HashMap<String, String>();
            map.put("_jinshi", "_" + jinshi);
        } else if (goDetail) {
            map = new HashMap<String, String>();
            map.put("_goDetail", "_" + goDetail);
        } else if (discover) {
            map = new HashMap<String, String>();
            map.put("_discover", "_" + discover);
        }
        reportEventWithParams(context, "discovery_chance", map);
    }

    /**
     * [点击]discovery_competitionTab
     *
     * @param context
     */
    public static void trackDiscoveryCompetitionTab(@NonNull Context context) {
        // Tab clicks use their own id, discovery_competitionTab, separate from the item clicks
        // reported as discovery_competition below.
        reportEvent(context, "discovery_competitionTab");
    }

    private static void reportDiscoveryCompetition(@NonNull Context context, @Nullable Map<String, String> map) {
        reportEventWithParams(context, "discovery_competition", map);
    }

    /**
     * [点击] discovery_competition
     *
     * @param context
     */
    public static void trackDiscoveryCompetition(@NonNull Context context, int position, boolean more, boolean follow) {
        Map<String, String> map = new HashMap<String, String>();
        // "more" wins over position: with more true only "_more" is recorded. Otherwise a position
        // other than -1 is stored under "_follow" when follow is true or "_index" when false, so
        // position 4 with follow true gives {"_follow": "4"}. With more false and position -1 an
        // empty, non-null map is sent.
        if (more) {
            map.put("_more", String.valueOf(more));
        } else if (position != -1) {
            if (follow) {
                map.put("_follow", String.valueOf(position));
            } else {
                map.put("_index", String.valueOf(position));
            }
        }
        reportDiscoveryCompetition(context, map);
    }

    /**
     * [点击] discovery_competition
     *
     * @param context
     */
    public static void trackDiscoveryCompetitionSimple(@NonNull Context context, int position, boolean more) {
        // Always reports as a non-follow click, so a real position is recorded under "_index".
        trackDiscoveryCompetition(context, position, more, false);
    }

    private static void reportDiscoveryHot(@NonNull Context context, @Nullable Map<String, String> map) {
        reportEventWithParams(context, "discovery_hot", map);
    }

    /**
     * [点击] discovery_hot
     *
     * @param context
     */
    public static void trackDiscoveryHot(@NonNull Context context, boolean symbol, boolean more, boolean buy) {
        Map<String, String> map = new HashMap<String, String>();
        // Exactly one key is always written, by priority symbol, then more, then buy; the last
        // branch records buy even when it is false, so all-false input sends {"_buy": "false"}.
        // These values have no "_" prefix, unlike most other events here.
        if (symbol) {
            map.put("_symbolDetail", String.valueOf(symbol));
        } else if (more) {
            map.put("_more", String.valueOf(more));
        } else {
            map.put("_buy", String.valueOf(buy));
        }
        reportDiscoveryHot(context, map);
    }

    private static void reportDiscoveryMaster(@NonNull Context context, @Nullable Map<String, String> map) {
        reportEventWithParams(context, "discovery_master", map);
    }

    /**
     * [点击] discovery_master
     *
     * @param context
     */
    public static void trackDiscoveryMaster(@NonNull Context context, boolean recommend, boolean followClick) {
        Map<String, String> map = new HashMap<String, String>();
        // Both flags are always sent, without a "_" prefix, so recommend true and followClick
        // false give {"_recommend": "true", "_followClick": "false"}.
        map.put("_recommend", String.valueOf(recommend));
        map.put("_followClick", String.valueOf(followClick));
        reportDiscoveryMaster(context, map);
    }

    /**
     * [点击]sign_luckydraw
     *
     * @param context
     */
    public static void trackLuckyDraw(@NonNull Context context) {
        reportEvent(context, "sign_luckydraw");
    }

    /**
     * [点击]discovery_gift
     *
     * @param context
     */
    public static void trackDiscoveryGift(@NonNull Context context) {
        reportEvent(context, "discovery_gift");
    }

    /**
     * [点击]invite_friend
     *
     * @param context
     */
    public static void trackInviteFriend(@NonNull Context context) {
        reportEvent(context, "invite_friend");
    }

    /**
     * [点击]feeTool
     *
     * @param context
     */
    public static void trackFeeTool(@NonNull Context context) {
        reportEvent(context, "feeTool");
    }

    /**
     * [点击]floats_state
     *
     * @param context
     */
    public static void trackFloatsState(@NonNull Context context, boolean state) {
        Map<String, String> map = new HashMap<String, String>();
        // The state is sent as "_true" or "_false" under "_open".
        map.put("_open", "_" + state);
        reportEventWithParams(context, "floats_state", map);
    }

    /**
     * [点击]trade_setting
     *
     * @param context
     */
    public static void trackTradeSetting(@NonNull Context context, boolean isOn) {
        Map<String, String> map = new HashMap<String, String>();
        // The on/off state is recorded under the key "_nums", as "_true" or "_false".
        map.put("_nums", "_" + isOn);
        reportEventWithParams(context, "trade_setting", map);
    }

    /**
     * [点击]fundHistory
     *
     * @param context
     */
    public static void trackFundHistory(@NonNull Context context) {
        reportEvent(context, "fundHistory");
    }

    private static void reportOrderDetail(@NonNull Context context, @Nullable Map<String, String> map) {
        reportEventWithParams(context, "orderDetail", map);
    }

    /**
     * [点击]orderDetail
     *
     * @param context
     */
    public static void trackOrderDetailType1(@NonNull Context context) {
        // Type 1 and type 2 clicks share the orderDetail id and differ only in the "_type"
        // attribute, "_1" here and "_2" in trackOrderDetailType2.
        Map<String, String> map = new HashMap<String, String>();
        map.put("_type", "_1");
        reportOrderDetail(context, map);
    }

    /**
     * [点击]orderDetail
     *
     * @param context
     */
    public static void trackOrderDetailType2(@NonNull Context context) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("_type", "_2");
        reportOrderDetail(context, map);
    }

    /**
     * [点击]profit_share
     *
     * @param context
     */
    public static void trackProfitShare(@NonNull Context context, String type) {
        Map<String, String> map = new HashMap<String, String>();
        // String concatenation means a null type is sent as "_null" rather than failing.
        map.put("_type", "_" + type);
        reportEventWithParams(context, "profit_share", map);
    }

    /**
     * [点击]instrument_rank
     *
     * @param context
     */
    public static void trackInstrumentRank(@NonNull Context context) {
        reportEvent(context, "instrument_rank");
    }

    /**
     * [点击]friendDynamic
     *
     * @param context
     */
    public static void trackFriendDynamic(@NonNull Context context) {
        reportEvent(context, "friendDynamic");
    }

    /**
     * [点击]helpCenter
     *
     * @param context
     */
    public static void trackHelpCenter(@NonNull Context context) {
        reportEvent(context, "helpCenter");
    }

    /**
     * [点击]tradeAnalyze
     *
     * @param context
     */
    public static void trackTradeAnalyze(@NonNull Context context) {
        reportEvent(context, "tradeAnalyze");
    }

    /**
     * [点击] delegate_type
     *
     * @param context
     */
    public static void trackDelegateType(@NonNull Context context, boolean limited) {
        Map<String, String> map = new HashMap<String, String>();
        // The limited flag goes under "_type" as "_true" or "_false".
        map.put("_type", "_" + limited);
        reportEventWithParams(context, "delegate_type", map);
    }

    /**
     * [点击] 消息
     *
     * @param context
     */
    public static void trackSolbetiaMsg(@NonNull Context context, int index) {
        Map<String, String> map = new HashMap<String, String>();
        // The index is prefixed, so index 0 arrives as "_0".
        map.put("_index", "_" + index);
        reportEventWithParams(context, "solbetia_msg", map);
    }

    /**
     * [点击] threeShare
     *
     * @param context
     */
    public static void trackThreeShare(@NonNull Context context, @NonNull String shareType, @NonNull String objectType) {
        Map<String, String> map = new HashMap<>();
        // Both strings are passed as given, with no "_" prefix, under "channel" and "content".
        map.put("channel", shareType);
        map.put("content", objectType);
        reportEventWithParams(context, "threeShare", map);
    }

}
