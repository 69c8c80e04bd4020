/*
 * Shows an investment-opportunities page with today's date, the newest video and a list of market
 * articles. onCreate sets the layout and wires views and the adapter in initViews, then fires two
 * independent requests. The video callback fills latestVideo, the cover and the type title;
 * articlesCallback fills ArticleAdapter. Both callbacks ignore responses that arrive while the
 * activity is finishing. Tapping the video opens the player only once latestVideo is set, and
 * tapping an article's type badge opens the trading screen for its symbol when an extra id is
 * found.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.GlideApp;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.bind.BaseBindAdapter;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.MarketArticles;
import com.solbetia.xcfd.model.MarketArticlesModel;
import com.solbetia.xcfd.model.VideoListModel;
import com.solbetia.xcfd.model.VideoModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.AppApi;
import com.solbetia.xcfd.net.api.ContentApi;
import com.solbetia.xcfd.trade.WebSocketConfig;
import com.solbetia.xcfd.ui.widget.BorderTextView;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.EventTracker;
import com.solbetia.xcfd.util.PageParams;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Desc  投资机会
 */

public class InvestmentOpportunitiesActivity extends BaseActivity {
    /**
     * Only the first video returned is used; articles are requested with their own params map.
     */
    private Map<String, Object> videoParams = PageParams.getInstance().create(1, 1);
    private Map<String, Object> articleParams = PageParams.getInstance().create(1, 40);
    private VideoModel latestVideo;
    private int themeColor;
    private int greenColor;
    private TextView typeTitleView;
    private ImageView videoCoverView;
    private String noDataText;
    /**
     * Page number from the last article response; it also decides whether hasMore is passed on.
     */
    private int articlePage;
    InvestmentOpportunitiesActivity.ArticleAdapter articleAdapter;

    ResponseCallback<MarketArticlesModel> articlesCallback = new ResponseCallback<MarketArticlesModel>() {
        @Override
        public void onResp(MarketArticlesModel resBody, HeaderModel headModel) {
            handleResp(resBody,headModel);
        }

        public void handleResp(MarketArticlesModel resBody, HeaderModel headModel) {

            if (isFinishing())
                return;

            // On failure or a missing list, the empty text switches from the initial loading text
            // to the no-data text.
            if (!headModel.success || resBody == null || resBody.market_articles == null) {
                articleAdapter.setDefEmptyViewText(noDataText);
                return;
            }

            // Java evaluates arguments left to right, so articlePage < 2 sees the page saved by
            // the previous response before the new one is stored. On the first response it is 0,
            // so hasMore passes through; once articlePage holds 2 or more, the next response
            // passes false regardless of hasMore.
            articleAdapter.setData(resBody.market_articles, headModel.hasMore && (articlePage < 2), articlePage = headModel.page);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.investment_opportunities_activity);
        initViews();
        loadLatestVideo();
        loadArticles();
    }

    private void loadLatestVideo() {
        ContentApi.listVideos(videoParams, new ResponseCallback<VideoListModel>() {
            @Override
            public void onResp(VideoListModel resBody, HeaderModel headModel) {
                handleVideos(resBody,headModel);
            }

            public void handleVideos(VideoListModel resBody, HeaderModel headModel) {
                if (isFinishing())
                    return;

                // An empty or missing list leaves latestVideo null, so tapping the video does
                // nothing.
                if (resBody == null || resBody.videos == null || resBody.videos.isEmpty())
                    return;

                latestVideo = resBody.videos.get(0);

                GlideApp.with(mActivity).load(latestVideo.video_cover_url)
                        .transform(new RoundedCorners(DensityUtils.dp2px(4.0F)))
                        .placeholder(R.drawable.image_placeholder).into(videoCoverView);
                // Category 1 shows the lecture title; every other category shows the
                // one-week-watching title.
                typeTitleView.setText(latestVideo.category == 1
                        ? R.string.investment_lecture : R.string.one_week_watching);
            }
        });
    }

    private void loadArticles() {
        if (articlesCallback == null)
            return;

        // Filters to category 2 and orders by published_at, newest first; these keys are written
        // into the shared articleParams map on each call.
        articleParams.put("q[category_eq]", 2);
        articleParams.put("q[s]", "published_at desc");
        AppApi.getMarketArticles(articleParams, articlesCallback);
    }

    private void initViews() {

        EventTracker.trackDiscoveryChanceDiscover(mContext);

        themeColor = getCompatColor(R.color.theme_color);
        greenColor = getCompatColor(R.color.green);
        noDataText = getString(R.string.no_data);

        ImageButton backButton = (ImageButton) findViewById(R.id.img_title_left);
        TextView titleView = (TextView) findViewById(R.id.tv_title_center);
        View videoLayout = findViewById(R.id.video_layout);
        typeTitleView = (TextView) findViewById(R.id.tv_type_tile);
        TextView moreView = (TextView) findViewById(R.id.tv_more);
        videoCoverView = (ImageView) findViewById(R.id.iv_video_cover);

        TextView dayView = (TextView) findViewById(R.id.tv_date_day);
        TextView monthView = (TextView) findViewById(R.id.tv_date_month);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setHasFixedSize(true);

        backButton.setOnClickListener(clickListener);
        moreView.setOnClickListener(clickListener);
        videoLayout.setOnClickListener(clickListener);

        titleView.setText(R.string.investment_opportunities);

        // The header shows today's day of month and year-month, taken once when the views are set
        // up.
        Date date = new Date();
        dayView.setText(DateTimeHelper.formatDate(date, "dd"));
        monthView.setText(DateTimeHelper.formatDate(date, "yyyy年MM月"));

        // Shows the loading text as its empty view until articlesCallback replaces it on failure.
        articleAdapter = new InvestmentOpportunitiesActivity.ArticleAdapter(mActivity, null, R.layout.market_perspective_item, 2);
        articleAdapter.setDefEmptyViewText(R.string.loading);
        recyclerView.setAdapter(articleAdapter);
    }

    View.OnClickListener clickListener = this::onViewClick;
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_left:
                finish();
                break;
            case R.id.tv_more:
                VideoListActivity.start(mActivity);
                break;
            case R.id.video_layout:
                // Ignored until the video request has returned at least one video.
                if (latestVideo != null)
                    VideoPlayerActivity.start(mActivity, latestVideo.id);
                break;
        }
    }

    private class ArticleAdapter extends BaseBindAdapter {

        ArticleAdapter(Context context, List<MarketArticles> mData, int layoutId, int variableId) {
            super(context, mData, layoutId, variableId);
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, Object item, Object model) {
            // The base class binds the item first; this adds only the badge color and click.
            super.onBindHolder(holder, position, item, model);
            MarketArticles data = (MarketArticles) item;
            BorderTextView btvType = (BorderTextView) holder.getView(R.id.btv_type);
            // Side 1 uses the theme color; any other side uses green.
            btvType.setBorderAndTextColor(data.side == 1? themeColor : greenColor);
            btvType.setOnClickListener(v -> openDeal(data,v));
        }

        private void openDeal(MarketArticles data, View view) {
            // A symbol with no extra id from WebSocketConfig does nothing, and the tracking event
            // fires only when the deal screen opens.
            String ext_id = WebSocketConfig.getExtraId(data.product_symbol);
            if (!TextUtils.isEmpty(ext_id)){
                DealActivity.start(mActivity, ext_id, data.product_symbol);
                EventTracker.trackDiscoveryChanceGoDetail(mContext);
            }
        }
    }
}
