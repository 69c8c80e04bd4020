/*
 * Builds the pager's pages as plain LinearLayout grids and keeps two parallel lists: pages holds
 * each page view, and pageCategory holds the category index of the page at the same position.
 * build fills both, rebuilding only when the lists are empty or the sticker setting changes, and
 * then installs a fresh PagerAdapter over them. showEmojis and showStickers build and then jump to
 * a page. The page-change listener redraws the dots and reports the new page's category through
 * the callback set by setCategoryChangCheckedCallback. Cell taps go to the ItemSelectListener.
 */
package com.solbetia.xcfd.nim.model;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.xcfd.nim.listener.IntCallback;
import com.solbetia.xcfd.nim.listener.ItemSelectListener;
import com.solbetia.xcfd.nim.text.StickerManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills the input panel's pager with grids: category 0 is the emoji set (3 rows of 7, the last
 * cell deleting), each further category a sticker set from assets/sticker (2 rows of 4). The dots
 * show the pages of the current category; paging into another category reports its index.
 */
public class EmoticonView {
    /**
     * EMOJI_PER_PAGE is 20 because a delete cell is appended to each emoji page, making 21 cells,
     * or three rows of EMOJI_COLUMNS = 7. Sticker pages hold 8 cells, two rows of 4.
     */
    private static final int EMOJI_PER_PAGE = 20, EMOJI_COLUMNS = 7, STICKER_PER_PAGE = 8, STICKER_COLUMNS = 4;
    /**
     * Marker text for the delete cell; it reaches onEmojiSelected like any emoji and is drawn as
     * ⌫.
     */
    private static final String DELETE = "/DEL";

    private final Context context;
    private final ItemSelectListener listener;
    private final ViewPager pager;
    private final LinearLayout pointsContainer;
    private final List<View> pages = new ArrayList<>();
    /**
     * Parallel to pages: entry i is 0 for an emoji page and c + 1 for a page of the c-th sticker
     * category.
     */
    private final List<Integer> pageCategory = new ArrayList<>();
    private IntCallback categoryCallback;
    /**
     * The sticker setting of the current pages; build compares its argument with this to decide
     * whether to rebuild.
     */
    private boolean withStickers;

