/*
 * A refresh layout that installs the custom header and footer, turns load-more off by default and
 * paints itself and its header in skin-resolved colours. It applies these colours when constructed
 * and again whenever the skin library calls applySkin. Colour and image settings stored in the
 * fields fall back to default resources while they are 0 or null. Each time the layout enters the
 * refreshing state, it starts a 10-second timer that ends the refresh as failed if it is still
 * running. Subclasses can turn this timer off by overriding shouldAutoRefresh.
 */
package com.solbetia.xcfd.ui.widget.def;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solbetia.app.R;
import com.solbetia.xcfd.ui.widget.refresh.SmartRefreshFooter;
import com.solbetia.xcfd.ui.widget.refresh.SmartRefreshHeader;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;
import com.solbetia.xcfd.util.RxSchedulers;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import skin.support.widget.SkinCompatSupportable;

public class DefSmartRefreshLayout extends SmartRefreshLayout implements SkinCompatSupportable {
    @NonNull
    protected SmartRefreshHeader header;
    @NonNull
    protected SmartRefreshFooter footer;
    @ColorRes
    protected int bgColorRes;
    @ColorRes
    protected int txtColorRes;
    @DrawableRes
    protected int headImgRes;
    protected Drawable headImg;


    /**
     * Holds the pending timeout so that a new refresh or cancelAutoRefresh can dispose it.
     */
    protected io.reactivex.disposables.Disposable timerDisposable;

    public DefSmartRefreshLayout(Context context) {
        this(context, null);
    }

    public DefSmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefSmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before refreshSkin, which calls header.setSkin and would fail on a null header.
        initView();

        refreshSkin();
    }


    void initView() {

        header = new SmartRefreshHeader(getContext());
        footer = new SmartRefreshFooter(getContext());
        setRefreshHeader(header);
        setRefreshFooter(footer);
        // Load-more stays off here. DefSmartRefreshLoadLayout turns it back on after this
        // constructor returns.
        setEnableLoadMore(false);

    }

    /*
    刷新超时保护：默认超时时间10秒，超时后停止刷新。
    */
    protected void startAutoRefresh() {
        // Disposes any earlier timer so only one timeout is pending. A refresh that restarts
        // resets the full 10-second window.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        timerDisposable = Observable.timer(10 * 1000, TimeUnit.MILLISECONDS).compose(RxSchedulers.schedulerTransformer())
                .subscribe(l -> stopRefreshOnTimeout(l));
    }

    /*
        超时自动停止刷新
    */
    private void stopRefreshOnTimeout(Long l) throws Exception {
        // If the refresh already ended within 10 seconds, the timer fires harmlessly.
        // finishRefresh(false) makes the header show its failure text.
        if (mState == com.scwang.smartrefresh.layout.constant.RefreshState.Refreshing) {
            finishRefresh(false);
        }
    }

    @Override
    protected void setStateRefreshing() {
        super.setStateRefreshing();
        // The super call changes the state first, so the timer covers only refreshes that actually
        // started.
        if (shouldAutoRefresh()) {
            startAutoRefresh();
        }
    }

    public void setStyle(int bgColorRes) {
        // Keeps the current text colour. If none was set, the default text colour id is passed on
        // and stored from then on.
        setSkinColors(bgColorRes, getTxtColorId());
    }

    /**
     * 设置皮肤资源
     *
     * @param bgColorRes
     * @param txtColorRes
     * @param headImg
     */
    public void setSkinResources(@ColorRes int bgColorRes, @ColorRes int txtColorRes, Drawable headImg) {
        // A 0 or null argument means keep the current value, so this method cannot reset a field
        // back to its default.
        if (bgColorRes != 0) {
            this.bgColorRes = bgColorRes;
        }
        if (txtColorRes != 0) {
            this.txtColorRes = txtColorRes;
        }
        if (headImg != null) {
            this.headImg = headImg;
        }
        refreshSkin();
    }

    public void setSkinColors(@ColorRes int bgColorRes, @ColorRes int txtColorRes) {
        setSkinResources(bgColorRes, txtColorRes, null);
    }

    public int getBgColorId() {
        // For example, with bgColorRes 0 this returns R.color.container_bg_skin, and with a set id
        // it returns that id.
        return bgColorRes == 0 ? R.color.container_bg_skin : bgColorRes;
    }

    public int getTxtColorId() {
        return txtColorRes == 0 ? R.color.txt_999_skin : txtColorRes;
    }


    public void setRefreshing(boolean refreshing) {
        // true starts a refresh programmatically, which also arms the timeout. false ends it as a
        // success.
        if (refreshing) autoRefresh(); else finishRefresh();
    }


    protected void refreshSkin() {
        // Colours are resolved again on every call, so a skin switch picks up the new skin's
        // values.
        int bgColor = getSkinColor(getBgColorId());
        int txtColor = getSkinColor(getTxtColorId());
        Drawable drawable = getSkinHeadImg();
        header.setSkin(bgColor, txtColor, drawable);

        setBackgroundColor(bgColor);

    }

    protected Drawable getSkinHeadImg() {
        if (headImg != null) {
            return headImg;
        }

        // Order of precedence is the headImg drawable, then headImgRes, then
        // R.drawable.loading_dx_skin.
        int imgRes = headImgRes != 0 ? headImgRes : R.drawable.loading_dx_skin;

        return getSkinDrawable(imgRes);

    }


    @ColorInt
    protected int getSkinColor(@ColorRes int colorRes) {
        if (colorRes == 0) {
            // 0 gives a transparent colour instead of a failed resource lookup.
            return Color.TRANSPARENT;
        }
        // In layout preview (edit mode), the plain resource is read instead of going through
        // SkinManager.
        if (isInEditMode()) {
            return ContextCompat.getColor(getContext(), colorRes);
        }
        return SkinManager.getSkinColor(getContext(), colorRes);
    }

    protected Drawable getSkinDrawable(@DrawableRes int drawableRes) {
        if (isInEditMode()) {
            return ContextCompat.getDrawable(getContext(), drawableRes);
        }
        return SkinManager.getSkinDrawable(getContext(), drawableRes);
    }


    @Override
    public void applySkin() {
        // Called by the skin library when the skin changes.
        refreshSkin();
    }


    public void cancelAutoRefresh() {
        // Only stops a pending timeout. A refresh already in progress keeps running.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }

    //子类可重写该方法，表示不需要自动刷新
    protected boolean shouldAutoRefresh() {
        return true;
    }
}
