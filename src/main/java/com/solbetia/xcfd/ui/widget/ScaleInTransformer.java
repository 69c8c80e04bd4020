/*
 * Shrinks ViewPager pages as they move away from the center, from full size at position 0 to 0.85
 * at one page away or more. The horizontal pivot slides with the position, and the vertical pivot
 * stays at the bottom edge.
 */
package com.solbetia.xcfd.ui.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleInTransformer implements ViewPager.PageTransformer {
  private float minScale = 0.85F;
  private float pivotRatio = 0.5F;

  @Override
  public void transformPage(View page, float position) {
    int pagerWidth = page.getWidth();
    // A bottom pivot keeps each shrunken page aligned to the bottom edge.
    page.setPivotY(page.getHeight());
    // Integer division, so a width of 301 gives a pivot of 150.
    page.setPivotX(pagerWidth / 2);
    // Pages fully off to the left stay at minimum scale, pivoted on their right edge.
    if (position < -1.0F) {
      page.setScaleX(this.minScale);
      page.setScaleY(this.minScale);
      page.setPivotX(pagerWidth);
    } else if (position <= 1.0F) {
      if (position < 0.0F) {
        // At position -0.5, scale is 0.5 * 0.15 + 0.85 = 0.925 and pivot x is width * (0.5 + 0.25)
        // = 0.75 width.
        float scaleFactor = (position + 1.0F) * (1.0F - this.minScale) + this.minScale;
        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);
        page.setPivotX(pagerWidth * (this.pivotRatio + this.pivotRatio * -position));
      } else {
        // At position 0.5, remaining is 0.5, giving scale 0.925 and pivot x 0.25 width. At 0 the
        // page is full size with pivot x at half the width.
        float remaining = 1.0F - position;
        float scaleFactor = (1.0F - this.minScale) * remaining + this.minScale;
        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);
        page.setPivotX(pagerWidth * (remaining * this.pivotRatio));
      }
    } else {
      // Pages fully off to the right stay at minimum scale, pivoted on their left edge.
      page.setPivotX(0.0F);
      page.setScaleX(this.minScale);
      page.setScaleY(this.minScale);
    }

  }
}
