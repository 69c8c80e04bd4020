/*
 * Lets the signed-in user pick where to forward one chat message taken from a source topic. The
 * launch intent carries the source topic id and the message id, and the message itself comes from
 * a sticky ChatMessageEvent. A header offers the public chat, the level chat and a list of
 * personal channels, and the main list shows one-to-one conversations; each of these lists leaves
 * out the source topic. Picking a target opens one shared ForwardDialog, whose send button starts
 * the matching topic screen with the forward ids and then closes this screen.
 */
package com.solbetia.xcfd.im.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.event2.ChatMessageEvent;
import com.solbetia.xcfd.im.cache.ImUserInfo;
import com.solbetia.xcfd.im.cache.ImUserUtil;
import com.solbetia.xcfd.im.cache.P2PMsgModel;
import com.solbetia.xcfd.im.model.MsgModel;
import com.solbetia.xcfd.im.model.PersonalModel;
import com.solbetia.xcfd.im.model.PersonalModelWrapper;
import com.solbetia.xcfd.im.ui.dialog.ForwardDialog;
import com.solbetia.xcfd.im.util.TopicHelp;
import com.solbetia.xcfd.ui.activity.SkinBaseRecycleActivity;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.ImageUrlUtils;
import com.solbetia.xcfd.util.IntentExtras;
import com.solbetia.xcfd.util.RxBus;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ForwardActivity extends SkinBaseRecycleActivity {
    /**
     * Both extras are read back in onCreate, where a topic id of 0 closes the screen, so callers
     * must pass a real source topic.
     */
    public static void goIntent(Context context, long fromTopicId, long msgId) {
        Intent intent = new Intent(context, ForwardActivity.class);
        intent.putExtra("topic_id", fromTopicId);
        intent.putExtra("forward_msg_id", msgId);
        context.startActivity(intent);
    }

    /**
     * Source topic id; the target lists filter it out and every target screen receives it as its
     * origin.
     */
    private long fromTopicId;
    private long msgId;
    /**
     * Created on first use and then reused; each time it opens, its data and send listener are
     * replaced.
     */
    private ForwardDialog forwardDialog;
    P2PAdapter p2pAdapter;
    PersonalAdapter personalAdapter;
    /**
     * Message to forward, set from the sticky ChatMessageEvent; it stays null if no such event was
     * posted, and null is then handed to the dialog.
     */
    private MsgModel msgModel;
    private RecyclerView rvPersonal;
    /**
     * Backing list of PersonalAdapter; processData refills it in place so the adapter keeps the
     * same list instance.
     */
    List<PersonalModel> personalModelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fromTopicId = IntentExtras.getLongExtra(getIntent(),"topic_id");
        msgId = IntentExtras.getLongExtra(getIntent(),"forward_msg_id");
        // super.onCreate runs on every launch (initData reads the ids above): an activity that
        // returns from onCreate without it fails on start. A rejected launch then finishes.
        super.onCreate(savedInstanceState);
        if (getCurrentUser() == null) {
            StaticToast.showLong("请先登录");
            finish();
            return;
        }
        if (fromTopicId == 0) {
            StaticToast.showLong("未获取到相关信息，请稍后再试");
            finish();
        }
    }

    @Override
    public CharSequence setTitle() {
        return getString(R.string.send_to);
    }

    @Override
    protected BaseRecyclerAdapter generateAdapter() {
        this.refreshLayout.setEnabled(false);
        p2pAdapter = new P2PAdapter(mActivity, null, R.layout.forward_item_layout);
        p2pAdapter.setShowEmpty(false);
        return p2pAdapter;
    }

    private void initHead() {
        // Inflated with the recycler as parent but not attached, so it gets the recycler's layout
        // params and is added later as the header of p2pAdapter.
        View head = LayoutInflater.from(mActivity).inflate(R.layout.forward_head_layout, recyclerView, false);
        View chatNew = head.findViewById(R.id.chat_new);
        View chatLevel = head.findViewById(R.id.chat_level);
        rvPersonal = head.findViewById(R.id.rv_personal);
        initPersonalAdapter();
        long publicId = TopicHelp.getPublicTopicId();
        long liveId = TopicHelp.getLevelTopicId();
        // An entry is shown only when its topic id is non-zero and is not the source topic; the
        // level chat also needs a user of level 4 or more, so a level 3 user never sees it even
        // when liveId is set.
        chatNew.setVisibility(publicId != 0 && publicId != fromTopicId ? View.VISIBLE : View.GONE);
        chatLevel.setVisibility(liveId != 0 && liveId != fromTopicId && getCurrentUser() != null && getCurrentUser().level >= 4 ? View.VISIBLE : View.GONE);
        // The ids are captured when the header is built; the click listeners do not read TopicHelp
        // again.
        chatNew.setOnClickListener(v -> showForwardDialog(publicId, getString(R.string.new_question_and_answer)));
        chatLevel.setOnClickListener(v -> showForwardDialog(liveId, getString(R.string.live_chat)));
        if (p2pAdapter != null) {
            p2pAdapter.addHeaderView(head);
        }
    }

    private void initPersonalAdapter() {
        rvPersonal.setLayoutManager(new LinearLayoutManager(mActivity));
        rvPersonal.setHasFixedSize(true);
        rvPersonal.setNestedScrollingEnabled(false);
        // processData copies this list into personalModelList without the source topic, but the
        // visibility below is judged on this unfiltered list.
        List<PersonalModel> allPersonal = TopicHelp.getPersonalList();
        processData(allPersonal);
        personalAdapter = new PersonalAdapter(mActivity, personalModelList, R.layout.forward_item_layout);
        rvPersonal.setAdapter(personalAdapter);
        rvPersonal.setVisibility(allPersonal == null || allPersonal.isEmpty() ? View.GONE : View.VISIBLE);
        // Each PersonalModelWrapper event reads the whole personal list from TopicHelp again
        // instead of using the event, filters it and redraws the rows.
        addDisposable(RxBus.getInstance().subscribe(PersonalModelWrapper.class, event -> {
            List<PersonalModel> newData = TopicHelp.getPersonalList();
            if (personalAdapter != null) {
                processData(newData);
                personalAdapter.notifyDataSetChanged();
                rvPersonal.setVisibility(newData == null || newData.isEmpty() ? View.GONE : View.VISIBLE);
            }
        }));
    }

    @Override
    public void initData() {
        // A sticky subscription, so a ChatMessageEvent posted before this screen opened is still
        // delivered; events without a message leave msgModel unchanged.
        addDisposable(RxBus.getInstance().subscribeSticky(ChatMessageEvent.class, event -> {
            if (event == null || event.message == null) return;
            msgModel = event.message;
        }));
        // initHead adds its header only if generateAdapter has already created p2pAdapter; the
        // setData call below also relies on it.
        initHead();
        // The conversation list is filtered in place before it is handed to the adapter.
        List<P2PMsgModel> allPersonal = ImUserUtil.get().getP2PTopicList(true);
        processP2PData(allPersonal);
        p2pAdapter.setData(allPersonal);
    }

    /**
     * Clears first, so null or empty input leaves personalModelList empty. Only the first entry
     * whose topicID equals fromTopicId is removed, and the return right after the removal means
     * the shifted indices are never read. Example: topics [5, 9, 5] with fromTopicId 5 give [9,
     * 5].
     */
    private void processData(List<PersonalModel> data) {
        personalModelList.clear();
        if (data == null || data.isEmpty()) {
            return;
        }
        personalModelList.addAll(data);
        for (int i = 0; i < personalModelList.size(); i++) {
            PersonalModel model = personalModelList.get(i);
            if (model.topicID == fromTopicId) {
                //去除自己
                personalModelList.remove(model);
                return;
            }
        }
    }

    /**
     * Same rule as processData but applied to the caller's own list: the first conversation on the
     * source topic is removed and the method returns, so ids [3, 8] with fromTopicId 8 become [3].
     */
    private void processP2PData(List<P2PMsgModel> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            P2PMsgModel model = data.get(i);
            if (model.realmGet$topicID() == fromTopicId) {
                //去除自己
                data.remove(model);
                return;
            }
        }
    }

    /**
     * Used by the public and level chat entries: send opens PublicTopicActivity with the source
     * topic, the chosen target topic and the message id, then dismisses the dialog and closes this
     * screen.
     */
    private void showForwardDialog(long topicId, String name) {
        if (forwardDialog == null) {
            forwardDialog = new ForwardDialog(mActivity);
        }
        forwardDialog.setData(msgModel, name);
        // The listener is set again on every call because the dialog is shared; otherwise send
        // would go to the target chosen earlier.
        forwardDialog.setOnSendClickListener(v -> {
            PublicTopicActivity.goIntent(mActivity, fromTopicId, topicId, msgId);
            if (forwardDialog != null) {
                forwardDialog.dismiss();
            }
            finish();
        });
        forwardDialog.show();
    }

    /**
     * Passes isPersonal as false; P2PAdapter rows use this overload.
     */
    private void showForwardDialog(CharSequence name, View.OnClickListener onClickListener) {
        showForwardDialog(name, false, onClickListener);
    }

    /**
     * isPersonal is passed on to the dialog's setData; PersonalAdapter rows pass true.
     */
    private void showForwardDialog(CharSequence name, boolean isPersonal, View.OnClickListener onClickListener) {
        if (forwardDialog == null) {
            forwardDialog = new ForwardDialog(mActivity);
        }
        forwardDialog.setData(msgModel, name, isPersonal);
        forwardDialog.setOnSendClickListener(onClickListener);
        forwardDialog.show();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Removing the sticky event keeps a later forward screen from receiving this message as
        // its own.
        RxBus.getInstance().removeSticky(ChatMessageEvent.class);
    }

    /**
     * Rows for personal channels, bound from personalModelList.
     */
    private class PersonalAdapter extends BaseRecyclerAdapter<PersonalModel> {


        PersonalAdapter(Context mContext, List<PersonalModel> data, int resId) {
            super(mContext, data, resId);
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, PersonalModel item, Object type) {
            // Both adapters inflate forward_item_layout; personal rows show the channel label and
            // P2PAdapter rows hide it.
            holder.getView(R.id.tv_personal_channels).setVisibility(View.VISIBLE);
            ImageLoader2.loadAvatar(mActivity, ImageUrlUtils.toThumbnailUrl(item.getAvatarUrl()), holder.getView(R.id.iv_avatar));
            holder.setText(R.id.tv_forward_name, item.p2pUserName);
            // Send opens PersonalTopicActivity on the channel's topic, passing the message id and
            // the source topic as from_topic_id, then closes the dialog and this screen.
            holder.itemView.setOnClickListener(v -> showForwardDialog(item.p2pUserName, true, v1 -> {
                Intent intent = new Intent(mActivity, PersonalTopicActivity.class);
                intent.putExtra("topic_id", item.topicID);
                intent.putExtra("forward_msg_id", msgId);
                intent.putExtra("from_topic_id", fromTopicId);
                startActivity(intent);
                if (forwardDialog != null) {
                    forwardDialog.dismiss();
                }
                finish();
            }));
        }
    }

    private class P2PAdapter extends BaseRecyclerAdapter<P2PMsgModel> {
        P2PAdapter(Context mContext, List<P2PMsgModel> data, int resId) {
            super(mContext, data, resId);
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, P2PMsgModel item, Object type) {
            holder.getView(R.id.tv_personal_channels).setVisibility(View.GONE);
            // The user may not be known locally; the avatar then loads from an empty URL and the
            // name falls back to "- -".
            ImUserInfo user = ImUserUtil.get().getImUserInfo(item.realmGet$userID());
            ImageLoader2.loadAvatar(mActivity, user != null ?
                    ImageUrlUtils.toThumbnailUrl(ImUserUtil.get().getAvatarUrl(user.realmGet$userID(), user.realmGet$avatar())) : "", holder.getView(R.id.iv_avatar));
            TextView tvName = holder.getView(R.id.tv_forward_name);
            tvName.setText(user != null && StringUtils.isNotBlank(user.realmGet$name()) ? user.realmGet$name() : "- -");
            // The dialog title is read from the bound TextView, so it matches the shown name,
            // including the "- -" fallback.
            holder.itemView.setOnClickListener(v -> showForwardDialog(tvName.getText(), v1 -> {
                Intent intent = new Intent(mActivity, P2PTopicActivity.class);
                // The peer's user id goes under id and the conversation topic under topic_id; name
                // is added only when the user is known.
                intent.putExtra("id", item.realmGet$userID());
                intent.putExtra("topic_id", item.realmGet$topicID());
                intent.putExtra("forward_msg_id", msgId);
                intent.putExtra("from_topic_id", fromTopicId);
                if (user != null) {
                    intent.putExtra("name", user.realmGet$name());
                }
                startActivityForResult(intent, 0);
                if (forwardDialog != null) {
                    forwardDialog.dismiss();
                }
                finish();
            }));
        }
    }

}
