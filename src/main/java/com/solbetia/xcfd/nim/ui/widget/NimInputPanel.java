/*
 * A chat input bar: a text field with send and more buttons, three bottom panels (stickers and
 * emoji, a common-use phrase list, a more-actions grid) and a hold-to-talk voice recorder. The
 * constructor only inflates the layout. init must run once before the other methods, because it
 * looks up every child view and wires the listeners, and setTopView and bindRecordTip supply the
 * outside views that panel switching and recording rely on. Each show* method rearranges
 * visibility on the same shared views, and while the keyboard and a panel swap places it pins
 * topView's height so the content above it does not jump. Recording starts on a long press, a
 * shared touch listener handles dragging out and releasing, and recordCallback updates the tip
 * panel and hands finished audio to the ImRecordListener.
 */
package com.solbetia.xcfd.nim.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.im.base.TopicType;
import com.solbetia.xcfd.im.media.record.AudioRecorder;
import com.solbetia.xcfd.im.media.record.IAudioRecordCallback;
import com.solbetia.xcfd.im.model.TopicModel;
import com.solbetia.xcfd.im.ui.activity.P2PTopicActivity;
import com.solbetia.xcfd.im.ui.activity.PersonalTopicActivity;
import com.solbetia.xcfd.im.ui.activity.PublicTopicActivity;
import com.solbetia.xcfd.im.ui.widget.CommonUseLayout;
import com.solbetia.xcfd.im.util.TopicHelp;
import com.solbetia.xcfd.model.ShareOrder;
import com.solbetia.xcfd.nim.listener.ImRecordListener;
import com.solbetia.xcfd.nim.listener.ItemSelectListener;
import com.solbetia.xcfd.nim.text.KeyboardHeightUtil;
import com.solbetia.xcfd.nim.model.EmojiItem;
import com.solbetia.xcfd.nim.model.StickerItem;
import com.solbetia.xcfd.nim.ui.activity.BaseSessionActivity;
import com.solbetia.xcfd.nim.ui.activity.RedPacketSendActivity;
import com.solbetia.xcfd.nim.ui.activity.RoomUserSerachActivity;
import com.solbetia.xcfd.ui.dialog.ShareOrderDialog;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;
import com.solbetia.xcfd.util.ActivityUtil;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.PrefUtils;
import com.solbetia.xcfd.util.SimpleTextWatcher;
import com.solbetia.xcfd.util.Logger;
import org.apache.commons.lang3.StringUtils;
import com.solbetia.xcfd.util.SearchLauncher;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * Acts as the OnClickListener for every tappable child and sends them all through the single
 * switch in onClick.
 */
