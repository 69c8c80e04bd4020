/*
 * Lets the user draw shapes over a chart image and then share the result to a chat room or an
 * external platform. The starting Intent supplies a serialized ProductModel under "data" and image
 * bytes under "bitmap", which Glide loads into the ChartView. Two checkboxes toggle a shape-type
 * panel and a colour panel, and at most one panel is open at a time; while either is open, chart
 * touches are locked, and the close, back, share and chart taps (and the Back key) close the panel
 * first. Sharing needs a logged-in user. showShareDialog posts captureRunnable to snapshot the
 * chart, and any share option tapped before that snapshot exists is stored in pendingShareId and
 * clicked again once capture finishes. The chat-room option saves the snapshot as a JPEG and opens
 * PublicTopicActivity with its path; the other options send the image through ShareAction.
 */
package com.solbetia.xcfd.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.solbetia.app.GlideApp;
import com.solbetia.app.R;
import com.solbetia.xcfd.im.model.TopicModel;
import com.solbetia.xcfd.im.ui.activity.PublicTopicActivity;
import com.solbetia.xcfd.im.util.TopicHelp;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.ChartView;
import com.solbetia.xcfd.ui.widget.DrawableViewTarget;
import com.solbetia.xcfd.ui.widget.NestedRadioGroup;
import com.solbetia.xcfd.util.ActivityUtil;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.Logger;
import org.apache.commons.lang3.StringUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Handles clicks for every button and frame itself in onClick; the share options inside the dialog
 * use shareOptionClickListener instead.
 */
public class ChartShareActivity extends BaseActivity implements View.OnClickListener {

    public Button closeButton;
    public CheckBox colorCheckBox;
    public CheckBox typeCheckBox;
    public Button backButton;
    public Button shareButton;
    protected LinearLayout bottomLayout;
    protected RadioButton horizontalButton;
    protected RadioButton verticalButton;
    protected RadioButton tendencyButton;
    protected RadioButton pointButton;
    protected RadioButton parallelButton;
    protected RadioButton redButton;
    protected RadioButton yellowButton;
    protected RadioButton blueButton;
    protected RadioButton greenButton;
    protected RadioButton purpleButton;
    protected ChartView chartView;
    private View shareView;
    private Dialog shareDialog;
    protected LinearLayout chatRoomLayout;
    protected LinearLayout wxLayout;
    protected LinearLayout wxCircleLayout;
    protected LinearLayout qqLayout;
    protected LinearLayout sinaLayout;
    protected FrameLayout horizontalLayout;
    protected FrameLayout verticalLayout;
    protected FrameLayout tendencyLayout;
    protected FrameLayout pointLayout;
    protected FrameLayout parallelLayout;
    protected FrameLayout redLayout;
    protected FrameLayout yellowLayout;
    protected FrameLayout blueLayout;
    protected FrameLayout greenLayout;
    protected FrameLayout purpleLayout;
    private UMImage shareImage;
    private UMImage thumbImage;
    private Handler handler;
    private String tendencyText;
    private String pointText;
    private String parallelText;
    private String horizontalText;
    private String verticalText;
    private String processingText;
    private String shareFailedText;
    private String notInstalledText;
    private NestedRadioGroup typeLayoutGroup;
    private NestedRadioGroup colorLayoutGroup;
    private Drawable horizontalDrawable;
    private Drawable verticalDrawable;
    private Drawable tendencyDrawable;
    private Drawable pointDrawable;
    private Drawable parallelDrawable;
    private Drawable blueDrawable;
    private Drawable yellowDrawable;
    private Drawable redDrawable;
    private Drawable greenDrawable;
    private Drawable purpleDrawable;
    private int themeColor;
    private int yellowColor;
    private int blueColor;
    private int greenColor;
    private int purpleColor;

    /**
     * View id of a share option tapped while chartBitmap was still null, or 0 when none is
     * waiting. Only the last tapped option is kept, and every option click clears it first.
     */
    private int pendingShareId;

    private ProductModel product;

    /**
     * Snapshot of chartView used for sharing. Null means it has not been captured yet or was
     * discarded for recapture; it is recycled in showShareDialog and onRelease.
     */
    private Bitmap chartBitmap;

