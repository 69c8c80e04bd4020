package com.solbetia.xcfd.im.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.im.base.TopicType;
import com.solbetia.xcfd.im.cache.ImUserInfo;
import com.solbetia.xcfd.im.cache.ImUserUtil;
import com.solbetia.xcfd.im.cache.P2PMsgModel;
import com.solbetia.xcfd.im.ui.activity.P2PTopicActivity;
import com.solbetia.xcfd.im.util.UnReadUtil;
import com.solbetia.xcfd.im.util.UserHelp;
import com.solbetia.xcfd.nim.text.MessageCache;
import com.solbetia.xcfd.util.DateTimeHelper;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.ImageUrlUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * Adapter for the one-to-one conversation list. Each row shows the peer's avatar, name, last
 * message or draft, send time and unread count.
 */
public class P2PMsgAdapter extends BaseRecyclerAdapter<P2PMsgModel> {

    /**
     * The strings and the theme colour are resolved once here rather than on every bind. The
     * context must be an Activity, because setUnRead and setDraftContent cast it to one.
     */
    public P2PMsgAdapter(Context context, List<P2PMsgModel> list, int layoutResId) {
        super(context, list, layoutResId);
        justNow = context.getString(R.string.just_now);
        today = context.getString(R.string.today1);
        caogao = context.getString(R.string.draft_with_bracket);
        themeColor = ContextCompat.getColor(context, R.color.theme_color);
    }

    private final String justNow;
    private final String today;
    private final String caogao;
    private final int themeColor;
    /**
     * Set when any row shows "just now". The owner can read it to decide whether to rebind later
     * so that label ages into a clock time.
     */
    public boolean needNotify;

    @Override
    public void onBindHolder(BaseViewHolder holder, int position, P2PMsgModel model, Object badge) {
        TextView tv_type = holder.getView(R.id.tv_type);
        String draft = MessageCache.getInstance().getText(model.realmGet$topicID());
        ImUserInfo imUserInfo = ImUserUtil.get().getImUserInfo(model.realmGet$userID());
        // The unread count is refreshed on every bind, whether full or partial.
        setUnRead(holder.getView(R.id.tv_unread), UnReadUtil.getTopicUnRead(model.realmGet$topicID()));
        if (badge != null) {
            // A non-blank draft for this topic replaces the last message text.
            if (StringUtils.isBlank(draft)) {
                holder.setText(R.id.tv_content, model.realmGet$content());
            } else {
                setDraftContent((TextView) holder.getView(R.id.tv_content), draft);
            }
        } else {//负责更新头像昵称、时间、内容
            if (UserHelp.isAdmin(model.realmGet$userID())) {
                tv_type.setVisibility(View.VISIBLE);
                tv_type.setText("[官方]");
            } else {
                tv_type.setVisibility(View.GONE);
                // The text is set even while the view is hidden, so a recycled row keeps the same
                // label and only the visibility changes.
                tv_type.setText("[官方]");
            }
            if (null != imUserInfo && StringUtils.isNotBlank(imUserInfo.realmGet$avatar())) {
                ImageLoader2.loadAvatar(context, (Object) ImageUrlUtils.toThumbnailUrl(ImUserUtil.get().getAvatarUrl(imUserInfo.realmGet$userID(), imUserInfo.realmGet$avatar())), (ImageView) holder.getView(R.id.iv_avatar));
            } else {
                ImageLoader2.loadResource(context, R.drawable.ico_default_user_avatar, holder.getView(R.id.iv_avatar));
            }
            holder.setText(R.id.tv_name, (null != imUserInfo && StringUtils.isNotBlank(imUserInfo.realmGet$name())) ? imUserInfo.realmGet$name() : "- -");
            if (StringUtils.isBlank(draft)) {
                holder.setText(R.id.tv_content, model.realmGet$content());
            } else {
                setDraftContent((TextView) holder.getView(R.id.tv_content), draft);
            }
            // A zero timestamp falls back to now, so a message without a time shows as "just now".
            long key = model.realmGet$timestamp() != 0 ? model.realmGet$timestamp() : System.currentTimeMillis();
            Date timestamp = new Date(key);
            Date date = new Date();
            // Integer division gives whole minutes. A message 59 seconds old gives 0 and shows
            // "just now", while one 61 seconds old gives 1 and falls through to the date checks. A
            // future timestamp less than a minute ahead also gives 0.
            if ((System.currentTimeMillis()-key)/1000/60 == 0) {
                holder.setText(R.id.tv_created_time, justNow);
                needNotify = true;
            }else if (DateUtils.isSameDay(date, timestamp)) {
                CharSequence time = NumberFormatUtil.format(today + DateTimeHelper.format(timestamp, "HH:mm"));
                holder.setText(R.id.tv_created_time, time);
            }else if (DateTimeHelper.isSameYear(date, timestamp)) { //昨天或以前
                holder.setText(R.id.tv_created_time, DateTimeHelper.format(timestamp, "MM-dd HH:mm"));
            } else {
                holder.setText(R.id.tv_created_time, DateTimeHelper.format(timestamp, "yyyy-MM-dd"));
            }
        }

        final boolean isCusSvc = TopicType.isCusSvc(model.realmGet$topicID());
        holder.itemView.setOnClickListener(v -> {
            // The name passed on is null when no cached user info exists.
            P2PTopicActivity.goIntent(context, model.realmGet$userID(), model.realmGet$topicID(), imUserInfo != null?imUserInfo.realmGet$name():null, isCusSvc);
        });

        // For a customer-service topic this returns before any long-click listener is set. A
        // recycled row may therefore keep a listener bound for an earlier item.
        if (isCusSvc) return;//客服会话不能长按删除

        holder.itemView.setOnLongClickListener(v -> {
            new AlertDialog.Builder(context)
                    .setItems(charSequences, (dialog, which) -> {
                        // The dispatch matches on the label text, so the case string must stay
                        // equal to the entry in charSequences.
                        String which1 = charSequences[which].toString();
                        switch (which1) {
                            case "删除该会话":
                                // The row is removed from the adapter before the stored topic is
                                // deleted.
                                this.removeItem(model);
                                ImUserUtil.get().deleteP2PTopic(model.realmGet$topicID());
                                break;
                        }
                    })
                    .show();
            // Returning false leaves the long press unconsumed, so the click listener may also
            // fire.
            return false;
        });
    }

    private final CharSequence[] charSequences = new CharSequence[]{"删除该会话"};

    private void setUnRead(TextView tv_unread, int number) {
        // This returns early while the Activity is finishing, so no views are touched during
        // teardown.
        if (tv_unread == null || context == null || ((Activity) context).isFinishing()) return;
        String text = String.valueOf(number);
        // Counts above 99 are capped at "99+". INVISIBLE rather than GONE keeps the badge's space
        // in the layout.
        if (number > 99)  text = "99+";
        tv_unread.setVisibility(number > 0 ? View.VISIBLE : View.INVISIBLE);
        tv_unread.setText(text);
    }

    private void setDraftContent(TextView tv_content, String draft) {
        if (TextUtils.isEmpty(draft) || context == null || ((Activity) context).isFinishing()) return;
        SpannableStringBuilder sb = new SpannableStringBuilder(caogao + draft);
        ForegroundColorSpan span = new ForegroundColorSpan(themeColor);
        // Only the draft prefix takes the theme colour. EXCLUSIVE_INCLUSIVE would extend the
        // colour to text inserted right after the prefix.
        sb.setSpan(span, 0, caogao.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_content.setText(sb);
    }

}