public class NimInputPanel extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "NimInputPanel";
    /**
     * Set only by setAdmin and only from false to true. While true, the voice button stays hidden
     * and the common-use tab takes the place of the second keyboard switch.
     */
    boolean isAdmin;

    private EditText inputEdit;
    private TextView sendMsgBtn;
    private View commonUseTab;
    private View keyboardSwitchAlt;
    private ImageView voiceBtn;
    private ImageView keyboardBtn;
    public View moreLayout;
    /**
     * The outer tip view given to bindRecordTip. It stays null until that call, and every
     * recording callback checks it before use.
     */
    View recordPanel;

    ImRecordListener imRecordListener;

    private StickersLayout stickersLayout;
    private CommonUseLayout commonUseLayout;
    private InputMethodManager inputMethodManager;
    private ImageView moreBtn;
    public TextView pictureView;
    public TextView shootView;
    Context context;
    TextView recordTipView;
    private TextView holdToTalkView;
    private ImageView remindIcon;
    private View svVoiceView;
    private Chronometer recordTimer;

    /**
     * Created on the first too-short recording and reused for later ones; cancelHideVoiceTip
     * removes any pending run of it.
     */
    private HidePanelTask hideVoiceTipTask;
    private AudioRecorder audioRecorder;

    /**
     * Height in pixels given to the sticker and common-use panels. Zero means unknown. It is
     * filled once, from the measured keyboard height or else the saved preference, and is never
     * recomputed after it becomes non-zero.
     */
    private int panelHeight;
    /**
     * When true, the voice button is replaced by the left keyboard button, setAdmin does nothing,
     * and sticker picks are not sent.
     */
    boolean restricted;
    /**
     * Computed once in init and read only by isPanelOpen.
     */
    private int availableHeight;
    private SmallAlertDialog maxTimeDialog;
    /**
     * The cancel state last applied, so setCancelRecord reacts only when a drag crosses the
     * boundary, not on every move event.
     */
    private boolean recordCancelled;
    /**
     * True from onRecordStart until endAudioRecord runs. Move events and the full stop path depend
     * on it.
     */
    private boolean recording;
    private Drawable cancelBackground;
    private String recordErrorMsg;
    private String recordMaxTimeMsg;
    private String shortSpeakMsg;
    long topicId;
    private View topView;

    private TopicType topicType;
    /**
     * Gate for the text watcher. The send button is enabled only when the text is non-blank and
     * this flag is true.
     */
    private boolean sendEnabled = false;
    private boolean questionMode = false;// 问答模式
    public boolean isQuestionMode() {
        return questionMode;
    }

    /**
     * Changes only the hint text. inputEdit is assigned in init, so this must not be called before
     * init.
     */
    public void setQuestionMode(boolean questionMode) {
        this.questionMode = questionMode;
        if (questionMode) {
            inputEdit.setHint("您想问小T什么问题？(" + "问答模式)");
        } else {
            inputEdit.setHint(getContext().getString(R.string.nim_session_input_hint_chat_room));
        }
    }

    public NimInputPanel(Context context) {
        this(context, null);
    }

    public NimInputPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view but looks up nothing; every child field stays null until
     * init runs.
     */
    public NimInputPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.text_input_layout, this);
    }

    boolean showMoreBtn;
    @SuppressLint("ClickableViewAccessibility")
    public void init(boolean restricted, boolean showMore, TopicType topicType) {
        if (isInEditMode() || initialized) {
            return;
        }
        this.restricted = restricted;
        this.showMoreBtn = showMore;
        this.topicType = topicType;

        initialized = true;
        // Fixed offsets and the status bar height are subtracted from the screen height. The
        // result is compared with topView's height in isPanelOpen.
        availableHeight = DensityUtils.getScreenHeight() - DensityUtils.dp2px(54 - 6) - DensityUtils.dp2px(0 + 49) - DensityUtils.getStatusBarHeight() ;
        cancelBackground = ContextCompat.getDrawable(context, R.drawable.shape_btn_red_corner_4);
        recordErrorMsg = context.getString(R.string.recording_error);
        recordMaxTimeMsg = context.getString(R.string.recording_max_time);
        shortSpeakMsg = context.getString(R.string.speak_too_short);
        sendMsgBtn = (TextView) findViewById(R.id.send_message);

        stickersLayout = (StickersLayout) findViewById(R.id.stickers_layout);
        commonUseLayout = (CommonUseLayout) findViewById(R.id.common_use_layout);

        inputEdit = (EditText) findViewById(R.id.session_text_input_et);

        ImageView stickersBtn = (ImageView) findViewById(R.id.ic_stickers);
        voiceBtn = (ImageView) findViewById(R.id.ico_voice);
        keyboardBtn = (ImageView) findViewById(R.id.ico_left_keyboard);
        holdToTalkView = (TextView) findViewById(R.id.tv_hold_to_talk);
        moreBtn = (ImageView) findViewById(R.id.iv_more);
        pictureView = (TextView) findViewById(R.id.tv_picture);
        shootView = (TextView) findViewById(R.id.tv_shoot);
        TextView stockView = (TextView) findViewById(R.id.tv_stock);
        TextView redPacketView = (TextView) findViewById(R.id.tv_red_packet);
        TextView shareView = (TextView) findViewById(R.id.tv_share);
        TextView diceView = (TextView) findViewById(R.id.tv_dice);
        TextView xiaoTView = (TextView) findViewById(R.id.tv_xiaoT);
        moreLayout = findViewById(R.id.ll_more);
        commonUseTab = findViewById(R.id.tv_in_common_use);
        keyboardSwitchAlt = findViewById(R.id.ico_left_keyboard_2);

        svVoiceView = findViewById(R.id.iv_sv_voice);

        // An emoji entry whose text is "/DEL" acts as backspace; every other emoji is inserted as
        // text. A sticker is sent only when not restricted, but the panels close either way. The
        // second argument passes !restricted to the layout.
        stickersLayout.setup(new ItemSelectListener() {

            @Override
            public void onEmojiSelected(EmojiItem key) {
                String s = key.text;
                if (s.equals("/DEL")) {
                    deleteEmoji();
                } else {
                    insertEmoji(s);
                }
            }
            @Override
            public void onStickerSelected(StickerItem item) {
                if(!restricted){
                    sendSticker(item);
                }
                hidePanels();
            }
        }, !restricted);

        // restricted decides which of the two left buttons is visible; admins later hide both.
        voiceBtn.setVisibility(restricted ? View.GONE : View.VISIBLE);
        keyboardBtn.setVisibility(restricted ? View.VISIBLE : View.GONE);

        // Picking a common phrase replaces the whole text; setText then moves the cursor to the
        // end and reopens the keyboard.
        commonUseLayout.setOnCommonUseItemClick(text -> NimInputPanel.this.setText(text));

        inputEdit.setOnClickListener(this);
        stickersBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        stockView.setOnClickListener(this);
        redPacketView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        diceView.setOnClickListener(this);
        xiaoTView.setOnClickListener(this);
        voiceBtn.setOnClickListener(this);
        keyboardBtn.setOnClickListener(this);
        keyboardSwitchAlt.setOnClickListener(this);
        commonUseTab.setOnClickListener(this);

        // Recording starts on a long press. Because onVoiceTouch returns false, touch events still
        // reach the long-click detection as well as move, up and cancel handling.
        holdToTalkView.setOnLongClickListener(this::onLongPressTalk);
        svVoiceView.setOnLongClickListener(this::onLongPressVoice);
        svVoiceView.setOnTouchListener(touchListener);
        holdToTalkView.setOnTouchListener(touchListener);

        // In more-button mode the more button takes the send button's slot until the text watcher
        // sees sendable text.
        if (showMoreBtn) {
            sendMsgBtn.setVisibility(GONE);
            moreBtn.setVisibility(VISIBLE);
        }

        inputEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The enable check looks at the whole field, not only the change. Whitespace-only
                // text, or sendEnabled false, disables the button and puts the more button back.
                if (!StringUtils.isBlank(inputEdit.getText().toString()) && sendEnabled) {
                    if (showMoreBtn) {
                        moreBtn.setVisibility(GONE);
                        sendMsgBtn.setVisibility(VISIBLE);
                    }
                    sendMsgBtn.setEnabled(true);
                    sendMsgBtn.setTextColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    sendMsgBtn.setEnabled(false);
                    sendMsgBtn.setTextColor(SkinManager.getSkinColor(context, R.color.txt_999_skin));
                    if (showMoreBtn) {
                        sendMsgBtn.setVisibility(GONE);
                        moreBtn.setVisibility(VISIBLE);
                    }
                }
                // The inserted text runs from start to start+count. Typing "$" after "ab" gives
                // start=2 and count=1, so subSequence is "$". Pasting "a$" gives "a$" and matches
                // nothing, and a deletion has count 0, giving an empty sequence.
                int i1 = start + count;
                CharSequence subSequence = s.subSequence(start, i1);
                if (StringUtils.equals(subSequence, "$") && NimInputPanel.this.supportsStockSelect()) {
                    SearchLauncher.startSearch((Activity) context, inputEdit, true, 1);
                }
                // The "@" trigger opens the member picker for this topic, with the result going to
                // the host activity's onActivityResult under request code 0.
                if (StringUtils.equals(subSequence, "@") && supportsAtMention()) {
                    Intent intent = new Intent(context, RoomUserSerachActivity.class);
                    intent.putExtra("topic_id", topicId);
                    ((Activity)context).startActivityForResult(intent, 0);
                }
            }
        });

        // A touch down on the field runs showKeyboard, which also closes any open panel. Returning
        // false lets the EditText still handle focus and cursor placement.
        inputEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    NimInputPanel.this.showKeyboard();
                }
                return false;
            }
        });
        // showKeyboard calls showSoftInput on this manager with no null check, so a missing
        // service finishes the host activity here.
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            ((Activity) context).finish();
        }
    }

    /**
     * restoreKeyboard is posted to the view's queue, so it runs after the current event handling
     * has finished instead of inside it.
     */
    private void setText(String text) {
        inputEdit.setText(text);
        inputEdit.setSelection(inputEdit.getText().length());
        inputEdit.post(this::restoreKeyboard);
    }

    private void restoreKeyboard() {
        showKeyboard();
    }

    @SuppressLint("ClickableViewAccessibility")
    View.OnTouchListener touchListener = (v, event) -> onVoiceTouch(v, event);

    private boolean onLongPressTalk(View v) {
        startAudioRecord();
        return true;
    }

    private boolean onLongPressVoice(View v) {
        startAudioRecord();
        return true;
    }

    /**
     * Only these topic types allow the red-packet action.
     */
    private boolean isPublicType() {
        return topicType == TopicType.PUBLIC ||
            topicType == TopicType.LEVEL_PUBLIC ||
            topicType == TopicType.PERSON_LIVE_CHANNEL;
    }

    /**
     * Controls both the "$" typing trigger and the stock entry in the more menu.
     */
    private boolean supportsStockSelect() {
        return topicType == TopicType.LEVEL_PUBLIC ||
                topicType == TopicType.PUBLIC||
                topicType == TopicType.PERSON_LIVE_CHANNEL||
                topicType == TopicType.P2P||
                topicType == TopicType.CUS_SVC;
    }

    /**
     * Only public-style topics open the member picker on "@".
     */
    private boolean supportsAtMention() {
        return topicType == TopicType.LEVEL_PUBLIC ||
                topicType == TopicType.PUBLIC||
                topicType == TopicType.PERSON_LIVE_CHANNEL;
    }

    /**
     * Hosts that are not a BaseSessionActivity drop the sticker without any notice.
     */
    private void sendSticker(StickerItem item) {
        if (context instanceof BaseSessionActivity) {
            ((BaseSessionActivity)context).sendStickerMsg(topicId, item.getCategory(), item.getNoExtentsionName());
        }
    }

    /**
     * A SpannableString instance is attached as a marker span over the whole emoji, and
     * deleteEmoji looks for these markers. The emoji goes in at the selection start without
     * replacing a selected range. The cursor then jumps to the end of the whole text: "ab" with
     * the cursor at 1, plus "[x]", gives "a[x]b" with the cursor at 5.
     */
    private void insertEmoji(String emoji) {
        int start = inputEdit.getSelectionStart();
        SpannableString spannableString = new SpannableString(emoji);
        spannableString.setSpan(new SpannableString(emoji), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        inputEdit.getText().insert(start, spannableString);
        inputEdit.setSelection(inputEdit.getText().toString().length());
    }

    /**
     * If the last marker span returned by getSpans ends exactly at the end of the text, that whole
     * emoji is removed, whatever the cursor position. Otherwise one character before the cursor is
     * removed. "hi[s]" loses "[s]"; "[s]hi" with the cursor at 5 loses "i".
     */
    private void deleteEmoji() {
        if (inputEdit.getText().toString().length() <= 0) {
            return;
        }
        int selectionStart = inputEdit.getSelectionStart();
        Spanned editableText = inputEdit.getEditableText();
        SpannableString[] spans = editableText.getSpans(0, editableText.length(), SpannableString.class);
        if(spans.length>0){
            int spanEnd = editableText.getSpanEnd(spans[spans.length - 1]);
            if (spanEnd == inputEdit.length()) {
                inputEdit.getText().delete(editableText.getSpanStart(spans[spans.length - 1]), editableText.getSpanEnd(spans[spans.length - 1]));
                return;
            }
        }

        if (selectionStart > 0) {
            inputEdit.getText().delete(selectionStart - 1, selectionStart);
        }
    }

    /**
     * UP or CANCEL ends the recording, as a cancel if the finger is outside the view. MOVE only
     * updates the cancel tip. Returning false keeps long-click detection working.
     */
    private boolean onVoiceTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            endAudioRecord(isTouchOutside(v, event));
        } else if(event.getAction() == MotionEvent.ACTION_MOVE){
            setCancelRecord(isTouchOutside(v, event));
        }
        return false;
    }

    /**
     * Stops at a failed permission check. A topic with no model is treated as writable. The
     * screen-on flag set here is cleared in endAudioRecord, and the recorder is created once and
     * reused.
     */
    private void startAudioRecord() {
        if (!ActivityUtil.checkAudioPermission((Activity) context)) {
            return;
        }
        TopicModel topicModel = TopicHelp.getTopicModel(topicId);
        if (topicModel == null || topicModel.canWrite()) {
            Logger.logDebug(TAG, "initAudioRecorder: ");
            remindIcon.setVisibility(View.GONE);
            recordTimer.setVisibility(VISIBLE);
            ((Activity)context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (audioRecorder == null) {
                audioRecorder = new AudioRecorder();
            }
            audioRecorder.startAudioRecord(recordCallback);
            // recording stays false until onRecordStart. Until then, move events are ignored and a
            // release goes to the recorder alone.
            recordCancelled = false;
        }
    }

    /**
     * Hands the cancel flag to the recorder in both branches; only a started recording also resets
     * the timer and the screen-on flag.
     */
    private void endAudioRecord(boolean cancel) {
        // This guard makes repeated UP and CANCEL events harmless. A release before onRecordStart
        // still goes to the recorder, which drops a start it has pending.
        if (!recording) {
            if (audioRecorder != null) {
                audioRecorder.onCompleteRecord(cancel);
            }
            return;
        }
        // Cleared first, so a second UP or CANCEL takes the guard branch above.
        recording = false;
        // Undoes what onRecordStart and startAudioRecord set up: the running timer and the
        // screen-on window flag.
        recordTimer.stop();
        recordTimer.setVisibility(View.GONE);
        ((Activity)context).getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (audioRecorder != null) {
            audioRecorder.onCompleteRecord(cancel);
        }
        Logger.logDebug(TAG, "endAudioRecord: ");
    }

    /**
     * The new state is stored even while the tip view is hidden, so the change test above stays
     * correct when it becomes visible again. Only the tip's text and background react.
     */
    private void setCancelRecord(boolean cancel) {
        if (!recording) {
            return;
        }
        if (recordCancelled == cancel) {
            return;
        }
        recordCancelled = cancel;
        if (recordTipView == null || !recordTipView.isShown()) {
            return;
        }
        Logger.logDebug(TAG, "cancelAudioRecord: ");
        if (cancel) {
            recordTipView.setText(R.string.recording_cancel_tip);
            recordTipView.setBackground(cancelBackground);
        } else {
            recordTipView.setText(R.string.up_to_recording_cancel);
            recordTipView.setBackgroundResource(0);
        }
    }

    /**
     * A one-way switch from false to true, ignored when restricted. Both left buttons and the
     * hold-to-talk view are swapped for svVoiceView and the common-use tab. The input gets a 57dp
     * left margin only if its parent uses FrameLayout params.
     */
    public void setAdmin(boolean admin){
        if(isAdmin||!admin||restricted){
            return;
        }
        isAdmin=admin;

        voiceBtn.setVisibility(View.GONE);
        keyboardBtn.setVisibility(GONE);
        holdToTalkView.setVisibility(GONE);
        keyboardSwitchAlt.setVisibility(GONE);
        svVoiceView.setVisibility(VISIBLE);
        commonUseTab.setVisibility(VISIBLE);
        inputEdit.setVisibility(VISIBLE);

        if (inputEdit.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) inputEdit.getLayoutParams()).leftMargin = DensityUtils.dp2px(57);
        }
    }

    /**
     * A view at screen x=100 with width 200 counts the finger as outside when rawX is below 100 or
     * above 300, or when rawY is more than 40 px above the view's top. Sliding below the view
     * never counts as outside.
     */
    private static boolean isTouchOutside(View v, MotionEvent event) {
        int[] locations = new int[2];
        v.getLocationOnScreen(locations);
        return event.getRawX() < locations[0] || event.getRawX() > locations[0] + v.getWidth()
                ||event.getRawY()<locations[1]-40;
    }

    /**
     * Public topics keep the chat-room hint. Before init, inputEdit is null and only the id is
     * stored.
     */
    public void setTopicId(long topicId) {
        this.topicId = topicId;
        if (TopicHelp.isPublic(topicId) || inputEdit == null) {
            return;
        }
        inputEdit.setHint(R.string.nim_session_input_hint);
    }

    /**
     * Every more-menu action closes the more layout after it runs; the keyboard and panel buttons
     * go to the show* methods instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_stickers:
                showStickers();
                break;
            case R.id.ico_left_keyboard:
            case R.id.ico_left_keyboard_2:
                showKeyboard();
                break;
            case R.id.ico_voice:
                showVoiceInput();
                break;
            case R.id.iv_more:
                showMoreMenu();
                break;
            case R.id.tv_in_common_use:
                showCommonUse();
                break;
            case R.id.tv_xiaoT:
                //小T问答
                toggleQuestionMode();

                moreLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_share://分享订单
                showShareDialog();
                moreLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_dice:
                sendDice();
                moreLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_red_packet:
                if (isPublicType()) {
                    Intent intent = new Intent(context, RedPacketSendActivity.class);
                    intent.putExtra("topic_id", topicId);
                    ((Activity)context).startActivityForResult(intent, 0);
                } else {
                    StaticToast.showShort("功能不可用:-D");
                }
                moreLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_stock:
                if (supportsStockSelect()) {
                    SearchLauncher.startSearch((Activity) context, inputEdit, true, 1);
                } else {
                    StaticToast.showShort("功能不可用:-D");
                }
                moreLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Flips the hint through setQuestionMode, then brings up the keyboard so the question can be
     * typed.
     */
    private void toggleQuestionMode() {
        setQuestionMode(!questionMode);
        showKeyboard();
    }

    Random random;
    /**
     * nextInt is 0 to 49. Values 0 to 47 give each face from 1 to 6 eight times, 48 gives another
     * 1, and 49 becomes the face 7. So face 1 has 9 chances in 50, faces 2 to 6 have 8 each, and 7
     * has 1.
     */
    private void sendDice() {
        if(random==null){
            random = new Random();
        }
        int nextInt = random.nextInt(50);
        int i = nextInt % 6 + 1;
        // one roll in fifty yields the special face 7
        if (nextInt == 49) {
            i = 7;
        }
        if (context instanceof BaseSessionActivity) {
            ((BaseSessionActivity)context).sendDiceMsg(topicId, i);
        }
    }

    ShareOrderDialog shareDialog;
    /**
     * The dialog is built once. PersonalTopicActivity hosts use shareLatestOrderAt with the topic
     * id, and others use shareLatestOrder. The dialog shows only when that call returns true.
     */
    private void showShareDialog(){
        if (shareDialog == null) {
            shareDialog = new ShareOrderDialog(getContext(), this::sendShareOrder);
        }
        boolean can = (getContext() instanceof PersonalTopicActivity)?
            shareDialog.shareLatestOrderAt(getContext(), topicId) :
            shareDialog.shareLatestOrder(getContext());

        if (can) {
            shareDialog.show();
        }
    }

    /**
     * Sends the order back to whichever of the three topic activities hosts the panel; any other
     * host drops it.
     */
    private void sendShareOrder(ShareOrder order) {
        if (getContext() instanceof PublicTopicActivity) {
            ((PublicTopicActivity)context).sendShareOrderMsg(order);
        } else if (getContext() instanceof PersonalTopicActivity) {
            ((PersonalTopicActivity)context).sendShareOrderMsg(order);
        } else if (getContext() instanceof P2PTopicActivity) {
            ((P2PTopicActivity)context).sendShareOrderMsg(order);
        }
    }

    /**
     * Set by init to make it run only once.
     */
    boolean initialized = false;

    /**
     * When the text is non-blank and the send button is hidden, the send button replaces the more
     * button. If the more layout is already visible, nothing else happens. Otherwise the
     * text-input controls are restored before the grid opens.
     */
    private void showMoreMenu() {

        if (!StringUtils.isNotBlank(inputEdit.getText()) || sendMsgBtn.isShown()) {
        } else {
            moreBtn.setVisibility(GONE);
            sendMsgBtn.setVisibility(VISIBLE);
        }
        if (moreLayout.isShown()) {
        } else {
            if (!restricted) {
                keyboardBtn.setVisibility(GONE);
            }
            holdToTalkView.setVisibility(GONE);
            commonUseLayout.setVisibility(GONE);
            if(isAdmin){
                keyboardSwitchAlt.setVisibility(GONE);
                commonUseTab.setVisibility(VISIBLE);
            }

            inputEdit.setVisibility(VISIBLE);
            if(!restricted&&!isAdmin){
                voiceBtn.setVisibility(VISIBLE);
            }
            if (!inputEdit.isFocused()) {
                inputEdit.requestFocus();
            }
            // When the keyboard or another panel currently takes the space, topView's height is
            // pinned while the keyboard hides and the grid appears, and weighting is restored 200
            // ms later.
            if (stickersLayout.isShown() || KeyboardHeightUtil.isKeyboardShowing((Activity) context) || commonUseLayout.isShown()) {
                lockTopViewHeight();
                hideKeyboard();
                stickersLayout.setVisibility(GONE);
                moreLayout.setVisibility(VISIBLE);
                unlockTopViewHeight();
            }else {
                moreLayout.setVisibility(VISIBLE);
            }
        }
    }


    /**
     * Opening stickers while they are already visible does nothing. Otherwise this puts the bar
     * back into text mode and closes the other panels before the sticker panel opens.
     */
    private void showStickers() {
        if (!StringUtils.isNotBlank(inputEdit.getText()) || sendMsgBtn.isShown()) {
        } else {
            moreBtn.setVisibility(GONE);
            sendMsgBtn.setVisibility(VISIBLE);
        }
        if (stickersLayout.isShown()) {
        } else {
            if (!restricted) {
                keyboardBtn.setVisibility(GONE);
            }
            holdToTalkView.setVisibility(GONE);
            inputEdit.setVisibility(VISIBLE);
            if(!restricted&&!isAdmin){
                voiceBtn.setVisibility(VISIBLE);
            }
            moreLayout.setVisibility(GONE);
            commonUseLayout.setVisibility(GONE);
            if(isAdmin){
                keyboardSwitchAlt.setVisibility(GONE);
                commonUseTab.setVisibility(VISIBLE);
            }
            if (!inputEdit.isFocused()) {
                inputEdit.requestFocus();
            }
            // With the keyboard up, it is hidden under a pinned topView height before the sticker
            // panel is sized and shown.
            if (commonUseLayout.isShown() || KeyboardHeightUtil.isKeyboardShowing((Activity) context)) {
                lockTopViewHeight();
                hideKeyboard();
                unlockTopViewHeight();
                showStickerLayout();
            } else {
                showStickerLayout();
            }
        }
    }

    /**
     * Opening it a second time is a no-op. The tab is replaced by the keyboard switch, so tapping
     * the switch returns to typing.
     */
    private void showCommonUse() {

        if (commonUseLayout.isShown()) {
            return;
        }
        commonUseTab.setVisibility(GONE);
        keyboardSwitchAlt.setVisibility(VISIBLE);
        moreLayout.setVisibility(GONE);

        stickersLayout.setVisibility(GONE);
        if (stickersLayout.isShown() || KeyboardHeightUtil.isKeyboardShowing((Activity) context)) {
            lockTopViewHeight();
            hideKeyboard();
            unlockTopViewHeight();
        }

        // panelHeight is resolved the same way as in showStickerLayout, with 279dp as the last
        // fallback.
        int currentKeyboardHeight = KeyboardHeightUtil.getKeyboardHeight((Activity) context);
        if (panelHeight == 0) {
            panelHeight = currentKeyboardHeight;
            if (panelHeight == 0) {
                panelHeight = PrefUtils.getKeyboardHeight(0);
            }
        }
        // The phrase list is reloaded from the application each time the panel opens, so selection
        // changes made elsewhere appear.
        commonUseLayout.setCommonWords(SolbeTiaApplication.getInstance().getSelectedItems());

        commonUseLayout.getLayoutParams().height = panelHeight != 0 ? panelHeight : DensityUtils.dp2px(279);
        commonUseLayout.setVisibility(VISIBLE);

    }

    /**
     * The send-button swap happens even when the keyboard is already up, in which case the method
     * stops there. Otherwise it restores text mode, pins topView if a panel is open, closes all
     * panels and requests the soft keyboard. The weight is restored after the delay in either
     * case.
     */
    private void showKeyboard() {
        if (!StringUtils.isNotBlank(inputEdit.getText()) || sendMsgBtn.isShown()) {
        } else {
            moreBtn.setVisibility(GONE);
            sendMsgBtn.setVisibility(VISIBLE);
        }
        if (KeyboardHeightUtil.isKeyboardShowing((Activity) context)) {
            return;
        }

        holdToTalkView.setVisibility(GONE);

        if(!restricted){
            keyboardBtn.setVisibility(GONE);
        }
        if(!restricted&&!isAdmin){
            voiceBtn.setVisibility(VISIBLE);
        }
        inputEdit.setVisibility(VISIBLE);
        if(isAdmin){
            keyboardSwitchAlt.setVisibility(GONE);
            commonUseTab.setVisibility(VISIBLE);
        }

        if (!inputEdit.isFocused()) {
            inputEdit.requestFocus();
        }
        boolean panelOpen = isPanelOpen();
        if (stickersLayout.isShown() || panelOpen || commonUseLayout.isShown()) {
            lockTopViewHeight();
        }
        stickersLayout.setVisibility(GONE);
        moreLayout.setVisibility(GONE);
        commonUseLayout.setVisibility(GONE);
        inputMethodManager.showSoftInput(inputEdit, 0);
        unlockTopViewHeight();

    }

    /**
     * True only when the more layout is visible, panelHeight is known, and topView is exactly
     * availableHeight minus panelHeight tall. With 1600 available and a 700 panel, topView must be
     * 900 tall.
     */
    private boolean isPanelOpen() {
        if (!moreLayout.isShown()) {
            return false;
        }
        if (panelHeight == 0) {
            return false;
        }
        return availableHeight - panelHeight == topView.getHeight();
    }

    /**
     * The send button is put back behind the more button, both panels close, and the text field
     * gives way to hold-to-talk. The permission check here starts early; startAudioRecord checks
     * again before recording.
     */
    private void showVoiceInput() {
        if (showMoreBtn && sendMsgBtn.isShown()) {
            sendMsgBtn.setVisibility(GONE);
            moreBtn.setVisibility(VISIBLE);
        }
        stickersLayout.setVisibility(GONE);
        moreLayout.setVisibility(GONE);
        hideKeyboard();

        voiceBtn.setVisibility(GONE);
        inputEdit.setVisibility(GONE);
        keyboardBtn.setVisibility(VISIBLE);
        holdToTalkView.setVisibility(VISIBLE);

        ActivityUtil.checkAudioPermission((Activity) context);
    }

    /**
     * If the keyboard was never measured and no height was saved, panelHeight stays 0 and the
     * panel gets 279dp. A later call retries the measurement because panelHeight is still 0.
     */
    private void showStickerLayout(){
        int currentKeyboardHeight = KeyboardHeightUtil.getKeyboardHeight((Activity) context);
        if (panelHeight == 0) {
            panelHeight = currentKeyboardHeight;
            if (panelHeight == 0) {
                panelHeight = PrefUtils.getKeyboardHeight(0);
            }
        }

        stickersLayout.getLayoutParams().height = panelHeight != 0 ? panelHeight : DensityUtils.dp2px(279);
        stickersLayout.setVisibility(VISIBLE);
    }

    /**
     * Replaces topView's weight with its current pixel height, so the next layout pass keeps it
     * that size. This needs setTopView to have been called with a view inside a LinearLayout,
     * because of the cast.
     */
    private void lockTopViewHeight() {
        LinearLayout.LayoutParams topViewParams = (LinearLayout.LayoutParams) topView.getLayoutParams();
        topViewParams.height = topView.getHeight();
        topViewParams.weight = 0;
    }

    /**
     * Delayed by 200 ms, giving the keyboard or panel change time to take effect before topView is
     * weighted again. The pinned pixel height stays in the params.
     */
    private void unlockTopViewHeight() {
        topView.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams topViewParams = (LinearLayout.LayoutParams) topView.getLayoutParams();
                topViewParams.weight = 1;
            }
        }, 200);
    }

    /**
     * Applies the state to the button now and stores it for the text watcher. The disabled color
     * here is a fixed color, while the watcher uses the skin color.
     */
    public void setSendMsgBtnEnable(boolean enable){
        if(enable){
            sendMsgBtn.setEnabled(true);
            sendMsgBtn.setTextColor(ContextCompat.getColor(context, R.color.white));
        }else {
            sendMsgBtn.setEnabled(false);
            sendMsgBtn.setTextColor(ContextCompat.getColor(context, R.color.color_99));
        }
        setEnable(enable);

    }

    public void setEnable(boolean sendEnabled){
        this.sendEnabled = sendEnabled;
    }

    /**
     * The null guard lets this run before init without failing.
     */
    public void hidePanels() {
        if (moreLayout == null || stickersLayout == null) {
            return;
        }
        moreLayout.setVisibility(GONE);
        stickersLayout.setVisibility(GONE);
        commonUseLayout.setVisibility(GONE);
        hideKeyboard();
    }

    public void hideKeyboard() {
        if (inputMethodManager == null || inputEdit == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
    }

    /**
     * Stops a pending auto-hide of the recording tip panel.
     */
    public void cancelHideVoiceTip() {
        if (hideVoiceTipTask != null) {
            recordPanel.removeCallbacks(hideVoiceTipTask);
        }
    }

    /**
     * The soft keyboard is not counted; only the three bottom panels are.
     */
    public boolean isAnyPanelShown() {
        return stickersLayout.isShown() || commonUseLayout.isShown() || moreLayout.isShown();
    }

    public EditText getEditText() {
        return inputEdit;
    }

    public TextView getSendMsgBtn() {
        return sendMsgBtn;
    }

    public void setTopView(View topView) {
        this.topView = topView;
    }

    /**
     * Must be called before any recording. startAudioRecord and onRecordStart use the tip text,
     * remind icon and timer without null checks.
     */
    public void bindRecordTip(View v) {
        this.recordPanel = v;
        recordTipView = (TextView) v.findViewById(R.id.tv_voice_content);
        remindIcon = (ImageView) v.findViewById(R.id.iv_remind);
        recordTimer = (Chronometer) v.findViewById(R.id.timer);
    }

    public void setOnImRecordListener(ImRecordListener listener) {
        imRecordListener = listener;
    }

    /**
     * Callbacks that touch views return early when the context is gone or finishing.
     */
    IAudioRecordCallback recordCallback = new IAudioRecordCallback() {
        @Override
        public void onRecordReady() {
            Logger.logDebug(TAG, "onRecordReady: ");
        }
        @Override
        public void onRecordStart(File audioFile) {
            Logger.logDebug(TAG, "onRecordStart: ");
            if (context == null || ((context instanceof Activity) && ((Activity) context).isFinishing())) {
                return;
            }
            // From here on, move events update the cancel tip and a release takes the full stop
            // path.
            recording = true;
            if (recordPanel != null) {
                recordPanel.setVisibility(View.VISIBLE);
            }
            recordTipView.setText(R.string.up_to_recording_cancel);
            recordTipView.setBackgroundColor(0);
            // The timer counts from the moment the recorder reports that it started, not from the
            // long press.
            recordTimer.setBase(SystemClock.elapsedRealtime());
            recordTimer.start();
        }
        @Override
        public void onRecordSuccess(File audioFile, long audioLength) {
            if (context == null|| ((context instanceof Activity) && ((Activity) context).isFinishing())) {
                return;
            }

            // A length under 1000 is not delivered. The tip shows the too-short message, and the
            // panel hides 500 ms later through the reused task.
            if (audioLength < 1000) {
                // 录音时间过段,录音失败
                remindIcon.setVisibility(View.VISIBLE);
                recordTipView.setText(shortSpeakMsg);
                if (hideVoiceTipTask == null) {
                    hideVoiceTipTask = new HidePanelTask(NimInputPanel.this);
                }
                if (recordPanel != null) {
                    recordPanel.postDelayed(hideVoiceTipTask, 500L);
                }
            } else {
                // 录音成功
                if (recordPanel != null) {
                    recordPanel.setVisibility(GONE);
                }
                if (imRecordListener != null) {
                    imRecordListener.onImRecord(audioFile, audioLength);
                }
            }
        }
        @Override
        public void onRecordFail() {
            Logger.logDebug(TAG, "onRecordFail: ");
            if (recordPanel != null) {
                recordPanel.setVisibility(GONE);
            }
            // The error toast shows only if recording had actually started, so a failure before
            // onRecordStart closes the panel silently.
            if (recording) {
                StaticToast.showShort(recordErrorMsg);
            }
        }
        @Override
        public void onRecordCancel() {
            Logger.logDebug(TAG, "onRecordCancel: ");
            if (recordPanel != null) {
                recordPanel.setVisibility(GONE);
            }
        }
        @Override
        public void onRecordReachedMaxTime(File audioFile, long audioLength) {
            Logger.logDebug(TAG, "onRecordReachedMaxTime: ");
            if (context == null|| ((context instanceof Activity) && ((Activity) context).isFinishing())) {
                return;
            }
            if (recordPanel != null) {
                recordPanel.setVisibility(GONE);
            }
            if (maxTimeDialog == null) {
                maxTimeDialog = new SmallAlertDialog(context);
                maxTimeDialog.setMessage(recordMaxTimeMsg);
            }
            maxTimeDialog.setSure("", view -> sendRecord(audioFile, audioLength, view));
            maxTimeDialog.show();
        }
        private void sendRecord(File audioFile, long audioLength, View view) {
            if (imRecordListener != null) {
                imRecordListener.onImRecord(audioFile, audioLength);
            }
        }
    };

    /**
     * A static nested class holding only a weak reference, so the queued delayed task keeps no
     * strong reference to the panel.
     */
    private static class HidePanelTask implements Runnable {
        WeakReference<NimInputPanel> panelRef;
        HidePanelTask(NimInputPanel panel) {
            panelRef = new WeakReference<>(panel);
        }
        @Override
        public void run() {
            // Does nothing if the panel has been collected or no tip view was bound.
            NimInputPanel panel = panelRef.get();
            if (panel == null || panel.recordPanel == null) {
                return;
            }
            panel.recordPanel.setVisibility(GONE);
        }
    }

}
