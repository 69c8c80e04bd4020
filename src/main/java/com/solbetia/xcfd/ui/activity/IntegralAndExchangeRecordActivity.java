/*
 * Shows one of two paged lists, chosen by the title passed to start(): the user's points
 * transactions or their points-exchange coupon records. The title string is also the mode switch:
 * setTitle stores it in recordType, and generateAdapter picks JifenAdapter or CouponsAdapter from
 * it. initData and initNet branch on it again to add the points header, empty view and rules link,
 * and to call the matching API. Each response callback stops refreshing and drops the result if
 * the activity is finishing or the header reports failure; otherwise it hands the items, hasMore
 * and page to the active adapter. onRelease cancels whichever requests were started.
 */
package com.solbetia.xcfd.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.topholdlib.ui.view.CommonShapeButton;
import com.solbetia.app.ApiUrls;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.model.CouponsModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.JifenTransactionModel;
import com.solbetia.xcfd.model.UserDetailModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.CouponApi;
import com.solbetia.xcfd.net.api.TransactionApi;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.ListUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

public class IntegralAndExchangeRecordActivity extends SkinBaseRecycleActivity {
    private String recordType;
    private Call<CouponsModel> couponsCall;
    private Call<JifenTransactionModel> jifenCall;
    private Call<UserDetailModel> userDetailCall;

    protected CommonShapeButton signInButton;
    protected TextView tvIntegralAll;
    private int redSkinColor;
    private int txt333SkinColor;
    private View headView;
    private String integralRecordTitle;
    private String integralText;
    private CouponsAdapter couponsAdapter;//兑换记录
    private JifenAdapter jifenAdapter;//积分流水
    private View emptyView;

    /**
     * The title travels as the record_type extra and is compared with the integral_record string
     * to choose the mode. Only that exact text gives the points list; any other value gives the
     * exchange list.
     */
    public static void start(Activity activity,String title) {
        Intent intent = new Intent(activity, IntegralAndExchangeRecordActivity.class);
        intent.putExtra("record_type",title);
        activity.startActivity(intent);
    }

    @Override
    public CharSequence setTitle() {
        // Reading the extra here fills recordType, which generateAdapter, initData and initNet all
        // compare against.
        recordType = getIntent().getStringExtra("record_type");
        return recordType;
    }


    @Override
    protected BaseRecyclerAdapter generateAdapter() {
        // Compares with the resource string directly rather than the integralRecordTitle field,
        // which is assigned only in initData. Only one of jifenAdapter or couponsAdapter is ever
        // created, so the other stays null.
        if (StringUtils.equals(getString(R.string.integral_record), recordType)) {
            return jifenAdapter = new JifenAdapter(this, null, R.layout.item_integral_record);
        } else {
            couponsAdapter = new CouponsAdapter(this, null, R.layout.item_exchange_record);
            couponsAdapter.setDefEmptyViewText(getString(R.string.no_exchange_record));
            return couponsAdapter;
        }
    }

    @Override
    public void initData() {
        super.initData();
        integralText = getString(R.string.integral);
        integralRecordTitle = getString(R.string.integral_record);
        // The rules link text is set in both modes, but the view is made visible only in points
        // mode below.
        tvTopRight.setText(getString(R.string.rules));

        // Skin-aware colors cached once for JifenAdapter: red for zero or positive amounts, the
        // 333 text color for negative ones.
        redSkinColor = SkinManager.getSkinColor(mContext, R.color.red_skin);
        txt333SkinColor = SkinManager.getSkinColor(mContext, R.color.txt_333_skin);

        if (StringUtils.equals(integralRecordTitle, recordType)) {
            tvTopRight.setVisibility(View.VISIBLE);
            tvTopRight.setOnClickListener(v -> {
                // Opens the points rules page at baseUrl plus "jifen", titled with the link's own
                // text, and slides the new screen in from the right.
                ActivityIntroPage.start(mContext, ApiUrls.baseUrl + "jifen",
                        tvTopRight.getText().toString());
                overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
            });
            // The total-points header starts hidden and is shown only by userDetailCallback, when
            // the user has more than zero points.
            headView = addHeadLayout(R.layout.integral_record_head);
            headView.setVisibility(View.GONE);
            tvIntegralAll = headView.findViewById(R.id.tv_integral_all);

            // Inflated without attaching to recyclerView; it is handed to jifenAdapter only when
            // the first page comes back empty. Its button just closes this screen.
            emptyView = LayoutInflater.from(this).inflate(R.layout.integral_record_empty, recyclerView, false);
            signInButton = emptyView.findViewById(R.id.signed_in_at_once);
            signInButton.setOnClickListener(v -> finish());

            //获取用户总积分
            if (getCurrentUser() != null && StringUtils.isNotBlank(getCurrentUser().authentication_token))
                userDetailCall = UserApi.getUserDetail(getCurrentUser().authentication_token, userDetailCallback);
        }

        autoRefresh();
    }

