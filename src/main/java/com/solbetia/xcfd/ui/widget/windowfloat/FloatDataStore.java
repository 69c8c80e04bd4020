/*
 * Keeps the floating quote window's symbol list in the app's two-level cache under the key
 * "DATA_FLOAT", and seeds a default list of three symbols when nothing is stored yet.
 * refreshFloatPrices reads that list and requests the matching products by symbol. It copies each
 * returned product's previous close and names onto the matching entries, saves the list back and
 * passes it to the FloatWindowManager singleton, which redraws from it. The hidden-window and dot
 * flags are passed through to SpSettingDot.
 */
package com.solbetia.xcfd.ui.widget.windowfloat;

import android.support.annotation.Nullable;

import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.model.SpSettingDot;
import com.solbetia.xcfd.model.SymbolFloat;
import com.solbetia.xcfd.net.api.ProductApi;
import com.solbetia.xcfd.util.CacheUtils;

import java.util.ArrayList;
import java.util.List;

public class FloatDataStore {

    /**
     * Returns the cached list, or on a cache miss builds the defaults, saves them and reads them
     * back, so the caller gets the object the cache yields. The annotation allows null, and
     * callers check for it.
     */
    public static @Nullable
    SymbolFloat loadFloatData() {
        CacheDoubleUtils cacheDoubleUtils = CacheUtils.getCache();
        SymbolFloat sf = (SymbolFloat) cacheDoubleUtils.getSerializable("DATA_FLOAT");
        if (sf == null) {
            SymbolFloat symbolFloat = new SymbolFloat();
            List<SymbolFloat.FloatModel> list = new ArrayList<>();
            // A seeded list starts with show off; only the three entries below are put in it.
            symbolFloat.show = false;
            SymbolFloat.FloatModel e1 = new SymbolFloat.FloatModel();
            e1.symbol = "USDMXN";
            e1.price = 20.16339;
            e1.zh = "美元/比索(墨)";
            e1.en = "USD/MXN";
            list.add(e1);
            SymbolFloat.FloatModel e2 = new SymbolFloat.FloatModel();
            e2.symbol = "GOLD";
            e2.price = 1220;
            e2.zh = "黄金";
            e2.en = "GLOD";
            list.add(e2);
            SymbolFloat.FloatModel e3 = new SymbolFloat.FloatModel();
            e3.symbol = "GBPJPY";
            e3.price = 148.760;
            e3.zh = "英镑/日元";
            e3.en = "GBP/JPY";
            list.add(e3);
            symbolFloat.floatModelList = list;
            saveFloatData(symbolFloat);
            sf = (SymbolFloat) cacheDoubleUtils.getSerializable("DATA_FLOAT");
        }
        return sf;
    }


    /**
     * Overwrites whatever was stored under the same key, so the last save wins.
     */
    public static void saveFloatData(SymbolFloat symbolFloat) {
        CacheUtils.getCache().put("DATA_FLOAT", symbolFloat);
    }


    public static boolean isFloatHidden() {
        return SpSettingDot.getSpSettingDot().isHiddenFloat();
    }

    public static void setFloatDot(boolean show) {
        SpSettingDot.setFloatsDot(show);
    }

    /**
     * 刷新产品（价格以及名称）
     */
    public static void refreshFloatPrices() {
        final SymbolFloat sf = loadFloatData();
        // With no stored entries, no request is sent and nothing is redrawn.
        if (sf == null || ObjectUtils.isEmpty(sf.floatModelList)) return;
        // Symbols keep list order, one per entry, duplicates included.
        final String[] symbols = new String[sf.floatModelList.size()];
        for (int i = 0; i < sf.floatModelList.size(); i++) {
            symbols[i] = sf.floatModelList.get(i).symbol;
        }
        ProductApi.getProductsBySymbols(symbols, new ResponseCallback() {
            @Override
            public void onResp(Object products, HeaderModel header) {
                ListsModel.ProductsList list = (ListsModel.ProductsList) products;
                applyProductPrices(list, header);
            }

            // Each product updates only the first entry with the same symbol, because of the
            // break. Products with no matching entry are ignored, and entries with no returned
            // product keep their old values. Price and closePrice both get prev_close, so after a
            // refresh price equals closePrice and the row shows green until a socket tick raises
            // price. The captured sf is changed in place, then saved and pushed to the window.
            public void applyProductPrices(ListsModel.ProductsList list, HeaderModel header) {
                //应用
                if (list == null || ObjectUtils.isEmpty(list.products)) return;
                for (ProductModel product : list.products) {
                    for (SymbolFloat.FloatModel model : sf.floatModelList) {
                        if (product.symbol.equals(model.symbol)) {
                            model.closePrice = product.prev_close;
                            model.price = product.prev_close;
                            model.zh = product.name;
                            model.en = product.en_name;
                            break;
                        }
                    }
                }
                //保存
                saveFloatData(sf);
                //更新价格
                FloatWindowManager.getInstance().updateFloatModels(sf);
            }

        });
    }
}
