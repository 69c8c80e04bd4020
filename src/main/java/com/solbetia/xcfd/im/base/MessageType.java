/*
 * Defines a fixed tree of message types: ROOT at level 0, one category constant per group at level
 * 1, and concrete types at level 2. Each concrete type carries a numeric value, its parent, a
 * description, a list of DTO field names and a Bound. When the class loads, a static block indexes
 * every level-2 constant by value in TM, so fromValue turns a numeric code back into a constant.
 * fromOrdinal does the same by declaration position through the cached VALS array. Instance
 * methods then classify a type (chat content, robot answers) and give short placeholder text for
 * display.
 */
package com.solbetia.xcfd.im.base;

import android.util.SparseArray;

import java.util.Arrays;
import java.util.List;

/**
 * Enum constants are built top to bottom, so every child must be declared below its parent; each
 * child reads parent.level and parent.value in its own arguments, and those are only set once the
 * parent's constructor has run.
 */
public enum MessageType {
    /**************************************/
    //          Message Type            //
    /************************************/

    // root
    ROOT(0, 0, null, "Root Type to keep reference, DO NOT USE", Bound.NA),

    // basic message
    BASE(1, 1, ROOT, "Basic message type", Bound.NA),
    /**
     * Concrete BASE types take level BASE.level + 1 = 2, which is what lets the static block index
     * them; their values 10 to 15 form the two-digit range led by the category value 1.
     */
    TXT(BASE.level + 1, 10, BASE, "Only text", Bound.BOTH),
    IMG(BASE.level + 1, 11, BASE, "Single piece of picture", Bound.BOTH),
    VOICE(BASE.level + 1, 12, BASE, "Single piece of voice file", Bound.BOTH),
    VIDEO(BASE.level + 1, 13, BASE, "Single piece of video file", Bound.BOTH),
    FILE(BASE.level + 1, 14, BASE, "Single piece of any kind file", Bound.BOTH),
    ADVICE(BASE.level + 1, 15, BASE, "Mark as advice", Bound.NA),
    /**
     * Values come from the parent's value, so BASE_REV2..5 are 1 * 10 + 6..9 = 16 to 19,
     * continuing after ADVICE's 15. Like every other _REV constant, they carry an empty
     * description and Bound.NA.
     */
    BASE_REV2(BASE.level + 1, BASE.value * 10 + 6, BASE, "", Bound.NA),
    BASE_REV3(BASE.level + 1, BASE.value * 10 + 7, BASE, "", Bound.NA),
    BASE_REV4(BASE.level + 1, BASE.value * 10 + 8, BASE, "", Bound.NA),
    BASE_REV5(BASE.level + 1, BASE.value * 10 + 9, BASE, "", Bound.NA),
    /**
     * The two-digit range 10..19 is used up, so the sequence continues at BASE.value * 1000 + n,
     * giving 1001 to 1005.
     */
    BASE_REV6(BASE.level + 1, BASE.value * 1000 + 1, BASE, "", Bound.NA),
    BASE_REV7(BASE.level + 1, BASE.value * 1000 + 2, BASE, "", Bound.NA),
    BASE_REV8(BASE.level + 1, BASE.value * 1000 + 3, BASE, "", Bound.NA),
    BASE_REV9(BASE.level + 1, BASE.value * 1000 + 4, BASE, "", Bound.NA),
    BASE_REV10(BASE.level + 1, BASE.value * 1000 + 5, BASE, "", Bound.NA),

    // resource
    RES(1, 2, ROOT, "Resource type", Bound.NA),
    /**
     * RES children use the 21..29 range; 26 and 27 are left unassigned.
     */
    EXTRA_IMG(RES.level+1, 21, RES, "Extra picture resource", Bound.OUT),
    EXTRA_URL(RES.level+1, 22, RES, "Extra url resource", Bound.OUT),
    EXTRA_VIDEO(RES.level+1, 23, RES, "Extra VIDEO resource", Bound.OUT),
    EXTRA_VOICE(RES.level+1, 24, RES, "Extra VOICE resource", Bound.OUT),
    EXTRA_SMS(RES.level+1, 25, RES, "Extra SMS resource", Bound.OUT),
    INTERNAL_IMG(RES.level+1, 28, RES, "Internal picture resource", Bound.OUT),
    INTERNAL_URL(RES.level+1, 29, RES, "Internal url resource", Bound.OUT),
    /**
     * INTERNAL_URL already holds 29, so these switch to RES.value * 10000 + n: 2 * 10000 + 29 =
     * 20029, then 20030 and 20031.
     */
    INTERNAL_VIDEO(RES.level+1, RES.value*10000 + 29, RES, "Internal VIDEO resource", Bound.OUT),
    INTERNAL_VOICE(RES.level+1, RES.value*10000 + 30, RES, "Internal VOICE resource", Bound.OUT),
    INTERNAL_SMS(RES.level+1, RES.value*10000 + 31, RES, "Internal SMS resource", Bound.OUT),