    /**
     * Posted through handler rather than run inline, so the capture happens on a later pass of the
     * main looper, after showShareDialog has returned. It copies the view's drawing cache into
     * chartBitmap and wraps it with the launcher thumbnail as shareImage. If any step throws,
     * chartBitmap or shareImage may stay null, and the queued option is not replayed.
     */
    Runnable captureRunnable = new Runnable() {
        @Override
        public void run() {
            // getDrawingCache only returns the rendered view while the drawing cache is enabled;
            // the cache is turned off again once the copy is made.
            chartView.setDrawingCacheEnabled(true);
            chartView.setDrawingCacheQuality(1024 * 1024);
            try {
                // Takes the full view area from the origin, so the bitmap size equals the view's
                // current width and height.
                chartBitmap = Bitmap.createBitmap(chartView.getDrawingCache(), 0, 0, chartView.getWidth(), chartView.getHeight());
                shareImage = new UMImage(ChartShareActivity.this, chartBitmap);
                shareImage.setThumb(thumbImage);
                chartView.setDrawingCacheEnabled(false);
                // Replays a share option tapped during capture. triggerPendingClick performs a
                // click on the stored layout, which re-enters shareOptionClickListener now that
                // chartBitmap is set. Example: tap a share option, then capture runs and the share
                // proceeds without a second tap.
                if (pendingShareId != 0) {
                    triggerPendingClick();
                }
            } catch (Exception ignored) {
            }
        }
    };


