/*
 * Chat settings screen with three switches whose states are read from and written to PrefUtils;
 * two of them are also pushed into the application object. It also has a notice row and a
 * chat-room instructions dialog. The notice comes from the application's cache or, when none is
 * cached, from a notices request, whose first category-2 entry is cached and shown. Toggling the
 * notice switch marks settingChanged, so the back button then finishes with result 1. onRelease
 * cancels a pending notice request and dismisses the instructions dialog.
 */
package com.solbetia.xcfd.nim.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.net.api.AppApi;
import com.solbetia.xcfd.im.ui.dialog.TopicNoticeDialog;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.NoticesModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.ui.activity.BaseActivity;
import com.solbetia.xcfd.ui.dialog.NoticeDialog;
import com.solbetia.xcfd.ui.widget.SwitchButton;
import com.solbetia.xcfd.util.PageParams;
import com.solbetia.xcfd.util.PrefUtils;
import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

public class SetChatActivity extends BaseActivity implements View.OnClickListener {
    private SwitchButton remindUserSwitch, remindProductSwitch, noticeSwitch;
    private String noticeKey;
    /**
     * Set only by the notice switch; reported to the caller as result 1 when leaving through the
     * back button.
     */
    private boolean settingChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_chat);
        initViews();
        // Runs after initViews because both branches write to noticeText and noticeView.
        loadNotice();
    }

    private TextView noticeText;
    private View noticeView;

    /**
     * A cached notice is shown at once; otherwise the request is kept in noticesCall so onRelease
     * can cancel it.
     */
    private void loadNotice() {
        notice = SolbeTiaApplication.getInstance().getNotice();
        if (notice == null) {
            noticesCall = AppApi.getNotices(PageParams.getInstance().getParams(), new ResponseCallback<NoticesModel>() {
                @Override
                public void onResp(NoticesModel data, HeaderModel headerModel) {
                    onNoticesLoaded(data, headerModel);
                }

                public void onNoticesLoaded(NoticesModel data, HeaderModel headerModel) {
                    // The response can arrive after the screen is closing; the views are then left
                    // alone.
                    if (isFinishing()) return;
                    if (headerModel.success) {
                        if (data != null && data.notices != null && data.notices.size() > 0) {
                            for (int i = 0; i < data.notices.size(); i++) {

                                NoticesModel.Notices notices = data.notices.get(i);
                                // The notice == null check keeps the first category-2 notice and
                                // ignores later ones; a response with none leaves the row hidden.
                                if (notices.category == 2 && notice == null) {
                                    notice = notices;
                                    SolbeTiaApplication.getInstance().setNotice(notice);
                                    // Blank content leaves the text view unchanged, while the row
                                    // is still made visible.
                                    if (StringUtils.isNotBlank(notice.content)) {
                                        noticeText.setText(notice.content);
                                    }
                                    noticeView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            });
        } else {
            if (StringUtils.isNotBlank(notice.content)) {
                noticeText.setText(notice.content);
            }
            noticeView.setVisibility(View.VISIBLE);
        }
    }


    private void initViews() {
        // The notice switch's key comes from a string resource, unlike the two literal keys below;
        // each switch defaults to on when nothing is stored.
        noticeKey = getString(R.string.notice_remind_sp);
        remindUserSwitch = findViewById(R.id.switch_remind);
        remindProductSwitch = findViewById(R.id.switch_money);
        noticeSwitch = findViewById(R.id.switch_notice);
        remindUserSwitch.setChecked(PrefUtils.getBooleanOrDefault("remindUser", true));
        remindProductSwitch.setChecked(PrefUtils.getBooleanOrDefault("remindProduct", true));
        noticeSwitch.setChecked(PrefUtils.getBooleanOrDefault(noticeKey, true));
        TextView titleView = findViewById(R.id.tv_title);
        ImageButton backButton = findViewById(R.id.iv_back);
        noticeView = findViewById(R.id.notice_view);
        noticeText = findViewById(R.id.tv_notice_text);
        // Hidden until loadNotice finds a notice.
        noticeView.setVisibility(View.GONE);
        titleView.setText(getString(R.string.set));
        backButton.setOnClickListener(this);
        remindUserSwitch.setOnClickListener(this);
        remindProductSwitch.setOnClickListener(this);
        noticeSwitch.setOnClickListener(this);
        noticeView.setOnClickListener(this);
        findViewById(R.id.tv_chat_room_instructions).setOnClickListener(this);
    }

    private NoticesModel.Notices notice;
    private Call<NoticesModel> noticesCall;
    private NoticeDialog noticeDialog;
    private TopicNoticeDialog instructionDialog;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back://返回
                if (settingChanged)
                    setResult(1);
                finish();
                break;
            case R.id.switch_remind://艾特我的提醒
                // The switch's checked state is saved and also copied into the application object.
                PrefUtils.putBoolean("remindUser", remindUserSwitch.isChecked());
                SolbeTiaApplication.getInstance().setRemindUser(remindUserSwitch.isChecked());
                break;
            case R.id.switch_money:
                PrefUtils.putBoolean("remindProduct", remindProductSwitch.isChecked());
                SolbeTiaApplication.getInstance().setRemindProduct(remindProductSwitch.isChecked());
                break;
            case R.id.switch_notice://开启消息通知
                // Only this switch changes the result returned on back.
                settingChanged = true;
                PrefUtils.putBoolean(noticeKey, noticeSwitch.isChecked());
                break;
            case R.id.notice_view:
                if (notice != null) {
                    // The dialog is built on the first tap for the current notice and reused
                    // afterwards.
                    if (noticeDialog == null) {
                        noticeDialog = new NoticeDialog(SetChatActivity.this)
                                .showNotice(notice);
                    }
                    noticeDialog.show();
                }
                break;
            case R.id.tv_chat_room_instructions://聊天室使用说明
                if (instructionDialog == null) {
                    instructionDialog = new TopicNoticeDialog(mActivity);
                }
                instructionDialog.show();
                break;
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Cancels a notices request that may still be pending.
        if (noticesCall != null) {
            noticesCall.cancel();
        }
        if (instructionDialog != null && instructionDialog.isShowing()) {
            instructionDialog.dismiss();
        }
    }
}
