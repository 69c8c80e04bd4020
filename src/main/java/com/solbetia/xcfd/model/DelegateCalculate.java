/*
 * Works out take-profit and stop-loss settings for an open holding from the holding and its
 * product's live data. The constructor fills DelegateParams and one or two SuperOrder objects on
 * the side opposite the holding, and complex mode splits the quantity evenly between order A and
 * order B. The seek bar configs take their ranges from the load*Data helpers, which start from the
 * average price and widen it by 2% for forex exchangers and 5% otherwise. The conversion methods
 * move between target price, leveraged percent return and money, all measured from avg_px.
 */
package com.solbetia.xcfd.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.websocket.WsProcuctData;
import com.solbetia.xcfd.util.ExchangeRateUtil;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.topholdlib.ui.view.DensityUtil;
import com.solbetia.topholdlib.ui.view.seekbar.SeekBarConfig;
import com.solbetia.topholdlib.ui.view.seekbar.SeekBarConfig.SeekBarThumb;
import com.solbetia.xcfd.trade.OrderConstants;

public class DelegateCalculate {

    @NonNull
    private Context mContext;
    @NonNull
    private WildDogDataModel.Holds mHolds;
    @NonNull
    private WsProcuctData mWsProcuctData;
    @NonNull
    private DelegateParams mDelegateParams;
    /**
     * Always created in initParams, so getSuperOrderA never returns null.
     */
    @NonNull
    private SuperOrder mSuperOrderA;
    /**
     * Created only in complex mode; callers of getSuperOrderB must handle null.
     */
    @Nullable
    private SuperOrder mSuperOrderB;
    /**
     * Fixed at construction; it decides the quantity split and whether order B exists.
     */
    private boolean mComplexMode = false;

    /**
     * Private no-arg constructor, so every instance goes through the four-argument constructor and
     * therefore through initParams.
     */
    private DelegateCalculate() {
        //to prevent use it
    }


    /**
     * Snapshot filled once in initParams: direction from the qty sign, the winning flag from
     * converted profit, the four seek bar bounds, and currentPrice copied from the holding price.
     */
    public static class DelegateParams {
        public boolean isBuy;
        public boolean isWin;
        public double currentPrice;
        public boolean breakEvenA;
        public boolean breakEvenB;
        public double tpSeekbarMin;
        public double tpSeekbarMax;
        public double slSeekbarMin;
        public double slSeekbarMax;
    }

    /**
     * One conditional order: amount, side, target prices and error state. tp2, sl2 and
     * compplexOrderType describe the extra order used in complex mode, and errMsg starts with the
     * default text.
     */
    public static class SuperOrder {
        public double amount;
        public boolean availablePeriod;
        public double price;
        public double tp;
        public double sl;
        public String symbol;
        public boolean buy;
        public int si;

        public OrderConstants.OrderType orderType = null;
        public OrderConstants.OrderType compplexOrderType;//复杂模式下另外挂一个单子
        public double tp2;
        public double sl2;
        public boolean err;

        /**
         * Default error text, a network-error retry message, kept in errMsg until something
         * overwrites it.
         */
        public static final String DEF_ERRMSG = "网络异常，请稍后重试";
        public String errMsg = DEF_ERRMSG;

        public String errLog;

        /**
         * One-line dump for logs with short keys; a and s each appear twice, so read them by
         * position: amount then availablePeriod, symbol then sl.
         */
        public String getLog() {
            return "{" + "s='" + symbol + '\'' + ", b=" + buy + ", a=" + amount
                    + ", a=" + availablePeriod + ", p=" + price + ", t=" + tp
                    + ", s=" + sl + ", o=" + orderType + ", si=" + si
                    + ", com=" + compplexOrderType + ", tp2=" + tp2 + ", sl2="
                    + sl2 + ", err=" + err + ", errMg='" + errMsg + '\''
                    + ", errLg='" + errLog + '\'' + '}';
        }
    }


    public DelegateCalculate(Context context,
                             @NonNull WildDogDataModel.Holds Holds,
                             @NonNull WsProcuctData wsProcuctData,
                             boolean complexMode) {
        mContext = context;
        mHolds = Holds;
        mWsProcuctData = wsProcuctData;
        mComplexMode = complexMode;
        // Must run after the fields are assigned, because initParams and the load*Data helpers it
        // calls read mHolds and mWsProcuctData.
        initParams();
    }

