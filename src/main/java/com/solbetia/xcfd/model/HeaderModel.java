/*
 * Paging, status and cache metadata for a response; hasMore, isEmpty and success start false until
 * a caller sets them.
 */
package com.solbetia.xcfd.model;

public class HeaderModel {
    //分页用
    public int total;
    public int totalPages;
    public int perPage;
    public int page;
    public int offset;

    public String Status;

    //分页用
    public boolean hasMore = false;
    public boolean isEmpty=false;

    public String cache_control;//缓存
    public String etag;//缓存

    public boolean success = false;

    /**
     * Prints only the paging fields and Status; hasMore, isEmpty, the cache fields and success are
     * left out.
     */
    @Override
    public String toString() {
        return "HeaderModel{" +
                "total=" + total +
                ", totalPages=" + totalPages +
                ", perPage=" + perPage +
                ", page=" + page +
                ", offset=" + offset +
                ", Status='" + Status + '\'' +
                '}';
    }
}
