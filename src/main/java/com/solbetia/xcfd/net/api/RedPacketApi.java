/*
 * Wraps the red-packet HTTP endpoints as static helpers for creating a packet, receiving one,
 * looking one up, and listing sent or received packets. Each helper gets a Retrofit instance from
 * the AccountManager singleton and builds a RedPacketService proxy. It then creates the matching
 * request, enqueues it so the response goes to the callback asynchronously, and returns the Call
 * so the caller can cancel it. The three single-packet helpers pass a Context along with the
 * endpoint when getting Retrofit. The two list helpers pass only the endpoint. Calls are
 * independent, with no shared state in this class.
 */
package com.solbetia.xcfd.net.api;

import android.content.Context;

import com.solbetia.xcfd.model.RedPacketModel;
import com.solbetia.xcfd.model.RedPacketsReceivedModel;
import com.solbetia.xcfd.model.RedPacketsSendModel;
import com.solbetia.xcfd.network.AccountManager;
import com.solbetia.xcfd.network.ResponseCallback;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class RedPacketApi {

    public static Call<RedPacketModel> sendRedPacket(Context context, String endPoint, Map<String, Object> extraParams, ResponseCallback<RedPacketModel> callback) {
        RedPacketService redPacketService = AccountManager.getInstance().getRetrofit(context, endPoint).create(RedPacketService.class);
        Call<RedPacketModel> request = redPacketService.createRedPacket(extraParams);
        request.enqueue(callback);
        return request;
    }

    /**
     * The uuid is placed into the {uuid} path segment, so "abc" requests
     * "red_packets/abc/receive".
     */
    public static Call<RedPacketModel> receiveRedPacket(Context context, String endPoint, String uuid, ResponseCallback<RedPacketModel> callback) {
        RedPacketService redPacketService = AccountManager.getInstance().getRetrofit(context, endPoint).create(RedPacketService.class);
        Call<RedPacketModel> request = redPacketService.receiveRedPacketCall(uuid);
        request.enqueue(callback);
        return request;
    }

    /**
     * The publicUuid goes out as a "uuid" query parameter on the fixed path "red_packets/uuid". It
     * is not substituted into the path the way it is in receiveRedPacket.
     */
    public static Call<RedPacketModel> fetchRedPacket(Context context, String endPoint, String publicUuid, ResponseCallback<RedPacketModel> callback) {
        RedPacketService redPacketService = AccountManager.getInstance().getRetrofit(context, endPoint).create(RedPacketService.class);
        Call<RedPacketModel> request = redPacketService.getRedPacket(publicUuid);
        request.enqueue(callback);
        return request;
    }

    /**
     * Sent packets are listed from "red_packets", with extraParams added as query parameters.
     */
    public static Call<RedPacketsSendModel> fetchSentRedPackets(String endpoint, Map<String, Object> extraParams, ResponseCallback<RedPacketsSendModel> callback) {
        RedPacketService redPacketService = AccountManager.getInstance().getRetrofit(endpoint).create(RedPacketService.class);
        Call<RedPacketsSendModel> request = redPacketService.getSentRedPackets(extraParams);
        request.enqueue(callback);
        return request;
    }

    /**
     * Received packets come from "red_packet_transactions", not "red_packets", and they return
     * their own model type.
     */
    public static Call<RedPacketsReceivedModel> fetchReceivedRedPackets(String endpoint, Map<String, Object> extraParams, ResponseCallback<RedPacketsReceivedModel> callback) {
        RedPacketService redPacketService = AccountManager.getInstance().getRetrofit(endpoint).create(RedPacketService.class);
        Call<RedPacketsReceivedModel> request = redPacketService.getReceivedRedPackets(extraParams);
        request.enqueue(callback);
        return request;
    }

    /**
     * The declaration order here does not follow the helpers above. Each helper picks its method
     * by name.
     */
    private interface RedPacketService {
        @GET("red_packets/{uuid}/receive")
        Call<RedPacketModel> receiveRedPacketCall(@Path("uuid") String uuid);

        @GET("red_packets")
        Call<RedPacketsSendModel> getSentRedPackets(@QueryMap Map<String, Object> extraParams);

        @POST("red_packets")
        @FormUrlEncoded
        Call<RedPacketModel> createRedPacket(@FieldMap Map<String, Object> extraParams);

        @GET("red_packets/uuid")
        Call<RedPacketModel> getRedPacket(@Query("uuid") String uuid);

        @GET("red_packet_transactions")
        Call<RedPacketsReceivedModel> getReceivedRedPackets(@QueryMap Map<String, Object> extraParams);
    }
}
