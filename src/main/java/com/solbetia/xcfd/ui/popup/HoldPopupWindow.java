/*
 * Shows a small fixed-width action menu beside an anchor view and can dim the host activity's
 * window while the menu is open. The constructor inflates the menu, keeps its four clickable rows,
 * and precomputes pixel offsets and a lower limit for the popup's position. setOnItemClickListener
 * sends taps on all four rows to one listener, which tells them apart by view id. showAt places
 * the popup, and onDismiss, registered on the popup itself, restores full window opacity.
 */
package com.solbetia.xcfd.ui.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.solbetia.app.R;
import com.solbetia.xcfd.util.DensityUtils;

/**
 * 自定义的弹出菜单
 */
public class HoldPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {
    private final Window window;
    private final WindowManager.LayoutParams windowParams;
    private final int yOffset;
    private final int xOffset;
    /**
     * Largest y allowed for the popup's top edge: screen height minus 133 dp, so a menu opened
     * near the bottom is pushed up to stay on screen.
     */
    private final int maxY;
    private View coverView;
    private View addReduceView;
    private View slTpView;
    private View feeView;

    public HoldPopupWindow(Activity activity) {
        View conentView = LayoutInflater.from(activity).inflate(R.layout.hold_popup_window, null, false);
        coverView = conentView.findViewById(R.id.rl_cover);
        addReduceView = conentView.findViewById(R.id.rl_add_reduce);
        slTpView = conentView.findViewById(R.id.rl_sl_tp);
        feeView = conentView.findViewById(R.id.hpw_rl_fee);
        setContentView(conentView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(DensityUtils.dpToPx(164));
        setOutsideTouchable(true);
        setFocusable(true);
        // A non-null background, here fully transparent, is what lets the outside-touch setting
        // dismiss the popup on older platform versions.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        window = activity.getWindow();
        windowParams = window.getAttributes();
        setOnDismissListener(this);
        yOffset = DensityUtils.dpToPx(30);
        xOffset = DensityUtils.dpToPx(160);
        maxY = DensityUtils.getScreenHeight() - DensityUtils.dpToPx(133);
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        coverView.setOnClickListener(onItemClickListener);
        addReduceView.setOnClickListener(onItemClickListener);
        slTpView.setOnClickListener(onItemClickListener);
        feeView.setOnClickListener(onItemClickListener);
    }

    public void showAt(View anchor, boolean dim) {
        int[] windowPos = new int[2];
        anchor.getLocationOnScreen(windowPos);
        // Example: with the anchor at screen x 500 and an xOffset of 320 px, the popup's left edge
        // is at 180; y is the anchor's top plus yOffset, clamped to maxY.
        int xOff = windowPos[0] - xOffset;
        int yOff = windowPos[1] + yOffset;
        int y = yOff > maxY ? maxY : yOff;
        if (dim) {
            showAtLocation(anchor, Gravity.NO_GRAVITY, xOff, y);
            setWindowAlpha(0.60f);
        } else {
            showAtLocation(anchor, Gravity.NO_GRAVITY, xOff, y);
        }
    }

    private void setWindowAlpha(float alpha) {
        windowParams.alpha = alpha;
        window.setAttributes(windowParams);
    }

    @Override
    public void onDismiss() {
        // Writes the window attributes only when dimming was applied, so an undimmed popup leaves
        // them untouched on dismiss.
        if (windowParams.alpha != 1.0f) {
            setWindowAlpha(1.0f);
        }
    }
}
