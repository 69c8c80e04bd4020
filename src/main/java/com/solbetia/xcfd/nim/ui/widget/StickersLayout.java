/*
 * Panel that hosts an emoji page and sticker category pages in a pager, with a row of tab buttons
 * to switch between them. setup must run once after inflation. It looks up the child views, builds
 * one tab per category after the emoji tab, and opens either the first tab or the emoji page. Tab
 * clicks and category changes reported back by the shared EmoticonView both pass through
 * updateTabStates, so the checked tab follows the visible category.
 */
package com.solbetia.xcfd.nim.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solbetia.app.R;
import com.solbetia.xcfd.nim.listener.IntCallback;
import com.solbetia.xcfd.nim.listener.ItemSelectListener;
import com.solbetia.xcfd.nim.model.EmoticonView;
import com.solbetia.xcfd.nim.model.StickerCategory;
import com.solbetia.xcfd.nim.text.StickerManager;
import com.solbetia.xcfd.util.DensityUtils;

import java.io.InputStream;

public class StickersLayout extends FrameLayout {

    private Context context;
    private EmoticonView emoticonView;
    private ViewPager viewPager;
    private LinearLayout pointsContainer;
    private LinearLayout emojiTabView;
    private ItemSelectListener emoticonCallback;

    private boolean tabsVisible;

    // last category reported by the emoticon view, used to skip redundant tab updates
    private int selectedIndex;

    public StickersLayout(Context context) {
        this(context, null);
    }

    public StickersLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public StickersLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.stickers_layout, this);
    }

    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tab ids equal their position in the row, 0 for emoji and 1 upward for categories, so
            // the id doubles as the page index.
            selectCategory(v.getId());
        }
    };

    IntCallback categoryCheckedListener = new IntCallback() {

        @Override
        public void onSelected(int index) {
            // selectedIndex starts at 0, matching the emoji tab checked in initTabs, and repeated
            // reports of the same index skip the tab loop.
            if (selectedIndex == index) {
                return;
            }
            selectedIndex = index;
            updateTabStates(index);
        }
    };

    public void setup(ItemSelectListener listener, boolean tabsVisible) {
        this.emoticonCallback = listener;
        this.tabsVisible = tabsVisible;

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pointsContainer = (LinearLayout) findViewById(R.id.points_container);
        emojiTabView = (LinearLayout) findViewById(R.id.emoj_tab_view);

        initTabs();

        // With tabs hidden only the emoji tab shows, so the emoji page opens directly and no
        // category callback is attached.
        if (tabsVisible) {
            selectCategory(0);
        } else {
            showEmojiPage();
        }
    }

    /**
     * 初始化表情标签
     */
    private void initTabs() {
        StickerManager manager = StickerManager.getInstance();
        // Clearing first makes repeated setup calls rebuild the row instead of appending more
        // tabs.
        emojiTabView.removeAllViews();
        int i = 0;

        // emoji 标签
        StickImageButton tab = createTab(i, tabClickListener);
        tab.setNormalImageRes(R.drawable.emoji_normal);
        tab.setChecked(true);
        i++;

        // sticker 标签
        for (StickerCategory category : manager.getCategories()) {
            tab = createTab(i, tabClickListener);
            tab.setChecked(false);
            // Category tabs are still created when hidden, which keeps ids aligned with pager
            // indices.
            tab.setVisibility(tabsVisible ? VISIBLE : GONE);
            loadCategoryIcon(tab, category);
            i++;
        }
    }

    private StickImageButton createTab(int id, OnClickListener clickListener) {
        StickImageButton tab = new StickImageButton(context);
        tab.setId(id);
        tab.setOnClickListener(clickListener);
        tab.setScaleType(ImageView.ScaleType.FIT_CENTER);
        tab.setPaddingValue(DensityUtils.dp2px(7f));
        int w = DensityUtils.dp2px(39f);
        int h = DensityUtils.dp2px(39f);
        // Added before reading layout params so the parent supplies default params, which are then
        // resized to 39 dp square.
        emojiTabView.addView(tab);
        ViewGroup.LayoutParams params = tab.getLayoutParams();
        params.width = w;
        params.height = h;
        tab.setLayoutParams(params);
        return tab;
    }

    private void loadCategoryIcon(StickImageButton tab, StickerCategory category) {
        InputStream normalInput = category.getNormalInput();
        // A category without an icon stream keeps its tab but gets no normal image.
        if (normalInput != null) {
            tab.setNormalImage(BitmapFactory.decodeStream(normalInput));
        }
    }

    private void selectCategory(int index) {
        updateTabStates(index);
        showStickerPage(index);
    }

    private void updateTabStates(int selectIndex) {
        for (int i = 0; i < emojiTabView.getChildCount(); i++) {
            View child = emojiTabView.getChildAt(i);
            // Tabs wrapped in a FrameLayout are unwrapped to their first child; the loop index,
            // not the tab id, is compared with selectIndex.
            if (child instanceof FrameLayout) {
                child = ((FrameLayout) child).getChildAt(0);
            }

            if (child != null && child instanceof StickImageButton) {
                StickImageButton tab = (StickImageButton) child;
                // Only tabs whose state differs are toggled, leaving only the tab at selectIndex
                // checked.
                if (tab.isChecked() && i != selectIndex) {
                    tab.setChecked(false);
                } else if (!tab.isChecked() && i == selectIndex) {
                    tab.setChecked(true);
                }
            }
        }
    }

    private void showEmojiPage() {
        // Created lazily and shared with showStickerPage; whichever method runs first constructs
        // it.
        if (emoticonView == null) {
            emoticonView = new EmoticonView(context, emoticonCallback, viewPager, pointsContainer);
        }
        emoticonView.showEmojis();
    }

    private void showStickerPage(int categoryIndex) {
        if (emoticonView == null) {
            emoticonView = new EmoticonView(context, emoticonCallback, viewPager, pointsContainer);
            // The category callback is attached only when the view is first created here, not when
            // showEmojiPage created it.
            emoticonView.setCategoryChangCheckedCallback(categoryCheckedListener);
        }
        emoticonView.showStickers(categoryIndex);
    }
}
