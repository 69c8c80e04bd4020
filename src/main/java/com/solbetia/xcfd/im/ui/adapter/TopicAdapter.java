/*
 * Renders chat messages as RecyclerView rows of four view types: a time or notice header, a sent
 * bubble, a received bubble and a robot reply list. onBindHolder dispatches on the entity's
 * viewType and then on its message type to per-type setters. These setters hide or show shared
 * child views, fill in content, and attach click and long-press handlers. One AudioPlayer and two
 * shared animation drawables serve every voice row, and finished playback moves on to the next
 * voice row through a partial refresh payload. Red-packet rows read and write a Realm status
 * cache. Inside a PersonalTopicActivity, the addData overrides also keep a full list and an
 * ADVICE-only list, and adviceMode swaps between them.
 */
package com.solbetia.xcfd.im.ui.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.commonAdapter.MultiTypeAdapter;
import com.solbetia.xcfd.net.api.RedPacketApi;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.trade.CrashReporter;
import com.solbetia.xcfd.event2.ChatMessageEvent;
import com.solbetia.xcfd.im.base.IdentityType;
import com.solbetia.xcfd.im.base.MessageType;
import com.solbetia.xcfd.im.base.TopicType;
import com.solbetia.xcfd.im.cache.ImUserUtil;
import com.solbetia.xcfd.im.custom.ImDiceModel;
import com.solbetia.xcfd.im.custom.ImRedPacketModel;
import com.solbetia.xcfd.im.custom.ImRedPacketOpenModel;
import com.solbetia.xcfd.im.custom.ImStickerModel;
import com.solbetia.xcfd.im.media.player.AudioPlayer;
import com.solbetia.xcfd.im.media.player.OnPlayListener;
import com.solbetia.xcfd.im.model.MsgModel;
import com.solbetia.xcfd.im.model.PersonalModel;
import com.solbetia.xcfd.im.model.RobotMsg;
import com.solbetia.xcfd.im.model.RobotMsgListModel;
import com.solbetia.xcfd.im.model.TopicMsgEntity;
import com.solbetia.xcfd.im.ui.activity.ForwardActivity;
import com.solbetia.xcfd.im.ui.activity.PersonalTopicActivity;
import com.solbetia.xcfd.im.ui.activity.PublicTopicActivity;
import com.solbetia.xcfd.im.ui.activity.RobotTopicActivity;
import com.solbetia.xcfd.im.ui.robot.view.RobotLinearLayout;
import com.solbetia.xcfd.im.ui.widget.IMVideoLayout;
import com.solbetia.xcfd.im.ui.widget.ShareBroadcatLayout;
import com.solbetia.xcfd.im.util.ImDownLoadUtil;
import com.solbetia.xcfd.im.util.MsgHelp;
import com.solbetia.xcfd.im.util.TopicHelp;
import com.solbetia.xcfd.im.util.UserHelp;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.RedPacketModel;
import com.solbetia.xcfd.model.ShareOrder;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.nim.text.LinkTouchMethod;
import com.solbetia.xcfd.nim.text.SpanHelper;
import com.solbetia.xcfd.nim.text.StickerManager;
import com.solbetia.xcfd.nim.model.RedPacketCacheModel;
import com.solbetia.xcfd.nim.ui.activity.BaseSessionActivity;
import com.solbetia.xcfd.nim.ui.activity.PhotoViewActivity;
import com.solbetia.xcfd.nim.ui.activity.RedPacketReceivedActivity;
import com.solbetia.xcfd.nim.ui.view.ShareOrderLayout;
import com.solbetia.xcfd.nim.ui.widget.NimInputPanel;
import com.solbetia.xcfd.nim.ui.widget.RedPacketDialog;
import com.solbetia.xcfd.ui.activity.TradeAnalyzeActivity;
import com.solbetia.xcfd.ui.dialog.FollowOrderDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.BorderLayout;
import com.solbetia.xcfd.ui.widget.CircleImageView;
import com.solbetia.xcfd.ui.widget.LoadMoreRecyclerView;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.RxBus;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.PrefUtils;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.ImageUrlUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.JsonUtils;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

import skin.support.content.res.SkinCompatResources;

public class TopicAdapter extends MultiTypeAdapter<TopicMsgEntity> {

    /**
     * Payload value sent with notifyItemChanged when playback should start on a row;
     * processPayload compares the payload's string form, parsed as an int, against it.
     */
    private static final int AUDIO_PLAY = 1;
    /**
     * Status codes stored in RedPacketCacheModel; setRedPacketMsg compares the cached status
     * against these to decide whether a packet can still be opened.
     */
    private static final int EXPIRED = 3;
    private static final int FINSHED = 2;
    private static final String TAG = "TopicAdapter";
    /**
     * Pixel sizes computed once when the class loads; stickers are shown at 114dp square and dice
     * at 54dp square.
     */
    private static final int stickWidth = DensityUtils.dp2px(114);
    private static final int diceWidth = DensityUtils.dp2px(54);

    /**
     * Created lazily by startAudioPlayer and shared by every voice row, so starting one clip
     * replaces whatever was playing.
     */
    private AudioPlayer audioPlayer;
    /**
     * Items of the most recent long-press dialog; the dialog's click handler indexes into this
     * field, so it is rebuilt on every long press before the dialog is shown.
     */
    private CharSequence[] charSequences;
    /**
     * One animation drawable shared by all dice rows, so only the most recently bound dice can be
     * animating at any moment.
     */
    private AnimationDrawable diceAnimationDrawable;

    private boolean isP2PTopic;  // 单聊
    private boolean isCusSvc;
    /**
     * Copied from the user model at construction; setCustomBg and setAvaterAndName pick the normal
     * style below 5 and the VIP style from 5 upward.
     */
    private int useLevel;   // user Level
    private long topicId;
    private Drawable sendVoiceDrawable;
    private Drawable fromVoiceDrawable;

    private AnimationDrawable audioAnimLeftDrawable; // 播放动画 左
    private AnimationDrawable audioAnimRightDrawable; // 播放动画 右
    /**
     * Final face resource and view of the most recently bound dice; setDiceMsg uses them to
     * restore that view when a newer dice interrupts its animation, and DiceRunnable shows
     * lastImageRes when the animation time is up.
     */
    private int lastImageRes;
    private ImageView lastImageView;
    /**
     * Zero means not yet computed; calculateAudioWidth fills maxWidth and minWidth together on its
     * first call.
     */
    private int maxWidth;

    private int minWidth;
    /**
     * Set from outside through setVisiblePos; onCompletion never auto-plays a voice row at or
     * below this index.
     */
    private int firstVisiblePosition;
    /**
     * Entity whose clip is currently playing: set in onPrepared and cleared on completion,
     * interrupt or error; setAudioMsg compares rows by reference against it to choose the animated
     * icon.
     */
    private TopicMsgEntity audioPalydata;
    /**
     * Entity and icon view of the last startAudioPlayer call; they let a second tap on the same
     * row act as stop, and they let onInterrupt reset the right icon.
     */
    private TopicMsgEntity lastPalyData;
    private ImageView lastIvAudioAnim;
    private DiceRunnable diceRunnable;
    private BaseSessionActivity activity;
    /**
     * Rebuilt on every image tap from all IMG messages in the list and handed to
     * PhotoViewActivity.
     */
    private ArrayList<String> urlList;
    private ArrayList<String> thumbPathList = new ArrayList<>();

    /**
     * Background drawable ids resolved through the skin in initSkin.
     */
    int mSendBgDrawable, mSendVipBgDrawable, mFromBgDrawable,
            mFromVipBgDrawable, mAdviceBgDrawable; // background
    int mDefContentTxtColor;  // im 内容文本颜色
    private MsgModel robotWelcomeMsg; // 机器人欢迎文案

    private final UserModel user;
    private Drawable rpDrawable,rpReceivedDrawable;
    private String receiveRedPacket, redPacketIsExpired, redPacketIsFinished, redPacketIsReceived, receiveFailed;
    private int receivedColor, unreceivedColor, fromVipStrokeColor, sendVipStrokeColor, color_bb; // RedPacket Constant

    private Call<RedPacketModel> redPacketModelCall;
    private RedPacketDialog redPacketDialog;
    /**
     * Filled by saveReceived and read inside its Realm transaction lambda, which is why it is a
     * field and not a local.
     */
    private RedPacketCacheModel cacheModel;
    private boolean mIsPersonalMode = false;
    private boolean mIsAdvice = false; // 我的专栏消息模式
    /**
     * Timestamp of the last ADVICE message handled by saveTemplateList; 0 means none yet, and then
     * no time header is inserted.
     */
    private long mNewestTime;
    /**
     * Filled only when the context is a PersonalTopicActivity; adviceMode restores the shown list
     * from these two caches.
     */
    private List<TopicMsgEntity> mTopicMsgEntities = new ArrayList<>(); // 我的专栏所有消息
    private List<TopicMsgEntity> mTopicAdviceMsgEntities = new ArrayList<>(); // 我的专栏所有TMP消息

    private String robotName;
    private Drawable robotDrawable;
    private FollowOrderDialog mFollowOrderDialog;

