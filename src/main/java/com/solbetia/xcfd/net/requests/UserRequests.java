/*
 * Wraps the user-account endpoints as static fire-and-forget calls: login and third-party
 * registration, sign-up, verification codes, profile, avatar, phone, email and password changes,
 * follows, search, tasks, invitations, orders and messages. Every public method follows one
 * pattern. It picks a RequestBuilder overload by what the endpoint needs (no argument, a token, or
 * a Context with a true flag and sometimes a token), creates a proxy of the private API, and
 * enqueues the one call. The response reaches the caller's RequestCallback asynchronously. This
 * class caches nothing, so the methods can be called in any order.
 */
package com.solbetia.xcfd.net.requests;

import android.content.Context;

import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.InviteBonusModel;
import com.solbetia.xcfd.model.InviteUserModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.ModelBonusTask;
import com.solbetia.xcfd.model.ModelUsersLogin;
import com.solbetia.xcfd.model.MsgCenterModel;
import com.solbetia.xcfd.model.UserDetailModel;
import com.solbetia.xcfd.net.RequestBuilder;
import com.solbetia.xcfd.net.RequestCallback;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 用户相关
 */
public class UserRequests {

    private interface API {

        // 登录
        @FormUrlEncoded
        @POST("users/login")
        Call<ModelUsersLogin> logincheckAPI(@FieldMap Map<String, Object> params);

        //第三方
        @FormUrlEncoded
        @POST("users/third_reg")
        Call<ModelUsersLogin> thirdReg(@FieldMap Map<String, Object> params);

        //creat user
        @FormUrlEncoded
        @POST("users")
        Call<ModelUsersLogin> creatUser(@FieldMap Map<String, Object> params);

        //get phone verify-code
        @FormUrlEncoded
        @POST("users/send_code")
        Call<BaseModel> getPhoneVerifyCode(@FieldMap Map<String, Object> params);

        //get email verify-code
        @FormUrlEncoded
        @POST("users/send_email")
        Call<BaseModel> getEmailVerifyCode(@FieldMap Map<String, Object> params);

        //get PassWord verify_code(获取修改密码—发送验证码)
        @FormUrlEncoded
        @POST("users/send_password_code")
        Call<BaseModel> getPasswordCode(@FieldMap Map<String, Object> params);

        // 获取用户明细
        @GET("users/detail")
        Call<UserDetailModel> useDetail();

        //logout (退出)
        @DELETE("users/logout")
        Call<BaseModel> logout();

        //用户更新昵称和个人资料
        @FormUrlEncoded
        @PUT("users")
        Call<UserDetailModel> updateUser(@FieldMap Map<String, Object> params, @Field("user_cty_ids[]") List<String> userCtyid);

        //用户修改头像
        @Multipart
        @PUT("users/update_avatar")
        Call<UserDetailModel> updateAvatar(@PartMap Map<String, RequestBody> params);

        // 用户修改手机号
        @FormUrlEncoded
        @PUT("users/update_phone")
        Call<BaseModel> updatePhone(@FieldMap Map<String, Object> params);

        // 用户修改密码（修改/忘记密码）
        @FormUrlEncoded
        @PUT("users/update_password_with_code")
        Call<UserDetailModel> resetPassword(@FieldMap Map<String, Object> params);

        // 验证用户验证码
        @FormUrlEncoded
        @POST("users/verify_code")
        Call<BaseModel> VerifyCode(@FieldMap Map<String, Object> params);

        //唯一性校验（注册的时候）
        @FormUrlEncoded
        @POST("users/check")
        Call<BaseModel> soleCheck(@FieldMap Map<String, Object> params);

        //搜索下面所有用户列表（手机号、邮箱、用户名）
        @GET("users/search")
        Call<ListsModel.UserList> searchUser(@QueryMap Map<String, Object> params);

        // 关注
        @POST("users/{id}/follow")
        Call<BaseModel> followAPI(@Path("id") String id);

        // 取消关注
        @DELETE("users/{id}/unfollow")
        Call<BaseModel> unfollowAPI(@Path("id") String id);

        //修改邮箱
        @FormUrlEncoded
        @PUT("users/update_email")
        Call<UserDetailModel> updateEmail(@FieldMap Map<String,Object> params);

        //推送和隐私开关
        @FormUrlEncoded
        @PUT("users/update_switch")
        Call<UserDetailModel> updateSwitch(@FieldMap Map<String,Object> params);

