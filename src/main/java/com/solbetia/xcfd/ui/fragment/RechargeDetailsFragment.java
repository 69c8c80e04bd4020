/*
 * Shows the payment details of a deposit order passed in as an argument, lets the user copy
 * individual fields to the clipboard, and saves a bundled QR image to the device gallery. The
 * order is read in onCreate, which runs before onCreateView, so initViews can fill the views from
 * it; a null order leaves the amount, rate, coupon and payment-type views as the layout defines
 * them. The complete button opens a reminder dialog whose payment-done button finishes the host
 * activity. Long-pressing the QR image asks for confirmation, then writes the image on an IO
 * thread and toasts on the main thread. onRelease disposes that work and recycles the bitmap.
 */
package com.solbetia.xcfd.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.app.AppConfig;
import com.solbetia.app.R;
import com.solbetia.xcfd.model.ModelDepositOrder;
import com.solbetia.xcfd.ui.activity.RechargeActivity;
import com.solbetia.xcfd.ui.dialog.GuideDialog;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.util.ActivityUtil;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.ui.toast.StaticToast;
import org.apache.commons.lang3.time.DateFormatUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * The fragment is its own click and long-click listener, so onClick and onLongClick tell views
 * apart by the ids wired in initViews.
 */
public class RechargeDetailsFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Holds only the latest save subscription; each saveQrCode call overwrites it, so onRelease
     * disposes just the most recent one.
     */
    Disposable subscription;
    private TextView accountNumberText;
    private TextView remarkText;
    private TextView accountNameText;
    /**
     * Decoded lazily by saveImageToGallery on the IO thread, reused by later saves, and recycled
     * in onRelease.
     */
    private Bitmap qrBitmap;
    public SmallAlertDialog qrSaveDialog;

    private SmallAlertDialog transferReminderDialog;
    /**
     * Set in initViews and used as the toast text for every copy action.
     */
    private String copiedMessage;
    /**
     * Stays null when the fragment has no arguments or no "data" entry, and initViews then skips
     * every order-dependent view.
     */
    ModelDepositOrder.DepositOrder depositOrder;
    private ClipboardManager clipboardManager;
    private TextView payMoneyRmbText;

    /**
     * Storing the order in the arguments bundle under "data" lets the framework recreate the
     * fragment with the same order; onCreate reads it back with the same key.
     */
    public static RechargeDetailsFragment newInstance(ModelDepositOrder.DepositOrder depositOrder) {
        RechargeDetailsFragment fragment = new RechargeDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", depositOrder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            depositOrder = (ModelDepositOrder.DepositOrder) args.getSerializable("data");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View inflate = inflater.inflate(R.layout.fragment_recharge_details, container, false);
        initViews(inflate);
        return inflate;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Both checks are needed because the bitmap exists only after a save was started and the
        // subscription only after saveQrCode ran.
        if (qrBitmap != null) {
            qrBitmap.recycle();
        }
        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive after the activity has gone or started finishing are dropped, since
        // every branch needs the activity for a system service or a dialog.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        switch (v.getId()) {
            // Each copy case fetches the clipboard service on first use, copies the trimmed text
            // currently shown by the matching view, and shows the same toast. For example,
            // tv_remark_copy copies the order's account_number, because initViews puts that value
            // in the remark view.
            case R.id.tv_pay_money_rmb_copy:
                if (clipboardManager == null) {
                    clipboardManager = (ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
                }
                clipboardManager.setText(payMoneyRmbText.getText().toString().trim());
                StaticToast.showShort(copiedMessage);
                break;
            case R.id.tv_account_name_copy:
                if (clipboardManager == null) {
                    clipboardManager = (ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
                }
                clipboardManager.setText(accountNameText.getText().toString().trim());
                StaticToast.showShort(copiedMessage);
                break;
            case R.id.tv_remark_copy:
                if (clipboardManager == null) {
                    clipboardManager = (ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
                }
                clipboardManager.setText(remarkText.getText().toString().trim());
                StaticToast.showShort(copiedMessage);

                break;
            case R.id.tv_alipay_account_copy:
                if (clipboardManager == null) {
                    clipboardManager = (ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
                }
                clipboardManager.setText(accountNumberText.getText().toString().trim());
                StaticToast.showShort(copiedMessage);

                break;
            // The complete button does not close the screen itself; only the cancel button of the
            // reminder dialog does that.
            case R.id.btn_recharge_details_complete:
                showTransferReminder();
                break;
            default:
                break;
        }
    }

    private void showTransferReminder() {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        // The dialog is built and styled once, and later clicks reuse the same instance, so
        // styling changes here affect only the first show.
        if (transferReminderDialog == null) {
            transferReminderDialog = new SmallAlertDialog(getActivity());
            transferReminderDialog.setTitle("线下汇款提醒");
            transferReminderDialog.setTitleSize(18);
            transferReminderDialog.setMessageSize(14);

            transferReminderDialog.setMessage("1.  打开银行客户端\n2.  输入转账金额\n3.  复制对应的转账内容");
            TextView msgView = transferReminderDialog.getMessageView();

            View layoutBottom = transferReminderDialog.getBottomLayout();
            // Fixes the dialog's bottom button bar at 59dp.
            layoutBottom.getLayoutParams().height = DensityUtils.dpToPx(59);

            int topMar = DensityUtils.dpToPx(36);
            int bottomMar = DensityUtils.dpToPx(45);
            ViewGroup.LayoutParams layoutParams = msgView.getLayoutParams();
            // Margins are applied only when the message sits in a LinearLayout. The left margin
            // reuses the 36dp top value.
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).topMargin = topMar;
                ((LinearLayout.LayoutParams) layoutParams).bottomMargin = bottomMar;
                ((LinearLayout.LayoutParams) layoutParams).leftMargin = topMar;
            }
            msgView.setGravity(Gravity.START);
            // Adds 28dp of extra spacing to every line, with the multiplier kept at 1, so the
            // three numbered steps stand well apart.
            msgView.setLineSpacing(DensityUtils.dpToPx(28), 1);
            transferReminderDialog.setTitleColor(ContextCompat.getColor(getActivity(), R.color.color_66));
            transferReminderDialog.setSureText(getString(R.string.back_to_details));
            // The cancel slot carries the payment-done label and finishes the host activity. The
            // sure slot only gets the back-to-details label here.
            transferReminderDialog.setCancel(getString(R.string.payment_successfully), v -> finishActivity(v));

            int dialogBlueColor = ContextCompat.getColor(getActivity(), R.color.dialog_blue);
            transferReminderDialog.setSureColor(dialogBlueColor);
            transferReminderDialog.setCancelColor(dialogBlueColor);
        }
        transferReminderDialog.show();
    }

    private void finishActivity(View v) {
        getActivity().finish();
    }

    /**
     * 初始化View
     */
    private void initViews(View rootView) {
        // Coupon labels and the currency symbol are resolved once, before the coupon description
        // is built from them.
        String usdSymbol = getString(R.string.usd_symbol);
        String usedCouponText = getString(R.string.used_coupon);
        String rechargeCouponText = getString(R.string.recharge_bonus_coupon);
        String usdOffCouponText = getString(R.string.money_off_coupon);
        copiedMessage = getString(R.string.has_been_copied_to_the_clipboard);

        View title = rootView.findViewById(R.id.view_title);
        // The title bar shows only when the host is RechargeActivity; any other host hides it.
        if (getActivity() instanceof RechargeActivity) {
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }
        TextView typeText = (TextView) rootView.findViewById(R.id.tv_account);
        accountNumberText = (TextView) rootView.findViewById(R.id.tv_account_number);
        TextView accountNameCopyText = (TextView) rootView.findViewById(R.id.tv_account_name_copy);
        TextView accountNumberCopyText = (TextView) rootView.findViewById(R.id.tv_alipay_account_copy);
        remarkText = (TextView) rootView.findViewById(R.id.tv_remark);
        TextView remarkCopyText = (TextView) rootView.findViewById(R.id.tv_remark_copy);
        accountNameText = (TextView) rootView.findViewById(R.id.tv_account_name);
        TextView bankAccountNumberText = (TextView) rootView.findViewById(R.id.tv_account_bank);
        View bankLayout = rootView.findViewById(R.id.rl_account_bank);
        TextView rateText = (TextView) rootView.findViewById(R.id.tv_exchange_rate);
        Button completeButton = (Button) rootView.findViewById(R.id.btn_recharge_details_complete);
        View qrLayout = rootView.findViewById(R.id.rl_qr_code);
        ImageView qrCodeView = (ImageView) rootView.findViewById(R.id.iv_qr_code);
        payMoneyRmbText = (TextView) rootView.findViewById(R.id.tv_pay_money_rmb);
        TextView payMoneyRmbCopyText = (TextView) rootView.findViewById(R.id.tv_pay_money_rmb_copy);
        TextView payUsdText = (TextView) rootView.findViewById(R.id.tv_to_the_account_money_usd);
        TextView couponsText = (TextView) rootView.findViewById(R.id.tv_use_coupon);

        payMoneyRmbCopyText.setOnClickListener(this);
        accountNameCopyText.setOnClickListener(this);
        remarkCopyText.setOnClickListener(this);
        accountNumberCopyText.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        qrCodeView.setOnLongClickListener(this);

        if (depositOrder != null) {
            remarkText.setText(depositOrder.account_number);
            // The rate is formatted to four decimals and the currency-pair suffix is appended
            // before the result goes through formatOrDash.
            rateText.setText(NumberFormatUtil.formatOrDash(NumberFormatUtil.formatDecimal(4, depositOrder.usd_rate)
                    + getString(R.string.rmb_and_usd)));
            payMoneyRmbText.setText(NumberFormatUtil.formatDecimal(2, depositOrder.actually_cny_paid));
            // The credited USD amount is amount plus bonus, rounded to two places. For example, an
            // amount of 100 and a bonus of 5 give 105, shown with two decimals.
            payUsdText.setText(NumberFormatUtil.formatDecimal(2,
                    MathUtils.round(MathUtils.add(depositOrder.amount, depositOrder.bonus), 2)));
            if (depositOrder.coupon != null || depositOrder.reduction_coupon != null) {
                String couponContext = "";
                // With both coupons, the reduction coupon comes first with the currency symbol and
                // the recharge coupon follows as a percentage, joined by "、". For example, a
                // reduction of 10 and a coupon of 5 read "<used> :  <off>$10、<bonus>5%".
                if (depositOrder.coupon != null && depositOrder.reduction_coupon != null) {
                    couponContext = usedCouponText + " :  " + usdOffCouponText + usdSymbol + depositOrder.reduction_coupon.amount + "、"
                            + rechargeCouponText + depositOrder.coupon.amount + "%";
                } else {
                    // In this branch exactly one coupon is non-null, so only one of the two
                    // assignments below runs.
                    if (depositOrder.coupon != null) {
                        couponContext = usedCouponText + " :  " + rechargeCouponText + depositOrder.coupon.amount + "%";
                    }
                    if (depositOrder.reduction_coupon != null) {
                        couponContext = usedCouponText + " :  " + usdOffCouponText + usdSymbol + depositOrder.reduction_coupon.amount;
                    }
                }
                couponsText.setText(couponContext);
                couponsText.setVisibility(View.VISIBLE);
            } else {
                couponsText.setVisibility(View.GONE);
            }


            // The Alipay type shows the QR code and the guide dialog. The bank type shows the bank row.
            // Any other value leaves both visibilities as set in the layout.
            if (depositOrder.payment_type == AppConfig.PAYMENT_TYPE_ALIPAY) {
                // The guide dialog is shown again whenever the view is created for an Alipay
                // order, including after the fragment's view is recreated.
                new GuideDialog(getActivity()).show();
                typeText.setText(R.string.alipy);
                accountNumberText.setText(R.string.alipay_account);
                bankLayout.setVisibility(View.GONE);
                qrLayout.setVisibility(View.VISIBLE);
            } else if (depositOrder.payment_type == AppConfig.PAYMENT_TYPE_ALLINPAY_BANK) {
                typeText.setText(R.string.withdrawal_account);
                accountNumberText.setText(R.string.bank_account);
                bankLayout.setVisibility(View.VISIBLE);
                qrLayout.setVisibility(View.GONE);
            }
        }
        // The account name and bank always come from fixed resources, whatever the order says and
        // even when it is null.
        accountNameText.setText(R.string.company_name);
        bankAccountNumberText.setText(R.string.company_account_bank);
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            // The save prompt is built on the first long-press and reused afterwards. Confirming
            // it leads to saveQrCode through onSaveQrConfirmed.
            case R.id.iv_qr_code:
                if (qrSaveDialog == null) {
                    qrSaveDialog = new SmallAlertDialog(getActivity());
                    qrSaveDialog.setTitle(getString(R.string.prompt));
                    qrSaveDialog.setMessage(getString(R.string.is_save_qr_code));
                    qrSaveDialog.setSure(getString(R.string.save), v1 -> onSaveQrConfirmed(v1));
                    qrSaveDialog.setCancelText(getString(R.string.cancel));
                }
                qrSaveDialog.showDialog();
                break;
            default:
                break;
        }
        // Returning false reports the long-press as not consumed, even after the dialog has been
        // shown.
        return false;
    }

    private void onSaveQrConfirmed(View v) {
        saveQrCode();
    }

    /**
     * 保存二维码
     */
    @SuppressLint("SdCardPath")
    public void saveQrCode() {
        // This returns early when the activity is gone, so the saveQrCode call from
        // onRequestPermissionsResult does nothing in that state.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The gallery insert runs on an IO thread. The result is observed on the main thread
        // because the toast and broadcast in onImageSaved need it. The emitter is raw, so the
        // emitted value is cast back to Integer.
        subscription = Observable.create(emit -> saveImageToGallery(emit))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onImageSaved((Integer) o));
    }

    /**
     * Emits 1 only when the bitmap was decoded, the activity is still alive at insert time and the
     * insert returned a URL.
     * Otherwise it emits nothing and never completes, so onImageSaved does not run and no success
     * toast appears.
     */
    private void saveImageToGallery(ObservableEmitter emit) throws Exception {
        if (qrBitmap == null) {
            // The QR image is a bundled drawable, not generated from the order, so every order
            // saves the same image.
            qrBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.p_remittance_qr_code);
        }
        if (qrBitmap != null) {
            if (ActivityUtil.isAlive(getActivity())) {
                // The image title is the current time as year-to-second digits, so saves made in
                // different seconds get different titles.
                String saved = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), qrBitmap,
                        DateFormatUtils.format(System.currentTimeMillis(), "yyyyMMddHHmmss"), null);
                if (saved != null) {
                    emit.onNext(1);
                }
            }
        }
    }

    private void onImageSaved(Integer result) throws Exception {
        // Only 1 is ever emitted, so whenever this runs the media-scan broadcast is sent and the
        // success toast appears.
        if (result == 1) {
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File("/sdcard/image.jpg"))));
            StaticToast.showShort(getString(R.string.QR_code_save_success));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Request code 1 is the only one handled here. A grant retries saveQrCode. A denial, or
        // empty results when the request was interrupted, shows the no-storage-permission toast.
        // Any other code is ignored.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveQrCode();
            } else {
                StaticToast.showShort(getString(R.string.no_sd_card_permission));
            }
        }
    }
}
