/*
 * Shows the users invited by the current user in a paged, refreshable list, with each user
 * preceded by a month header when the month changes. initData starts an automatic refresh,
 * requestData sends the invitee request with the params field, and inviteCallback merges each page
 * into inviteEntries. Two item layouts are registered under type keys 1 and 0, and tapping a
 * non-header entry opens TradeAnalyzeActivity for that user. The empty view stays hidden until the
 * first response arrives.
 */
package com.solbetia.xcfd.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.bind.MultiBindAdapter;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.InviteEntity;
import com.solbetia.xcfd.model.InviteUserModel;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.ui.activity.TradeAnalyzeActivity;
import com.solbetia.xcfd.util.DateTimeHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InvitedFragment extends BaseRecycleFragment {

    private InvitedAdapter inviteAdapter;
    private List<InviteEntity> inviteEntries = new ArrayList<>();
    /**
     * Date of the most recent month header. It carries over between pages so a month spanning two
     * pages gets only one header, and it is reset on page 1.
     */
    private Date lastInviteDate;

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        recyclerView.setBackgroundResource(R.color.global_container_bg);

        inviteAdapter = new InvitedAdapter(hostActivity, inviteEntries, 13);
        inviteAdapter.setOnItemClickListener((holder, position, item) -> onItemClick(holder, position, (InviteEntity) item));
        initEmptyView();
        return inviteAdapter;
    }

    private void onItemClick(BaseViewHolder holder, int position, InviteEntity item) {
        // Header entries have no click action.
        if (item.isHeader) {
            return;
        }
        TradeAnalyzeActivity.start(hostActivity, item.user.id, String.valueOf(-1));
    }

    private void initEmptyView() {
        // Keeps the empty view hidden until onResp enables it, so it does not appear before the
        // first load finishes.
        inviteAdapter.setShowEmpty(false);
        View invitedEmpty = LayoutInflater.from(hostActivity).inflate(R.layout.invited_fragment_empty, recyclerView, false);
        invitedEmpty.findViewById(R.id.btv_to_invite).setOnClickListener(v -> onToInviteClick(v));
        inviteAdapter.setEmptyView(invitedEmpty);
    }

    private void onToInviteClick(View v) {
        // The empty view's invite button just closes the host activity.
        hostActivity.finish();
    }

    @Override
    public void initData() {
        autoRefresh();
    }

    @Override
    public void requestData() {
        super.requestData();
        // Without a logged-in user, no invitee request is sent.
        if (getCurrentUser() == null) {
            return;
        }

        addCall(UserApi.getInviteeList(getCurrentUser().authentication_token,
                params,
                inviteCallback));
    }

    public class InvitedAdapter extends MultiBindAdapter<InviteEntity> {

        InvitedAdapter(Context context, List<InviteEntity> data, int itemLayoutId) {
            super(context, data, itemLayoutId);
            this.putLayoutId(1, R.layout.invited_fragment_item_head);
            this.putLayoutId(0, R.layout.invited_fragment_item);
        }
    }

    ResponseCallback<InviteUserModel> inviteCallback = new ResponseCallback<InviteUserModel>() {

        @Override
        public void onResp(InviteUserModel data, HeaderModel header) {
            // Responses that arrive after the activity is finishing are dropped before any view is
            // touched.
            if (isActivityFinishing()) {
                return;
            }
            finishRefresh();
            inviteAdapter.setShowEmpty(true);
            // The paging fields and the page-1 reset change only on success; the loop below still
            // merges whatever users the response holds.
            if (header.success) {
                refreshLayout.finishRefresh();
                inviteAdapter.hasMore = header.hasMore;                 //更新是否有更多数据
                page = header.page;                                     //更新当前页码
                if (page == 1) {
                    inviteEntries.clear();
                    lastInviteDate = null;
                }
            }

            // Page 1 replaces the entries; later pages append their users to them.
            if (data != null && data.users != null && !data.users.isEmpty()) {
                for (int index = 0; index < data.users.size(); index++) {
                    InviteUserModel.UsersBean entity = data.users.get(index);
                    Date createdAt = DateTimeHelper.parseIsoDateTime(entity.created_at);
                    // A header formatted with the year-month pattern is inserted whenever
                    // isSameMonth reports a different month from lastInviteDate. For example,
                    // users from one month and then another give header, user, user, header, user.
                    if (!DateTimeHelper.isSameMonth(lastInviteDate, createdAt)) {
                        inviteEntries.add(new InviteEntity(DateTimeHelper.formatDate(createdAt, "yyyy年MM月")));
                        lastInviteDate = createdAt;
                    }
                    inviteEntries.add(new InviteEntity(entity));
                }
                // notifyDataSetChanged runs only when users arrived, while notifyEmptyView runs on
                // every response so the empty state matches the final list.
                inviteAdapter.notifyDataSetChanged();
            }
            inviteAdapter.notifyEmptyView();
        }
    };
}
