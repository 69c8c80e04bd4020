/*
 * Subclasses the library's WBShareCallBackActivity without adding or overriding anything.
 */
package com.solbetia.xcfd.ui.activity;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {


}
