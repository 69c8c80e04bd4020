/*
 * Drives the VIP level screen. It builds one privilege page per configured level inside a
 * ViewPager and fills a progress area that compares the user's trading volume with the level
 * thresholds. The constructor binds the views and reads the cached user's level. refresh then
 * builds the pages first, because that step fills levelUpgradeAmounts, which the progress update
 * needs and otherwise skips on. loadUserDetail later fetches the user from the server; when the
 * level or trade amount has changed, it copies the new values into the shared UserModel and
 * redraws the progress area. release cancels that request and drops the activity reference.
 */
package com.solbetia.xcfd.ui.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.commonAdapter.ViewPagerAdapter;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.network.MarketDataService;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserDetailModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.model.config.UserLevelsBean;
import com.solbetia.xcfd.ui.activity.LevelActivity;
import com.solbetia.xcfd.ui.activity.NewTransactionRecordActivity;
import com.solbetia.xcfd.ui.activity.VipRuleActivity;
import com.solbetia.xcfd.ui.widget.BorderLayout;
import com.solbetia.xcfd.ui.widget.BorderTextView;
import com.solbetia.xcfd.ui.widget.CircleImageView;
import com.solbetia.xcfd.ui.widget.ScaleInTransformer;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.DensityUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.ImageLoader2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Level panel view
 */
public class LevelPanel implements View.OnClickListener {
    /**
     * Entry thresholds taken from the level configuration: index i holds trade_amount_begin of
     * level i + 1. Null until showPrivileges runs with a non-empty list; the rules screen also
     * receives this array.
     */
    private int[] levelUpgradeAmounts;
    /**
     * Pending user-detail request, kept so that release can cancel it.
     */
    private Call<UserDetailModel> userDetailCall;
    /**
     * 1-based level shown on screen; stays 1 when no user is cached, and loadUserDetail replaces
     * it with the server value.
     */
    private int currentLevel = 1;
    private LevelActivity activity;

    private final String commonServiceText;
    private final String seniorServiceText;
    private final String assignedServiceText;
    private final String geUnitText;
    private final String workdayText;
    private final String personText;
    private final String unlimitedText;
    private final String tradingVolumeLabel;
    private final String tenThousandUnit;
    private final String usdSymbol;
    private final String hourUnit;
    private final String validUntilLabel;
    private final String upgradeLabel;
    private final String protectLevelLabel;
    private final String myPrivilegeText;
    private final String privilegeText;

    /**
     * Text colour given to whichever level label carries the upgrade icon.
     */
    private final int selectedColor;

    private final Drawable upgradeIcon;

    /**
     * One inflated privilege page per configured level, in configuration order; the pager adapter
     * is built from this list.
     */
    private List<View> pageViews;

    private TextView untilText;
    private ViewPager viewPager;
    private TextView levelText;
    private BorderLayout levelBorder;
    private ImageView lv7Icon;
    private TextView lv1Text;
    private TextView lv2Text;
    private TextView lv3Text;
    private TextView lv4Text;
    private ProgressBar levelProgressBar;
    private TextView transactionVolumeText;
    private TextView totalVolumeText;
    private BorderTextView upgradeButton;
    private TextView upgradeNeedText;

