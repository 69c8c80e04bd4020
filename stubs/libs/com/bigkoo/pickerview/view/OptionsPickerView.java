/* Stand-in for PickerView's OptionsPickerView (not served by any registry): a dialog with a title bar and a list of options. */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.List;

public class OptionsPickerView<T> {
    private final OptionsPickerBuilder b;
    private final Dialog dialog;
    private final ArrayAdapter<T> adapter;
    private final ListView list;
    private int selected;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        b = builder;
        dialog = new Dialog(b.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout bar = new LinearLayout(b.context);
        TextView cancel = text("取消", b.cancelColor, b.subCalSize);
        TextView title = text(b.title, b.titleColor, b.titleSize);
        TextView submit = text("确定", b.submitColor, b.subCalSize);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            if (b.listener != null) b.listener.onOptionsSelect(selected, 0, 0, v);
        });
        adapter = new ArrayAdapter<T>(b.context, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView t = (TextView) super.getView(position, convertView, parent);
                t.setGravity(Gravity.CENTER);
                t.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.contentSize);
                t.setTextColor(position == selected ? b.textColorCenter : b.textColorOut);
                return t;
            }
        };
        list = new ListView(b.context);
        list.setAdapter(adapter);
        // In this stub a tap on a row picks it. PickerView uses a wheel instead, where the picked
        // item is the one scrolled to the centre.
        list.setOnItemClickListener((AdapterView<?> p, View v, int position, long id) -> {
            selected = position;
            adapter.notifyDataSetChanged();
        });
        LinearLayout root = new LinearLayout(b.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(b.bgColor);
        root.addView(bar);
        root.addView(list);
        dialog.setContentView(root);
    }

    private TextView text(String s, int color, int sp) {
        TextView t = new TextView(b.context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, b.context.getResources().getDisplayMetrics());
        t.setPadding(pad, pad, pad, pad);
        t.setGravity(Gravity.CENTER);
        t.setText(s);
        t.setTextColor(color);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return t;
    }

    public void setPicker(List<T> options) {
        adapter.clear();
        adapter.addAll(options);
        if (selected >= options.size()) selected = 0;
        list.setSelection(selected);
    }

    public void show() {
        dialog.show();
        Window w = dialog.getWindow();
        if (!b.isDialog && w != null) {
            w.setGravity(Gravity.BOTTOM);
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
