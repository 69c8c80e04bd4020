/*
 * Media helpers for picked and captured images: resolving an image Uri to a filesystem path,
 * drawing a QR code bitmap with ZXing, and starting the system pick, capture and crop screens. The
 * launchers only start activities. Results arrive in the caller's onActivityResult under request
 * codes 100 (pick), 200 (capture) and 300 (crop). Capture and crop return the File the output is
 * expected in, which the caller must keep until then. Each launcher sets the application's
 * pending-check flag before starting, and pick and capture return early after requesting
 * permissions with code 1.
 */
package com.solbetia.xcfd.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.ui.toast.StaticToast;

import java.io.File;
import java.util.Hashtable;

public class MediaUtils {

    public static int modePick = 1;
    public static int modeCapture = 2;

    /**
     * pickImage and captureImage set this before their permission check, so it names the last
     * requested action even when that call returned early; it stays at 0 until either one runs.
     */
    public static int pendingMode;

    public static String getPathFromUri(Context context, Uri uri) {
        if(context == null || uri == null) {
            return null;
        }

        String filePath = null;
        // Document Uris (API 19 and up) are told apart by provider authority; any other Uri is
        // handled by its scheme below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是document类型的 uri, 则通过document id来进行处理
            String documentId = DocumentsContract.getDocumentId(uri);
            if (isExternalStorageUri(uri)) {
                // 外部储存设备
                String[] split = documentId.split(":");
                String type = split[0];
                String path = split[1];

                if ("primary".equalsIgnoreCase(type)) {
                    filePath = Environment.getExternalStorageDirectory() + File.separator + path;
                }

            } else if (isMediaDocument(uri)) {
                // A media id such as "image:42" is resolved as row 42 of the external images
                // table.
                String[] split = documentId.split(":");
                Uri mediaUniArray = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(split[1]));
                // This queries only the selected row of the images table.
                filePath = queryDataColumn(context, mediaUniArray);

            } else if (isDownloadsDocument(uri)) {
                // A downloads id that is not numeric leaves the path null.
                try {
                    long id = Long.valueOf(documentId);
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id);
                    filePath = queryDataColumn(context, contentUri);
                } catch (NumberFormatException e) {
                    filePath = null;
                }
            }
        } else {

            // Google Photos Uris use their last path segment as the path; other content Uris are
            // looked up with queryDataColumn, file Uris give their path directly, and any other
            // scheme returns null.
            if ("content".equals(uri.getScheme())) {
                // 谷歌相册
                if(isGooglePhotosUri(uri)) {
                    filePath = uri.getLastPathSegment();
                } else {
                    filePath = queryDataColumn(context, uri);
                }

            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                filePath = uri.getPath();
            }
        }

        return filePath;
    }

    private static String queryDataColumn(Context context, Uri uri) {

        String dataColumn = MediaStore.MediaColumns.DATA;
        String path = null;
        try {

            String[] projection = {dataColumn};

            // 数据表
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // Reads the DATA column of the first row only, and no row leaves path null. Any
            // exception, such as a denied read, shows a short toast and returns null, so callers
            // must allow for null.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(dataColumn);
                if (columnIndex > -1) {
                    path = cursor.getString(columnIndex);
                }
                cursor.close();
            }

        } catch (Exception e) {
            StaticToast.showShort("图片不允许被访问");
        }

        return path;
    }

    public static boolean isExternalStorageUri(Uri uri) {
        return uri != null && "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return uri != null && "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return uri != null && "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Google Photos.
     *
     * @return Whether the Uri authority is Google Photos.
     */
    public static boolean isGooglePhotosUri(Uri uri) {
        // Has no null check of its own; getPathFromUri only reaches it with a non-null uri.
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    public static Bitmap createQrCode(final String url, final int widthPixels, final int heightPixels) {

        // -1 leaves the default quiet-zone margin in place.
        return encodeQrCode(url, widthPixels, heightPixels, -1);
    }

    /**
     * 将字符串(网址)变成二维码图片.
     *
     * @param url             网址
     * @param widthPixels     宽度
     * @param heightPixels    高度
     * @param backgroundColor 背景色
     *
     * @return bitmap
     */
    public static Bitmap encodeQrCode(final String url, final int widthPixels, final int heightPixels,
                                      final int backgroundColor) {

        Bitmap bitmap;
        try {
            if ((url == null) || "".equals(url) || (url.length() < 1)) {
                bitmap = null;
            } else {

                Hashtable<EncodeHintType, String> hints = new Hashtable<>();
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                // backgroundColor only decides this hint: any value except -1 sets the margin to
                // 0, and the pixels below are opaque black or white either way.
                if (backgroundColor != -1) {
                    hints.put(EncodeHintType.MARGIN, "0");
                }

                QRCodeWriter writer = new QRCodeWriter();
                BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, widthPixels, heightPixels, hints);

                int[] pixels = new int[heightPixels * widthPixels];

                // Pixels are filled row by row: with widthPixels 200, point (3, 2) lands at index
                // 2 * 200 + 3 = 403.
                for (int y = 0; y < heightPixels; y++) {
                    for (int x = 0; x < widthPixels; x++) {
                        if (matrix.get(x, y)) {
                            pixels[y * widthPixels + x] = 0xff000000;
                        } else {
                            pixels[y * widthPixels + x] = 0xffffffff;
                        }
                    }
                }

                bitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, widthPixels, 0, 0, widthPixels, heightPixels);
            }
        } catch (WriterException e) {
            bitmap = null;
        }

        return bitmap;
    }

    public static boolean pickImage(Activity activity) {
        // Returns false without opening the picker when permission is missing; the permission
        // request has already been made, so the caller can retry once it is granted.
        pendingMode = modePick;
        if(!checkCameraPermission(activity)) {
            return false;
        }

        try {
            SolbeTiaApplication.getInstance().setPendingCheck(true);
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, 100);

            return true;

        } catch (Exception e) {
            return false;
        }
    }

    public static File captureImage(Activity activity) {
        pendingMode = modeCapture;
        if(!checkCameraPermission(activity)) {
            return null;
        }

        try {
            SolbeTiaApplication.getInstance().setPendingCheck(true);

            // The file is named from the current time to the second, in the app's external files
            // directory, so two captures within one second share a name.
            File filepath = new File(activity.getExternalFilesDir(null), DateTimeHelper.formatCurrentTime("yyyyMMddHHmmss") + ".jpg");

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.getUriForFile(activity, filepath));
            activity.startActivityForResult(intent, 200);
            return filepath;

        } catch (Exception e) {
            return null;
        }

    }

    public static File cropImage(Activity activity, File srcFile) {
        // Both short overloads pass targetSize 0, which gives the 800 px default.
        return cropImage(activity, UriUtils.getUriForFile(srcFile), 0);
    }

    public static File cropImage(Activity activity, Uri targetUri) {
        return cropImage(activity, targetUri, 0);
    }

    public static File cropImage(Activity activity, Uri targetUri, int targetSize) {

        try {
            Intent intent = new Intent("com.android.camera.action.CROP");

            // A file-scheme Uri is converted through UriUtils.resolveUri before it is handed to
            // the crop screen.
            if(targetUri.getScheme() != null && targetUri.getScheme().startsWith("file")) {
                targetUri = UriUtils.resolveUri(activity, targetUri.getPath());
            }

            SolbeTiaApplication.getInstance().setPendingCheck(true);
            File filepath = new File(activity.getExternalFilesDir(null), DateTimeHelper.formatCurrentTime("yyyyMMddHHmmss") + ".jpg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(targetUri, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filepath));
            intent.putExtra("crop", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            // The crop is always square: targetSize 400 asks for 400x400 output, while 0 asks for
            // 800x800.
            intent.putExtra("outputX", targetSize != 0 ? targetSize: 800);
            intent.putExtra("outputY", targetSize != 0 ? targetSize : 800);

            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);

            activity.startActivityForResult(intent, 300);

            return filepath;

        } catch (Exception e) {
            // Any exception while building or starting the intent, such as no app handling the
            // crop action, shows a toast and returns null instead of a file.
            StaticToast.showShort("图片不允许被访问");
            return null;
        }
    }

    /**
     * 检查摄像头权限.
     *
     * @return boolean
     */
    public static boolean checkCameraPermission(Activity activity) {
        // Runtime permissions exist only from API 23, so older devices always pass. From API 23
        // on, if either the camera or the storage write permission is missing, both are requested
        // with code 1 and false is returned. The answer arrives later through the activity's
        // permission result callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED)) {
                activity.requestPermissions(new String[]{
                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 1);
                return false;
            }
        }
        return true;
    }
}
