/*
 * Maps an install channel to display text, and maps simple activity and fragment names to page
 * ids, using fixed string switches with no shared state. getChannel reads the channel through the
 * Walle channel reader and falls back to "unknown". The result can then go to getChannelLabel or
 * getChannelShortName, and each of those returns an empty string for a channel it does not list.
 * getActivityPageId and getFragmentPageId return null for null input and return any unlisted name
 * unchanged; the fragment lookup also returns null for a group of listed names.
 */
package com.solbetia.xcfd.util;

import android.content.Context;
import android.support.annotation.NonNull;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static lookups, and no method reads or writes a field, so the methods can be called
 * in any order.
 */
public class ChannelUtils {
    @SuppressWarnings("unused")
    private static final String TAG = "aw";

    /**
     * Returns the registration label for a known channel key, or an empty string when the key
     * matches no case, because label starts as "" and the switch has no default. The key must be
     * non-null, since a Java switch on a null String throws NullPointerException before any case
     * is tested. Matching is exact and case-sensitive, so a key with extra text or different
     * capitals gets no label.
     */
    public static String getChannelLabel(String channel) {
        // Empty string is the result for any unlisted channel, including the "unknown" fallback
        // that getChannel returns.
        String label = "";
        switch (channel) {
            case "yingyongbao":
                label = "应用宝注册";
                break;
            case "baihuiyidong":
                label = "百汇移动注册";
                break;
            case "tianhoutouzi":
                label = "CXM注册";
                break;
            case "weichaishi":
                label = "微差事注册";
                break;
            case "baiduDSP":
                label = "百度移动DSP注册";
                break;
            case "qihu360DSP":
                label = "360DSP";
                break;
            case "qihu360":
            case "toutiaotoday":
                label = "今日头条注册";
                break;
            case "sougou":
                label = "搜狗注册";
                break;
            case "qianka":
                label = "钱咖注册";
                break;
            // The three ceshi keys are matched one by one with no prefix matching, so "ceshi3"
            // would fall through to the empty result.
            case "ceshi":
                label = "测试";
                break;
            case "ceshi1":
                label = "测试1";
                break;
            case "ceshi2":
                label = "测试2";
                break;
            case "beijingpanshi":
                label = "北京磐石";
                break;
            case "beijingxingyan1":
                label = "北京行言1注册";
                break;
            case "beijingxingyan2":
                label = "北京行言2注册";
                break;
            case "weishidai":
                label = "湖南微时代注册";
                break;
            case "mizhuan":
                label = "米赚注册";
                break;
            case "huawei":
                label = "华为应用市场注册";
                break;
            case "xiaomi":
                label = "小米应用商店注册";
                break;
            case "wandoujia":
                label = "豌豆荚注册";
                break;
            case "mumayi":
                label = "木蚂蚁注册";
                break;
            case "anzhi":
                label = "安智注册";
                break;
            case "yingyonghui":
                label = "应用汇";
                break;
            case "liqu":
                label = "历趣市场";
                break;
            case "anzhuoruanjianyuan":
                label = "安卓软件园";
                break;
            case "vivo":
                label = "vivo";
                break;
            case "sanxing":
                label = "三星";
                break;
            case "nduo":
                label = "N多市场";
                break;
            case "aliapp":
                label = "阿里";
                break;
            case "wostore":
                label = "联通沃商店";
                break;
            case "yidong":
                label = "移动应用商店";
                break;
            case "jifeng":
                label = "机锋";
                break;
            case "oppo":
                label = "oppo应用商店";
                break;
            case "youyi":
                label = "优亿市场";
                break;
        }
        return label;
    }

    @NonNull
    public static String getChannel(Context context) {
        String channel = com.meituan.android.walle.WalleChannelReader.getChannel(context);
        if (channel != null) {
            return channel;
        } else {
            return "unknown";
        }
    }

