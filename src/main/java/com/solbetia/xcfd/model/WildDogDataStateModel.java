package com.solbetia.xcfd.model;

/**
 * One order's live state as pushed from the data source.
 */
public class WildDogDataStateModel {

    /**
     * id : 58bce630e3d5b176e00ab7bffcb    //订单id
     * product : {"id":5,"symbolfix":"SPC70707","symbol":"USOIL","name":"美国原油","status":true,"precision":2}
     * side : 1
     * side_name : 买入
     * qty : 1
     * filled : 0     //已成交数
     * ord_type : 2
     * ord_type_name : 市价
     * status : 0    // 0已报价 8拒绝
     * status_name : 已报价
     * is_active : false  //无效
     * avg_px : 4256.7
     * last_updated : 2017-03-08T06:54:45.670Z
     * can_cancel : false    //是否可取消
     */

    /**
     *	<p>
     *	case pending = "pending"         // 挂单待定中
     *	case new = "new"                 // 已报价
     *	case expired = "expired"         // 取消
     *	case marketClosed = "market_closed"         // 休市中
     *	case rejected = "rejected"       // 已拒绝
     *	case reported = "reported"       // 已成交
     *	case partiallyFilled = "partially_filled"   // 部份成交
     */

    public String id;
    public ProductBean product;
    /**
     * side and ord_type are numeric codes; side_name and ord_type_name carry the matching display
     * text.
     */
    public int side;
    public String side_name;
    public int qty;
    /**
     * Remaining quantity is qty minus filled, e.g. qty 1 with filled 0 leaves 1.
     */
    public int filled;//已成交数量
    public int ord_type;
    public String ord_type_name;
    /**
     * Codes: 0 quoted, 1 partially filled, 2 filled, 8 rejected; status_name gives the text.
     */
    public int status; //(0已报价,1部份成交，2成交,8拒绝)
    public String status_name;
    public boolean is_active;//无效
    /**
     * A String such as "4256.7"; parse before calculating.
     */
    public String avg_px;
    public String last_updated;
    public boolean can_cancel;    //是否可取消

    public static class ProductBean {
        /**
         * id : 5
         * symbolfix : SPC70707
         * symbol : USOIL
         * name : 美国原油
         * status : true
         * precision : 2
         */
        public int id;
        public String symbol;
        public String name;
        public boolean status;
        public int precision; //1 黄金,2白银 ,4现货石油 =4  5 美原油 6 欧油=4 7 日经=1 8 =2 9黄豆=1 10=1  11小麦 12玉米=1 13=1=1 14=1 15=1 french 16=2  resour 17=1  18巧克力 巧克力=6 19法兰克福=1  英 20=1 21小恒生 22=2 23恒指=1 24美黄金=4 25美白银


    }

    /**
     *
     *  category       pending new rejected reported
     *  0              1    0,1     0,8      2
     *
     *  case pending = "pending"         // 待定中
     *  case new = "new"                 // 已报价
     *  case expired = "expired"         // 已过期
     *  case marketClosed = "market_closed"         // 休市中
     *  case rejected = "rejected"       // 已拒绝
     *  case reported = "reported"       // 已申报
     *  case partiallyFilled = "partially_filled"   // 已完成(部分成交)
     *
     *  case pendingCancel = "pending_cancel"
     *  case rejectedCancel = "rejected_cancel"
     *  case cancelled = "cancelled"     // 已撤单
     *
     */
}
