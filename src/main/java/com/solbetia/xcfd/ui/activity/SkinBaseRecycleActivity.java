/*
 * Gives a recycler-list screen colors that follow the skin. initData can add a skinned divider,
 * applies the current skin's background, and applies both again whenever a MainSkin event arrives
 * on RxBus.
 */
package com.solbetia.xcfd.ui.activity;

import android.support.v7.widget.RecyclerView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.MainSkin;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration;
import com.solbetia.xcfd.util.RxBus;

public abstract class SkinBaseRecycleActivity extends BaseRecycleActivity {

    protected SkinDividerDecoration mSkinDividerDecoration;

    @Override
    public void initData() {
        if (autoAddDecoration()) {
            mSkinDividerDecoration = new SkinDividerDecoration(mContext);
            recyclerView.addItemDecoration(mSkinDividerDecoration);
        }
        refreshSkinBgColor();
        // Each MainSkin event repeats the same recolor, so the list follows skin changes while the
        // screen is open.
        addDisposable(RxBus.getInstance().subscribe(MainSkin.class, skin -> SkinBaseRecycleActivity.this.refreshSkinBgColor()));
    }

    protected void refreshSkinBgColor() {
        RecyclerView recyclerView = this.recyclerView;
        if (null != recyclerView) {
            recyclerView.setBackgroundColor(SkinManager.getSkinColor(mContext, R.color.container_bg_skin));
        }
        if (autoAddDecoration() && mSkinDividerDecoration != null) {
            mSkinDividerDecoration.applySkinColors(mContext);
        }
    }

    /**
     * Subclasses return false to skip the divider, and refreshSkinBgColor then leaves the
     * decoration alone.
     */
    protected boolean autoAddDecoration() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_recycle_skin;
    }

}
