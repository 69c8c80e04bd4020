/*
 * Lists either market articles or notices, depending on the type string in the arguments.
 * createAdapter builds only the matching adapter, and requestData calls the matching API with the
 * shared params; for notices it adds a numeric category. Each callback stops the refresh
 * indicator, stores the returned page and hands the list to its adapter. Tapping an article posts
 * it on the RxBus and opens the detail screen in market mode, while tapping a notice opens the
 * detail screen by id. onRelease cancels either pending request.
 */
package com.solbetia.xcfd.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.MarketArticles;
import com.solbetia.xcfd.model.MarketArticlesModel;
import com.solbetia.xcfd.model.NoticesModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.AppApi;
import com.solbetia.xcfd.ui.activity.SystemNoticeDetailActivity;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.RxBus;
import org.apache.commons.lang3.StringUtils;

import java.util.List;

import retrofit2.Call;

public class SystemMsgFragment extends SkinBaseRecycleFragment {

    /**
     * Set from the arguments in onCreate, and stays "market" when the arguments or the key are
     * missing.
     */
    private String type = "market";

    /**
     * createAdapter creates only the adapter that matches type, and requestData pairs each
     * callback with the same type, so each callback touches only its own adapter.
     */
    private ArticleAdapter articleAdapter;
    private NoticeAdapter noticeAdapter;

    public static SystemMsgFragment newInstance(String type){
        SystemMsgFragment fragment = new SystemMsgFragment();
        Bundle bl = new Bundle();
        bl.putString("type", type);
        fragment.setArguments(bl);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bl = getArguments();
        if(bl!=null) type = bl.getString("type", "market");
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        if(type.equals("market")){
            articleAdapter = new ArticleAdapter(getActivity(), null, R.layout.item_system_notice);
            articleAdapter.setOnItemClickListener((holder, position, object) -> openArticle(holder, position, object));
            return articleAdapter;
        }else{
            noticeAdapter = new NoticeAdapter(getActivity(), null, R.layout.item_system_notice);
            noticeAdapter.setOnItemClickListener((holder, position, object) -> openNotice(holder, position, object));
            return noticeAdapter;
        }
    }

    private void openArticle(BaseViewHolder holder, int pos, MarketArticles object) {
        // The article object itself goes over the RxBus rather than an id; the detail activity
        // gets only the "market" type.
        RxBus.getInstance().post(MarketArticles.class, object);
        SystemNoticeDetailActivity.startMarket(getActivity(), "market");
    }

    private void openNotice(BaseViewHolder holder, int pos, NoticesModel.Notices object) {
        // Notices are opened by id, and the current type is passed along.
        SystemNoticeDetailActivity.startWithId(getContext(), object.id, type);
    }

    private Call<MarketArticlesModel> articlesCall;
    private Call<NoticesModel> noticesCall;


    ResponseCallback<MarketArticlesModel> articleCallback = new ResponseCallback<MarketArticlesModel>(){
        @Override
        public void onResp(MarketArticlesModel object, HeaderModel headers) {
            handleArticles(object, headers);
        }

        public void handleArticles(MarketArticlesModel object, HeaderModel headers) {
            if(getActivity() == null || getActivity().isFinishing()) return;
            // finishRefresh runs before the success check, so the indicator stops even on an
            // unsuccessful response.
            finishRefresh();
            if(!headers.success)return;
            page = headers.page;
            // The adapter gets the list, the more-pages flag and the page number taken from the
            // headers.
            articleAdapter.setData(object.market_articles, headers.hasMore, page);
        }
    };

    ResponseCallback<NoticesModel> noticeCallback = new ResponseCallback<NoticesModel>(){
        @Override
        public void onResp(NoticesModel object, HeaderModel headers) {
            handleNotices(object, headers);
        }

        @Override
        public void handleErr(BaseModel err, int requestCode) {
            // For notices, an error code of 400 is dropped here, and any other code goes on to the
            // default error handling.
            if(requestCode==400) return;
            super.handleErr(err, requestCode);
        }

        public void handleNotices(NoticesModel object, HeaderModel headers) {
            if(getActivity() == null || getActivity().isFinishing()) return;
            finishRefresh();
            if(!headers.success)return;
            page = headers.page;
            noticeAdapter.setData(object.notices, headers.hasMore, page);
        }
    };


    @Override
    public void requestData() {
        // Any type other than "market" takes the notice branch.
        if (type.equals("market") && articleCallback !=null){
            articlesCall = AppApi.getMarketArticles(params, this.articleCallback);
        }else if(noticeCallback !=null){
            // The category is written into the shared params on each request, so it goes out with
            // every page.
            params.put("category", toCategory(type));
            noticesCall = AppApi.searchNotices(params, this.noticeCallback);
        }
    }

    /**
     * Maps "system" to 0 and "active" to 1; any other string, such as "market", also maps to 0.
     */
    private int toCategory(String type) {
        switch (type) {
            case "system":
                return 0;
            case "active":
                return 1;
        }
        return 0;
    }

    @Override
    public void initData() {
        super.initData();
        // Starts the first load right after the base setup.
        autoRefresh();
    }

    class NoticeAdapter extends BaseRecyclerAdapter<NoticesModel.Notices> {

        NoticeAdapter(Context context, List<NoticesModel.Notices> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, NoticesModel.Notices item, Object payload) {
            bindNotice(holder, position, item, payload);
        }

        public void bindNotice(BaseViewHolder holder, int position, NoticesModel.Notices item, Object payload) {
            TextView contentView = (TextView) holder.getView(R.id.item_content);
            // A blank or missing title, content or time falls back to the "- -" placeholder, and
            // the notice time is shown as received.
            holder.setText(R.id.item_title, StringUtils.isNotBlank(item.title) ? item.title : "- -");
            contentView.setText(StringUtils.isNotBlank(item.content) ? item.content : "- -");
            holder.setText(R.id.item_time, StringUtils.isNotBlank(item.begin_at) ? item.begin_at : "- -");
        }
    }

    class ArticleAdapter extends BaseRecyclerAdapter<MarketArticles> {

        ArticleAdapter(Context context, List<MarketArticles> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, MarketArticles item, Object payload) {
            bindArticle(holder, position, item, payload);
        }

        public void bindArticle(BaseViewHolder holder, int position, MarketArticles item, Object payload) {
            TextView contentView = (TextView) holder.getView(R.id.item_content);
            holder.setText(R.id.item_title, StringUtils.isNotBlank(item.title) ? item.title : "- -");
            contentView.setText(StringUtils.isNotBlank(item.content) ? item.content : "- -");
            // published_at is checked only for emptiness, so a value made only of spaces still
            // goes to formatIsoDateTime; a non-empty value is reformatted with
            // DateTimeHelper.datePattern.
            holder.setText(R.id.item_time, !TextUtils.isEmpty(item.published_at) ? DateTimeHelper.formatIsoDateTime(item.published_at, DateTimeHelper.datePattern) : "- -");
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Either call may still be null, because only the one that matches the type is ever made.
        if(articlesCall!=null) articlesCall.cancel();
        if(noticesCall!=null) noticesCall.cancel();
    }
}
