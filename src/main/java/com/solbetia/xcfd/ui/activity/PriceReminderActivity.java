/*
 * Shows a screen where a logged-in user sets or clears price alerts above and below a product's
 * current price. The screen starts with `initViews`, which binds the views, wires four linked text
 * watchers and two seek bars, and then calls `loadData`. `loadData` sends two requests in
 * parallel: one for the product's price and precision, and one for any saved alert. Whichever
 * answer arrives second copies the saved alert into the inputs. Confirm checks the two prices
 * against the derived limits and posts them, and `submitHandler` sets a result code and closes the
 * screen.
 */
package com.solbetia.xcfd.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.callback.ProgressListener;
import com.solbetia.xcfd.net.api.AppApi;
import com.solbetia.xcfd.net.api.ProductApi;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ProductsInfoModel;
import com.solbetia.xcfd.model.SubscribePricesModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.SimpleTextWatcher;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.IntentExtras;

import java.util.HashMap;
import java.util.Map;

/**
 * Each rise or drop price field is paired with a percentage field and a seek bar. Editing any one
 * of them rewrites its partner, and an out-of-range value turns both backgrounds red.
 */
public class PriceReminderActivity extends BaseActivity {


    /**
     * Request body for `createOrUpdateSubscribePrice`. It always holds product_id, and confirm
     * adds or removes the two price keys. It lives as long as the activity, so keys from an
     * earlier confirm stay until they are overwritten or removed.
     */
    private Map<String, Object> params = new HashMap<>();
    private EditText risePriceInput;
    private EditText riseRateInput;
    private EditText dropRateInput;
    private EditText dropPriceInput;
    /**
     * Stays 0 until product info arrives, and the subscription callback reads it as a "product
     * loaded" flag. Every watcher divides by it or multiplies by it.
     */
    private double currentPrice = 0D;
    /**
     * Set to 1.5 times the current price, rounded to the product precision. For example, 12.34 at
     * precision 2 gives 18.51.
     */
    private double upperLimit;
    /**
     * Set to 0.5 times the current price, rounded to the product precision, so 12.34 gives 6.17.
     * Confirm checks drop prices against this value.
     */
    private double lowerLimit;
    private UserModel currentUser;
    private SeekBar riseSeekBar;
    private SeekBar dropSeekBar;
    private TextView riseLabel;
    private TextView dropLabel;
    /**
     * Pixel width of the price text on the labels, measured once the price is known.
     */
    private int labelWidth;
    /**
     * Start offset that puts the centre of a label over the seek bar start. The seek bar handlers
     * add to it as they move the labels.
     */
    private int labelPaddingStart;
    /**
     * Pixel length that a label slides across, from 0 to full seek progress.
     */
    private int seekBarWidth;
    private TextView productSymbolView;
    private TextView productNameView;
    private TextView currentPriceView;
    /**
     * Number of decimal places for prices. It stays 2 until the product answer replaces it.
     */
    private int precision = 2;
    /**
     * Set only when a saved alert filled an input. With it set, confirm with both fields empty
     * still submits so the server clears the alert.
     */
    private boolean hasExistingAlert = false;
    /**
     * Shown when the user enters a valid price while app notifications are turned off. Its only
     * button closes the screen.
     */
    private SmallAlertDialog notificationDialog;

    /**
     * When present, `loadData` looks the product up by this symbol instead of by id.
     */
    String symbol;
    private Drawable errorBackground;
    private Drawable normalBackground;
    private String productId;
    /**
     * The rise and drop texts captured at confirm. `submitHandler` reads them later to choose the
     * result code.
     */
    private String riseText;
    private String dropText;
    /**
     * The first saved alert returned for this product, or null if there is none.
     */
    private SubscribePricesModel.SubscribePrice subscribePrice;

    /**
     * A nonzero requestCode starts the screen for a result, and the caller then gets 2 or -2 from
     * `submitHandler`. A requestCode of 0 starts it without expecting a result.
     */
    public static void start(Activity activity, String productId, String symbol, int requestCode) {
        Intent intent = new Intent(activity, PriceReminderActivity.class);
        intent.putExtra("id", productId);
        intent.putExtra("KEY_SYMBOL", symbol);
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Passes a null symbol, so `loadData` takes the lookup by product id.
     */
    public static void start(Activity activity, String productId, int requestCode) {
        start(activity,productId,null,requestCode);
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.price_reminder_layout);
        initViews();
    }