    /**
     * The series continues from 20031, so RES_REV1..10 take 20032 to 20041.
     */
    RES_REV1(RES.level + 1, RES.value * 10000 + 32, RES, "", Bound.NA),
    RES_REV2(RES.level + 1, RES.value * 10000 + 33, RES, "", Bound.NA),
    RES_REV3(RES.level + 1, RES.value * 10000 + 34, RES, "", Bound.NA),
    RES_REV4(RES.level + 1, RES.value * 10000 + 35, RES, "", Bound.NA),
    RES_REV5(RES.level + 1, RES.value * 10000 + 36, RES, "", Bound.NA),

    RES_REV6(RES.level + 1, RES.value * 10000 + 37, RES, "", Bound.NA),
    RES_REV7(RES.level + 1, RES.value * 10000 + 38, RES, "", Bound.NA),
    RES_REV8(RES.level + 1, RES.value * 10000 + 39, RES, "", Bound.NA),
    RES_REV9(RES.level + 1, RES.value * 10000 + 40, RES, "", Bound.NA),
    RES_REV10(RES.level + 1, RES.value * 10000 + 41, RES, "", Bound.NA),

    // Business
    BIZ(1, 3, ROOT, "Business Logic", Bound.NA),
    /**
     * BROADCAST's 30 equals the STATISTIC category value, but level-1 constants never enter TM, so
     * fromValue(30) still resolves to BROADCAST. The BIZ range runs 30 to 39 with 35 unassigned.
     */
    BROADCAST(BIZ.level + 1, 30, BIZ, "Broadcast", Bound.OUT),
    DEPOSIT(BIZ.level+1, 31, BIZ, "Deposit", Bound.OUT),
    FOLLOW(BIZ.level+1, 32, BIZ, "Follow", Bound.OUT),
    WITHDRAW(BIZ.level+1, 33, BIZ, "WithDraw", Bound.OUT),
    BONUS(BIZ.level+1, 34, BIZ, "Bonus", Bound.OUT),
    MARGIN_CALL(BIZ.level+1, 36, BIZ, "Over 110% Margin call", Bound.OUT),
    RESET(BIZ.level+1, 37, BIZ, "Reset the account", Bound.OUT),
    MARGIN_WARN(BIZ.level+1, 38, BIZ, "Margin Warn", Bound.OUT),
    ORDER_FOLLOWED(BIZ.level+1, 39, BIZ, "Order Followed", Bound.OUT),

    /**
     * BIZ_REV2..10 continue at BIZ.value * 1000 + n, giving 3001 to 3009.
     */
    BIZ_REV2(BIZ.level + 1, BIZ.value * 1000 + 1, BIZ, "", Bound.NA),
    BIZ_REV3(BIZ.level + 1, BIZ.value * 1000 + 2, BIZ, "", Bound.NA),
    BIZ_REV4(BIZ.level + 1, BIZ.value * 1000 + 3, BIZ, "", Bound.NA),
    BIZ_REV5(BIZ.level + 1, BIZ.value * 1000 + 4, BIZ, "", Bound.NA),
    BIZ_REV6(BIZ.level + 1, BIZ.value * 1000 + 5, BIZ, "", Bound.NA),

    BIZ_REV7(BIZ.level + 1, BIZ.value * 1000 + 6, BIZ, "", Bound.NA),
    BIZ_REV8(BIZ.level + 1, BIZ.value * 1000 + 7, BIZ, "", Bound.NA),
    BIZ_REV9(BIZ.level + 1, BIZ.value * 1000 + 8, BIZ, "", Bound.NA),
    BIZ_REV10(BIZ.level + 1, BIZ.value * 1000 + 9, BIZ, "", Bound.NA),

    // Market
    MKT(1, 4, ROOT, "Market data", Bound.NA),
    /**
     * RD's 40 equals the FLOW category value; as with BROADCAST, the level filter means
     * fromValue(40) returns RD.
     */
    RD(MKT.level + 1, 40, MKT, "Remind of Price", Bound.OUT),

    /**
     * MKT.value * 10 + n gives 41 to 49, the rest of the 4x range after RD's 40.
     */
    MKT_REV1(MKT.level + 1, MKT.value * 10 + 1, MKT, "", Bound.NA),
    MKT_REV2(MKT.level + 1, MKT.value * 10 + 2, MKT, "", Bound.NA),
    MKT_REV3(MKT.level + 1, MKT.value * 10 + 3, MKT, "", Bound.NA),
    MKT_REV4(MKT.level + 1, MKT.value * 10 + 4, MKT, "", Bound.NA),
    MKT_REV5(MKT.level + 1, MKT.value * 10 + 5, MKT, "", Bound.NA),
    MKT_REV6(MKT.level + 1, MKT.value * 10 + 6, MKT, "", Bound.NA),
    MKT_REV7(MKT.level + 1, MKT.value * 10 + 7, MKT, "", Bound.NA),
    MKT_REV8(MKT.level + 1, MKT.value * 10 + 8, MKT, "", Bound.NA),
    MKT_REV9(MKT.level + 1, MKT.value * 10 + 9, MKT, "", Bound.NA),
    /**
     * The 4x range is full at 49, so MKT_REV10 moves to 4 * 1000 + 1 = 4001.
     */
    MKT_REV10(MKT.level + 1, MKT.value * 1000 + 1, MKT, "", Bound.NA),

