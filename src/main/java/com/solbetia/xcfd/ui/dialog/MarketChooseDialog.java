/*
 * Bottom sheet offering four market categories. Each category button passes a fixed type string to
 * the listener, and cancel closes the sheet. Views are bound through BaseDialog's initView hook
 * during the super constructor, and the listener is assigned afterward. This works because the
 * click handlers read the field only when tapped.
 */
package com.solbetia.xcfd.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solbetia.app.R;

public class MarketChooseDialog extends BaseDialog {

  private TextView titleText;
  private TextView forexText;
  private TextView goodsText;
  private TextView indexText;
  private TextView usText;
  private TextView cancelText;
  OnMarketSelectListener listener;

  public MarketChooseDialog(Context context, OnMarketSelectListener listener) {
    // A theme of 0 makes BaseDialog fall back to its default style.
    this(context, 0, listener);
  }

  public MarketChooseDialog(Context context, int theme, OnMarketSelectListener listener) {
    super(context, theme);
    this.listener = listener;
  }

  /**
   * Called from BaseDialog's constructor, before this class's listener field is set.
   */
  @Override protected void initView() {
    bindViews();
    initListeners();
  }

  private void initListeners() {
    cancelText.setOnClickListener(this::onCancelClick);
    forexText.setOnClickListener(this::onForexClick);
    goodsText.setOnClickListener(this::onGoodsClick);
    indexText.setOnClickListener(this::onIndexClick);
    usText.setOnClickListener(this::onUsClick);
  }

  private void onCancelClick(View view) {
    dismiss();
  }

  private void onForexClick(View view) {
    notifySelected("TYPE_FOREX");
  }

  private void onGoodsClick(View view) {
    notifySelected("TYPE_GOODS");
  }

  private void onIndexClick(View view) {
    notifySelected("TYPE_INDEX");
  }

  private void onUsClick(View view) {
    notifySelected("TYPE_US");
  }

  /**
   * Choosing a market does not close the dialog, and a null listener makes the tap a no-op.
   */
  private void notifySelected(String marketType) {
    if (listener != null) {
      listener.onClick(marketType);
    }
  }

  private void bindViews() {
    // titleText is bound, but nothing here changes it.
    titleText = (TextView) findViewById(R.id.dcml_tv_title);
    forexText = (TextView) findViewById(R.id.dcml_tv_forex);
    goodsText = (TextView) findViewById(R.id.dcml_tv_goods);
    indexText = (TextView) findViewById(R.id.dcml_tv_index);
    usText = (TextView) findViewById(R.id.dcml_tv_us);
    cancelText = (TextView) findViewById(R.id.dcml_tv_cancel);
  }

  @Override protected int getLayoutId() {
    return R.layout.dialog_choose_market_layout;
  }

  public interface OnMarketSelectListener {
    void onClick(String marketType);
  }
}
