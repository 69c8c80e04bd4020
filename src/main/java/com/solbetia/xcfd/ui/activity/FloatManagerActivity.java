/*
 * Lets the user edit the list of symbols shown in the floating quote window. The stored
 * SymbolFloat is read from FloatDataStore into floatModels, which is also the backing list of a
 * draggable adapter, so every add, remove or drag edits that one list and then refreshes the view.
 * New entries arrive as ProductModel posts on the event bus, with the add button opening the
 * search screen. Pressing done writes the list back to the store and posts UpdateFloatDataEvent
 * before finishing. The list is capped at three entries on add and kept at one or more on delete.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.solbetia.topholdlib.ui.widget.swipeview.EasySwipeMenuLayout;
import com.solbetia.app.R;
import com.solbetia.app.AppConfig;
import com.solbetia.xcfd.event.UpdateFloatDataEvent;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.model.SymbolFloat;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration;
import com.solbetia.xcfd.ui.widget.windowfloat.FloatDataStore;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatManagerActivity extends ExtendBaseActivity {

    // UI components
    private FrameLayout layoutTop;
    private ImageButton addButton;
    private TextView titleView;
    private TextView doneText;
    private RecyclerView recyclerView;

    // State
    private BaseItemDraggableAdapter<SymbolFloat.FloatModel, BaseViewHolder> adapter;
    /**
     * Same list object that the adapter was built with and that onDoneClick stores, so it must be
     * edited in place; assigning a new list would detach it from the adapter.
     */
    private List<SymbolFloat.FloatModel> floatModels;

    @Override
    protected boolean isBindEventBusHere() {
        // onSymbol relies on this activity being registered with the event bus, which this flag
        // requests from the base activity.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_manager);

        // Order matters: views must exist before the adapter attaches to recyclerView, floatModels
        // must exist before the adapter takes its reference, and the adapter must exist before
        // listeners are bound to it and data is loaded.
        initViews();
        initData();
        setupRecyclerView();
        bindListeners();
        loadFloatData();
    }

    private void initData() {
        floatModels = new ArrayList<>();
    }

    private void setupRecyclerView() {
        // Each row shows the Chinese and English names; the delete icon and the swipe-menu delete
        // text are both registered as child clicks so onItemChildClick can tell them apart by view
        // id.
        adapter = new BaseItemDraggableAdapter<SymbolFloat.FloatModel, BaseViewHolder>(R.layout.item_activity_float_manager, floatModels) {
            @Override
            protected void convert(BaseViewHolder helper, SymbolFloat.FloatModel item) {
                bindModel(helper, item);
            }

            protected void bindModel(BaseViewHolder helper, SymbolFloat.FloatModel result) {
                final ImageView mIvDel = (ImageView) helper.getView(R.id.iadm_iv_del);
                final TextView mTvZh = (TextView) helper.getView(R.id.iadm_tv_zh);
                final TextView mTvEn = (TextView) helper.getView(R.id.iadm_tv_en);
                final ImageView mIvMove = (ImageView) helper.getView(R.id.iadm_iv_move);

                helper.addOnClickListener(R.id.iadm_iv_del);
                helper.addOnClickListener(R.id.iafm_tv_del);

                mTvZh.setText(result.zh);
                mTvEn.setText(result.en);
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SkinDividerDecoration(mContext));
        recyclerView.setAdapter(adapter);
        // Binding the adapter to the RecyclerView is what lets getViewByPosition find a row's
        // views when the delete icon opens that row's swipe menu.
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Turning off motion-event splitting keeps a second finger from dragging or swiping
        // another row while one gesture is in progress.
        recyclerView.setMotionEventSplittingEnabled(false);

        setupDragAndSwipe();
    }

    private void setupDragAndSwipe() {
        // The callback wraps the adapter, so moving a row swaps entries in floatModels itself; the
        // new order is what onDoneClick saves.
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // enable dragging on the 'move' handle
        adapter.enableDragItem(itemTouchHelper, R.id.iadm_iv_move, true);

        // All drag hooks are empty because reordering is handled inside the adapter; nothing extra
        // needs to happen at start, while moving or at the end.
        adapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
            }
        });
    }

    /**
     * A null store leaves the list empty and skips the refresh; otherwise stored entries are
     * appended, so this is meant to run once, as a second call would add the same entries again.
     */
    private void loadFloatData() {
        SymbolFloat symbolFloat = FloatDataStore.loadFloatData();
        if (symbolFloat == null) {
            return;
        }

        if (!ObjectUtils.isEmpty(symbolFloat.floatModelList)) {
            floatModels.addAll(symbolFloat.floatModelList);
        }

        adapter.notifyDataSetChanged();
    }

    private void bindListeners() {
        doneText.setOnClickListener(this::onDoneClick);
        addButton.setOnClickListener(this::onAddClick);

        adapter.setOnItemChildClickListener(this::onItemChildClick);
    }

    private void onDoneClick(View v) {
        // The stored object is reloaded instead of replaced so its other fields, such as the show
        // flag that FloatsActivity reads, survive; only the model list is overwritten.
        SymbolFloat symbolFloat = FloatDataStore.loadFloatData();
        if (symbolFloat == null) {
            symbolFloat = new SymbolFloat();
        }

        // Stores the live list reference, including any drag order and deletions made on this
        // screen.
        symbolFloat.floatModelList = floatModels;

        FloatDataStore.saveFloatData(symbolFloat);

        // FloatsActivity listens for this event and rereads the store, so the post must come after
        // the save.
        AppConfig.eventBus.post(new UpdateFloatDataEvent());
        finish();
    }

    private void onAddClick(View v) {
        // With three entries already listed the search screen is not opened and a toast is shown;
        // with two it opens.
        if (floatModels.size() >= 3) {
            StaticToast.showShort("最多添加三个产品");
            return;
        }

        NewSearchActivity.start(mContext, true);
    }

    /**
     * Deleting takes two steps: the icon only opens the row's swipe menu, and the menu's delete
     * text removes the entry. Both steps refuse when one entry is left, so with a single entry
     * neither opens the menu nor deletes.
     */
    private void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
        switch (view.getId()) {
            case R.id.iadm_iv_del:
                if (floatModels.size() <= 1) {
                    StaticToast.showShort("最少保留一个");
                    return;
                }

                // Find the EasySwipeMenuLayout and open the delete menu
                EasySwipeMenuLayout swipeLayout = (EasySwipeMenuLayout) adapter.getViewByPosition(i, R.id.iafm_ewml_container);
                // getViewByPosition returns null when the row's view is not found, for example
                // when the row is off screen; the tap is then ignored.
                if (swipeLayout == null) {
                    return;
                }

                swipeLayout.openMenu(true, true);
                break;
            case R.id.iafm_tv_del:
                if (floatModels.size() <= 1) {
                    StaticToast.showShort("最少保留一个");
                    return;
                }

                // The adapter position is used directly as the list index, which holds because
                // this adapter has no header rows.
                floatModels.remove(i);
                this.adapter.notifyDataSetChanged();
                break;
        }
    }

    private void initViews() {
        findViews();
        setupTitleBar();
    }

    private void findViews() {
        layoutTop = (FrameLayout) findViewById(R.id.layout_top);
        addButton = (ImageButton) findViewById(R.id.btn_menu);
        titleView = (TextView) findViewById(R.id.tv_menu_title);
        doneText = (TextView) findViewById(R.id.tv_menu_right);
        recyclerView = (RecyclerView) findViewById(R.id.afm_rv_recycle);
    }

    private void setupTitleBar() {
        titleView.setText("品种选择管理");
        addButton.setBackground(getCompatDrawable(R.drawable.nav_ico_add));
        doneText.setVisibility(View.VISIBLE);
        doneText.setText("完成");
    }

    /**
     * Builds a float entry from the picked product, with the slash removed from the symbol so that
     * a symbol written as A/B becomes AB, and both price fields seeded from the previous close.
     * When three entries exist, the last one is dropped before the new one goes to the top, so [A,
     * B, C] plus D becomes [D, A, B].
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSymbol(ProductModel productModel) {
        if (productModel == null) {
            return;
        }

        SymbolFloat.FloatModel symbolModel = new SymbolFloat.FloatModel();
        symbolModel.symbol = productModel.symbol.replace("/", "");
        symbolModel.en = productModel.en_name;
        symbolModel.zh = productModel.name;
        symbolModel.price = productModel.prev_close;
        symbolModel.closePrice = productModel.prev_close;

        if (floatModels.size() >= 3) {
            floatModels.remove(floatModels.size() - 1);
        }

        floatModels.add(0, symbolModel);
        this.adapter.notifyDataSetChanged();
    }
}
