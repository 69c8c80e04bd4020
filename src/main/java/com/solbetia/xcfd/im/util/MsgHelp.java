/*
 * Sends chat actions as protocol frames, each built from BaseHelp fragments in the order: type,
 * topic or other fields, then the terminator. User-facing posts (text, dice, sticker, order share
 * and broadcast share) first look up the topic and return silently if it is known and not
 * writable. An unknown topic, where the model is null, is let through. Dice, sticker, order-share
 * and broadcast-share also check a per-topic cooldown in MessageCache and show a cached toast
 * instead of sending. Revoke, fetch and report requests skip both checks. Send results are ignored
 * except by forwardMsg, which returns the result, and inviteFansFollowOrder, which shows a toast
 * when it is true.
 */
package com.solbetia.xcfd.im.util;

import android.text.TextUtils;

import com.blankj.utilcode.util.ObjectUtils;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.im.base.MessageType;
import com.solbetia.xcfd.im.model.TopicModel;
import com.solbetia.xcfd.nim.text.MessageCache;
import com.solbetia.xcfd.ui.toast.StaticToast;
import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class MsgHelp extends BaseHelp {

    /**
     * Cached localized text, filled on first use by getAgainLater.
     */
    private static String tryAgainLater;

    public static void sendText(long topicId, String content) {
        sendText(MessageType.TXT, topicId, content, null, null);
    }

    public static void sendText(long topicId, String content, List<String> users, List<String> products) {
        sendText(MessageType.TXT, topicId, content, users, products);
    }

    public static void sendText(MessageType type, long topicId, String content) {
        sendText(type, topicId, content, null, null);
    }

    /**
     * All sendText overloads and sendVideoMsg funnel here, with no cooldown check. For TXT, topic
     * 42 and one mentioned user, the frame is the start, then "|101=42", the content field, the
     * ATUSER1 field, and finally "|0=Z".
     */
    public static void sendText(MessageType type, long topicId, String content, List<String> users, List<String> products) {
        TopicModel model = TopicHelp.getTopicModel(topicId);
        if (model != null && !model.canWrite()) {
            return;
        }
        StringBuilder b = new StringBuilder();
        b.append(getStart(type.getValue()));
        b.append(getTopic(topicId));
        b.append(getContent(content));
        // Mentions and products are optional. BaseHelp already returns "" for empty lists, so this
        // check only skips the call.
        if (ObjectUtils.isNotEmpty(users)) {
            b.append(getAtUser(users));
        }
        if (ObjectUtils.isNotEmpty(products)) {
            b.append(getProduct(products));
        }
        b.append(getEnd());
        send(b.toString());
    }

    /**
     * 摇一摇消息
     */
    public static void sendDiceMsg(long topic, int dice) {
        TopicModel model = TopicHelp.getTopicModel(topic);
        if (model != null && !model.canWrite()) {
            return;
        }

        // The cooldown is keyed by the topic id's string form, so each topic is throttled
        // separately.
        if (MessageCache.getInstance().isWithinCooldown(String.valueOf(topic))) {
            StaticToast.showShort(getAgainLater());
            return;
        }
        send(getStart(MessageType.GM_RANDOM.getValue()) + getTopic(topic) + getContent(dice) + getEnd());
    }

    /**
     * 发送贴图斗图消息
     */
    public static void sendStickerMsg(long topic, String content) {
        TopicModel model = TopicHelp.getTopicModel(topic);
        if (model != null && !model.canWrite()) {
            return;
        }

        if (MessageCache.getInstance().isWithinCooldown(String.valueOf(topic))) {
            StaticToast.showShort(getAgainLater());
            return;
        }
        send(getStart(MessageType.THUMB.getValue()) + getTopic(topic) + getContent(content) + getEnd());
    }

    /**
     * 发送分享订单消息
     */
    public static void sendShareOrderMsg(long topic, String content) {
        TopicModel model = TopicHelp.getTopicModel(topic);
        if (model != null && !model.canWrite()) {
            return;
        }

        if (MessageCache.getInstance().isWithinCooldown(String.valueOf(topic))) {
            StaticToast.showShort(getAgainLater());
            return;
        }
        send(getStart(MessageType.ORDER_SHOW.getValue()) + getTopic(topic) + getContent(content) + getEnd());
    }

    public static void shareBroadcast(long fromId, long toId) {
        TopicModel model = TopicHelp.getTopicModel(toId);
        if (model != null && !model.canWrite()) {
            return;
        }

        if (MessageCache.getInstance().isWithinCooldown(String.valueOf(toId))) {
            StaticToast.showShort(getAgainLater());
            return;
        }
        // The destination goes in the topic field and the source goes in the from-topic field.
        send(getStart(MessageType.SHARE_BROADCAST.getValue()) + getTopic(toId) + getFromTopic(fromId) + getEnd());
    }

    public static void sendVideoMsg(long topic, String content) {
        sendText(MessageType.VIDEO, topic, content, null, null);
    }

    public static void revokeMsg(long topic, long msgId) {
        // The target message id goes in the content field as text, not in the message field that
        // reportMsg and forwardMsg use.
        send(getStart(MessageType.SELF_REMOVE.getValue()) + getTopic(topic) + getContent(String.valueOf(msgId)) + getEnd());
    }

    public static void adminRemoveMsg(long topic, long msgId) {
        send(getStart(MessageType.ADMIN_REMOVE.getValue()) + getTopic(topic) + getContent(String.valueOf(msgId)) + getEnd());
    }

    public static void revokeBatch(long topic) {
        send(getStart(MessageType.SELF_BATCH_REMOVE.getValue()) + getTopic(topic) + getEnd());
    }

    public static void fetchAbove(long topic, long msgId) {
        // fetchAbove and fetchAfter differ only by message type; the id is the anchor message and
        // is written with getID.
        send(getStart(MessageType.FETCH_ABOVE.getValue()) + getTopic(topic) + getID(msgId) + getEnd());
    }

    public static void fetchAfter(long topic, long msgId) {
        send(getStart(MessageType.FETCH_AFTER.getValue()) + getTopic(topic) + getID(msgId) + getEnd());
    }

    /**
     * Returns the result of BaseHelp.send, so false means there was no socket or the frame was not
     * queued.
     */
    public static boolean forwardMsg(long fromTopic, long toTopic, long msgId) {
        return send(getStart(MessageType.FORWARD.getValue()) + getFromTopic(fromTopic) + getTopic(toTopic) + getMessage(msgId) + getEnd());
    }


    public static void nextId(long topic) {
        send(getStart(MessageType.NEXT_ID.getValue()) + getTopic(topic) + getEnd());
    }

    public static void reportMsg(long topic, long msgId) {
        send(getStart(MessageType.REPORT_ILLEGAL.getValue()) + getTopic(topic) + getMessage(msgId) + getEnd());
    }

    public static void sendStatistic(String pageDetail) {
        // Has no topic field; the page detail string is the only payload.
        send(getStart(MessageType.PAGE_TRACE.getValue()) + getContent(pageDetail) + getEnd());
    }


    /**
     * 邀请粉丝跟随订单
     */
    public static void inviteFansFollowOrder(String content, List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // The ids are joined with commas into the field built by getInviteFollowOrder; for
        // ["7","9"] the value is "7,9". The toast only means the frame was queued.
        if (send(getStart(MessageType.INVITE_FANS_FOLLOW_ORDER.getValue()) + getContent(content) + getInviteFollowOrder(StringUtils.join(ids, ",")) + getEnd())) {
            StaticToast.showShort("分享成功");
        }
    }

    public static void sendReport(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        send(getStart(MessageType.REPORT.getValue()) + getContent(content) + getEnd());
    }

    /**
     * The robot answer text goes in the answers field rather than the content field.
     */
    public static void sendAnswer(long topic, String answer) {
        if (TextUtils.isEmpty(answer)) {
            return;
        }
        send(getStart(MessageType.ANSWER.getValue()) + getTopic(topic) + getAnswer(answer) + getEnd());
    }


    private static String getAgainLater() {
        // Loaded from resources by the first call that finds it empty, then reused.
        if (TextUtils.isEmpty(tryAgainLater)) {
            tryAgainLater = SolbeTiaApplication.getContext().getString(R.string.is_too_fast_please_try_again_later);
        }
        return tryAgainLater;
    }
}
