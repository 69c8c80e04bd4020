/*
 * Shows the trade unit setting (quantity or US dollar) and lets the user switch it through a
 * dialog. The setting lives in the cache under "TRADE_SETTING": getTradeSetting reads it, falling
 * back to quantity mode when nothing is stored, and saveTradeSetting writes it back. onCreate
 * binds the views and listeners and then calls refreshTradeSetting, so the label is filled before
 * first display. A choice in the dialog runs saveUnitMode, which stores the new flag and
 * refreshes. Each refresh also posts the setting on RxBus, so any screens listening get the
 * current unit.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.TradeSetting;
import com.solbetia.xcfd.ui.dialog.TradeSettingDialog;
import com.solbetia.xcfd.util.CacheUtils;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.RxBus;

/**
 * 交易设置
 */

public class TradeSettingActivity extends ExtendBaseActivity {

  private FrameLayout topLayout;
  private ImageButton backButton;
  private TextView titleText;
  private TextView subtitleText;

  /**
   * 交易单位
   */
  private FrameLayout tradeSettingContainer;
  private TextView tradeSettingText;

  /**
   * 弹窗
   */
  private TradeSettingDialog settingDialog;

  @Nullable
  public static TradeSetting getTradeSetting() {
    // A missing entry gives null here. A stored object is cast to TradeSetting, so the cache must
    // only hold that type under this key.
    Object obj = CacheUtils.getCache().getSerializable("TRADE_SETTING");
    TradeSetting model = null;
    if (obj != null) model = (TradeSetting) obj;
    // First run or cleared cache: a new setting is built with isNums true, so quantity is the
    // default unit.
    if (model == null) {
      model = new TradeSetting();
      model.isNums = true;
    }
    return model;
  }

  public static void saveTradeSetting(@NonNull TradeSetting tradeSetting) {
    CacheUtils.getCache().put("TRADE_SETTING", tradeSetting);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_trade_setting);
    initViews();
    initListeners();
    refreshTradeSetting();
  }

  private void initViews() {
    findViews();
    initTitle();
  }

  /**
   * 刷新交易设置
   */
  private void refreshTradeSetting() {
    TradeSetting setting = getTradeSetting();
    if (setting == null) return;
    // isNums true shows "数量" (quantity). false shows "美元" (US dollar).
    if (setting.isNums) {
      tradeSettingText.setText("数量");
    } else {
      tradeSettingText.setText("美元");
    }
    // Re-saving writes the default into the cache on a first run. Posting after the save means
    // subscribers that read the cache see the same value.
    saveTradeSetting(setting);
    RxBus.getInstance().post(setting);
  }

  private void initListeners() {
    backButton.setOnClickListener(this::onBackClick);
    tradeSettingContainer.setOnClickListener(this::showSettingDialog);
  }

  private void onBackClick(View view) {
    finish();
  }

  private void showSettingDialog(View view) {
    // The dialog is built lazily on the first tap and then reused, so the item listeners are
    // attached only once.
    if (settingDialog == null) {
      settingDialog = new TradeSettingDialog(mContext);
      settingDialog.getNumsText().setOnClickListener(this::onQuantityClick);
      settingDialog.getUsdText().setOnClickListener(this::onCurrencyClick);
    }
    settingDialog.show();
  }

  private void onQuantityClick(View view) {
    saveUnitMode(true);
    settingDialog.dismiss();
  }

  private void onCurrencyClick(View view) {
    saveUnitMode(false);
    settingDialog.dismiss();
  }

  /**
   * 保存模式
   */
  private void saveUnitMode(boolean isNums) {
    // The choice is tracked before it is stored, even when it matches the current mode.
    EventTracker.trackTradeSetting(mContext, isNums);

    TradeSetting setting = getTradeSetting();
    if (setting == null) return;
    setting.isNums = isNums;
    // refreshTradeSetting then reloads this stored value, updates the label and broadcasts it.
    saveTradeSetting(setting);
    refreshTradeSetting();
  }

  private void initTitle() {
    titleText.setText("交易设置");
  }

  private void findViews() {
    topLayout = (FrameLayout) findViewById(R.id.layout_top);
    backButton = (ImageButton) findViewById(R.id.ibtn_back);
    titleText = (TextView) findViewById(R.id.tv_title);
    subtitleText = (TextView) findViewById(R.id.tv_subtitle);

    tradeSettingContainer = (FrameLayout) findViewById(R.id.ats_fl_tradeSetting);
    tradeSettingText = (TextView) findViewById(R.id.ats_tv_tradeSetting);

  }
}
