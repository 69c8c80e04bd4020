/*
 * Lists the signed-in user's bonus transactions with paging. initData starts a refresh,
 * requestData sends an AppApi call registered through addCall so release can cancel it, and the
 * response listener fills the shared inviteEntities list. For each transaction it adds two
 * entries: one built from the transaction and its year-month text, and one from the transaction
 * alone. The adapter maps layout keys 1 and 0. Tapping a non-header entry opens the detail screen
 * for that transaction's id.
 */
package com.solbetia.xcfd.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.bind.MultiBindAdapter;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.net.api.AppApi;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.BonusTransactionModel;
import com.solbetia.xcfd.model.BonusTransactionsModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.InviteEntity;
import com.solbetia.xcfd.ui.activity.BonusTransactionDetailActivity;
import com.solbetia.xcfd.util.DateTimeHelper;

import java.util.ArrayList;
import java.util.List;

public class BonusTransactionFragment extends BaseRecycleFragment {


	private BonusTransactionAdapter adapter;
	/**
	 * The adapter is handed this same list, and the listener edits it in place before notifying.
	 */
	private List<InviteEntity> inviteEntities = new ArrayList<>();

	@Override
	protected BaseRecyclerAdapter createAdapter() {
		recyclerView.setBackgroundResource(R.color.global_container_bg);
		adapter = new BonusTransactionAdapter(hostActivity, inviteEntities, 13);
		setupEmptyView();
		adapter.setOnItemClickListener((holder, position, item) -> onItemClick(holder, position, (InviteEntity) item));
		return adapter;
	}

	private void onItemClick(BaseViewHolder helper, int position, InviteEntity item) {
		if (item.isHeader) {
			return;
		}
		BonusTransactionDetailActivity.start(hostActivity, item.bonusTransaction.id);
	}

	private void setupEmptyView() {
		// The empty view stays hidden until the first response turns it on.
		adapter.setShowEmpty(false);
		View emptyView = LayoutInflater.from(hostActivity).inflate(R.layout.bonus_transaction_fragment_empty, recyclerView, false);
		adapter.setEmptyView(emptyView);
	}

	@Override
	public void initData() {
		autoRefresh();
	}

	@Override
	public void requestData() {
		super.requestData();
		// Without a user no request is sent.
		if (getCurrentUser() == null) {
			return;
		}
		addCall(AppApi.getBonusTransactions(getCurrentUser().authentication_token, params, listener));
	}

	ResponseCallback<BonusTransactionsModel> listener = new ResponseCallback<BonusTransactionsModel>() {


		@Override
		public void onResp(BonusTransactionsModel body, HeaderModel header) {
			// Responses that arrive after the activity starts finishing are dropped.
			if (isActivityFinishing()) {
				return;
			}
			finishRefresh();
			adapter.setShowEmpty(true);
			if (header.success) {
				// On success the header's page and hasMore replace the local state, and page 1
				// replaces the rows.
				refreshLayout.finishRefresh();
				adapter.hasMore = header.hasMore;
				// On success the header's page and hasMore replace the local state, and page 1
				// replaces the rows.
				page = header.page;
				if (page == 1) inviteEntities.clear();
			}
			// An empty or missing list only updates the empty view; rows of earlier pages stay.
			if (body == null || body.bonus_transactions == null || body.bonus_transactions.isEmpty()) {
				adapter.notifyEmptyView();
				return;
			}
			for (int i = 0; i < body.bonus_transactions.size(); i++) {
				BonusTransactionModel bonusTransactionModel = body.bonus_transactions.get(i);
				// Converts the yyyy-MM-dd date into a year-and-month label in the pattern
				// yyyy年MM月.
				String yearMonth = DateTimeHelper.reformatDate("yyyy-MM-dd", bonusTransactionModel.date, "yyyy年MM月");
				inviteEntities.add(new InviteEntity(yearMonth, bonusTransactionModel));
				inviteEntities.add(new InviteEntity(bonusTransactionModel));
			}
			adapter.notifyDataSetChanged();
			adapter.notifyEmptyView();

		}
	};

	public class BonusTransactionAdapter extends MultiBindAdapter<InviteEntity> {

		BonusTransactionAdapter(Context context, List<InviteEntity> data, int variableId) {
			super(context, data, variableId);
			// Key 1 maps to the header row layout and key 0 maps to the transaction row layout.
			putLayoutId(1, R.layout.invited_fragment_item_head);
			putLayoutId(0, R.layout.bonus_transaction_fragment_item);
		}
	}

}
