/* Stand-in for SmartRefreshLayout's SpinnerStyle (not served by any registry). */
package com.scwang.smartrefresh.layout.constant;

/** Translate: the header or footer moves along with the content. */
public enum SpinnerStyle {
    Translate
}