    private void initParams() {
        mDelegateParams = new DelegateParams();
        // A positive qty means a buy holding; zero or negative counts as sell.
        mDelegateParams.isBuy = mHolds.qty > 0;
        // Strictly positive converted profit only, so break-even counts as not winning.
        mDelegateParams.isWin = mHolds.converted_profit_and_loss > 0;
        mDelegateParams.tpSeekbarMin = loadTpMinData();
        mDelegateParams.tpSeekbarMax = loadTpMaxData();
        mDelegateParams.slSeekbarMin = loadSlMinData();
        mDelegateParams.slSeekbarMax = loadSlMaxData();
        mDelegateParams.currentPrice = mHolds.price;

        // In complex mode A gets half of the absolute quantity, for example 4 gives 2, and
        // otherwise it gets all of it.
        mSuperOrderA = new SuperOrder();
        //A,B单，买卖qty
        mSuperOrderA.amount = mComplexMode ? mHolds
                .getAbsRealQty() / 2 : mHolds.getAbsRealQty();

        // Orders go on the opposite side of the holding: a buy holding yields sell orders and a
        // sell holding yields buy orders.
        mSuperOrderA.buy = !mDelegateParams.isBuy;
        mSuperOrderA.symbol = mWsProcuctData.realmGet$productCode();
        mSuperOrderA.si = mHolds.si;

        // Only complex mode creates B; it gets the same half quantity, side, symbol and si as A.
        if (mComplexMode) {
            mSuperOrderB = new SuperOrder();

            //A,B单，买卖amount
            mSuperOrderB.amount = mComplexMode ? mHolds.getAbsRealQty() / 2 :
                    mHolds.getAbsRealQty();

            mSuperOrderB.buy = !mDelegateParams.isBuy;
            mSuperOrderB.symbol = mWsProcuctData.realmGet$productCode();
            mSuperOrderB.si = mHolds.si;
        }
    }

    /**
     * Builds the stop-loss slider over the loadSlMinData to loadSlMaxData range, with a normal
     * thumb at value 0 and a second thumb only when complex is true; sizes are converted from dp
     * to pixels for the display density.
     */
    public SeekBarConfig loadSlSeekBar(boolean complex) {
        SeekBarThumb slNormalThumb = new SeekBarThumb(false, getCompatColor(R.color.dtsb_thumb2Color));
        slNormalThumb.value = 0;
        slNormalThumb.showLabel = true;
        slNormalThumb.setDrawable(getCompatDrawable(R.drawable.layer_seekbar_thumb_green));
        slNormalThumb.setWidth(DensityUtil.dpToPx(mContext, 20));
        slNormalThumb.setHeight(DensityUtil.dpToPx(mContext, 25));


        // Stays null unless complex is true, and SeekBarConfig receives it that way.
        SeekBarThumb slComplexThumb = null;

        if (complex) {
            slComplexThumb = new SeekBarThumb(false, getCompatColor(R.color.dtsb_thumb22Color));
            slComplexThumb.value = 0;
            slComplexThumb.showLabel = true;
            slComplexThumb.setDrawable(getCompatDrawable(R.drawable.layer_seekbar_thumb_green));
            slComplexThumb.setWidth(DensityUtil.dpToPx(mContext, 20));
            slComplexThumb.setHeight(DensityUtil.dpToPx(mContext, 25));
        }

        SeekBarConfig config = new SeekBarConfig(loadSlMinData(), loadSlMaxData(),
                DensityUtil.dpToPx(mContext, 4), getCompatColor(R.color.dtsb_bgColor),
                slNormalThumb, slComplexThumb);
        // Direction and price precision come from the holding, not from the order being built.
        config.isBuyDirection = mHolds.qty > 0;
        config.precision = mHolds.precision;
        config.labelWidth = DensityUtil.dpToPx(mContext, 40);
        config.labelGap = DensityUtil.dpToPx(mContext, 10);
        config.paddingLeft = DensityUtil.dpToPx(mContext, 8);
        config.paddingRight = DensityUtil.dpToPx(mContext, 8);

        return config;
    }