    // APP control or change
    APP(1, 5, ROOT, "Control of the inside APP", Bound.NA),
    /**
     * FAQ's 50 matches the EXTRA category value; only FAQ is in TM, so fromValue(50) gives FAQ.
     */
    FAQ(APP.level + 1, 50, APP, "Show FAQ", Bound.OUT),
    ROUTER(APP.level + 1, 51, APP, "Router to specific app page", Bound.OUT),
    CLEAN(APP.level + 1, 52, APP, "Clean Local Cache", Bound.OUT),
    REPORT(APP.level + 1, 53, APP, "Report Local Env and Data etc", Bound.OUT),

    /**
     * APP.value * 10 + 4..9 yields 54 to 59, right after REPORT's 53.
     */
    APP_REV1(APP.level + 1, APP.value * 10 + 4, APP, "", Bound.NA),
    APP_REV2(APP.level + 1, APP.value * 10 + 5, APP, "", Bound.NA),
    APP_REV3(APP.level + 1, APP.value * 10 + 6, APP, "", Bound.NA),
    APP_REV4(APP.level + 1, APP.value * 10 + 7, APP, "", Bound.NA),
    APP_REV5(APP.level + 1, APP.value * 10 + 8, APP, "", Bound.NA),
    APP_REV6(APP.level + 1, APP.value * 10 + 9, APP, "", Bound.NA),

    /**
     * Past 59 the series moves to APP.value * 1000 + n: 5001 to 5004.
     */
    APP_REV7(APP.level + 1, APP.value * 1000 + 1, APP, "", Bound.NA),
    APP_REV8(APP.level + 1, APP.value * 1000 + 2, APP, "", Bound.NA),
    APP_REV9(APP.level + 1, APP.value * 1000 + 3, APP, "", Bound.NA),
    APP_REV10(APP.level + 1, APP.value * 1000 + 4, APP, "", Bound.NA),

    // audit against the message
    AUDIT(1, 6, ROOT, "Audit from the admin or self", Bound.NA),
    /**
     * AUDIT children use 61 to 69, filling the whole 6x range.
     */
    KICK(AUDIT.level + 1, 61, AUDIT, "Kick the user of a topicId", Bound.OUT),
    REMOVE(AUDIT.level + 1, 62, AUDIT, "Delete a specific message", Bound.OUT),
    BATCH_REMOVE(AUDIT.level + 1, 63, AUDIT, "Delete a batch of message", Bound.OUT),
    SELF_REMOVE(AUDIT.level + 1, 64, AUDIT, "Revoke a sent message", Bound.BOTH),
    SELF_BATCH_REMOVE(AUDIT.level + 1, 65, AUDIT, "Revoke a batch of messages", Bound.BOTH),
    REMOVE_BY_ACCOUNT(AUDIT.level + 1, 66, AUDIT, "Delete message by the account id", Bound.OUT),
    LOGIN(AUDIT.level + 1, 67, AUDIT, "Force log out and then log in", Bound.OUT),
    REMOVE_FAIL(AUDIT.level + 1, 68, AUDIT, "Remove the message Fail", Bound.OUT),
    ADMIN_REMOVE(AUDIT.level + 1, 69, AUDIT, "Admin Revoke a message", Bound.BOTH),
    /**
     * The range goes on at 6 * 1000 + n, giving 6003 to 6012. REPORT_ILLEGAL takes 6004 in this
     * run and has a description but Bound.NA.
     */
    AUDIT_REV1(AUDIT.level + 1, AUDIT.value * 1000 + 3, AUDIT, "", Bound.NA),
    REPORT_ILLEGAL(AUDIT.level + 1, AUDIT.value * 1000 + 4, AUDIT, "Report illegal message", Bound.NA),
    AUDIT_REV3(AUDIT.level + 1, AUDIT.value * 1000 + 5, AUDIT, "", Bound.NA),
    AUDIT_REV4(AUDIT.level + 1, AUDIT.value * 1000 + 6, AUDIT, "", Bound.NA),
    AUDIT_REV5(AUDIT.level + 1, AUDIT.value * 1000 + 7, AUDIT, "", Bound.NA),
    AUDIT_REV6(AUDIT.level + 1, AUDIT.value * 1000 + 8, AUDIT, "", Bound.NA),
    AUDIT_REV7(AUDIT.level + 1, AUDIT.value * 1000 + 9, AUDIT, "", Bound.NA),
    AUDIT_REV8(AUDIT.level + 1, AUDIT.value * 1000 + 10, AUDIT, "", Bound.NA),
    AUDIT_REV9(AUDIT.level + 1, AUDIT.value * 1000 + 11, AUDIT, "", Bound.NA),
    AUDIT_REV10(AUDIT.level + 1, AUDIT.value * 1000 + 12, AUDIT, "", Bound.NA),

