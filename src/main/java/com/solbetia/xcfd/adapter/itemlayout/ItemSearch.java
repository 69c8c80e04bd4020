/*
 * Renders one search result row with a category icon, name and symbol, plus a toggle that adds or
 * removes the product from the user's watchlist. The toggle's current state is stored as this
 * view's tag, holding one of two drawable ids, and the click handler reads that tag to decide
 * whether to like or unlike. It then updates both the product model and the row's look.
 */
package com.solbetia.xcfd.adapter.itemlayout;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.xcfd.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.ui.activity.ActivityLogin;
import com.solbetia.xcfd.util.LikeUtils;
import com.solbetia.xcfd.util.MathUtil;

public class ItemSearch extends LinearLayout {

    /**
     * Indexed by sub_category 0 to 5, for example 4 selects con_ico_wai; other values throw on
     * lookup.
     */
    int[] resourceId = {R.drawable.con_ico_us, R.drawable.con_ico_a, R.drawable.con_ico_hk,
            R.drawable.con_ico_ix, R.drawable.con_ico_wai, R.drawable.con_ico_goods};

    private Context context;
    private ImageView ivIcon;
    private TextView tvName;
    private TextView tvSymbol;
    private TextView tvAddOptional;   //添加自选

    public ItemSearch(Context context) {
        super(context);
        View.inflate(context, R.layout.item_search_content, this);
        this.context = context;
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        tvSymbol = (TextView) findViewById(R.id.tv_symbol);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAddOptional = (TextView) findViewById(R.id.tv_add_optional);
    }

    /**
     * Each call sets the tag through optionalAdd or optionalAdded before the listener is attached,
     * so the click handler always finds an int tag.
     */
    public void bindData(final ProductModel product) {
        ivIcon.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(String.valueOf(product.sub_category))) {
            ivIcon.setBackgroundResource(resourceId[MathUtil.stringParseInt(String.valueOf(product.sub_category))]);
        }
        if (!TextUtils.isEmpty(product.name)) {
            tvName.setText(product.name);
        }
        if (!TextUtils.isEmpty(product.symbol)) {
            tvSymbol.setText(product.symbol);
        }
        if (product.like) {  //已添加
            optionalAdded();
        } else {
            optionalAdd();
        }
        // A new listener replaces the previous one on every bind, so a recycled row acts on the
        // product it was last bound to.
        tvAddOptional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no logged-in user the tap only opens the login screen and leaves the
                // watchlist unchanged.
                if (SolbeTiaApplication.getInstance().getUserModel() == null) {
                    Intent intent = new Intent(context, ActivityLogin.class);
                    context.startActivity(intent);
                    return;
                }
                // Products without an id are ignored, because the like and unlike calls need it.
                if (!TextUtils.isEmpty(product.id)) {
                    // The tag is the drawable id set by the two state methods: con_ico_add means
                    // not yet added, so the tap adds; any other tag means it removes.
                    if ((int) getTag() == R.drawable.con_ico_add) {  // 添加自选
                        LikeUtils.like(product.id);
                        product.like = true;
                        optionalAdded();
                    } else {  //取消自选
                        LikeUtils.unLike(product.id);
                        product.like = false;
                        optionalAdd();
                    }
                }
            }
        });
    }

    //添加自选
    private void optionalAdd() {
        // The tag must be set here together with the look, since the click handler decides by the
        // tag alone.
        setTag(R.drawable.con_ico_add);
        tvAddOptional.setText("自选");
        tvAddOptional.setTextColor(getResources().getColor(R.color.theme_color));
        tvAddOptional.setBackgroundResource(R.drawable.con_ico_add);
    }
    //已添加
    private void optionalAdded() {
        setTag(R.drawable.con_ico_added);
        tvAddOptional.setText("已添加");
        tvAddOptional.setTextColor(getResources().getColor(R.color.color_66));
        tvAddOptional.setBackgroundResource(R.drawable.con_ico_added);
    }
}
