/*
 * Base activity for chat sessions. It sends text, sticker, dice, audio, image, video, answer and
 * share messages through MsgHelp and UploadUtil, keeps per-session drafts in MessageCache, and
 * owns a lazily opened Realm. Text and audio sends are refused with a toast while MessageCache
 * reports the session within its cooldown. For text, the @ targets are worked out at send time
 * from the atUserModels whose name appears in the text, and whether atUserIds or products hold
 * entries decides which MsgHelp.sendText overload is used. After a text or audio send,
 * cleanInputPanel empties the input field and the mention and product lists.
 */
package com.solbetia.xcfd.nim.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.solbetia.app.AppConfig;
import com.solbetia.app.R;
import com.solbetia.xcfd.im.base.MessageType;
import com.solbetia.xcfd.im.custom.ImStickerModel;
import com.solbetia.xcfd.im.model.AtUserModel;
import com.solbetia.xcfd.im.util.MsgHelp;
import com.solbetia.xcfd.im.util.TopicHelp;
import com.solbetia.xcfd.im.util.UploadUtil;
import com.solbetia.xcfd.model.ShareOrder;
import com.solbetia.xcfd.nim.text.MessageCache;
import com.solbetia.xcfd.nim.ui.widget.NimInputPanel;
import com.solbetia.xcfd.ui.activity.BaseActivity;
import com.solbetia.xcfd.ui.dialog.ShareEditDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.JsonUtils;
import org.apache.commons.lang3.StringUtils;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("Registered")
public class BaseSessionActivity extends BaseActivity {

    public static final String REMIND_ALL = "@ALL";
    /**
     * 被@的成员 userIds
     */
    public List<String> atUserIds = new ArrayList<>();
    /**
     * 被@的成员
     */
    public List<AtUserModel> atUserModels = new ArrayList<>();
    /**
     * 标的id
     */
    public List<String> products = new ArrayList<>();
    /**
     * Opened lazily by getRealm and closed in onRelease.
     */
    protected Realm mRealm;
    /**
     * Session used by the image, video, answer, share-order and share-content sends, which take no
     * session id of their own; forwardMsg uses it as the source session.
     */
    protected long topicId;
    NimInputPanel inputPanel;
    /**
     * Cached text of the too-fast toast, filled on first use by getAgainLater.
     */
    String tryAgainLater;

