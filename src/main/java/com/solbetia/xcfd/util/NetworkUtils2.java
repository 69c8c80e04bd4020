/*
 * Classifies connectivity as 0 (none), 1 (WiFi) or 2 (cellular) through ConnectivityManager and
 * stores each result in a static field; the boolean helpers all reduce to whether that code is
 * non-zero. The check first accepts a connected active WiFi network. It then scans every network
 * and returns on the first connected WiFi or mobile entry, using the Network API on Lollipop and
 * newer and the older NetworkInfo array below it. Apart from networking, it also replaces a
 * ViewPager's private Scroller by reflection to force a fixed page-scroll duration.
 */
package com.solbetia.xcfd.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.solbetia.app.SolbeTiaApplication;

import java.lang.reflect.Field;

public class NetworkUtils2 {

    /**
     * Last value returned by detectNetworkType, or -1 before the first call; it changes only when
     * detectNetworkType runs.
     */
    public static int networkType = -1;

    /**
     * 检测当前网络类型
     *
     * @return 0unconnected;1wifi;2cellular
     */
    public static int detectNetworkType() {
        if (SolbeTiaApplication.getInstance() != null) {
            ConnectivityManager connectivity = (ConnectivityManager) SolbeTiaApplication.getInstance()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo.State state;
                int network_type;

                try {
                    NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
                    // A connected active network returns 1 at once only when it is WiFi; an active
                    // cellular network, or an exception from this lookup, falls through to the
                    // scan below.
                    if (activeNetInfo != null && activeNetInfo.isConnected()
                            && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        networkType = 1;
                        return networkType;
                    }
                } catch (Exception e) {
                }
                // Networks are checked in the order the system lists them, and the first connected
                // WiFi or mobile one decides, so a mobile entry listed before WiFi yields 2. Other
                // types, such as Ethernet, never match.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // query on every network
                    Network[] networks = connectivity.getAllNetworks();
                    // An empty or null list falls through to the final 0.
                    if (networks == null || networks.length <= 0) {
                        //networkType = 0 IS BELOW
                    } else {
                        for (Network network : networks) {
                            if (network == null) {
                                continue;
                            }
                            // A failure reading one network's info skips just that network.
                            try {
                                NetworkInfo networkInfo = connectivity.getNetworkInfo(network);
                                state = null;
                                network_type = -1;
                                if (networkInfo != null) {
                                    state = networkInfo.getState();
                                    network_type = networkInfo.getType();
                                }
                                if (state != null && state == NetworkInfo.State.CONNECTED
                                        && network_type == ConnectivityManager.TYPE_WIFI) {
                                    networkType = 1;
                                    return networkType;
                                } else if (state != null && state == NetworkInfo.State.CONNECTED
                                        && network_type == ConnectivityManager.TYPE_MOBILE) {
                                    networkType = 2;
                                    return networkType;
                                }
                            } catch (Exception e) {
                                continue;
                            }
                        }
                    }
                } else {
                    NetworkInfo[] info = connectivity.getAllNetworkInfo();
                    if (info != null && info.length > 0) {
                        for (NetworkInfo networkInfo : info) {
                            if (networkInfo == null || networkInfo.getState() == null) {
                                continue;
                            }
                            state = networkInfo.getState();
                            if (state != null && state == NetworkInfo.State.CONNECTED
                                    && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                networkType = 1;
                                return networkType;
                            } else if (state != null && state == NetworkInfo.State.CONNECTED
                                    && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                                networkType = 2;
                                return networkType;
                            }
                        }
                    } else {
                        networkType = 0;
                        return networkType;
                    }
                }
            } else {
                networkType = 0;
                return networkType;
            }
        } else {
            networkType = 0;
            return networkType;
        }
        // Reached when no connected WiFi or mobile network was found.
        networkType = 0;
        return networkType;
    }

    /**
     * 判断当前网络是否可用
     */
    public static boolean isNetworkConnected() {
        // An exception from detection counts as no connection; any code other than 0 counts as
        // connected.
        int network_type = 0;
        try {
            network_type = detectNetworkType();
        } catch (Exception e) {
            return false;
        }

        return network_type != 0;
    }

    public static boolean isConnected() {
        return isNetworkConnected();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkConnected();
    }

    /**
     * 设置ViewPager滑动周期
     *
     * @param scrollDuration 小于0时使用500毫秒
     */
    public static void setViewPagerScrollDuration(Context context, ViewPager pager, final int scrollDuration) {
        try {
            // Reaches ViewPager's private mScroller and static sInterpolator fields by name; if
            // either is missing or inaccessible, the exception is swallowed and the pager keeps
            // its default scrolling.
            Field mScrollerField = ViewPager.class.getDeclaredField("mScroller");
            mScrollerField.setAccessible(true);
            Field mSInterpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            mSInterpolatorField.setAccessible(true);
            Scroller scroller = new Scroller(context, (Interpolator) mSInterpolatorField.get(null)) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // The duration ViewPager computes is discarded, so every scroll started
                    // through this Scroller takes scrollDuration ms; 0 is accepted.
                    if (scrollDuration >= 0) {
                        super.startScroll(startX, startY, dx, dy, scrollDuration);
                    } else {
                        super.startScroll(startX, startY, dx, dy, 500);
                    }
                }
            };
            mScrollerField.set(pager, scroller);
        } catch (Exception e) {
        }
    }
}