        //我的关注
        @GET("users/{id}/followees")
        Call<ListsModel.UserFollowList> myFollow(@Path("id") String id,@Query("page")int page);

        //我的粉丝
        @GET("users/{id}/followers")
        Call<ListsModel.UserFollowList> myFans(@Path("id") String id,@Query("page")int page);

        /**
         * These two invitation endpoints answer with their own models rather than ListsModel
         * wrappers. The invitee list takes its map as query parameters.
         */
        @GET("users/invited_bonus")
        Call<InviteBonusModel> invited_bonus();

        @GET("users/invitee")
        Call<InviteUserModel> invited(@QueryMap Map<String, Object> params);

        // 用户任务列表
        @GET("users/bonus_tasks")
        Call<ModelBonusTask> bonusTask();

        //新手/日常任务-友盟分享
        @GET("users/share")
        Call<BaseModel> umengShare();
        //关注用户的订单
        @GET("users/followee_orders")
        Call<ListsModel.OrderList> getFriendDealInfo(@Query("page") int page);

        // user info
        @GET("users/{id}")
        Call<ListsModel.User> getUserInfo(@Path("id") String id);

        // get trade products
        @GET("users/{id}/trade_products")
        Call<ListsModel.TradeProductList> getTradeProduct(@Path("id") String id);

        // get trade detail
        @GET("users/{id}/orders")
        Call<ListsModel.UserOrderList> getTradeDetail(@Path("id") String id, @QueryMap Map<String, Object> params);


        //消息中心
        @GET("users/messages")
        Call<MsgCenterModel> getMessages();


    }

    /**
     * 关注
     *
     * @param callback
     * @param token
     */
    public static void follow(RequestCallback<BaseModel> callback, String token, String id) {
        // A new proxy is built on every call. The token goes to RequestBuilder rather than into a
        // header parameter. followAPI has no body parameter, so Retrofit posts an empty body, and
        // a null id fails the call because path values must not be null.
        API api = RequestBuilder.getUniversalRetrofit(token).create(API.class);
        api.followAPI(id).enqueue(callback);
    }

    /**
     * 取消关注
     *
     * @param callback
     * @param token
     */
    public static void unfollow(RequestCallback<BaseModel> callback, String token, String id) {
        // Mirrors follow, with the same token handling and id rule, but sends DELETE to the
        // unfollow path.
        API api = RequestBuilder.getUniversalRetrofit(token).create(API.class);
        api.unfollowAPI(id).enqueue(callback);
    }

    /**
     * 用户登录检查成功后返回用户登录session信息
     *
     * @param params
     */
    public static void loginCheck(Context context, RequestCallback<ModelUsersLogin> callback, Map<String, Object> params) {
        // This overload gives RequestBuilder the Context and a true flag instead of a token, and
        // the effect of that flag is decided there. The overload below reaches the same login
        // endpoint without a Context.
        API api = RequestBuilder.getUniversalRetrofit(context, true).create(API.class);
        api.logincheckAPI(params).enqueue(callback);
    }

    public static void loginCheck(RequestCallback<ModelUsersLogin> callback, Map<String, Object> params) {
        // Passes neither Context nor token to RequestBuilder. The form fields in params are the
        // only per-call input.
        API api = RequestBuilder.getUniversalRetrofit().create(API.class);
        api.logincheckAPI(params).enqueue(callback);
    }

    public static void getThdReg(Context context, Map<String, Object> parmes, RequestCallback<ModelUsersLogin> callback) {
        // Uses the same Context-and-flag builder as the first loginCheck and returns the same
        // login model, so callers can handle both responses alike.
        API api = RequestBuilder.getUniversalRetrofit(context, true).create(API.class);
        api.thirdReg(parmes).enqueue(callback);
    }

    /**
     * 我的关注
     *
     * @param id
     * @param page
     */
    public static void getMyFollow(String id, int page, RequestCallback<ListsModel.UserFollowList> callback) {
        // No token is passed. The id is substituted into the path to pick whose followees are
        // listed, and page goes into the query. Because page is an int, it is always sent.
        API api = RequestBuilder.getUniversalRetrofit().create(API.class);
        api.myFollow(id, page).enqueue(callback);
    }

    /**
     * 我的粉丝
     *
     * @param id
     * @param page
     */
    public static void getMyFans(String id, int page, RequestCallback<ListsModel.UserFollowList> callback) {
        // Same as getMyFollow but against the followers path.
        API api = RequestBuilder.getUniversalRetrofit().create(API.class);
        api.myFans(id, page).enqueue(callback);
    }