    public static final int RESULT_SEND_RED_PACKET = 10000;
    public static final int RESULT_PRODUCT_SEARCH = 10001;
    public static final int RESULT_USER_SEARCH = 10002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TopicHelp.cleanNewMsgs();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Skips a Realm that was never opened or is already closed.
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
    }

    public Realm getRealm() {
        // Opens the default instance again if it is missing or closed, for example after
        // onRelease, so the returned Realm is open.
        if (mRealm == null || mRealm.isClosed()) {
            mRealm = Realm.getDefaultInstance();
        }
        return mRealm;
    }

    public void setDraft(long sessionId, EditText text) {
        // A session id of 0 leaves the field untouched. Blank drafts are ignored too, so
        // whitespace-only text is not restored.
        if (sessionId != 0) {
            String draft = MessageCache.getInstance().getText(sessionId);
            if (StringUtils.isNotBlank(draft)) {
                text.setText(draft);
                // Puts the cursor after the restored text.
                text.setSelection(draft.length());
                text.requestFocus();
            }
        }

    }

    public void saveDraft(long sessionId, EditText text) {
        // Stores the current text, empty or not, under the session id; unlike setDraft, there is
        // no zero check.
        MessageCache.getInstance().putText(sessionId, text.getText().toString());
    }

    public String getDraft(long sessionId) {
        return MessageCache.getInstance().getText(sessionId);
    }

    protected void initStatusBar(View paddingView) {
        // Only on API 20 and up. API 21 and later draw behind a transparent status bar, while API
        // 20 uses the translucent flag. In both cases paddingView is sized to the status bar
        // height and shown, so content stays below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= 21) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            paddingView.getLayoutParams().height = DensityUtils.getStatusBarHeight();
            paddingView.setVisibility(View.VISIBLE);
        }
    }

    public void sendStickerMsg(long sessionId, String catalog, String sticker) {
        // The sticker goes out as a JSON string built from the catalog and sticker name.
        MsgHelp.sendStickerMsg(sessionId, AppConfig.gson.toJson(new ImStickerModel(catalog, sticker)));
    }

    public void sendDiceMsg(long sessionId, int direction) {
        MsgHelp.sendDiceMsg(sessionId, direction);
    }

    public void sendTextMsg(long sessionId, String text) {
        sendTextMsg(MessageType.TXT, sessionId, text);
    }

    public void sendTextMsg(MessageType msgType, long sessionId, String text) {
        if (sessionId == 0) {
            return;
        }
        // The cooldown is checked by the session id as a string; while it is active nothing is
        // sent and the input is kept.
        if (MessageCache.getInstance().isWithinCooldown(String.valueOf(sessionId))) {
            StaticToast.showShort(getAgainLater());
            return;
        }
        // Mentions are rebuilt from the text. A model counts only if "@" plus its name still
        // appears, so mentions deleted while editing drop out, and a repeated user id is added
        // once. For example, with models Ann and Bob and the text "hi @Ann", atUserIds becomes
        // just Ann's id.
        atUserIds.clear();
        for (int i = 0; i < atUserModels.size(); i++) {
            AtUserModel model = atUserModels.get(i);
            if (StringUtils.contains(text, "@" + model.userName) && !atUserIds.contains(model.userID)) {
                atUserIds.add(model.userID);
            }
        }
        boolean hasUserIds = atUserIds != null && !atUserIds.isEmpty();
        boolean hasProducts = products != null && !products.isEmpty();
        // The overload with lists is used only when there is at least one mentioned user or
        // product.
        if (hasUserIds || hasProducts) {
            MsgHelp.sendText(msgType, sessionId, text, atUserIds, products);
        } else {
            MsgHelp.sendText(msgType, sessionId, text);
        }
        // Runs after each send, so mentions and products never carry over to the next message.
        cleanInputPanel();
    }

    public void sendChartImage(String path, String title) {
        // No dialog is shown for an empty path or an activity that is finishing.
        if (TextUtils.isEmpty(path) || isFinishing()) {
            return;
        }
        File image = new File(path);
        ShareEditDialog editDialog = new ShareEditDialog(this);
        editDialog.setImage(image);
        editDialog.setSendListener(v -> {
            // On send, the image upload starts first, then the dialog's typed text and the title
            // go out as a separate text message.
            sendImageMsg(image);
            sendShareContent(editDialog.inputText.getText().toString(),title);
        });
        editDialog.show();
    }

    public void sendImageMsg(File image) {
        // A null file or a finishing activity sends nothing.
        if (image == null || isFinishing()) {
            return;
        }
        UploadUtil.uploadImage(this, image, topicId);
    }

    public void sendShareContent(String content,String title) {
        if (isFinishing()) {
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            // For the title "Chart" and the content "up", the text becomes "$Chart$ up".
            content = "$" + title + "$" + " " + content;
        }
        // With no title, empty content sends nothing; with a title, the text is never empty.
        if (!TextUtils.isEmpty(content)) {
            // Goes through sendTextMsg with topicId, so the cooldown, mention and product handling
            // apply.
            sendTextMsg(topicId, content);
        }
    }

    public void sendAudioMsg(long sessionId, File audio, long duration) {
        if (sessionId == 0) {
            return;
        }
        // Same cooldown as for text; while it is active, the audio file is not uploaded.
        if (MessageCache.getInstance().isWithinCooldown(String.valueOf(sessionId))) {
            StaticToast.showShort(getAgainLater());
            return;
        }
        // The input is cleared right after the upload starts, without waiting for it to finish.
        UploadUtil.uploadAudio(this, audio, duration, sessionId);
        cleanInputPanel();
    }

    public void sendVideoMsg(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        MsgHelp.sendVideoMsg(topicId, filePath);
    }

    public void sendAnswerMsg(String answer) {
        if (TextUtils.isEmpty(answer)) {
            return;
        }
        MsgHelp.sendAnswer(topicId, answer);
    }

    public void sendShareOrderMsg(ShareOrder order) {
        if (order == null) {
            return;
        }
        String json = JsonUtils.toJson(order);
        // The order is sent only if serializing it gives a non-empty string.
        if (!TextUtils.isEmpty(json)) {
            MsgHelp.sendShareOrderMsg(topicId, json);
        }
    }

    public boolean forwardMsg(long msgId, long sessionId) {
        // Target session ids of zero or below are rejected without calling MsgHelp; the message is
        // forwarded from topicId.
        if (sessionId <= 0) {
            return false;
        }
        return MsgHelp.forwardMsg(msgId, topicId, sessionId);
    }

    public void setInputPanel(NimInputPanel inputPanel) {
        this.inputPanel = inputPanel;
    }

    protected void cleanInputPanel() {
        // The field is emptied only when setInputPanel has been called; the lists are cleared in
        // every case.
        if (inputPanel != null) {
            inputPanel.getEditText().setText("");
        }
        if (atUserIds != null) {
            atUserIds.clear();
        }
        if (atUserModels != null) {
            atUserModels.clear();
        }
        if (products != null) {
            products.clear();
        }
    }

    public String getAgainLater() {
        // Read from resources on the first call and reused after that.
        if (TextUtils.isEmpty(tryAgainLater)) {
            tryAgainLater = getString(R.string.is_too_fast_please_try_again_later);
        }
        return tryAgainLater;
    }

    public long getTopicId() {
        return topicId;
    }
}