    @DrawableRes
    protected int getSkinDrawableRes(@DrawableRes int rawResId) {
        return SkinManager.getSkinDrawableRes(context, rawResId);
    }

    @ColorInt
    protected int getSkinColor(@ColorRes int rawRedId) {
        // A resource id of 0 returns color 0 without any lookup.
        if (rawRedId == 0) return 0;
        return SkinCompatResources.getColor(context, rawRedId);
    }

    /**
     * Called only from the constructor, so these ids and the text color reflect the skin that was
     * active when the adapter was built.
     */
    private void initSkin() {
        mSendBgDrawable = getSkinDrawableRes(R.drawable.nim_chat_send_bg_skin);
        mSendVipBgDrawable = getSkinDrawableRes(R.drawable.nim_chat_send_vip_bg_skin);
        mFromBgDrawable = getSkinDrawableRes(R.drawable.nim_chat_from_bg_skin);
        mFromVipBgDrawable = getSkinDrawableRes(R.drawable.nim_chat_from_vip_bg_skin);
        mAdviceBgDrawable = getSkinDrawableRes(R.drawable.im_chat_msg_advice_bg_skin);

        mDefContentTxtColor = getSkinColor(R.color.txt_333_skin);

    }

    public TopicAdapter(Context context, List<TopicMsgEntity> data, long topicId) {
        // Same as the four-argument constructor with personal mode off.
        this(context, data, topicId, false);
    }

    public TopicAdapter(Context context, List<TopicMsgEntity> data, long topicId, boolean isPersonalMode) {
        // View type 0 is the header row, 1 is a sent bubble, 2 is a received bubble and 3 is the
        // robot list; onBindHolder switches on the same numbers. The context is cast to
        // BaseSessionActivity and user.level is read, so the context must be that activity and a
        // user model must exist.
        super(context, data);
        this.topicId = topicId;
        addViewType(0, R.layout.item_session_header);
        addViewType(1, R.layout.item_session_send);
        addViewType(2, R.layout.item_session_from);
        addViewType(3, R.layout.im_robot_from_layout);
        user = SolbeTiaApplication.getInstance().getUserModel();
        useLevel = user.level;
        urlList = new ArrayList<>();
        activity = (BaseSessionActivity) context;
        mIsPersonalMode = isPersonalMode;
        robotName = context.getString(R.string.robot_def_name);
        robotDrawable = ContextCompat.getDrawable(context, R.drawable.msg_ico_t_skin);
        isP2PTopic = TopicType.isP2PTopic(topicId);
        isCusSvc = TopicType.isCusSvc(topicId);
        initSkin();
    }