    @Override
    public void initNet() {
        if (getCurrentUser() == null)
            return;
        // Both endpoints receive the inherited params map, so any paging values the base class
        // keeps in it apply to whichever list is active.
        if (StringUtils.equals(integralRecordTitle, recordType)) {
            //积分流水接口
            jifenCall = TransactionApi.fetchJifenTransactions(getCurrentUser().authentication_token,params, jifenCallback);
        } else {
            //兑换记录接口
            couponsCall = CouponApi.listPointsCoupons(getCurrentUser().authentication_token,params,couponsCallback);
        }
    }

    ResponseCallback<CouponsModel> couponsCallback = new ResponseCallback<CouponsModel>() {
        @Override
        public void onResp(CouponsModel resBody, HeaderModel headModel) {
            handleCoupons(resBody,headModel);
        }

        public void handleCoupons(CouponsModel resBody, HeaderModel headModel) {
            if (isFinishing())
                return;

            //停止刷新
            stopRefreshing();

            // stopRefreshing runs before this check, so refreshing ends on failure too; a failed
            // response leaves the adapter's current data untouched.
            if (!headModel.success) {
                return;
            }

            // The assignment stores the server's page number in the inherited page field while
            // also passing it, with hasMore, to setData.
            couponsAdapter.setData(resBody.coupons, headModel.hasMore, page = headModel.page);
        }
    };

    ResponseCallback<JifenTransactionModel> jifenCallback = new ResponseCallback<JifenTransactionModel>() {
        @Override
        public void onResp(JifenTransactionModel resBody, HeaderModel headModel) {
            handleJifen(resBody,headModel);
        }

        public void handleJifen(JifenTransactionModel resBody, HeaderModel headModel) {
            if (isFinishing())
                return;

            //停止刷新
            stopRefreshing();

            if (!headModel.success) {
                return;
            }

            // The custom empty view with the button replaces the default only when the first page
            // is empty. For example, page 1 with zero transactions sets it, but page 3 with zero
            // does not.
            if (headModel.page == 1 && ListUtils.isEmpty(resBody.jifen_transactions)) {
                jifenAdapter.setEmptyView(emptyView);
            }
            jifenAdapter.setData(resBody.jifen_transactions, headModel.hasMore, page = headModel.page);
        }
    };

    ResponseCallback<UserDetailModel> userDetailCallback = new ResponseCallback<UserDetailModel>() {
        @Override
        public void onResp(UserDetailModel resBody, HeaderModel headModel) {
            handleUserDetail(resBody,headModel);
        }

        public void handleUserDetail(UserDetailModel resBody, HeaderModel headModel) {
            if (isFinishing())
                return;

            // A missing user, or a total of zero or less, leaves the header hidden, so it never
            // shows a 0 total.
            if (resBody != null && resBody.user != null && resBody.user.jifen > 0) {
                headView.setVisibility(View.VISIBLE);
                tvIntegralAll.setText(String.valueOf(resBody.user.jifen));
            }
        }
    };

    /**
     * 兑换记录adapter
     */
    private  class CouponsAdapter extends BaseRecyclerAdapter {

        CouponsAdapter(Context context, List<CouponsModel.CouponsBean> mData, int layoutId) {
            super(context, mData, layoutId);
        }

