/*
 * Clickable, underlined, theme-coloured span that acts on its matched text according to type. Type
 * 1 opens the text as a web URL after normalizing its scheme. Type 2 resolves a product name
 * through a Realm lookup and opens DealActivity with the product's extraId and the deal id. A
 * Realm must be supplied through setRealm before a type 2 click can resolve anything.
 */
package com.solbetia.xcfd.nim.text;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.websocket.WsProcuctData;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.Logger;

import io.realm.Realm;

public class ProductLinkSpan extends ClickableSpan {

    /**
     * productName, nameStart and nameEnd are rewritten on every product lookup.
     */
    String productName;
    int nameStart;


    int nameEnd;


    int themeColor = ContextCompat.getColor(SolbeTiaApplication.getAppContext(),R.color.theme_color);
    public int type;
    private String text;
    long dealId =0;
    private Realm realm;
    /**
     * Scheme prefixes that normalizeUrl tries in order; the first entry is also the default
     * prefix.
     */
    public static String[] schemes = new String[]{"http://", "https://", "rtsp://"};
    public ProductLinkSpan(String text, int type) {
        this.text = text;
        this.type = type;
    }

    public ProductLinkSpan(String text, int type, long dealId) {
        this.text = text;
        this.type = type;
        this.dealId = dealId;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(themeColor);
        ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View widget) {
        Logger.logDebug("TopicAdapter","onClick: ");
        Context context = widget.getContext();
        if (type == 1) {
            try {
                Uri uri = Uri.parse(normalizeUrl(text));
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                // Exceptions from parsing or launching are caught, so a failed click does nothing.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            } catch (Exception e) {
            }
        } else if (type == 2) {
            String productId = findProductId();
            if (productId == null) {
                return;
            }
            DealActivity.start(context, productId, 5, dealId);
        }
    }

    public static String normalizeUrl(@NonNull String str) {
        boolean flag = false;
        String as[] = schemes;
        for (int i = 0, j = as.length; i < j; i++) {
            String s = as[i];
            if (str.regionMatches(true, 0, s, 0, s.length())) {
                if (!str.regionMatches(false, 0, s, 0, s.length()))
                    str = s + str.substring(s.length());
                flag = true;
                break;
            }
        }

        if (!flag && schemes.length > 0)
            return schemes[0] + str;
        else
            return str;
    }

    public ProductLinkSpan setRealm(Realm realm) {
        this.realm = realm;
        return this;
    }

    private String findProductId() {
        if (realm == null || realm.isClosed()) {
            return null;
        }
        productName = "";
        // Strips a leading and trailing dollar sign: for $Gold$ (XAU), nameStart is 1 and nameEnd
        // is 5, giving Gold.
        nameStart = (this.text.indexOf("$") == 0) ? 1 : 0;
        nameEnd = this.text.lastIndexOf("$");
        if (nameEnd > 0) {
            productName = this.text.substring(nameStart, nameEnd).trim();
        } else {
            // When there is no dollar sign after index 0, the name ends at the last opening
            // parenthesis instead.
            nameEnd = this.text.lastIndexOf("(");
            productName = this.text.substring(nameStart, nameEnd).trim();
        }
        // Matches the name against cnName or enName and takes the first record found.
        WsProcuctData product = realm.where(WsProcuctData.class)
                .equalTo("cnName", productName)
                .or()
                .equalTo("enName", productName)
                .findFirst();
        // A missing product or an empty extraId shows a long toast and yields null, which cancels
        // the click.
        if (product != null && !TextUtils.isEmpty(product.realmGet$extraId())) {
            return "" + product.realmGet$extraId();
        }
        StaticToast.showLong("未找到产品信息");
        return null;
    }
}
