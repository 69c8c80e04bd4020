/*
 * Wraps the app's user, follow, verification and identity HTTP endpoints as static helpers over
 * the Retrofit interface UserApiService declared at the bottom. Each helper asks the
 * AccountManager singleton for a Retrofit instance, builds a UserApiService proxy from it, invokes
 * one interface method and enqueues the resulting Call, so the response arrives asynchronously in
 * the supplied callback. Each helper picks one getRetrofit overload: no argument, a token, a
 * Context, or a Context and a token. That choice decides which configured instance serves the
 * request. No state is kept between calls. Helpers that return the Call let callers cancel it; the
 * void ones give up that handle.
 */
package com.solbetia.xcfd.net.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solbetia.xcfd.network.AccountManager;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.ApiAuthentication;
import com.solbetia.xcfd.model.ApiKyc;
import com.solbetia.xcfd.model.ApiSts;
import com.solbetia.xcfd.model.ApiVideoIdentity;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.BulidAuth;
import com.solbetia.xcfd.model.FollowOrder;
import com.solbetia.xcfd.model.HoldPostions;
import com.solbetia.xcfd.model.InviteBonusModel;
import com.solbetia.xcfd.model.InviteUserModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.ModelBonusTask;
import com.solbetia.xcfd.model.SignInModel;
import com.solbetia.xcfd.model.TradeProduct;
import com.solbetia.xcfd.model.UserDetailModel;
import com.solbetia.xcfd.model.VerificationModel;
import com.solbetia.xcfd.ui.viewmodel.BaseViewModel;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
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
 * Has no fields and only static members, and a new service proxy is created on every call, so the
 * helpers need no setup or call order of their own.
 */
public class UserApi {


    /**
     * Issues POST users/{id}/follow with userId put into the path, so "42" gives users/42/follow.
     * The token only selects the Retrofit instance and is not sent as a parameter here. A null
     * userId makes Retrofit throw IllegalArgumentException while building the request.
     */
    public static void followUser(ResponseCallback<BaseModel> callback, String token, String userId) {
        AccountManager.getInstance().getRetrofit(token).create(UserApiService.class)
                .follow(userId)
                .enqueue(callback);
    }


    /**
     * Mirror of followUser using DELETE users/{id}/unfollow; because the Call is not returned, the
     * caller cannot cancel an unfollow in flight.
     */
    public static void unfollowUser(ResponseCallback<BaseModel> callback, String token, String userId) {
        AccountManager.getInstance().getRetrofit(token).create(UserApiService.class)
                .unfollow(userId)
                .enqueue(callback);
    }

    /**
     * Form-posts params to users/login on the instance chosen by Context rather than by token. The
     * returned Call is already enqueued: the caller may cancel it, but cannot enqueue it again,
     * since a Retrofit Call runs only once. A null key or value in params makes Retrofit throw
     * IllegalArgumentException while building the request.
     */
    public static Call<UserDetailModel> login(Context context, ResponseCallback<UserDetailModel> callback,
                                              Map<String, Object> params) {
        Call<UserDetailModel> call = AccountManager.getInstance().getRetrofit(context)
                .create(UserApiService.class)
                .login(params);
        call.enqueue(callback);
        return call;
    }

    /**
     * Same request as login, but built on the no-argument getRetrofit, so it needs no Context; the
     * two differ only in which Retrofit instance resolves users/login.
     */
    public static Call<UserDetailModel> loginWithDefaultHost(ResponseCallback<UserDetailModel> callback,
                                              Map<String, Object> params) {
        Call<UserDetailModel> call = AccountManager.getInstance().getRetrofit()
                .create(UserApiService.class)
                .login(params);
        call.enqueue(callback);
        return call;
    }

    /**
     * Form-posts params to users/third_reg. The callback comes last here, unlike login, so check
     * argument order when moving code between the two.
     */
    public static Call<UserDetailModel> thirdPartyRegister(Context context,Map<String, Object> params,
                                              ResponseCallback<UserDetailModel> callback) {
        Call<UserDetailModel> call = AccountManager.getInstance().getRetrofit(context)
                .create(UserApiService.class)
                .thirdPartyRegister(params);
        call.enqueue(callback);
        return call;
    }

