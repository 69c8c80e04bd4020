/* Stand-in for BaseRecyclerViewAdapterHelper's SectionEntity (not served by any registry). */
package com.chad.library.adapter.base.entity;

/** A row of a sectioned list: either a header with its title, or an item t. */
public abstract class SectionEntity<T> {
    public boolean isHeader;
    public T t;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    public SectionEntity(T t) {
        this.t = t;
    }
}
