/*
 * Keeps one shared set of public flags recording which popups (guide, coupon, real-name, VIP,
 * notice) are on screen. The setters record when each popup opens or closes, and the two canShow
 * checks read the other popups' flags to decide whether the coupon notice or the VIP dialog may
 * open now.
 */
package com.solbetia.xcfd.util;

/**
 * Process-wide record of which popup is showing.
 */
public class AppSettings {

    static AppSettings instance;

    public boolean guideShowing = false;
    public boolean couponDialogShowing = false;
    public boolean realNameDialogShowing = false;
    public boolean vipDialogShowing = false;
    public boolean noticeDialogShowing = false;


    public static AppSettings getInstance() {
        if (instance == null) {
            // The inner null check is needed because another thread may have created the instance
            // while this one waited for the lock on the class object.
            synchronized (io.reactivex.disposables.CompositeDisposable.class) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }

    /**
     * canShowCouponNotice ignores couponDialogShowing, while canShowVipDialog ignores vipDialogShowing instead.
     */
    public boolean canShowCouponNotice() {
        return !guideShowing && !realNameDialogShowing && !vipDialogShowing && !noticeDialogShowing;
    }

    /**
     * Gate for the VIP dialog: the guide, coupon, real-name or notice popup being up, any one of
     * them, makes this false.
     */
    public boolean canShowVipDialog() {
        return !guideShowing && !couponDialogShowing && !realNameDialogShowing && !noticeDialogShowing;

    }

    public void setGuideShowing(boolean guideShowing) {
        this.guideShowing = guideShowing;
    }

    public void setCouponDialogShowing(boolean couponDialogShowing) {
        this.couponDialogShowing = couponDialogShowing;
    }

    public void setRealNameDialogShowing(boolean realNameDialogShowing) {
        this.realNameDialogShowing = realNameDialogShowing;
    }

    public void setVipDialogShowing(boolean vipDialogShowing) {
        this.vipDialogShowing = vipDialogShowing;
    }

    public void setNoticeDialogShowing(boolean noticeDialogShowing) {
        this.noticeDialogShowing = noticeDialogShowing;
    }

    public boolean isRealNameDialogShowing() {
        return realNameDialogShowing;
    }

    public boolean isNoticeDialogShowing() {
        return noticeDialogShowing;
    }
}
