/*
 * Bitmap helpers: one stacks two bitmaps vertically, one reads an image's size, and the rest form
 * the decode-scale-rotate-compress pipeline used by CompressHelper. compressImage builds an output
 * path from the target folder and the source name, then calls getScaledBitmap to fit the image
 * within the max width and height, and writes it with the given format and quality.
 * getScaledBitmap reads the bounds first and picks a subsampling factor with calculateInSampleSize
 * to limit memory. It then draws the decoded image onto a bitmap of the exact target size and
 * applies the EXIF rotation.
 */
package com.solbetia.xcfd.util;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils2 {

    /**
     * 合并bitmap
     *
     * @param topBitmaps   上面部分bitmap
     * @param downBitmaps  下面部分bitmap
     */
    public static Bitmap mergeBitmap(Bitmap topBitmaps, Bitmap downBitmaps) {

        if (topBitmaps == null || downBitmaps == null) {
            return null;
        }

        Bitmap bitmap = null;
        int w = topBitmaps.getWidth();
        int h = topBitmaps.getHeight();
        // The bottom navBarHeight rows of the top bitmap are cut off, since only its first h rows
        // are copied.
        int navBarHeight = DensityUtils.getNavBarHeight();
        if (navBarHeight > 0) {
            h = h - navBarHeight;
        }
        int h2 = downBitmaps.getHeight();
        float scale = w * 1.0F / downBitmaps.getWidth();
        Logger.logDebug("BaseActivity", "mergeBitmap:scale=  " + scale);
        Bitmap downBitmapScaled = null;

        // The lower bitmap is resized to the top's width, keeping its aspect ratio; when the
        // widths already match it is drawn as is.
        if (scale != 1.0F) {
            Logger.logDebug("BaseActivity", "mergeBitmap: 缩放图片");
            h2 = (int) (h2 * scale);
            downBitmapScaled = Bitmap.createScaledBitmap(downBitmaps, w, h2, false);
        }

        // Example: a 1080x2340 top with a 126 px nav bar gives h=2214; a 540x300 lower image gives
        // scale 2.0 and h2=600, so the result is 1080x2814, with the lower image starting at row
        // 2214.
        int h3 = h + h2;
        //创建一个能上下容纳两张图片的位图
        bitmap = Bitmap.createBitmap(w, h3, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //截取bitmap，第一个代表从哪开始截取，到哪结束
        Rect topRect = new Rect(0, 0, w, h);
        Rect bottomRectSrc = new Rect(0, 0, w, h2);
        Rect bottomRectDest = new Rect(0, h, w, h3);

        canvas.drawBitmap(topBitmaps, topRect, topRect, null);
        canvas.drawBitmap(downBitmapScaled != null ? downBitmapScaled : downBitmaps, bottomRectSrc, bottomRectDest, null);
        // Ownership: the caller's top bitmap is recycled here and must not be used afterwards. The
        // caller's lower bitmap is left alive, and only the scaled copy made here is recycled.
        if (!topBitmaps.isRecycled()) {
            topBitmaps.recycle();
        }
        if (downBitmapScaled != null && !downBitmapScaled.isRecycled()) {
            downBitmapScaled.recycle();
        }
        return bitmap;
    }

    //获取目标图片宽高
    public static int[] getBitmapSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = Resources.getSystem().getDisplayMetrics().densityDpi;
        // Decodes the full pixel data, not just the bounds, only to read width and height, then
        // recycles it.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        bitmap.recycle();
        return new int[]{width, height};
    }

    static Bitmap getScaledBitmap(Context context, Uri imageUri, float ww, float wh, Bitmap.Config ConfigType) {
        String filePath = MediaUtils.getPathFromUri(context, imageUri);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight and allocates no pixels; in this
        // bounds-only mode decodeFile returns null, so the stream decode below also runs.
        opt.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, opt);
        if (bmp == null) {
            try {
                InputStream imageStream = new FileInputStream(filePath);
                BitmapFactory.decodeStream(imageStream, null, opt);
                imageStream.close();
            } catch (FileNotFoundException e) {
                Logger.logError("BitmapUtil", "getScaledBitmap: " + e.toString());
            } catch (IOException e) {
                Logger.logError("BitmapUtil", "getScaledBitmap: " + e.toString());
            }
        }
        int imgHeight = opt.outHeight;
        int imgWidth = opt.outWidth;

        // The decoder leaves -1 in outWidth/outHeight when it cannot read the header; the EXIF
        // image length and width tags are then tried, defaulting to 1.
        if (imgHeight == -1 || imgWidth == -1) {
            try {
                ExifInterface exif = new ExifInterface(filePath);
                imgHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
                imgWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);

            } catch (IOException e) {
                Logger.logError("BitmapUtil", "getScaledBitmap: " + e.toString());
            }
        }
        // Last resort: a full decode supplies the size, and a file that still cannot be decoded
        // makes the method return null here.
        if (imgWidth <= 0 || imgHeight <= 0) {
            Bitmap fullBitmap = BitmapFactory.decodeFile(filePath);
            if (fullBitmap == null) {
                return null;
            } else {
                imgWidth = fullBitmap.getWidth();
                imgHeight = fullBitmap.getHeight();
            }
        }
        float oH = imgHeight;
        float oW = imgWidth;
        float imgRatio = oW / oH;

        /*计算输出图片宽高*/
        int btmpW, btmpH;
        // Fits the image inside ww x wh, keeping its aspect ratio and limiting by the side that
        // overflows more; smaller images keep their size. Example with 1080x1920 (ratio 0.5625): a
        // 3000x4000 photo has ratio 0.75, so width limits and it becomes 1080x1440; a 1000x4000
        // image has ratio 0.25, so height limits and it becomes 480x1920.
        float maxRatio = ww / wh;
        //如果超出欲求取的宽或者高就时进行缩放
        if (oH > wh || oW > ww) {
            if (imgRatio < maxRatio) {
                imgRatio = wh / oH;
                btmpW = (int) (oW * imgRatio);
                btmpH = (int) wh;
            } else if (imgRatio > maxRatio) {
                imgRatio = ww / oW;
                btmpW = (int) ww;
                btmpH = (int) (oH * imgRatio);
            } else {
                btmpH = (int) wh;
                btmpW = (int) ww;
            }
        } else {
            btmpW = imgWidth;
            btmpH = imgHeight;
        }
        // Subsampling is chosen against the target size, so the real decode allocates close to
        // what the target needs rather than the full image.
        opt.inSampleSize = calculateInSampleSize(opt, btmpW, btmpH);//跟实际的图大小有缩放关系
        opt.inJustDecodeBounds = false;

        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inTempStorage = new byte[16 * 1024];

        try {
            // The second, real decode also retries from a stream on null; an OutOfMemoryError is
            // logged and leaves bmp null.
            bmp = BitmapFactory.decodeFile(filePath, opt);
            if (bmp == null) {
                InputStream imageStream = new FileInputStream(filePath);
                bmp = BitmapFactory.decodeStream(imageStream, null, opt);
                imageStream.close();
            }

        } catch (OutOfMemoryError ex) {
            Logger.logError("BitmapUtil", "getScaledBitmap: " + ex.toString());
        } catch (FileNotFoundException e) {
            Logger.logError("BitmapUtil", "getScaledBitmap: " + e.toString());
        } catch (IOException e) {
            Logger.logError("BitmapUtil", "getScaledBitmap: " + e.toString());
        }

        if (btmpH <= 0 || btmpW <= 0) return null;

        Bitmap scaledBitmap = null;

        try {
            scaledBitmap = Bitmap.createBitmap(btmpW, btmpH, ConfigType);
        } catch (OutOfMemoryError exception) {
            Logger.logError("BitmapUtil", "getScaledBitmap: " + exception.toString());
        }

        assert scaledBitmap != null;
        // outWidth and outHeight now hold the decoded, subsampled size, so these ratios stretch
        // the decoded bitmap exactly onto the target; e.g. 1500x2000 drawn into 1080x1440 gives
        // 0.72 on both axes.
        float ratioX = btmpW / (float) opt.outWidth;
        float ratioY = btmpH / (float) opt.outHeight;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, 0, 0);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);

        assert bmp != null;
        canvas.drawBitmap(bmp, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        //处理图片旋转属性
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);
            // EXIF orientations 6, 3 and 8 rotate by 90, 180 and 270 degrees, which swaps width
            // and height for 90 and 270; other values leave the matrix as identity. If EXIF cannot
            // be read, the unrotated bitmap is kept.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            Logger.logError("BitmapUtil", "getScaledBitmap: " + e.toString());
        }

        return scaledBitmap;
    }

    static File compressImage(Context context, Uri imageUri, float maxWidth,
                     float maxHeight, Bitmap.CompressFormat compressFormat, Bitmap.Config bitmapConfig,
                     int quality, String parentPath, String targetName) {
        FileOutputStream outputStream = null;
        String filepath = buildCompressedPath(context, parentPath, imageUri, compressFormat.name().toLowerCase(), targetName);
        try {
            // The output file is opened, and so created or truncated, before decoding. If
            // getScaledBitmap returns null, the file stays empty but is still returned.
            outputStream = new FileOutputStream(filepath);
            Bitmap bitmap = getScaledBitmap(context, imageUri, maxWidth, maxHeight, bitmapConfig);
            if (bitmap != null) bitmap.compress(compressFormat, quality, outputStream);
        } catch (FileNotFoundException e) {
            Logger.logError("BitmapUtil", "compressImage: " + e.toString());
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignore) {
                }
            }
        }
        return new File(filepath);
    }

    private static String buildCompressedPath(Context context, String directory, Uri uri, String extension, String defaultName) {
        File file = new File(directory);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            if (mkdirs) {
                Logger.logDebug("BitmapUtil", "compressImage:创建文件夹");
            }
        }
        String name;
        // With no target name, the output keeps the source's base name and takes the lower-cased
        // format name as its extension; e.g. IMG_1.png compressed as JPEG becomes IMG_1.jpeg in
        // the given directory.
        if (TextUtils.isEmpty(defaultName)) {
            String filename = new File(getFileName(context, uri)).getName();
            String[] strings = splitFileExtension(filename);
            name = strings[0];
        } else {
            name = defaultName;
        }
        return file.getAbsolutePath() + File.separator + name + "." + extension;
    }

    static String[] splitFileExtension(String filePath) {
        String path;
        String fileExtension = "";

        // Splits at the last dot and keeps the dot with the extension: photo.v2.jpg gives photo.v2
        // and .jpg, while README gives README and an empty extension.
        if (filePath.lastIndexOf(".") != -1) {
            final int i = filePath.lastIndexOf(".");
            path = filePath.substring(0, i);
            fileExtension = filePath.substring(i);
        } else {
            path = filePath;
        }
        return new String[]{path, fileExtension};
    }

    static String getFileName(Context context, Uri uri) {
        String result = null;
        // For content URIs the provider is asked for the display name; a missing row, a missing
        // column or a query failure leaves result null.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                Logger.logError("BitmapUtil", "getFileName: " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Fallback is the text after the last separator of the URI path; e.g. /storage/a/IMG_1.jpg
        // gives IMG_1.jpg.
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf(File.separator);
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int ww, int wh) {
        // bd is twice the requested pixel count; e.g. 1080x1440 gives 3,110,400.
        float bd = (float) (wh * ww * 2);
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 3000x4000 image for 1080x1440 gives both ratios round(2.78)=3; 12,000,000/9
        // is about 1.33 million, below bd, so 3 stands.
        if (height > wh || width > ww) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) wh);
            final int widthRatio = Math.round((float) width / (float) ww);

            // Choose the smaller ratio as inSampleSize value
            inSampleSize = Math.min(heightRatio, widthRatio);

        }

        // Keep raising the sample size while the sampled image still has
        // more than twice the requested number of pixels.

        while (((float) (width * height) / (inSampleSize * inSampleSize)) > bd) {
            // Example: 1000x300 for 100x100 starts at min(10, 3)=3; 300,000/9=33,333 exceeds bd
            // 20,000, so it rises to 4, where 18,750 passes.
            inSampleSize++;
        }
        return inSampleSize;
    }
}
