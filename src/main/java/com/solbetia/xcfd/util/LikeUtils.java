/*
 * Adds an item to or removes it from the user's optional list on the server. like() calls
 * OtherRequests.addOptional and unLike() calls OtherRequests.deleteOptional, each with the
 * signed-in user's authentication token. The product overloads fix obj_type to "product". Each
 * call builds a new params map in a shared static field, while each callback is created once and
 * reused, showing the server message or a fixed failure toast.
 */
package com.solbetia.xcfd.util;

import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.OtherRequests;
import com.solbetia.xcfd.ui.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class LikeUtils {

    /**
     * Replaced on every like or unLike call, so it holds the parameters of the latest request.
     */
    private static Map<String, Object> params;
    private static RequestCallback<BaseModel> likeCallback;
    private static RequestCallback<BaseModel> unLikeCallback;

    public static void like(String product_id) {
        // MathUtil.stringParseInt converts the id string before the request.
        like("product", MathUtil.stringParseInt(product_id));
    }

    public static void like(int product_id) {
        like("product", product_id);
    }

    public static void like(String obj_type, int obj_id) {
        params = new HashMap<>();
        params.put("obj_type", obj_type);
        params.put("obj_id", obj_id);
        // Created on first use and reused after that. A null response shows the fixed add-failure
        // text; otherwise the server's msg is shown.
        if (likeCallback == null) {
            likeCallback = new RequestCallback<BaseModel>() {
                @Override
                public void onResp(BaseModel o, HeaderModel header) {
                    if (o != null) {
                        ToastUtil.showShortToast(o.msg);
                    } else {
                        ToastUtil.showShortToast("添加自选失败");
                    }
                }
            };
        }
        // Needs a user model from the application, because the token is read from it directly.
        OtherRequests.addOptional(SolbeTiaApplication.getInstance().getUserModel().authentication_token, params, likeCallback);
    }

    public static void unLike(String product_id) {
        unLike("product", MathUtil.stringParseInt(product_id));
    }

    public static void unLike(int product_id) {
        unLike("product", product_id);
    }
    public static void unLike(String obj_type, int obj_id) {
        params = new HashMap<>();
        params.put("obj_type", obj_type);
        params.put("obj_id", obj_id);
        if (unLikeCallback == null) {
            unLikeCallback = new RequestCallback<BaseModel>() {
                @Override
                public void onResp(BaseModel o, HeaderModel header) {
                    if (o != null) {
                        ToastUtil.showShortToast(o.msg);
                    } else {
                        ToastUtil.showShortToast("删除自选失败");
                    }
                }
            };
        }
        OtherRequests.deleteOptional(SolbeTiaApplication.getInstance().getUserModel().authentication_token, params, unLikeCallback);
    }
}
