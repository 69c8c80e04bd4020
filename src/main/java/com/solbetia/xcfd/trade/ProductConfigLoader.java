/*
 * Returns the bundled product configuration JSON, reading the production asset when
 * ApiUrls.isProduction() is true and the development asset otherwise; ProductStorage parses it as
 * a fallback.
 */
package com.solbetia.xcfd.trade;

import com.solbetia.app.ApiUrls;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.util.ImageUtil;

/**
 * 产品本地配置
 */

public class ProductConfigLoader {

    public static String getConfigJson() {
        return ApiUrls.isProduction() ? ImageUtil.readAssetText(SolbeTiaApplication.getContext(), "WsProduct.json")
                : ImageUtil.readAssetText(SolbeTiaApplication.getContext(), "WsProduct_dev.json");
    }
}