    /**
     * The value passed as token fills the {id} segment of users/{id}/followees, and the
     * no-argument Retrofit instance is used. params becomes the query string, so {page=2} gives
     * users/<token>/followees?page=2.
     */
    public static Call<ListsModel.UserFollowList> getFollowees(String token, Map<String, Object> params,
                                                               ResponseCallback<ListsModel.UserFollowList> callback) {
        Call<ListsModel.UserFollowList> call = AccountManager.getInstance().getRetrofit()
                .create(UserApiService.class)
                .getFollowees(token, params);
        call.enqueue(callback);
        return call;
    }

    /**
     * Same shape as getFollowees against users/{id}/followers, returning the same
     * ListsModel.UserFollowList type.
     */
    public static Call<ListsModel.UserFollowList> getFollowers(String token, Map<String, Object> params,
                                                               ResponseCallback<ListsModel.UserFollowList> callback) {
        Call<ListsModel.UserFollowList> call = AccountManager.getInstance().getRetrofit()
                .create(UserApiService.class)
                .getFollowers(token, params);
        call.enqueue(callback);
        return call;
    }

    //新手任务
    public static Call<ModelBonusTask> getNewTasks(String token, ResponseCallback<ModelBonusTask> callback) {
        // GET users/new_tasks takes no parameters; the token only chooses the Retrofit instance.
        Call<ModelBonusTask> call = AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .getNewTasks();
        call.enqueue(callback);
        return call;
    }

    //获取邀请和分享信息
    public static Call<BaseModel> getShareInfo(String token, ResponseCallback<BaseModel> callback) {
        // Fetches users/share into a plain BaseModel; getShareInfoBound sends the same request but
        // hands the Call to a view model instead of returning it.
        Call<BaseModel> call = AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .getShare();
        call.enqueue(callback);
        return call;
    }

    // 交易socket的token (th_token)
    public static Call<BaseModel> fetchSocketToken(String token, ResponseCallback<BaseModel> callback) {
        // Issues GET accounts through getAccounts and parses the reply as the generic BaseModel,
        // so the caller extracts the value it needs from that model.
        Call<BaseModel> call = AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .getAccounts();
        call.enqueue(callback);
        return call;
    }

    /**
     * Enqueues before calling model.addCall, so the request is already running when the view model
     * receives it. A null model throws NullPointerException only after the request has started.
     */
    public static void getShareInfoBound(String token, ResponseCallback<BaseModel> callback,@NonNull BaseViewModel model) {
        Call<BaseModel> call = AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .getShare();
        call.enqueue(callback);
        model.addCall(call);
    }
    public static Call<ListsModel.OrderList> getFolloweeOrders(String token,
                                                           Map<String, Object> params,
                                                           ResponseCallback<ListsModel.OrderList> callback) {
        // No user id appears in the path; only params, sent as the query string, and the Retrofit
        // instance chosen by token shape this request.
        Call<ListsModel.OrderList> call = AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .getFolloweeOrders(params);
        call.enqueue(callback);
        return call;
    }

    public static Call<ListsModel.User> getUser(String token,String userId, ResponseCallback<ListsModel.User> callback) {
        // Fetches one user record: userId "42" gives GET users/42, parsed as ListsModel.User.
        Call<ListsModel.User> call = AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .getUser(userId);
        call.enqueue(callback);
        return call;
    }

    public static Call<ListsModel.User> getCustomerServiceInfo(String token, String sellerId,
                                                                ResponseCallback<ListsModel.User> callback) {
        // sellerId travels as the user_id query parameter of users/cs_info; when sellerId is null,
        // Retrofit leaves that parameter out instead of failing.
        Call<ListsModel.User> call = AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .getCustomerServiceInfo(sellerId);
        call.enqueue(callback);
        return call;
    }


    public static Call<ListsModel.TradeProductList> getTradeProducts(String userId,
                                                              ResponseCallback<ListsModel.TradeProductList> callback) {
        // Uses no token, only the no-argument Retrofit instance, and puts userId in the path of
        // users/{id}/trade_products.
        Call<ListsModel.TradeProductList> call = AccountManager.getInstance().getRetrofit()
                .create(UserApiService.class)
                .getTradeProducts(userId);
        call.enqueue(callback);
        return call;
    }

