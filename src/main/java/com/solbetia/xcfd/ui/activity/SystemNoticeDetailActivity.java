/*
 * Shows a single market article or notice as title, time and content. Content can come from two
 * sources: a sticky MarketArticles event on RxBus, shown as soon as the subscription delivers it,
 * and a NoticesModel fetched by AppApi.getNotice when the KEY_ID extra is non-empty. bindViews
 * must run before loadData, because it sets noticeId and the text views that both sources fill.
 * onRelease cancels any pending call and removes the sticky article, so a later opening does not
 * show it again.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.MarketArticles;
import com.solbetia.xcfd.model.NoticesModel;
import com.solbetia.xcfd.net.api.AppApi;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.IntentExtras;
import com.solbetia.xcfd.util.RxBus;

import retrofit2.Call;

public class SystemNoticeDetailActivity extends ExtendBaseActivity {


    private TextView titleView;
    private TextView timeView;
    private TextView contentView;
    private Call<NoticesModel> noticeCall;
    private String noticeId;



    private void loadData() {
        // A sticky subscription delivers the last posted MarketArticles even if it was posted
        // before this screen opened; the disposable is registered for release.
        addDisposable(RxBus.getInstance().subscribeSticky(MarketArticles.class, this::showArticle));

        // A null or empty id skips the network request, leaving only the sticky article as
        // content.
        if (!TextUtils.isEmpty(noticeId)) {
            noticeCall = AppApi.getNotice(noticeId, new ResponseCallback() {
                @Override
                public void onResp(Object o, HeaderModel model) {
                    onNotice((NoticesModel) o, model);
                }

                public void onNotice(NoticesModel data, HeaderModel header) {
                    // The response can arrive after the screen has closed, so views are only
                    // touched while the activity is alive.
                    if (mActivity == null || mActivity.isFinishing()) {
                        return;
                    }
                    // On an unsuccessful header nothing changes, so any article already shown from
                    // the bus stays visible.
                    if (!header.success) {
                        return;
                    }
                    // A successful response without a notice shows a "data does not exist" toast
                    // and closes the screen.
                    if (data == null || data.notice == null) {
                        StaticToast.showShort("数据不存在");
                        finish();
                        return;
                    }

                    titleView.setText(data.notice.title);
                    contentView.setText(data.notice.content);

                    // begin_at is shown exactly as received, unlike the article time, which is
                    // reformatted.
                    timeView.setText(data.notice.begin_at);
                }
            });
        }
    }

    private void showArticle(MarketArticles article) throws Exception {
        titleView.setText(article.title);
        contentView.setText(article.content);
        // published_at is reformatted with DateTimeHelper.datePattern before display.
        timeView.setText(DateTimeHelper.formatIsoDateTime(article.published_at, DateTimeHelper.datePattern));
    }

    public static void startMarket(Context context, String id) {
        startWithId(context, null, "market");
    }

    /**
     * The "KEY_ID" and "type" keys are read back in bindViews; type chooses the header title.
     */
    public static void startWithId(Context context, String id, String type) {
        Intent intent = new Intent(context, SystemNoticeDetailActivity.class);
        intent.putExtra("KEY_ID", id);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_notice_detail_activity);

        bindViews();
        loadData();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (noticeCall != null) {
            noticeCall.cancel();
        }
        // Clearing the sticky article keeps it from being delivered to the next detail screen that
        // subscribes.
        RxBus.getInstance().removeSticky(MarketArticles.class);
    }

    private void bindViews() {
        noticeId = IntentExtras.getStringExtra(getIntent(), "KEY_ID");
        String type = IntentExtras.getStringExtra(getIntent(), "type");
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleView = (TextView) findViewById(R.id.tv_title);
        timeView = (TextView) findViewById(R.id.tv_time);
        contentView = (TextView) findViewById(R.id.tv_content);
        findViewById(R.id.ib_back).setOnClickListener(this::onBackClick);

        // Only the three known types set a header title; any other value leaves the layout's
        // default text.
        switch (type) {
            case "market":  //市场行情
                titleText.setText("行情详情");
                break;
            case "system":  //系统通知
                titleText.setText(getString(R.string.notice_details));
                break;
            case "active": //活动
                titleText.setText(getString(R.string.activity_detail));
                break;
        }

    }

    private void onBackClick(View v) {
        finish();
    }
}
