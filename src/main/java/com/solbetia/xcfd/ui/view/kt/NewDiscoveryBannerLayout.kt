/*
 * Shows a list of banner entries as an auto-rotating image carousel with a "current/total"
 * counter, and tints the host fragment to match the visible image. setBanners fills mBannerList
 * and the parallel URL list mImageList and starts the Banner. It then downloads each image and
 * runs Palette on it to store a dark/light color pair in the entry's shadow field. When a page is
 * selected, that entry goes to the fragment's applyBannerColor. So the tint reflects extracted
 * colors only once extraction has filled them in. The click and page listeners, and setBanners,
 * all index into the same mBannerList.
 */
package com.solbetia.xcfd.ui.view.kt

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.support.v4.view.ViewPager
import android.support.v7.graphics.Palette
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ObjectUtils
import com.solbetia.app.R
import com.solbetia.xcfd.model.BannerModel
import com.solbetia.xcfd.ui.fragment.kt.NewDiscoveryFragment
import com.solbetia.xcfd.util.BannerImageLoader
import com.solbetia.xcfd.util.BaseOnPageChangeListener
import com.solbetia.xcfd.util.EventTracker
import com.solbetia.xcfd.util.ImageLoader2
import com.solbetia.xcfd.util.ListUtils
import com.solbetia.xcfd.util.RxSchedulers
import com.solbetia.topholdlib.ui.view.CommonShapeButton
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import com.youth.banner.listener.OnBannerListener
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import skin.support.widget.SkinCompatFrameLayout
import java.util.ArrayList

/**
 * 用于跟发现Fragment紧耦合在一块的Banner控件
 */
class NewDiscoveryBannerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SkinCompatFrameLayout(context, attrs, defStyleAttr) {
    val TAG = "NewDiscoveryFragment"
    /**
     * Holds the entries in the order the Banner shows them. Page and click positions index
     * straight into this list.
     */
    val mBannerList: MutableList<BannerModel.BannersEntity> by lazy { ArrayList<BannerModel.BannersEntity>() }
    /**
     * Holds the image URLs parallel to mBannerList, so index i here is the URL of entry i. The
     * Banner renders this list.
     */
    val mImageList: MutableList<String> by lazy { ArrayList<String>() }
    val mContext: Context by lazy { getContext() }

    val mTransformerList: MutableList<Any> by lazy { ArrayList<Any>() }

    /**
     * Stays null until the first setBanners call gets past its early returns. Until then, page
     * changes update only the counter.
     */
    var mNewDiscoveryFragment: NewDiscoveryFragment? = null
    /**
     * Tracks the latest color-extraction subscription, so a new setBanners call can dispose the
     * previous one before starting another.
     */
    var mDispose: Disposable? = null

    /**
     * Inflation must come first, because initBanner and setListeners look up ndb_lvp_viewpager and
     * ndb_csb_index in the inflated layout.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.new_discovery_banner, this)
        initBanner()
        initExtras()
        setListeners()
    }

    private fun initBanner() {
        // 候选的转场动画，初始化时随机选用其中一个
        mTransformerList.apply {
            add(Transformer.Default)
            add(Transformer.Accordion)
            add(Transformer.BackgroundToForeground)
            add(Transformer.ForegroundToBackground)
            add(Transformer.DepthPage)
            add(Transformer.FlipHorizontal)
            add(Transformer.FlipVertical)
            add(Transformer.RotateDown)
            add(Transformer.RotateUp)
            add(Transformer.ScaleInOut)
            add(Transformer.Stack)
            add(Transformer.Tablet)
            add(Transformer.ZoomIn)
            add(Transformer.ZoomOut)
            add(Transformer.ZoomOutSlide)
        }
        // The layout's own CommonShapeButton counter replaces the built-in indicator. Pages
        // advance every 3000 ms, and the image list starts empty until setBanners fills it.
        findViewById<Banner>(R.id.ndb_lvp_viewpager).setBannerStyle(BannerConfig.NOT_INDICATOR)
        findViewById<Banner>(R.id.ndb_lvp_viewpager).setBannerAnimation(pickRandomTransformer())
        findViewById<Banner>(R.id.ndb_lvp_viewpager).setDelayTime(3000)
        findViewById<Banner>(R.id.ndb_lvp_viewpager).setImageLoader(BannerImageLoader())
        findViewById<Banner>(R.id.ndb_lvp_viewpager).setImages(mImageList)
    }

    /**
     * description: 随机选取一个转场动画类型
     */
    private fun pickRandomTransformer(): Class<out ViewPager.PageTransformer> {
        // With 15 transformers, the bounds passed are 0 and 14. The list holds only Transformer
        // classes, so the cast is expected to succeed.
        val r = ListUtils.randomInt(0, mTransformerList.size - 1)
        return mTransformerList[r] as Class<out ViewPager.PageTransformer>
    }