    public static Call<ListsModel.UserOrderList> getUserOrders(Map<String,Object> params, String userId,
                                                              ResponseCallback<ListsModel.UserOrderList> callback) {
        // Takes its arguments as (params, userId) but passes them to getOrders as (userId,
        // params); the id fills users/{id}/orders and params becomes the query string.
        Call<ListsModel.UserOrderList> call = AccountManager.getInstance().getRetrofit()
                .create(UserApiService.class)
                .getOrders(userId,params);
        call.enqueue(callback);
        return call;
    }

    public static Call<UserDetailModel> getUserDetail(String token, ResponseCallback<UserDetailModel> callback) {
        // GET users/detail has no parameters, so the result depends only on the Retrofit instance
        // chosen by token.
        Call<UserDetailModel> call = AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .getDetail();
        call.enqueue(callback);
        return call;
    }

    /**
     * Sends DELETE users/logout without returning the Call. Nothing in this method clears local
     * state; callers that need that must do it themselves, for example in the callback.
     */
    public static void logout(String token, ResponseCallback<BaseModel> callback) {
        AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .logout()
                .enqueue(callback);
    }

    /**
     * Sends params as a form body with PUT users. updateUserWithCountries hits the same endpoint
     * and can also send a list of country ids.
     */
    public static void updateUser(Context context, String token, Map<String, Object> params, ResponseCallback<UserDetailModel> callback) {
        AccountManager.getInstance().getRetrofit(context, token)
                .create(UserApiService.class)
                .updateUser(params)
                .enqueue(callback);
    }

    public static Call<UserDetailModel> updateUserWithCountries(Context context, String token, Map<String, Object> params, List<String> countryIds, ResponseCallback<UserDetailModel> callback) {
        // Each element of countryIds becomes one user_cty_ids[] form pair, so ["3","8"] adds two
        // pairs beside the params fields. An empty or null list adds none, and null elements are
        // skipped.
        Call<UserDetailModel> call = AccountManager.getInstance().getRetrofit(context, token)
                .create(UserApiService.class)
                .updateUserWithCountries(params, countryIds);
        call.enqueue(callback);
        return call;
    }


    public static Call<UserDetailModel> updateAvatar(String token, Map<String, RequestBody> maps, ResponseCallback<UserDetailModel> callback) {
        // Sends a multipart PUT to users/update_avatar. Each map entry becomes one part, named by
        // its key and carrying the RequestBody with its own media type, so the caller must build
        // the image part with the right content type.
        Call<UserDetailModel> call = AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .updateAvatar(maps);
        call.enqueue(callback);
        return call;
    }

    public static void updatePhone(String token, Map<String, Object> params, ResponseCallback<BaseModel> callback) {
        // PUT users/update_phone, parsed as BaseModel; updatePhoneWithSession sends to the same
        // path but expects a UserDetailModel.
        AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .updatePhone(params)
                .enqueue(callback);
    }


    public static Call<UserDetailModel> updateEmail(Context context, String token, Map<String, Object> params,
                                              ResponseCallback<UserDetailModel> callback) {
        // PUT users/update_email on the Context-and-token instance; updateEmailWithSession targets
        // the same path with the token-only instance.
        Call<UserDetailModel> call = AccountManager.getInstance().getRetrofit(context, token)
                .create(UserApiService.class)
                .updateEmail(params);
        call.enqueue(callback);
        return call;
    }


    public static void sendPasswordCode(Context context, Map<String, Object> params,
                                               ResponseCallback<BaseModel> callback) {
        // Uses the no-argument Retrofit instance, so no token is needed, and form-posts params to
        // users/send_password_code. The Call stays local and cannot be cancelled.
        Call<BaseModel> call = AccountManager.getInstance().getRetrofit()
                .create(UserApiService.class)
                .sendPasswordCode(params);
        call.enqueue(callback);
    }

    public static void resetPasswordWithCode(Map<String, Object> params,
                                               ResponseCallback<UserDetailModel> callback) {
        // Sends params with PUT users/update_password_with_code on the no-argument instance and
        // parses the reply as UserDetailModel.
        Call<UserDetailModel> call = AccountManager.getInstance().getRetrofit()
                .create(UserApiService.class)
                .resetPasswordWithCode(params);
        call.enqueue(callback);
    }