    /**
     * Same layout as loadSlSeekBar, but over the take-profit range with the red thumb drawable and
     * inverted set on each thumb.
     */
    public SeekBarConfig loadTpSeekBar(boolean complex) {
        SeekBarThumb tpNormalThumb = new SeekBarThumb(true, getCompatColor(R.color.dtsb_thumb1Color));
        tpNormalThumb.value = 0;
        tpNormalThumb.inverted = true;
        tpNormalThumb.showLabel = true;
        tpNormalThumb.setDrawable(getCompatDrawable(R.drawable.layer_seekbar_thumb_red));
        tpNormalThumb.setWidth(DensityUtil.dpToPx(mContext, 20));
        tpNormalThumb.setHeight(DensityUtil.dpToPx(mContext, 25));


        SeekBarThumb tpComplexThumb = null;
        if (complex) {
            tpComplexThumb = new SeekBarThumb(true, getCompatColor(R.color.dtsb_thumb11Color));
            tpComplexThumb.value = 0;
            tpComplexThumb.inverted = true;
            tpComplexThumb.showLabel = true;
            tpComplexThumb.setDrawable(getCompatDrawable(R.drawable.layer_seekbar_thumb_red));
            tpComplexThumb.setWidth(DensityUtil.dpToPx(mContext, 20));
            tpComplexThumb.setHeight(DensityUtil.dpToPx(mContext, 25));
        }

        SeekBarConfig config = new SeekBarConfig(loadTpMinData(), loadTpMaxData(),
                DensityUtil.dpToPx(mContext, 4), getCompatColor(R.color.dtsb_bgColor),
                tpNormalThumb, tpComplexThumb);
        config.isBuyDirection = mHolds.qty > 0;
        config.precision = mHolds.precision;
        config.labelWidth = DensityUtil.dpToPx(mContext, 40);
        config.labelGap = DensityUtil.dpToPx(mContext, 10);
        config.paddingLeft = DensityUtil.dpToPx(mContext, 8);
        config.paddingRight = DensityUtil.dpToPx(mContext, 8);

        return config;
    }

    /**
     * Upper take-profit bound: a sell holding (qty zero or less) gets avg_px itself, and a buy
     * holding gets avg_px raised 2% for forex or 5% otherwise, so 100 becomes 102 or 105.
     */
    private double loadTpMaxData() {
        boolean tpStatus = mHolds.qty > 0;
        if (!tpStatus) return mHolds.avg_px;

        double defData = mHolds.avg_px;
        // Only the exact string TYPE_FOREX selects the narrow 2% band; any other exchanger type
        // gets 5%.
        String exchangerType = ExchangeRateUtil.getExchangerType(mWsProcuctData.realmGet$exchanger());
        if ("TYPE_FOREX".equals(exchangerType)) {
            defData = defData * 1.02;
        } else {
            defData = defData * 1.05;
        }
        return defData;
    }

    /**
     * Lower take-profit bound, the mirror case: a buy holding gets avg_px, and a sell holding gets
     * avg_px cut 2% for forex or 5% otherwise, so 100 becomes 98 or 95.
     */
    private double loadTpMinData() {
        boolean tp = mHolds.qty > 0;
        if (tp) return mHolds.avg_px;

        double defData = mHolds.avg_px;
        String exchangerType = ExchangeRateUtil.getExchangerType(mWsProcuctData.realmGet$exchanger());
        if ("TYPE_FOREX".equals(exchangerType)) {
            defData = defData * 0.98;
        } else {
            defData = defData * 0.95;
        }
        return defData;
    }

    /**
     * Upper stop-loss bound: a buy holding gets avg_px, and a sell holding gets avg_px raised 2%
     * for forex or 5% otherwise.
     */
    private double loadSlMaxData() {
        boolean sl = mHolds.qty > 0;
        if (sl) return mHolds.avg_px;

        double defData = mHolds.avg_px;
        String exchangerType = ExchangeRateUtil.getExchangerType(mWsProcuctData.realmGet$exchanger());
        if ("TYPE_FOREX".equals(exchangerType)) {
            defData = defData * 1.02;
        } else {
            defData = defData * 1.05;
        }
        return defData;
    }

    /**
     * Lower stop-loss bound: a sell holding gets avg_px, and a buy holding gets avg_px cut 2% or
     * 5%. For a buy at 100 outside forex, stop-loss spans 95 to 100 and take-profit spans 100 to
     * 105.
     */
    private double loadSlMinData() {
        boolean sl = mHolds.qty > 0;
        if (!sl) return mHolds.avg_px;

        double defData = mHolds.avg_px;
        String exchangerType = ExchangeRateUtil.getExchangerType(mWsProcuctData.realmGet$exchanger());
        if ("TYPE_FOREX".equals(exchangerType)) {
            defData = defData * 0.98;
        } else {
            defData = defData * 0.95;
        }
        return defData;
    }


    /**
     * Both helpers resolve resources against mContext through ContextCompat, which covers older
     * API levels.
     */
    protected Drawable getCompatDrawable(@DrawableRes int res) {
        return ContextCompat.getDrawable(mContext, res);
    }

