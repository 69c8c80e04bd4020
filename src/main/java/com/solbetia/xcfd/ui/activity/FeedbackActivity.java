/*
 * Collects a user problem report: the user checks one category tag and types a description, and
 * the toolbar commit action sends both through CrashReporter. initTags builds the tags from
 * feedbackTypes. checkedMap tracks each tag's checked state by its label, and selectTag keeps at
 * most one tag checked. On commit, the account snapshot from AccountSummary is converted by
 * toAccountModel, attached to Bugly CrashReport user data and appended to the report message as
 * JSON.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.solbetia.app.AppConfig;
import com.solbetia.app.R;
import com.solbetia.xcfd.trade.AccountSummary;
import com.solbetia.xcfd.trade.CrashReporter;
import com.solbetia.xcfd.model.AccountModel;
import com.solbetia.xcfd.model.WildDogDataModel;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.BorderTextView;
import com.solbetia.xcfd.ui.widget.LinearLineWrapLayout;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.SimpleTextWatcher;
import com.solbetia.xcfd.util.ListUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag clicked last; selectTag unchecks it when another tag is chosen, which keeps the
     * selection single.
     */
    BorderTextView selectedTag;

    private LinearLineWrapLayout tagLayout;

    /**
     * Checked state keyed by tag label, set to false for every label in initTags; selectTag and
     * the commit check read it by label.
     */
    private Map<CharSequence, Boolean> checkedMap = new HashMap<>();

    private EditText contentEdit;
    private TextView lengthText;

    private int themeColor;
    private int whiteColor;
    private int borderGray;


    /**
     * Passed unchanged as the last argument of CrashReporter.report.
     */
    private int feedbackCode = 74803;

    /**
     * Each label becomes one tag and one checkedMap key, and onClick walks this same array, so
     * duplicate labels would share one checked state.
     */
    String[] feedbackTypes = new String[]{
            "交易", "资金", "持仓", "行情", "+新功能", "产品意见", "其它"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
        initTags();
    }

    private void initViews() {
        themeColor = ContextCompat.getColor(this, R.color.theme_color);
        whiteColor = ContextCompat.getColor(this, R.color.white);
        borderGray = ContextCompat.getColor(this, R.color.gray_eb);

        ImageButton back = (ImageButton) findViewById(R.id.btn_toolbar_back);
        TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
        TextView options = (TextView) findViewById(R.id.tv_toolbar_options);
        tagLayout = (LinearLineWrapLayout) findViewById(R.id.line_wrap);
        tagLayout.setBackgroundColor(getSkinCompatColor(R.color.item_skin));
        contentEdit = (EditText) findViewById(R.id.edit_text);
        lengthText = (TextView) findViewById(R.id.tv_content_length);

        title.setText(getString(R.string.report_user_error));
        options.setText(getString(R.string.commit));
        options.setVisibility(View.VISIBLE);

        back.setOnClickListener(this);
        options.setOnClickListener(this);

        contentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 300, e.g. "12/300"; the count includes spaces
                // that the commit check trims away.
                lengthText.setText(NumberFormatUtil.formatOrDash(s.length() + "/300"));
            }
        });

    }

    private void initTags() {
        // Sizes are given in dp and converted to pixels; the corner radius is set equal to the tag
        // height.
        int tempPadding = DensityUtils.dp2px(20);
        int tempHeight = DensityUtils.dp2px(28);
        int marginTop = DensityUtils.dp2px(12);
        int marginLeft = DensityUtils.dp2px(17);
        for (String feedbackType : feedbackTypes) {
            BorderTextView tempTag = new BorderTextView(this);
            LinearLineWrapLayout.LayoutParams tempParams = new LinearLineWrapLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tempHeight);
            tempParams.topMargin = marginTop;
            tempParams.leftMargin = marginLeft;
            tempTag.setLayoutParams(tempParams);
            tempTag.setGravity(Gravity.CENTER);
            tempTag.setPadding(tempPadding, 0, tempPadding, 0);
            tempTag.setTextSize(14);
            tempTag.setRadius(tempHeight);
            tempTag.setTextColor(themeColor);
            tempTag.setBorderColor(borderGray);
            tempTag.setFill(false);
            tempTag.setText(feedbackType);
            checkedMap.put(feedbackType, false);
            tagLayout.addView(tempTag);
            // Each tag starts unchecked, matching the false entry put into checkedMap for its
            // label.
            tempTag.setOnClickListener(v -> onTagClick(v));
        }

    }

    private void onTagClick(View v) {
        BorderTextView tempTv = (BorderTextView) v;
        selectTag(tempTv);
    }

    public void selectTag(BorderTextView v) {
        // Choosing a different tag first unchecks the previous one if it is checked, and choosing
        // the same tag again toggles it. Example: click A, A is on; click B, A goes off and B on;
        // click B again, nothing is checked.
        if (selectedTag != null && selectedTag != v) {
            CharSequence selectedText = selectedTag.getText();
            boolean checked = checkedMap.get(selectedText);
            if (checked) {
                setTagState(selectedTag, false);
            }
        }
        boolean checked = checkedMap.get(v.getText());
        setTagState(v, !checked);
        selectedTag = v;
    }

    /**
     * Updates both the drawing and checkedMap, so the map always matches what the tag shows.
     */
    public void setTagState(BorderTextView v, boolean bool) {
        if (bool) {
            v.setTextColor(whiteColor);
            v.setBorderColor(themeColor);
            v.setFillColor(themeColor);
            v.setFill(true);
            checkedMap.put(v.getText(), true);
        } else {
            v.setTextColor(themeColor);
            v.setBorderColor(borderGray);
            v.setFill(false);
            checkedMap.put(v.getText(), false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
            case R.id.tv_toolbar_options:
                String content = contentEdit.getText().toString().trim();
                // The trimmed description needs at least 5 characters, so "  abc  " counts as 3
                // and is rejected.
                if (content.length() < 5) {
                    StaticToast.showShort("请输入不少于5个字的描述");
                    return;
                }
                int hasType = 0;
                String type = "";
                // selectTag allows at most one checked tag, so this loop finds that tag's label;
                // hasType stays 0 when none is checked.
                for (String feedbackType : feedbackTypes) {
                    if (checkedMap.get(feedbackType)) {
                        hasType = 1;
                        type = feedbackType;
                    }
                }
                if (hasType == 0) {
                    StaticToast.showShort("请选择你想反馈的类型");
                    return;
                }
                StringBuilder builder = new StringBuilder("类型: ");
                builder.append(type);
                // Without a logged-in user, the commit stops silently: no toast is shown and the
                // screen stays open.
                if (getCurrentUser() == null) {
                    return;
                }
                if (!TextUtils.isEmpty(getCurrentUser().name)) {
                    builder.append(" 用户: ");
                    builder.append(getCurrentUser().name);
                }
                builder.append(" 反馈: ");
                builder.append(content);
                // When account data exists, it is converted, put into Bugly user data (the model,
                // the websocket account, and each hold under hold0, hold1 and so on), and its JSON
                // is appended after the 数据 label.
                WildDogDataModel data = AccountSummary.getAccountData();
                if(data !=null){
                    AccountModel accountModel = toAccountModel(data);
                    CrashReport.putUserData(this, "accountModel", accountModel.toString());
                    if(data.mWsAccount !=null){
                        CrashReport.putUserData(this,"wsAccount",data.mWsAccount.toString());
                    }
                    List<AccountModel.Hold> holds = accountModel.holds;
                    if(ListUtils.isNotEmpty(holds)){
                        for (int i=0;i<holds.size();i++){
                            AccountModel.Hold hold = holds.get(i);
                            CrashReport.putUserData(this,"hold"+i,AppConfig.gson.toJson(hold));
                        }
                    }
                    String json = AppConfig.gson.toJson(accountModel);
                    builder.append(" 数据: ");
                    builder.append(json);
                }
                // The assembled text becomes the message of a new Exception, reading like "类型: 资金
                // 用户: name 反馈: text 数据: {...}". The success toast and finish follow as soon as the
                // call returns.
                CrashReporter.report(this, type, new Exception(builder.toString()), content, true, feedbackCode);
                StaticToast.showShort(getString(R.string.report_success));
                finish();
                break;
        }
    }

    /**
     * Copies the snapshot into AccountModel's short field names. Money values go through roundDown
     * with 2 places, while each hold's value and price use that hold's own precision. A null or
     * empty hold list gives an empty, non-null holds list, which the commit code then skips.
     */
    private AccountModel toAccountModel(WildDogDataModel data) {
        AccountModel model = new AccountModel();
        model.account = NumberFormatUtil.roundDown(2, data.account_value).doubleValue();
        model.bonus = NumberFormatUtil.roundDown(2, data.converted_value).doubleValue();
        model.advance_bonus = NumberFormatUtil.roundDown(2, data.advance_bonus).doubleValue();
        model.margin = NumberFormatUtil.roundDown(2, data.used_margin).doubleValue();
        model.usd_value = NumberFormatUtil.roundDown(2, data.usd_value).doubleValue();
        model.profitAll = NumberFormatUtil.roundDown(2, data.usdProfitAll).doubleValue();
        model.t = data.last_updated;
        model.proLos = data.tempLastProLos;
        model.lock = data.lockReason;
        model.v = data.version;
        model.holds =new ArrayList<>();
        if (data.holds != null && !data.holds.isEmpty()) {
            for (int i = 0; i < data.holds.size(); i++) {
                WildDogDataModel.Holds wsHold = data.holds.get(i);
                AccountModel.Hold hold = new AccountModel.Hold();
                hold.avg = wsHold.avg_px;
                hold.profit = NumberFormatUtil.roundDown(2, wsHold.converted_profit_and_loss).doubleValue();
                hold.l = wsHold.leverage;
                hold.pc = wsHold.precision;
                hold.qty = wsHold.qty;
                hold.si = wsHold.si;
                hold.sym = wsHold.symbol;
                hold.value = NumberFormatUtil.roundDown(wsHold.precision, wsHold.value).doubleValue();
                hold.id = wsHold.product_id;
                hold.price = NumberFormatUtil.roundDown(wsHold.precision, wsHold.price).doubleValue();
                hold.percent = NumberFormatUtil.roundDown(2, wsHold.getProfitPercent()).doubleValue();
                hold.t = wsHold.timestamp;
                hold.v = wsHold.version;
                hold.T = wsHold.lastUpdateTime;
                model.holds.add(hold);
            }
        }
        return model;
    }
}