    // Profile update by user self
    PROFILE(1, 7, ROOT, "User Profile updates", Bound.NA),
    /**
     * PROFILE children start at 71. QUERY_ADMIN_PROFILE at 75 has an empty description.
     */
    NAME(PROFILE.level + 1, 71, PROFILE, "Account update nick name", Bound.OUT),
    AVATAR(PROFILE.level + 1, 72, PROFILE, "Account update avatar", Bound.OUT),
    LEVEL(PROFILE.level + 1, 73, PROFILE, "Account adjust Level", Bound.OUT),
    QUERY_PROFILE(PROFILE.level + 1, 74, PROFILE, "Query Account(s)'s basic profiles", Bound.BOTH),
    QUERY_ADMIN_PROFILE(PROFILE.level + 1, 75, PROFILE, "", Bound.NA),
    /**
     * PROFILE.value * 10 + 6..9 gives 76 to 79, filling the 7x range.
     */
    PROFILE_REV3(PROFILE.level + 1, PROFILE.value * 10 + 6, PROFILE, "", Bound.NA),
    PROFILE_REV4(PROFILE.level + 1, PROFILE.value * 10 + 7, PROFILE, "", Bound.NA),
    PROFILE_REV5(PROFILE.level + 1, PROFILE.value * 10 + 8, PROFILE, "", Bound.NA),
    PROFILE_REV6(PROFILE.level + 1, PROFILE.value * 10 + 9, PROFILE, "", Bound.NA),

    PROFILE_REV7(PROFILE.level + 1, PROFILE.value * 1000 + 1, PROFILE, "", Bound.NA),
    PROFILE_REV8(PROFILE.level + 1, PROFILE.value * 1000 + 2, PROFILE, "", Bound.NA),
    PROFILE_REV9(PROFILE.level + 1, PROFILE.value * 10000 + 3, PROFILE, "", Bound.NA),
    PROFILE_REV10(PROFILE.level + 1, PROFILE.value * 1000 + 4, PROFILE, "", Bound.NA),

    // Control Message
    CLIENT_CONTROL(1, 8, ROOT, "Client side Control", Bound.NA),
    /**
     * CLIENT_CONTROL children occupy 82 to 89.
     */
    BLACK(CLIENT_CONTROL.level + 1, 82, CLIENT_CONTROL, "Black a user's private message", Bound.BOTH),
    WHITE(CLIENT_CONTROL.level + 1, 83, CLIENT_CONTROL, "Un-Black a user's private message", Bound.BOTH),
    QUIT(CLIENT_CONTROL.level + 1, 84, CLIENT_CONTROL, "Quit from a private group", Bound.BOTH),
    PURGE(CLIENT_CONTROL.level + 1, 85, CLIENT_CONTROL, "Purge and quit a P2P topic, watermark will move to latest", Bound.BOTH),
    MUTE(CLIENT_CONTROL.level + 1, 86, CLIENT_CONTROL, "Mute self forbidden any one to P2P to me", Bound.BOTH),
    UN_MUTE(CLIENT_CONTROL.level + 1, 87, CLIENT_CONTROL, "Un-Mute let others to P2P to me", Bound.BOTH),
    REMIND(CLIENT_CONTROL.level + 1, 88, CLIENT_CONTROL, "Remind User to read if user online Group for admin, personal only P2P", Bound.BOTH),
    LIVE_OPEN(CLIENT_CONTROL.level + 1, 89, CLIENT_CONTROL, "Live steam Open", Bound.OUT),
    /**
     * With 82..89 taken, later children of this category continue at CLIENT_CONTROL.value * 1000 +
     * n, giving 8001 for LIVE_CLOSE through 8014 for CLIENT_CONTROL_REV10.
     */
    LIVE_CLOSE(CLIENT_CONTROL.level + 1, CLIENT_CONTROL.value * 1000 + 1, CLIENT_CONTROL, "Live steam Close", Bound.OUT),
    JOIN(CLIENT_CONTROL.level + 1, CLIENT_CONTROL.value * 1000 + 2, CLIENT_CONTROL, "Join a private Group", Bound.BOTH),
    APPROVE(CLIENT_CONTROL.level + 1, CLIENT_CONTROL.value * 1000 + 3, CLIENT_CONTROL, "Approve Join a private Group", Bound.BOTH),
    DENY(CLIENT_CONTROL.level + 1, CLIENT_CONTROL.value * 1000 + 4, CLIENT_CONTROL, "Deny Join a private Group", Bound.BOTH),
    INVITE_JOIN(CLIENT_CONTROL.level + 1, CLIENT_CONTROL.value * 1000 + 5, CLIENT_CONTROL, "Invite Join Group", Bound.BOTH),
    LIST_ADMIN_TIPS(CLIENT_CONTROL.level + 1, CLIENT_CONTROL.value * 1000 + 6, CLIENT_CONTROL, "List admin's useful tips", Bound.OUT),
    UPDATE_ADMIN_TIPS(CLIENT_CONTROL.level + 1, CLIENT_CONTROL.value * 1000 + 7, CLIENT_CONTROL, "Update admin's useful tips", Bound.BOTH),
    LIST_ADMIN_FAQ_TOP20(CLIENT_CONTROL.level + 1, CLIENT_CONTROL.value * 1000 + 8, CLIENT_CONTROL, "客服获取操作手册列表", Bound.NA),
    UPDATE_ADMIN_WX_QR_CODE(CLIENT_CONTROL.level + 1, CLIENT_CONTROL.value * 1000 + 9, CLIENT_CONTROL, "", Bound.NA),
    UPDATE_ADMIN_WX_NUMBER(CLIENT_CONTROL.level + 1, CLIENT_CONTROL.value * 1000 + 10, CLIENT_CONTROL, "", Bound.NA),

