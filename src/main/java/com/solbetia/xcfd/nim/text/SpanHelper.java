/*
 * Builds SpannableStrings for chat text by running regular expressions over it and attaching
 * clickable spans: ProductLinkSpan for URLs and $-delimited product names, and RedPacketSpan for
 * the red packet marker. Each method returns the string it was given or built, so callers can
 * chain them. In the three matching methods, an exception during matching keeps whatever spans
 * were already set.
 */
package com.solbetia.xcfd.nim.text;

import android.text.Spannable;
import android.text.SpannableString;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import org.apache.commons.lang3.StringUtils;

import io.realm.Realm;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanHelper {
    /**
     * Matches $name$ followed by a parenthesised part, like $Gold$ (XAU), before falling back to a
     * bare $name$; the first alternative wins when both fit.
     */
    private static Pattern PRODUCT_PATTERN = Pattern.compile("(\\$[^\\$]+\\$+\\s*+\\([^\\(]+\\))|(\\$[^\\$]+\\$)");
    public static Pattern URL_PATTERN = Pattern.compile("((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|([a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)");
    /**
     * Compiled from a string resource, so the resource text is treated as a regex.
     */
    public static Pattern RED_PACKET_PATTERN = Pattern.compile(SolbeTiaApplication.getAppContext().getString(R.string.red_packet));

    /**
     * Only text mentioning "solbetia.com" gets URL spans, and only text containing "$" gets product
     * spans, even when other URLs are present.
     */
    public static SpannableString linkify(Realm realm, String text, long dealId) {
        // init normal span
        SpannableString spannableString = TextSpanBuilder.build(text);
        // parse link
        if (StringUtils.containsIgnoreCase(text, "solbetia.com")) {
            SpanHelper.linkifyUrls(spannableString);
        }
        // find products
        if (StringUtils.contains(text, "$")) {
            SpanHelper.linkifyProducts(realm, text, spannableString, dealId);
        }
        return spannableString;
    }

    public static SpannableString highlightRedPacket(String text, String redPacketId) {
        SpannableString spannableString = new SpannableString(text);
        if (spannableString.length() == 0) {
            return spannableString;
        }
        try {
            Matcher m = RED_PACKET_PATTERN.matcher(spannableString);
            // Only the first occurrence is highlighted.
            if (m.find()) {
                String link = m.group();
                int start = m.start();
                // EXCLUSIVE_INCLUSIVE lets text inserted right after the match extend the span.
                spannableString.setSpan(new RedPacketSpan(redPacketId), start, start + link.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
        }
        return spannableString;
    }

    /**
     * 匹配网址并添加跳转
     */
    public static SpannableString linkifyUrls(SpannableString spannableString) {
        if (spannableString.length() == 0) {
            return spannableString;
        }
        try {
            Matcher m = URL_PATTERN.matcher(spannableString);
            while (m.find()) {
                String link = m.group();
                int start = m.start();
                spannableString.setSpan(new ProductLinkSpan(link, 1), start, start + link.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
        }
        return spannableString;
    }

    /**
     * 匹配产品并添加跳转
     */
    public static SpannableString linkifyProducts(Realm realm, String text, SpannableString spannableString, long dealId) {
        // Without an open Realm no product spans are added, since ProductLinkSpan needs the Realm
        // to resolve names on click.
        if (spannableString.length() == 0 || realm == null || realm.isClosed()) {
            return spannableString;
        }
        try {
            // Every match gets its own span, carrying the shared Realm and dealId.
            Matcher m = PRODUCT_PATTERN.matcher(spannableString);
            while (m.find()) {
                String link = m.group();
                int start = m.start();
                spannableString.setSpan(new ProductLinkSpan(link, 2, dealId).setRealm(realm),
                        start, start + link.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
        }
        return spannableString;
    }


}
