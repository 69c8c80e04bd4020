/*
 * Maps server error codes to user-facing messages and groups codes into rules for how the client
 * should react. The message table is filled once when the class loads; getErrorMsg reads it, and
 * the boolean predicates are independent checks on a raw code that callers combine. Code 50013
 * satisfies all six predicates, every code that removes a P2P topic also makes the client leave
 * P2P, and the personal and public exit rules differ only in 50011.
 */
package com.solbetia.xcfd.im.base;

import android.text.TextUtils;
import android.util.SparseArray;

public class ImErrorMsgConfig {

    /**
     * Keyed by error code; entries are only added in initErrorMsg, never removed.
     */
    private static SparseArray<String> errorMsg = new SparseArray<>();

    static {
        // Runs once on class load, so the table is full before any static method here returns.
        initErrorMsg();
    }

    /**
     *
     * @param errorCode 错误码
     * @return 获取错误吗对应的错误信息
     */
    public static String getErrorMsg(int errorCode) {
        String msg = errorMsg.get(errorCode);
        // A missing code gives null, which isEmpty treats as empty, so 12345 yields the fallback
        // text with 12345 embedded between its two parts.
        return TextUtils.isEmpty(msg) ? "未知错误，code " + errorCode + " 请联系客服" : msg;
    }

    /**
     * Several codes share one text, e.g. 50006 and 50007, or 80001, 80002, 80003, 80007 and 50011,
     * so the message alone cannot tell those codes apart.
     */
    private static void initErrorMsg() {
        // The first six keys reuse HTTP status numbers.
        errorMsg.put(401, "User not auth");
        errorMsg.put(404, "未找到资源文件");
        errorMsg.put(412, "Precondition Failed");
        errorMsg.put(413, "Too large");
        errorMsg.put(429, "发送频次太快,请稍后再试");
        errorMsg.put(500, "System error");

        //======================Official topic=================
        errorMsg.put(10001, "账户已被冻结");
        errorMsg.put(10002, "账户已被踢出");
        errorMsg.put(10003, "账户已被禁止");

        errorMsg.put(50005, "聊天室ID错误");
        errorMsg.put(50006, "未找到该聊天室");
        errorMsg.put(50007, "未找到该聊天室");

        // Of 50008 to 50016, only 50011 and 50013 appear in the predicates below.
        errorMsg.put(50008, "已被禁止发送消息");
        errorMsg.put(50009, "P2P message atUser1 not set");
        errorMsg.put(50010, "P2P message atUser1 not right");
        errorMsg.put(50011, "会话已被禁止");
        errorMsg.put(50012, "Private topic please enter through another API");
        errorMsg.put(50013, "会话功能已关闭");
        errorMsg.put(50014, "包含敏感词，请注意");
        errorMsg.put(50015, "Personal live topic is dead or not exist");
        errorMsg.put(50016, "新用户注册48小时之内，不能发言");

        errorMsg.put(80001, "会话已被禁止");
        errorMsg.put(80002, "会话已被禁止");
        errorMsg.put(80003, "会话已被禁止");
        errorMsg.put(80004, "用户ID无效");
        errorMsg.put(80005, "用户不存在");
        errorMsg.put(80006, "用户已设置静音");
        errorMsg.put(80007, "会话已被禁止");
        errorMsg.put(80008, "已达私信人数上限");
        errorMsg.put(80009, "私信功能已关闭");
        errorMsg.put(80010, "用户暂无私信权限");

        errorMsg.put(80011, "不能跟自己聊天");
        //======================Round topic==================
        errorMsg.put(90000, "已被禁止进入客服");
        errorMsg.put(90001, "已被禁止进入机器人");
        errorMsg.put(90002, "已被禁止进入该聊天室");

        //======================Im operation===================
        errorMsg.put(70001, "Illegal Router");
        errorMsg.put(70002, "上传失败");
        errorMsg.put(70003, "消息转发失败");
        errorMsg.put(70004, "转发消息已删除");
        errorMsg.put(70005, "该消息无法转发");

        errorMsg.put(70006, "暂不支持加入");
        errorMsg.put(70007, "Join self created topic");
        errorMsg.put(70008, "已被禁止加入");
        errorMsg.put(70009, "请勿重复加入");

        errorMsg.put(70010, "Cannot list topic of such type");
        errorMsg.put(70011, "消息已无法撤回");

        errorMsg.put(70012, "邀请加入的用户ID无效");
        errorMsg.put(70013, "CUS_SVC_OFFICIAL_ENTER_FAIL");
        errorMsg.put(70014, "Illegal list customer service");
        errorMsg.put(70015, "Illegal not a customer service topic");
        errorMsg.put(70016, "Self can not server self");

        errorMsg.put(70017, "No at product of the advice");
        errorMsg.put(70018, "advice less than 20 words");
        errorMsg.put(70019, "Description/Welcome words is null or too big");
        errorMsg.put(70020, "No auth to update the personal live topic information");
        errorMsg.put(70021, "Y open, N close, to set whether user can talk in this personal topic");
        errorMsg.put(70022, "Forbidden the user to invite the fans to place order");
        errorMsg.put(70023, "No invite fans need put in the session ids(129) a temp solution");
        errorMsg.put(70024, "Once you should only invite <=10 fans");
        errorMsg.put(70025, "Forbidden all the invite fans to place order");

        errorMsg.put(70026, "Not admin can not list or modify the admin tips");
        errorMsg.put(70027, "Admin totally tips length must < 255");
        errorMsg.put(70028, "Is not Admin User");

        errorMsg.put(70029, "The content length must less than 255");
        errorMsg.put(70030, "当前会话不存在");
        errorMsg.put(70031, "非当前会话参与者");

    }