    CLIENT_CONTROL_REV7(CLIENT_CONTROL.level + 1, CLIENT_CONTROL.value * 1000 + 11, CLIENT_CONTROL, "", Bound.NA),
    CLIENT_CONTROL_REV8(CLIENT_CONTROL.level + 1, CLIENT_CONTROL.value * 1000 + 12, CLIENT_CONTROL, "", Bound.NA),
    CLIENT_CONTROL_REV9(CLIENT_CONTROL.level + 1, CLIENT_CONTROL.value * 1000 + 13, CLIENT_CONTROL, "", Bound.NA),
    CLIENT_CONTROL_REV10(CLIENT_CONTROL.level + 1, CLIENT_CONTROL.value * 1000 + 14, CLIENT_CONTROL, "", Bound.NA),

    // trivial
    TRIVIAL(1, 9, ROOT, "Trivial usage", Bound.NA),
    /**
     * TRIVIAL children fill 91 to 99, then continue from 9001.
     */
    PRICE_QUOTE(TRIVIAL.level + 1, 91, TRIVIAL, "Share a product's price", Bound.BOTH),
    RED_PKG(TRIVIAL.level + 1, 92, TRIVIAL, "A red package message", Bound.BOTH),
    GM_RANDOM(TRIVIAL.level + 1, 93, TRIVIAL, "Game to random", Bound.BOTH),
    ORDER_SHOW(TRIVIAL.level + 1, 94, TRIVIAL, "Share a order", Bound.BOTH),
    THUMB(TRIVIAL.level + 1, 95, TRIVIAL, "Show a thumb icon", Bound.BOTH),
    NET_SHOW(TRIVIAL.level + 1, 96, TRIVIAL, "Show a Net record", Bound.BOTH),
    RED_PKG_REV(TRIVIAL.level + 1, 97, TRIVIAL, "Red package is received", Bound.OUT),
    NEXT_ID(TRIVIAL.level + 1, 98, TRIVIAL, "Generate next id to reserved", Bound.BOTH),
    RED_PKG_FETCHED(TRIVIAL.level + 1, 99, TRIVIAL, "Who picked up your red pkg", Bound.OUT),
    /**
     * TRIVIAL.value * 1000 + 1 = 9001; this run reaches 9005 with INVITE_FANS_FOLLOW_ORDER.
     */
    RED_PKG_UPDATE(TRIVIAL.level + 1, TRIVIAL.value * 1000 + 1, TRIVIAL, "Red pkg status updated (meaning Done most time)", Bound.OUT),
    QUESTION(TRIVIAL.level + 1, TRIVIAL.value * 1000 + 2, TRIVIAL, "Ask a question mark this message mark as question explicitly", Bound.OUT),
    ANSWER(TRIVIAL.level + 1, TRIVIAL.value * 1000 + 3, TRIVIAL, "Answer to a specific question", Bound.OUT),
    ANSWER_DEFAULT(TRIVIAL.level + 1, TRIVIAL.value * 1000 + 4, TRIVIAL, "No answer so default supplied", Bound.OUT),
    INVITE_FANS_FOLLOW_ORDER(TRIVIAL.level + 1, TRIVIAL.value * 1000 + 5, TRIVIAL, "Invite fans for follow orders", Bound.BOTH),
    /**
     * 9006 and 9007 are written as literals but equal TRIVIAL.value * 1000 + 6 and + 7, continuing
     * the run.
     */
    TRIVIAL_CONTROL_REV9(TRIVIAL.level + 1, 9006, TRIVIAL, "", Bound.NA),
    TRIVIAL_CONTROL_REV10(TRIVIAL.level + 1, 9007, TRIVIAL, "", Bound.NA),

    // feedback
    FEEDBACK(1, 10, ROOT, "Feed back of the Message", Bound.NA),
    /**
     * FEEDBACK's value is 10, so its children get three-digit codes starting at 101.
     */
    SUCCESS(FEEDBACK.level + 1, 101, FEEDBACK, "Message send successfully", Bound.OUT),
    FAIL(FEEDBACK.level + 1, 102, FEEDBACK, "Message send failed", Bound.OUT),
    /**
     * FEEDBACK.value * 10 + n gives 103 up to 112 for FEEDBACK_REV10. These stay apart from TXT's
     * 10 and the other two-digit codes.
     */
    FEEDBACK_REV1(FEEDBACK.level + 1, FEEDBACK.value * 10 + 3, FEEDBACK, "", Bound.NA),
    FEEDBACK_REV2(FEEDBACK.level + 1, FEEDBACK.value * 10 + 4, FEEDBACK, "", Bound.NA),
    FEEDBACK_REV3(FEEDBACK.level + 1, FEEDBACK.value * 10 + 5, FEEDBACK, "", Bound.NA),
    FEEDBACK_REV4(FEEDBACK.level + 1, FEEDBACK.value * 10 + 6, FEEDBACK, "", Bound.NA),
    FEEDBACK_REV5(FEEDBACK.level + 1, FEEDBACK.value * 10 + 7, FEEDBACK, "", Bound.NA),
    FEEDBACK_REV6(FEEDBACK.level + 1, FEEDBACK.value * 10 + 8, FEEDBACK, "", Bound.NA),
    FEEDBACK_REV7(FEEDBACK.level + 1, FEEDBACK.value * 10 + 9, FEEDBACK, "", Bound.NA),
    FEEDBACK_REV8(FEEDBACK.level + 1, FEEDBACK.value * 10 + 10, FEEDBACK, "", Bound.NA),
    FEEDBACK_REV9(FEEDBACK.level + 1, FEEDBACK.value * 10 + 11, FEEDBACK, "", Bound.NA),
    FEEDBACK_REV10(FEEDBACK.level + 1, FEEDBACK.value * 10 + 12, FEEDBACK, "", Bound.NA),