    /**
     * Reads the extras and binds everything. With an empty product id or no logged-in user, it
     * shows a toast and returns before any listener is attached or any data is requested.
     */
    private void initViews() {
        productId = IntentExtras.getStringExtra(getIntent(), "id");
        symbol = IntentExtras.getStringExtra(getIntent(),"KEY_SYMBOL");
        // Stored before the emptiness check, so the key is present in every submitted body.
        params.put("product_id", productId);
        if (TextUtils.isEmpty(productId)) {
            StaticToast.showShort("参数错误");
            return;
        }

        currentUser = getCurrentUser();
        if (currentUser == null) {
            StaticToast.showShort(getString(R.string.try_again_after_login));
            return;
        }
        TextView title= (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.remind_set);
        findViewById(R.id.tv_close).setOnClickListener(clickListener);
        findViewById(R.id.confirm).setOnClickListener(clickListener);

        // The watchers switch between these two drawables to mark a price and its rate as out of
        // range or valid.
        errorBackground = SkinManager.getSkinDrawable(mContext, R.drawable.shape_rectangle_no_corners_color_red_skin);
        normalBackground = SkinManager.getSkinDrawable(mContext, R.drawable.shape_rectangle_no_corners_skin);

        productNameView = (TextView) findViewById(R.id.tv_product_name);
        productSymbolView = (TextView) findViewById(R.id.tv_product_symbol);
        currentPriceView = (TextView) findViewById(R.id.tv_current_price);

        risePriceInput = (EditText) findViewById(R.id.edit_rise_price);
        riseRateInput = (EditText) findViewById(R.id.edit_rise_rate);
        dropPriceInput = (EditText) findViewById(R.id.edit_drop_price);
        dropRateInput = (EditText) findViewById(R.id.edit_drop_rate);
        riseLabel = (TextView) findViewById(R.id.tv_rise_price);
        dropLabel = (TextView) findViewById(R.id.tv_drop_price);
        riseSeekBar = (SeekBar) findViewById(R.id.seekbar_rise_price);
        dropSeekBar = (SeekBar) findViewById(R.id.seekbar_drop_price);
        // Must run after the inputs and seek bars are found, because it attaches listeners to
        // them.
        setupWatchers();
        notificationDialog = new SmallAlertDialog(mActivity);
        notificationDialog.setCancelable(false);
        notificationDialog.setCanceledOnTouchOutside(false);
        notificationDialog.setTitle(getString(R.string.prompt_message));
        notificationDialog.setMessage(getString(R.string.app_notification_is_rejected));
        // The dialog cannot be cancelled by back or an outside touch, so this button, which closes
        // the screen, is the only way out.
        notificationDialog.setSure(getString(R.string.i_know),this::onCloseClick);
        // Runs last because both callbacks write into the views bound above.
        loadData();
    }

    private void onCloseClick(View view) {
        hideKeyboard();
        finish();
    }

    /**
     * The two requests are independent and may return in either order. The checks on
     * `currentPrice` and `subscribePrice` in the two callbacks make the saved alert fill the
     * inputs exactly once, after both have arrived.
     */
    private void loadData() {
        if (symbol != null) {
            addCall(ProductApi.getProductDetail("",symbol,productInfoHandler));
        } else {
            addCall(ProductApi.getProductInfo("", productId, productInfoHandler));
        }
        if (getCurrentUser() != null) {
            addCall(AppApi.getSubscribePriceByProduct(getCurrentUser().authentication_token, productId, new ResponseCallback<SubscribePricesModel>() {
                @Override
                public void onResp(SubscribePricesModel model, HeaderModel header) {
                    if (isFinishing()) {
                        return;
                    }
                    // Only the first saved alert is used. Filling waits for a nonzero current
                    // price, because the watchers fired by `fillExistingAlert` divide by it.
                    if (header.success && model != null) {
                        if (model.subscribe_prices != null && model.subscribe_prices.size() > 0) {
                            subscribePrice = model.subscribe_prices.get(0);
                            if (currentPrice != 0) {
                                fillExistingAlert();
                            }
                        }
                    }

                }
            }));
        }
    }

