/* Stand-in for the Welsalia payment plugin's checkout screen (not served by any registry): it takes no payment. */
package com.welsalia.plugin.activity;

public class WelsaliaChannelActivity extends android.app.Activity {
}
