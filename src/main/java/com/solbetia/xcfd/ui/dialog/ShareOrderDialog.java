/*
 * Shows a dialog for sharing the account's most recently updated position with an optional
 * caption, and hands the result to a listener. shareLatestOrderAt picks the newest hold,
 * createShareOrder turns it into a ShareOrder kept in shareOrder, and showOrderDetails fills the
 * labels. show() puts a random caption hint in the input. onGoClick then sends shareOrder, with
 * the typed text or that hint, to OnShareClickListener and dismisses the dialog.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.solbetia.app.R;
import com.solbetia.xcfd.model.ShareOrder;
import com.solbetia.xcfd.model.WildDogDataModel;
import com.solbetia.xcfd.trade.AccountSummary;
import com.solbetia.xcfd.trade.WebSocketConfig;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.BorderTextView;
import com.solbetia.xcfd.util.EditTextUtil;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.SimpleTextWatcher;
import com.solbetia.xcfd.util.TimeUtils2;

import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 分享对话框
 */
public class ShareOrderDialog extends Dialog {
    private Context context;
    private OnShareClickListener listener;
    private TextView symbolText, timeText, buyText, priceText, priceHintText, holdHintText, holdText,
            lengthText;
    private BorderTextView goButton;
    private ShareOrder shareOrder;
    private EditText contentInput;
    /**
     * Caption pool; show() places one entry, chosen at random, as the input hint, and onGoClick
     * shares that hint when the user types nothing.
     */
    private String[] hints = new String[]{"这波行情，我来掌控", "高手都是这么玩的", "掐指一算，这波稳了", "发零花钱了，还不跟上？", "队形排好，领个饭钱", "神单给你，富贵在天",
            "又发现一条发财致富的新道路！", "大神做单，带你吃肉", "神单在手，赚钱你有", "臣民们，膜拜我给的神单吧~", "神单一出，谁与争锋", "传说发家致富由此开始！", "跟我干一票，明天有肉吃", "老夫掐指一算，不是买就是卖", "一单在手，天下我有", "背着你偷偷暴富"};
    private Random random;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    public ShareOrderDialog(Context context, OnShareClickListener listener) {
        this(context, R.style.DialogStyle, listener);
    }

    public ShareOrderDialog(Context context, int themeResId, OnShareClickListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
        // The layout params are MATCH_PARENT width and WRAP_CONTENT height, so the dialog spans
        // the window width and sizes to its content.
        setContentView(LayoutInflater.from(context).inflate(R.layout.share_order_dialog_layout, null), new ViewGroup.LayoutParams(-1, -2));
        setCanceledOnTouchOutside(true);
        initViews();
        bindClickListener();
    }

    private void bindClickListener() {
        goButton.setOnClickListener(this::onGoClick);
    }

    /**
     * Does nothing until both a listener and an order from createShareOrder exist, so clicking
     * before an order is built neither shares nor dismisses.
     */
    private void onGoClick(View v) {
        if (listener == null) return;
        if (shareOrder == null) return;
        String content = contentInput.getText().toString();
        // Text of only spaces counts as non-empty here, so it is shared as an empty string after
        // trim instead of falling back to the hint.
        if (!TextUtils.isEmpty(content)) {
            shareOrder.shareContent = content.trim();
        } else {
            shareOrder.shareContent = contentInput.getHint().toString();
        }
        listener.onShareClick(shareOrder);
        dismiss();
    }

