/*
 * Renders one product as a clickable tile: its name, a price coloured by the sign of its
 * percentage change, the absolute and percentage change, a background chosen by market status, and
 * a short colour flash on each update. refreshSkinColors caches skin colours and drawables in
 * fields. It runs at construction, on each attach and on every MainSkin event from RxBus. setData
 * reads those cached colours, so text colours already applied change only on the next setData. The
 * subscription is taken on attach and disposed on detach, and a click opens DealActivity for the
 * stored product.
 */
package com.solbetia.xcfd.ui.instrument.widget;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.MainSkin;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;
import com.solbetia.xcfd.util.RxBus;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

import io.reactivex.disposables.Disposable;

public class TopIndexView extends FrameLayout implements View.OnClickListener {
    public static final String TAG = TopIndexView.class.getSimpleName();
    private TextView nameView;
    private TextView priceView;
    private TextView rangeNumView;
    private TextView rangePerView;
    private View flashBgView;

    private ValueAnimator flashAnimator;

    private int defaultFlashColor; // 闪烁背景色
    private int riseFlashColor;
    private int fallFlashColor;

    private int riseColor; // 涨跌文字色
    private int fallColor;
    private int flatColor;
    private ProductModel data;
    Drawable whiteBgDrawable; // 背景色，根据开闭市而定
    Drawable grayBgDrawable;
    Disposable skinSubscription;

    public TopIndexView(@NonNull Context context) {
        this(context, null);
    }

    public TopIndexView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopIndexView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.top_index_view_layout, this);
        nameView = (TextView) findViewById(R.id.name);
        priceView = (TextView) findViewById(R.id.current_price);
        rangeNumView = (TextView) findViewById(R.id.range_num);
        rangePerView = (TextView) findViewById(R.id.range_per);
        flashBgView = findViewById(R.id.flash_bg);
        // The whole tile is the click target; onClick decides whether anything happens.
        setOnClickListener(this);
        refreshSkinColors();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshSkinColors();
        // Disposing any earlier subscription first keeps a single live subscription per view.
        if (skinSubscription != null) {
            skinSubscription.dispose();
        }

        // Each MainSkin event only re-reads the skin resources; the event's own content is not
        // used.
        skinSubscription = RxBus.getInstance().subscribe(MainSkin.class, this::onSkinChanged);
    }

    private void onSkinChanged(MainSkin skin) throws Exception {
        refreshSkinColors();
    }

    private void refreshSkinColors() {
        Log.d(TAG, "refreshSkinBgColor: 开始刷新更新皮肤：" + getClass());

        riseColor = SkinManager.getSkinColor(getContext(), R.color.red_skin);
        fallColor = SkinManager.getSkinColor(getContext(), R.color.green_skin);
        flatColor = SkinManager.getSkinColor(getContext(), R.color.txt_666_skin);
        defaultFlashColor = SkinManager.getSkinColor(getContext(), R.color.def_bg_flash_skin);
        riseFlashColor = SkinManager.getSkinColor(getContext(), R.color.red_bg_flash_skin);
        fallFlashColor = SkinManager.getSkinColor(getContext(), R.color.green_bg_flash_skin);

        whiteBgDrawable = SkinManager.getSkinDrawable(getContext(), R.drawable.selector_white2gray_bg_skin);
        grayBgDrawable = SkinManager.getSkinDrawable(getContext(), R.drawable.selector_fa_to_e5_bg_skin);

        // Reset to the open-market background, or to the current product's market state once
        // data has been set.
        if (data != null) {
            updateBackground(data);
        } else {
            setBackground(whiteBgDrawable);
        }
    }

    public void setData(ProductModel data) {
        // A null product is ignored, leaving the tile and the stored data unchanged.
        if (data == null) return;
        double nowPrice = 0;
        // A blank price is shown as 0.
        if (StringUtils.isNotBlank(data.current_price)) {
            nowPrice = NumberUtils.toDouble(data.current_price);
        }

        // A blank name keeps whatever name was shown before.
        if (StringUtils.isNotBlank(data.name)) {
            nameView.setText(data.name);
        }
        // A zero change gives the flat price colour, but startFlashAnimation treats zero as a
        // rise.
        if (data.change_in_percent > 0) {
            priceView.setTextColor(riseColor);
        } else if (data.change_in_percent == 0) {
            priceView.setTextColor(flatColor);
        } else {
            priceView.setTextColor(fallColor);
        }
        Log.d(TAG, "setData: " + NumberFormatUtil.roundTowardZeroString(2, nowPrice));
        priceView.setText(NumberFormatUtil.roundTowardZeroString(2, nowPrice));
        // The change amount backs the previous price out of the current one, previous = nowPrice /
        // (1 + percent / 100), and shows nowPrice minus that.
        rangeNumView.setText(NumberFormatUtil.formatSigned(false, 2, nowPrice - (nowPrice / ((1 + data.change_in_percent / 100)))));
        rangePerView.setText(NumberFormatUtil.formatPercent(data.change_in_percent));

        updateBackground(data);
        startFlashAnimation(data);
        // Stored only after the views are updated; refreshSkinColors and onClick read it later.
        this.data = data;

    }

    private void updateBackground(ProductModel data) {
        // A true status selects the open-market drawable and false the closed-market one. A null
        // drawable leaves the background as it was.
        if (data.status) {//开市
            if (whiteBgDrawable != null) {
                setBackground(whiteBgDrawable);
            }
        } else {//闭市
            if (grayBgDrawable != null) {
                setBackground(grayBgDrawable);
            }
        }
    }

    private void startFlashAnimation(ProductModel data) {
        int flashColor;
        // A zero or positive change flashes with the rise colour, a negative one with the fall
        // colour.
        if (data.change_in_percent >= 0) {
            flashColor = riseFlashColor;
        } else {
            flashColor = fallFlashColor;
        }
        // Created once, it animates flashBgView from the default colour to the flash colour and
        // back over 560 ms. ArgbEvaluator blends the packed colours channel by channel instead of
        // treating them as plain ints.
        if (flashAnimator == null) {
            flashAnimator = ObjectAnimator.ofInt(flashBgView, "backgroundColor",
                    defaultFlashColor, flashColor, defaultFlashColor
            ).setDuration(560);

            flashAnimator.setEvaluator(new ArgbEvaluator());
            flashAnimator.start();
        } else if (!flashAnimator.isRunning()) {
            flashAnimator.setIntValues(defaultFlashColor, flashColor, defaultFlashColor);
            flashAnimator.start();
        }
    }

    public ProductModel getData() {
        return data;
    }

    @Override
    public void onClick(View v) {

        // Navigation needs stored data with a non-blank id and an Activity context; otherwise the
        // click does nothing.
        if (data == null || StringUtils.isBlank(data.id) || !(getContext() instanceof Activity))
            return;

        DealActivity.start(getContext(), data.id, data.symbol);


    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the skin subscription so a detached tile stops reacting to MainSkin events.
        if (skinSubscription != null) {
            skinSubscription.dispose();
            Log.d(TAG, "onDetachedFromWindow: 页面被回收");
        }
    }

    public void setDivisionVisable(boolean visable) {
        View division = findViewById(R.id.tivl_v_division);
        // INVISIBLE rather than GONE, so a hidden divider keeps its space and the tile contents
        // keep their positions.
        int visibility = visable ? View.VISIBLE : View.INVISIBLE;
        division.setVisibility(visibility);

    }
}
