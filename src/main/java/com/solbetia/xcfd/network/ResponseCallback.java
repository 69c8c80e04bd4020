/*
 * Base Retrofit callback that dismisses the CacheReleaser loading dialog, turns each outcome into
 * one onResp(body, header) call and shows toasts for common failures. A 2xx response passes its
 * body. A non-2xx response is first parsed through ErrorParser for a message and then delivered
 * with a null body. A transport failure delivers null with success set to false, and a cancelled
 * call delivers nothing. HeaderModel carries the success flag plus caching and pagination headers,
 * so subclasses branch on header.success.
 */
package com.solbetia.xcfd.network;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.CacheReleaser;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.NetworkUtils2;
import org.apache.commons.lang3.StringUtils;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 回调
 */

public abstract class ResponseCallback<T> implements Callback<T> {

    private static final String TAG = "RequestCallback";
    /**
     * Network-failure text loaded on first use and reused by this instance.
     */
    private String requestFailed;

    @Override
    public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
        CacheReleaser.getInstance().dismissDialog();
        if (response.isSuccessful()) {
            T body = response.body();
            // An exception from onResp or from header parsing is caught here and shown as an
            // unstable-network toast.
            try {
                onResp(body, pickUpHeaders(response));
            } catch (Exception e) {
                StaticToast.showLong(SolbeTiaApplication.getContext().getString(R.string.network_status_is_not_stable));
            }
        } else {
            try {
                ResponseBody errorBody = response.errorBody();
                if (errorBody != null) {
                    // string() consumes the body, so it is read once and the text is passed to
                    // ErrorParser.
                    String errorBodyString = errorBody.string();
                    if (!TextUtils.isEmpty(errorBodyString)) {
                        BaseModel baseModel = ErrorParser.parseError(errorBodyString, response.code());

                        // Error bodies without error text show nothing, and handleErr is skipped.
                        if (StringUtils.isNotBlank(baseModel.error)) {
                            handleErr(baseModel, response.code());
                        }
                    } else if (!NetworkUtils2.isNetworkConnected()) {
                        // An empty error body while offline is reported as a network failure;
                        // online it stays silent.
                        if (requestFailed == null) {
                            requestFailed = SolbeTiaApplication.getContext().getString(R.string.request_failed_please_check_the_network);
                        }

                        StaticToast.showLong(requestFailed);
                    }
                }
            } catch (Exception e) {
                StaticToast.showLong(SolbeTiaApplication.getContext().getString(R.string.network_status_is_not_stable));
            }

            // Runs on every non-2xx response after the toast logic, outside the try, so exceptions
            // from it are not caught here.
            onResp(null, pickUpHeaders(response));
        }
    }

    public abstract void onResp(T body, HeaderModel headModel);

    /**
     * 统一处理错误信息
     */
    public void handleErr(@NonNull BaseModel resultModel, int httpCode) {
        // 404 and 500 stay silent, 403 shows the toast asking the user to wait, and any other code
        // shows the server's error text.
        switch (httpCode) {
            case 404:
                return;
            case 500:
                return;
            case 403:
                StaticToast.showShort("操作频繁，请稍候再试");
                return;
        }
        if (StringUtils.isNotBlank(resultModel.error)) {
            StaticToast.showLong(resultModel.error);
        }
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull Throwable t) {
        CacheReleaser.getInstance().dismissDialog();
        //接口关闭错误统一在此处理
        if (call.isCanceled()) {
            Logger.logError(TAG, "onFailure: 已取消请求");
        } else {
            // A fresh HeaderModel carries no pagination data; only success is set, to false.
            HeaderModel headerModel = new HeaderModel();
            headerModel.success = false;
            onResp(null, headerModel);
        }
    }

    /**
     * 获取头部分页的键值信息
     */
    private HeaderModel pickUpHeaders(Response<T> response) {
        Headers headers = response.headers();
        HeaderModel headerModel = new HeaderModel();

        if (headers.get("Status") != null) {
            headerModel.Status = headers.get("Status");
        }
        if (headers.get("etag") != null) {
            headerModel.etag = headers.get("etag");
        }
        if (headers.get("cache-control") != null) {
            headerModel.cache_control = headers.get("cache-control");
        }
        headerModel.success = response.isSuccessful();
        // Pagination is read only when X-Total-Pages is present. X-Per-Page, X-Page and X-Total
        // must then also be present and numeric, or Integer.valueOf throws NumberFormatException.
        if (headers.get("X-Total-Pages") != null) {

            headerModel.totalPages = Integer.valueOf(headers.get("X-Total-Pages"));
            headerModel.perPage = Integer.valueOf(headers.get("X-Per-Page"));
            headerModel.page = Integer.valueOf(headers.get("X-Page"));
            headerModel.total = Integer.valueOf(headers.get("X-Total"));

            if (headers.get("X-Offset") != null) {
                headerModel.offset = Integer.valueOf(headers.get("X-Offset"));
            }

            // For example, page 2 of 5 gives hasMore true and page 5 of 5 gives false; a total of
            // 0 marks the result empty.
            headerModel.hasMore = headerModel.page < headerModel.totalPages;
            headerModel.isEmpty = headerModel.total == 0;
        }
        return headerModel;
    }

}
