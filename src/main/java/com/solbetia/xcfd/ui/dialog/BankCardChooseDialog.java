/*
 * Shows a bottom-anchored, full-width sheet listing bank cards and reports the card the user taps.
 * The constructor builds the window, the list and the adapter. setBankCards then either fills the
 * list or, for a null or empty list, swaps in a text message through showMessage. The message text
 * and the cancel view share one click handler that dismisses the dialog. An item tap only forwards
 * the card to the listener given in setBankCards and leaves the dialog open.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.model.AccountBankCardModel;
import com.solbetia.xcfd.ui.widget.DividerDecoration;
import com.solbetia.xcfd.util.DensityUtils;

import java.util.List;

/**
 * 选择银行卡的弹窗对话框
 */

public class BankCardChooseDialog extends Dialog implements View.OnClickListener {

  private RecyclerView recyclerView;

  private BankCardAdapter adapter;

  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
  }

  private TextView messageText;
  private String emptyMessage;
  private OnBankChooseListener listener;

  public BankCardChooseDialog(Context context) {
    this(context, R.style.DialogStyle);
  }

  /**
   * Private, so callers go through the one-argument constructor, which fixes the theme. The
   * content is set first because every findViewById below searches that layout.
   */
  private BankCardChooseDialog(@NonNull Context context, @StyleRes int themeResId) {
    super(context, themeResId);
    this.setContentView(R.layout.bank_card_number_choose_dialog);
    Window dialogWindow = this.getWindow();
    assert dialogWindow != null;
    dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
    //调整dialog背景大小
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    lp.gravity = Gravity.BOTTOM;
    setCanceledOnTouchOutside(true);

    // Read once here so setBankCards can show this resource text when it gets no cards.
    emptyMessage = context.getString(R.string.no_bank_card_to_use);
    View cancelView = findViewById(R.id.ib_cancle);
    messageText = (TextView) findViewById(R.id.tv_content);
    recyclerView = (RecyclerView) findViewById(R.id.recycler_View);
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    recyclerView.setHasFixedSize(true);
    // Dividers start 12dp in from the left edge, and none is drawn under the final row.
    recyclerView.addItemDecoration(new DividerDecoration().setLeftInset(DensityUtils.dp2px(12.0F))
        .setDrawLast(false));

    cancelView.setOnClickListener(this);
    messageText.setOnClickListener(this);

    // The adapter starts with no data. Rows arrive through setData in setBankCards, and the
    // adapter is attached to the RecyclerView only there.
    adapter = new BankCardAdapter(getContext(), null, R.layout.item_bank);
    adapter.setOnItemClickListener(this::onBankSelected);
  }

  /**
   * The adapter calls this on each row tap. The holder and position are unused, and nothing is
   * forwarded until setBankCards has stored a listener.
   */
  private void onBankSelected(BaseViewHolder baseViewHolder, int i,
      AccountBankCardModel.AccountBankCards cards) {

    if (listener != null) {
      listener.onBank(cards);
    }
  }

  /**
   * A null or empty list shows the empty message and returns before the listener is stored.
   */
  public void setBankCards(List<AccountBankCardModel.AccountBankCards> bankCards,
      OnBankChooseListener listener) {
    if (bankCards == null || bankCards.isEmpty()) {
      showMessage(emptyMessage);
      return;
    }
    this.listener = listener;
    // Data is handed to the adapter only while no adapter is attached, which holds up to the first
    // non-empty call.
    if (recyclerView.getAdapter() == null) {
      adapter.setData(bankCards);
    }
    recyclerView.setAdapter(adapter);
    messageText.setVisibility(View.GONE);
    recyclerView.setVisibility(View.VISIBLE);
  }

  /**
   * Hides the list. A later non-empty setBankCards call shows it again.
   */
  public void showMessage(String message) {
    messageText.setVisibility(View.VISIBLE);
    messageText.setText(message);
    recyclerView.setVisibility(View.GONE);
  }

  /**
   * The cancel view and the message text both close the dialog; any other id falls through with no
   * action.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ib_cancle:
      case R.id.tv_content:
        dismiss();
        break;
    }
  }

  public interface OnBankChooseListener {
    void onBank(AccountBankCardModel.AccountBankCards cards);
  }

  private class BankCardAdapter extends BaseRecyclerAdapter<AccountBankCardModel.AccountBankCards> {

    BankCardAdapter(Context context, List<AccountBankCardModel.AccountBankCards> mDatas,
        int layoutId) {
      super(context, mDatas, layoutId);
    }

    @Override public void onBindHolder(BaseViewHolder holder, int position,
        AccountBankCardModel.AccountBankCards itemData, Object payload) {

      // A row reads "number(name)" when a name is present, otherwise the number alone; for
      // example, number 6222 with name Foo gives "6222(Foo)".
      if (!TextUtils.isEmpty(itemData.name)) {
        holder.setText(R.id.tv_bank_name, itemData.number + "(" + itemData.name + ")");
      } else {
        holder.setText(R.id.tv_bank_name, itemData.number);
      }
    }
  }
}