    public LevelPanel(LevelActivity activityReference) {
        this.activity = activityReference;

        commonServiceText = activity.getString(R.string.common_service);
        seniorServiceText = activity.getString(R.string.senior_service);
        assignedServiceText = activity.getString(R.string.assigned_service);
        geUnitText = activity.getString(R.string.ge);
        workdayText = activity.getString(R.string.workday);
        personText = activity.getString(R.string.person);
        unlimitedText = activity.getString(R.string.unlimited);
        tradingVolumeLabel = activity.getString(R.string.trading_volume);
        tenThousandUnit = activity.getString(R.string.ten_thousand);
        usdSymbol = activity.getString(R.string.usd_symbol);
        hourUnit = activity.getString(R.string.hour);
        validUntilLabel = activity.getString(R.string.valid_until);
        upgradeLabel = activity.getString(R.string.upgrade);
        protectLevelLabel = activity.getString(R.string.protect_level);
        myPrivilegeText = activity.getString(R.string.my_privilege);
        privilegeText = activity.getString(R.string.privilege);

        selectedColor = ContextCompat.getColor(activityReference, R.color.lv_selected_color);

        upgradeIcon = ContextCompat.getDrawable(activityReference, R.drawable.ico_v_12_yell);
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set once
        // here to its minimum size; without them the icon beside the level labels would not show.
        upgradeIcon.setBounds(0, 0, upgradeIcon.getMinimumWidth(), upgradeIcon.getMinimumHeight());

        pageViews = new ArrayList<>();

        ImageButton backButton = (ImageButton) activityReference.findViewById(R.id.ib_top_left);
        TextView titleText = (TextView) activityReference.findViewById(R.id.tv_top_center);
        TextView actionText = (TextView) activityReference.findViewById(R.id.tv_top_right);
        TextView userNameText = (TextView) activityReference.findViewById(R.id.tv_user_name);
        untilText = (TextView) activityReference.findViewById(R.id.tv_until);
        viewPager = (ViewPager) activityReference.findViewById(R.id.view_pager);
        CircleImageView avatarView = (CircleImageView) activityReference.findViewById(R.id.iv_avatar);
        levelText = (TextView) activityReference.findViewById(R.id.tv_level);
        levelBorder = (BorderLayout) activityReference.findViewById(R.id.border_level);
        lv7Icon = (ImageView) activityReference.findViewById(R.id.iv_lv7);
        lv1Text = (TextView) activityReference.findViewById(R.id.tv_lv_1);
        lv2Text = (TextView) activityReference.findViewById(R.id.tv_lv_2);
        lv3Text = (TextView) activityReference.findViewById(R.id.tv_lv_3);
        lv4Text = (TextView) activityReference.findViewById(R.id.tv_lv_4);
        levelProgressBar = (ProgressBar) activityReference.findViewById(R.id.lv_progress);
        transactionVolumeText = (TextView) activityReference.findViewById(R.id.tv_transaction_volume);
        totalVolumeText = (TextView) activityReference.findViewById(R.id.tv_total_transaction_volume);
        TextView lookAtText = (TextView) activityReference.findViewById(R.id.tv_look_at);
        upgradeButton = (BorderTextView) activityReference.findViewById(R.id.tv_upgrade);
        upgradeNeedText = (TextView) activityReference.findViewById(R.id.tv_upgrade_need);

        titleText.setText(activityReference.getString(R.string.my_level));
        actionText.setText(activityReference.getString(R.string.rules));
        actionText.setVisibility(View.VISIBLE);

        // With no cached user, the name and avatar keep their layout state and currentLevel keeps
        // its default of 1.
        if (SolbeTiaApplication.getInstance().getUserModel() != null) {
            userNameText.setText(SolbeTiaApplication.getInstance().getUserModel().name);
            ImageLoader2.loadAvatar(activityReference, SolbeTiaApplication.getInstance().getUserModel().avatar_url, avatarView);
            currentLevel = SolbeTiaApplication.getInstance().getUserModel().level;
        }

        viewPager.setPageTransformer(true, new ScaleInTransformer());
        // Retains up to seven pages on either side of the current one, so swiping across the level
        // pages does not destroy and recreate them.
        viewPager.setOffscreenPageLimit(7);

        backButton.setOnClickListener(this);
        actionText.setOnClickListener(this);
        lookAtText.setOnClickListener(this);

        // Runs only after every view field above is bound, since both refresh steps write into
        // them.
        refresh();
    }

    /**
     * Refresh privilege list and level progress
     */
    private void refresh() {
        // Order matters: showPrivileges fills levelUpgradeAmounts, and updateLevelProgress returns
        // early while that array is null or empty.
        showPrivileges(MarketDataService.getInstance().getUserLevels());
        updateLevelProgress(SolbeTiaApplication.getInstance().getUserModel());
    }

    /**
     * Format amount number: use 万 unit when >= 万元
     *
     * @param value amount value
     * @return formatted string
     */
    private String formatAmount(double value) {
        // Uses whole-number scale; this form is used for the threshold shown after the slash.
        return formatAmountWithScale(value, 0);
    }