    public static Call sendEmailCode(Map<String, Object> params,
                                                      ResponseCallback<BaseModel> callback) {
        // Returns a raw Call, so a caller that keeps it loses the BaseModel type argument and
        // needs a cast to read the response body.
        Call<BaseModel> call = AccountManager.getInstance().getRetrofit()
                .create(UserApiService.class)
                .sendEmailCode(params);
        call.enqueue(callback);
        return call;
    }

    public static void verifyCode(Map<String, Object> params,
                                  ResponseCallback<BaseModel> callback) {
        // Form-posts params to users/verify_code on the no-argument instance; no token is
        // involved.
        Call<BaseModel> call = AccountManager.getInstance().getRetrofit()
                .create(UserApiService.class)
                .verifyCode(params);
        call.enqueue(callback);
    }


    public static Call<UserDetailModel> updateSwitch(String token, Map<String, Object> params, ResponseCallback<UserDetailModel> callback) {
        // Form-puts params to users/update_switch and returns the enqueued Call, whose reply is a
        // full UserDetailModel.
        Call<UserDetailModel> call = AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .updateSwitch(params);
        call.enqueue(callback);
        return call;
    }


    public static Call<InviteUserModel> getInviteeList(String token, Map<String,Object> params,
                                                       ResponseCallback<InviteUserModel> callback){
        // Sends params as the query string of GET users/invitee and returns the enqueued Call so
        // it can be cancelled.
        Call<InviteUserModel> call = AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .getInvitee(params);
        call.enqueue(callback);
        return call;
    }

    public static Call<InviteBonusModel> getInvitedBonus(String token,ResponseCallback<InviteBonusModel> callback){
        // GET users/invited_bonus takes no parameters; only the token-chosen instance varies.
        Call<InviteBonusModel> call = AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .getInvitedBonus();
        call.enqueue(callback);
        return call;
    }

    public static void signIn(String token,ResponseCallback<SignInModel> callback){
        // POST users/sign_in carries no fields, so Retrofit sends an empty request body.
        AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .signIn()
                .enqueue(callback);
    }

    public static Call<UserDetailModel> updateName(String token, Map<String, Object> params, ResponseCallback<UserDetailModel> callback) {
        // Form-puts params to users/update_name on the token-chosen instance.
        Call<UserDetailModel> call = AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .updateName(params);
        call.enqueue(callback);
        return call;
    }

    public static Call<VerificationModel> getCaptcha(Map<String, Object> params, ResponseCallback<VerificationModel> callback) {
        // GET users/captcha_url with params as the query string, on the no-argument instance,
        // parsed into VerificationModel.
        Call<VerificationModel> call = AccountManager.getInstance().getRetrofit()
                .create(UserApiService.class)
                .getCaptchaUrl(params);
        call.enqueue(callback);
        return call;
    }


    /**
     * Takes a plain Retrofit Callback rather than ResponseCallback. The other helpers pass
     * ResponseCallback straight to enqueue, so ResponseCallback must itself be a Callback, and
     * either type fits here.
     */
    public static Call<BaseModel> sendCodeWithCaptcha(Map<String, Object> params, Callback<BaseModel> callback) {
        Call<BaseModel> call = AccountManager.getInstance().getRetrofit()
                .create(UserApiService.class)
                .sendCodeWithCaptcha(params);
        call.enqueue(callback);
        return call;
    }


    /**
     * DELETE users/delete_level_msg with no parameters.
     */
    public static void deleteLevelMessage(String token, ResponseCallback<BaseModel> callback) {
        AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .deleteLevelMessage()
                .enqueue(callback);
    }


    /**
     * Form-posts params to users/send_code. This endpoint is separate from send_code_with_captcha
     * and send_email; all three are parsed as BaseModel on the no-argument instance. Like
     * sendEmailCode, it returns a raw Call.
     */
    public static Call sendVerificationCode(Map<String, Object> params, ResponseCallback<BaseModel> callback) {
        Call<BaseModel> call = AccountManager.getInstance().getRetrofit()
                .create(UserApiService.class)
                .sendCode(params);
        call.enqueue(callback);
        return call;
    }

    /**
     * POST to users creates the record. It uses the same path as updateUser but POST instead of
     * PUT, and no token.
     */
    public static void register(Map<String, Object> params, ResponseCallback<UserDetailModel> callback) {
        AccountManager.getInstance().getRetrofit()
                .create(UserApiService.class)
                .register(params)
                .enqueue(callback);
    }

