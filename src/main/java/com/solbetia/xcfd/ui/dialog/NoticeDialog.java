/*
 * Shows a single notice with its title, its content and, conditionally, its start time, and closes
 * through one acknowledge button. The constructor inflates the layout, binds the views and loads a
 * header image from assets. showNotice fills the views and returns the dialog so the call can be
 * chained with show.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.NoticesModel;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.ImageLoader2;
import org.apache.commons.lang3.StringUtils;

import java.util.Date;

public class NoticeDialog extends Dialog {
    private NoticesModel.Notices notice;

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    private TextView titleText;
    private TextView timeText;
    private TextView contentText;

    public NoticeDialog(Context context) {
        this(context, R.style.DialogStyle);
    }

    public NoticeDialog(Context context, int theme) {
        super(context, theme);
        this.setContentView(LayoutInflater.from(context).inflate(R.layout.chat_notice_dialog_layout, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        titleText = (TextView) findViewById(R.id.tv_title_name);
        timeText = (TextView) findViewById(R.id.tv_time);
        contentText = (TextView) findViewById(R.id.tv_content);
        findViewById(R.id.i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The header image is loaded from the app's assets folder by path, not from a resource id.
        ImageLoader2.loadAssetFile(context, "bgs/chat_pop_bg.png", findViewById(R.id.iv_top));
    }

    /**
     * The current time is read once at entry, so the range test below uses a single instant. A
     * null notice, or a blank title or content, leaves the layout's existing text in place.
     */
    public NoticeDialog showNotice(NoticesModel.Notices notice) {
        long now = System.currentTimeMillis();
        this.notice = notice;
        if (notice != null) {
            if (StringUtils.isNotBlank(notice.title)) {
                titleText.setText(notice.title);
            }
            if (StringUtils.isNotBlank(notice.content)) {
                contentText.setText(notice.content);
            }
            // Both dates must be non-blank and parse with the day-only pattern; any failure leaves
            // the time view as the layout defines it.
            if (StringUtils.isNoneBlank(notice.begin_at, notice.end_at)) {
                Date beginDate = DateTimeHelper.parseDate(notice.begin_at, "yyyy-MM-dd");
                Date endDate = DateTimeHelper.parseDate(notice.end_at, "yyyy-MM-dd");
                if (beginDate != null && endDate != null) {
                    // The range is half-open: the time shows from the parsed begin instant up to,
                    // but not including, the parsed end instant. A notice whose two date strings
                    // are equal therefore never shows it.
                    if (now >= beginDate.getTime() && now < endDate.getTime()) {
                        timeText.setVisibility(View.VISIBLE);
                        // Shows the raw begin string, not the parsed date.
                        timeText.setText(notice.begin_at);
                    }
                }
            }
        }
        return this;
    }
}