    /**
     * Format amount number with decimal scale: use 万 unit when >= 万元
     *
     * @param value amount value
     * @param scale decimal scale
     * @return formatted string
     */
    private String formatAmountWithScale(double value, int scale) {
        // Values of 10000 or more, of either sign, are divided by 10000 and given the ten-thousand
        // unit. For example, 25000 at scale 1 becomes 2.5 plus the unit, while 800 stays 800 with
        // no unit.
        if (Math.abs(value) >= 10000) {
            return formatNumericString(NumberFormatUtil.formatDecimal(scale, value / 10000)) + tenThousandUnit;
        }
        return formatNumericString(NumberFormatUtil.formatDecimal(scale, value));
    }

    /**
     * Reformat a numeric string with at most one decimal place
     *
     * @param numericString numeric string
     * @return formatted string
     */
    private String formatNumericString(String numericString) {
        return formatDecimal(NumberUtils.toDouble(numericString));
    }

    /**
     * Format decimal number with at most one decimal place
     *
     * @param value number value
     * @return formatted string
     */
    private String formatDecimal(double value) {
        // The # digits drop trailing zeros, so 3.0 prints as 3. Extra decimals are rounded by
        // DecimalFormat's default half-even mode, so 3.25 prints as 3.2.
        DecimalFormat formatter = new DecimalFormat("#.#");
        return formatter.format(value);
    }

    /**
     * Build the VIP privilege pages
     *
     * @param userLevelsBeans level configuration
     */
    private void showPrivileges(List<UserLevelsBean> userLevelsBeans) {
        Drawable selectedBackground = SkinManager.getSkinDrawable(activity, R.drawable.my_lv_privilege_item_light_skin);
        Drawable unselectedBackground = SkinManager.getSkinDrawable(activity, R.drawable.my_lv_privilege_item_gray_skin);

        // The list is cleared before the empty check, so a null or empty configuration leaves no
        // page views and leaves levelUpgradeAmounts as it was.
        pageViews.clear();

        boolean isNotchScreen = DensityUtils.isNotchScreen();
        // Extra top padding, applied to each page only on notch screens.
        int paddingTop = DensityUtils.dp2px(20f);

        if (userLevelsBeans == null || userLevelsBeans.size() <= 0) {
            return;
        }
        levelUpgradeAmounts = new int[userLevelsBeans.size()];

        // i runs from 1 so that it equals the level number shown on the page; entries are read at
        // i - 1.
        for (int i = 1; i <= userLevelsBeans.size(); i++) {
            UserLevelsBean userLevelsBean = userLevelsBeans.get(i - 1);
            // Level i's starting volume goes to index i - 1, building the threshold table used by
            // updateLevelProgress.
            levelUpgradeAmounts[i - 1] = userLevelsBean.realmGet$trade_amount_begin();

            // The page is inflated without a parent and is attached later by the pager adapter.
            // Below it, level 7 and up shows a fixed literal instead of the deposit cap, level 5
            // and up shows the unlimited text for messaging, and only the page matching
            // currentLevel gets the my-privilege label.
            View pageView = LayoutInflater.from(activity).inflate(R.layout.my_lv_privilege_item, null);

            ((TextView) pageView.findViewById(R.id.tv_my_level)).setText(String.valueOf(i));
            ((TextView) pageView.findViewById(R.id.tv_loss_limit))
                    .setText(usdSymbol + userLevelsBean.realmGet$advance_bonus());
            ((TextView) pageView.findViewById(R.id.tv_recharge_limit))
                    .setText(i >= 7 ? "定制" : usdSymbol + userLevelsBean.realmGet$max_deposit());
            ((TextView) pageView.findViewById(R.id.tv_p2p_limit))
                    .setText(i >= 5 ? unlimitedText : userLevelsBean.realmGet$message_users() + personText);
            ((TextView) pageView.findViewById(R.id.tv_withdrawal_speed))
                    .setText(formatWithdrawSpeed(i, userLevelsBean.realmGet$withdraw_daily()));
            ((TextView) pageView.findViewById(R.id.tv_serve))
                    .setText(serviceType(i, userLevelsBean.realmGet$customer_service()));
            ((TextView) pageView.findViewById(R.id.tv_privilege))
                    .setText(i == currentLevel ? myPrivilegeText : privilegeText);
            ((TextView) pageView.findViewById(R.id.tv_reset))
                    .setText(userLevelsBean.realmGet$reset_account() ? "开启" : "关闭");
            // The chat view is shown only when the level's chat_color flag is set.
            pageView.findViewById(R.id.chat_view).setVisibility(userLevelsBean.realmGet$chat_color() ? View.VISIBLE : View.GONE);

            if (isNotchScreen) {
                pageView.setPadding(0, paddingTop, 0, 0);
            }

            // Only the page of currentLevel gets the highlighted background; both drawables are
            // loaded once, before the loop.
            pageView.setBackground(i == currentLevel ? selectedBackground : unselectedBackground);
            pageViews.add(pageView);
        }
        viewPager.setAdapter(new ViewPagerAdapter<>(pageViews));
        viewPager.setPageMargin(DensityUtils.dp2px(17f));
        // Clamped to the number of levels, so a level above the configured maximum opens the last
        // page; for example, level 9 with 7 entries selects index 6.
        int lv = Math.min(currentLevel, userLevelsBeans.size());
        viewPager.setCurrentItem(lv - 1);
    }