    public static Call<HoldPostions> getPublicPositions(String userId, String symbol,
                                                        ResponseCallback<HoldPostions> callback) {
        // Path plus query: userId "7" and symbol "ABC" give GET
        // users/7/public_positions?symbol=ABC. A null symbol drops the query parameter.
        Call<HoldPostions> call = AccountManager.getInstance().getRetrofit()
                .create(UserApiService.class)
                .getPublicPositions(userId, symbol);
        call.enqueue(callback);
        return call;
    }

    public static Call<TradeProduct> getTradeProduct(String userId, String symbol,
                                                        ResponseCallback<TradeProduct> callback) {
        // Singular counterpart of getTradeProducts: users/{id}/trade_product narrowed by a symbol
        // query parameter and parsed as one TradeProduct.
        Call<TradeProduct> call = AccountManager.getInstance().getRetrofit()
                .create(UserApiService.class)
                .getTradeProduct(userId, symbol);
        call.enqueue(callback);
        return call;
    }

    public static Call<FollowOrder> getFollowOrders(String userId,
                                                    Map<String, Object> params,
                                                ResponseCallback<FollowOrder> callback) {
        // userId fills users/{id}/forders and params becomes the query string; no token is used.
        Call<FollowOrder> call = AccountManager.getInstance().getRetrofit()
                .create(UserApiService.class)
                .getFollowOrders(userId, params);
        call.enqueue(callback);
        return call;
    }

    public static Call<ListsModel.User> updatePassword(String token,Map<String, Object> params,
                                                           ResponseCallback<ListsModel.User> callback) {
        // The reply is parsed as ListsModel.User rather than UserDetailModel, unlike most profile
        // updates here.
        Call<ListsModel.User> call = AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .updatePassword(params);
        call.enqueue(callback);
        return call;
    }

    public static Call<ApiAuthentication> getAuthentications(String token, ResponseCallback<ApiAuthentication> callback) {
        // GET authentications with no parameters, parsed into ApiAuthentication.
        Call<ApiAuthentication> call = AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .getAuthentications();
        call.enqueue(callback);
        return call;
    }


    public static Call<BaseModel> deleteAuthentication(String token, int id, ResponseCallback<BaseModel> callback) {
        // id is an int, written in decimal into the path, so 17 gives DELETE authentications/17.
        // Unlike the String ids, it can never be null.
        Call<BaseModel> call = AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .deleteAuthentication(id);
        call.enqueue(callback);
        return call;
    }

    public static Call<UserDetailModel> updateGuide(String token, ResponseCallback<UserDetailModel> callback) {
        // PUT users/update_guide has no fields, so Retrofit sends an empty body with the PUT.
        Call<UserDetailModel> call = AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .updateGuide();
        call.enqueue(callback);
        return call;
    }

    public static Call<ApiKyc> getKycVerifyToken(String token, Map<String, Object> params, ResponseCallback<ApiKyc> callback) {
        // GET advanced_identities/verify_token with params as the query string, parsed as ApiKyc.
        Call<ApiKyc> call = AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .getVerifyToken(params);
        call.enqueue(callback);
        return call;
    }

    public static Call<ApiKyc> getKycStatus(String token, ResponseCallback<ApiKyc> callback,@QueryMap  Map<String, Object> params) {
        // The callback comes before params here, the reverse of getKycVerifyToken. The @QueryMap
        // on this static method's parameter does nothing, because Retrofit reads annotations only
        // from the service interface, where getKycStatus carries its own.
        Call<ApiKyc> call = AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .getKycStatus(params);
        call.enqueue(callback);
        return call;
    }

    public static Call<UserDetailModel> updatePhoneWithSession(String token, Map<String, Object> params, ResponseCallback<UserDetailModel> callback) {
        // Same PUT users/update_phone as updatePhone, but through updatePhoneDetail, so the reply
        // is read as UserDetailModel.
        Call<UserDetailModel> call = AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .updatePhoneDetail(params);
        call.enqueue(callback);
        return call;
    }


    public static Call<UserDetailModel> updateEmailWithSession(String token, Map<String, Object> params,
                                                               ResponseCallback<UserDetailModel> callback) {
        // Same PUT users/update_email as updateEmail, but on the token-only Retrofit instance.
        Call<UserDetailModel> call = AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .updateEmailDetail(params);
        call.enqueue(callback);
        return call;
    }

