/*
 * Level-up dialog that shows a VIP level and the perks read from a list of level models. The
 * constructor inflates the layout, loads the unit strings and binds the views. setLevel then picks
 * a model and fills the text fields, building the daily withdrawal text with formatWithdrawDaily.
 * show and dismiss copy the visible state into AppSettings so other code can check whether this
 * dialog is on screen.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.config.UserLevelsBean;
import com.solbetia.xcfd.ui.activity.LevelActivity;
import com.solbetia.xcfd.ui.widget.BorderTextView;
import com.solbetia.xcfd.util.AppSettings;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.util.List;

public class VipUpDialog extends Dialog {

  private String usdSymbol;
  private String hourUnit;

  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
  }

  private TextView levelText;
  private BorderTextView advanceBonusText;
  private BorderTextView maxDepositText;
  private BorderTextView withdrawDailyText;
  private Context context;

  public VipUpDialog(Context context) {
    this(context, R.style.DialogStyle);
  }

  public VipUpDialog(Context context, int theme) {
    super(context, theme);
    this.setContentView(LayoutInflater.from(context).inflate(R.layout.vip_up_dialog_layout, null),
        new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    // Outside touches don't close the dialog; the detail and close buttons do.
    setCanceledOnTouchOutside(false);
    this.context = context;
    initViews();
    findViewById(R.id.see_detail).setOnClickListener(this::onDetailClick);
    findViewById(R.id.vudl_iv_close).setOnClickListener(this::onCloseClick);
  }

  /**
   * Opens the level screen, then closes the dialog, which also clears the showing flag through the
   * dismiss override.
   */
  private void onDetailClick(View view) {
    context.startActivity(new Intent(context, LevelActivity.class));
    dismiss();
  }

  private void onCloseClick(View view) {
    dismiss();
  }

  private void initViews() {
    hourUnit = context.getString(R.string.hour);
    usdSymbol = context.getString(R.string.usd_symbol);
    levelText = (TextView) findViewById(R.id.tv_level);

    advanceBonusText = (BorderTextView) findViewById(R.id.tv_advance_bonus);
    maxDepositText = (BorderTextView) findViewById(R.id.tv_max_deposit);
    withdrawDailyText = (BorderTextView) findViewById(R.id.tv_withdraw_daily);
  }

  /**
   * A null or empty list leaves every field untouched. The model index is level minus one, capped
   * at the last entry; with 5 models, level 3 reads index 2 and level 9 reads index 4.
   */
  public void setLevel(List<UserLevelsBean> models, int level) {
    if (models == null || models.isEmpty()) {
      return;
    }
    UserLevelsBean model = models.get(Math.min(models.size() - 1, level - 1));
    levelText.setText(String.valueOf(level));
    advanceBonusText.setText(NumberFormatUtil.formatOrDash(usdSymbol + model.advance_bonus));
    // Levels 7 and above show a fixed label instead of an amount.
    maxDepositText.setText(level >= 7 ? "定制" : usdSymbol + model.max_deposit);
    withdrawDailyText.setText(formatWithdrawDaily(level, model.withdraw_daily));
  }

  // Strips the "h"/"d" unit and falls back to a per-level default
  private String formatWithdrawDaily(int level, String withdrawDaily) {
    // null marks "no value given", which selects the per-level default below.
    String withdraw = null;
    if (!TextUtils.isEmpty(withdrawDaily)) {
      // Only one unit is removed: "12h" becomes "12", and a value without "h" has its "d"
      // stripped, so "2d" becomes "2".
      if (withdrawDaily.contains("h")) {
        withdraw = withdrawDaily.replace("h", "");
      } else {
        withdraw = withdrawDaily.replace("d", "");
      }

    }
    // From level 7 upward the number is followed by the localized hour unit; "12h" at level 8
    // gives "12" plus that unit, and an empty input gives "3" plus it.
    if (level >= 7) {
      return (withdraw == null ? "3" : withdraw) + hourUnit;
    }

    // Lower levels use a fixed day suffix. The defaults are 1 for levels 5 and 6, 2 for level 4
    // and 3 for the rest, and "2d" at level 5 gives "2" with the suffix.
    switch (level) {
      case 5:
      case 6:
        return (withdraw == null ? "1" : withdraw) + "天";
      case 4:
        return (withdraw == null ? "2" : withdraw) + "天";
      default:
        return (withdraw == null ? "3" : withdraw) + "天";
    }
  }

  @Override public void show() {
    super.show();
    // The flag is set after super.show, so it turns true only once the base call has returned.
    AppSettings.getInstance().setVipDialogShowing(true);
  }

  @Override public void dismiss() {
    super.dismiss();
    AppSettings.getInstance().setVipDialogShowing(false);
  }

}