    /**
     * 禁止所有会话操作
     * @param errCode 错误码
     * @return 是否禁止所有会话操作
     */
    public static boolean allForbidden(int errCode) {
        // Only 50013 turns everything off; it also appears in every other predicate below.
        return errCode == 50013;
    }

    /**
     * 禁止点对点聊天，并从会话列表移除
     * @param errCode 错误码
     * @return 是否需要拉出p2p会话业务
     */
    public static boolean needExitP2P(int errCode) {
        // Covers the whole 80001 to 80011 range plus 50011, 50013, 70030 and 70031.
        return errCode == 50011
                || errCode == 50013
                || errCode == 80001
                || errCode == 80002
                || errCode == 80003
                || errCode == 80004
                || errCode == 80005
                || errCode == 80006
                || errCode == 80007
                || errCode == 80008
                || errCode == 80009
                || errCode == 80010
                || errCode == 80011
                || errCode == 70030
                || errCode == 70031
                ;
    }

    /**
     * 禁止加入私密聊天室，并从聊天室列表移除
     * @param errCode 错误码
     * @return 是否需要拉出私密聊天室业务
     */
    public static boolean needExitPersonalTopic(int errCode) {
        // Account state codes 10001 to 10003, topic lookup codes 50005 to 50007, 50013 and 90002.
        return errCode == 10001
                || errCode == 10002
                || errCode == 10003
                || errCode == 50005
                || errCode == 50006
                || errCode == 50007
                || errCode == 50013
                || errCode == 90002;
    }

    /**
     * 禁止加入公开聊天室，并从聊天室列表移除
     * @param errCode 错误码
     * @return 是否需要拉出公开聊天室业务
     */
    public static boolean needExitPublicTopic(int errCode) {
        // Same set as for personal topics with 50011 added.
        return errCode == 10001
                || errCode == 10002
                || errCode == 10003
                || errCode == 50005
                || errCode == 50006
                || errCode == 50007
                || errCode == 50011
                || errCode == 50013
                || errCode == 90002;
    }

    /**
     * 禁止所有聊天且需要从p2p列表中移除的错误码
     * @param errCode 错误码
     * @return 是否需要将P2P会话移除
     */
    public static boolean needRemoveP2PTopic(int errCode) {
        // Every code here also triggers needExitP2P, so removal implies leaving.
        return errCode == 50013
                || errCode == 80003
                || errCode == 80004
                || errCode == 80005
                || errCode == 80010;
    }

    /**
     * 禁止点对点聊天
     * @param errCode 错误码
     * @return 是否禁止了P2P业务
     */
    public static boolean p2pForbidden(int errCode) {
        // 80009 and 50013 both also satisfy needExitP2P.
        return errCode == 80009
                || errCode == 50013
                ;
    }
}
