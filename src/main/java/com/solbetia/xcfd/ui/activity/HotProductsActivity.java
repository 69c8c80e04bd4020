/*
 * Lists the current hot products in a pull-to-refresh recycler. onCreate binds the views and calls
 * autoRefresh, whose refresh callback runs loadProducts, and the shared productsCallback stops the
 * spinner and, on success, replaces the adapter data. Tapping a row opens DealActivity with a
 * slide transition. The FAQ icon shows a prompt dialog built on first use and reused afterwards,
 * and onRelease cancels any pending request.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.adapter.itemlayout.ItemHotProduct;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.ui.dialog.SmallAlertDialog;
import com.solbetia.xcfd.ui.widget.RecyclerLayout;
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;
import com.solbetia.xcfd.ui.widget.skin.widget.SkinDividerDecoration;
import com.solbetia.xcfd.net.api.ProductApi;

import java.util.List;

import retrofit2.Call;

/**
 * 时下热门商品Activity
 */
public class HotProductsActivity extends BaseActivity {

	private DefSmartRefreshLayout refreshLayout;

	private ProductAdapter2 productAdapter;

	private Call<ListsModel.ProductsList> productsCall;
	/**
	 * Number of hot products requested each time.
	 */
	private int pageSize = 5;
	//normal和selected 布局背景drawable的资源id
	int normalBgRes, selectedBgRes;
	SmallAlertDialog faqDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_product_activity);
		initViews();
		refreshIfNeeded();
	}

	private void refreshIfNeeded(){
		// Guard in case the recycler layout exposes no refresh layout; otherwise autoRefresh
		// starts the first load through onRefresh.
		if(refreshLayout == null)
			return;
		refreshLayout.autoRefresh();
	}

	private void initViews() {
		findViewById(R.id.iv_back_layout).setOnClickListener(clickListener);
		findViewById(R.id.iv_faq).setOnClickListener(clickListener);

		TextView titleText = findViewById(R.id.tv_title);
		titleText.setText(getString(R.string.current_popular));

		// Background drawables are resolved for the current skin once, when the views are bound.
		normalBgRes = SkinManager.getSkinDrawableRes(mContext, R.drawable.selector_white2gray_bg_skin);
		selectedBgRes = SkinManager.getSkinDrawableRes(mContext, R.drawable.selector_fa_to_e5_bg_skin);

		RecyclerLayout recyclerLayout =  findViewById(R.id.recycler_layout);
		refreshLayout = recyclerLayout.refreshLayout;
		// Starts with no data; rows arrive through setData when a response succeeds.
		productAdapter = new ProductAdapter2(this, null);
		productAdapter.setOnItemClickListener((holder, position, data) -> onItemClicked(holder, position, (ProductModel) data));
		recyclerLayout.recyclerView.setAdapter(productAdapter);
		recyclerLayout.recyclerView.addItemDecoration(new SkinDividerDecoration(mContext));
		recyclerLayout.getRefreshLayout().setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
	}

	private void onItemClicked(BaseViewHolder viewHolder, int position, ProductModel data) {
		// Rows without a product id are ignored.
		if(data == null || TextUtils.isEmpty(data.id))
			return;
		DealActivity.start(mContext, data.id, 2, data.symbol);
		HotProductsActivity.this.overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
	}

	private void onRefresh(RefreshLayout refreshLayout) {
		loadProducts();
	}

	private void loadProducts() {
		// productsCallback is a field initializer, so it is already set when onCreate triggers the
		// first refresh.
		if (productsCallback != null) {
			productsCall = ProductApi.getHotProducts(productsCallback, pageSize);
		}
	}

	ResponseCallback<ListsModel.ProductsList> productsCallback = new ResponseCallback<ListsModel.ProductsList>() {
		@Override
		public void onResp(ListsModel.ProductsList products, HeaderModel header) {
			handleProducts(products, header);
		}

		public void handleProducts(ListsModel.ProductsList products, HeaderModel header) {
			if (isFinishing()) {
				return;
			}
			// The spinner stops before the success check so a failed request does not leave it
			// running; on failure the previous rows stay.
			refreshLayout.finishRefresh();
			if (!header.success) {
				return;
			}
			productAdapter.setData(products.products);
		}
	};

	/**
	 * RecyclerView的适配器
	 */
	private class ProductAdapter2 extends BaseRecyclerAdapter {

		ProductAdapter2(Context context, List<ProductModel> datas) {
			super(context, datas);
		}

		@Override
		public BaseViewHolder onCreateDefViewHolder(ViewGroup viewGroup, int viewType) {
			// Each row is an ItemHotProduct view built in code, not inflated from a layout.
			final ItemHotProduct itemHotProduct = new ItemHotProduct(HotProductsActivity.this);
			BaseViewHolder viewHolder = new BaseViewHolder(itemHotProduct);
			return viewHolder;
		}

		public void bindItem(BaseViewHolder viewHolder, int position, ProductModel model, Object payloads) {
			// The holder's itemView is the ItemHotProduct made in onCreateDefViewHolder, which is
			// what makes this cast hold.
			ItemHotProduct item = (ItemHotProduct) viewHolder.itemView;
			item.bind(model);
			//根据下标来设置
			if(position % 2 == 0){
				item.setBackgroundResource(normalBgRes);
			}else {
				item.setBackgroundResource(normalBgRes);
			}
		}

		@Override
		public void onBindHolder(BaseViewHolder viewHolder, int position, Object data, Object payloads) {
			bindItem(viewHolder, position, (ProductModel) data, payloads);
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.iv_back_layout) {
				finish();
				overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
			}else if (id == R.id.iv_faq) {
				// The dialog is built on the first tap and shown again on later taps.
				if(faqDialog == null){
					faqDialog = new SmallAlertDialog(mContext);
					faqDialog.setTitle(getString(R.string.prompt));
					faqDialog.setMessage(getString(R.string.five_varieties_of_trading_is_the_most_in_one_hour));
					faqDialog.setSure(getString(R.string.sure), view -> dismissFaqDialog(view));
				}
				faqDialog.showDialog();
				return;
			}
		}

		private void dismissFaqDialog(View view) {
			faqDialog.dismiss();
		}
	};

	@Override
	protected void onRelease() {
		super.onRelease();
		// Cancels the outstanding hot-products request when the page is released.
		if(productsCall != null){
			productsCall.cancel();
		}
	}
}
