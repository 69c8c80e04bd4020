/*
 * Shows a ranked product list from RankingApi. The sort order depends on whether the classify_type
 * argument equals the up_list string: a match asks for "desc" and anything else asks for "asc".
 * Each successful response replaces the adapter's data, so no paging happens. Rows show the price
 * at the product's precision, a leverage-scaled move, a change coloured by sign and an open/closed
 * marker. Tapping a row with an id opens DealActivity.
 */
package com.solbetia.xcfd.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.net.api.RankingApi;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.ui.activity.DealActivity;
import org.apache.commons.lang3.StringUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.util.List;

import retrofit2.Call;

public class ClassifyListFragment extends SkinBaseRecycleFragment {

	/**
	 * These calls are kept in their own fields, outside pendingCalls, and onRelease cancels them.
	 */
	private Call<ListsModel.ProductsList> descCall;
	private Call<ListsModel.ProductsList> ascCall;
	private ProductAdapter2 adapter;
	private String classifyType;
	private int risingColor;
	private int fallingColor;
	private int neutralColor;
	private String upListName;

	@Override
	protected BaseRecyclerAdapter createAdapter() {
		adapter = new ProductAdapter2(getActivity(), null, R.layout.item_classify_rank);
		return adapter;
	}

	@Override
	public void initData() {
		super.initData();
		// The skin colours are resolved once here and reused for every row bound later.
		neutralColor = getSkinColor(R.color.txt_333_skin);
		risingColor = getSkinColor(R.color.red_skin);
		fallingColor = getSkinColor(R.color.green_skin);
		upListName = getString(R.string.up_list);

		// Without arguments classifyType stays null and no refresh is started.
		if (getArguments() == null) {
			return;
		}

		classifyType = getArguments().getString("classify_type");
		autoRefresh();
	}

	ResponseCallback<ListsModel.ProductsList> listener = new ResponseCallback<ListsModel.ProductsList>() {

		@Override
		public void onResp(ListsModel.ProductsList body, HeaderModel header) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			finishRefresh();
			// A failed response keeps the rows already shown.
			if (!header.success) {
				return;
			}
			if (body != null) {
				adapter.setData(body.products);
			}
		}

	};

	@Override
	public void requestData() {
		// Matching the up_list text requests descending order, and any other type requests
		// ascending order.
		if (classifyType.equals(upListName)) {
			descCall = RankingApi.fetchRangingProducts(listener, "desc");
		} else {
			ascCall = RankingApi.fetchRangingProducts(listener, "asc");
		}
	}

	@Override
	protected void onRelease() {
		super.onRelease();
		if (ascCall != null) {
			ascCall.cancel();
		}
		if (descCall != null) {
			descCall.cancel();
		}
	}

	private class ProductAdapter2 extends BaseRecyclerAdapter {
		ProductAdapter2(Context context, List<ProductModel> data, int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void onBindHolder(BaseViewHolder holder, int positions, Object Datas, Object obj) {
			bindProduct(holder, positions, (ProductModel) Datas, obj);
		}

		public void bindProduct(BaseViewHolder helper, int position, ProductModel item, Object obj) {
			helper.setText(R.id.tv_product_name, item.name);
			helper.setText(R.id.tv_product_symbol, item.symbol);
			int precision;
			// A precision of 0 falls back to two decimals.
			if (item.precision != 0) {
				precision = item.precision;
			} else {
				precision = 2;
			}
			helper.setText(R.id.tv_product_price, NumberFormatUtil.formatDecimal(precision, item.current_price));

			helper.setText(R.id.leverage, String.valueOf(item.leverage));
			double change_in_percent = item.change_in_percent;
			String profitRateTxt;
			// Example: a change of -1.5 with leverage 10 formats abs(-1.5) × 10 = 15. A leverage
			// of 0 or below shows "- -".
			if (item.leverage > 0) {
				double abs = Math.abs(change_in_percent);
				double leverage = item.leverage;
				profitRateTxt = NumberFormatUtil.formatOptionalPercent(false, abs * leverage);
			} else {
				profitRateTxt = "- -";
			}
			helper.setText(R.id.profit_rate, profitRateTxt);
			TextView percentTextView = helper.getView(R.id.tv_product_range);
			// The colour follows the sign of the raw change: positive uses the rising colour,
			// negative the falling colour, and zero the neutral colour.
			if (change_in_percent > 0) {
				percentTextView.setTextColor(risingColor);
			} else if (change_in_percent < 0) {
				percentTextView.setTextColor(fallingColor);
			} else {
				percentTextView.setTextColor(neutralColor);
			}
			percentTextView.setText(NumberFormatUtil.formatPercent(change_in_percent));

			// A true status shows the open icon with a green line, and false shows the closed icon
			// with a red line.
			if (item.status) {
				((ImageView) helper.getView(R.id.icon)).setImageResource(R.drawable.market_ico_open);
				helper.getView(R.id.line).setBackgroundColor(getResources().getColor(R.color.green));
			} else {
				((ImageView) helper.getView(R.id.icon)).setImageResource(R.drawable.market_ico_close);
				helper.getView(R.id.line).setBackgroundColor(getResources().getColor(R.color.red));
			}

			// The listener is set on every bind, so it always captures the row's current item.
			helper.itemView.setOnClickListener(v -> openDeal(item, v));
		}

		private void openDeal(ProductModel item, View v) {
			// Rows with a blank id do not navigate.
			if (StringUtils.isNotBlank(item.id)) {
				Intent intent = new Intent(getActivity(), DealActivity.class);
				intent.putExtra("id", item.id);
				intent.putExtra("class_name", ClassifyListFragment.this.getClass().getSimpleName());
				intent.putExtra("KEY_EVENT_INTENT", 1);
				ClassifyListFragment.this.startActivity(intent);
				ClassifyListFragment.this.getActivity().overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
			}
		}

	}
}
