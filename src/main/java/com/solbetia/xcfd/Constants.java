/*
 * Holds process-wide shared state as static fields: intent and bundle keys, page-type codes, one
 * JSON parser, one event bus and one realtime-sync client, plus mutable flags and values that
 * screens set and read to pass state between each other. Nothing here synchronizes access, so each
 * field holds whatever the last writer stored. The guide flags, recharge values and payment type
 * are written by one screen and consumed by a later one, so their meaning depends on that call
 * order.
 */
package com.solbetia.xcfd;

import android.graphics.Color;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.solbetia.xcfd.net.wilddog.AccountInfoListener;
import com.wilddog.client.Wilddog;

public class Constants {

    // 0 美股 1 A股 2 港股 3 指数 4 外汇 5 商品 6 自选
    public static final int PAGE_TYPE_STOCK_US = 0;
    /**
     * The page-type codes 0 to 6 double as indexes, so their order must stay as listed in the
     * comment above.
     */
    public static final int PAGE_TYPE_STOCK_A = 1;
    public static final int PAGE_TYPE_STOCK_HK = 2;
    public static final int PAGE_TYPE_INDEX = 3;
    public static final int PAGE_TYPE_FOREX = 4;
    public static final int PAGE_TYPE_COMMODITY = 5;
    public static final int PAGE_TYPE_OPTIONAL = 6;

    public static final String KEY_PAGE_TYPE = "key_page_type";
    public static String K_Pager_Type;

    public static boolean showItemRemove = false;  //控制自选item的删除和展示更多状态,默认收起
    public static boolean showItemRemoveAnim = false;  //控制自选Item的删除动画,默认取消右侧自选id展示
    /**
     * Created when the class first loads, from the base URL in AppConfig at that moment, and
     * shared by every caller.
     */
    public static Wilddog wilddog = new Wilddog(AppConfig.wildDogBaseUrl);  //野狗实例
    public static final int popupBackgroundColor = Color.parseColor("#a3000000");  //弹出框的背景色

    public static final String INTENT_DATA_KEY = "data";
    public static final String INTENT_NAME_KEY = "name";
    public static final String INTENT_ID_KEY = "id";

    /**
     * A single parser instance reused for all JSON conversion in the app.
     */
    public static final Gson gson = new Gson();   //Json解析工具
    /**
     * A single event bus; publishers and subscribers only see each other if they both use this
     * instance.
     */
    public static final Bus bus = new Bus();   //事件通知工具
    public static final String ORIGIN_PAGE = "ORIGIN_PAGE";

    public static boolean isHold = false;  //用于在positionfragment页控制当展示数据是建仓是跳页表头的状态形态.ture代表展示已平仓的页面表头(也就是历史持仓);false代表展示当前持仓的页面表头
    public static boolean isDelegate = false;  //用于控制是否已解决自动点击当前委托.ture代表已经执行;false代表未执行
    public static boolean showMarketGuider = false;  //用于控制行情页面是否启动第一步引导
    public static boolean showDealGuider = false;  //用于控制买卖页面是否启动第二步引导
    public static boolean showHoldGuider = false;  //用于控制持仓页面是否启动第三步引导
    public static int statusHeight = 0;  //表示状态栏的高度
    public static final String MASTER_TYPE = "master_type";
    /**
     * Starts at -1 until a notification path stores another value.
     */
    public static int fromNotification = -1;
    public static boolean isMainCreat = false;
    public static String chart_symbol;  //用于记录k线图的symbol,用以向通知发送广播消息.
    /**
     * Keyed by int, so lookups go through int keys rather than boxed objects.
     */
    public static final SparseArray<Object> jPushMap = new SparseArray<>();


    public static boolean isViewPagerTouch = false;
    public static final String CLASSIFY_TYPE = "classify_type";
    public static final String TITLENAME = "title_name";
    public static final String PRODUCT_ID = "product_id";
    public static final String APP_NAME = "\u793a\u4f8b\u4ea4\u6613";
    public static String token;
    public static String wildUid; //添加野狗通道的时候保存野狗用户账号id
    /**
     * Set by whoever registers the account listener; stays null until then.
     */
    public static AccountInfoListener accountInfoListener;
    public static final String APP_IS_INIT = "app_is_init";
    public static String productData;
    public static String accountData;

    /**
     * 充值上个页面传递过来的参数
     */
    public static double exchange_rate = -1;
    /**
     * The recharge fields are filled by the previous screen before the recharge screen reads them;
     * exchange_rate and payment_type start at -1 until that happens.
     */
    public static String rechargeAmountUSD;
    public static String rechargeArriveUSD;
    public static String rechargeBonusUSD;
    public static String rechargeAmountRMB;
    public static int payment_type = -1;

    /**
     * The payment-type codes are not final, so code can reassign them; payment_type is compared
     * against these values.
     */
    public static int PAY_TYPE_ALIPAY = 0;//支付宝
    public static int PAY_TYPE_BANK_CARD = 1;//银行
    public static int PAY_TYPE_WECHAT = 2;//微信
    public static int PAY_TYPE_UNION_PAY = 3;//网银快捷

    public static final String USER_DETAIL_MODEL = "User_Detail_Model";

    /**
     * 是否正在移动持仓页_head
     */
    public static boolean isHoldMoves = false;
    /**
     * 升级控制App锁
     */
    public static boolean isLock=false;

    /**
     * Defaults to false, like the other flags here, until a screen sets it.
     */
    public static boolean isHomeBack=false;
}