    /**
     * Refresh VIP detail data
     *
     * @param userModel user information
     */
    private void updateLevelProgress(UserModel userModel) {

        // Needs both a user and the threshold table; if either is missing, the progress area keeps
        // its current contents.
        if (userModel == null || levelUpgradeAmounts == null || levelUpgradeAmounts.length <= 0) {
            return;
        }
        // Reads the currentLevel field, not userModel.level; loadUserDetail sets both to the same
        // value before calling here.
        levelText.setText(String.valueOf(currentLevel));
        lv7Icon.setVisibility(currentLevel >= 7 ? View.VISIBLE : View.GONE);
        levelBorder.setVisibility(currentLevel < 7 ? View.VISIBLE : View.GONE);

        // The expiry line is rewritten only when the user has one; otherwise the previous text
        // stays.
        if (StringUtils.isNotBlank(userModel.level_until)) {
            untilText.setText(NumberFormatUtil.formatOrDash(validUntilLabel + userModel.level_until));
        }

        // Level 4 and above are measured by monthly volume, and lower levels by the accumulated
        // trade_amount.
        double currentAmount = currentLevel >= 4 ? userModel.month_trade_amount : userModel.trade_amount;
        transactionVolumeText.setText(tradingVolumeLabel + formatAmountWithScale(currentAmount, 1));

        // For levels below 7 this reads the threshold of the next level (entry currentLevel is
        // level currentLevel+1). At 7 or above it reads level 7's own threshold. The index is
        // capped at the last entry of the array.
        int upgradeIndex = Math.min(currentLevel >= 7 ? 6 : currentLevel, levelUpgradeAmounts.length - 1);
        double nextLevelAmount = levelUpgradeAmounts[upgradeIndex];
        // Threshold needed to keep the current level. It stays 0 below level 5, so the keep-level
        // branch below can fire there only for a negative volume.
        double newNextLevelAmount = 0;
        if (currentLevel >= 5) {
            // Level 5 or 6 reads its own entry threshold at index currentLevel - 1; level 7 and up
            // reads index 6, the same value as nextLevelAmount.
            newNextLevelAmount = levelUpgradeAmounts[Math.min(currentLevel < 7 ? currentLevel - 1 : 6, levelUpgradeAmounts.length - 1)];
        }

        // Keep-level case. For example, at level 5 with a level-5 threshold of 500000 and a
        // monthly volume of 300000, it shows a target of 50 and a shortfall of 20, both with the
        // ten-thousand unit.
        if (currentAmount < newNextLevelAmount) {
            totalVolumeText.setText("/" + formatAmount(newNextLevelAmount));
            upgradeButton.setText(protectLevelLabel);
            upgradeNeedText.setText("距保级成功还差" + formatAmountWithScale(newNextLevelAmount - currentAmount, 1));

        } else {
            // Otherwise the target is the next level's threshold; at level 7 and up nothing higher
            // exists, so the fixed success text replaces the shortfall.
            totalVolumeText.setText("/" + formatAmount(nextLevelAmount));
            if (currentLevel >= 7) {
                upgradeButton.setText(protectLevelLabel);
                upgradeNeedText.setText("保级成功");
            } else {
                upgradeButton.setText(upgradeLabel);
                upgradeNeedText.setText("距下一级还需" + formatAmountWithScale(nextLevelAmount - currentAmount, 1));
            }
        }

        // Ratio of the volume to whichever target is shown; for example, 300000 of 500000 gives
        // 0.6. A volume above the target is capped at 1 so the bar never overfills.
        double progress = MathUtils.divide(currentAmount, currentAmount < newNextLevelAmount ? newNextLevelAmount : nextLevelAmount);
        if (progress > 1) progress = 1;

        // From level 4 the bar shows a single step between two end labels. While keeping the
        // level, the icon goes on the right label (previous level to current); otherwise it goes
        // on the left label (current level to next).
        if (currentLevel >= 4) { //LV4-LV7
            lv2Text.setVisibility(View.INVISIBLE);
            lv3Text.setVisibility(View.INVISIBLE);

            if (currentAmount < newNextLevelAmount || currentLevel >= 7) {
                lv4Text.setCompoundDrawables(upgradeIcon, null, null, null);
                lv4Text.setTextColor(selectedColor);
                lv1Text.setText(String.valueOf(currentLevel - 1));
                lv4Text.setText(String.valueOf(currentLevel));
            } else {
                lv1Text.setCompoundDrawables(upgradeIcon, null, null, null);
                lv1Text.setTextColor(selectedColor);
                lv1Text.setText(String.valueOf(currentLevel));
                lv4Text.setText(String.valueOf(currentLevel + 1));
            }
            // The ratio is scaled by 100, so a ratio of 0.6 sets the bar to 60.
            levelProgressBar.setProgress((int) (progress * 100));
        } else { // LV1-LV4
            lv2Text.setVisibility(View.VISIBLE);
            lv3Text.setVisibility(View.VISIBLE);
            lv1Text.setText(String.valueOf(1));
            lv2Text.setText(String.valueOf(2));
            lv3Text.setText(String.valueOf(3));
            lv4Text.setText(String.valueOf(4));
            // Levels 1 to 3 split the bar into thirds of about 33.3 each. Level n fills n - 1 full
            // thirds plus its ratio of the next; for example, level 2 at 0.5 gives about 50 after
            // truncation to int. A level below 1 sets neither an icon nor a bar value.
            double base = MathUtils.divide(100, 3);
            if (currentLevel == 1) {
                lv1Text.setCompoundDrawables(upgradeIcon, null, null, null);
                lv1Text.setTextColor(selectedColor);
                levelProgressBar.setProgress((int) MathUtils.multiply(progress, base));
            } else if (currentLevel == 2) {
                lv2Text.setCompoundDrawables(upgradeIcon, null, null, null);
                lv2Text.setTextColor(selectedColor);
                levelProgressBar.setProgress((int) MathUtils.multiply(progress + 1, base));
            } else if (currentLevel == 3) {
                lv3Text.setCompoundDrawables(upgradeIcon, null, null, null);
                lv3Text.setTextColor(selectedColor);
                levelProgressBar.setProgress((int) MathUtils.multiply(progress + 2, base));
            }
        }
    }