    public static Call<BulidAuth> buildAuth(String token, Map<String, Object> params, ResponseCallback<BulidAuth> callback) {
        // Form-posts params to users/build_auth and parses the reply into BulidAuth.
        Call<BulidAuth> call = AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .buildAuth(params);
        call.enqueue(callback);
        return call;
    }


    //获取高级认证视频认证详情
    public static Call<ApiVideoIdentity> getVideoIdentityDetail( @Nonnull String token, ResponseCallback<ApiVideoIdentity> callback) {
        // The @Nonnull on token is only a static-analysis hint; nothing checks it at run time, so
        // a null goes straight to getRetrofit.
        Call<ApiVideoIdentity> call = AccountManager.getInstance().getRetrofit(token)
                .create(UserApiService.class)
                .getVideoIdentityDetail();
        call.enqueue(callback);
        return call;
    }

    /**
     * Retrofit turns each method into an HTTP request from its annotations. No path has a leading
     * slash, so each resolves relative to the base URL of the Retrofit instance that created the
     * proxy. Call results stay lazy until enqueued or executed; a Call runs once and can be cloned
     * to retry.
     */
    public interface UserApiService {

        @FormUrlEncoded
        @POST("users/login")
        Call<UserDetailModel> login(@FieldMap Map<String, Object> params);


        @FormUrlEncoded
        @POST("users/third_reg")
        Call<UserDetailModel> thirdPartyRegister(@FieldMap Map<String, Object> params);

        @GET("users/{id}/followees")
        Call<ListsModel.UserFollowList> getFollowees(@Path("id") String userId, @QueryMap Map<String, Object> params);

        @GET("users/{id}/followers")
        Call<ListsModel.UserFollowList> getFollowers(@Path("id") String userId, @QueryMap Map<String, Object> params);

        //新手任务列表
        @GET("users/new_tasks")
        Call<ModelBonusTask> getNewTasks();

        //分享信息
        @GET("users/share")
        Call<BaseModel> getShare();

        /**
         * Plain GET accounts with no parameters.
         */
        @GET("accounts")
        Call<BaseModel> getAccounts();


        @GET("users/{id}")
        Call<ListsModel.User> getUser(@Path("id") String userId);


        @GET("users/cs_info")
        Call<ListsModel.User> getCustomerServiceInfo(@Query("user_id") String sellerUserId);



        @GET("users/{id}/trade_products")
        Call<ListsModel.TradeProductList> getTradeProducts(@Path("id") String userId);

        /**
         * Both path and query map: userId "5" with {page=1} gives users/5/orders?page=1.
         */
        @GET("users/{id}/orders")
        Call<ListsModel.UserOrderList> getOrders(@Path("id") String userId,@QueryMap Map<String,Object> params);

        @GET("users/followee_orders")
        Call<ListsModel.OrderList> getFolloweeOrders(@QueryMap Map<String, Object> params);

        @GET("users/detail")
        Call<UserDetailModel> getDetail();

        /**
         * DELETE with no parameters; no body is sent.
         */
        @DELETE("users/logout")
        Call<BaseModel> logout();

        @FormUrlEncoded
        @PUT("users")
        Call<UserDetailModel> updateUser(@FieldMap Map<String, Object> params);

        /**
         * Both annotations feed one form body, in declared order: the map entries first, then one
         * user_cty_ids[] pair per list element.
         */
        @FormUrlEncoded
        @PUT("users")
        Call<UserDetailModel> updateUserWithCountries(@FieldMap Map<String, Object> params, @Field("user_cty_ids[]") List<String> countryIds);

        @Multipart
        @PUT("users/update_avatar")
        Call<UserDetailModel> updateAvatar(@PartMap Map<String, RequestBody> maps);

        @FormUrlEncoded
        @PUT("users/update_phone")
        Call<BaseModel> updatePhone(@FieldMap Map<String, Object> params);


