/*
 * Holds a show flag and a list of products, each with Chinese and English names, symbol, latest
 * price and close price. The list starts empty rather than null, and FloatModel is Serializable so
 * the whole object can be serialized.
 */
package com.solbetia.xcfd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 主品种监听修改
 *
 */
public class SymbolFloat implements Serializable {

    public boolean show;
    public List<FloatModel> floatModelList = new ArrayList<>();


    public static class FloatModel implements Serializable {
        //商品中文名
        public String zh;
        //商品英文
        public String en;
        //最新成交价
        public double price;
        //商品code
        public String symbol;
        //收盘价
        public double closePrice;
    }
}
