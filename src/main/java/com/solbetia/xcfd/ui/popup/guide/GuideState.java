/*
 * Decides whether each onboarding guide should appear and records when one is finished, using one
 * boolean preference per guide. A guide shows only while its flag is unset (false by default) and
 * the current user's account is at most 30 days old. Each mark method sets its flag to true, so
 * the matching check returns false from then on.
 */
package com.solbetia.xcfd.ui.popup.guide;

import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.util.PrefUtils;

public class GuideState {

    // True when the current account was created no more than 30 days ago.
    public static boolean isNewUser() {
        // With no user model, or a creation time of 0, the user does not count as new and no guide
        // shows.
        UserModel user = SolbeTiaApplication.getInstance().getUserModel();
        if (user == null){
            return  false;
        }
        long createTime = user.getCreated_at();
        if (createTime == 0){
            return  false;
        }

        // created_at is read as epoch milliseconds and the elapsed time is converted to days. For
        // example, 2,592,000,000 ms / 86,400,000 = 30.0 days, which still counts as new. A
        // creation time in the future gives a negative day count, which also passes.
        double nowTime = System.currentTimeMillis()-createTime;
        nowTime = nowTime/1000.0/60.0/60.0/24;
        return  nowTime <= 30;
    }

    public static boolean shouldShowOptional() {
        return PrefUtils.getBooleanOrDefault("GUIDE_OPTIONAL", false) == false && isNewUser();
    }

    public static boolean shouldShowMarket() {
        return PrefUtils.getBooleanOrDefault("GUIDE_MARKET", false) == false && isNewUser();
    }

    public static boolean shouldShowTrade() {
        return PrefUtils.getBooleanOrDefault("GUIDE_TRADE", false) == false && isNewUser();
    }

    public static boolean shouldShowMore() {

        return PrefUtils.getBooleanOrDefault("GUIDE_MORE", false) == false && isNewUser();
    }
    public static boolean shouldShowDeal() {
        return PrefUtils.getBooleanOrDefault("GUIDE_DEAL", false) == false && isNewUser();
    }

    public static void markOptionalSeen() {
        PrefUtils.putBoolean("GUIDE_OPTIONAL", true);
    }

    public static void markMarketSeen() {
        PrefUtils.putBoolean("GUIDE_MARKET", true);
    }

    public static void markTradeSeen() {
        PrefUtils.putBoolean("GUIDE_TRADE", true);
    }
    public static void markMoreSeen() {
        PrefUtils.putBoolean("GUIDE_MORE", true);
    }

    public static void markDealSeen() {
        PrefUtils.putBoolean("GUIDE_DEAL", true);
    }
}