        @FormUrlEncoded
        @PUT("users/update_email")
        Call<UserDetailModel> updateEmail(@FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @PUT("users/update_password")
        Call<ListsModel.User> updatePassword(@FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("users/send_password_code")
        Call<BaseModel> sendPasswordCode(@FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("users/verify_code")
        Call<BaseModel> verifyCode(@FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @PUT("users/update_password_with_code")
        Call<UserDetailModel> resetPasswordWithCode(@FieldMap Map<String, Object> params);


        @FormUrlEncoded
        @POST("users/send_email")
        Call<BaseModel> sendEmailCode(@FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @PUT("users/update_switch")
        Call<UserDetailModel> updateSwitch(@FieldMap Map<String, Object> params);


        @GET("users/invitee")
        Call<InviteUserModel> getInvitee(@QueryMap Map<String, Object> params);

        @GET("users/invited_bonus")
        Call<InviteBonusModel> getInvitedBonus();

        /**
         * POST with no parameters; Retrofit supplies an empty body.
         */
        @POST("users/sign_in")
        Call<SignInModel> signIn();

        @FormUrlEncoded
        @PUT("users/update_name")
        Call<UserDetailModel> updateName(@FieldMap Map<String, Object> params);

        @GET("users/captcha_url")
        Call<VerificationModel> getCaptchaUrl(@QueryMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("users/send_code_with_captcha")
        Call<BaseModel> sendCodeWithCaptcha(@FieldMap Map<String, Object> params);

        @DELETE("users/delete_level_msg")
        Call<BaseModel> deleteLevelMessage();

        @FormUrlEncoded
        @POST("users/send_code")
        Call<BaseModel> sendCode(@FieldMap Map<String, Object> params);

        /**
         * Same path as updateUser and updateUserWithCountries, told apart only by POST instead of
         * PUT.
         */
        @FormUrlEncoded
        @POST("users")
        Call<UserDetailModel> register(@FieldMap Map<String, Object> params);

        @GET("users/{id}/public_positions")
        Call<HoldPostions> getPublicPositions(@Path("id") String userId, @Query("symbol") String symbol);

        @GET("users/{id}/trade_product")
        Call<TradeProduct> getTradeProduct(@Path("id") String userId, @Query("symbol") String symbol);

        @GET("users/{id}/forders")
        Call<FollowOrder> getFollowOrders(@Path("id") String userId, @QueryMap Map<String, Object> params);

        /**
         * POST with only a path id, so the body is empty.
         */
        @POST("users/{id}/follow")
        Call<BaseModel> follow(@Path("id") String userId);

        @DELETE("users/{id}/unfollow")
        Call<BaseModel> unfollow(@Path("id") String userId);

        @GET("authentications")
        Call<ApiAuthentication> getAuthentications();

        /**
         * An int path value cannot be null and is formatted in decimal.
         */
        @DELETE("authentications/{id}")
        Call<BaseModel> deleteAuthentication(@Path("id") int id);

        /**
         * PUT with no parameters; Retrofit sends an empty body.
         */
        @PUT("users/update_guide")
        Call<UserDetailModel> updateGuide();

        @GET("advanced_identities/verify_token")
        Call<ApiKyc> getVerifyToken(@QueryMap Map<String,Object> params);

        @GET("advanced_identities/status")
        Call<ApiKyc> getKycStatus(@QueryMap  Map<String,Object> params);

        /**
         * Same path and body as updatePhone, parsed into a richer response type.
         */
        @FormUrlEncoded
        @PUT("users/update_phone")
        Call<UserDetailModel> updatePhoneDetail(@FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @PUT("users/update_email")
        Call<UserDetailModel> updateEmailDetail(@FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("users/build_auth")
        Call<BulidAuth> buildAuth(@FieldMap Map<String, Object> params);

        @GET("advanced_identities/detail")
        Call<ApiVideoIdentity> getVideoIdentityDetail();

        /**
         * Returns an RxJava Observable, which Retrofit can only produce when an RxJava call
         * adapter is registered on the Retrofit instance. No static helper wraps it, so callers
         * create the service and subscribe themselves, and every subscription sends a new request.
         */
        @FormUrlEncoded
        @POST("advanced_identities/video_kyc")
        Observable<ApiVideoIdentity> submitVideoKyc(@Field("file_extname") String fileExtname);


        /**
         * Also returns an Observable, sending a single form field named def; a null def leaves the
         * field out of the body.
         */
        @FormUrlEncoded
        @POST("aliyun/identity_video_sts")
        Observable<ApiSts> getIdentityVideoSts(@Field("def") String def);
    }
}