    private fun setListeners() {
        findViewById<Banner>(R.id.ndb_lvp_viewpager).setOnBannerListener(OnBannerListener { pos ->
            // 轮播条被点击，根据不同的位置,跳转不同的操作
            if (pos in 0 until mBannerList.size) {
                val item = mBannerList[pos]
                item.goIntent(mContext)
                EventTracker.trackProfitShare(context, item.id.toString())
            }
        })

        findViewById<Banner>(R.id.ndb_lvp_viewpager).setOnPageChangeListener(object : BaseOnPageChangeListener() {
            override fun onPageSelected(p0: Int) {
                if (p0 in 0 until mBannerList.size) {
                    // For example, p0 = 1 with 5 entries shows "2/5".
                    findViewById<CommonShapeButton>(R.id.ndb_csb_index).setText("${p0 + 1}/${mBannerList.size}")

                    mNewDiscoveryFragment?.applyBannerColor(mBannerList[p0])
                }
            }
        })
    }

    @SuppressLint("CheckResult")
    fun setBanners(newDiscoveryFragment: NewDiscoveryFragment, bannerList: List<BannerModel.BannersEntity>?, isNight: Boolean) {
        // An empty or null list hides the whole view and leaves the previous state untouched.
        if (ObjectUtils.isEmpty(bannerList)) {
            visibility = View.GONE
            return
        }
        if (bannerList == null) return
        visibility = View.VISIBLE

        // Once entries are loaded, later calls change nothing unless isNight is true. When it is
        // true, the entries are reloaded and their colors are extracted again.
        if (ObjectUtils.isNotEmpty(mBannerList) && !isNight) {
            return
        }
        mNewDiscoveryFragment = newDiscoveryFragment
        mBannerList.clear()
        mBannerList.addAll(bannerList)

        mImageList.clear()
        for (item in mBannerList) {
            val url = item.url
            mImageList.add(url)
        }
        findViewById<Banner>(R.id.ndb_lvp_viewpager).setImages(mImageList)
        findViewById<Banner>(R.id.ndb_lvp_viewpager).start()
        if (mDispose != null && !mDispose!!.isDisposed) {
            mDispose!!.dispose()
        }
        // Iterates over a copy of mBannerList, so later clears of that list do not disturb this
        // pass. It writes shadow onto the same entry objects the list holds.
        mDispose = Observable.just(ArrayList(mBannerList))
                .doOnNext { t ->
                    for (item in t) {
                        // Images that fail to download or decode are skipped. Their entry keeps
                        // whatever shadow value it already had.
                        val rawImageFile = ImageLoader2.downloadFile(mContext, item.url)
                        if (rawImageFile != null) {
                            val loadedImage = ImageUtils.bytes2Bitmap(rawImageFile.readBytes())
                            if (loadedImage != null) {
                                extractShadowColors(loadedImage, item)
                            }
                        }
                    }
                }
                .compose(RxSchedulers.applySchedulers())
                .subscribe({
                    Log.d(TAG, ": $it")

                }, {
                    Log.e(TAG, ": ${it.localizedMessage}")

                }, {
                    Log.d(TAG, "完成: ")

                })
    }

    fun extractShadowColors(drawableToBitmap: Bitmap, bannersEntity: BannerModel.BannersEntity) {
        val palette = Palette.from(drawableToBitmap).generate()
        // Palette returns the given default 0 (Color.TRANSPARENT) when a swatch is missing. The
        // first pair whose dark swatch exists wins. If dark vibrant is absent but dark muted is
        // present, the dark muted and muted pair is saved.
        if (palette.getDarkVibrantColor(0) != Color.TRANSPARENT) {
            saveShadowColors(palette.getDarkVibrantColor(0), palette.getVibrantColor(0), bannersEntity)
        } else if (palette.getDarkMutedColor(0) != Color.TRANSPARENT) {
            saveShadowColors(palette.getDarkMutedColor(0), palette.getMutedColor(0), bannersEntity)
        } else {
            saveShadowColors(palette.getLightMutedColor(0), palette.getLightVibrantColor(0), bannersEntity)
        }
    }

    private fun saveShadowColors(dark: Int, light: Int, bannersEntity: BannerModel.BannersEntity) {
        Log.d("NewDiscoveryFragment", "获取到的图片颜色: $dark,$light")
        // This happens when every swatch in the chosen pair is missing, for example in the light
        // fallback branch. The entry's existing shadow is kept in that case.
        if (dark == 0 && light == 0) {
            return
        }
        bannersEntity.shadow = intArrayOf(dark, light)
    }

    fun startBannerAutoPlay() {
        // This guard lets the calls be made safely if the carousel view cannot be found.
        if (findViewById<Banner>(R.id.ndb_lvp_viewpager) == null) return
        findViewById<Banner>(R.id.ndb_lvp_viewpager).startAutoPlay()
    }

    fun stopBannerAutoPlay() {
        if (findViewById<Banner>(R.id.ndb_lvp_viewpager) == null) return
        findViewById<Banner>(R.id.ndb_lvp_viewpager).stopAutoPlay()
    }

    private fun initExtras() {
    }
}
