/*
 * Base Retrofit callback that turns every outcome into one onResp call. onResponse and onFailure
 * both first dismiss the shared loading dialog, then report errors by toast or log, and finally
 * call onResp. A 2xx reply passes the body and parsed headers, an error reply passes null and
 * parsed headers, and a failure passes null and a bare HeaderModel marked unsuccessful. Subclasses
 * therefore see any failure as a null model with header.success false.
 */
package com.solbetia.xcfd.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.solbetia.xcfd.AppConfig;
import com.solbetia.xcfd.Constants;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.ui.toast.ToastUtil;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.DialogUtil;

import okhttp3.Headers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RequestCallback<T> implements Callback<T> {

    /**
     * Called once per request outcome; t is null for a non-2xx reply or a failed call, and may
     * also be null for a 2xx reply with no body.
     */
    public abstract void onResp(T t, HeaderModel header);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        DialogUtil.dismiss();
        if (response.isSuccessful()) {
            //回调statusCode == 200
            T model = response.body();
            onResp(model, pickUpHeaders(response));
        } else {
            //报错了
            try {
                // A null errorBody, an unreadable stream or malformed JSON all land in the catch
                // below.
                BaseModel baseModel = Constants.gson.fromJson(response.errorBody().string(), BaseModel.class);
                // A missing or empty error text gives neither a toast nor a log.
                if (baseModel != null && baseModel.error != null && !baseModel.error.equals("")) {

                    handleErr(baseModel);
                    if (AppConfig.IS_DEBUG) {
                        Logger.logError("RequestCallback", "NetError: " + baseModel.error);
                    }
                }

            } catch (Exception e) {
                // Any read or parse failure shows a generic retry-later toast in place of the
                // server message.
                ToastUtil.showLongToast("当前网络状态不佳，请稍后重试");
                e.printStackTrace();
            }

            // Runs whether or not the error body parsed, so the subclass always learns that the
            // request ended.
            onResp(null, pickUpHeaders(response));
        }
    }


    /**
     * Public so subclasses can override it; by default, an error reading "Internal 500" stays
     * silent while "Invalid token" is shown.
     */
    public void handleErr(BaseModel baseModel) {

        // 含"500"的错误不提示
        if (TextUtils.isEmpty(baseModel.error) || !baseModel.error.contains("500")) {
            ToastUtil.showLongToast(baseModel.error);
        }

    }

    @Override
    public void onFailure(Call call, Throwable throwable) {
        DialogUtil.dismiss();

        if (AppConfig.IS_DEBUG) {
            Logger.logError("NetError", "NetError:" + throwable.toString());
        }
        // No response exists here, so only success is set and the paging fields keep HeaderModel's
        // defaults.
        HeaderModel headerModel = new HeaderModel();
        headerModel.success = false;


        // An offline device gets a toast; a device that is online but whose call still failed is
        // only logged.
        if (!isNetworkConnected()) {
            ToastUtil.showLongToast("未连接网络，请检查设置");
        } else {
            Logger.logError("RequestCallback", "onFailure: 服务器出错");

        }
        onResp(null, headerModel);
    }

    private HeaderModel pickUpHeaders(Response<T> response) {
        //回调headers
        Headers headers = response.headers();
        HeaderModel head = new HeaderModel();
        // OkHttp header lookup ignores case, so "Status" here and "status" in the interceptor read
        // the same header; an absent header leaves its field at the default.
        if (headers.get("Status") != null) {
            head.Status = headers.get("Status");
        }
        if (headers.get("etag") != null) {
            head.etag = headers.get("etag");
        }
        if (headers.get("cache-control") != null) {
            head.cache_control = headers.get("cache-control");
        }
        head.success = response.isSuccessful();

        // X-Total-Pages gates paging: once it is present, X-Per-Page, X-Page and X-Total are
        // parsed without null checks and must be numeric, while X-Offset is optional.
        if (headers.get("X-Total-Pages") != null) {
            head.totalPages = Integer.valueOf(headers.get("X-Total-Pages"));
            head.perPage = Integer.valueOf(headers.get("X-Per-Page"));
            head.page = Integer.valueOf(headers.get("X-Page"));
            head.total = Integer.valueOf(headers.get("X-Total"));
            if (headers.get("X-Offset") != null) {
                head.offset = Integer.valueOf(headers.get("X-Offset"));
            }
            // Page 2 of 5 gives hasMore true, and page 5 of 5 gives false; isEmpty depends only on
            // X-Total being 0.
            head.hasMore = head.page < head.totalPages;
            if (head.total == 0) {
                head.isEmpty = true;
            } else {
                head.isEmpty = false;
            }
        }
        return head;
    }

    private boolean isNetworkConnected() {

        // Needs SolbeTiaApplication.instance set before any failure is handled.
        ConnectivityManager cm = (ConnectivityManager) SolbeTiaApplication.instance
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network counts as disconnected, and a network still connecting counts as
        // connected.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }
}
