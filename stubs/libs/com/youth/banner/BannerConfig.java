/* Stand-in for Banner's com.youth.banner.BannerConfig (not served by any registry). */
package com.youth.banner;

public class BannerConfig {
    public static final int NOT_INDICATOR = 0;
}
