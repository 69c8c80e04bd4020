/*
 * Settings screen for the floating quote window, showing an on/off switch and the number of
 * configured symbols, both taken from FloatDataStore. refreshData pushes the stored models to the
 * FloatWindowManager singleton and starts or stops it to match the stored show flag, so opening
 * this screen brings the window in line with storage. Toggling the switch saves the new flag and
 * starts or stops the window, while the choose row opens FloatManagerActivity. When that screen
 * saves, its UpdateFloatDataEvent makes this one run refreshData again.
 */
package com.solbetia.xcfd.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.solbetia.app.R;
import com.solbetia.xcfd.event.UpdateFloatDataEvent;
import com.solbetia.xcfd.model.SymbolFloat;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.SwitchButton;
import com.solbetia.xcfd.ui.widget.windowfloat.FloatDataStore;
import com.solbetia.xcfd.ui.widget.windowfloat.FloatWindowManager;
import com.solbetia.xcfd.util.EventTracker;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatsActivity extends ExtendBaseActivity {

    // UI components
    private FrameLayout layoutTop;
    private ImageButton backButton;
    private TextView titleView;
    private TextView rightText;
    private SwitchButton openSwitch;
    private RelativeLayout chooseSymbolLayout;
    private TextView numsText;
    private ImageView rightIcon;

    @Override
    protected boolean isBindEventBusHere() {
        // onUpdateFloatDataEvent only fires if this activity is registered with the event bus,
        // which this flag requests from the base activity.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floats);

        initViews();
        bindListeners();
        refreshData();
    }

    /**
     * With no stored data nothing is updated, so the switch and count keep their layout defaults.
     * Otherwise the count text is the list size followed by 个, for example 2 entries give 2个, and
     * an empty or null list gives 0个.
     */
    private void refreshData() {
        SymbolFloat symbolFloat = FloatDataStore.loadFloatData();
        if (symbolFloat == null) {
            return;
        }

        // Models are handed over before start() so the window begins with the current list.
        FloatWindowManager.getInstance().updateFloatModels(symbolFloat);

        if (!symbolFloat.show) {
            openSwitch.setCheckedImmediately(false);
            FloatWindowManager.getInstance().stop();
        } else {
            openSwitch.setCheckedImmediately(true);
            FloatWindowManager.getInstance().start();
        }

        String numsStr = "0个";

        if (!ObjectUtils.isEmpty(symbolFloat.floatModelList)) {
            numsStr = symbolFloat.floatModelList.size() + "个";
        }

        numsText.setText(numsStr);
    }

    private void initViews() {
        findViews();
        setTitle();
    }

    private void findViews() {
        layoutTop = (FrameLayout) findViewById(R.id.layout_top);
        backButton = (ImageButton) findViewById(R.id.btn_menu);
        titleView = (TextView) findViewById(R.id.tv_menu_title);
        rightText = (TextView) findViewById(R.id.tv_menu_right);
        openSwitch = (SwitchButton) findViewById(R.id.af_sb_open);
        chooseSymbolLayout = (RelativeLayout) findViewById(R.id.al_rl_chooseSymbol);
        numsText = (TextView) findViewById(R.id.al_tv_nums);
        rightIcon = (ImageView) findViewById(R.id.al_fl_right);
    }

    private void setTitle() {
        titleView.setText("行情悬浮窗");
    }

    private void onBackClick(View v) {
        finish();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this::onBackClick);
        openSwitch.setOnClickListener(this::onSwitchClick);
        chooseSymbolLayout.setOnClickListener(this::onChooseClick);
    }

    /**
     * isChecked() is read as the state after the user's tap. With no symbols configured, the
     * switch is set back to the opposite of that state and nothing is saved.
     */
    private void onSwitchClick(View v) {
        SymbolFloat symbolFloat = FloatDataStore.loadFloatData();
        if (symbolFloat == null) {
            return;
        }

        if (ObjectUtils.isEmpty(symbolFloat.floatModelList)) {
            StaticToast.showShort("请先添加至少一个产品");
            openSwitch.setCheckedImmediately(!openSwitch.isChecked());
            return;
        }

        // The switch state becomes the stored flag, which refreshData later reads to decide
        // between start and stop.
        symbolFloat.show = openSwitch.isChecked();
        FloatDataStore.saveFloatData(symbolFloat);

        if (symbolFloat.show) {
            FloatWindowManager.getInstance().start();
        } else {
            FloatWindowManager.getInstance().stop();
        }

        // The new state is tracked only after it has been saved and applied.
        EventTracker.trackFloatsState(mContext, symbolFloat.show);
    }

    private void onChooseClick(View v) {
        go(FloatManagerActivity.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateFloatDataEvent(UpdateFloatDataEvent event) {
        // Reruns the full refresh, so a list edited elsewhere also restarts or stops the window
        // according to the stored flag.
        refreshData();
    }
}