    /**
     * 用户任务列表
     */
    public static void getBonusTask(String token, RequestCallback<ModelBonusTask> callback) {
        API api = RequestBuilder.getUniversalRetrofit(token).create(API.class);
        api.bonusTask().enqueue(callback);
    }

    /**
     * 新手/日常任务-友盟分享
     */
    public static void getUmengShare(String token, RequestCallback<BaseModel> callback) {
        API api = RequestBuilder.getUniversalRetrofit(token).create(API.class);
        api.umengShare().enqueue(callback);
    }

    /**
     * 关注用户的订单
     */
    public static void getFriendDealInfo(String token, int page, RequestCallback<ListsModel.OrderList> callback) {
        API api = RequestBuilder.getUniversalRetrofit(token).create(API.class);
        // Only page is sent as a parameter. Unlike getMyFollow there is no user id, so the request
        // depends on the token given to RequestBuilder.
        api.getFriendDealInfo(page).enqueue(callback);
    }

    /**
     * userInfo
     *
     * @param token
     * @param id
     * @param callback
     */
    public static void getUserInfo(String token, String id, RequestCallback<ListsModel.User> callback) {
        API api = RequestBuilder.getUniversalRetrofit(token).create(API.class);
        // Looks up a user by id using the caller's token. The id fills the path, so a null id
        // fails the call.
        api.getUserInfo(id).enqueue(callback);
    }

    /**
     * get trade products
     *
     * @param id
     * @param callback
     */
    public static void getTradeProduct(String id, RequestCallback<ListsModel.TradeProductList> callback) {
        API api = RequestBuilder.getUniversalRetrofit().create(API.class);
        // No token is passed. The traded-product list is fetched by user id alone.
        api.getTradeProduct(id).enqueue(callback);
    }

    /**
     * get trade detail
     *
     * @param params
     * @param id
     * @param callback
     */
    public static void getTradeDetail(Map<String, Object> params, String id, RequestCallback<ListsModel.UserOrderList> callback) {
        API api = RequestBuilder.getUniversalRetrofit().create(API.class);
        // The interface takes id first and params second, the reverse of this method's signature.
        // For example, id "7" with params {page=2} requests users/7/orders?page=2.
        api.getTradeDetail(id, params).enqueue(callback);
    }

    // 用户信息明细
    public static void getUserDetail(String token, RequestCallback<UserDetailModel> callback) {
        API api = RequestBuilder.getUniversalRetrofit(token).create(API.class);
        api.useDetail().enqueue(callback);
    }

    //登出
    public static void getLogout(String token, RequestCallback<BaseModel> callback) {
        API api = RequestBuilder.getUniversalRetrofit(token).create(API.class);
        api.logout().enqueue(callback);
    }

    //用户更新昵称和个人资料（user_cty_ids为选中的账户货币id）
    public static void updateUser(Context context, String token, Map<String, Object> params, List<String> listCty, RequestCallback<UserDetailModel> callback) {
        // Each element of listCty is sent as its own form field named user_cty_ids[], alongside
        // the fields from params. For example, ["1","3"] adds two such fields. A null list adds
        // none, because Retrofit skips null @Field values. This overload gives RequestBuilder the
        // Context, the true flag and the token together.
        API api = RequestBuilder.getUniversalRetrofit(context, true, token).create(API.class);
        api.updateUser(params, listCty).enqueue(callback);
    }

    public static void updateUser(String token, Map<String, Object> params, List<String> listCty, RequestCallback<UserDetailModel> callback) {
        // Same request and field encoding as above, but uses the token-only builder and no
        // Context.
        API api = RequestBuilder.getUniversalRetrofit(token).create(API.class);
        api.updateUser(params, listCty).enqueue(callback);
    }

    //用户修改头像（token, RequestCallback<UserDetailModel> callback）
    public static void updateUserAvatar(String token, Map<String, RequestBody> params, RequestCallback<UserDetailModel> callback) {
        API api = RequestBuilder.getUniversalRetrofit(token).create(API.class);
        // Multipart PUT. Each map key becomes a form-data part name and its RequestBody the part
        // content, so the caller sets the media type of each part.
        api.updateAvatar(params).enqueue(callback);
    }

