/*
 * Lists the user's executed trades. A TransactionRecordPresenter, built from this activity, loads
 * page 1 as soon as the screen is created, and its pending requests are cancelled when the
 * activity is released.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solbetia.app.R;
import com.solbetia.xcfd.ui.view.TransactionRecordPresenter;

/**
 * 成交记录
 */

public class TransactionRecordActivity extends BaseActivity {


  TransactionRecordPresenter recordView;

  /**
   * Entry point for other screens; only a Context is needed, and no extras are passed.
   */
  public static void launch(Context context) {
    context.startActivity(new Intent(context, TransactionRecordActivity.class));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setContentView(R.layout.activity_transaction_record);

    recordView = new TransactionRecordPresenter(this);
    recordView.loadPage(1);
  }

  @Override
  protected void onRelease() {
    super.onRelease();
    if (recordView != null) recordView.cancelRequests();
  }
}
