/*
 * Shows the first two fetched banners as two tappable images. loadBanners requests banners from
 * OtherRequests. The callback tags each ImageView with its banner entity, loads its image and
 * attaches a shared click listener that opens that banner's target. The layout hides itself unless
 * at least two banners arrive, and the context must be an Activity because the callback casts it
 * to one.
 */
package com.solbetia.xcfd.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solbetia.xcfd.R;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.OtherRequests;
import com.solbetia.xcfd.model.BannerModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.util.ImageLoader2;

import retrofit2.Call;

public class DiscoveryTopImageLayout extends LinearLayout {

    Context context;

    private ImageView bannerView1;

    private ImageView bannerView2;

    private Call<BannerModel> request;

    public DiscoveryTopImageLayout(@NonNull Context context) {
        this(context, null);
    }

    public DiscoveryTopImageLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoveryTopImageLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.discovery_image_top,this);
        bannerView1 = (ImageView) findViewById(R.id.iv_banner_1);
        bannerView2 = (ImageView) findViewById(R.id.iv_banner_2);

    }

    public void loadBanners() {
        // Sends a request on every call; nothing here records whether banners were already shown.
        OtherRequests.getBanners(bannerCallback);
    }

    public void cancelRequest() {
        if (request != null) request.cancel();
    }

    RequestCallback<BannerModel> bannerCallback = new RequestCallback<BannerModel>() {
        @Override
        public void onResp(BannerModel bannerModel, HeaderModel meta) {
            handleBanners(bannerModel,meta);
        }


        public void handleBanners(BannerModel model, HeaderModel models) {
            // Skips filling the images once the hosting Activity is finishing.
            if (context == null || ((Activity) context).isFinishing()) {
                return;
            }
            // Two images need two banners, so a response with zero or one banner hides the layout;
            // banners past the second are never shown.
            if (model == null || model.banners == null || model.banners.size() <= 1) {
                setVisibility(GONE);
                return;
            }
            setVisibility(VISIBLE);

            // The tags let clickListener find which banner was tapped.
            bannerView1.setTag(R.id.image_tag,model.banners.get(0));
            bannerView2.setTag(R.id.image_tag,model.banners.get(1));
            ImageLoader2.loadPlain(context, model.banners.get(0).url,bannerView1);
            ImageLoader2.loadPlain(context, model.banners.get(1).url,bannerView2);

            bannerView1.setOnClickListener(clickListener);
            bannerView2.setOnClickListener(clickListener);
        }

    };

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag(R.id.image_tag);
            // An image without a banner tag is ignored.
            if (tag == null) return;
            BannerModel.BannersEntity banner = (BannerModel.BannersEntity) tag;

            // Each banner entity opens its own target, using the view's context.
            banner.goIntent(getContext());
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the stored call, if any, when the view leaves the window.
        cancelRequest();
    }
}
