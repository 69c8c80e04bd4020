package com.solbetia.xcfd.model;

import java.io.Serializable;

/**
 * Serializable so it can be passed between screens in a Bundle or Intent.
 */
public class TradeSetting implements Serializable {

    // 区分 列表显示 是使用 数量 还是 并在一起的代码
    public boolean isNums;
}
