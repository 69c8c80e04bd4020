/*
 * Shows one product row: bindProduct fills the name, symbol, price and change text from a
 * ProductModel, colours the change and market-status views, then syncs the delete button with the
 * static edit-mode flags in Constants. The delete button is shown or hidden by moving its left
 * margin between -26dp and 15dp, either at once or by a 250 ms slide that also fades its alpha.
 * Because the flags are static, every row bound after a mode change follows the same state. The
 * end of an animation clears showItemRemoveAnim for later binds.
 */
package com.solbetia.xcfd.adapter.itemlayout;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbetia.xcfd.R;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.ImageLoader2;

public class ItemProductLayout extends RelativeLayout {
    private View contentView;
    private TextView nameView;
    private TextView symbolView;
    private TextView priceView;
    private TextView rateView;
    private ImageView iconView;
    private View lineView;
    private final Context context;
    private ImageView remindFlag;

    public ItemProductLayout(Context context) {
        this(context, null);
    }

    public ItemProductLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates item_optional into this layout and caches its child views, so bindProduct can run
     * on every rebind without new lookups; the layout must contain each id looked up here.
     */
    public ItemProductLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.item_optional, this);
        this.context = context;
        contentView = findViewById(R.id.content);
        nameView = (TextView) findViewById(R.id.tv_product_name);
        symbolView = (TextView) findViewById(R.id.tv_product_symbol);
        priceView = (TextView) findViewById(R.id.tv_current_price);
        rateView = (TextView) findViewById(R.id.tv_rate);
        deleteView = (ImageView) findViewById(R.id.iv_delete_optional);
        iconView = (ImageView) findViewById(R.id.icon);
        lineView = findViewById(R.id.line);
        remindFlag = (ImageView) findViewById(R.id.remind_flag);
    }

    public void bindProduct(ProductModel model) {
        nameView.setText(model.name);
        symbolView.setText(model.symbol);
        int precision;
        if (model.precision != 0) {
            precision = model.precision;
        } else {
            precision = 2;
        }
        // A zero precision counts as unset and becomes 2. The model's value is used only for
        // sub_category 4 with more than 2 decimals, so precision 5 on sub_category 1 still prints
        // 2 decimals.
        if (model.sub_category == 4 && precision > 2) {
            priceView.setText(NumberFormatUtil.formatDecimal(precision, model.current_price));
        } else {
            priceView.setText(NumberFormatUtil.formatDecimal(2, model.current_price));
        }

        // Whether a percent is shown depends on current_price, not on change_in_percent: a null or
        // empty price yields the literal N/A, which the colour step below checks for.
        if (model.current_price != null && !"".equals(model.current_price)) {
            rateView.setText(NumberFormatUtil.formatOptionalPercent(true, model.change_in_percent));
        } else {
            rateView.setText("N/A");
        }

        double change_in_percent = model.change_in_percent;
        // Colour is picked in order: N/A and exactly zero use color_33, and zero is reprinted
        // through the other formatter mode. Then positive values get red and negative values get
        // green; the >= test only sees values above zero because zero was caught first.
        if ("N/A".equals(rateView.getText().toString())) {
            rateView.setTextColor(getResources().getColor(R.color.color_33));
        } else if (change_in_percent == 0) {
            rateView.setTextColor(getResources().getColor(R.color.color_33));
            rateView.setText(NumberFormatUtil.formatOptionalPercent(false, 0));
        } else if (change_in_percent >= 0) {
            rateView.setTextColor(getResources().getColor(R.color.red));
        } else {
            rateView.setTextColor(getResources().getColor(R.color.green));
        }
        if (model.subscribe) {
            remindFlag.setVisibility(VISIBLE);
            ImageLoader2.loadResource(context, R.drawable.opt_ico_rem, remindFlag);
        }else {
            remindFlag.setVisibility(GONE);
        }
        if (model.status) {
            ImageLoader2.loadResource(context, R.drawable.market_ico_open, iconView);
            lineView.setBackgroundColor(getResources().getColor(R.color.green));
            contentView.setBackgroundResource(R.drawable.selector_white2gray_bg);
        } else {
            ImageLoader2.loadResource(context, R.drawable.market_ico_close, iconView);
            lineView.setBackgroundColor(getResources().getColor(R.color.red));
            contentView.setBackgroundResource(R.drawable.selector_gray_eb);
        }
        // The button is made visible on every bind; whether it is actually on screen is decided by
        // its margin in updateDeleteButton.
        deleteView.setVisibility(VISIBLE);
        ImageLoader2.loadResource(context, R.drawable.p_delete_item, deleteView);
        updateDeleteButton();
    }

    /**
     * 点击删除按钮
     */
    public ImageView deleteView;

    /**
     * Reads the global Constants flags, so every bound row follows the same edit mode.
     */
    public void updateDeleteButton() {
        // In edit mode the button becomes clickable and slides in. Otherwise it is disabled and
        // either slides out while showItemRemoveAnim is set, or is parked at -26dp at once.
        if (Constants.showItemRemove) {
            deleteView.setClickable(true);
            animateDeleteButton(250, 0);
        } else {
            deleteView.setClickable(false);
            if (Constants.showItemRemoveAnim) {
                animateDeleteButton(250, 1);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(deleteView.getLayoutParams());
                params.setMargins(DensityUtils.dp2px(-26), 0, 0, 0);
                deleteView.setLayoutParams(params);
            }
        }
    }

    private void animateDeleteButton(int time, int flag) {
        if (flag == 0) {//动画移入
            // getLeft() tells whether the button is already in place: a positive left edge means
            // it is shown, so entering again is skipped, and a negative one means it is hidden, so
            // leaving is skipped.
            if (deleteView.getLeft() > 0) return;
            deleteView.setAlpha(0);
            ObjectAnimator.ofFloat(deleteView, "alpha", 1).setDuration(time).start();
        } else {//动画移出
            if (deleteView.getLeft() < 0) return;
            deleteView.setAlpha(1);
            ObjectAnimator.ofFloat(deleteView, "alpha", 0).setDuration(time).start();
        }

        ValueAnimator animator;
        if (flag == 0) {//动画移入
            // Values are in dp and converted on each frame, e.g. entering runs the margin from -26
            // to 15 over 250 ms.
            animator = ValueAnimator.ofInt(-26, 15);
        } else {
            animator = ValueAnimator.ofInt(15, -26);
        }
        animator.setDuration(time);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(deleteView.getLayoutParams());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int l = (int) animation.getAnimatedValue();
                params.setMargins(DensityUtils.dp2px(l), 0, 0, 0);
                deleteView.setLayoutParams(params);
            }

        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Clearing the flag on end or cancel makes the next non-edit rebind snap to -26dp
                // instead of replaying the exit slide.
                Constants.showItemRemoveAnim = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                Constants.showItemRemoveAnim = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

}