    /**
     * Format withdrawal speed
     *
     * @param level user level
     * @param daily withdraw daily interval
     * @return withdrawal speed
     */
    private String formatWithdrawSpeed(int level, String daily) {
        // Stays null when the configuration gives no interval, which selects the per-level default
        // below.
        String text = null;
        if (!TextUtils.isEmpty(daily)) {
            // Strips the unit letter. A value containing h loses every h, so 24h becomes 24; any
            // other value has its d letters removed, so 2d becomes 2.
            if (daily.contains("h")) {
                text = daily.replace("h", "");
            } else {
                text = daily.replace("d", "");
            }
        }
        // Level 7 and up places the number between the workday text and the hour unit; lower
        // levels put the number first, followed by the count unit and the workday text. The
        // defaults are 3 from level 7 up, 1 for levels 5 and 6, 2 for level 4 and 3 below that.
        if (level >= 7) {
            return workdayText + (text == null ? "3" : text) + hourUnit;
        } else if (level == 6 || level == 5) {
            return (text == null ? "1" : text) + geUnitText + workdayText;
        } else if (level == 4) {
            return (text == null ? "2" : text) + geUnitText + workdayText;
        } else {
            return (text == null ? "3" : text) + geUnitText + workdayText;
        }
    }

    /**
     * Get customer service type
     *
     * @param level user level
     * @param customerService customer service level
     * @return customer service
     */
    private String serviceType(int level, String customerService) {
        // Level 7 and up gets assigned service whatever the configured value; below that, any
        // value containing senior selects senior service.
        if (level >= 7) {
            return assignedServiceText;
        } else if (customerService.contains("senior")) {
            return seniorServiceText;
        } else {
            return commonServiceText;
        }
    }

