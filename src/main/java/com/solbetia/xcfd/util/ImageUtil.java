/*
 * Bitmap and asset helpers: one saves a bitmap to the media store and shows a toast, one writes a
 * bitmap as a JPEG file on external storage, and one reads an asset as UTF-8 text. The gallery
 * save does its work on the RxJava io scheduler and reports the result on the main thread.
 */
package com.solbetia.xcfd.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.solbetia.app.R;
import com.solbetia.xcfd.ui.toast.StaticToast;
import org.apache.commons.lang3.time.DateFormatUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {
    private static final String lineSeparator = System.getProperty("line.separator");

    /**
     * Inserts bmp into MediaStore images, titled with the current time, on the io thread, then
     * shows a success or error toast on the main thread. Nothing is emitted, so no toast appears,
     * when bmp is null or the activity is no longer alive. A context that is not an Activity fails
     * the cast inside the try and yields the error toast. The returned Disposable lets the caller
     * drop the pending result.
     */
    public static Disposable saveImageToGallery(Context context, Bitmap bmp) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(
                    ObservableEmitter<Integer> flowable) throws Exception {
                try {
                    if (bmp != null && ActivityUtil.isActivityAlive((Activity) context)) {
                        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, DateFormatUtils.format(System.currentTimeMillis(), "yyyyMMddHHmmss"), null);
                        // 1 signals success and -1 failure; insertImage returns null when it could
                        // not store the image.
                        flowable.onNext(url != null ? 1 : -1);
                    }
                } catch (Exception e) {
                    flowable.onNext(-1);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handleResult((Integer) o);
            }

            public void handleResult(Integer integer) throws Exception {
                if (integer == 1) {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File("/sdcard/image.jpg"))));
                    StaticToast.showShort(context.getString(R.string.QR_code_save_success));
                } else {
                    StaticToast.showShort(context.getString(R.string.QR_code_save_error));
                }
            }
        });
    }

    /**
     * Writes bmp as a quality-100 JPEG into a solbetia folder at the external storage root, named
     * by the current time to the second, so two saves in the same second write the same file.
     * Returns null for a null bitmap or a write error.
     */
    public static File saveBitmapToFile(Bitmap bmp) {
        if (bmp != null) {
            File appDir = new File(Environment.getExternalStorageDirectory(), "solbetia");
            if (!appDir.exists()) {
                boolean b = appDir.mkdirs();
                if (b) {
                    Logger.logDebug("ChartShareActivity", "saveBitmapToFile: 创建成功");
                }
            }

            String filename = DateTimeHelper.formatCurrentTime("yyyyMMddHHmmss") + ".jpg";
            File file = new File(appDir, filename);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                Logger.logDebug("ChartShareActivity", "saveBitmapToFile: 写入完成");
            } catch (Exception e) {
                return null;
            }
            return file;
        }
        return null;
    }

    /**
     * Sizes the buffer from available(), reads the asset into it and decodes it as UTF-8; returns
     * null when the asset can't be opened or read.
     */
    public static String readAssetText(Context context, String fileName) {
        try {
            InputStream is = context.getAssets().open(fileName);

            int size = is.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            return new String(buffer, "utf-8");
        } catch (IOException ex) {
            return null;
        }
    }
}
