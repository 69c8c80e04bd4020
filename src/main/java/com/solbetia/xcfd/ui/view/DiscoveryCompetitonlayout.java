/*
 * Shows the top entries of a trading competition as a horizontal strip, each with a rank badge,
 * return rate, name and avatar. loadCompetitionUsers sends a request through TradingCompetitionApi
 * with cached paging params. The callback keeps the first user and fills or refreshes a
 * CompetitionAdapter. The "more" button uses that first user's competition id to open
 * CompetitionInfoActivity, and tapping an item opens TradeAnalyzeActivity for that user. The
 * context must be an Activity because the callback and the item click cast it to one.
 */
package com.solbetia.xcfd.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.TradingCompetitionApi;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.TradingCompetitionUserModel;
import com.solbetia.xcfd.ui.activity.CompetitionInfoActivity;
import com.solbetia.xcfd.ui.activity.TradeAnalyzeActivity;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.PageParams;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class DiscoveryCompetitonlayout extends FrameLayout {

    Context context;

    protected RecyclerView recyclerView;

    protected TextView moreButton;

    private CompetitionAdapter adapter;

    /**
     * Paging params built on the first load and reused by every later load.
     */
    private Map<String, Object> params;

    /**
     * Last call sent, kept so cancelRequest and detaching can cancel it.
     */
    private Call<ListsModel.TradingCompetitionUserList> request;

    /**
     * First user of the latest non-empty response; null until then, and the more button does
     * nothing while it is null.
     */
    private TradingCompetitionUserModel topUser;

    public DiscoveryCompetitonlayout(@NonNull Context context) {
        this(context, null);
    }

    public DiscoveryCompetitonlayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoveryCompetitonlayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.discovery_competiton_layout,this);

        moreButton = (TextView) findViewById(R.id.tv_competition_more);
        recyclerView = (RecyclerView) findViewById(R.id.competiton_recycler_view);
        // Horizontal list; bindItem sizes each item to a third of the list's width.
        recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        recyclerView.setHasFixedSize(true);

        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first successful load there is no competition id to open, so the tap
                // is ignored.
                if (topUser == null) return;
                Intent intent = new Intent(context,CompetitionInfoActivity.class);
                intent.putExtra("id",topUser.trading_competition_id);
                context.startActivity(intent);
            }
        });

    }

    public void loadCompetitionUsers() {
        if (params == null) {
            // Built only once with buildPage(1, 3); repeated loads send the same params object.
            params = PageParams.getInstance().buildPage(1,3);
        }
        // Each call replaces the stored request, so only the newest one can be cancelled.
        request = TradingCompetitionApi.listCompetitionUsers(params,callback);
    }

    public void cancelRequest() {
        if (request != null) {
            request.cancel();
        }
    }

    ResponseCallback<ListsModel.TradingCompetitionUserList> callback = new ResponseCallback<ListsModel.TradingCompetitionUserList>() {
        @Override
        public void onResp(ListsModel.TradingCompetitionUserList tradingCompetitionUserList, HeaderModel meta) {
            handleCompetitions(tradingCompetitionUserList,meta);
        }

        public void handleCompetitions(ListsModel.TradingCompetitionUserList list, HeaderModel models) {
            // Ignores responses that arrive after the hosting Activity has begun finishing.
            if (context == null || ((Activity) context).isFinishing()) {
                return;
            }

            // A response with no users hides the whole section.
            if (list == null || list.trading_competition_users == null || list.trading_competition_users.size() <= 0) {
                setVisibility(GONE);
                return;
            }

            // The first user supplies the competition id that the more button opens.
            topUser = list.trading_competition_users.get(0);

            setVisibility(VISIBLE);

            // The adapter is created and attached on the first response; later responses only swap
            // its data.
            if (adapter == null) {
                adapter = new CompetitionAdapter(context,list.trading_competition_users,R.layout.discovery_competiton_item);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setData(list.trading_competition_users);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelRequest();
    }



    private class CompetitionAdapter extends BaseRecyclerAdapter<TradingCompetitionUserModel> {

        CompetitionAdapter(Context context, List<TradingCompetitionUserModel> items, int layoutId) {
            super(context, items, layoutId);
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, TradingCompetitionUserModel item, Object payload) {
            bindItem(holder,position,item,payload);
        }

        public void bindItem(BaseViewHolder holder, int position, TradingCompetitionUserModel model, Object payload) {
            // Width is a third of the list's current width, e.g. 1080 px gives 360 px, so three
            // items fill the strip; it comes out as 0 if the list has not been laid out yet.
            holder.itemView.getLayoutParams().width = recyclerView.getWidth() / 3;
            ((ImageView)holder.getView(R.id.competition_rank)).setImageResource(rankIcon(position));
            holder.setText(R.id.tv_competition_user_rate, NumberFormatUtil.formatPercentFixed(2,model.trading_value));
            // A missing user shows "- -" as the name and passes a null avatar URL to the loader.
            holder.setText(R.id.tv_competition_user_name,model.user != null ? model.user.name : "- -");

            ImageLoader2.loadAvatar((Context) context,model.user != null ? model.user.avatar_url : null,(ImageView) holder.getView(R.id.circle_image_view));

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a user id there is no one to open, so the tap does nothing.
                    if (model.user == null || TextUtils.isEmpty(model.user.id)) return;
                    if (context == null) return;
                    TradeAnalyzeActivity.start((Activity)context,model.user.id, String.valueOf(4),0);
                }
            });
        }

        /**
         * Positions 0 and 1 get their own badges; position 2 and every later position share the
         * third badge.
         */
        private int rankIcon(int position) {
            if (position == 0) {
                return R.drawable.sig_ico_nm_01;
            } else if (position == 1) {
                return R.drawable.sig_ico_nm_02;
            } else {
                return R.drawable.sig_ico_nm_03;
            }
        }

    }

}
