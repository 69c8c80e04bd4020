/*
 * Shows the fetched banner list as a looping, auto-scrolling image pager with a page indicator.
 * loadBanners asks OtherRequests for banners. The callback then builds one ImageView per banner,
 * pads both ends for looping, hands the views to a ViewPagerAdapter and starts or stops
 * auto-scroll. Each view carries its banner entity as a tag, and the shared click listener reads
 * that tag to open the banner's target. The host must be an Activity, since the callback casts the
 * context to one before touching the views.
 */
package com.solbetia.xcfd.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solbetia.xcfd.R;
import com.solbetia.xcfd.adapter.commonAdapter.ViewPagerAdapter;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.OtherRequests;
import com.solbetia.xcfd.model.BannerModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.ui.widget.LoopPageIndicator;
import com.solbetia.xcfd.ui.widget.LoopViewPager;
import com.solbetia.xcfd.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class DiscoveryBannerImageLayout extends FrameLayout {

    Context context;

    private LoopViewPager viewPager;

    private LoopPageIndicator pageIndicator;

    private Call<BannerModel> bannerRequest;

    /**
     * Set on the first non-empty response; while it is non-null, loadBanners sends no further
     * requests.
     */
    private List<BannerModel.BannersEntity> banners;

    /**
     * Pager pages in display order, including the wrap-around copies; for three banners it holds
     * five views.
     */
    List<ImageView> imageViews = new ArrayList<>();

    public DiscoveryBannerImageLayout(@NonNull Context context) {
        this(context, null);
    }

    public DiscoveryBannerImageLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoveryBannerImageLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.discovery_image_banner,this);

        viewPager = (LoopViewPager) findViewById(R.id.banner_view_pager);
        pageIndicator = (LoopPageIndicator) findViewById(R.id.page_indicator);

    }

    public void loadBanners() {
        // A banner list that has already been shown is not fetched and rebuilt again.
        if (banners != null) return;
        OtherRequests.getBanners(bannerCallback);
    }

    public void cancelRequest() {
        if (bannerRequest != null) {
            bannerRequest.cancel();
        }
    }

    RequestCallback<BannerModel> bannerCallback = new RequestCallback<BannerModel>() {
        @Override
        public void onResp(BannerModel bannerModel, HeaderModel meta) {
            handleBanners(bannerModel,meta);
        }


        public void handleBanners(BannerModel model, HeaderModel models) {
            // Drops the response once the hosting Activity is finishing, so no views are filled
            // for a closing screen; a context that is not an Activity fails this cast.
            if (context == null || ((Activity) context).isFinishing()) {
                return;
            }
            // An empty or missing list hides the whole layout instead of showing a blank pager.
            if (model == null || model.banners == null || model.banners.size() <= 0) {
                setVisibility(GONE);
                return;
            }
            banners = model.banners;

            setVisibility(VISIBLE);

            int size = banners.size();

            // For banners A, B, C the list grows [A], [C, A], [C, A, B], [C, A, B, C], [C, A, B,
            // C, A]; two banners A, B give [B, A, B, A].
            for(int index = 0;index < size; index ++) {

                imageViews.add(createBannerView(banners.get(index)));
                // A single banner gets no copies, so the pager holds just one page.
                if (size <= 1) {continue;}
                if (index == 0) {
                    // Pad both ends with copies of the opposite end so the pager can loop
                    imageViews.add(0,createBannerView(banners.get(size - 1)));
                } else if (index == size - 1) {
                    imageViews.add(createBannerView(banners.get(0)));
                }
            }

            viewPager.setAdapter(new ViewPagerAdapter<>(imageViews));
            pageIndicator.setViewPager(viewPager);

            // Auto-scroll only runs when there is more than one real banner to cycle through.
            if (size == 1) {
                viewPager.stopAutoScroll();
            } else {
                viewPager.startAutoScroll();
            }
        }

    };

    private ImageView createBannerView(BannerModel.BannersEntity bannersEntity) {
        ImageView imageView = new ImageView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        // The entity tag is what clickListener reads back to decide where a tap leads, so every
        // banner view needs it.
        imageView.setTag(R.id.image_tag,bannersEntity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader2.loadPlain(context, bannersEntity.url,imageView);
        imageView.setOnClickListener(clickListener);
        return imageView;
    }

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag(R.id.image_tag);
            // A view without a banner tag is ignored.
            if (tag == null) return;
            BannerModel.BannersEntity banner = (BannerModel.BannersEntity) tag;

            banner.goIntent(getContext());
        }
    };


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching cancels the stored call, if any, so a late response does not target a removed
        // view.
        cancelRequest();
    }
}
