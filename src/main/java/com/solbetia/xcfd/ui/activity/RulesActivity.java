/*
 * Shows a list of collapsible rules read from the coupon_rules.xml asset. generateAdapter builds
 * the RuleAdapter and keeps it in a field. initData later hands that same adapter to a
 * RuleXmlLoader, whose SAX callbacks add one RuleItem per Rule element as the file is parsed.
 * initData therefore relies on generateAdapter having already run, since otherwise the loader
 * would hold a null adapter. Which rows are expanded is kept in the adapter by position, so it
 * survives view recycling.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.util.SparseArray;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RulesActivity extends SkinBaseRecycleActivity {

    @Override
    public CharSequence setTitle() {
        return getString(R.string.rules);
    }


    private RuleAdapter ruleAdapter;

    @Override
    protected BaseRecyclerAdapter generateAdapter() {
        ruleAdapter = new RuleAdapter(mActivity,null,R.layout.item_coupon_rules_layout);
        //占位
        ruleAdapter.addHeaderView(new View(mActivity));
        return ruleAdapter;
    }

    @Override
    public void initData() {
        super.initData();
        // The rules come from a bundled file that is read once below, so pull-to-refresh has
        // nothing to reload and is turned off.
        refreshLayout.setEnabled(false);
        //加载规则
        new RuleXmlLoader(ruleAdapter).loadRules(this);

    }

    /**
     * One rule as read from a Rule element's Title and Content attributes; either field is null
     * when its attribute is missing.
     */
    private static class RuleItem{
        String title;
        String content;

        RuleItem(String title, String content) {
            this.title = title;
            this.content = content;
        }
    }

    private static class RuleAdapter extends BaseRecyclerAdapter<RuleItem>{

        /**
         * Positions whose content is expanded. Only presence matters, since binding checks for
         * null and the stored item is never read back.
         */
        SparseArray<RuleItem> expandedItems = new SparseArray<>();

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, RuleItem item, Object payload){

            //标题
            holder.setText(R.id.title,item.title);
            //详情
            TextView txtContent = holder.getView(R.id.content);
            txtContent.setText(item.content);
            //图标
            ImageView imgArrow = holder.getView(R.id.icon_arrow);
            // Visibility comes from expandedItems, not from the view, because a recycled holder
            // may still carry another row's state.
            txtContent.setVisibility(expandedItems.get(position)==null?View.GONE:View.VISIBLE);

            updateArrow(txtContent,imgArrow);

            //点击
            // The listener captures this bind's views and position; rebinding replaces it, so a
            // recycled row never toggles an old position.
            holder.getView(R.id.title_layout).setOnClickListener(v ->{
                toggleItem(txtContent,position,imgArrow,item,v);
            });

        }

        /**
         * Uses isShown, which is also false while any parent is hidden, to pick the direction,
         * then keeps expandedItems and the arrow in step with the new visibility.
         */
        private void toggleItem(TextView txtContent,int position,ImageView imgArrow,RuleItem item,View v){
            if (txtContent.isShown()){
                txtContent.setVisibility(View.GONE);
                expandedItems.remove(position);
                updateArrow(txtContent,imgArrow);
            }else {
                txtContent.setVisibility(View.VISIBLE);
                expandedItems.put(position,item);
                updateArrow(txtContent,imgArrow);
            }
        }


        private void updateArrow(TextView txtContent,ImageView imgArrow){
            if (txtContent.getVisibility()==View.VISIBLE){
                imgArrow.setImageResource(R.drawable.coupon_ico_regular_close);
            }else {
                imgArrow.setImageResource(R.drawable.coupon_ico_regular_more);
            }
        }

        RuleAdapter(Context context, List datas, int layoutId) {
            super(context, datas, layoutId);
        }
    }

    private static class RuleXmlLoader extends DefaultHandler{

        private RuleAdapter adapter;

        RuleXmlLoader(RuleAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * A missing asset and parse errors are swallowed: rules added before the failure stay in
         * the list, and no message is shown. The stream is closed in finally whether or not
         * parsing succeeded.
         */
        void loadRules(Context context) {
            InputStream inputStream = null;
            try {
                //open assets
                inputStream = context.getAssets().open("coupon_rules.xml");
                //parse
                Xml.parse(inputStream, Xml.Encoding.UTF_8,this);
            }catch (IOException e){

            }catch (SAXException e){

            }finally {
                if (inputStream!=null){
                    try {
                        inputStream.close();
                    }catch (IOException e){

                    }
                }
            }
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {

            // Only elements named exactly Rule produce items, added in document order; other
            // elements are ignored whatever their nesting.
            if (localName.equals("Rule")){

                String title = attrs.getValue(uri,"Title");
                String content = attrs.getValue(uri,"Content");

                RuleItem item = new RuleItem(title,content);

                adapter.addData(item);
            }
        }
    }

}
