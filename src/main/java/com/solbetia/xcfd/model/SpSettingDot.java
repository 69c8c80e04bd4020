/*
 * Keeps four hide flags for settings reminder dots, stored as JSON in SharedPreferences under
 * SP_SETTINGDOT. Each static setter loads the current object, changes one flag, writes the whole
 * object back and then posts a FlagEvent on RxBus for listeners. hiddenSettingDot is true only
 * when all four flags are set.
 */
package com.solbetia.xcfd.model;

import android.support.annotation.NonNull;

import com.blankj.utilcode.util.SPUtils;
import com.solbetia.xcfd.event2.FlagEvent;
import com.solbetia.xcfd.util.RxBus;
import com.solbetia.xcfd.util.JsonUtils;

import java.io.Serializable;

public class SpSettingDot implements Serializable {

    public static final String SP_SETTINGDOT = "SP_SETTINGDOT";

    //是否显示floatView
    private boolean mHiddenFloat;
    //是否显示trade
    private boolean mHiddenTrade;
    //皮肤
    private boolean mHiddenSkin;
    //kyc
    private boolean mHiddenKyc;

    /**
     * 全部设置不显示 隐藏首页已读
     */
    public boolean hiddenSettingDot() {
        return isHiddenFloat() && isHiddenSkin()
                && isHiddenTrade() && isHiddenKyc();
    }

    @NonNull
    public static SpSettingDot getSpSettingDot() {
        // A missing key or a null result from fromJsonSafe both yield a fresh instance with every
        // flag false, so callers never receive null.
        String spJson = SPUtils.getInstance().getString(SP_SETTINGDOT, null);
        if (spJson == null) {
            return new SpSettingDot();
        }
        SpSettingDot spSettingDot = JsonUtils.fromJsonSafe(spJson, SpSettingDot.class);
        return spSettingDot == null
                ? new SpSettingDot() : spSettingDot;
    }

    public static void setSpSettingdot(@NonNull SpSettingDot spSettingDot) {
        SPUtils.getInstance().put(SP_SETTINGDOT, JsonUtils.toJson(spSettingDot));
    }

    public static void setFloatsDot(boolean isFloatsDot) {
        // Loading before writing keeps the other three flags, since writing a new instance would
        // reset them to false. The event is posted after saving, so a listener that calls
        // getSpSettingDot sees the new value.
        SpSettingDot spSettingDot = getSpSettingDot();
        spSettingDot.mHiddenFloat = isFloatsDot;
        setSpSettingdot(spSettingDot);
        //flag发生改变
        RxBus.getInstance().post(new FlagEvent());
    }

    public static void setTradeDot(boolean isTradeDot) {
        SpSettingDot spSettingDot = getSpSettingDot();
        spSettingDot.mHiddenTrade = isTradeDot;
        setSpSettingdot(spSettingDot);
        //flag发生改变
        RxBus.getInstance().post(new FlagEvent());
    }


    public static void seSkinDot(boolean isSkin) {
        SpSettingDot spSettingDot = getSpSettingDot();
        spSettingDot.mHiddenSkin = isSkin;
        setSpSettingdot(spSettingDot);
        //flag发生改变
        RxBus.getInstance().post(new FlagEvent());
    }

    public static void seKycDot(boolean isKycDot) {
        SpSettingDot spSettingDot = getSpSettingDot();
        spSettingDot.mHiddenKyc = isKycDot;
        setSpSettingdot(spSettingDot);
        //flag发生改变
        RxBus.getInstance().post(new FlagEvent());
    }


    public boolean isHiddenFloat() {
        return mHiddenFloat;
    }

    public boolean isHiddenTrade() {
        return mHiddenTrade;
    }

    public boolean isHiddenSkin() {
        return mHiddenSkin;
    }

    public boolean isHiddenKyc() {
        return mHiddenKyc;
    }
}