    @Override
    public void onBindHolder(BaseViewHolder holder, int position, TopicMsgEntity data, Object payload) {
        // getMsgType is called before the viewType switch, so every entity that reaches here needs
        // a non-null msgModel, whatever its view type.
        final MsgModel msgModel = data.msgModel;
        int itemType = data.viewType;
        final MessageType msgType = msgModel.getMsgType();
        final boolean isSend = data.isSelf();
        switch (itemType) {
            case 0:
                setHead(holder, msgModel, msgType);
                break;
            case 2:
            case 1:
                // When the type is missing, a report is sent that names the host activity, or the
                // robot message type if there is no activity. Any failure while reporting is
                // swallowed, and the row is left unbound.
                if (msgType == null) {
                    try {
                        String at;
                        if (activity != null) {
                            at = activity.getClass().getSimpleName();
                        } else {
                            at = "  robotMessageType= " + (data.robotMsgListModel != null ? data.robotMsgListModel.messageType : "");
                        }
                        String message = "msgType为null viewType= " + itemType + " activity= " + at;
                        CrashReporter.report(context, TAG, new Exception(message), JsonUtils.toJson(data), true, 96170);
                    } catch (Exception ignored) {

                    }
                    return;
                }
                // Any non-null payload ends the bind here, including one that is not AUDIO_PLAY,
                // so a partial refresh never redraws the bubble.
                if (processPayload(holder, position, data, payload, isSend)) {  // 音频局部刷新
                    return;
                }
                // Starts a file download for VOICE messages only; other types pass through.
                downloadFile(msgModel, msgType);
                // Must run before setAvaterAndName and the red-packet setter, because both read
                // the lazily loaded colors and strings.
                initRedPacketConstant();
                // 头像昵称的处理
                msgModel.updateFromUserInfo(ImUserUtil.get().getImUserInfo(msgModel.sender));
                // Sender info from ImUserUtil is merged into the model first, so the avatar and
                // nickname reflect the cached profile.
                setAvaterAndName(holder, msgModel, isSend, msgType);
                // Long-press menus are attached on every bind, before the per-type setter, so they
                // always capture this row's entity.
                processTvContentClick(holder, data, msgType, isSend, position); // 长按事件
                // The robot panel is only looked up on received rows and is visible only for
                // ANSWER and ANSWER_DEFAULT.
                if (!isSend)
                    holder.getView(R.id.robot_layout).setVisibility(
                            msgType == MessageType.ANSWER ||
                                    msgType == MessageType.ANSWER_DEFAULT ? View.VISIBLE : View.GONE); // 如果是机器人消息

                // Hides every type-specific view first so a recycled holder does not keep the
                // previous message's content; each setter below shows its own view again.
                setVisibility(holder, msgType);
                switch (msgType) {
                    case TXT:
                        setTextMsg(holder, msgModel, isSend);
                        break;
                    case RED_PKG:
                        // fromJsonSafe can yield null on bad content; setRedPacketMsg returns
                        // early in that case.
                        setRedPacketMsg(holder, JsonUtils.fromJsonSafe(msgModel.content, ImRedPacketModel.class));
                        break;
                    case IMG:
                        setImageMsg(holder, msgModel);
                        break;
                    case VOICE:
                        setAudioMsg(holder, data, isSend, position);
                        break;
                    case ORDER_SHOW:
                    case INVITE_FANS_FOLLOW_ORDER:
                        setShareOrderMsg(holder, msgModel, isSend);
                        break;
                    case GM_RANDOM:
                        // Unparsable content becomes 0 through NumberUtils.toInt; setDiceMsg only
                        // sets an image when getValue() is above 0.
                        setDiceMsg(holder, msgModel, new ImDiceModel(NumberUtils.toInt(msgModel.content)));
                        break;
                    case THUMB:
                        setStickerMsg(holder, JsonUtils.fromJsonSafe(msgModel.content, ImStickerModel.class));
                        break;
                    case VIDEO:
                        setVideoMsg(holder, msgModel);
                        break;
                    case QUESTION:
                        setTextMsg(holder, msgModel, isSend);
                        break;
                    case SHARE_BROADCAST:
                        setBroacastMsg(holder, msgModel, isSend);
                        break;
                    case ADVICE: // 我的专栏
                        setAdviceMsg(holder, msgModel, isSend);
                        break;
                    case ANSWER:
                    case ANSWER_DEFAULT:
                        setRobotLayoutMsg(holder, data.msgModel);
                        break;
                    default:
                        // 不支持的消息
                        msgModel.content = "(该版本暂不支持此消息类型，请安装最新版本后再试)";
                        setTextMsg(holder, msgModel, isSend);
                        break;
                }
                break;
            // Robot list rows take their type from msgModel; types other than ANSWER and
            // ANSWER_DEFAULT leave the row unbound.
            case 3:
                switch (msgType) {
                    case ANSWER:
                    case ANSWER_DEFAULT:
                        setRobotMsg(holder, data.robotMsgListModel, isSend);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void setRobotLayoutMsg(BaseViewHolder holder, MsgModel robotWelcomeMsg) {
        // In a one-to-one topic the first ANSWER model bound is kept as the welcome message, and
        // bindContent gets true only when it is handed that same instance. Entities produced by
        // the layout's callback are inserted at position 0 and the list scrolls there.
        if (robotWelcomeMsg == null) return;
        if (isP2PTopic && this.robotWelcomeMsg == null) {
            this.robotWelcomeMsg = robotWelcomeMsg;
        }
        RobotLinearLayout robotLayout = holder.getView(R.id.robot_layout);
        robotLayout.bindContent(robotWelcomeMsg, topicId, this.robotWelcomeMsg == robotWelcomeMsg, data -> {
            addData(0, data);
            if (recyclerView != null)
                recyclerView.smoothScrollToPosition(0);
        });
    }

    private boolean processPayload(BaseViewHolder holder, int position, TopicMsgEntity data, Object payload, boolean isSend) {
        // Returns true for any payload so onBindHolder stops. Only AUDIO_PLAY starts playback,
        // using the local path when present and the URL otherwise; onCompletion sends payload 1,
        // which parses back to 1 here.
        if (payload != null) {
            int pos = NumberUtils.toInt(payload.toString());
            if (pos == AUDIO_PLAY) {
                String path = data.msgModel.getPath();
                startAudioPlayer((ImageView) holder.getView(R.id.iv_audio_anim), data, isSend,
                        path == null ? data.msgModel.getUrl() : path, position);
            }
            return true;
        }
        return false;
    }

    private void setVisibility(BaseViewHolder holder, MessageType msgType) {
        // TXT QUESTION
        TextView tvContent = holder.getView(R.id.tv_content);
        // setFlags replaces every paint flag with ANTI_ALIAS_FLAG alone, and the color is reset to
        // the skin default before the row is reused.
        tvContent.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);//设置画笔抗锯齿
        tvContent.setTextColor(mDefContentTxtColor);
        tvContent.setVisibility(View.GONE);
        // ORDER_SHOW
        holder.getView(R.id.share_order_layout).setVisibility(msgType == MessageType.ORDER_SHOW || msgType == MessageType.INVITE_FANS_FOLLOW_ORDER ? View.VISIBLE : View.GONE);
        // SHARE_BROADCAST
        holder.getView(R.id.share_broadcast_layout).setVisibility(msgType == MessageType.SHARE_BROADCAST ? View.VISIBLE : View.GONE);
        // VIDEO
        holder.getView(R.id.im_videolayout).setVisibility(msgType == MessageType.VIDEO ? View.VISIBLE : View.GONE);
        // RED_PKG
        holder.getView(R.id.red_packet_layout).setVisibility(msgType == MessageType.RED_PKG ? View.VISIBLE : View.GONE);
        // IMAGE GM_RANDOM THUMB
        holder.getView(R.id.image_view).setVisibility(msgType == MessageType.IMG ? View.VISIBLE : View.GONE);
        // VOICE
        holder.getView(R.id.audio_layout).setVisibility(msgType == MessageType.VOICE ? View.VISIBLE : View.GONE);
    }

    private void setVideoMsg(BaseViewHolder holder, MsgModel msgModel) {
        IMVideoLayout videoLayout = holder.getView(R.id.im_videolayout);
        // The raw content string is passed straight to the video layout, which does its own
        // parsing.
        videoLayout.bindContent(msgModel.content);
    }

    /**
     * 设置我的专栏 消息
     */
    private void setAdviceMsg(BaseViewHolder holder, MsgModel msgModel, boolean isSend) {
        // 亮色文字
        TextView tvContent = holder.getView(R.id.tv_content);
        // Rendered like a text message, with links through SpanHelper and LinkTouchMethod, but
        // with the advice background whatever the sender.
        tvContent.setVisibility(View.VISIBLE);
        SpannableString spannableString = SpanHelper.linkify(activity.getRealm(), msgModel.content, topicId);
        tvContent.setText(spannableString);
        tvContent.setMovementMethod(LinkTouchMethod.getInstance());  // 点击处理
        setCustomBg(tvContent, isSend, msgModel, true);
    }

    /**
     * RobotMsg
     */
    private void setRobotMsg(BaseViewHolder holder, RobotMsgListModel robotMsgListModel, boolean isSend) {
        // Only received robot lists are bound; sent rows, a null model, an empty list or a layout
        // without im_robot_layout leave the row untouched.
        if (isSend) return;
        if (robotMsgListModel == null) return;
        List<RobotMsg> list = robotMsgListModel.msgList;
        if (ObjectUtils.isEmpty(list)) {
            return;
        }
        RobotLinearLayout layout = holder.getView(R.id.im_robot_layout);
        if (layout == null) return;
        // Entities produced by the layout are inserted at the top and the list scrolls to position
        // 0, as in setRobotLayoutMsg.
        layout.bindContent(list, topicId, data -> {
            addData(0, data);
            if (recyclerView != null)
                recyclerView.smoothScrollToPosition(0);
        });
    }

    private void generateItem(RobotMsg robotMsg) {
        // Wraps a single robot reply into a view-type-3 entity of type ANSWER, inserts it at
        // position 0 and scrolls there.
        List<RobotMsg> msgList = new ArrayList<>();
        msgList.add(robotMsg);
        RobotMsgListModel robotMsgListModel = new RobotMsgListModel(MessageType.ANSWER, topicId, msgList);
        addData(0, new TopicMsgEntity(3, robotMsgListModel, MessageType.ANSWER));
        if (recyclerView != null)
            recyclerView.smoothScrollToPosition(0);
    }

    /**
     * bindData
     */
    private void setBroacastMsg(BaseViewHolder holder, MsgModel msgModel, boolean isSend) {
        // Content is parsed as a PersonalModel; on failure an error is logged and the row is left
        // as is.
        PersonalModel personalModel = JsonUtils.fromJsonSafe(msgModel.content, PersonalModel.class);
        if (personalModel == null)
            Logger.logError("ImSocket", "setShareOrderMsg:shareOrder == null");
        if (personalModel == null) return;
        ShareBroadcatLayout shareOrderLayout = holder.getView(R.id.share_broadcast_layout);
        shareOrderLayout.bindData(personalModel);
        // Sent rows get no click listener. Received rows open the personal topic and then finish
        // the current activity when the context is an Activity.
        if (isSend) return;
        shareOrderLayout.setOnClickListener(view -> {
            PersonalTopicActivity.goIntent(context, personalModel.topicID, null);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        });
    }

    /**
     * GM_RANDOM
     */
    private void setDiceMsg(BaseViewHolder holder, MsgModel msgModel, ImDiceModel diceModel) {
        // msgModel.timestamp is compared with System.currentTimeMillis, so it is treated as
        // milliseconds.
        long time = msgModel.timestamp;
        final ImageView ivContent = holder.getView(R.id.image_view);
        ivContent.setVisibility(View.VISIBLE);
        // The size is applied before the null check, so even a missing dice model reserves the
        // 54dp square.
        setImageSize(ivContent, diceWidth, diceWidth);
        if (diceModel == null) return; // 图片不存在
        // The shared drawable may still be running on an older row; its pending runnable is
        // cancelled and that row gets its final face back before this row takes over the drawable.
        if (lastImageView != null) {
            if (diceRunnable != null)
                lastImageView.removeCallbacks(diceRunnable);
            if (diceAnimationDrawable != null && diceAnimationDrawable.isRunning()) { // 还没有播放完的 Runnable
                lastImageView.setImageResource(lastImageRes);
                if (diceAnimationDrawable != null) {
                    diceAnimationDrawable.stop();
                }
            }
        }
        // A value of 0 or less leaves the view without an image and does not update lastImageRes
        // or lastImageView.
        if (diceModel.getValue() > 0) {
            if (diceAnimationDrawable == null) {
                diceAnimationDrawable = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.nim_dice_animation_list);
            }
            ivContent.setBackground(null);
            long delta = System.currentTimeMillis() - time;
            Logger.logDebug(TAG, "setDiceMsg: ms= " + delta);
            int resId = diceModel.getImageRes();
            // The && binds tighter than ||, so the dice animates when it is 0–1500 ms old, or when
            // TopicHelp still flags it as new. For example, a dice sent 800 ms ago animates, while
            // one sent 10 s ago and no longer flagged shows its face at once.
            if (delta > 0 && delta < 1500 || TopicHelp.isNewMsg(msgModel.id)) {
                // The new flag is cleared so a later rebind of the same message shows the static
                // face and does not replay.
                TopicHelp.setNewMsg(msgModel.id, false);
                ivContent.setImageDrawable(diceAnimationDrawable);
                diceAnimationDrawable.start();
                if (diceRunnable == null) {
                    diceRunnable = new DiceRunnable();
                }
                diceRunnable.bindView(ivContent);
                // After 1500 ms DiceRunnable swaps the animation for lastImageRes, which is set
                // just below to this row's face.
                ivContent.postDelayed(diceRunnable, 1500);
            } else {
                ivContent.setImageResource(resId);
                if (diceAnimationDrawable != null) {
                    diceAnimationDrawable.stop();
                }
            }
            lastImageRes = resId;
            lastImageView = ivContent;
        }
    }

    /**
     * THUMB
     */
    private void setStickerMsg(BaseViewHolder holder, ImStickerModel stickerModel) {
        ImageView ivContent = holder.getView(R.id.image_view);
        ivContent.setVisibility(View.VISIBLE);
        // Clears any background left by an image row; the sticker file comes from the app's
        // assets, keyed by catalog and chartlet.
        ivContent.setBackground(null);
        setImageSize(ivContent, stickWidth, stickWidth);
        if (stickerModel == null) return;
        String assetPath = StickerManager.getInstance().getStickerPath(stickerModel.catalog, stickerModel.chartlet);
        ImageLoader2.loadAssetFile(context, assetPath, ivContent);
    }

    /**
     * ORDER_SHOW
     */
    private void setShareOrderMsg(BaseViewHolder holder, MsgModel msgModel, boolean isSend) {
        // Content is parsed as a ShareOrder; on failure an error is logged and the row is not
        // bound.
        final ShareOrder shareOrder = JsonUtils.fromJsonSafe(msgModel.content, ShareOrder.class);
        if (shareOrder == null)
            Logger.logError("ImSocket", "setShareOrderMsg:shareOrder == null");
        if (shareOrder == null) return;
        ShareOrderLayout shareOrderLayout = holder.getView(R.id.share_order_layout);
        // Sent rows get no listener. Received rows open one FollowOrderDialog that is created
        // lazily, reused and given the order with mode 1.
        shareOrderLayout.bind(shareOrder, msgModel.name, isP2PTopic);
        if (isSend) return;
        shareOrderLayout.setOnClickListener(view -> {
            if (mFollowOrderDialog == null) {
                mFollowOrderDialog = new FollowOrderDialog(context);
            }
            mFollowOrderDialog.setOrder(shareOrder, 1);
            mFollowOrderDialog.show();
        });
    }

    /**
     * 长按 复制 转发 举报 删除（房主）
     */
    private void processTvContentClick(BaseViewHolder holder, TopicMsgEntity data,
                                       MessageType msgType, boolean isSend, int position) {
        // The same menu is attached to the text, image, video, audio and broadcast views; each
        // copy of the listener copies from tv_content, whichever view was pressed.
        if (data == null)
            return;
        TextView tv = holder.getView(R.id.tv_content);
        tv.setOnLongClickListener(getLongClick(data, msgType, isSend, tv));
        holder.getView(R.id.image_view).setOnLongClickListener(getLongClick(data, msgType, isSend, tv));
        holder.getView(R.id.im_videolayout).setOnLongClickListener(getLongClick(data, msgType, isSend, tv));
        holder.getView(R.id.audio_layout).setOnLongClickListener(getLongClick(data, msgType, isSend, tv));
        holder.getView(R.id.share_broadcast_layout).setOnLongClickListener(getLongClick(data, msgType, isSend, tv));
    }

    @NonNull
    private View.OnLongClickListener getLongClick(TopicMsgEntity data, MessageType msgType,
                                                  boolean isSend, TextView tv) {
        // The menu is built when the press happens, so it reflects the current audio-mode
        // preference and admin status.
        return v -> {
            charSequences = null;
            // The default STREAM_MUSIC shows the switch to earpiece mode; any other stored value
            // shows the switch back to speaker.
            int type = PrefUtils.getInt("AUDIO_TYPE", AudioManager.STREAM_MUSIC);
            // Own messages, and any message when the user is an admin, get a voice mode toggle, or
            // copy and forward for TXT and ADVICE, or forward alone for other types.
            if (isSend || UserHelp.isAdmin(user.id)) { // 自己
                if (msgType == MessageType.VOICE) {
                    if (type == AudioManager.STREAM_MUSIC) {
                        charSequences = new CharSequence[]{"使用听筒模式"};
                    } else {
                        charSequences = new CharSequence[]{"使用扬声器模式"};
                    }
                } else if (msgType == MessageType.TXT || msgType == MessageType.ADVICE) {
                    charSequences = new CharSequence[]{"复制", "转发"};
                } else {
                    charSequences = new CharSequence[]{"转发"};
                }
                // Because && binds tighter than ||, revoke is added for any own message, but for
                // an admin only outside one-to-one and customer-service topics. An admin in a
                // group viewing someone else's text therefore sees "复制", "转发", "撤回".
                if (isSend || UserHelp.isAdmin(user.id) && !isP2PTopic && !isCusSvc) {
                    charSequences = ArrayUtils.add(charSequences, "撤回");
                }
            } else { // 其他人
                // Other users' messages add delete and report, and voice messages keep only the
                // mode toggle and report.
                if (msgType == MessageType.VOICE) {
                    if (type == AudioManager.STREAM_MUSIC) {
                        charSequences = new CharSequence[]{"使用听筒模式", "举报"};
                    } else {
                        charSequences = new CharSequence[]{"使用扬声器模式", "举报"};
                    }
                } else if (msgType == MessageType.TXT || msgType == MessageType.ADVICE) {
                    charSequences = new CharSequence[]{"复制", "转发", "删除", "举报"};
                } else {
                    charSequences = new CharSequence[]{"转发", "删除", "举报"};
                }
            }
            AlertDialog.Builder dialogPermission = new AlertDialog.Builder(context)
                    .setItems(charSequences,
                            (dialog, which) -> {
                                // Actions are chosen by matching the label text, so the labels
                                // above and the case strings here must stay identical.
                                String content = charSequences[which].toString();
                                switch (content) {
                                    case "复制":
                                        clipData(tv);
                                        break;
                                    case "转发":
                                        if (data != null && data.msgModel != null) {
                                            // Forward opens ForwardActivity and posts the message
                                            // model as a sticky event, so the forward screen can
                                            // pick it up after it starts.
                                            ForwardActivity.goIntent(context, topicId, data.msgModel.id);
                                            RxBus.getInstance().postSticky(new ChatMessageEvent(data.msgModel));
                                        } else {
                                            return;
                                        }
                                        break;
                                    case "删除":
                                        removeItem(data);
                                        break;
                                    case "举报":
                                        if (data != null && data.msgModel != null) {
                                            MsgHelp.reportMsg(topicId, data.msgModel.id);
                                            StaticToast.showShort("举报成功！");
                                        } else {
                                            return;
                                        }
                                        break;
                                    case "撤回":
                                        // Before revoking a voice message, the player is stopped
                                        // if it is playing this clip by local path or URL, and the
                                        // local file is removed on exit.
                                        if (msgType == MessageType.VOICE) {
                                            String path = data.msgModel.getPath();
                                            if (audioPlayer != null && audioPlayer.isPlaying() && StringUtils.equalsAny(audioPlayer.getDataSource(), path, data.msgModel.getUrl())) {
                                                audioPlayer.stop();
                                            }
                                            // 删除音频
                                            if (StringUtils.isNotBlank(path))
                                                ImDownLoadUtil.deleteOnExit(path);
                                        }
                                        // The row is removed locally first; then the sender
                                        // revokes the message, or an admin removes someone else's.
                                        removeItem(data);
                                        if (isSend) {
                                            MsgHelp.revokeMsg(topicId, data.msgModel.id);
                                        } else {
                                            MsgHelp.adminRemoveMsg(topicId, data.msgModel.id);
                                        }
                                        break;
                                    case "使用听筒模式":
                                        // The stored stream type is read by startAudioPlayer on
                                        // the next start; a clip already playing is not switched.
                                        PrefUtils.putInt("AUDIO_TYPE", AudioManager.STREAM_VOICE_CALL);
                                        break;
                                    case "使用扬声器模式":
                                        PrefUtils.putInt("AUDIO_TYPE", AudioManager.STREAM_MUSIC);
                                        break;
                                }
                            });
            Logger.logDebug(TAG, "getLongClick: SpannableString");
            dialogPermission.show();
            return true;
        };
    }

    private void clipData(TextView tv) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The displayed text, spans included, goes to the clipboard with a null label; the
            // toast appears only when the clipboard service exists.
            cm.setPrimaryClip(ClipData.newPlainText(null, tv.getText()));
            StaticToast.showLong("已复制");
        }
    }

    private void setCustomBg(View v, boolean isSend, MsgModel msgModel) {
        setCustomBg(v, isSend, msgModel, false);
    }

    /**
     * The advice style wins over the sender side. Otherwise a level below 5 gets the normal
     * bubble, so level 4 is normal and level 5 is VIP, using the user's own level for sent rows
     * and the message's level for received rows.
     */
    private void setCustomBg(View v, boolean isSend, MsgModel msgModel, boolean isAdvice) {
        if (isAdvice) {
            v.setBackgroundResource(mAdviceBgDrawable);
        } else {
            if (isSend) {
                v.setBackgroundResource(useLevel < 5 ? mSendBgDrawable : mSendVipBgDrawable);
            } else {
                v.setBackgroundResource((msgModel.level < 5) ? mFromBgDrawable : mFromVipBgDrawable);
            }
        }
    }

    /**
     * TXT QUESTION
     */
    private void setTextMsg(BaseViewHolder holder, MsgModel msgModel, boolean isSend) {
        TextView tv = holder.getView(R.id.tv_content);
        tv.setVisibility(View.VISIBLE);
        // Links inside the content are built against the host activity's Realm and this topic, and
        // LinkTouchMethod makes them clickable.
        SpannableString spannableString = SpanHelper.linkify(activity.getRealm(), msgModel.content, topicId);
        tv.setText(spannableString);
        tv.setMovementMethod(LinkTouchMethod.getInstance());   // 点击处理
        setCustomBg(tv, isSend, msgModel);
    }

    private void setAudioMsg(BaseViewHolder holder, TopicMsgEntity data, boolean isSend, int position) {
        // The voice drawables are loaded before use because the icon choice below needs them.
        initVoiceDrawable();
        MsgModel msgModel = data.msgModel;
        View parent = holder.getView(R.id.audio_layout);
        TextView audioDuration = holder.getView(R.id.tv_audio_duration);
        ImageView audioAnim = holder.getView(R.id.iv_audio_anim);
        // The size field is divided by 1000 and truncated, so 12500 shows as 12". Width grows with
        // this value and with the label's measured text width.
        int duration = (int) (msgModel.size / 1000);
        audioDuration.setText(NumberFormatUtil.formatOrDash(duration + "\""));
        if (isSend) {
            // Only the entity that is playing right now gets the shared animated drawable; every
            // other row shows the static icon.
            audioAnim.setImageDrawable(audioPalydata != data ? sendVoiceDrawable : audioAnimRightDrawable);
        } else {
            audioAnim.setImageDrawable(audioPalydata != data ? fromVoiceDrawable : audioAnimLeftDrawable);
        }
        int audioWidth = (int) audioDuration.getPaint().measureText(audioDuration.getText().toString());
        setAudioWidth(parent, calculateAudioWidth(duration, audioWidth));
        setCustomBg(parent, isSend, msgModel);
        // A tap plays the downloaded file when its path is known and falls back to the URL
        // otherwise.
        parent.setOnClickListener(v -> {
            String path = data.msgModel.getPath();
            startAudioPlayer(audioAnim, data, isSend, path == null ? data.msgModel.getUrl() : path, position);
        });
    }

    /**
     * IMAGE_FROM  IMAGE_SEND
     */
    private void setImageMsg(BaseViewHolder holder, MsgModel msgModel) {
        ImageView ivContent = holder.getView(R.id.image_view);
        ivContent.setVisibility(View.VISIBLE);
        ivContent.setBackgroundResource(R.color.gray_f5); // 背景
        // The view is sized from the message's width and height through computeFitSize before
        // loading. If the URL is null, nothing is loaded and only the gray background shows.
        setImageSize(ivContent, msgModel);
        String thumbnail = msgModel.getThumbnail();
        String url = msgModel.getUrl();
        if (url != null) {
            ImageLoader2.loadThumbnailPlaceholder(context, url, thumbnail, ivContent);
        }
        ivContent.setOnClickListener(view -> {
            // On each tap, every IMG message in list order is gathered, and the index is the
            // position of this exact model instance among them. With TXT, IMG a, VOICE, IMG b,
            // tapping b sends [a, b] and index 1.
            urlList.clear();
            thumbPathList.clear();
            Intent intent = new Intent(context, PhotoViewActivity.class);
            int[] location = new int[2];
            // The thumbnail's screen position and size are passed so the viewer can start from
            // this spot. overridePendingTransition(0, 0) turns off the default window animation,
            // and it needs the context to be an Activity.
            view.getLocationOnScreen(location);
            intent.putExtra("left", location[0]);
            intent.putExtra("top", location[1]);
            intent.putExtra("height", view.getHeight());
            intent.putExtra("width", view.getWidth());
            for (int i = 0; i < datas.size(); i++) {
                MsgModel model = datas.get(i).msgModel;
                if (model.getMsgType() == MessageType.IMG) {
                    urlList.add(model.getUrl());
                    if (model == msgModel) {
                        intent.putExtra("index", urlList.size() - 1);
                    }
                }
            }
            intent.putStringArrayListExtra("data", urlList);
            intent.putStringArrayListExtra("thumb", thumbPathList);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0);
        });
    }

    /**
     * RED_PKG
     */
    private void setRedPacketMsg(BaseViewHolder holder, ImRedPacketModel redpacket) {
        final BorderLayout borderLayout = holder.getView(R.id.red_packet_view);
        ImageView ivRedPacket = holder.getView(R.id.iv_red_packet);
        // A null model leaves the red-packet views as they were; the early return comes after
        // looking up the views but before any text is set.
        if (redpacket == null) return;
        final String content = redpacket.content;
        final String title = redpacket.title;
        final String redPacketID = redpacket.redPacketID;
        holder.setText(R.id.tv_rp_content, content);
        holder.setText(R.id.tv_rp_title, TextUtils.isEmpty(title) ? "xswap" + "红包" : title);
        final TextView tvRpStatus = holder.getView(R.id.tv_rp_status);
        // The packet starts as openable with the "receive" label, and the Realm cache, looked up
        // by uuid, can only downgrade it.
        String status = receiveRedPacket;
        boolean receiveTrue = true;
        RedPacketCacheModel rpCacheModel = activity.getRealm().where(RedPacketCacheModel.class).equalTo("uuid", redPacketID).findFirst();
        if (rpCacheModel != null && rpCacheModel.realmGet$uuid() != null) {
            //以后每次都先查询缓存
            if (rpCacheModel.realmGet$status() == EXPIRED) {
                receiveTrue = false;
                status = redPacketIsExpired;
            } else if (rpCacheModel.realmGet$status() == FINSHED) {
                receiveTrue = false;
                status = redPacketIsFinished;
            } else {
                RealmList<String> rpRecUserImIds = rpCacheModel.realmGet$ids();
                //缓存是否有用户
                if (rpRecUserImIds != null) {
                    for (int i = 0; i < rpRecUserImIds.size(); i++) {
                        String rpRecImId = rpRecUserImIds.get(i);
                        //缓存中是否有该用户
                        if (user != null &&
                                StringUtils.equals(rpRecImId, user.id)) {
                            receiveTrue = false;
                            status = redPacketIsReceived;
                        }
                    }
                }
            }
        }
        tvRpStatus.setText(status);
        // Openable packets get the unreceived border and icon, and all other states share the
        // received ones.
        borderLayout.setBorderColor(receiveTrue ? unreceivedColor : receivedColor);
        ivRedPacket.setImageDrawable(receiveTrue ? rpDrawable : rpReceivedDrawable);
        final boolean finalReceiveTrue = receiveTrue;
        // An empty packet id does nothing. Packets already known as not openable go straight to
        // the details list, and only openable ones ask the server.
        borderLayout.setOnClickListener(v -> {
            if (TextUtils.isEmpty(redPacketID)){
                return;
            }
            if (!finalReceiveTrue) {
                toRedPacketReceivedActivity(redPacketID);
                return;
            }
            //检查红包是否可以领取
            getRedPacketDetail(redPacketID, tvRpStatus, borderLayout, ivRedPacket);
        });
    }

    /**
     * RedPacketConstant 初始化
     */
    private void initRedPacketConstant() {
        // Zero and null mean not loaded yet, so each constant is loaded on the first bind and
        // reused after that.
        if (receivedColor == 0)
            receivedColor = ContextCompat.getColor(context, R.color.red_packet_received_color);
        if (unreceivedColor == 0)
            unreceivedColor = ContextCompat.getColor(context, R.color.red_packet_unreceived_color);
        if (fromVipStrokeColor == 0)
            fromVipStrokeColor = ContextCompat.getColor(context, R.color.nim_chat_from_vip_stroke);
        if (sendVipStrokeColor == 0)
            sendVipStrokeColor = ContextCompat.getColor(context, R.color.nim_chat_send_vip_stroke);
        if (color_bb == 0)
            color_bb = ContextCompat.getColor(context, R.color.color_bb);
        if (receiveRedPacket == null)
            receiveRedPacket = context.getString(R.string.receive_red_packet);
        if (redPacketIsExpired == null)
            redPacketIsExpired = context.getString(R.string.red_packet_is_expired);
        if (redPacketIsFinished == null)
            redPacketIsFinished = context.getString(R.string.red_packet_is_finished);
        if (redPacketIsReceived == null)
            redPacketIsReceived = context.getString(R.string.red_packet_is_received);
        if (receiveFailed == null)
            receiveFailed = context.getString(R.string.receive_failed);
        if (rpDrawable == null)
            rpDrawable = ContextCompat.getDrawable(context, R.drawable.chat_ico_money_b);
        if (rpReceivedDrawable == null)
            rpReceivedDrawable = ContextCompat.getDrawable(context, R.drawable.chat_ico_money_b_ed);
    }

    /**
     * red dialog
     */
    private void showRedPacketDialog(final RedPacketModel.RedPacketBean redPacketBean,
                                     final TextView tvRpStatus, final BorderLayout borderLayout, final ImageView ivRedPacket) {
        // The dialog is created once and reused. A null bean or empty uuid returns before anything
        // is shown.
        if (redPacketDialog == null) {
            redPacketDialog = new RedPacketDialog(context);
        }
        if (redPacketBean == null || TextUtils.isEmpty(redPacketBean.uuid))
            return;
        redPacketDialog.showPacket(redPacketBean);
        // On success the packet is cached as received and the details list opens. Of the failure
        // codes, only the three matched here change the cached state; any other code leaves the
        // row unchanged.
        redPacketDialog.setListener(new RedPacketDialog.RedPacketListener() {
            @Override
            public void onsucess(String errcode, String errmsg, boolean chkCaptchaResult) {
                if (redPacketDialog != null) {
                    redPacketDialog.dismiss();
                }
                saveReceived(redPacketBean.uuid, tvRpStatus, borderLayout, ivRedPacket);
                toRedPacketReceivedActivity(redPacketBean.uuid);
            }

            @Override
            public void onFailed(String redPacketServerErrCode) {
                switch (redPacketServerErrCode) {
                    case "red_packet_user_error":
                        saveReceived(redPacketBean.uuid, tvRpStatus, borderLayout, ivRedPacket);
                        break;
                    case "red_packet_time_expire":
                        saveExpired(redPacketBean.uuid, tvRpStatus, borderLayout, ivRedPacket);
                        break;
                    case "red_packet_not_enough_amount":
                        saveFinshed(redPacketBean.uuid, tvRpStatus, borderLayout, ivRedPacket);
                        break;
                }
            }
        });
        redPacketDialog.show();
    }

    /**
     * 请求红包详情数据
     */
    private void getRedPacketDetail(final String redPacketID,
                                    final TextView tvRpStatus, final BorderLayout borderLayout, final ImageView ivRedPacket) {
        // Nothing is requested without a logged-in user; the Call is kept so release() can cancel
        // it.
        if (SolbeTiaApplication.getInstance().getUserModel() == null)
            return;
        Logger.logDebug(TAG, "getRedPacketDetail: " + "请求红包详情数据 ");
        redPacketModelCall = RedPacketApi.fetchRedPacket(
                context, SolbeTiaApplication.getInstance().getUserModel().authentication_token, redPacketID, new ResponseCallback<RedPacketModel>() {
                    @Override
                    public void onResp(RedPacketModel response, HeaderModel header) {
                        // The result is dropped once the host activity is finishing, or when the
                        // response has no packet.
                        if (context == null || ((Activity) context).isFinishing()) return;
                        if (response == null || response.red_packet == null) return;
                        // Zero remaining is checked before status 3, so a packet that is both
                        // empty and expired is cached as finished. Both cases still open the
                        // dialog.
                        if (response.red_packet.remaining_qty == 0) {
                            // 红包发完
                            saveFinshed(redPacketID, tvRpStatus, borderLayout, ivRedPacket);
                            showRedPacketDialog(response.red_packet, tvRpStatus, borderLayout, ivRedPacket);
                        } else if (response.red_packet.status == 3) {
                            // 过期
                            saveExpired(redPacketID, tvRpStatus, borderLayout, ivRedPacket);
                            showRedPacketDialog(response.red_packet, tvRpStatus, borderLayout, ivRedPacket);
                        } else {
                            // A packet the user already received is cached and the details list
                            // opens; an openable one gets the dialog.
                            if (response.red_packet.receive) {
                                // 已领取
                                saveReceived(redPacketID, tvRpStatus, borderLayout, ivRedPacket);
                                toRedPacketReceivedActivity(redPacketID);
                            } else {
                                showRedPacketDialog(response.red_packet, tvRpStatus, borderLayout, ivRedPacket);
                            }
                        }
                    }
                });
    }

    /**
     * 保存红包过期状态
     */
    private void saveExpired(String redPacketID, TextView tvRpStatus,
                             BorderLayout borderLayout, ImageView ivRedPacket) {
        // The row is updated at once. Then a new cache object carrying only the uuid and the
        // expired status is written with copyToRealmOrUpdate.
        tvRpStatus.setText(redPacketIsExpired);
        borderLayout.setBorderColor(receivedColor);
        ivRedPacket.setImageDrawable(rpReceivedDrawable);
        activity.getRealm().executeTransaction(realm -> {
            RedPacketCacheModel rpCacheModel = new RedPacketCacheModel();
            rpCacheModel.realmSet$uuid(redPacketID);
            rpCacheModel.realmSet$status(EXPIRED);
            activity.getRealm().copyToRealmOrUpdate(rpCacheModel);
            Logger.logDebug(TAG, "saveExpired: " + "缓存过期状态");
        });
    }

    private void saveFinshed(String redPacketID, TextView tvRpStatus,
                             BorderLayout borderLayout, ImageView ivRedPacket) {
        // Same steps as saveExpired, but with the finished label and status code.
        tvRpStatus.setText(redPacketIsFinished);
        borderLayout.setBorderColor(receivedColor);
        ivRedPacket.setImageDrawable(rpReceivedDrawable);
        activity.getRealm().executeTransaction(realm -> {
            RedPacketCacheModel rpCacheModel = new RedPacketCacheModel();
            rpCacheModel.realmSet$uuid(redPacketID);
            rpCacheModel.realmSet$status(FINSHED);
            activity.getRealm().copyToRealmOrUpdate(rpCacheModel);
            Logger.logDebug(TAG, "saveFinshed: " + "缓存领完状态");
        });
    }

    /**
     * 保存领取状态
     */
    private void saveReceived(String redPacketID, TextView tvRpStatus,
                              BorderLayout borderLayout, ImageView ivRedPacket) {
        // The row switches to received at once, and the cached row for this uuid is loaded into
        // the cacheModel field.
        tvRpStatus.setText(redPacketIsReceived);
        borderLayout.setBorderColor(receivedColor);
        ivRedPacket.setImageDrawable(rpReceivedDrawable);
        cacheModel = activity.getRealm().where(RedPacketCacheModel.class).equalTo("uuid", redPacketID).findFirst();
        // A write happens only when there is no cached row, its id list is null, or the list lacks
        // the user's id, so repeated saves do not add the id twice.
        if (cacheModel == null || cacheModel.realmGet$ids() == null || !cacheModel.realmGet$ids().contains(user.id)) {
            activity.getRealm().executeTransaction(realm -> {
                // Inside the transaction a missing row is created with just the uuid; the user's
                // id is then appended and the row is saved.
                if (cacheModel == null) {
                    cacheModel = new RedPacketCacheModel();
                    cacheModel.realmSet$uuid(redPacketID);
                }
                cacheModel.realmGet$ids().add(user.id);
                activity.getRealm().copyToRealmOrUpdate(cacheModel);
                Logger.logDebug(TAG, "saveReceived: " + "缓存领取用户的imid");
            });
        }
    }

    /**
     * 跳转到已领取详情的列表
     */
    public void toRedPacketReceivedActivity(String redPacketID) {
        // The packet id goes in the "red_packet_id" extra.
        Intent intent = new Intent(context, RedPacketReceivedActivity.class);
        intent.putExtra("red_packet_id", redPacketID);
        context.startActivity(intent);
    }

    private void setImageSize(ImageView thumbImageView, MsgModel msgModel) {
        // computeFitSize turns the message's width and height into the view bounds; the existing
        // LayoutParams are changed in place.
        int[] viewBounds = ImageUrlUtils.computeFitSize(msgModel.width, msgModel.height);
        ViewGroup.LayoutParams para = thumbImageView.getLayoutParams();
        para.width = viewBounds[0];
        para.height = viewBounds[1];
    }

    // Dice
    private void setImageSize(ImageView thumbImageView, int w, int h) {
        // Fixed square sizes for dice and stickers, set by changing the LayoutParams in place.
        ViewGroup.LayoutParams para = thumbImageView.getLayoutParams();
        para.width = w;
        para.height = h;
    }

    public void setVisiblePos(int visiblePos) {
        // The host reports its first visible index here; onCompletion uses it as the lower bound
        // when looking for the next clip.
        firstVisiblePosition = visiblePos;
    }

    /**
     * @param iv      动画
     * @param data    数据 用来看动画在播放哪条
     * @param isRight 是否在右边
     * @param path    播放声源
     */
    private void startAudioPlayer(ImageView iv, TopicMsgEntity data, boolean isRight, String path, int position) {
        // An empty path does nothing. A new listener is built on each call, so its callbacks
        // update this row's icon and side, and the shared player keeps only the newest one.
        if (TextUtils.isEmpty(path)) return;
        OnPlayListener listener = new OnPlayListener() {

            @Override
            public void onPrepared() {
                // The playing entity is recorded only once the player is prepared, so setAudioMsg
                // shows the animation only for a clip that has really started.
                audioPalydata = data;
                Logger.logDebug(TAG, "onPrepared: ");
                if (isRight) {
                    audioAnimRightDrawable.start();
                } else {
                    audioAnimLeftDrawable.start();
                }
            }

            @Override
            public void onCompletion() {
                Logger.logDebug(TAG, "onCompletion: ");
                // The next clip is searched downward from the row just before the finished one,
                // and the search stops above firstVisiblePosition. With firstVisiblePosition 2,
                // the finished clip at 6, TXT at 5 and VOICE at 4, position 4 is chosen. A
                // finished clip at or below the bound, or one no longer in the list, ends the
                // chain.
                int position = -1;
                int itemCount = datas.size();
                if (audioPalydata != null) {
                    int startPos = datas.indexOf(audioPalydata);
                    // 获取当前播放语音下标
                    if (startPos > firstVisiblePosition) {
                        int ganderingIndex = startPos - 1;
                        // 跳过自己  从自己的前一个下标开始查找
                        TopicMsgEntity nextData;
                        for (; ganderingIndex > firstVisiblePosition && ganderingIndex >= 0 && ganderingIndex < itemCount; ganderingIndex--) { // 越界
                            nextData = datas.get(ganderingIndex);
                            // 寻找入队
                            if (nextData.msgModel != null && nextData.msgModel.getMsgType() == MessageType.VOICE) { // 找到了
                                position = ganderingIndex;
                                break;
                            }
                        }
                    }
                }
                // Cleared before the icons are reset, so a rebind during the refresh below shows
                // the static icon.
                audioPalydata = null;
                if (isRight) {
                    iv.setImageDrawable(sendVoiceDrawable);
                    audioAnimRightDrawable.stop();
                    audioAnimRightDrawable.selectDrawable(0);
                } else {
                    iv.setImageDrawable(fromVoiceDrawable);
                    audioAnimLeftDrawable.stop();
                    audioAnimLeftDrawable.selectDrawable(0);
                }
                if (position != -1) {
                    // The partial refresh reaches processPayload, which starts the found row's
                    // clip with that row's own view.
                    notifyItemChanged(position, AUDIO_PLAY);
                }
            }

            @Override
            public void onInterrupt() {
                // The icon reset uses lastIvAudioAnim and lastPalyData's side instead of this
                // listener's view; both animations are stopped and rewound to their first frame.
                audioPalydata = null;
                Logger.logDebug(TAG, "onInterrupt: ");
                if (lastPalyData != null && lastIvAudioAnim != null) {
                    if (lastPalyData.isSelf()) {
                        lastIvAudioAnim.setImageDrawable(sendVoiceDrawable);
                    } else {
                        lastIvAudioAnim.setImageDrawable(fromVoiceDrawable);
                    }
                }
                audioAnimRightDrawable.stop();
                audioAnimLeftDrawable.stop();
                audioAnimRightDrawable.selectDrawable(0);
                audioAnimLeftDrawable.selectDrawable(0);
            }

            @Override
            public void onError(String error) {
                // On error the row goes back to its static icon and its side's animation is
                // rewound, as on completion.
                audioPalydata = null;
                if (isRight) {
                    iv.setImageDrawable(sendVoiceDrawable);
                    audioAnimRightDrawable.stop();
                    audioAnimRightDrawable.selectDrawable(0);
                } else {
                    iv.setImageDrawable(fromVoiceDrawable);
                    audioAnimLeftDrawable.stop();
                    audioAnimLeftDrawable.selectDrawable(0);
                }
            }

            @Override
            public void onPlaying(long curPosition) {
                //nothing
            }
        };
        if (audioPlayer == null) {
            // The player is created once and kept for the adapter's lifetime; release() stops it.
            audioPlayer = new AudioPlayer(context);
        }
        audioPlayer.setOnPlayListener(listener);
        // When a clip is playing it is stopped. If the tap was on the same entity started last,
        // that is all, which makes a second tap a stop toggle; a tap on any other row goes on to
        // start the new clip.
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
            if (lastPalyData == data) {
                return;
            }
        }
        // 播放动画
        if (isRight) {
            iv.setImageDrawable(audioAnimRightDrawable);
        } else {
            iv.setImageDrawable(audioAnimLeftDrawable);
        }
        audioPlayer.setDataSource(path);
        // The stream comes from the "AUDIO_TYPE" preference set in the long-press menu, with
        // STREAM_MUSIC as the default.
        audioPlayer.start(PrefUtils.getInt("AUDIO_TYPE", AudioManager.STREAM_MUSIC));
        lastPalyData = data;
        lastIvAudioAnim = iv;
    }

    private int calculateAudioWidth(int audioTime, int textWidth) {
        // Computed once: minWidth adds 20, 24 and 5 dp, and maxWidth is the screen width minus 152
        // dp.
        if (maxWidth == 0) {
            minWidth = DensityUtils.dp2px(20) + DensityUtils.dp2px(24) + DensityUtils.dp2px(5);
            maxWidth = DensityUtils.getScreenWidth() - DensityUtils.dp2px(152);
        }
        // The space left after the minimum and the label is scaled by the duration ratio, capped
        // at 1, and the result is clamped to maxWidth. With max 800, min 150, text 50 and a ratio
        // of 0.5, the width is 0.5 × 600 + 200 = 500.
        int tempMaxWidth = maxWidth - minWidth - textWidth;
        double tempAudioTime = MathUtils.divide(audioTime, 60);
        if (tempAudioTime > 1) {
            tempAudioTime = 1;
        }
        int tempWidth = (int) MathUtils.multiply(tempAudioTime, tempMaxWidth) + minWidth + textWidth;
        tempWidth = tempWidth > maxWidth ? maxWidth : tempWidth;
        return tempWidth;
    }

    private void setAudioWidth(View v, int width) {
        // The width is written into the existing LayoutParams, and nothing happens when the view
        // or its params are missing.
        if (v != null && v.getLayoutParams() != null)
            v.getLayoutParams().width = width;
    }

    private void initVoiceDrawable() {
        // Each drawable is loaded once and shared by every voice row, so all idle icons are the
        // same Drawable instance and only one animation can show at a time.
        if (fromVoiceDrawable == null) {
            fromVoiceDrawable = ContextCompat.getDrawable(context, R.drawable.from_voice_ico_03);
        }
        if (sendVoiceDrawable == null) {
            sendVoiceDrawable = ContextCompat.getDrawable(context, R.drawable.send_voice_ico_03);
        }
        if (audioAnimLeftDrawable == null) {
            audioAnimLeftDrawable = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.nim_audio_animation_list_left);
        }
        if (audioAnimRightDrawable == null) {
            audioAnimRightDrawable = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.nim_audio_animation_list_right);
        }
    }

    /**
     * 语音消息下载文件
     */
    private void downloadFile(MsgModel msgModel, MessageType type) {
        // Only VOICE messages are downloaded, and this runs on every full bind of such a row.
        if (type == MessageType.VOICE) {
            ImDownLoadUtil.downLoad(msgModel);
        }
    }

    /**
     * 处理标题
     */
    private void setHead(BaseViewHolder holder, MsgModel msgModel, MessageType msgType) {
        TextView tvTitleHead = holder.getView(R.id.tip_head);
        // Red-packet notices hide the time and tip and show a clickable, highlighted description;
        // if the content fails to parse, the notice view is visible but left unset.
        if (msgType == MessageType.RED_PKG_REV || msgType == MessageType.RED_PKG_FETCHED) {
            // 领取红包文本 red_pkg_rev
            holder.getView(R.id.time_head).setVisibility(View.GONE);
            tvTitleHead.setVisibility(View.GONE);
            TextView tvTopRedPacketHead = holder.getView(R.id.tv_red_packet_head);
            tvTopRedPacketHead.setVisibility(View.VISIBLE);

            ImRedPacketOpenModel rpOpenModel = JsonUtils.fromJsonSafe(
                    msgModel.content, ImRedPacketOpenModel.class);
            if (rpOpenModel == null) return;
            holder.setText(R.id.tv_red_packet_head, SpanHelper.highlightRedPacket(rpOpenModel.getDesc(msgModel.sender, msgModel.name), rpOpenModel.redPacketID));
            tvTopRedPacketHead.setMovementMethod(LinkTouchMethod.getInstance());   // 点击处理
        } else if (msgType == MessageType.UPDATE_PERSONAL_LIVE_WEL_WORDS) {
            // 互动文本 update_personal_live_wel_words
            holder.getView(R.id.tv_red_packet_head).setVisibility(View.GONE);
            tvTitleHead.setVisibility(View.VISIBLE);
            holder.getView(R.id.time_head).setVisibility(View.GONE);
            tvTitleHead.setText(msgModel.welcome);
        } else {
            holder.getView(R.id.tv_red_packet_head).setVisibility(View.GONE);
            tvTitleHead.setVisibility(View.GONE);
            holder.getView(R.id.time_head).setVisibility(View.VISIBLE);
            holder.setText(R.id.time_head, DateTimeHelper.formatRelativeTime(context, msgModel.timestamp));
        }
    }

    private void setAvaterAndName(BaseViewHolder holder, MsgModel msgModel, boolean isSend, MessageType msgType) {
        CircleImageView avatar = holder.getView(R.id.avatar);
        if (isSend) {
            // Sent rows use the current user's avatar, and the border switches to the VIP stroke
            // from level 5 upward. The nickname is not set on this path.
            avatar.setBorderColor(useLevel < 5 ? color_bb : sendVipStrokeColor);
            ImageLoader2.loadAvatar(context, user.avatar_url, avatar);
        } else {
            // Robot messages whose sender equals the current user's id show the robot name and
            // icon. This branch returns before the click handlers are attached.
            if (msgType != null && msgType.isRobot() && StringUtils.equals(msgModel.sender, user.id)) {
                holder.setText(R.id.nick_name, robotName);
                ImageLoader2.loadAvatar(context, robotDrawable, avatar);
                return;
            } else {
                avatar.setBorderColor(msgModel.level < 5 ? color_bb : fromVipStrokeColor);
                TextView tvOfficial = holder.getView(R.id.official);
                // The identity tag is hidden by default and shown only when IdentityType accepts
                // the code in the current mode; a null name shows as "- -".
                tvOfficial.setVisibility(View.GONE);
                IdentityType identityType = IdentityType.fromCode(msgModel.code);
                if (identityType != null && identityType.needShow(msgModel.code, mIsPersonalMode)) {
                    tvOfficial.setVisibility(View.VISIBLE);
                    tvOfficial.setText(NumberFormatUtil.formatOrDash("[" + identityType.getName() + "]"));
                }
                String name = msgModel.name;
                holder.setText(R.id.nick_name, name == null ? "- -" : name);
                ImageLoader2.loadAvatar(context, msgModel.getAvatarUrl(), avatar);
            }
        }
        // A long press on a received named sender runs a user search, but only in
        // PublicTopicActivity. It always returns true, so the press is consumed even when nothing
        // happens.
        avatar.setOnLongClickListener(view -> {
            if (!isSend && StringUtils.isNotBlank(msgModel.name) && context instanceof PublicTopicActivity) {
                ((PublicTopicActivity) context).handleUserSearch(msgModel.name, msgModel.sender, false);
            }
            return true;
        });
        avatar.setOnClickListener(view -> toUserInfoActivity(msgModel.sender));
    }

    private void toUserInfoActivity(String sender) {
        // The sender id and the string "3" are passed to TradeAnalyzeActivity.
        TradeAnalyzeActivity.start(context, sender, String.valueOf(3));
    }

    /**
     * 停止动画、取消请求并停止播放
     */
    public void release() {
        // Cancels only the red-packet request stored last, since the field holds one Call at a
        // time.
        stopAnim();
        if (redPacketModelCall != null) {
            redPacketModelCall.cancel();
        }
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
    }

    private void stopAnim() {
        // Only the two voice animations are stopped here; the dice animation is left as it is.
        if (audioAnimLeftDrawable != null && audioAnimLeftDrawable.isRunning()) {
            audioAnimLeftDrawable.stop();
        }
        if (audioAnimRightDrawable != null && audioAnimRightDrawable.isRunning()) {
            audioAnimRightDrawable.stop();
        }
    }

    /**
     * 切换我的专栏策略消息模式
     */
    public void adviceMode(boolean isAdvice, LoadMoreRecyclerView recyclerView) {
        // The shown list is cleared and refilled from the caches with super.addData, which
        // bypasses this class's overrides so the caches are not written again.
        mIsAdvice = isAdvice;
        getData().clear();
        if (mIsAdvice) { // 改为 TMP 的数据
            if (mTopicAdviceMsgEntities.size() == 0) {
                setDefEmptyViewText("暂无策略消息");
            } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                // More than 3 advice items are laid out from the top; 3 or fewer stack from the
                // end. An empty advice cache only sets the empty-view text.
                if (mTopicAdviceMsgEntities.size() > 3) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).setStackFromEnd(false);
                } else {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).setStackFromEnd(true);
                }
            }
            super.addData(mTopicAdviceMsgEntities);
        } else { // 改为 原始的数据
            if (mTopicMsgEntities.size() == 0) {
                setDefEmptyViewText("暂无消息");
            }
            super.addData(mTopicMsgEntities);
        }
    }

    @Override
    public void addData(int position, @NonNull TopicMsgEntity data) {
        // Single items go through the collection overload so they follow the same caching path.
        addData(position, Collections.singletonList(data));
    }

    @Override
    public void addData(int position, @NonNull final Collection<? extends TopicMsgEntity> newData) {
        // Position 0 means an insert at the head. In advice mode the rows to show are the filtered
        // ones, put at the top for head inserts and appended otherwise.
        boolean isHead = position == 0;
        // 进来缓存插入下标得到的数据
        final Collection<? extends TopicMsgEntity> data = saveTemplateList(isHead, position, newData);
        if (!mIsAdvice) {
            // 原始消息更新
            super.addData(position, data);
        } else {
            if (isHead) {
                super.addData(0, data);
            } else {
                super.addData(data);
            }
        }
    }

    private Collection<? extends TopicMsgEntity> saveTemplateList(boolean isHead, int position, @NonNull Collection<? extends TopicMsgEntity> newData) {
        // Outside PersonalTopicActivity nothing is cached and the data passes through unchanged.
        if (!(context instanceof PersonalTopicActivity)) {
            return newData;
        }
        // Every item is cached at the same position it takes in the shown list, so in normal mode
        // the position must be valid for mTopicMsgEntities as well.
        mTopicMsgEntities.addAll(position, newData); // 都缓存
        /**
         * 截取 TMP的消息
         */
        List<TopicMsgEntity> advicelist = new ArrayList<>();
        for (TopicMsgEntity topicMsgEntity : newData) {
            MsgModel msgModel = topicMsgEntity.msgModel;
            if (msgModel != null && msgModel.messageType == MessageType.ADVICE) {
                long time = msgModel.timestamp;
                // When appending, a time header goes before an ADVICE message if its gap to
                // mNewestTime is 300000 or more; for head inserts the header goes after it. For
                // example, last 1000000 and new 1400000 gives a gap of 400000, so a header is
                // added.
                if (!isHead) { // post
                    if (mNewestTime != 0) { // 如果下一条信息间隔够 在插入一条时间戳
                        addTimeHead(advicelist, time, mNewestTime);
                    }
                    mNewestTime = time; // 更新最新
                    advicelist.add(topicMsgEntity);
                } else {
                    advicelist.add(topicMsgEntity);
                    if (mNewestTime != 0) { // 如果下一条信息间隔够 在插入一条时间戳
                        addTimeHead(advicelist, time, mNewestTime);
                    }
                    mNewestTime = time; // 更新最新
                }
            }
        }
        if (isHead) {
            mTopicAdviceMsgEntities.addAll(0, advicelist);
        } else {
            mTopicAdviceMsgEntities.addAll(advicelist); // 在顶部
        }
        // In normal mode the caller shows the original items; in advice mode it shows only the
        // filtered advice rows and their headers.
        if (!mIsAdvice)
            return newData;
        return advicelist;
    }

    @Override
    public void addData(@NonNull TopicMsgEntity data) {
        // An append goes after the adapter's header rows as well as the data, and passes through
        // the caching overload.
        addData(datas.size() + getHeaderLayoutCount(), data);
    }

    @Override
    public void addData(@NonNull Collection<? extends TopicMsgEntity> newData) {
        addData(datas.size() + getHeaderLayoutCount(), newData);
    }

    public static boolean needAddHead(long curTime, long lastTime) {
        // The absolute gap is used, so order does not matter; 299999 gives no header and 300000
        // gives one.
        if (Math.abs(curTime - lastTime) >= 300 * 1000) {
            return true;
        }
        return false;
    }

    public static boolean addTimeHead(List<TopicMsgEntity> list, long curTime, long lastTime) {
        // A null list returns false; otherwise a header is appended only when needAddHead agrees,
        // and the result reports whether it was added.
        if (list == null) {
            return false;
        }
        // 判断时间戳
        if (!needAddHead(curTime, lastTime)) {
            return false;
        }
        return addTimeHead(list, curTime);
    }

    public static boolean addTimeHead(List<TopicMsgEntity> list, long curTime) {
        // A header for curTime is always appended unless the list is null.
        if (list == null) {
            return false;
        }
        // 近时间戳
        TopicMsgEntity topicMsgEntityHead = getHeadTopicMsgEntity(curTime);
        list.add(topicMsgEntityHead);
        return true;
    }

    @NonNull
    private static TopicMsgEntity getHeadTopicMsgEntity(long curTime) {
        // A view-type-0 entity built around an empty message that carries only the time, which
        // setHead renders as a relative time.
        return new TopicMsgEntity(0, MsgModel.builderEmptyMsg(curTime));
    }

    /**
     * 判断是否在策略模式中
     */
    public boolean isAdvice() {
        return mIsAdvice;
    }

    /**
     * 发文本消息
     */
    public static boolean sendTxtMsg(BaseSessionActivity activity, NimInputPanel inputPanel) {
        // Missing arguments return false. Content is trimmed before any check, and an advice send
        // in PersonalTopicActivity takes priority and ends the call.
        if (activity == null || inputPanel == null || inputPanel.getEditText() == null
                || inputPanel.getEditText().getText() == null)
            return false;
        String content = inputPanel.getEditText().getText().toString().trim();
        // 发送策略评论
        if (activity instanceof PersonalTopicActivity && ((PersonalTopicActivity) activity).sendAdviceMsg(content)) {
            return true;
        }
        // Robot topics need at least 2 characters.
        if(activity instanceof RobotTopicActivity && content.length() < 2) {
            StaticToast.showShort("消息太短~");
            return false;
        }
        // 发送问答
        if (inputPanel.isQuestionMode()) {
            // Question mode adds "::", and any content starting with "::" needs at least 4
            // characters in total. "::hi" passes, while "::a" is rejected.
            content= "::" + content;
        }
        if (content.startsWith("::") && content.length() < 4) {
            StaticToast.showShort("消息太短~");
            return false;
        }
        // The message is sent to the activity's own topic, and question mode is reset only after a
        // send; the input text is left untouched.
        activity.sendTextMsg(activity.getTopicId(), content);
        inputPanel.setQuestionMode(false);
        return true;
    }

    /**
     * Posted 1500 ms after a dice animation starts to show the final face; setDiceMsg cancels it
     * when a newer dice binds first.
     */
    private class DiceRunnable implements Runnable {

        ImageView imageView;

        void bindView(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void run() {
            if (imageView != null) {
                // Shows lastImageRes, which is the face of the most recently bound animating dice,
                // stops the shared drawable, and removes any further pending posts of this
                // runnable.
                if (lastImageRes != 0) {
                    imageView.setImageResource(lastImageRes);
                }
                if (diceAnimationDrawable != null) {
                    diceAnimationDrawable.stop();
                }
                imageView.removeCallbacks(this);
            }
        }

    }

}