    /**
     * Returns a short display name in two steps: the first switch turns the channel key into an
     * index from 0 to 22, and the second turns that index into text. Null, empty or
     * whitespace-only input skips both switches and returns an empty string, so unlike
     * getChannelLabel this method accepts null. A key missing from the first switch leaves the
     * index at -1, which no case in the second switch matches, so the result is again empty. For
     * example, a key that hits case 10 in the first switch sets c to 10, and the second switch
     * then assigns the text under its own case 10.
     */
    public static String getChannelShortName(String channel) {

        String shortName = "";
        // -1 lies outside the 0..22 range used by the index cases and marks "no match"; a new
        // channel needs a matching index in both switches or it ends up with the wrong text or
        // none.
        int c = -1;

        // With one argument, isNoneBlank is true only for a non-null string that holds at least
        // one non-whitespace character, which also keeps the String switch below from throwing on
        // null.
        if (StringUtils.isNoneBlank(channel)) {
            // These key spellings are kept apart from those in getChannelLabel: a key must appear
            // here to get a short name even if it has a label there, and some keys appear in only
            // one of the two methods.
            switch (channel) {
                case "tianhoutouzi":
                    c = 0;
                    break;
                case "sougou":
                    c = 1;
                    break;
                case "yingyingbao":
                    c = 2;
                    break;
                case "toutiaotoday":
                    c = 3;
                    break;
                case "baidu":
                    c = 4;
                    break;
                case "qihu360":
                    c = 5;
                    break;
                case "huawei":
                    c = 6;
                    break;
                case "xiaomi":
                    c = 7;
                    break;
                case "wandoujia":
                    c = 8;
                    break;
                case "mumayi":
                    c = 9;
                    break;
                case "anzhi":
                    c = 10;
                    break;
                case "yingyonghui":
                    c = 11;
                    break;
                case "liqu":
                    c = 12;
                    break;
                case "anzhuoruanjianyuan":
                    c = 13;
                    break;
                case "vivo":
                    c = 14;
                    break;
                case "sanxing":
                    c = 15;
                    break;
                case "nduo":
                    c = 16;
                    break;
                case "aliapp":
                    c = 17;
                    break;
                case "wostore":
                    c = 18;
                    break;
                case "yidong":
                    c = 19;
                    break;
                case "jifeng":
                    c = 20;
                    break;
                case "oppo":
                    c = 21;
                    break;
                case "youyi":
                    c = 22;
                    break;
            }
            // An index of -1 matches no case here and leaves shortName as the empty string.
            switch (c) {
                case 0:
                    shortName = "CXM";
                    break;
                case 1:
                    shortName = "搜狗";
                    break;
                case 2:
                    shortName = "应用宝";
                    break;
                case 3:
                    shortName = "今日头条";
                    break;
                case 4:
                    shortName = "百度";
                    break;
                case 5:
                    shortName = "360手机助手";
                    break;
                case 6:
                    shortName = "华为";
                    break;
                case 7:
                    shortName = "小米";
                    break;
                case 8:
                    shortName = "豌豆荚";
                    break;
                case 9:
                    shortName = "木蚂蚁";
                    break;
                case 10:
                    shortName = "安智";
                    break;
                case 11:
                    shortName = "应用汇";
                    break;
                case 12:
                    shortName = "历趣市场";
                    break;
                case 13:
                    shortName = "安卓软件园";
                    break;
                case 14:
                    shortName = "vivo";
                    break;
                case 15:
                    shortName = "三星";
                    break;
                case 16:
                    shortName = "N多市场";
                    break;
                case 17:
                    shortName = "阿里";
                    break;
                case 18:
                    shortName = "联通沃商店";
                    break;
                case 19:
                    shortName = "移动应用商店";
                    break;
                case 20:
                    shortName = "机锋";
                    break;
                case 21:
                    shortName = "oppo应用商店";
                    break;
                case 22:
                    shortName = "优亿市场";
                    break;
            }
        }

        // Returns "" for blank input, unknown keys and unmatched indexes alike, so a caller cannot
        // tell those cases apart from the result.
        return shortName;
    }

