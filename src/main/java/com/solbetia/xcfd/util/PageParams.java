/*
 * Builds query maps with page and per_page keys; most builders make a fresh HashMap per call,
 * while forPage writes into the instance's own map. getInstance and get return one shared
 * instance, and create makes a separate instance with a map of its own.
 */
package com.solbetia.xcfd.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Query parameters for paged requests ("page", "per_page"). getParams and toMap hand out the
 * instance's own map, shared by everyone using that instance; the other builders make new maps.
 */
public class PageParams {
    private static final PageParams instance = new PageParams();
    /**
     * Page size used when the caller gives none, as in createParams, createPageParams and forPage.
     */
    private static final int PER_PAGE = 20;
    private final Map<String, Object> params = new HashMap<>();

    public static PageParams getInstance() {
        return instance;
    }

    public static PageParams get() {
        return instance;
    }

    public static PageParams create() {
        return new PageParams();
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Map<String, Object> toMap() {
        return params;
    }

    public Map<String, Object> newParams() {
        return new HashMap<>();
    }

    public Map<String, Object> createParams() {
        // The first page at the default size: {page=1, per_page=20}.
        return buildPage(1, PER_PAGE);
    }

    public Map<String, Object> buildBase() {
        // An empty map without paging keys.
        return newParams();
    }

    public Map<String, Object> buildPage(int page, int perPage) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("per_page", perPage);
        return map;
    }

    public Map<String, Object> build(int page, int perPage) {
        return buildPage(page, perPage);
    }

    public Map<String, Object> create(int page, int perPage) {
        return buildPage(page, perPage);
    }

    public Map<String, Object> params(int page, int perPage) {
        return buildPage(page, perPage);
    }

    public Map<String, Object> buildParams(int page, int perPage, int offset) {
        Map<String, Object> map = buildPage(page, perPage);
        // Adds offset next to the paging keys, e.g. buildParams(2, 20, 40) gives page 2, per_page
        // 20 and offset 40.
        map.put("offset", offset);
        return map;
    }

    public Map<String, Object> createPageParams(int page) {
        return buildPage(page, PER_PAGE);
    }

    /**
     * This instance's map set to the given page.
     */
    public Map<String, Object> forPage(int page) {
        // Overwrites only these two keys, so any other keys earlier put into this map stay in it.
        params.put("page", page);
        params.put("per_page", PER_PAGE);
        return params;
    }
}
