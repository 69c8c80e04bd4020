/*
 * Shows a full-screen, swipeable gallery of images whose URLs arrive in the launching Intent, one
 * DragPhotoView per URL inside a pager. Each image loads its thumbnail first, and a tap, a
 * drag-out or the back key closes the gallery with no animation. A long press on an unzoomed image
 * asks whether to save it. Saving downloads the bitmap on an IO thread and inserts it into the
 * device's image store, then reports the result on the main thread. After the first layout, the
 * thumbnail rectangle sent in the Intent is turned into scale and translation values relative to
 * the current page.
 */
package com.solbetia.xcfd.nim.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solbetia.app.GlideApp;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.ViewPagerAdapter;
import com.solbetia.xcfd.nim.ui.widget.DragPhotoView;
import com.solbetia.xcfd.nim.ui.widget.FixMultiViewPager;
import com.solbetia.xcfd.ui.activity.BaseActivity;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.ActivityUtil;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.NumberFormatUtil;
import org.apache.commons.lang3.time.DateFormatUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewActivity extends BaseActivity {

    private FixMultiViewPager viewPager;
    private TextView numberText;

    /**
     * Holds one view per URL, in the same order as photoUrls, so a pager position, a list index
     * and a URL index all refer to the same image.
     */
    List<DragPhotoView> photoViews = new ArrayList<>();
    private List<String> photoUrls;

    /**
     * Screen rectangle of the source thumbnail, read from the Intent's "left", "top", "width" and
     * "height" extras, plus its centre point.
     */
    int left, top, height, width, centerX, centerY;
    private float translateX, translateY, scaleX, scaleY, viewWidth, viewHeight;
    private int currentIndex;

    /**
     * Opens the gallery at index 0 with no page counter, because only "data" and "thumb" are set;
     * the "index" and "showNum" extras keep their defaults.
     */
    public static void start(Context context, ArrayList<String> urls, ArrayList<String> thumbUrls) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putStringArrayListExtra("data", urls);
        intent.putStringArrayListExtra("thumb", thumbUrls);
        context.startActivity(intent);
    }

    private SmallAlertDialog saveDialog;
    private String saveUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window is made full screen before the content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.photo_view_layout);
        // Portrait is requested on every API level except 26 (Android 8.0).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.theme_color));
        }
        viewPager = findViewById(R.id.view_pager);
        numberText = findViewById(R.id.tv_num);

        Intent intent = getIntent();
        photoUrls = intent.getStringArrayListExtra("data");
        ArrayList<String> thumbUrls = intent.getStringArrayListExtra("thumb");
        currentIndex = intent.getIntExtra("index", 0);
        boolean showNum = intent.getBooleanExtra("showNum", false);
        // An index of -1 is treated as 0, so a caller can pass -1 to mean "no specific image".
        if (currentIndex == -1) {
            currentIndex = 0;
        }
        // With no URLs there is nothing to page through, so a long toast is shown and the activity
        // closes before any view is built.
        if (photoUrls == null || photoUrls.isEmpty()) {
            StaticToast.showLong("加载图片出错");
            finish();
            return;
        }
        // The "current/total" counter appears only when there is more than one image and the
        // caller asked for it. Its text is still set, so it stays correct if it is shown later.
        if (photoUrls.size() > 1 && showNum) {
            numberText.setVisibility(View.VISIBLE);
        } else {
            numberText.setVisibility(View.GONE);
        }
        // Positions are 1-based for display: index 2 of 5 images shows "3/5".
        numberText.setText(NumberFormatUtil.formatOrDash((currentIndex + 1) + "/" + photoUrls.size()));

        for (int i = 0; i < photoUrls.size(); i++) {
            String url = photoUrls.get(i);
            String thumbUrl = null;
            // Thumbnails are optional. When the list is given, thumbUrls.get(i) is read for each
            // image by the same index as photoUrls.
            if (thumbUrls != null && !thumbUrls.isEmpty()) {
                thumbUrl = thumbUrls.get(i);
            }
            DragPhotoView photoView = new DragPhotoView(this);
            // The URL is stored on the view itself so the shared long-click code can read back
            // which image was pressed.
            photoView.setTag(R.id.image_tag, url);
            ImageLoader2.loadWithThumbnail(this, url, thumbUrl, photoView);
            // A tap and a drag-out exit both finish with overridePendingTransition(0, 0), which
            // turns off the default window animation.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
            photoView.setOnExitListener(new DragPhotoView.OnExitListener() {
                @Override
                public void onExit(DragPhotoView view, float influenceX, float influenceY, float width, float height) {
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // The save dialog appears only when the image is not zoomed (scale exactly
                    // 1.0), so long presses during a pinch zoom are ignored. The method returns
                    // false, which leaves the long-click event unconsumed.
                    if (photoView.scale == 1.0) {
                        if (isFinishing()) {
                            return false;
                        }
                        String url = String.valueOf(v.getTag(R.id.image_tag));
                        showSaveDialog(url);
                    }
                    return false;
                }
            });
            photoViews.add(photoView);
        }
        // setCurrentItem is posted so that it runs after onCreate returns, when the adapter set
        // below is already attached to the pager.
        if (currentIndex <= photoUrls.size()) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(currentIndex, false);
                }
            });
        }
        viewPager.setAdapter(new ViewPagerAdapter<>(photoViews));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                numberText.setText(NumberFormatUtil.formatOrDash((position + 1) + "/" + photoUrls.size()));
            }
        });
        // The listener removes itself at once, so the geometry is calculated only on the first
        // global layout, when the page views have real sizes.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                left = getIntent().getIntExtra("left", 0);
                top = getIntent().getIntExtra("top", 0);
                height = getIntent().getIntExtra("height", 0);
                width = getIntent().getIntExtra("width", 0);
                centerX = left + width / 2;
                centerY = top + height / 2;

                int[] mScreenLocation = new int[2];

                DragPhotoView gridImageView = photoViews.get(currentIndex);

                gridImageView.getLocationOnScreen(mScreenLocation);

                viewHeight = gridImageView.getHeight();
                viewWidth = gridImageView.getWidth();

                // Worked example: a thumbnail 200 px wide on a page 1080 px wide gives scaleX =
                // 200 / 1080 ≈ 0.185. The division is in float because viewWidth is a float.
                scaleX = width / viewWidth;
                scaleY = height / viewHeight;

                float xx = mScreenLocation[0] + viewWidth / 2;
                float yy = mScreenLocation[1] + viewHeight / 2;

                // The offset from the page centre to the thumbnail centre. For example, centerX
                // 200 against a view centre of 540 gives translateX = -340.
                translateX = centerX - xx;
                translateY = centerY - yy;

            }
        });
    }

    /**
     * One dialog is created lazily and kept for later presses. Each call only replaces saveUrl,
     * which the Save button reads when it is clicked.
     */
    private void showSaveDialog(final String url) {
        if (isFinishing()) {
            return;
        }
        // the dialog is reused, so the image to save is kept in a field
        saveUrl = url;
        if (saveDialog == null) {
            saveDialog = new SmallAlertDialog(this);
            saveDialog.setTitle(getString(R.string.prompt));
            saveDialog.setMessage(getString(R.string.whether_to_save_image));
            saveDialog.setSure(getString(R.string.save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveImage(PhotoViewActivity.this, saveUrl);
                }
            });
            saveDialog.setCancelText(getString(R.string.cancel));
        }
        saveDialog.showDialog();
    }

    /**
     * Only emissions are reported. If the bitmap is null or the activity is no longer valid,
     * nothing is emitted, so no toast appears.
     */
    private void saveImage(final Activity activity, final String url) {
        if (isFinishing()) {
            return;
        }
        addDisposable(Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                try {
                    // Integer.MIN_VALUE for both sizes is Glide's original-size marker. get()
                    // blocks, which is why this runs on the IO scheduler.
                    Bitmap bitmap = GlideApp.with(activity).asBitmap().load(url).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    if (bitmap != null && ActivityUtil.isValid(activity)) {
                        // The entry is titled with the current time as yyyyMMddHHmmss, a 14-digit
                        // timestamp.
                        MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
                                DateFormatUtils.format(System.currentTimeMillis(), "yyyyMMddHHmmss"), null);
                        e.onNext(1);
                    }
                } catch (Exception e1) {
                    // Any failure in the download or the insert is turned into -1, so the
                    // subscriber shows the error toast instead of receiving an error.
                    e.onNext(-1);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Integer result = (Integer) o;
                        // 1 means the image was inserted; every other value shows the failure
                        // message.
                        if (result == 1) {
                            File f = new File("/sdcard/image.jpg");
                            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
                            StaticToast.showShort(getString(R.string.QR_code_save_success));
                        } else {
                            StaticToast.showShort(getString(R.string.QR_code_save_error));
                        }
                    }
                }));

    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // A save dialog still on screen is dismissed as part of the activity's release.
        if (saveDialog != null && saveDialog.isShowing()) {
            saveDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }
}
