/*
 * Builds and runs a system floating window that lists a few quote symbols. init must run first: it
 * loads the cached entries, inflates the layout, builds the adapter over floatModels and creates
 * the window. start registers on the event bus, subscribes the symbols on the socket feed and
 * shows the window, and stop undoes these steps. Socket price events set an entry's price to the
 * bid/ask midpoint. A REST refresh from FloatDataStore replaces the list contents, and a tap posts
 * a TextEvent on RxBus.
 */
package com.solbetia.xcfd.ui.widget.windowfloat;

import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.topholdlib.ui.widget.floats.FloatPermissionUtil;
import com.solbetia.topholdlib.ui.widget.floats.FloatWindow;
import com.solbetia.topholdlib.ui.widget.floats.FloatWindowImpl;
import com.solbetia.topholdlib.ui.widget.floats.RomUtils;
import com.solbetia.app.AppConfig;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.MBaseQuickAdapter;
import com.solbetia.xcfd.event2.TextEvent;
import com.solbetia.xcfd.model.SymbolFloat;
import com.solbetia.xcfd.model.websocket.WsPrice;
import com.solbetia.xcfd.model.websocket.WsProcuctData;
import com.solbetia.xcfd.trade.SockConnectManager;
import com.solbetia.xcfd.trade.WebSocketConfig;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.RxBus;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatWindowManager {
    public static final String TAG = "b";
    private Context context;
    private static FloatWindowManager instance;
    private MBaseQuickAdapter<SymbolFloat.FloatModel, BaseViewHolder> adapter;
    /**
     * The adapter holds this same list instance, so it is only ever changed in place and followed
     * by notifyDataSetChanged.
     */
    private List<SymbolFloat.FloatModel> floatModels;
    private FloatLinearlayout floatLayout;
    private RecyclerView recyclerView;
    /**
     * Reset on every price event; it records only whether that event matched an entry.
     */
    private boolean priceMatched = false;

    private FloatWindowManager() {
    }

    /**
     * Created lazily, with a second null check under the class lock.
     */
    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }


    /**
     * Order matters: the list must exist before the adapter is built over it, and the layout must
     * exist before the window is given it.
     */
    public void init() {
        context = SolbeTiaApplication.getContext();
        loadFloatModels();
        initViews();
        createFloatWindow();

    }

    private void loadFloatModels() {
        SymbolFloat sf = FloatDataStore.loadFloatData();
        // With nothing cached, floatModels stays null, so subscribing, unsubscribing and updates
        // all do nothing.
        if (sf == null) return;
        floatModels = new ArrayList<>();
        // Only the list is new; its entries are the same objects the store holds. The refresh
        // started next later replaces the contents through updateFloatModels.
        floatModels.addAll(sf.floatModelList);
        FloatDataStore.refreshFloatPrices();
    }

    /**
     * 初始化悬浮窗
     */
    private void createFloatWindow() {
        FloatWindow.with(context.getApplicationContext())
                .setGravity(0)
                .setMoveType(1, 0.3f)
                .setView(floatLayout)
                .setDesktopShow(true)
                .setAnimStyle(3)
                .build();
        // Fetches the window just built through the library's global accessor and hands it to the
        // layout, so the layout's touches reach it for dragging.
        FloatWindowImpl window = (FloatWindowImpl) FloatWindow.get();
        floatLayout.setWindowImpl(window);
    }

    private void initViews() {
        // The cast needs the layout's root to be a FloatLinearlayout; it is inflated with no
        // parent.
        floatLayout = (FloatLinearlayout) LayoutInflater.from(SolbeTiaApplication.getContext()).inflate(R.layout.window_index_view, null);
        recyclerView = floatLayout.findViewById(R.id.wiv_rv_recycle);
        initAdapter();
    }

    private void initAdapter() {
        adapter = new MBaseQuickAdapter<SymbolFloat.FloatModel, BaseViewHolder>(R.layout.item_window_index_view, floatModels, context) {
            @Override
            protected void convert(BaseViewHolder helper, SymbolFloat.FloatModel item) {
                bindItem(helper, item);
            }

            protected void bindItem(BaseViewHolder helper, SymbolFloat.FloatModel item) {
                TextView symbol = (TextView) helper.getView(R.id.iwiv_tv_symbol);
                TextView price = (TextView) helper.getView(R.id.iwiv_tv_price);
                WsProcuctData productdata = WebSocketConfig.getProduct(item.symbol);
                // Name and formatted price are written only when WebSocketConfig knows the symbol.
                // The price is formatted with the product's pc value and the entry's price.
                if (productdata != null) {
                    symbol.setText(productdata.realmGet$cnName());
                    price.setText(NumberFormatUtil.formatDecimal(productdata.realmGet$pc(), item.price));
                }
                // Example: with closePrice 1220, a price of 1221 shows the theme colour, while
                // 1219, 1220 or a closePrice of 0 shows green.
                if (item.closePrice != 0 && item.price > item.closePrice) {
                    price.setTextColor(FloatWindowManager.this.getThemeColor(R.color.theme_color));
                } else {
                    price.setTextColor(FloatWindowManager.this.getThemeColor(R.color.green));
                }
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
    }

    /**
     * 行情列表点击，发送对应产品的事件
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Ignores taps when no list is loaded or the position is past its end.
        if (floatModels == null || position >= floatModels.size()) return;
        Log.d(TAG, "initAdapter: ");
        // The symbol is mapped to its extra id, and that id is what the event carries.
        String pairName = WebSocketConfig.getExtraId(floatModels.get(position).symbol);
        RxBus.getInstance().post(new TextEvent(pairName));
    }


    //==============================event和数据处理===========================================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveWsPriceEvent(WsPrice wsData) {
        // Delivered on the main thread, where the adapter may be notified. Only the first entry
        // with the tick's symbol is updated.
        if (wsData == null || floatModels == null) return;
        priceMatched = false;
        for (SymbolFloat.FloatModel symbolWrapInfo : floatModels) {
            if (symbolWrapInfo.symbol.equals(wsData.symbol)) {
                // Example: ask 1.2010 and bid 1.2000 give a price of 1.2005.
                symbolWrapInfo.price = (wsData.askPrice + wsData.bidPrice) / 2;
                priceMatched = true;
                break;
            }
        }
        if (priceMatched) adapter.notifyDataSetChanged();
    }


    public void showByPermission(FloatWindowCallback floatWindowCallback) {
        boolean hasFloatPermission = false;
        // On 7.1 and later, and on 6.0 and later where RomUtils asks for a check, the overlay
        // permission is tested. Every other case goes straight to onGranted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            hasFloatPermission = true;
        } else {
            if (RomUtils.requiresPermissionCheck() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hasFloatPermission = true;
            }
        }
        if (hasFloatPermission) {
            //7.1+ 或特定 ROM 的 6.0+ 时去检测权限
            if (!FloatPermissionUtil.hasPermission(context)) {
                floatWindowCallback.onDenied();
                return;
            }
        }
        floatWindowCallback.onGranted();
    }

    /**
     * Guards showing and event-bus registration, so repeated start or stop calls do not repeat
     * them.
     */
    private boolean started = false;

    public void start() {
        // Registration happens only on the first start, matching the single unregister in stop. It
        // comes before subscribing, so the price the feed sends on subscribing reaches the window.
        if (!started && FloatWindow.get() != null) AppConfig.eventBus.register(this);
        // Runs on every call, including repeats after the window is already started.
        subscribeSymbols();
        if (started) return;
        started = true;
        if (FloatWindow.get() == null) return;
        if (!FloatWindow.get().isShowing()) {
            FloatWindow.get().show();
        }
    }


    public void stop() {
        // Runs on every call, even when the window was never started.
        unsubscribeSymbols();
        if (!started) return;
        started = false;
        if (FloatWindow.get() == null) return;
        if (FloatWindow.get().isShowing()) {
            FloatWindow.get().hide();
        }
        // Reached only when a window exists, the same condition under which start registered.
        AppConfig.eventBus.unregister(this);
    }

    public boolean isStarted() {
        return started;
    }

    protected int getThemeColor(@ColorRes int color) {
        return ContextCompat.getColor(context, color);
    }

    public void subscribeSymbols() {
        // With no entries, no subscription is sent and the list is not redrawn.
        if (ObjectUtils.isEmpty(floatModels)) return;
        List<String> symbols = new ArrayList<>();
        for (SymbolFloat.FloatModel model : floatModels) {
            symbols.add(model.symbol);
        }
        SockConnectManager.getInstance().addSymbols(symbols);
        // Redraws the rows so they pick up the feed's product names once the symbols are
        // subscribed.
        adapter.notifyDataSetChanged();
    }

    public void unsubscribeSymbols() {
        if (ObjectUtils.isEmpty(floatModels)) return;
        List<String> symbols = new ArrayList<>();
        for (SymbolFloat.FloatModel model : floatModels) {
            symbols.add(model.symbol);
        }
        SockConnectManager.getInstance().removeSymbols(symbols);
    }

    /**
     * Clears and refills the shared list in place, so the adapter sees the new entries, and
     * returns this for chaining. A null model or a list that is not loaded yet changes nothing.
     */
    public FloatWindowManager updateFloatModels(SymbolFloat model) {
        if (model == null || floatModels == null) return this;
        floatModels.clear();
        floatModels.addAll(model.floatModelList);
        adapter.notifyDataSetChanged();
        return this;
    }

    //===========================interface====================================
    public interface FloatWindowCallback {
        void onGranted();

        void onDenied();
    }
}
