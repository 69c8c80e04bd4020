/*
 * Base list fragment that follows the app skin. initData can add a skinned divider, paints the
 * list background with the skin's container colour, and subscribes to MainSkin events on the RxBus
 * so that every skin change repaints it. A subclass returns false from useDefaultDivider to skip
 * the divider.
 */
package com.solbetia.xcfd.ui.fragment;

import android.support.v7.widget.RecyclerView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.MainSkin;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration;
import com.solbetia.xcfd.util.RxBus;

public abstract  class SkinBaseRecycleFragment extends BaseRecycleFragment{

    protected SkinDividerDecoration divider;

    @Override
    public void initData() {
        if(useDefaultDivider()){
            divider = new SkinDividerDecoration(hostContext);
            recyclerView.addItemDecoration(divider);
        }
        applySkin();
        addDisposable(RxBus.getInstance().subscribe(MainSkin.class, this::onSkinChanged));
    }

    private void onSkinChanged(MainSkin event) throws Exception {
        applySkin();
    }

    protected void applySkin() {
        // Read into a local so the null check and the call use the same reference.
        RecyclerView recyclerView = this.recyclerView;
        if(recyclerView!=null) recyclerView.setBackgroundColor(SkinManager.getSkinColor(hostContext, R.color.container_bg_skin));
        if (useDefaultDivider() && divider!=null) divider.applySkinColors(hostContext);
    }

    protected boolean useDefaultDivider() {
        return true;
    }

}