    //分享回调
    View.OnClickListener shareOptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cleared before the switch so that a replayed click is not queued again; a branch
            // sets it anew only if the bitmap is still missing.
            pendingShareId = 0;
            switch (v.getId()) {
                case R.id.chat_room:
                    // Without a snapshot there is nothing to save yet, so the option is queued for
                    // captureRunnable.
                    if (chartBitmap == null) {
                        StaticToast.showShort(processingText);
                        setPendingShareId(R.id.chat_room);
                    } else {
                        // With no logged-in user, or before storage permission is granted, nothing
                        // happens here. onRequestPermissionsResult clicks this option again once
                        // permission is granted.
                        if (getCurrentUser() != null) {
                            if (ActivityUtil.checkStoragePermission(ChartShareActivity.this)) {
                                File file = saveChartImage();
                                // Needs both a saved file and a non-blank product name; otherwise
                                // a data-failure toast is shown and the dialog stays open.
                                if (file != null && product != null && StringUtils.isNotBlank(product.name)) {
                                    final TopicModel publicTopic = TopicHelp.getPublicTopic();
                                    // A null topic returns early and leaves the dialog open. When
                                    // canEnter is false, no activity starts but the dialog is
                                    // still dismissed below.
                                    if (publicTopic == null) {
                                        StaticToast.showLong("聊天室初始化中...");
                                        return;
                                    } else if (publicTopic.canEnter()) {
                                        // PublicTopicActivity receives the topic id, the product
                                        // name and the absolute path of the saved JPEG as extras.
                                        Intent intent = new Intent(ChartShareActivity.this, PublicTopicActivity.class);
                                        intent.putExtra("topic_id", publicTopic.topicID);
                                        if (StringUtils.isNotBlank(product.name)) {
                                            intent.putExtra("product_name", product.name);
                                        }
                                        intent.putExtra("file_path", file.getAbsolutePath());
                                        startActivity(intent);
                                    }
                                    shareDialog.dismiss();
                                } else {
                                    StaticToast.showShort("获取数据失败");
                                }
                            }
                        }
                    }
                    break;
                // The remaining options follow one pattern: queue the option while the snapshot is
                // missing, otherwise share to the matching SHARE_MEDIA platform.
                case R.id.invite_wx:
                    if (chartBitmap == null) {
                        StaticToast.showShort(processingText);
                        setPendingShareId(R.id.invite_wx);
                    } else {
                        shareToPlatform(SHARE_MEDIA.WEIXIN);
                    }
                    break;
                case R.id.invite_wx_circle:
                    if (chartBitmap == null) {
                        StaticToast.showShort(processingText);
                        setPendingShareId(R.id.invite_wx_circle);
                    } else {
                        shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                    }
                    break;
                case R.id.invite_qq:
                    if (chartBitmap == null) {
                        StaticToast.showShort(processingText);
                        setPendingShareId(R.id.invite_qq);
                    } else {
                        shareToPlatform(SHARE_MEDIA.QQ);
                    }
                    break;
                case R.id.invite_sina:
                    if (chartBitmap == null) {
                        StaticToast.showShort(processingText);
                        setPendingShareId(R.id.invite_sina);
                    } else {
                        shareToPlatform(SHARE_MEDIA.SINA);
                    }
                    break;
            }
        }
    };

    /**
     * Returns null when no ProductModel was read from the Intent, for example when deserialization
     * threw in initViews.
     */
    public String getProductName() {
        if (product != null) {
            return product.name;
        }
        return null;
    }

    /**
     * Reports the outcome of ShareAction.share with toasts; onStart and onCancel do nothing.
     */
    UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            StaticToast.showShort("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // StringUtils.contains returns false for a null message, so an error without a message
            // shows the generic failure text.
            if (StringUtils.contains(t.getMessage(), notInstalledText)) {
                StaticToast.showShort(notInstalledText);
            } else {
                StaticToast.showShort(shareFailedText);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /**
     * Shows the panel of the checkbox that changed and hides the other. setChecked on the other
     * box fires this listener again when its state changes; the nested calls end with the tapped
     * box checked and only its panel visible.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.type:
                    setTypePanelVisible(isChecked);
                    break;
                case R.id.color:
                    setColorPanelVisible(isChecked);
                    break;
            }
            // Recomputed after every change, so drawing is blocked exactly while a type or colour
            // panel is shown.
            chartView.touchLocked = colorLayoutGroup.getVisibility() == View.VISIBLE || typeLayoutGroup.getVisibility() == View.VISIBLE;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_chart_share);
        // Built once and attached as the thumbnail to each new shareImage created by
        // captureRunnable.
        thumbImage = new UMImage(ChartShareActivity.this, R.drawable.ic_launcher);
        initViews();
        // Created on the main thread, so captureRunnable runs on the UI thread, where the view's
        // drawing cache can be read. It is first used by showShareDialog, after onCreate.
        handler = new Handler();
    }

    /**
     * Binds the views, reads the Intent extras, wires the listeners and loads the strings, colours
     * and icons used by onClick; the chart starts in horizontal mode.
     */
    private void initViews() {
        notInstalledText = getString(R.string.apk_is_not_installed);
        chartView = (ChartView) findViewById(R.id.view);
        closeButton = (Button) findViewById(R.id.close);
        colorCheckBox = (CheckBox) findViewById(R.id.color);
        typeCheckBox = (CheckBox) findViewById(R.id.type);
        backButton = (Button) findViewById(R.id.back);
        shareButton = (Button) findViewById(R.id.share);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        typeLayoutGroup = (NestedRadioGroup) findViewById(R.id.type_layout);
        colorLayoutGroup = (NestedRadioGroup) findViewById(R.id.color_layout);
        horizontalButton = (RadioButton) findViewById(R.id.horizontal);
        verticalButton = (RadioButton) findViewById(R.id.vertical);
        tendencyButton = (RadioButton) findViewById(R.id.tendency);
        pointButton = (RadioButton) findViewById(R.id.point);
        parallelButton = (RadioButton) findViewById(R.id.parallel);
        redButton = (RadioButton) findViewById(R.id.color_red_btn);
        yellowButton = (RadioButton) findViewById(R.id.color_yellow_btn);
        blueButton = (RadioButton) findViewById(R.id.color_blue_btn);
        greenButton = (RadioButton) findViewById(R.id.color_green_btn);
        purpleButton = (RadioButton) findViewById(R.id.color_purple_btn);

        horizontalLayout = (FrameLayout) findViewById(R.id.fl_horizontal);
        verticalLayout = (FrameLayout) findViewById(R.id.fl_vertical);
        tendencyLayout = (FrameLayout) findViewById(R.id.fl_tendency);
        pointLayout = (FrameLayout) findViewById(R.id.fl_point);
        parallelLayout = (FrameLayout) findViewById(R.id.fl_parallel);
        redLayout = (FrameLayout) findViewById(R.id.fl_red);
        yellowLayout = (FrameLayout) findViewById(R.id.fl_yellow);
        blueLayout = (FrameLayout) findViewById(R.id.fl_blue);
        greenLayout = (FrameLayout) findViewById(R.id.fl_green);
        purpleLayout = (FrameLayout) findViewById(R.id.fl_purple);

        // A failure while reading extras is ignored, leaving product null and the chart without a
        // background image. Missing or empty bitmap bytes skip the Glide load.
        if (getIntent() != null) {
            try {
                product = (ProductModel) getIntent().getSerializableExtra("data");
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    byte[] bytes = bundle.getByteArray("bitmap");
                    if (bytes != null && bytes.length > 0) {
                        DrawableViewTarget viewTarget = new DrawableViewTarget(chartView);
                        GlideApp.with(this).load(bytes).into(viewTarget);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // A tap on the chart only closes an open panel (see onClick).
        chartView.setOnClickListener(this);

        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        horizontalButton.setOnClickListener(this);
        verticalButton.setOnClickListener(this);
        tendencyButton.setOnClickListener(this);
        pointButton.setOnClickListener(this);
        parallelButton.setOnClickListener(this);
        redButton.setOnClickListener(this);
        yellowButton.setOnClickListener(this);
        blueButton.setOnClickListener(this);
        greenButton.setOnClickListener(this);
        purpleButton.setOnClickListener(this);
        // Each frame forwards its tap to its radio button through performClick, so a tap anywhere
        // in the frame behaves like a tap on the button.
        horizontalLayout.setOnClickListener(this);
        verticalLayout.setOnClickListener(this);
        tendencyLayout.setOnClickListener(this);
        pointLayout.setOnClickListener(this);
        parallelLayout.setOnClickListener(this);
        redLayout.setOnClickListener(this);
        yellowLayout.setOnClickListener(this);
        blueLayout.setOnClickListener(this);
        greenLayout.setOnClickListener(this);
        purpleLayout.setOnClickListener(this);
        typeCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        colorCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        horizontalText = getString(R.string.horizontal);
        verticalText = getString(R.string.vertical);
        tendencyText = getString(R.string.tendency);
        pointText = getString(R.string.point);
        parallelText = getString(R.string.parallel);

        processingText = getString(R.string.is_processing);
        shareFailedText = getString(R.string.share_failed);

        Resources resources = getResources();

        // The red option maps to theme_color; there is no separate red colour field.
        themeColor = resources.getColor(R.color.theme_color);
        yellowColor = resources.getColor(R.color.chart_view_yellow);
        blueColor = resources.getColor(R.color.chart_view_blue);
        greenColor = resources.getColor(R.color.chart_view_green);
        purpleColor = resources.getColor(R.color.chart_view_purple);

        // setCompoundDrawables draws a drawable at its current bounds, so each icon is given its
        // minimum size here before onClick places it on a checkbox.
        redDrawable = resources.getDrawable(R.drawable.selector_chart_view_red);
        redDrawable.setBounds(0, 0, redDrawable.getMinimumWidth(), redDrawable.getMinimumHeight());
        yellowDrawable = resources.getDrawable(R.drawable.selector_chart_view_yellow);
        yellowDrawable.setBounds(0, 0, yellowDrawable.getMinimumWidth(), yellowDrawable.getMinimumHeight());
        blueDrawable = resources.getDrawable(R.drawable.selector_chart_view_blue);
        blueDrawable.setBounds(0, 0, blueDrawable.getMinimumWidth(), blueDrawable.getMinimumHeight());
        greenDrawable = resources.getDrawable(R.drawable.selector_chart_view_green);
        greenDrawable.setBounds(0, 0, greenDrawable.getMinimumWidth(), greenDrawable.getMinimumHeight());
        purpleDrawable = resources.getDrawable(R.drawable.selector_chart_view_purple);
        purpleDrawable.setBounds(0, 0, purpleDrawable.getMinimumWidth(), purpleDrawable.getMinimumHeight());

        // These "2" selectors are the icons shown on the type checkbox after a shape type is
        // chosen.
        horizontalDrawable = resources.getDrawable(R.drawable.selector_chart_view_horizontal2);
        horizontalDrawable.setBounds(0, 0, horizontalDrawable.getMinimumWidth(), horizontalDrawable.getMinimumHeight());
        verticalDrawable = resources.getDrawable(R.drawable.selector_chart_view_vertical2);
        verticalDrawable.setBounds(0, 0, verticalDrawable.getMinimumWidth(), verticalDrawable.getMinimumHeight());
        tendencyDrawable = resources.getDrawable(R.drawable.selector_chart_view_tendency2);
        tendencyDrawable.setBounds(0, 0, tendencyDrawable.getMinimumWidth(), tendencyDrawable.getMinimumHeight());
        pointDrawable = resources.getDrawable(R.drawable.selector_chart_view_point2);
        pointDrawable.setBounds(0, 0, pointDrawable.getMinimumWidth(), pointDrawable.getMinimumHeight());
        parallelDrawable = resources.getDrawable(R.drawable.selector_chart_view_parallel2);
        parallelDrawable.setBounds(0, 0, parallelDrawable.getMinimumWidth(), parallelDrawable.getMinimumHeight());

        chartView.setType(ChartView.ShapeType.HORIZONTAL);
    }

    /**
     * Hides the type panel before setting the colour panel, which keeps at most one panel visible.
     */
    private void setColorPanelVisible(boolean show) {
        typeCheckBox.setChecked(false);
        typeLayoutGroup.setVisibility(View.GONE);
        colorCheckBox.setChecked(show);
        colorLayoutGroup.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Mirror of setColorPanelVisible with the roles of the two panels swapped.
     */
    private void setTypePanelVisible(boolean show) {
        colorCheckBox.setChecked(false);
        colorLayoutGroup.setVisibility(View.GONE);
        typeCheckBox.setChecked(show);
        typeLayoutGroup.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The layouts used here are never null when pendingShareId is non-zero, because only
     * shareOptionClickListener sets the id, and that listener is attached only after
     * showShareDialog has inflated these layouts.
     */
    private void triggerPendingClick() {
        if (pendingShareId == 0) {
            return;
        }
        switch (pendingShareId) {
            case R.id.chat_room:
                chatRoomLayout.performClick();
                break;
            case R.id.invite_wx:
                wxLayout.performClick();
                break;
            case R.id.invite_wx_circle:
                wxCircleLayout.performClick();
                break;
            case R.id.invite_qq:
                qqLayout.performClick();
                break;
            case R.id.invite_sina:
                sinaLayout.performClick();
                break;
        }
    }

    /**
     * Recaptures when there is no snapshot yet or chartView.drawn is true. The old bitmap is
     * recycled and nulled first, so taps made before the capture runs are queued. drawn is reset
     * so that later openings reuse the snapshot until the flag is set again.
     */
    private void showShareDialog() {
        if (chartBitmap == null || chartView.drawn) {
            if (chartBitmap != null) {
                chartBitmap.recycle();
                chartBitmap = null;
            }
            chartView.drawn = false;
            handler.post(captureRunnable);
        }
        // The share view and its listeners are created once and reused for every later opening of
        // the dialog.
        if (shareView == null) {
            shareView = View.inflate(this, R.layout.chart_view_share_layout, null);
            chatRoomLayout = (LinearLayout) shareView.findViewById(R.id.chat_room);
            wxLayout = (LinearLayout) shareView.findViewById(R.id.invite_wx);
            wxCircleLayout = (LinearLayout) shareView.findViewById(R.id.invite_wx_circle);
            qqLayout = (LinearLayout) shareView.findViewById(R.id.invite_qq);
            sinaLayout = (LinearLayout) shareView.findViewById(R.id.invite_sina);

            chatRoomLayout.setOnClickListener(shareOptionClickListener);
            wxLayout.setOnClickListener(shareOptionClickListener);
            wxCircleLayout.setOnClickListener(shareOptionClickListener);
            qqLayout.setOnClickListener(shareOptionClickListener);
            sinaLayout.setOnClickListener(shareOptionClickListener);
        }
        // The dialog is built once. Its window spans the full width, and its y offset is set to
        // the display height.
        if (shareDialog == null) {
            shareDialog = new Dialog(this, R.style.DialogStyle);
            shareDialog.setContentView(shareView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            Window dialogWindow = shareDialog.getWindow();
            assert dialogWindow != null;
            dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0;
            lp.y = getWindowManager().getDefaultDisplay().getHeight();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            shareDialog.onWindowAttributesChanged(lp);
            // A tap outside the dialog cancels it; no option runs and the snapshot is kept.
            shareDialog.setCanceledOnTouchOutside(true);
        }
        shareDialog.show();
    }

    //关闭过滤面板
    private void hideSelectionPanels() {
        // Unchecking the boxes fires checkedChangeListener, which also refreshes touchLocked. The
        // explicit GONE calls also cover a panel whose box is already unchecked.
        typeCheckBox.setChecked(false);
        colorCheckBox.setChecked(false);
        typeLayoutGroup.setVisibility(View.GONE);
        colorLayoutGroup.setVisibility(View.GONE);
    }

    /**
     * Returns null when there is no bitmap or the write fails. The file name is the current time
     * to the second (14 digits), so two saves within the same second use the same name.
     */
    private File saveChartImage() {
        if (chartBitmap != null) {
            // The folder sits at the root of external storage, which needs the storage permission
            // checked by the chat-room branch. If mkdirs fails, the stream constructor below
            // throws and the method returns null.
            File appDir = new File(Environment.getExternalStorageDirectory(), "chartapp");
            if (!appDir.exists()) {
                if (appDir.mkdirs()) {
                    Logger.logDebug("ChartShareActivity", "saveBitmapToFile: 创建成功");
                }
            }
            File file = new File(appDir, DateTimeHelper.formatCurrentTime("yyyyMMddHHmmss") + ".jpg");
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // JPEG at quality 100; the full-size bitmap is written and is not rescaled.
                chartBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                Logger.logDebug("ChartShareActivity", "saveBitmapToFile: 写入完成");
            } catch (Exception e) {
                return null;
            }
            return file;
        }
        return null;
    }

    /**
     * Overwrites any earlier queued option, so only the last one is replayed.
     */
    private void setPendingShareId(int id) {
        pendingShareId = id;
    }

    /**
     * Does nothing while the activity is finishing. When shareImage is null because capture
     * failed, nothing is sent and the dialog stays open; otherwise the dialog is dismissed right
     * after the share request.
     */
    private void shareToPlatform(SHARE_MEDIA media) {
        if (isFinishing()) {
            return;
        }
        if (shareImage != null) {
            new ShareAction(ChartShareActivity.this).withText("分享图片").withMedia(shareImage).setPlatform(media).setCallback(shareListener).share();
            shareDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // close, back, share and view first close any open panel. Close and back then stop there,
        // share continues to the dialog, and view does nothing more.
        switch (v.getId()) {
            case R.id.close:
                if (typeLayoutGroup.getVisibility() == View.VISIBLE || colorLayoutGroup.getVisibility() == View.VISIBLE) {
                    hideSelectionPanels();
                } else {
                    finish();
                }
                break;
            //回到上一次画图
            case R.id.back:
                if (typeLayoutGroup.getVisibility() == View.VISIBLE || colorLayoutGroup.getVisibility() == View.VISIBLE) {
                    hideSelectionPanels();
                } else if (chartView != null) {
                    chartView.undo();
                }
                break;
            case R.id.share:
                if (typeLayoutGroup.getVisibility() == View.VISIBLE || colorLayoutGroup.getVisibility() == View.VISIBLE) {
                    hideSelectionPanels();
                }
                // A guest is sent to login with request code 0. onActivityResult does not reopen
                // the dialog, so share must be tapped again after logging in.
                if (getCurrentUser() != null) {
                    showShareDialog();
                } else {
                    Intent intent = new Intent(this, LoginRegisterActivity.class);
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.view:
                if (typeLayoutGroup.getVisibility() == View.VISIBLE || colorLayoutGroup.getVisibility() == View.VISIBLE) {
                    hideSelectionPanels();
                }
                break;
            case R.id.vertical:
                // Every type button unchecks the box (which hides the panel through the listener),
                // sets the shape and updates the label and icon. The explicit GONE also covers the
                // case where the box was already unchecked.
                typeCheckBox.setChecked(false);
                typeLayoutGroup.setVisibility(View.GONE);
                chartView.setType(ChartView.ShapeType.VERTICAL);
                typeCheckBox.setText(verticalText);
                typeCheckBox.setCompoundDrawables(null, verticalDrawable, null, null);
                break;
            case R.id.horizontal:
                typeCheckBox.setChecked(false);
                typeLayoutGroup.setVisibility(View.GONE);
                chartView.setType(ChartView.ShapeType.HORIZONTAL);
                typeCheckBox.setText(horizontalText);
                typeCheckBox.setCompoundDrawables(null, horizontalDrawable, null, null);
                break;
            case R.id.point:
                typeCheckBox.setChecked(false);
                typeLayoutGroup.setVisibility(View.GONE);
                chartView.setType(ChartView.ShapeType.POINT);
                typeCheckBox.setText(pointText);
                typeCheckBox.setCompoundDrawables(null, pointDrawable, null, null);
                break;
            case R.id.tendency:
                typeCheckBox.setChecked(false);
                typeLayoutGroup.setVisibility(View.GONE);
                chartView.setType(ChartView.ShapeType.TENDENCY);
                typeCheckBox.setText(tendencyText);
                typeCheckBox.setCompoundDrawables(null, tendencyDrawable, null, null);
                break;
            case R.id.parallel:
                typeCheckBox.setChecked(false);
                typeLayoutGroup.setVisibility(View.GONE);
                chartView.setType(ChartView.ShapeType.PARALLEL);
                typeCheckBox.setText(parallelText);
                typeCheckBox.setCompoundDrawables(null, parallelDrawable, null, null);
                break;
            case R.id.color_red_btn:
                // Unchecking the colour box hides its panel through checkedChangeListener; no
                // separate visibility call is made here.
                colorCheckBox.setChecked(false);
                chartView.setColor(themeColor);
                colorCheckBox.setCompoundDrawables(null, redDrawable, null, null);
                break;
            case R.id.color_yellow_btn:
                colorCheckBox.setChecked(false);
                chartView.setColor(yellowColor);
                colorCheckBox.setCompoundDrawables(null, yellowDrawable, null, null);
                break;
            case R.id.color_blue_btn:
                colorCheckBox.setChecked(false);
                chartView.setColor(blueColor);
                colorCheckBox.setCompoundDrawables(null, blueDrawable, null, null);
                break;
            case R.id.color_green_btn:
                colorCheckBox.setChecked(false);
                chartView.setColor(greenColor);
                colorCheckBox.setCompoundDrawables(null, greenDrawable, null, null);
                break;
            case R.id.color_purple_btn:
                colorCheckBox.setChecked(false);
                chartView.setColor(purpleColor);
                colorCheckBox.setCompoundDrawables(null, purpleDrawable, null, null);
                break;
            // Frame taps are forwarded to their radio buttons, which re-enter this method through
            // their own case.
            case R.id.fl_horizontal:
                horizontalButton.performClick();
                break;
            case R.id.fl_vertical:
                verticalButton.performClick();
                break;
            case R.id.fl_tendency:
                tendencyButton.performClick();
                break;
            case R.id.fl_point:
                pointButton.performClick();
                break;
            case R.id.fl_parallel:
                parallelButton.performClick();
                break;
            case R.id.fl_red:
                redButton.performClick();
                break;
            case R.id.fl_yellow:
                yellowButton.performClick();
                break;
            case R.id.fl_blue:
                blueButton.performClick();
                break;
            case R.id.fl_green:
                greenButton.performClick();
                break;
            case R.id.fl_purple:
                purpleButton.performClick();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key closes an open panel and is consumed; otherwise it falls through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (typeLayoutGroup != null && (typeLayoutGroup.getVisibility() == View.VISIBLE || colorLayoutGroup.getVisibility() == View.VISIBLE)) {
                hideSelectionPanels();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Recycles the snapshot unless it is already recycled and releases UMShareAPI for this
     * activity.
     */
    @Override
    protected void onRelease() {
        super.onRelease();
        if (chartBitmap != null && !chartBitmap.isRecycled()) {
            chartBitmap.recycle();
            chartBitmap = null;
        }
        UMShareAPI.get(this).release();
    }

    /**
     * Forwards every activity result to UMShareAPI so the share SDK can finish flows that return
     * through this activity, including the login request 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // On a granted result for request code 1, the chat-room option is clicked again and now
        // passes the permission check. A denial or an empty result shows the no-permission toast.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                chatRoomLayout.performClick();
            } else {
                StaticToast.showLong(getString(R.string.no_sd_card_permission));
            }
        }
    }
}
