/* Stand-in for BaseRecyclerViewAdapterHelper's IExpandable (not served by any registry). */
package com.chad.library.adapter.base.entity;

import java.util.List;

/**
 * The library's interface also declares setExpanded and getLevel.
 */
public interface IExpandable<T> {
    boolean isExpanded();

    List<T> getSubItems();
}
