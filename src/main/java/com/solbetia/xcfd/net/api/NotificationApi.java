/*
 * Requests the notification list and its menus through the private NotificationService. Each
 * helper enqueues with the caller's callback on the uuid-selected Retrofit instance and returns
 * the Call.
 */
package com.solbetia.xcfd.net.api;

import com.solbetia.xcfd.network.AccountManager;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.ListsModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public class NotificationApi {
    private interface NotificationService {
        /**
         * Query values come from the map, and a null key or value makes Retrofit throw.
         */
        @GET("notifications")
        Call<ListsModel.SysMsgList> listNotifications(@QueryMap Map<String, Object> map);

        /**
         * Menus share SysMsgList as their response model.
         */
        @GET("notifications/menus")
        Call<ListsModel.SysMsgList> getMenus();
    }

    /**
     * The argument order puts the callback first and the uuid last, unlike listMenus.
     */
    public static Call<ListsModel.SysMsgList> listNotifications(ResponseCallback<ListsModel.SysMsgList> callback, Map<String, Object> paramMap, String uuid) {
        Call<ListsModel.SysMsgList> listCall = AccountManager.getInstance().getRetrofit(uuid).create(NotificationService.class).listNotifications(paramMap);
        listCall.enqueue(callback);
        return listCall;
    }

    public static Call<ListsModel.SysMsgList> listMenus(String uuid, ResponseCallback<ListsModel.SysMsgList> callback){
        Call<ListsModel.SysMsgList> listCall = AccountManager.getInstance().getRetrofit(uuid).create(NotificationService.class).getMenus();
        listCall.enqueue(callback);
        return listCall;
    }
}