    protected int getCompatColor(@ColorRes int res) {
        return ContextCompat.getColor(mContext, res);
    }


    //num2str
    public String loadFormatAvgPrice() {
        // Average entry price formatted with the holding's decimal precision.
        return NumberFormatUtil.formatDecimal(mHolds.precision, mHolds.avg_px);
    }

    /**
     * Far end of the take-profit slider: the upper bound for a buy holding and the lower bound for
     * a sell holding, so it is always the end away from avg_px.
     */
    public String getTpFullSeekBarData() {
        boolean buy = mHolds.qty > 0;
        double defData = buy ? loadTpMaxData() : loadTpMinData();
        return NumberFormatUtil.formatDecimal(mHolds.precision, defData);
    }

    /**
     * Far end of the stop-loss slider; the flag here is true for a sell holding and picks the
     * upper bound, while a buy holding gets the lower bound, for example 95 for a buy at 100
     * outside forex.
     */
    public String getSlFullSeekBarData() {
        boolean buy = mHolds.qty < 0;
        double defData = buy ? loadSlMaxData() : loadSlMinData();
        return NumberFormatUtil.formatDecimal(mHolds.precision, defData);
    }

    /**
     * Leveraged percent return of moving from avg_px to currentValue: with avg 100, value 102 and
     * leverage 10 it gives 20. The sign flips when buy differs from the holding direction, and a
     * zero avg_px gives a non-finite result.
     */
    public double getPrecentByCustom(double currentValue, boolean buy) {
        double prcent = (currentValue - mHolds.avg_px) / mHolds.avg_px * 100;
        prcent *= mHolds.leverage;
        if (isChangeSymbol(buy)) prcent = -prcent;
        return prcent;
    }

    /**
     * Money for amount at currentValue, computed as usdRate times amount times the price move and
     * flipped like the percent: usdRate 1, amount 2 and a move of +3 give 6.
     */
    public double getMoneyByCustom(double currentValue, boolean buy, double amount) {
        double money = (mHolds.usdRate * amount * (currentValue - mHolds.avg_px));
        if (isChangeSymbol(buy)) money = -money;
        return money;
    }

    /**
     * Inverse of getPrecentByCustom: 20 percent at leverage 10 and avg 100 gives 102 when there is
     * no flip.
     */
    public double getCustomByPercent(double percent, boolean buy) {
        if (isChangeSymbol(buy)) percent = -percent;
        return (1 + percent / 100 / mHolds.leverage) * mHolds.avg_px;
    }

    /**
     * Money for a leveraged percent: usdRate 1, amount 2, percent 20, avg 100 and leverage 10 give
     * 4. The buy argument is not read, so the sign follows percent alone.
     */
    public double getMoneyByPercent(double percent, boolean buy, double amount) {
        double money = mHolds.usdRate * amount * percent * mHolds.avg_px / 100 / mHolds.leverage;
        return money;
    }

    /**
     * Inverse of getMoneyByCustom: it turns money back into a price move per unit and adds that to
     * avg_px, so money 6 with usdRate 1 and amount 2 gives avg_px + 3; amount 0 gives a non-finite
     * result.
     */
    public double getCustomByMoney(double money, boolean buy, double amount) {
        double ret = money / mHolds.usdRate / amount;
        if (isChangeSymbol(buy)) ret = -ret;
        return mHolds.avg_px + ret;
    }

    /**
     * Inverse of getMoneyByPercent, also with no sign flip: money 4, usdRate 1, amount 2, avg 100
     * and leverage 10 give 20.
     */
    public double getPercentByMoney(double money, boolean buy, double amount) {
        return money / mHolds.usdRate / amount / mHolds.avg_px * 100 * mHolds.leverage;
    }

    /**
     * True when the requested side opposes the holding's side, for example buy true on a sell
     * holding; a qty of 0 counts as a sell holding.
     */
    public boolean isChangeSymbol(boolean buy) {
        return buy != (mHolds.qty > 0);
    }


    @NonNull
    public WsProcuctData getWsProcuctData() {
        return mWsProcuctData;
    }

    @NonNull
    public DelegateParams getDelegateParams() {
        return mDelegateParams;
    }

    @NonNull
    public SuperOrder getSuperOrderA() {
        return mSuperOrderA;
    }

    /**
     * Null unless the instance was built in complex mode.
     */
    @Nullable
    public SuperOrder getSuperOrderB() {
        return mSuperOrderB;
    }

}