    // access
    INIT(1, 20, ROOT, "Control Open Private topicId", Bound.NA),
    /**
     * Codes 201 to 206 open the 2xx range that the INIT children below continue.
     */
    ENTER(CLIENT_CONTROL.level + 1, 201, CLIENT_CONTROL, "Enter other kind topics", Bound.BOTH),
    ENTER_P2P(CLIENT_CONTROL.level + 1, 202, CLIENT_CONTROL, "Enter a P2P topic", Bound.BOTH),
    ENTER_ROBOT(CLIENT_CONTROL.level + 1, 204, CLIENT_CONTROL, "Enter a Robot topic", Bound.BOTH),
    ENTER_CUS_SVC(CLIENT_CONTROL.level + 1, 205, CLIENT_CONTROL, "Enter a customer service topic", Bound.BOTH),
    EXIT(CLIENT_CONTROL.level + 1, 206, CLIENT_CONTROL, "Unsubscribe a message from topic(not quit)", Bound.BOTH),
    /**
     * INIT children carry 207 to 222 in order after EXIT's 206.
     */
    FRESH_TOPIC(INIT.level + 1, 207, INIT, "Refresh the topic's latest information", Bound.OUT),
    ENTER_TOPIC(INIT.level + 1, 208, INIT, "Who enter a topic", Bound.OUT),
    LEAVE_TOPIC(INIT.level + 1, 209, INIT, "Who leave a topic", Bound.OUT),
    AVATAR_CDN(INIT.level + 1, 210, INIT, "Get Avatar CND host", Bound.BOTH),
    IM_CDN(INIT.level + 1, 211, INIT, "Get IM CND host", Bound.BOTH),
    ENTER_PRODUCT_CHANNEL(INIT.level + 1, 212, INIT, "Enter a topic of a product(not implement)", Bound.BOTH),
    OFFICIAL_ENTER_CUS_SVC(INIT.level + 1, 213, INIT, "Official user enter a customer service topic", Bound.BOTH),
    OFFICIAL_ENTER_ROBOT(INIT.level + 1, 214, INIT, "Official user enter a robot service topic", Bound.BOTH),
    OFFICIAL_LIST_ACTIVE_CUS_SVC(INIT.level + 1, 215, INIT, "Official list all the customer service not touched", Bound.BOTH),
    OFFICIAL_WATCH_CUS_SVC(INIT.level + 1, 216, INIT, "Official user water a customer service topic", Bound.BOTH),
    OFFICIAL_EXIT(INIT.level + 1, 217, INIT, "Official quit from a topic", Bound.BOTH),
    OFFICIAL_WATCH_EXIT(INIT.level + 1, 218, INIT, "Official quit watch from a topic", Bound.BOTH),
    LIST_TOP_PERSONAL_LIVE_TOPICS(INIT.level + 1, 219, INIT, "List the top personal live topics from official", Bound.BOTH),

    OFFICIAL_LIST_P2P(INIT.level + 1, 220, INIT, "客服获取最近10个p2p列表", Bound.BOTH),
    LIST_CUSTOMER(INIT.level + 1, 221, INIT, "客服用户获取名下的所有用户列表", Bound.BOTH),
    GET_CUS_SVC(INIT.level + 1, 222, INIT, "用户获取1v1专属客服", Bound.BOTH),
    /**
     * These three jump to 418..420, just past FLOW's 401..417, so no two level-2 constants share a
     * key.
     */
    UPDATE_PERSONAL_LIVE_WEL_WORDS(INIT.level + 1, 418, INIT, "Update personal live topic's welcome words", Bound.BOTH),
    UPDATE_PERSONAL_LIVE_DESC(INIT.level + 1, 419, INIT, "Update personal live topic's description", Bound.BOTH),
    SWITCH_PERSONAL_LIVE(INIT.level + 1, 420, INIT, "Switch the personal topic let user discuss or not", Bound.BOTH),

    // statistic
    STATISTIC(1, 30, ROOT, "Statistic collection", Bound.NA),
    /**
     * STATISTIC.value is 30, so its children take 301 and upward.
     */
    PAGE_TRACE(STATISTIC.level + 1, 301, STATISTIC, "Page trace", Bound.IN),
    /**
     * STATISTIC.value * 10 + 2..11 gives 302 to 311.
     */
    STATISTIC_REV1(STATISTIC.level + 1, STATISTIC.value * 10 + 2, STATISTIC, "", Bound.NA),
    STATISTIC_REV2(STATISTIC.level + 1, STATISTIC.value * 10 + 3, STATISTIC, "", Bound.NA),
    STATISTIC_REV3(STATISTIC.level + 1, STATISTIC.value * 10 + 4, STATISTIC, "", Bound.NA),
    STATISTIC_REV4(STATISTIC.level + 1, STATISTIC.value * 10 + 5, STATISTIC, "", Bound.NA),
    STATISTIC_REV5(STATISTIC.level + 1, STATISTIC.value * 10 + 6, STATISTIC, "", Bound.NA),
    STATISTIC_REV6(STATISTIC.level + 1, STATISTIC.value * 10 + 7, STATISTIC, "", Bound.NA),
    STATISTIC_REV7(STATISTIC.level + 1, STATISTIC.value * 10 + 8, STATISTIC, "", Bound.NA),
    STATISTIC_REV8(STATISTIC.level + 1, STATISTIC.value * 10 + 9, STATISTIC, "", Bound.NA),
    STATISTIC_REV9(STATISTIC.level + 1, STATISTIC.value * 10 + 10, STATISTIC, "", Bound.NA),
    STATISTIC_REV10(STATISTIC.level + 1, STATISTIC.value * 10 + 11, STATISTIC, "", Bound.NA),

