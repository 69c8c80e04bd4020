/*
 * Shows a fixed topic notice as a scrolling list of one text row per string resource, closed with
 * an "i know" button. The constructor sets the layout, wires the button, sets up the RecyclerView
 * and only then fills it in initData, which needs the recyclerView field already assigned.
 */
package com.solbetia.xcfd.im.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.ui.widget.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class TopicNoticeDialog extends Dialog {

    public TopicNoticeDialog(@NonNull Context context) {
        this(context, R.style.DialogStyle);
    }

    public TopicNoticeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.topic_notice_dialog_layout);
        // A touch outside the dialog does not close it, so the notice is closed with the button or
        // the back key.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.i_know).setOnClickListener(v -> {
            TopicNoticeDialog.this.dismiss();
        });

        // Assigned before initData runs, because initData sets the adapter on this field.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        initData(context);
    }

    private RecyclerView recyclerView;

    private void initData(Context context) {
        // The skin color is resolved once here and captured by the adapter for every row it
        // creates.
        int color333 = SkinManager.getSkinColor(context, R.color.txt_333_skin);

        List<String> datas = new ArrayList<>();
        // The trailing newline leaves a blank line under the title row; the list holds ten rows:
        // title, eight messages, closing line.
        CharSequence title = context.getString(R.string.topic_notice_title) +"\n";
        datas.add(title.toString());
        datas.add(context.getString(R.string.topic_notice_msg_1));
        datas.add(context.getString(R.string.topic_notice_msg_2));
        datas.add(context.getString(R.string.topic_notice_msg_3));
        datas.add(context.getString(R.string.topic_notice_msg_4));
        datas.add(context.getString(R.string.topic_notice_msg_5));
        datas.add(context.getString(R.string.topic_notice_msg_6));
        datas.add(context.getString(R.string.topic_notice_msg_7));
        datas.add(context.getString(R.string.topic_notice_msg_8));
        // The leading newline puts a blank line above the closing row.
        datas.add("\n"+context.getString(R.string.topic_notice_end));

        BaseRecyclerAdapter<String> adapter = new BaseRecyclerAdapter<String>(context, datas) {
            @Override
            public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
                // Each row is a bare TextView with no layout resource; setTextSize with a single
                // float value uses sp units.
                TextView textView = new TextView(context);
                textView.setTextColor(color333);
                textView.setTextSize(13);
                return new BaseViewHolder(textView);
            }

            @Override
            public void onBindHolder(BaseViewHolder holder, int position, String str, Object o) {
                // The cast holds because onCreateDefViewHolder always makes the item view a
                // TextView.
                TextView v = (TextView) holder.itemView;
                v.setText(str);
            }
        };

        recyclerView.setAdapter(adapter);
    }

}
