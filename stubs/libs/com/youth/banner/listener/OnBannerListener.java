/* Stand-in for Banner's com.youth.banner.listener.OnBannerListener (not served by any registry). */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
