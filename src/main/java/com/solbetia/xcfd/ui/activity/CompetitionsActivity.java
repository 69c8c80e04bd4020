/*
 * Lists trading competitions grouped into not-started, underway and over sections, each led by one
 * head row. initData loads the labels and calls autoRefresh; initNet sends the list request with
 * the inherited params, and its callback stores the page, sets the adapter's has-more flag and
 * hands over a rebuilt list. Section lists live across pages, so later pages add to their sections
 * while page 1 starts them over. Tapping a competition row opens CompetitionInfoActivity with its
 * title, id and state.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.adapter.commonAdapter.MultiTypeAdapter;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.TradingCompetitionApi;
import com.solbetia.xcfd.model.CompetitionEntity;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.TradingCompetitionModel;
import com.solbetia.xcfd.ui.widget.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * @package com.solbetia.xcfd.ui.activity
 * @Description: 大赛列表页
 */
public class CompetitionsActivity extends BaseRecycleActivity {

    private String timeLabel;
    private String toLabel;

    private Call<ListsModel.CompetitionsList> listCall;
    /**
     * The adapter is built on this instance; buildEntities clears and refills it and returns that
     * same list.
     */
    private List<CompetitionEntity> allEntities = new ArrayList<>();
    /**
     * Per-state sections kept between pages so a later page appends under the right head.
     */
    private List<CompetitionEntity> notStartedEntities = new ArrayList<>();
    private List<CompetitionEntity> underwayEntities = new ArrayList<>();
    private List<CompetitionEntity> overEntities = new ArrayList<>();
    private CompetitionListAdapter adapter;
    private String notStartedText;
    private String underwayText;
    private String overText;

    private ResponseCallback<ListsModel.CompetitionsList> listCallback = new ResponseCallback<ListsModel.CompetitionsList>() {
        @Override
        public void onResp(ListsModel.CompetitionsList data, HeaderModel headerModel) {
            handleResponse(data, headerModel);
        }

        public void handleResponse(ListsModel.CompetitionsList data, HeaderModel headerModel) {
            if (isFinishing()) {
                return;
            }
            // Refreshing stops before the success check, so it also stops on failure.
            stopRefreshing();

            if (!headerModel.success) {
                return;
            }
            // The server's page number decides in buildEntities whether the sections are reset.
            page = headerModel.page;
            adapter.setHasMore(headerModel.hasMore);
            adapter.setData(buildEntities(headerModel.page, data.trading_competitions));
        }
    };

    @Override
    public CharSequence setTitle() {
        return getString(R.string.competition_activity);
    }

    @Override
    protected BaseRecyclerAdapter generateAdapter() {
        adapter = new CompetitionListAdapter(this, allEntities);
        adapter.setOnItemClickListener(this::onItemClick);
        return adapter;
    }

    private void onItemClick(BaseViewHolder helper, int i, CompetitionEntity competitionEntity) {
        // Only rows that carry a competition open the detail screen.
        if (competitionEntity.competition != null) {
            final Intent intent = new Intent(this, CompetitionInfoActivity.class);
            intent.putExtra("title", competitionEntity.competition.title);
            intent.putExtra("id", competitionEntity.competition.id);
            // The state is passed on; the detail screen treats -1 as ended.
            intent.putExtra("state", competitionEntity.competition.state);
            startActivity(intent);
        }
    }

    @Override
    public void initData() {
        notStartedText = getString(R.string.not_started);
        underwayText = getString(R.string.underway);
        overText = getString(R.string.is_over);
        toLabel = getString(R.string.to);
        timeLabel = getString(R.string.competition_time);
        recyclerView.addItemDecoration(new DividerDecoration());
        autoRefresh();
    }

    @Override
    public void initNet() {
        listCall = TradingCompetitionApi.listCompetitions(params, listCallback);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (listCall != null) listCall.cancel();
    }

    /**
     * Rebuilds the flat list from the sections. For example, page 1 with states [1, 0, 1] gives
     * not-started [head, c2] and underway [head, c1, c3], so the list is head, c2, head, c1, c3;
     * page 2 with [-1] adds over [head, c4] after them.
     */
    private List<CompetitionEntity> buildEntities(int page, List<TradingCompetitionModel> competitions) {
        allEntities.clear();
        if (page == 1) {
            notStartedEntities.clear();
            underwayEntities.clear();
            overEntities.clear();
        }

        // view types: 1 = section head, 0 = competition item; states: 0 = not started, 1 = underway, -1 = over
        if (competitions != null && competitions.size() > 0) {
            for (TradingCompetitionModel competition : competitions) {
                if (competition.state == 0) {
                    // A head is added only while its section is empty, so each section gets one
                    // head across all pages.
                    if (notStartedEntities.isEmpty()) {
                        notStartedEntities.add(new CompetitionEntity(1, notStartedText));
                    }
                    notStartedEntities.add(new CompetitionEntity(0, competition));
                } else if (competition.state == 1) {
                    if (underwayEntities.isEmpty()) {
                        underwayEntities.add(new CompetitionEntity(1, underwayText));
                    }
                    underwayEntities.add(new CompetitionEntity(0, competition));
                } else if (competition.state == -1) {
                    if (overEntities.isEmpty()) {
                        overEntities.add(new CompetitionEntity(1, overText));
                    }
                    overEntities.add(new CompetitionEntity(0, competition));
                }
            }
        }
        // Sections are always joined in the order not-started, underway, over, whatever order the
        // server used.
        allEntities.addAll(notStartedEntities);
        allEntities.addAll(underwayEntities);
        allEntities.addAll(overEntities);
        return allEntities;
    }

    private class CompetitionListAdapter extends MultiTypeAdapter<CompetitionEntity> {

        CompetitionListAdapter(Context context, List<CompetitionEntity> data) {
            super(context, data);
            // The view type numbers match the type given to each CompetitionEntity: 1 for heads, 0
            // for competitions.
            addViewType(1, R.layout.list_tag_layout);
            addViewType(0, R.layout.item_games_list);
        }

        @Override
        public void onBindHolder(BaseViewHolder helper, int position, CompetitionEntity item, Object payload) {
            if (item.isHead()) {
                helper.setText(R.id.tag_name, item.headString);
            } else {
                // A non-head row without a competition is left as it is.
                if (item.competition == null) return;
                final ImageView gameStatusImage = helper.getView(R.id.games_status_icon);
                if (item.competition.state == 0) {
                    gameStatusImage.setImageResource(R.drawable.act_not_beginning);
                } else if (item.competition.state == 1) {
                    gameStatusImage.setImageResource(R.drawable.act_happening);
                } else if (item.competition.state == -1) {
                    gameStatusImage.setImageResource(R.drawable.act_ended);
                }
                helper.setText(R.id.game_name, item.competition.title);
                // The time text is the raw begin and end values around the labels, with no extra
                // formatting.
                helper.setText(R.id.game_time, timeLabel + item.competition.begin_dt + toLabel + item.competition.end_dt);
            }
        }
    }
}
