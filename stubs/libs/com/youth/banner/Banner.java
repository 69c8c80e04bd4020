/* Stand-in for Banner's com.youth.banner.Banner (not served by any registry): a ViewPager of images. */
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageLoader loader;
    private List<?> images = new ArrayList<>();
    private int delay = 2000;
    private OnBannerListener listener;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            int n = images.size();
            // After the last image this jumps back to the first, scrolling across every page,
            // whereas the library keeps looping seamlessly.
            if (n > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % n);
            handler.postDelayed(this, delay);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** This stand-in draws no indicator, which is the only style offered (NOT_INDICATOR). */
    public void setBannerStyle(int style) {
    }

    public void setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            pager.setPageTransformer(true, transformer.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setDelayTime(int delayTime) {
        delay = delayTime;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        loader = imageLoader;
    }

    public void setImages(List<?> imageUrls) {
        images = imageUrls;
    }

    public void setOnBannerListener(OnBannerListener l) {
        listener = l;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
        pager.addOnPageChangeListener(l);
    }

    public void start() {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                View v = loader.createImageView(getContext());
                loader.displayImage(getContext(), images.get(position), v);
                v.setOnClickListener(x -> {
                    if (listener != null) listener.OnBannerClick(position);
                });
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object o) {
                container.removeView((View) o);
            }
        });
        startAutoPlay();
    }

    /**
     * Touching the pager does not pause autoplay here, whereas the library stops autoplay on touch
     * down and restarts it on release.
     */
    public void startAutoPlay() {
        stopAutoPlay();
        handler.postDelayed(next, delay);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(next);
    }
}