    //message pull
    FLOW(1, 40, ROOT, "Message Flow Control", Bound.NA),
    /**
     * FLOW children run from 401 to 416 in declaration order.
     */
    LIST_TOPIC(FLOW.level + 1, 401, FLOW, "List ALL topic available", Bound.BOTH),
    FETCH_ABOVE(FLOW.level + 1, 402, FLOW, "Fetch Message above a given ID", Bound.BOTH),
    FETCH_AFTER(FLOW.level + 1, 403, FLOW, "Fetch Message after a given ID", Bound.BOTH),
    FETCH_BETWEEN(FLOW.level + 1, 404, FLOW, "Fetch Message between a start and end IDs", Bound.BOTH),
    TOPIC_WATERMARKS(FLOW.level + 1, 405, FLOW, "Fetch topics consume watermark", Bound.BOTH),
    OPTIONAL_UPGRADE(FLOW.level + 1, 406, FLOW, "Optional upgrade your app version", Bound.OUT),
    MANDATORY_UPGRADE(FLOW.level + 1, 407, FLOW, "Mandatory upgrade your app version", Bound.OUT),
    INIT_LOAD(FLOW.level + 1, 408, FLOW, "Enter topic load first 20 message", Bound.OUT),
    FORWARD(FLOW.level + 1, 409, FLOW, "Forward message to another Topic", Bound.IN),
    LIST_ONLINE(FLOW.level + 1, 410, FLOW, "List online users of this Topic", Bound.BOTH),
    OFFLINE(FLOW.level + 1, 411, FLOW, "Exit the app call server explicitly", Bound.BOTH),
    QUERY_TOPIC(FLOW.level + 1, 412, FLOW, "Query topic(s) information", Bound.BOTH),
    LIST_ADMIN(FLOW.level + 1, 413, FLOW, "List all the Admin User's Id", Bound.BOTH),
    LIST_TOPIC_BY_TYPE(FLOW.level + 1, 414, FLOW, "List all the topic of the given type", Bound.BOTH),
    LIST_TOPIC_MEMBERS(FLOW.level + 1, 415, FLOW, "List all the members of the given topic(share with ACL)", Bound.BOTH),
    SHARE_BROADCAST(FLOW.level + 1, 416, FLOW, "Recommend a personal live topic", Bound.BOTH),

    /**
     * FLOW.value * 10 + 17 = 417, the code after SHARE_BROADCAST's 416.
     */
    FLOW_REV9(FLOW.level + 1, FLOW.value * 10 + 17, FLOW, "", Bound.NA),

    // Extra Extensions
    EXTRA(1, 50, ROOT, "Extra Undefined types", Bound.NA),
    /**
     * Declared at level 2 like its siblings, so the level >= 2 filter puts it in TM and
     * fromValue(501) resolves it.
     */
    CUSTOMIZED(EXTRA.level + 1, 501, EXTRA, "A totally customized message", Bound.BOTH),
    /**
     * EXTRA.value * 10 + 2..11 gives 502 to 511, following CUSTOMIZED's 501.
     */
    EXTRA_REV1(EXTRA.level + 1, EXTRA.value * 10 + 2, EXTRA, "", Bound.NA),
    EXTRA_REV2(EXTRA.level + 1, EXTRA.value * 10 + 3, EXTRA, "", Bound.NA),
    EXTRA_REV3(EXTRA.level + 1, EXTRA.value * 10 + 4, EXTRA, "", Bound.NA),
    EXTRA_REV4(EXTRA.level + 1, EXTRA.value * 10 + 5, EXTRA, "", Bound.NA),
    EXTRA_REV5(EXTRA.level + 1, EXTRA.value * 10 + 6, EXTRA, "", Bound.NA),
    EXTRA_REV6(EXTRA.level + 1, EXTRA.value * 10 + 7, EXTRA, "", Bound.NA),
    EXTRA_REV7(EXTRA.level + 1, EXTRA.value * 10 + 8, EXTRA, "", Bound.NA),
    EXTRA_REV8(EXTRA.level + 1, EXTRA.value * 10 + 9, EXTRA, "", Bound.NA),
    EXTRA_REV9(EXTRA.level + 1, EXTRA.value * 10 + 10, EXTRA, "", Bound.NA),
    EXTRA_REV10(EXTRA.level + 1, EXTRA.value * 10 + 11, EXTRA, "", Bound.NA),
    ;

