package com.solbetia.xcfd.util;

/**
 * Markets by code (0 美股, 3 指数, 4 外汇, 5 商品, as in Constants), their keys and names, and
 * how far a delegate price may move from the entry: 2% for forex, 5% for the rest.
 */
public class ExchangeRateUtil {
    /**
     * IDS, KEYS and NAMES are parallel by index; reordering one means reordering all three.
     */
    private static final int[] IDS = {4, 5, 3, 0};
    private static final String[] KEYS = {"TYPE_FOREX", "TYPE_GOODS", "TYPE_INDEX", "TYPE_US"};
    private static final String[] NAMES = {"外汇", "商品", "指数", "美股"};

    private static int indexOfKey(String key) {
        for (int i = 0; i < KEYS.length; i++) {
            // A null key matches nothing, so it yields -1.
            if (KEYS[i].equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The market key of an exchanger code, or null for an unknown code.
     */
    public static String getExchangerType(int exchanger) {
        for (int i = 0; i < IDS.length; i++) {
            if (IDS[i] == exchanger) {
                return KEYS[i];
            }
        }
        return null;
    }

    public static String getExchangeKey(int exchanger) {
        return getExchangerType(exchanger);
    }

    public static String getExchangeName(String key) {
        int i = indexOfKey(key);
        return i < 0 ? null : NAMES[i];
    }

    /**
     * The exchanger code of a market key, or -1 for an unknown key.
     */
    public static int getExchangerId(String key) {
        int i = indexOfKey(key);
        return i < 0 ? -1 : IDS[i];
    }

    public static double getRate(int exchanger) {
        // An unknown code gives null, which is not the forex key, so it also gets 5%.
        return "TYPE_FOREX".equals(getExchangerType(exchanger)) ? 0.02 : 0.05;
    }

    public static double delegateLimitPercent(int subCategory) {
        // The sub-category is looked up as an exchanger code.
        return getRate(subCategory);
    }
}
