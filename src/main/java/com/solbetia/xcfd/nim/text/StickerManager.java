package com.solbetia.xcfd.nim.text;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.nim.model.StickerCategory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton that lists the sticker categories found as folders under assets/sticker. The list is
 * built once, when the instance is created.
 */
public class StickerManager {

    private static final String TAG = "h";

    static class Holder {
        static StickerManager INSTANCE = new StickerManager();
    }

    /**
     * 单例
     */
    public static StickerManager getInstance() {
        return Holder.INSTANCE;
    }

    // /////////////////////////////////////////////////////////
    private List<StickerCategory> categories = new ArrayList<>();

    private Map<String, StickerCategory> categoriesByName = new HashMap<>();
    private Map<String, Integer> orderByName = new HashMap<>();

    /**
     * Orders must be loaded before categories, because each category reads its order when it is
     * created.
     */
    StickerManager() {
        loadDefaultOrders();
        loadCategories();
    }


    /**
     * Set default category orders.
     */
    private void loadDefaultOrders() {
        // Gives "tsmr" order 1 so it sorts ahead of the default 100.
        orderByName.put("tsmr", 1);
    }

    /**
     * Get order of specific categories.
     *
     * @param categoryName the name of category.
     * @return the order of the category, smaller number has higher order.
     * the value 100 is returned if the category hasn't a defined order.
     */
    private int getOrder(String categoryName) {
        if (orderByName.containsKey(categoryName)) {
            return orderByName.get(categoryName);
        }
        return 100;
    }

    /**
     * Load sticker categories from assets
     */
    private void loadCategories() {
        Resources res = SolbeTiaApplication.getAppContext().getResources();
        AssetManager mgr = res.getAssets();
        try {
            String[] assetList;
            // Entries with a file extension are skipped; only folder names become categories.
            assetList = mgr.list("sticker");
            for (String name : assetList) {
                if (!hasExtension(name)) {
                    StickerCategory category =
                            new StickerCategory(name, getOrder(name));
                    categories.add(category);
                    categoriesByName.put(name, category);
                }
            }
            if (categories != null && categories.size() >= 2) {
                // Sorted ascending by order. Categories with equal orders keep their asset listing
                // order, because the sort is stable.
                Collections.sort(categories, new Comparator() {

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByOrder((StickerCategory) o1,
                                (StickerCategory) o2);
                    }

                    public int compareByOrder(StickerCategory category1,
                                              StickerCategory category2) {
                        return category1.getOrder() - category2.getOrder();
                    }
                });
            }


        } catch (IOException e) {
            // On an I/O error, whatever categories were loaded so far are kept.
            return;
        }
    }

    /**
     * Get whether given string has an extension.
     *
     * @param name the string to test
     */
    private boolean hasExtension(String name) {
        // "a." counts as having no extension, because the dot is the last character.
        int index = name.lastIndexOf('.');
        return ((index > -1) && (index < (name.length() - 1)));
    }

    /**
     * Get the file path of given sticker
     *
     * @param categoryName the name of category,
     *                     it must be the name of a folder under assets/sticker
     * @param stickerId    the id of sticker
     * @return file path of given sticker
     */
    public String getStickerPath(String categoryName, String stickerId) {
        // Returns null for an empty argument or an unknown category.
        if (TextUtils.isEmpty(categoryName) || TextUtils.isEmpty(stickerId)) {
            return null;
        }
        boolean categoryExists = containsCategory(categoryName);
        if (categoryExists) {
            // Adds ".png" only when the id contains no dot at all.
            if (!stickerId.contains(".")) { // sticker id doesn't end with
                // extension
                stickerId += ".png";

            }
            return (("sticker" + "/" + categoryName + "/") + stickerId);
        } else {
            return null;
        }
    }

    /**
     * Whether a category with the given name was loaded.
     */
    private boolean containsCategory(String categoryName) {
        return (categoriesByName != null) && (categoriesByName.get(categoryName) != null);
    }

    /**
     * Returns the internal list itself, not a copy, so callers must not modify it.
     */
    public synchronized List<StickerCategory> getCategories() {
        return categories;
    }
}