    public EmoticonView(Context context, ItemSelectListener listener, ViewPager pager, LinearLayout pointsContainer) {
        this.context = context;
        this.listener = listener;
        this.pager = pager;
        this.pointsContainer = pointsContainer;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPoints(position);
                // This fires on every page change, even within a category, and passes that page's
                // category; scrolling from the last emoji page to the first sticker page passes 1.
                if (categoryCallback != null) categoryCallback.onSelected(pageCategory.get(position));
            }
        });
    }

    public void setCategoryChangCheckedCallback(IntCallback callback) {
        categoryCallback = callback;
    }

    public void showEmojis() {
        build(false);
        pager.setCurrentItem(0, false);
        showPoints(0);
    }

    /** Index 0 is the emoji set, index i the (i-1)th sticker category. */
    public void showStickers(int categoryIndex) {
        build(true);
        // indexOf finds the first page of the category. An index with no pages gives -1, which is
        // clamped to page 0, the first emoji page.
        int page = Math.max(0, pageCategory.indexOf(categoryIndex));
        pager.setCurrentItem(page, false);
        showPoints(page);
    }

    private void build(boolean stickers) {
        // The built pages are reused when they exist with the same sticker setting; otherwise both
        // lists are cleared and refilled together so they stay parallel.
        if (!pages.isEmpty() && withStickers == stickers) return;
        withStickers = stickers;
        pages.clear();
        pageCategory.clear();
        List<EmojiItem> emojis = new ArrayList<>();
        // U+1F600 to U+1F64F is 80 code points; Character.toChars gives the surrogate pair each
        // one needs as a String.
        for (int code = 0x1F600; code <= 0x1F64F; code++) {
            emojis.add(new EmojiItem(null, new String(Character.toChars(code))));
        }
        // 80 emojis at 20 a page give 4 pages, each ending with the delete cell.
        for (int start = 0; start < emojis.size(); start += EMOJI_PER_PAGE) {
            List<Object> cells = new ArrayList<>(emojis.subList(start, Math.min(emojis.size(), start + EMOJI_PER_PAGE)));
            cells.add(new EmojiItem(null, DELETE));
            addPage(cells, EMOJI_COLUMNS, 0);
        }
        if (stickers) {
            List<StickerCategory> categories = StickerManager.getInstance().getCategories();
            for (int c = 0; c < categories.size(); c++) {
                List<Object> items = new ArrayList<>();
                try {
                    // Each file in the category's asset folder becomes one sticker, in the
                    // listing's order. If the listing throws, the category gets no items and no
                    // pages, so its index never appears in pageCategory.
                    for (String file : context.getAssets().list("sticker/" + categories.get(c).getName())) {
                        items.add(new StickerItem(categories.get(c).getName(), file));
                    }
                } catch (IOException ignored) {
                }
                for (int start = 0; start < items.size(); start += STICKER_PER_PAGE) {
                    // For example, 11 stickers give two pages of 8 and 3 cells, both tagged c + 1.
                    addPage(items.subList(start, Math.min(items.size(), start + STICKER_PER_PAGE)), STICKER_COLUMNS, c + 1);
                }
            }
        }
        // A new adapter on each build makes the pager show the rebuilt lists; callers then pick
        // the current item.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    private void addPage(List<?> cells, int columns, int category) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < cells.size(); i++) {
            // A new row starts every columns cells, so 21 emoji cells give 3 rows of 7 and 8
            // stickers give 2 rows of 4.
            if (i % columns == 0) {
                row = new LinearLayout(context);
                // Height 0 with weight 1 splits the page height equally among its rows; width 0
                // with weight 1 on each cell does the same across a row.
                page.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
            row.addView(cellView(cells.get(i)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        pages.add(page);
        pageCategory.add(category);
    }

    private View cellView(Object cell) {
        if (cell instanceof EmojiItem) {
            EmojiItem emoji = (EmojiItem) cell;
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(22);
            // The delete marker is shown as ⌫, but the listener still receives the item whose text
            // is DELETE.
            text.setText(DELETE.equals(emoji.text) ? "⌫" : emoji.text);
            text.setOnClickListener(v -> listener.onEmojiSelected(emoji));
            return text;
        }
        StickerItem sticker = (StickerItem) cell;
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        try {
            // Sticker bitmaps are decoded on the calling thread while pages are built; if the
            // asset fails to open, the cell stays empty but is still clickable.
            image.setImageBitmap(BitmapFactory.decodeStream(context.getAssets().open(
                    StickerManager.getInstance().getStickerPath(sticker.getCategory(), sticker.getName()))));
        } catch (IOException ignored) {
        }
        image.setOnClickListener(v -> listener.onStickerSelected(sticker));
        return image;
    }

    /** One dot per page of the page's category, the current page's dot filled. */
    private void showPoints(int position) {
        pointsContainer.removeAllViews();
        // With no pages there are no dots; otherwise position must be a valid index into
        // pageCategory.
        if (pages.isEmpty()) return;
        int category = pageCategory.get(position);
        // Each dot is 6 dp square with 3 dp on each side; at density 2 that is 12 px with 6 px
        // margins.
        int size = (int) (6 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < pageCategory.size(); i++) {
            // Only pages of the current category get dots, so any of the 4 emoji pages shows 4
            // dots, and the one where i equals position is filled.
            if (pageCategory.get(i) != category) continue;
            View dot = new View(context);
            dot.setBackgroundColor(i == position ? 0xFF999999 : 0xFFDDDDDD);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            pointsContainer.addView(dot, lp);
        }
    }
}
