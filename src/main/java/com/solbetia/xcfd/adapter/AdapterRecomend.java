/*
 * Fills a list row for each recommended product with its name and a category icon chosen by
 * sub_category, reusing recycled row views through a ViewHolder.
 */
package com.solbetia.xcfd.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.xcfd.R;
import com.solbetia.xcfd.adapter.commonAdapter.MyBaseAdapter;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.util.MathUtil;

import java.util.List;

public class AdapterRecomend extends MyBaseAdapter<ProductModel> {
    /**
     * Indexed by sub_category, so sub_category must be 0 to 5; for example 2 selects hot_ico_hk,
     * and any value outside that range makes the array lookup throw.
     */
    int[] resourceId = {R.drawable.hot_ico_us, R.drawable.hot_ico_a, R.drawable.hot_ico_hk,
            R.drawable.hot_ico_ix, R.drawable.hot_ico_wai, R.drawable.hot_ico_goods};
    Context context;
    List<ProductModel> products;

    /**
     * Keeps its own reference to the same list passed to the base adapter, so getView reads
     * whatever that list holds at bind time.
     */
    public AdapterRecomend(Context context, List<ProductModel> products) {
        super(context, products);
        this.context = context;
        this.products = products;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; otherwise the holder stored
        // in the view's tag is reused, so tag and holder must stay paired.
        if (view == null){
            view = View.inflate(context, R.layout.item_recomend,null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        // An empty name leaves the text the recycled row already showed.
        if (!TextUtils.isEmpty(products.get(i).name)) {
            holder.tvName.setText(products.get(i).name);
        }
        if (!TextUtils.isEmpty(String.valueOf(products.get(i).sub_category))) {
            // The category value is converted to text and back to int before it is used as the
            // index into resourceId.
            holder.ivType.setBackgroundResource(resourceId[MathUtil.stringParseInt(String.valueOf(products.get(i).sub_category))]);
        }
        return view;
    }

    static class ViewHolder {
        TextView tvName;
        ImageView ivType;

        ViewHolder(View view){
            tvName = (TextView) view.findViewById(R.id.tv_name);
            ivType = (ImageView) view.findViewById(R.id.iv_type);

        }
    }
}
