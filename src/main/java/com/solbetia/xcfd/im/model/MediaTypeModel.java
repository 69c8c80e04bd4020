/*
 * Gson-mapped signing data for media links: an access key id, an expiry and a list of resources,
 * each with a signature and a processing style. fromSize and getThumbnail build a query string
 * from the expiry and key, then add the chosen resource's signature and style, ready to append to
 * a media URL.
 */
package com.solbetia.xcfd.im.model;

import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class MediaTypeModel {

    @SerializedName("K")
    public  String  accesskeyid;
    @SerializedName("E")
    public long expires ;
    @SerializedName("R")
    public List<ResourBean> resourLsit;

    /**
     * The expiry and key are joined unencoded, and this string always starts the query.
     */
    public String getExpiresAndAccess(){
        return "?Expires="+expires+"&OSSAccessKeyId="+accesskeyid;
    }

    /**
     *  签名及 oss 处理样式
     */
    public static class ResourBean{
        @SerializedName("S")
        public String signature;

        @SerializedName("Z")
        public String x_oss_process;

        public String DEFAULT_CHARSET_NAME = "UTF-8";




        /**
         * The signature is always encoded. The style is added unless it is exactly "NA", so a
         * style of "small" gives &x-oss-process=style%2Fsmall.
         */
        public String getSignatureAndOss(){
            String str="&Signature="+urlEncode(signature);
            if (!x_oss_process.equals("NA")) {
                str = str + "&x-oss-process="+ urlEncode("style/"+x_oss_process);
            }


            return str;
        }
    public String urlEncode(String value) {
        return urlEncode(value, DEFAULT_CHARSET_NAME);
    }

    /**
     * URLEncoder produces form encoding, so the replacements rewrite it into plain
     * percent-encoding; for example, "a b*" becomes "a%20b%2A". A null value gives an empty
     * string, which leaves a bare "&Signature=". An unknown charset raises
     * IllegalArgumentException.
     */
    public String urlEncode(String value, String charsetName) {
        if (value == null) {
            return "";
        }

        try {
            String encoded = URLEncoder.encode(value, charsetName);
            return encoded.replace("+", "%20")
                    .replace("*", "%2A")
                    .replace("~", "%7E")
                    .replace("/", "%2F");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("FailedToEncodeUri " + value, e);
        }
    }
    }

    /**
     * An index inside the list picks that entry; otherwise the first entry is used. With 3
     * entries, width 1 picks entry 1 and width 5 picks entry 0. A null or empty list gives only
     * the expiry and key.
     */
    public String fromSize(int width){
        if (resourLsit!=null&&resourLsit.size()>0) {
            if (width < resourLsit.size()) {
                return getExpiresAndAccess() + resourLsit.get(width).getSignatureAndOss();
            } else {
                return getExpiresAndAccess() + resourLsit.get(0).getSignatureAndOss();
            }
        }
        return getExpiresAndAccess();
    }

    /**
     * The last resource in the list is used as the thumbnail style.
     */
    public String getThumbnail(){
        if (resourLsit!=null&&resourLsit.size()>0) {
            return getExpiresAndAccess() + resourLsit.get(resourLsit.size() - 1).getSignatureAndOss();
        }
        return getExpiresAndAccess();
    }

}
