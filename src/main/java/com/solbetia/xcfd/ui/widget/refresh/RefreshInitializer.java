/*
 * Holds a public string constant and a static init entry point taking the Application.
 */
package com.solbetia.xcfd.ui.widget.refresh;

import android.app.Application;

public class RefreshInitializer {
    public static final String KEY="a";

    public static void init(Application app){
    }
}