    //用户修改手机号（token, Map<String, Object> params, RequestCallback<BaseModel> callback）
    public static void updateUserPhone(String token, Map<String, Object> params, RequestCallback<BaseModel> callback) {
        API api = RequestBuilder.getUniversalRetrofit(token).create(API.class);
        // Answers with a BaseModel, not the user detail that updateEmail and updateUser return.
        api.updatePhone(params).enqueue(callback);
    }

    //creat user
    public static void creatUser(Map<String, Object> params, RequestCallback<ModelUsersLogin> callback) {
        API api = RequestBuilder.getUniversalRetrofit().create(API.class);
        // Sign-up passes no token and answers with the same login model as loginCheck.
        api.creatUser(params).enqueue(callback);
    }

    //get phone verify_code
    public static void getPhoneVerifyCode(Map<String, Object> params, RequestCallback<BaseModel> callback) {
        API api = RequestBuilder.getUniversalRetrofit().create(API.class);
        // None of the three code-sending methods pass a token. The form fields in params are all
        // the server receives from them.
        api.getPhoneVerifyCode(params).enqueue(callback);
    }

    //get email verify_code
    public static void getEmailVerifyCode(Map<String, Object> params, RequestCallback<BaseModel> callback) {
        API api = RequestBuilder.getUniversalRetrofit().create(API.class);
        api.getEmailVerifyCode(params).enqueue(callback);
    }

    //get PassWord verify_code
    public static void getPasswordCode(Map<String, Object> params, RequestCallback<BaseModel> callback) {
        API api = RequestBuilder.getUniversalRetrofit().create(API.class);
        api.getPasswordCode(params).enqueue(callback);
    }

    //用户修改密码
    public static void resetPassword(Map<String, Object> params, RequestCallback<UserDetailModel> callback) {
        API api = RequestBuilder.getUniversalRetrofit().create(API.class);
        // The same endpoint serves both changing and forgotten passwords. No token is passed, so
        // params must hold everything the endpoint checks.
        api.resetPassword(params).enqueue(callback);
    }

    //验证用户验证码
    public static void checkVerifyCode(Map<String, Object> params, RequestCallback<BaseModel> callback) {
        API api = RequestBuilder.getUniversalRetrofit().create(API.class);
        api.VerifyCode(params).enqueue(callback);
    }

    //唯一性校验（注册的时候）
    public static void CheckUser(Map<String, Object> params, RequestCallback<BaseModel> callback) {
        API api = RequestBuilder.getUniversalRetrofit().create(API.class);
        // Sends no token, and the form fields in params are the only input.
        api.soleCheck(params).enqueue(callback);
    }

    //搜索下面所有用户列表（手机号、邮箱、用户名）
    public static void searchUser(String token, Map<String, Object> params, RequestCallback<ListsModel.UserList> callback) {
        API api = RequestBuilder.getUniversalRetrofit(token).create(API.class);
        // params are appended as query parameters. For example, {q=abc} requests
        // users/search?q=abc.
        api.searchUser(params).enqueue(callback);
    }

    //推送和隐私开关
    public static void updateSwitch(String token, Map<String, Object> params, RequestCallback<UserDetailModel> callback) {
        API api = RequestBuilder.getUniversalRetrofit(token).create(API.class);
        api.updateSwitch(params).enqueue(callback);
    }

    //修改邮箱
    public static void updateEmail(Context context, String token, Map<String, Object> params, RequestCallback<UserDetailModel> callback) {
        API api = RequestBuilder.getUniversalRetrofit(context, true, token).create(API.class);
        // Like the Context overload of updateUser, this gives RequestBuilder the Context, the true
        // flag and the token together.
        api.updateEmail(params).enqueue(callback);
    }

    //我的好友
    public static void invitedHistory(String token, Map<String, Object> params, RequestCallback<InviteUserModel> callback) {
        API api = RequestBuilder.getUniversalRetrofit(token).create(API.class);
        // The invitee list accepts query parameters, while invitedBonus below takes none. Both use
        // the token builder.
        api.invited(params).enqueue(callback);
    }

    //邀请奖励
    public static void invitedBonus(String token, RequestCallback<InviteBonusModel> callback) {
        API api = RequestBuilder.getUniversalRetrofit(token).create(API.class);
        api.invited_bonus().enqueue(callback);
    }

    //消息中心
    public static void getMessages(String token, RequestCallback<MsgCenterModel> callback) {
        API api = RequestBuilder.getUniversalRetrofit(token).create(API.class);
        // The message center is fetched whole, with no paging or filter parameters.
        api.getMessages().enqueue(callback);
    }
}