    /**
     * Setting the text fires the price watchers, so the rate fields and the background colours
     * update as if the user had typed. The cursor is then moved to the end of each field.
     */
    private void fillExistingAlert() {
        if (!TextUtils.isEmpty(subscribePrice.greater_than_price)) {
            risePriceInput.setText(subscribePrice.greater_than_price);
            hasExistingAlert = true;
            risePriceInput.setSelection(risePriceInput.length());
        }
        if (!TextUtils.isEmpty(subscribePrice.less_than_price)) {
            dropPriceInput.setText(subscribePrice.less_than_price);
            hasExistingAlert = true;
            dropPriceInput.setSelection(dropPriceInput.length());
        }
    }

    /**
     * Builds four watchers in two pairs, rise price with rise rate and drop price with drop rate.
     * Each one rewrites its partner field, and the seek bar listeners feed the price fields
     * through the same path.
     */
    private void setupWatchers() {
        risePriceWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String input = risePriceInput.getText().toString();
                // 防止触发联动
                riseRateInput.removeTextChangedListener(riseRateWatcher);
                if (!TextUtils.isEmpty(input)) {
                    // Text that starts with "." or "-" is wiped. This watcher is detached during
                    // the wipe so that clearing its own field does not call it again.
                    if (StringUtils.startsWithAny(input, ".", "-")) {
                        // 移除监听,防止联动
                        risePriceInput.removeTextChangedListener(risePriceWatcher);
                        risePriceInput.setText("");
                        riseRateInput.setText("");
                        risePriceInput.addTextChangedListener(risePriceWatcher);
                        risePriceInput.setBackground(normalBackground);
                        riseRateInput.setBackground(normalBackground);
                    } else {
                        double value = NumberUtils.toDouble(input);
                        // Rate is the percent above the current price. For example, current 100
                        // and input 110 give a rate of 10 with two decimals.
                        riseRateInput.setText(NumberFormatUtil.formatDecimal(2, (value - currentPrice) / currentPrice * 100));
                        // A rise price is valid only above the current price and at most
                        // `upperLimit`. For a current price of 100, that is above 100 and up to
                        // 150.
                        if (value <= currentPrice || value > upperLimit) {
                            risePriceInput.setBackground(errorBackground);
                            riseRateInput.setBackground(errorBackground);
                        } else {
                            risePriceInput.setBackground(normalBackground);
                            riseRateInput.setBackground(normalBackground);
                        }
                    }
                } else {
                    riseRateInput.setText("");
                    risePriceInput.setBackground(normalBackground);
                    riseRateInput.setBackground(normalBackground);
                }
                riseRateInput.addTextChangedListener(riseRateWatcher);
            }
        };

        dropPriceWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String input = dropPriceInput.getText().toString();
                // 防止触发联动
                dropRateInput.removeTextChangedListener(dropRateWatcher);
                if (!TextUtils.isEmpty(input)) {
                    if (StringUtils.startsWithAny(input, ".", "-")) {
                        // 移除监听,防止联动
                        dropPriceInput.removeTextChangedListener(dropPriceWatcher);
                        dropPriceInput.setText("");
                        dropRateInput.setText("");
                        dropPriceInput.addTextChangedListener(dropPriceWatcher);
                        dropPriceInput.setBackground(normalBackground);
                        dropRateInput.setBackground(normalBackground);
                    } else {
                        double value = NumberUtils.toDouble(input);
                        // Rate is the percent below the current price. For example, current 100
                        // and input 80 give 20.
                        dropRateInput.setText(NumberFormatUtil.formatDecimal(2, (currentPrice - value) / currentPrice * 100));
                        // A drop price is valid only below the current price and at least half of
                        // it, using the unrounded half rather than `lowerLimit`.
                        if (value >= currentPrice || value < currentPrice * 0.5D) {
                            dropPriceInput.setBackground(errorBackground);
                            dropRateInput.setBackground(errorBackground);
                        } else {
                            dropPriceInput.setBackground(normalBackground);
                            dropRateInput.setBackground(normalBackground);
                        }
                    }
                } else {
                    dropRateInput.setText("");
                    dropPriceInput.setBackground(normalBackground);
                    dropRateInput.setBackground(normalBackground);
                }
                dropRateInput.addTextChangedListener(dropRateWatcher);
            }
        };

        riseRateWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String input = riseRateInput.getText().toString();
                // 防止触发联动
                risePriceInput.removeTextChangedListener(risePriceWatcher);
                if (!TextUtils.isEmpty(input)) {
                    if (StringUtils.startsWithAny(input, ".", "-")) {
                        // 移除监听,防止联动
                        riseRateInput.removeTextChangedListener(riseRateWatcher);
                        riseRateInput.setText("");
                        risePriceInput.setText("");
                        riseRateInput.addTextChangedListener(riseRateWatcher);
                        risePriceInput.setBackground(normalBackground);
                        riseRateInput.setBackground(normalBackground);
                    } else {
                        double value = NumberUtils.toDouble(input);
                        // Converts the rate back into a price at the product precision. For
                        // example, rate 10 with current 100 gives 110.
                        risePriceInput.setText(NumberFormatUtil.formatDecimal(precision, (value / 100 + 1) * currentPrice));
                        // Rates above 0 and up to 50 are valid, which matches the 1.5x upper limit
                        // on prices.
                        if (value > 50 || value <= 0) {
                            risePriceInput.setBackground(errorBackground);
                            riseRateInput.setBackground(errorBackground);
                        } else {
                            risePriceInput.setBackground(normalBackground);
                            riseRateInput.setBackground(normalBackground);
                        }
                    }
                } else {
                    risePriceInput.setText("");
                    risePriceInput.setBackground(normalBackground);
                    riseRateInput.setBackground(normalBackground);
                }
                risePriceInput.addTextChangedListener(risePriceWatcher);
            }
        };

        dropRateWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String input = dropRateInput.getText().toString();
                // 防止触发联动
                dropPriceInput.removeTextChangedListener(dropPriceWatcher);
                if (!TextUtils.isEmpty(input)) {
                    if (StringUtils.startsWithAny(input, ".", "-")) {
                        // 移除监听,防止联动
                        dropRateInput.removeTextChangedListener(dropRateWatcher);
                        dropRateInput.setText("");
                        dropPriceInput.setText("");
                        dropRateInput.addTextChangedListener(dropRateWatcher);
                        dropPriceInput.setBackground(normalBackground);
                        dropRateInput.setBackground(normalBackground);
                    } else {
                        double value = NumberUtils.toDouble(input);
                        // Re-reads the field text, which parses to the same number as value. Rate
                        // 20 with current 100 gives 80.
                        dropPriceInput.setText(NumberFormatUtil.formatDecimal(precision, (1 - NumberUtils.toDouble(dropRateInput.getText().toString()) / 100) * currentPrice));
                        // Rates above 0 and up to 50 are valid, which matches the 0.5x lower limit
                        // on prices.
                        if (value > 50 || value <= 0) {
                            dropPriceInput.setBackground(errorBackground);
                            dropRateInput.setBackground(errorBackground);
                        } else {
                            dropPriceInput.setBackground(normalBackground);
                            dropRateInput.setBackground(normalBackground);
                        }
                    }
                } else {
                    dropPriceInput.setText("");
                    dropPriceInput.setBackground(normalBackground);
                    dropRateInput.setBackground(normalBackground);
                }
                dropPriceInput.addTextChangedListener(dropPriceWatcher);
            }
        };
        // The watchers are attached only after all four exist, because each one detaches and
        // reattaches the others.
        risePriceInput.addTextChangedListener(risePriceWatcher);
        dropPriceInput.addTextChangedListener(dropPriceWatcher);
        riseRateInput.addTextChangedListener(riseRateWatcher);
        dropRateInput.addTextChangedListener(dropRateWatcher);

        // The fromUser flag is ignored, so any progress change rewrites the price field. The text
        // watchers then update the matching rate field.
        riseSeekBar.setOnSeekBarChangeListener(new ProgressListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onRiseSeekChanged(progress);
            }
        });
        dropSeekBar.setOnSeekBarChangeListener(new ProgressListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onDropSeekChanged(progress);
            }
        });
    }

    /**
     * Progress runs from 0 to 1000, and 1000 means the current price. For example, current 100,
     * lower limit 50 and progress 600 give rate 0.4, so the price is 100 - 50 * 0.4 = 80. The
     * label's end padding grows with the rate, so the label moves toward the start as the price
     * falls.
     */
    private void onDropSeekChanged(int progress) {
        double rate = MathUtils.divide(1000 - progress, 1000);
        double input = rate == 0 ? currentPrice : MathUtils.subtract(currentPrice, MathUtils.multiply(MathUtils.subtract(currentPrice, lowerLimit), rate));
        // The absolute value keeps the written text from starting with "-", which the drop watcher
        // would otherwise wipe.
        String rangeInput = NumberFormatUtil.formatDecimal(precision, Math.abs(input));
        dropLabel.setText(rangeInput);
        dropPriceInput.setText(rangeInput);
        dropLabel.setPadding(0, 0, labelPaddingStart + (int) (rate * seekBarWidth), 0);
    }

    private TextWatcher risePriceWatcher;
    private TextWatcher riseRateWatcher;
    private TextWatcher dropRateWatcher;
    private TextWatcher dropPriceWatcher;

    /**
     * Progress runs from 0 to 1000, and 0 means the current price. For example, current 100, upper
     * limit 150 and progress 400 give 100 + 50 * 0.4 = 120. The label's start padding grows with
     * the rate so the label follows the thumb.
     */
    private void onRiseSeekChanged(int progress) {
        double rate = MathUtils.divide(progress, 1000);
        double input = rate == 0 ? currentPrice : MathUtils.add(currentPrice, MathUtils.multiply(MathUtils.subtract(upperLimit, currentPrice), rate));
        String rangeInput = NumberFormatUtil.formatDecimal(precision, Math.abs(input));
        riseLabel.setText(rangeInput);
        risePriceInput.setText(rangeInput);
        riseLabel.setPadding(labelPaddingStart + (int) (rate * seekBarWidth), 0, 0, 0);
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }


    /**
     * On success it shows a toast. It then sets result -2 when both fields were empty, meaning the
     * alert was cleared. Otherwise it sets result 2 and turns on `product_switch` on the cached
     * user.
     */
    ResponseCallback<BaseModel> submitHandler = new ResponseCallback<BaseModel>() {
        @Override
        public void onResp(BaseModel model, HeaderModel header) {
            handleResult(model, header);
        }

        public void handleResult(BaseModel model, HeaderModel header) {
            if (isFinishing()) {
                return;
            }
            if (header.success && model != null) {
                StaticToast.showShort(getString(R.string.submitted_successfully));
                if (TextUtils.isEmpty(riseText) && TextUtils.isEmpty(dropText)) {
                    setResult(-2);
                } else {
                    if (currentUser != null && !currentUser.product_switch) {
                        currentUser.product_switch = true;
                    }
                    setResult(2);
                }
            }
            // The keyboard is hidden and the screen closed whether or not the request succeeded.
            hideKeyboard();
            finish();
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The close button only closes the screen. Confirm checks the entered prices and
            // submits them.
            switch (v.getId()) {
                case R.id.tv_close:
                    hideKeyboard();
                    finish();
                    break;
                case R.id.confirm:
                    riseText = risePriceInput.getText().toString();
                    dropText = dropPriceInput.getText().toString();
                    if (TextUtils.isEmpty(riseText) && TextUtils.isEmpty(dropText)) {
                        // When both fields are empty, an existing alert is submitted so it gets
                        // cleared on the server. Price keys left by an earlier confirm in this
                        // session are removed, so params holds only product_id.
                        if (hasExistingAlert) {
                            params.remove("greater_than_price");
                            params.remove("less_than_price");
                            if (currentUser != null) {
                                AppApi.createOrUpdateSubscribePrice(
                                        currentUser.authentication_token, params, submitHandler);
                            }
                        } else {
                            // No saved alert exists and nothing was entered, so there is nothing
                            // to send.
                            hideKeyboard();
                            finish();
                        }
                    } else {
                        // An empty or unparseable field gives 0, so a blank rise field takes the
                        // else branch and sends an empty price, which means no rise alert.
                        double riseInput = NumberUtils.toDouble(riseText);
                        if (riseInput > 0) {
                            // Uses the same bounds as the rise watcher. An invalid value stops the
                            // whole submit, including the drop price.
                            if (riseInput <= currentPrice || riseInput > upperLimit) {
                                StaticToast.showLong(getString(R.string.rise_price_input_is_wrong));
                                return;
                            } else {
                                // Stored before the notification check. If notifications are off,
                                // the dialog appears and nothing is sent.
                                params.put("greater_than_price", riseText);
                                if(!NotificationManagerCompat.from(mActivity).areNotificationsEnabled()){
                                    notificationDialog.showDialog();
                                    return;
                                }
                            }

                        } else {
                            params.put("greater_than_price", "");
                        }
                        // Same parsing as the rise field: a blank or unparseable drop field gives
                        // 0 and sends an empty price.
                        double dropInput = NumberUtils.toDouble(dropText);
                        if (dropInput > 0) {
                            // Drop prices must be below the current price and no lower than the
                            // rounded `lowerLimit`.
                            if (dropInput >= currentPrice || dropInput < lowerLimit) {
                                StaticToast.showLong(getString(R.string.decline_price_input_is_wrong));
                                return;
                            } else {
                                params.put("less_than_price", dropPriceInput.getText().toString());
                                if(!NotificationManagerCompat.from(mActivity).areNotificationsEnabled()){
                                    notificationDialog.showDialog();
                                    return;
                                }
                            }
                        } else {
                            params.put("less_than_price", "");
                        }
                        // The body now holds product_id plus both price keys, each with a
                        // validated value or an empty string.
                        if (currentUser != null) {
                            AppApi.createOrUpdateSubscribePrice(
                                    currentUser.authentication_token, params, submitHandler);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the presence of model.product is checked; header.success is ignored. The price is
     * formatted to the product precision and parsed back, so `currentPrice` equals the displayed
     * text.
     */
    private ResponseCallback<ProductsInfoModel> productInfoHandler = new ResponseCallback<ProductsInfoModel>() {
        @Override
        public void onResp(ProductsInfoModel model, HeaderModel header) {
            handleResult(model, header);
        }

        public void handleResult(ProductsInfoModel model, HeaderModel header) {
            if (isFinishing()) {
                return;
            }
            if (model != null && model.product != null) {
                precision = model.product.precision;
                String priceStr = NumberFormatUtil.formatDecimal(precision, model.product.current_price);
                currentPrice = NumberUtils.toDouble(priceStr);
                productNameView.setText(model.product.name);
                productSymbolView.setText(model.product.symbol);
                // Both limits are rounded half up to the precision, so the bounds match what a
                // user can type.
                upperLimit = NumberFormatUtil.roundHalfUp(precision, MathUtils.multiply(currentPrice, 1.5D)).doubleValue();
                lowerLimit = NumberFormatUtil.roundHalfUp(precision, MathUtils.multiply(currentPrice, 0.5D)).doubleValue();
                currentPriceView.setText(priceStr);
                riseLabel.setText(currentPriceView.getText());
                dropLabel.setText(currentPriceView.getText());
                // Measures the price text in pixels so the label can be centred over the thumb.
                labelWidth = (int) (riseLabel.getPaint().measureText(riseLabel.getText().toString()));
                // Puts the label's centre at 46dp from the start.
                labelPaddingStart = DensityUtils.dp2px(46.0F) - labelWidth / 2;
                // The track length that the seek bar handlers scale is the screen width minus 93dp
                // of fixed margins.
                seekBarWidth = DensityUtils.getScreenWidth() - DensityUtils.dp2px(93.0F);
                riseLabel.setPadding(labelPaddingStart, 0, 0, 0);
                dropLabel.setPadding(0, 0, labelPaddingStart, 0);
                // The saved alert arrived first, so it is filled in now that the price is known.
                if (subscribePrice != null) {
                    fillExistingAlert();
                }
            }
        }
    };
}