    /**
     * 0 for ROOT, 1 for categories, 2 for concrete types; the static block uses it to decide which
     * constants fromValue can return.
     */
    protected final int level;
    /**
     * Key under which TM stores a level-2 constant; fromValue reverses this mapping.
     */
    protected final int value;
    /**
     * Null only for ROOT; every other constant points at a constant declared above it.
     */
    protected final MessageType parent;
    protected final String desc;
    /**
     * Field names filled in by the five-argument constructor; every constant declared here goes
     * through it.
     */
    protected final List<String> dtoFields;
    /**
     * Set from the last constructor argument; the value is stored and returned unchanged.
     */
    protected final Bound bound;

    // lookup of concrete (level 2 and deeper) types by their value
    private final static SparseArray<MessageType> TM = new SparseArray<>();

    static {
        // Enum constants are initialized before any other static initializer, so all constants
        // exist by the time this loop runs.
        MessageType[] types = MessageType.values();
        for (MessageType type : types) {
            // Level-1 values collide with concrete codes (FEEDBACK and TXT both hold 10), so
            // skipping levels below 2 keeps fromValue(10) returning TXT.
            if (type.getLevel() >= 2) {
                // SparseArray.put replaces an existing entry for the same key, so if two level-2
                // constants ever shared a value, only the later-declared one would be found.
                TM.put(type.value, type);
            }
        }
    }

    /**
     * Returns null when no level-2 constant has that code, e.g. fromValue(1) for the BASE category
     * or any unused number, so callers must check for null.
     */
    public static MessageType fromValue(int value) {
        return TM.get(value);
    }

    /**
     * Delegates with a newly built Arrays.asList for each constant. That list is fixed-size: add
     * or remove throws UnsupportedOperationException, while set works.
     */
    MessageType(int level, int value, MessageType parent, String desc, Bound bound) {
        this(level, value, parent, desc, Arrays.asList("name", "avatar", "source", "context", "size", "unit"), bound);
    }

    /**
     * Plain field assignment with no validation; the consistency of levels and codes rests
     * entirely on the arguments in the declarations above.
     */
    MessageType(int level, int value, MessageType parent, String desc, List<String> dtoFields, Bound bound) {
        this.level = level;
        this.value = value;
        this.parent = parent;
        this.desc = desc;
        this.dtoFields = dtoFields;
        this.bound = bound;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Walking getParent from any constant reaches ROOT in at most two steps, and ROOT returns
     * null.
     */
    public MessageType getParent() {
        return parent;
    }

    public String getDesc() {
        return desc;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the constant's own list rather than a copy; enum constants are shared singletons, so
     * a set() by one caller is seen by every user of that type.
     */
    public List<String> getDtoFields() {
        return dtoFields;
    }

    public Bound getBound() {
        return bound;
    }

    /**
     * Caches the array once, because each values() call returns a fresh copy.
     */
    public final static MessageType[] VALS = values();

    /**
     * Ordinals follow declaration position, so inserting a constant anywhere but the end shifts
     * the ordinal of every constant after it.
     */
    public static MessageType fromOrdinal(int ordinal) {
        // Out-of-range input such as -1 or VALS.length gives null instead of an
        // ArrayIndexOutOfBoundsException.
        return (ordinal >= 0 && ordinal < VALS.length) ? VALS[ordinal] : null;
    }

    /**
     * True for seventeen listed constants drawn from the BASE, TRIVIAL, FLOW and other groups.
     * Membership is by explicit identity, not by parent, so TRIVIAL children such as PRICE_QUOTE
     * and NET_SHOW return false.
     */
    public boolean isMsgType() {
        return this == TXT || this == IMG || this == VOICE
                || this == VIDEO || this == FILE
                || this == RED_PKG || this == GM_RANDOM
                || this == ORDER_SHOW || this == THUMB
                || this == RED_PKG_REV || this == RED_PKG_FETCHED
                || this == QUESTION || this == SHARE_BROADCAST || this == ADVICE || this == INVITE_FANS_FOLLOW_ORDER
                || this == ANSWER || this == ANSWER_DEFAULT;
    }

    /**
     * Both constants are also listed in isMsgType, so isRobot returning true implies isMsgType
     * returns true.
     */
    public boolean isRobot() {
        return this == ANSWER || this == ANSWER_DEFAULT;
    }

    /**
     * Maps ten types to fixed bracketed labels. TXT is not among them even though isMsgType
     * accepts it, so a text message gets null here.
     */
    public String getSimContent() {
        String content;
        switch (this) {
            case IMG:
                content = "[图片]";
                break;
            case VOICE:
                content = "[语音]";
                break;
            case VIDEO:
                content = "[视频]";
                break;
            case FILE:
                content = "[文件]";
                break;
            case RED_PKG:
                content = "[红包]";
                break;
            case GM_RANDOM:
                content = "[骰子]";
                break;
            case ORDER_SHOW:
                content = "[晒单]";
                break;
            case THUMB:
                content = "[贴图消息]";
                break;
            case SHARE_BROADCAST:
                content = "[分享个人频道]";
                break;
            case ADVICE:
                content = "[策略]";
                break;
            // Every type without a label, including TXT and all non-content types, gets null;
            // callers need their own fallback text.
            default:
                content = null;
        }
        return content;
    }
}