    /**
     * 加载最新用户信息
     */
    public void loadUserDetail() {
        // Runs only for a cached user with a non-empty token; the returned Call is kept for
        // release.
        if (SolbeTiaApplication.getInstance().getUserModel() != null &&
                !TextUtils.isEmpty(SolbeTiaApplication.getInstance().getUserModel().authentication_token)) {
            userDetailCall = UserApi.getUserDetail(SolbeTiaApplication.getInstance().getUserModel().authentication_token,
                    new ResponseCallback<UserDetailModel>() {
                        @Override
                        public void onResp(UserDetailModel userDetailModel, HeaderModel headerModel) {
                            // Drops the response once the activity is finishing, so the views of a
                            // closing screen are not touched.
                            if (activity.isFinishing()) {
                                return;
                            }
                            if (headerModel.success && userDetailModel != null && userDetailModel.user != null) {
                                // currentLevel takes the server value even when nothing else
                                // changed, and the click handler passes that value on.
                                currentLevel = userDetailModel.user.level;
                                UserModel currentUser = SolbeTiaApplication.getInstance().getUserModel();
                                // Only level and total trade amount are compared with the cached
                                // user. When either differs, four fields are copied into the
                                // UserModel held by the application.
                                if (userDetailModel.user.level != currentUser.level ||
                                        userDetailModel.user.trade_amount != currentUser.trade_amount) {
                                    currentUser.level = userDetailModel.user.level;
                                    currentUser.level_until = userDetailModel.user.level_until;
                                    currentUser.trade_amount = userDetailModel.user.trade_amount;
                                    currentUser.month_trade_amount = userDetailModel.user.month_trade_amount;
                                    // Only the pager position and the progress area are updated
                                    // here; the privilege pages keep the highlight and labels
                                    // built for the earlier level.
                                    viewPager.setCurrentItem(currentLevel >= 7 ? 6 : currentLevel - 1);
                                    updateLevelProgress(userDetailModel.user);
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_top_left:
                activity.finish();
                break;
            case R.id.tv_top_right:
                Intent rules = new Intent(activity, VipRuleActivity.class);
                // Passes the threshold table, which is null if no level configuration was loaded.
                rules.putExtra("upgradeAmounts", levelUpgradeAmounts);
                activity.startActivity(rules);
                break;
            case R.id.tv_look_at:
                Intent tradeRecord = new Intent(activity, NewTransactionRecordActivity.class);
                // Gives the record screen the level currently held by the panel.
                tradeRecord.putExtra("KEY_INTENT_LEVEL", currentLevel);
                activity.startActivity(tradeRecord);
                break;
        }
    }

    /**
     * Cancel network requests, prevent memory leaks
     */
    public void release() {
        // Cancels a pending user-detail request, then clears the activity reference; the panel is
        // not usable after this.
        if (userDetailCall != null && !userDetailCall.isCanceled()) {
            userDetailCall.cancel();
        }
        activity = null;
    }
}