    private void initViews() {
        random = new Random();
        symbolText = (TextView) findViewById(R.id.sodl_tv_symbol);
        timeText = (TextView) findViewById(R.id.sodl_tv_time);
        buyText = (TextView) findViewById(R.id.sodl_tv_buy);
        priceText = (TextView) findViewById(R.id.sodl_tv_price);
        priceHintText = (TextView) findViewById(R.id.sodl_tv_pricehint);
        holdHintText = (TextView) findViewById(R.id.sodl_tv_holdhint);
        holdText = (TextView) findViewById(R.id.sodl_tv_hold);
        goButton = (BorderTextView) findViewById(R.id.sodl_btv_go);
        contentInput = (EditText) findViewById(R.id.et_content);
        lengthText = (TextView) findViewById(R.id.tv_content_length);
        // The live counter is attached only when the input declares a positive max length;
        // otherwise lengthText is never updated.
        int maxLength = EditTextUtil.getMaxLength(contentInput);
        if (maxLength > 0) {
            contentInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    // Displays typed length against the limit, e.g. 12 characters with a limit of
                    // 50 gives "12/50".
                    lengthText.setText(NumberFormatUtil.formatOrDash(s.length() + "/" + maxLength));
                }
            });
        }
    }

    @Override
    public void show() {
        super.show();
        if (contentInput != null && random != null) {
            // A new hint is drawn on every show, so reopening the dialog can offer a different
            // default caption.
            contentInput.setHint(hints[random.nextInt(hints.length)]);
        }
    }

    @Override
    public void dismiss() {
        // Clearing the text on dismiss means the next show starts empty and falls back to the new
        // random hint.
        if (contentInput != null) {
            contentInput.setText("");
        }
        super.dismiss();
    }

    /**
     * 最新订单分享
     *
     * @param context 上下文
     */
    public boolean shareLatestOrder(Context context) {
        // Topic id 0 marks a share that is not tied to a chat topic.
        return shareLatestOrderAt(context, 0L);
    }

    public boolean shareLatestOrderAt(Context context, long topicId) {
        // The share event is tracked before the empty check, so it fires even when there is no
        // position to share.
        EventTracker.trackChatroomShare(context);
        List<WildDogDataModel.Holds> holds = AccountSummary.getAccountData().holds;
        if (!ObjectUtils.isEmpty(holds)) {
            // Sorts the hold list in place so the newest hold is at index 0; returns true only
            // when a hold was found and shown.
            Collections.sort(holds, ShareOrderDialog::compareHolds);
            createShareOrder(holds.get(0), topicId);
            return true;
        } else {
            StaticToast.showLong(context.getString(R.string.no_share_order));
        }
        return false;
    }

    /**
     * Returns 0 when time and price are both equal. Ties between such entries keep their existing
     * relative order.
     */
    private static int compareHolds(WildDogDataModel.Holds holds1, WildDogDataModel.Holds holds2) {
        // 按更新时间降序排列
        if (holds2.lastUpdateTime != holds1.lastUpdateTime) {
            // Newer time sorts first: for holds1 at 3 and holds2 at 5, 3 < 5 returns 1, placing
            // holds1 after holds2.
            return holds1.lastUpdateTime < holds2.lastUpdateTime ? 1 : -1;
        }
        // 如果更新时间也一致，按价格降序排列
        return Double.compare(holds2.price, holds1.price);
    }

    private void createShareOrder(WildDogDataModel.Holds holds, long topicId) {
        ShareOrder order = new ShareOrder();
        order.userId = AccountSummary.getAccountData().accountID;
        order.orderId = null;
        order.symbol = holds.symbol;
        order.symbolzh = WebSocketConfig.getCnName(holds.symbol);
        // Positive quantity means buy (1); zero or negative quantity is stored as sell (2).
        order.buy = holds.qty > 0 ? 1 : 2;
        order.avgPrice = holds.avg_px;
        order.timestamp = holds.lastUpdateTime;
        order.precision = WebSocketConfig.getPc(holds.symbol);
        order.mFromTopicId = topicId;
        double rate = AccountSummary.getRateToUsd(order.symbol);
        // Margin value in USD is avg price × USD rate × |real qty| ÷ leverage, e.g. 100 × 1 × 2 ÷
        // 10 = 20.
        double vol = MathUtils.divide(MathUtils.multiply(MathUtils.multiply(holds.avg_px, rate), Math.abs(holds.getRealQty())), holds.leverage);
        double totalVol = AccountSummary.getAccountData().getAccounValue();
        // Share of account value held by this position, e.g. 20 ÷ 200 = 0.1, which
        // showOrderDetails renders as a percentage.
        double totalVol1 = MathUtils.divide(vol, totalVol);
        order.holdRatio = totalVol1;
        // The order is stored before showOrderDetails validates it, so it stays set and can be
        // shared even if the display checks return early.
        shareOrder = order;
        showOrderDetails(order.symbol, order.avgPrice, order.timestamp, order.buy, order.holdRatio);
    }

    private void showOrderDetails(@NonNull String symbol, double avgPrice, long lastUpdateTime,
                                  int buy, double holdRatio) {
        symbol = symbol.replace("/", "");// 将/去掉，计算精度要用到
        // On a non-positive price or an implausibly small timestamp, a toast is shown and the
        // labels keep their previous values.
        if (avgPrice <= 0) {
            StaticToast.showLong("成本价设置错误");
            return;
        }
        if (lastUpdateTime <= 1000000) {
            StaticToast.showLong("时间设置错误");
            return;
        }
        String price = NumberFormatUtil.formatDecimal(WebSocketConfig.getPc(symbol),avgPrice);
        // The ratio is scaled to percent and formatted with precision 2, e.g. 0.1 becomes 10 and
        // then gets a "%" suffix.
        String holdRatioStr = NumberFormatUtil.formatDecimal(2,(holdRatio * 100)) + "%";
        String date = TimeUtils2.formatTime(lastUpdateTime);
        symbolText.setText(WebSocketConfig.getCnName(symbol));
        priceText.setText(price);
        timeText.setText(date);
        holdText.setText(holdRatioStr);
        // Only buy code 1 shows 买 in the theme color; any other code shows 卖 in green.
        if (buy == 1) {
            buyText.setText("买");
            buyText.setTextColor(getContext().getResources().getColor(R.color.theme_color));
        } else {
            buyText.setText("卖");
            buyText.setTextColor(getContext().getResources().getColor(R.color.green));
        }
    }

    /**
     * Receives the order built from the newest hold, with shareContent already filled from the
     * input or hint.
     */
    public interface OnShareClickListener {
        void onShareClick(@Nullable ShareOrder shareOrder);
    }
}
