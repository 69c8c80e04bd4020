/* Stand-in for SmartRefreshLayout's RefreshKernel (not served by any registry). */
package com.scwang.smartrefresh.layout.api;

/** Handed to headers and footers when they are first laid out. */
public interface RefreshKernel {
    RefreshLayout getRefreshLayout();
}
