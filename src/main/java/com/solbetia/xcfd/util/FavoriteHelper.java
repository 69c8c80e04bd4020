/*
 * Both favourite directions go through change, which needs a signed-in user. It sends obj_type
 * "product" and the product id, with the user's token, to either the like API or the unlike API.
 * Only a response whose header reports success posts the TextFlagEvent on RxBus.
 */
package com.solbetia.xcfd.util;

import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.event2.TextFlagEvent;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.net.api.AppApi;
import com.solbetia.xcfd.network.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds products to or removes them from the user's favourites. On success a TextFlagEvent with the
 * product id and the new state is posted, so screens update their like icons.
 */
public class FavoriteHelper {

    public static void addFavorite(String productId) {
        change(productId, true);
    }

    public static void removeFavorite(String productId) {
        change(productId, false);
    }

    public static void add(String productId) {
        addFavorite(productId);
    }

    public static void remove(String productId) {
        removeFavorite(productId);
    }

    private static void change(final String productId, final boolean like) {
        UserModel user = SolbeTiaApplication.getInstance().getUserModel();
        // Without a signed-in user there is no token, so no request is sent and no event is
        // posted.
        if (user == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("obj_type", "product");
        params.put("obj_id", productId);
        // Both requests share this callback; the captured like flag sets the state carried in the
        // event.
        ResponseCallback<BaseModel> callback = new ResponseCallback<BaseModel>() {
            @Override
            public void onResp(BaseModel body, HeaderModel header) {
                // A failed response posts nothing, so listening screens keep their current like
                // icons.
                if (header.success) {
                    RxBus.getInstance().post(new TextFlagEvent(productId, like));
                }
            }
        };
        if (like) {
            AppApi.likeObjects(user.authentication_token, params, callback);
        } else {
            AppApi.unlikeObject(user.authentication_token, params, callback);
        }
    }
}
