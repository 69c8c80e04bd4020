/*
 * Serializable result of an update check: whether an update exists, its text, the APK address,
 * latest version, checksum and any error.
 */
package com.solbetia.xcfd.model;

import java.io.Serializable;

public class VersionCheckModel implements Serializable {
    public boolean available;//是否可更新
    public String title;
    public String content;
    public String apk_url;
    public String latest_version;
    public String apk_md5;
    public String error;
}
