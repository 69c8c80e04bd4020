/*
 * Turns a mixed search response into a flat list of typed rows and binds each row to one of four
 * layouts chosen by its view type. buildSearchItems converts the response's products and users
 * into SearchProduct and SearchAccount objects through the two to* helpers and wraps them as type
 * 2 and type 3 items, products first; it never creates header (1) or "more" (4) rows. The list
 * library calls convert for each visible row, which casts it to MultiSearchItem and dispatches on
 * the holder's view type in bindItem.
 */
package com.solbetia.xcfd.ui.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.ApiMixSearch;
import com.solbetia.xcfd.model.realm_models.MultiSearchItem;
import com.solbetia.xcfd.model.realm_models.SearchAccount;
import com.solbetia.xcfd.model.realm_models.SearchProduct;
import com.solbetia.xcfd.util.ListUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

import org.apache.commons.lang3.math.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Searching Results adapter
 */
public class MultipleSearchQuickAdapter extends BaseMultiItemQuickAdapter {

    /**
     * These type codes must match the ones used when items are built: buildSearchItems emits 2 for
     * products and 3 for accounts.
     */
    public MultipleSearchQuickAdapter(List data) {
        super(data);
        addItemType(1,R.layout.item_fragment_new_search_head);
        addItemType(2, R.layout.item_fragment_new_search_product);
        addItemType(3, R.layout.item_fragment_new_search_account);
        addItemType(4, R.layout.item_fragment_new_search_more);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every element of the adapter data must be a MultiSearchItem, or this cast throws
        // ClassCastException.
        this.bindItem(helper, ((MultiSearchItem) item));
    }

    /**
     * Each case reads only the bean that matches its view type, so it assumes that bean is set on
     * the item; a view type outside 1–4 binds nothing.
     */
    protected void bindItem(BaseViewHolder holder, MultiSearchItem item){
        switch (holder.getItemViewType()){
            case 3:{
                SearchAccount accountBean = item.getAccountBean();
                TextView tv_name=(TextView)holder.getView(R.id.ifnsa_tv_name);
                TextView tv_rate=(TextView)holder.getView(R.id.ifnsa_tv_rate);
                tv_name.setText(accountBean.realmGet$name());
                tv_rate.setText(NumberFormatUtil.formatFixed(2, NumberUtils.toDouble(accountBean.realmGet$month_profit_rate())));
                break;
            }

            case 1: {
                holder.setText(R.id.ifnsh_tv_headname, item.getTitleBean().title);
                break;
            }
            case 2: {
                SearchProduct productBean = item.getProductBean();
                TextView productName=(TextView)holder.getView(R.id.product_name);
                TextView productSymbol=(TextView)holder.getView(R.id.product_symbol);
                TextView productCategory=(TextView)holder.getView(R.id.product_symbol_category);
                ImageView optional=(ImageView)holder.getView(R.id.icon_optional);
                // Registers the icon as a child-click target, so a tap on it reaches the adapter's
                // item-child click listener instead of the row click.
                holder.addOnClickListener(R.id.icon_optional);

                productName.setText(productBean.realmGet$name());
                productSymbol.setText(productBean.realmGet$en_name());
                productCategory.setText(getMarketName(productBean.realmGet$sub_category()));
                // Both visibility branches are set on every bind because holders are recycled; a
                // row bound while no user is present must not keep a VISIBLE icon from an earlier
                // binding. The icon shows minus for a liked product and plus otherwise.
                if (SolbeTiaApplication.getInstance().getUserModel() != null){
                    optional.setVisibility(View.VISIBLE);
                    if (productBean.realmGet$like()){
                        optional.setImageResource(R.drawable.seach_ico_minus);
                    }else {
                        optional.setImageResource(R.drawable.seach_ico_add);
                    }
                } else {
                    optional.setVisibility(View.GONE);
                }
                break;
            }
            case 4: {
                MultiSearchItem.MoreBean moreBean = item.getMoreBean();
                TextView tv_more=(TextView)holder.getView(R.id.ifnsm_tv_more);
                tv_more.setText(moreBean.more);
                break;
            }
        }
    }

    /**
     * Copies only id, name and monthly profit rate; the id goes through String.valueOf, so a
     * numeric 42 becomes "42".
     */
    public static SearchAccount toSearchAccount(ApiMixSearch.UsersBean usersBean) {
        SearchAccount searchAccount = new SearchAccount();
        searchAccount.realmSet$id(String.valueOf(usersBean.id));
        searchAccount.realmSet$name(usersBean.name);
        searchAccount.realmSet$month_profit_rate(usersBean.month_profit_rate);
        return searchAccount;
    }

    /**
     * Copies the eight fields one by one; the id is turned into a string the same way as in
     * toSearchAccount.
     */
    public static SearchProduct toSearchProduct(ApiMixSearch.ProductsBean productsBean) {
        SearchProduct searchProduct = new SearchProduct();
        searchProduct.realmSet$id(String.valueOf(productsBean.id));
        searchProduct.realmSet$name(productsBean.name);
        searchProduct.realmSet$en_name(productsBean.en_name);
        searchProduct.realmSet$like(productsBean.like);
        searchProduct.realmSet$precision(productsBean.precision);
        searchProduct.realmSet$current_price(productsBean.current_price);
        searchProduct.realmSet$change_in_percent(productsBean.change_in_percent);
        searchProduct.realmSet$sub_category(productsBean.sub_category);
        return searchProduct;
    }

    /**
     * Returns null only when the response itself is null; a null or empty products or users list
     * is skipped, so a response with no matches gives an empty list. Example: 2 products and 1
     * user give [type 2, type 2, type 3].
     */
    @Nullable
    public static List<MultiSearchItem> buildSearchItems(ApiMixSearch apiMixSearch) {
        if (apiMixSearch == null) {
            return null;
        }
        List<ApiMixSearch.ProductsBean> products = apiMixSearch.products;
        List<ApiMixSearch.UsersBean> users = apiMixSearch.users;
        List<MultiSearchItem> items = new ArrayList<MultiSearchItem>();
        if (ListUtils.isNotEmpty(products)) {
            for (ApiMixSearch.ProductsBean productsBean : products) {
                SearchProduct searchProduct = toSearchProduct(productsBean);
                items.add(new MultiSearchItem(2, searchProduct));
            }
        }
        if (ListUtils.isNotEmpty(users)) {
            for (ApiMixSearch.UsersBean usersBean : users) {
                SearchAccount searchAccount = toSearchAccount(usersBean);
                items.add(new MultiSearchItem(3, searchAccount));
            }
        }
        return items;
    }

    /**
     * Maps sub-category codes 0–5 to fixed market labels; any other code, including a negative
     * one, falls through to the catch-all label at the end of the chain.
     */
    public static String getMarketName(int i){
    return i==4?"外汇":i==0?"美股":i==1?"A股":i==2?"港股":i==3?"指数":i==5?"商品":"其它";

    }

}
