package com.solbetia.xcfd.model.websocket;

/**
 "I": 交易id，唯一id标识
 "s": unix时间戳(纳[妙杀]), 类型u(用于判断是否需要更新最新版本)
 "u": unix秒，最后一次状态改变的时间戳
 "q": 下单
 "c": 币种名
 "y": 币种名
 "d": 方向：[1:空仓，买入] [2:满仓，卖出]
 "l": 杠杆倍数
 **/


public class WsTempDelegation extends BaseModel{

    //下单张数
    public int q;

    //方向
    public int d;

    //版本号
    public long s;

    //最后更新时间
    public long u;

    //价格
    public double p;

    //商品代码
    public String c;

    //币种
    public String y;

    //交易id
    public String I;

    //委托单类型
    public int TP;

    //杠杆倍数
    public int l;

    //时区代码
    public int Z;

    //仓位方向 1-买, -1-卖
    public int si = 1;

    //成交标记
    public int F;

    //交易标记
    public int TF;

    //报价金额
    public double Q;
}
