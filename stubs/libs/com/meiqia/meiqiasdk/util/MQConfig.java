/* Stand-in for Meiqia SDK's MQConfig (not served). */
package com.meiqia.meiqiasdk.util;

public class MQConfig {
    public static boolean isShowClientAvatar;
}
