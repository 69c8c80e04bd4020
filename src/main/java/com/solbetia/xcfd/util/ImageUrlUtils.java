/*
 * Builds resized image URLs by appending a style query, and computes a display size for an image
 * slot from the screen width. computeFitSize uses getSlotWidth as the cap on the long side and
 * getSlotHeight as the floor on the short side.
 */
package com.solbetia.xcfd.util;

import android.text.TextUtils;

public class ImageUrlUtils {

    /**
     * 转缩略图.
     * @param imageUrl      图片URL
     * @return imageUrl
     */
    public static String toThumbnailUrl(String imageUrl) {
        return toSizedUrl(imageUrl, 200, 200);
    }

    /**
     * 转图片缩小的URL.
     * @param imageUrl      图片URL
     * @param widthPixel    宽度
     * @param heightPixel   高度
     * @return imageUrl
     */
    public static String toSizedUrl(String imageUrl, int widthPixel, int heightPixel) {

        if(TextUtils.isEmpty(imageUrl)) {
            return imageUrl;
        }

        // Only URLs ending exactly in lower-case png or jpg are changed. "a.jpg" with 200, 200
        // becomes "a.jpg?x-oss-process=style/200-200", while "a.JPG", "a.jpeg" or a URL that
        // already has a query return unchanged.
        if(!imageUrl.endsWith("png") && !imageUrl.endsWith("jpg")) {
            return imageUrl;
        }

        return  imageUrl + "?x-oss-process=style/" + widthPixel + "-" + heightPixel;
    }
    
    /**
     * 计算应用最佳显示尺寸.
     * @param width  原图宽度
     * @param height 原图高度
     * @return [width, height]
     */
    public static int[] computeFitSize(float width, float height) {
        
        float microLimit = ImageUrlUtils.getSlotWidth();
        float devLength = ImageUrlUtils.getSlotHeight();

        boolean landscape;
        float temp;
        // After this step, width holds the shorter side and height the longer one; landscape is
        // false when the input was wider than tall, and that makes the final swap restore the
        // original orientation.
        if(height < width) {
            landscape = false;
            temp = width;
            width = height;
            height = temp;
        } else {
            landscape = true;
        }

        // 短边不足最小高度时放大，长边限制在最大宽度内
        if(width < devLength) {
            // On a 1080 px screen the limits are 556 and 256: a 100x300 image gives k = 768, which
            // is capped to 556, so the result is 256x556.
            float k = devLength / width * height;
            if(k > microLimit) {
                height = microLimit;
            } else {
                height = k;
            }
            width = devLength;
        } else {
            if(height > microLimit) {
                width *= microLimit / height;
                if(width < devLength) {
                    width = devLength;
                }
                height = microLimit;
            }
        }

        if(!landscape) {
            temp = width;
            width = height;
            height = temp;
        }

        return new int[] {(int)width, (int)height};
    }

    /**
     * 展位图区域宽度.
     * @return 展位图区域宽度
     */
    public static int getSlotWidth() {
        return (int)(DensityUtils.getScreenWidth() * 0.515625);
    }

    /**
     * 展位图区域高度.
     * @return 展位图区域高度.
     */
    public static int getSlotHeight() {
        return (int)(DensityUtils.getScreenWidth() * 0.2375);
    }
}