    /**
     * Converts a simple activity name into a page id by exact string match. There are three
     * outcomes: a null input returns null; a listed name returns its id, which for some names is
     * the empty string; an unlisted name passes through the switch without reassignment and comes
     * back unchanged. For example, "MainActivity" yields "L2_BEGIN_APPCONTAINER", "BaseActivity"
     * yields "", and a name not in the list is returned as given. Several names share one id, so
     * the mapping cannot be reversed.
     */
    public static String getActivityPageId(String activityName) {
        // This check is required because switching on a null String throws NullPointerException.
        if (activityName == null) {
            return null;
        }
        // Matching is exact and case-sensitive, so a fully qualified class name, or one with
        // different capitals, is not matched and is returned as is.
        switch (activityName) {
            case "SystemNoticeActivity":
                activityName = "L2_MSG_TOPHOLDMSG";
                break;
            case "SetPushActivity":
                activityName = "L3_ME_SETTING_PUSHSET";
                break;
            case "BridgeActivity":
                activityName = "L4_ME_SETTING_ACCOUNTSECURITY_FACESCAN";
                break;
            case "HotProductsActivity":
                activityName = "L2_DISC_HOT";
                break;
            case "WithdrawShareActivity":
                activityName = "L5_ME_ACCOUNTCASH_TAKECASHHIS_ALL_SHARE";
                break;
            case "BankCardActivity":
                activityName = "L2_ME_MYBANKCARD";
                break;
            case "DealActivity":
                activityName = "L2_MKT_TRADE";
                break;
            // Base and helper names such as this one are mapped to the empty string rather than
            // left to fall through, so they return "" instead of their own name.
            case "ExtendBaseActivity":
                activityName = "";
                break;
            case "ActivityFAQ":
                activityName = "";
                break;
            case "VipRuleActivity":
                activityName = "L3_ME_MYLEVEL_LEVELRULE";
                break;
            case "SettingActivity":
                activityName = "L2_ME_SETTING";
                break;
            case "QrCodeInviteActivity":
                activityName = "L3_ME_INVITEFRIEND_QRCODE";
                break;
            case "PerfectInformationActivity":
                activityName = "L2_BEGIN_PROFILECOMPLETE";
                break;
            case "CompetitionActivity":
                activityName = "L2_DISC_GAMERANKING";
                break;
            case "AboutActivity":
                activityName = "L3_ME_SETTING_ABOUTTOPOHOLD";
                break;
            case "FollowOrderRecordActivity":
                activityName = "L3_ME_TRADEANALYSIS_FOLLOWRECORD";
                break;
            case "GiftDetailActivity":
                activityName = "";
                break;
            case "MainActivity":
                activityName = "L2_BEGIN_APPCONTAINER";
                break;
            case "InviteNewActivity":
                activityName = "L2_ME_INVITEFRIEND";
                break;
            case "ActivityMyFriends":
                activityName = "L2_BEGIN_FANSCONTAINER";
                break;
            case "NewDelegateSellActivity":
                activityName = "L4_TRADE_MYTRADE_HOLDING_STOPLOSS";
                break;
            case "ExchangeCouponActivity":
                activityName = "L4_DISC_WELFARE_INTEGRALEXCHANGE_EXCHANGECOUPON";
                break;
            case "SplashActivity":
                activityName = "L2_BEGIN_SPLASHSCREEN";
                break;
            case "AccountFundActivity":
                activityName = "L2_ME_ACCOUNTCASH";
                break;
            case "ActivityUserAuthentication":
                activityName = "";
                break;
            case "DisclaimerActivity":
                activityName = "L3_ME_SETTING_TOPHOLDDESC";
                break;
            case "DepWitPaidOrderDetailActivity":
                activityName = "L5_ME_TAKECASH_BANKINFO_CONFIMINFO_RESUALT";
                break;
            case "TrendChartActivity":
                activityName = "L3_MKT_TRADE_HZSCREENKLINE";
                break;
            case "ActivityPhoneForgetPassword":
                activityName = "L5_ME_SETTING_ACCOUNTSECURITY_CHANGEPASSWD_RETRIEVEPASSWD";
                break;
            case "BankCardAddActivity":
                activityName = "L3_ME_MYBANKCARD_ADDCARD";
                break;
            case "CompletedTaskActivity":
                activityName = "";
                break;
            case "NewSearchActivity":
                activityName = "L2_DISC_PRODUCTSEARCH";
                break;
            case "CouponActivity":
                activityName = "L2_ME_MYCOUPON";
                break;
            case "ActivityEditInformation":
                activityName = "L2_ME_PROFILE";
                break;
            case "FriendDynamicActivity":
                activityName = "L2_MSG_FRIENDUPDATE";
                break;
            case "NoviceGuideActivity":
                activityName = "L2_DISC_NEWUSER";
                break;
            case "TransactionRecordActivity":
                activityName = "";
                break;
            case "DepositUnpaidOrderDetailActivity":
                activityName = "";
                break;
            case "GuideActivity":
                activityName = "";
                break;
            case "LevelActivity":
                activityName = "L2_ME_MYLEVEL";
                break;
            case "FeeToolsActivity":
                activityName = "L2_ME_OVERNIGHTCALC";
                break;
            case "TradeAnalyzeActivity":
                activityName = "L2_ME_TRADEANALYSIS";
                break;
            case "BaseActivity":
                activityName = "";
                break;
            case "RechargeActivity":
                activityName = "L2_ME_RECHARGE";
                break;
            case "ThreePartActivity":
                activityName = "L4_ME_SETTING_ACCOUNTSECURITY_THIRDACCOUNT";
                break;
            case "SystemNoticeDetailActivity":
                activityName = "L4_MSG_TOPHOLDMSG_SYSMSG_SYSMSGDETAIL";
                break;
            case "ActivityCheckEmail":
                activityName = "L2_BEGIN_BINDEMAIL";
                break;
            case "RulesActivity":
                activityName = "L3_DISC_SIGNIN_INTEGRALRULE";
                break;
            case "JinshiActivity":
                activityName = "L2_DISC_INFORMATION";
                break;
            case "BankCardManageActivity":
                activityName = "L3_ME_MYBANKCARD_MANAGEBANKCARD";
                break;
            case "ActivityAttentionMaster":
                activityName = "L2_DISC_MASTER";
                break;
            case "LoginRegisterActivity":
                activityName = "L2_ME_LOGINANDREG";
                break;
            case "ActivityIntroPage":
                activityName = "";
                break;
            case "HoldDetailActivity":
                activityName = "L3_ME_TRADEANALYSIS_MYHOLDING";
                break;
            case "WithdrawActivity":
                activityName = "L2_ME_TAKECASH";
                break;
            case "ActivityRealnameAuthentication":
                activityName = "L4_ME_SETTING_ACCOUNTSECURITY_REALNAME";
                break;
            case "AccountSecurityActivity":
                activityName = "L3_ME_SETTING_ACCOUNTSECURITY";
                break;
            case "BaseRecycleActivity":
                activityName = "";
                break;
            // This name shares its id with ActivityEditInformation, so both screens report the
            // same page id.
            case "ActivitySummary":
                activityName = "L2_ME_PROFILE";
                break;
            case "FundDetailsActivity":
                activityName = "L3_TRADE_CASHHIS_CASHDETAIL";
                break;
            case "DepositWithdrawHistoryActivity":
                activityName = "L3_ME_ACCOUNTCASH_RECHARGEHIS";
                break;
            case "SearchMoreActivity":
                activityName = "L3_DISC_PRODUCTSEARCH_MORE";
                break;
            case "PriceReminderActivity":
                activityName = "L3_MKT_TRADE_NOTICE";
                break;
            case "ActivityLaunch":
                activityName = "L2_BEGIN_BOOTUP";
                break;
            case "BankCardBranchActivity":
                activityName = "";
                break;
            case "IntegralAndExchangeRecordActivity":
                activityName = "L3_DISC_WELFARE_INTEGRALDETAIL";
                break;
            case "ChartLabeSetActivity":
                activityName = "L3_MKT_TRADE_PERSONALSETTING";
                break;
            case "FundHistoryActivity":
                activityName = "L2_TRADE_CASHHIS";
                break;
            case "ActivityClassifyRank":
                activityName = "L2_DISC_SORTLIST";
                break;
            case "FeedbackActivity":
                activityName = "L3_ME_SETTING_FEEDBACK";
                break;
            case "PerfectInfoTaskActivity":
                activityName = "";
                break;
            case "ApkUpdaterActivity":
                activityName = "L2_BEGIN_UPDATE";
                break;
            case "SignInActivity":
                activityName = "L2_DISC_WELFARE";
                break;
            case "TaskCenterActivity":
                activityName = "L2_ME_TASKCENTER";
                break;
            case "ChartShareActivity":
                activityName = "";
                break;
            case "UserNameActivity":
                activityName = "L3_ME_PROFILE_MODIFYUSERNAME";
                break;
            case "RedPacketRulesActivity":
                activityName = "";
                break;
            case "NewTransactionRecordActivity":
                activityName = "L3_ME_MYLEVEL_VIEWTRADEHIS";
                break;
            case "UpdatePasswordActivity":
                activityName = "L4_ME_SETTING_ACCOUNTSECURITY_CHANGEPASSWD";
                break;
            case "BonusDetailActivity":
                activityName = "L4_ME_TASKCENTER_TDTASK_REWARDDETAIL";
                break;
            case "SetChatActivity":
                activityName = "";
                break;
            case "ChatRoomSessionActivity":
                activityName = "L2_MSG_MSGROOM";
                break;
            // Shares L2_MSG_MSGROOM with ChatRoomSessionActivity above.
            case "PublicTopicActivity":
                activityName = "L2_MSG_MSGROOM";
                break;
            case "RobotTopicActivity":
                activityName = "L2_MSG_TOPHOLDT";
                break;
            case "RoomUserSerachActivity":
                activityName = "";
                break;
            case "RedPacketSendActivity":
                activityName = "L4_ME_ACCOUNTCASH_REDPACKET_SENT";
                break;
            case "BaseSessionActivity":
                activityName = "";
                break;
            case "RedPacketRecordActivity":
                activityName = "L3_ME_ACCOUNTCASH_REDPACKET";
                break;
            case "RedPacketReceivedActivity":
                activityName = "L4_ME_ACCOUNTCASH_REDPACKET_RECEIVE";
                break;
            case "PhotoViewActivity":
                activityName = "";
                break;
            case "UpdateEmailActivity":
                activityName = "L4_ME_SETTING_ACCOUNTSECURITY_MODIFYEMAIL";
                break;
            case "UpdatePhoneActivity":
                activityName = "L4_ME_SETTING_ACCOUNTSECURITY_MODIFYPHONE";
                break;
            case "FloatsActivity":
                activityName = "L3_ME_SETTING_FLOATINGWINDOW";
                break;
            case "TradeSettingActivity":
                activityName = "L3_ME_SETTING_TRADESETTING";
                break;
            case "IMTestActivity":
                activityName = "";
                break;
            // Maps to the same id as FloatsActivity.
            case "FloatManagerActivity":
                activityName = "L3_ME_SETTING_FLOATINGWINDOW";
                break;
            case "UnionpayActivity":
                activityName = "";
                break;
            case "WXEntryActivity":
                activityName = "";
                break;
            case "ActivityUtil":
                activityName = "";
                break;
            // The lowercase bare word "activity" has its own entry, so a caller passing that word
            // gets "" rather than the word back.
            case "activity":
                activityName = "";
                break;
            case "MsgCenterActivity":
                activityName = "L2_MSG_SERVICEMSG";
                break;
            case "MsgCenterDetailsActivity":
                activityName = "L2_MSG_SERVICEMSGDETAILS";
                break;
            case "PersonalTopicActivity":
                activityName = "L2_MSG_PERSONALLIVE";
                break;
            case "PersonalProfileActivity":
                activityName = "L2_MSG_PERSONALLIVE_SETTING";
                break;
            case "VideoListActivity":
                activityName = "L2_ME_VIDEOLIST";
                break;
            case "VideoPlayerActivity":
                activityName = "L3_ME_VIDEOPLAY";
                break;
            case "ServiceListActivity":
                activityName = "L2_MSG_SERVICE_LIST";
                break;
            case "CustomServiceNoticeActivity":
                activityName = "L2_MSG_PERSONALSERVICEMSG";
                break;
            case "PriceRemindListActivity":
                activityName = "L2_MKT_REMINDLIST";
                break;
            case "FollowOrderRankActivity":
                activityName = "L2_DISC_ORDERRANK";
                break;
            case "SkinSetActivity":
                activityName = "L3_ME_SETTING_SKIN";
                break;
            case "SolbetiaSchoolActivity":
                activityName = "L2_DISC_TOPHOLDSCHOOL";
                break;
            case "SubSolbetiaSchoolActivity":
                activityName = "L2_DISC_TOPHOLDSCHOOL_SUB";
                break;
            // This key is already a page id and maps to itself, which gives the same result as
            // leaving it unlisted.
            case "L2_ME_TASKCENTER_DETAIL":
                activityName = "L2_ME_TASKCENTER_DETAIL";
                break;
            case "GiftOrderDetailActivity":
                activityName = "L2_ME_TASKCENTER_ORDER";
                break;
            case "ForwardActivity":
                activityName = "L2_MSG_FORWARD";
                break;
            case "QuizActivity":
                activityName = "L2_DISC_QUIZ";
                break;
            case "InvestmentOpportunitiesActivity":
                activityName = "L2_DISC_CHANGE";
                break;
            case "MyUsersActivity":
                activityName = "L2_MSG_MYUSER";
                break;
        }
        // Holds the mapped id, "" for names mapped to empty, or the original non-null name.
        return activityName;
    }