        /**
         * Captured when the adapter is built; each created_at is compared with this date's year to
         * decide whether the year is printed.
         */
        private Date lastViewDate = new Date();
        @Override
        public void onBindHolder(BaseViewHolder holder, int position, Object item, Object model) {
            CouponsModel.CouponsBean data = (CouponsModel.CouponsBean) item;
            ImageView couponView = (ImageView) holder.getView(R.id.coupons);
            couponView.setImageResource(getCouponIcon(data.category));
            if (StringUtils.isNotBlank(data.category_name)) {
                // Category 1 is shown as a percentage: every % is removed from the name, then the
                // amount and a single trailing % are appended. Other categories show the name,
                // then "$", then the amount.
                if (data.category == 1) {
                        holder.setText(R.id.tv_type, NumberFormatUtil.formatOrDash(data.category_name.replace("%","")
                                + String.valueOf(data.amount) + "%"));
                } else {
                    holder.setText(R.id.tv_type, NumberFormatUtil.formatOrDash(data.category_name
                            + "$" + String.valueOf(data.amount)));
                }
            }else {
                // A blank category name shows a dash placeholder instead of calling formatOrDash.
                holder.setText(R.id.tv_type, "- -");
            }
            if (StringUtils.isNotBlank(data.created_at)) {
                try {

                    // created_at is parsed as ISO 8601 with a time zone; a value that fails to
                    // parse is skipped without setting the time text.
                    Date createAtDate = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(data.created_at);
                    String format = "yyyy-MM-dd HH:mm:ss";
                    // Records from the same year as lastViewDate drop the year (MM-dd HH:mm:ss);
                    // records from any other year keep the full yyyy-MM-dd form.
                    if (DateTimeHelper.isSameYear(lastViewDate,createAtDate)){
                        format = "MM-dd HH:mm:ss";
                    }
                    holder.setText(R.id.tv_exchange_time,DateTimeHelper.formatDate(createAtDate, format));
                } catch (ParseException ignored) {
                }
            } else {
                holder.setText(R.id.tv_exchange_time, "--");
            }
            // The points value is joined with the localized integral label before formatting.
            holder.setText(R.id.tv_integral, NumberFormatUtil.formatOrDash((data.points + integralText)));
        }
    }

    /**
     * 积分流水adapter
     */
    private class JifenAdapter extends BaseRecyclerAdapter {

        JifenAdapter(Context context, List<JifenTransactionModel.JifenTransactionsBean> mData, int layoutId) {
            super(context, mData, layoutId);
        }

        /**
         * Same year check as in CouponsAdapter, using this adapter's creation time.
         */
        private Date lastViewDate = new Date();
        @Override
        public void onBindHolder(BaseViewHolder holder, int position, Object item, Object model) {
            JifenTransactionModel.JifenTransactionsBean data = (JifenTransactionModel.JifenTransactionsBean) item;
            holder.setText(R.id.tv_type, data.category_name);
            if (StringUtils.isNotBlank(data.created_at)) {
                try {
                    Date createAtDate = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.parse(data.created_at);
                    String format = "yyyy-MM-dd HH:mm:ss";
                    if (DateTimeHelper.isSameYear(lastViewDate,createAtDate)){
                        format = "MM-dd HH:mm:ss";
                    }
                    holder.setText(R.id.tv_time,DateTimeHelper.formatDate(createAtDate, format));
                } catch (ParseException ignored) {
                }
            } else {
                holder.setText(R.id.tv_time, "--");
            }
            holder.setText(R.id.tv_integral, formatPoints(data.value));
            // Negative values use the 333 text color; zero and positive values use red.
            holder.setTextColor(R.id.tv_integral,data.value < 0 ? txt333SkinColor : redSkinColor);
        }
        /**
         * Writes the sign, a space and the magnitude: 20 gives "+ 20", -15 gives "- 15", and 0
         * counts as positive, giving "+ 0".
         */
        private String formatPoints(int value) {
            if (value >= 0) {
                return "+ " + value;
            } else {
                return "- " + Math.abs(value);
            }
        }
    }

    /**
     * Categories 0 and 2 each have their own icon; every other value, including 1 (the percentage
     * kind), gets the third icon.
     */
    public int getCouponIcon(int category) {
        if (category == 0) {
            return R.drawable.record_ico_rcoupon_zengjin;
        } else if (category == 2) {
            return R.drawable.record_ico_rcoupon_qukuan;
        } else{
            return R.drawable.record_ico_rcoupon_chongzhi;
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Only one of jifenCall or couponsCall is ever made, and userDetailCall only in points
        // mode with a token, so each is null-checked before cancelling.
        if (jifenCall != null)
            jifenCall.cancel();
        if (userDetailCall != null)
            userDetailCall.cancel();
        if (couponsCall != null)
            couponsCall.cancel();
    }
}
