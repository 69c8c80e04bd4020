/*
 * Shows a chart screen for one product passed in the Serializable extra "data": its name, symbol
 * and current price in the header, with a KChartLayout chart below. onCreate runs initView before
 * initData because initData writes into the views that initView looks up. The chart is loaded only
 * when the product has a non-empty symbol. That symbol is also stored in the shared
 * Constants.chart_symbol before the chart receives its data.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.ui.widget.kcharts.KChartLayout;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.MathUtil;

public class KChartActivity extends BaseActivity implements View.OnClickListener {

  private ImageButton ibBack;
  private TextView tvProductName;
  private TextView tvProductSymbol;
  private TextView tvCurrentPrice;
  private KChartLayout kChartLayout;

  private Intent intent;
  private ProductModel productModel;
  /**
   * Number of decimal places for the price, taken from the product or set to 2 when the extra is
   * missing.
   */
  private int precision;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setContentView(R.layout.activity_kchart);
    intent = getIntent();
    initView();
    initData();
  }

  private void initData() {
    if (intent != null) {
      productModel = (ProductModel) intent.getSerializableExtra("data");
      if (productModel != null) {
        precision = productModel.precision;
      } else {
        precision = 2;
      }
    }
    if (productModel != null) {
      if (!TextUtils.isEmpty(productModel.name)) {
        tvProductName.setText(productModel.name);
      }
      if (!TextUtils.isEmpty(productModel.symbol)) {
        // Written to the global before loadKChartFragment runs, so chart code that reads
        // Constants.chart_symbol sees this product.
        Constants.chart_symbol = productModel.symbol;
        tvProductSymbol.setText("(" + productModel.symbol + ")");
        loadKChartFragment();
      }
      if (!TextUtils.isEmpty(productModel.current_price)) {
        tvCurrentPrice.setText(MathUtil.doubleLengthFormate(productModel.current_price, precision));
      }
    }
  }

  private void loadKChartFragment() {
    // Reads the extra again instead of using the field. It is the same intent, so the result
    // matches productModel.
    ProductModel productModel = null;
    if (getIntent().getSerializableExtra("data") != null) {
      productModel =
          (ProductModel) getIntent().getSerializableExtra("data");
    }
    if (kChartLayout != null) {
      kChartLayout.setData(productModel);
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ib_back:
        finish();
        break;
    }
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key closes the screen and returns true to consume the event. Other keys get the
    // default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Logger.logDebug("KChartActivity", "onKeyDown: ");
      finish();
    } else {
      return super.onKeyDown(keyCode, event);
    }
    return  true;
  }

  private void initView() {
    ibBack = (ImageButton) findViewById(R.id.ib_back);
    tvProductName = (TextView) findViewById(R.id.tv_product_name);
    tvProductSymbol = (TextView) findViewById(R.id.tv_product_symbol);
    tvCurrentPrice = (TextView) findViewById(R.id.tv_current_price);
    kChartLayout = (KChartLayout) findViewById(R.id.k_chart_layout);
    ibBack.setOnClickListener(this);
  }
}