    /**
     * Does the same exact-match lookup as getActivityPageId but for fragment names, with one extra
     * outcome: a group of listed names maps to null, so null here can mean either a null input or
     * one of those names. Other listed names return their id or "", and unlisted names come back
     * unchanged. For example, "MessagesFragment" gives "L1_MSG", "BaseFragment" gives "", and
     * "FragmentHold" gives null.
     */
    public static String getFragmentPageId(String fragmentName) {
        // Guards the String switch below, which would throw NullPointerException on null.
        if (fragmentName == null) {
            return null;
        }
        switch (fragmentName) {
            case "LoginFragment":
                fragmentName = "L3_ME_LOGINANDREG_LOGIN";
                break;
            // Returns the same id that getActivityPageId gives for BankCardAddActivity, so the
            // screen and this fragment report one id.
            case "BankCardAddFragment":
                fragmentName = "L3_ME_MYBANKCARD_ADDCARD";
                break;
            case "NewSearchFragment":
                fragmentName = "";
                break;
            case "WithdrawBankDetailFragment":
                fragmentName = "L4_ME_MYBANKCARD_ADDCARD_EDITBANKINFO";
                break;
            // These seven names share one assignment and return null, unlike the entries that
            // return ""; a caller that checks only for an empty string will handle the two groups
            // differently.
            case "FragmentHold":
            case "FragmentEntrust":
            case "NewTradeHistoryFragment":
            case "ProductFragment":
            case "MarketingFragment":
            case "OptionalFragment":
            case "ComplexDelegateFragment":
                fragmentName = null;
                break;
            case "RegisterFragment":
                fragmentName = "L3_ME_LOGINANDREG_REG";
                break;
            case "SystemMsgFragment":
                fragmentName = "L3_MSG_TOPHOLDMSG_SYSMSG";
                break;
            case "BaseFragment":
                fragmentName = "";
                break;
            case "RechargeDetailsFragment":
                fragmentName = "";
                break;
            case "SignExchangeFragment":
                fragmentName = "L3_DISC_WELFARE_INTEGRALEXCHANGE";
                break;
            case "BaseRecycleFragment":
                fragmentName = "";
                break;
            case "JinshiFragment":
                fragmentName = "L3_DISC_INFORMATION_NEWSLETTER";
                break;
            case "MyFollowFragment":
                fragmentName = "L2_ME_ATTENTION";
                break;
            case "BankCardVerificationFragment":
                fragmentName = "";
                break;
            case "MasterFragment":
                fragmentName = "L3_DISC_MASTER_INCOMEMASTER";
                break;
            case "MessagesFragment":
                fragmentName = "L1_MSG";
                break;
            case "BankCardInfoEditFragment":
                fragmentName = "";
                break;
            case "RechargeAccountFragment":
                fragmentName = "L3_ME_RECHARGE_WITHQRCODE";
                break;
            case "CouponDetailFragment":
                fragmentName = "";
                break;
            case "ExtendBaseFragment":
                fragmentName = "";
                break;
            case "WithdrawConfirmationFragment":
                fragmentName = "L4_ME_TAKECASH_BANKINFO_CONFIMINFO";
                break;
            case "ClassifyListFragment":
                fragmentName = "L3_DISC_SORTLIST_UP";
                break;
            case "WithdrawResultFragment":
                fragmentName = "";
                break;
            case "RechargeWayFragment":
                fragmentName = "";
                break;
            case "TradeAnalyzeHoldFragment":
                fragmentName = "";
                break;
            case "WithdrawMoneyFragment":
                fragmentName = "";
                break;
            case "MyFansFragment":
                fragmentName = "L2_ME_FANS";
                break;
            case "BankRechargResultFragment":
                fragmentName = "";
                break;
            case "NewDiscoveryFragment":
                fragmentName = "L1_DISC";
                break;
            case "MyTradeFragment":
                fragmentName = "L1_TRADE";
                break;
            case "SignTaskFragment":
                fragmentName = "L3_DISC_WELFARE_MYTASK";
                break;
            case "DepositWithdrawListFragment":
                fragmentName = "L4_ME_ACCOUNTCASH_RECHARGEHIS_ALL";
                break;
            // Returns the same id that getActivityPageId gives for RedPacketReceivedActivity.
            case "RedPacketRecordFragment":
                fragmentName = "L4_ME_ACCOUNTCASH_REDPACKET_RECEIVE";
                break;
            case "InstrumentsFragment":
                fragmentName = "L1_MKT";
                break;
            case "SignTaskFragmentLayout":
                fragmentName = "";
                break;
            case "fragment":
                fragmentName = "";
                break;
            case "CombinedChartFragment":
                fragmentName = "L3_MKT_TRADE_KLINE";
                break;
            // An adapter name is listed too and maps to ""; any name that reaches this method is
            // matched by its text alone, whatever type it came from.
            case "MyFragmentPagerAdapter":
                fragmentName = "";
                break;
        }
        // Holds the mapped id, "", null for the grouped names, or the unchanged input.
        return fragmentName;
    }

}
