/*
 * Lists the signed-in user's customer-service conversations and keeps them ordered by latest
 * message. initNet requests them through TopicHelp, and the reply comes back as a ValueEvent whose
 * TopicList replaces the whole list. Incoming MsgModel events for customer-service topics move the
 * matching row to the top with the new time and text. UserInfoChangedEvent only rebinds the rows.
 */
package com.solbetia.xcfd.im.ui.activity;

import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.event2.UserInfoChangedEvent;
import com.solbetia.xcfd.event2.ValueEvent;
import com.solbetia.xcfd.im.base.TopicType;
import com.solbetia.xcfd.im.cache.P2PMsgModel;
import com.solbetia.xcfd.im.model.MsgModel;
import com.solbetia.xcfd.im.model.TopicList;
import com.solbetia.xcfd.im.model.TopicModel;
import com.solbetia.xcfd.im.ui.adapter.P2PMsgAdapter;
import com.solbetia.xcfd.im.util.TopicHelp;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.activity.SkinBaseRecycleActivity;
import com.solbetia.xcfd.util.RxBus;

import java.util.ArrayList;
import java.util.List;

public class MyUsersActivity extends SkinBaseRecycleActivity {

    /**
     * Passed to the adapter in generateAdapter, then cleared, refilled and passed again on each
     * TYPE_LIVE_CUSTOMER result.
     */
    List<P2PMsgModel> msgModels = new ArrayList<>();
    P2PMsgAdapter adapter;

    @Override
    public CharSequence setTitle() {
        return getString(R.string.my_users);
    }

    @Override
    protected BaseRecyclerAdapter generateAdapter() {
        adapter = new P2PMsgAdapter(mActivity, msgModels, R.layout.item_private_message);
        return adapter;
    }

    @Override
    public void initData() {
        super.initData();
        // Read only once, here; if no user is signed in at this point, message events never
        // reorder the list.
        UserModel userModel = getCurrentUser();
        addDisposable(RxBus.getInstance().subscribe(ValueEvent.class, event -> {
            if (event == null || isFinishing()) return;
            // Other ValueEvent codes or payloads are ignored; a null or empty topic list leaves
            // the screen empty.
            if (event.code == ValueEvent.TYPE_LIVE_CUSTOMER && event.payload instanceof TopicList) {
                stopRefreshing();
                TopicList topics = (TopicList) event.payload;
                msgModels.clear();
                if (topics.topics != null && !topics.topics.isEmpty()) {
                    for (int i = 0; i < topics.topics.size(); i++) {
                        TopicModel model = topics.topics.get(i);
                        msgModels.add(model.toP2PMsgModel());
                    }
                }
                adapter.setData(msgModels);
            }
        }));
        addDisposable(RxBus.getInstance().subscribe(UserInfoChangedEvent.class, event -> {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }));
        addDisposable(RxBus.getInstance().subscribe(MsgModel.class, model -> {
            if(model == null) {
                return;
            }
            if(TopicType.isCusSvc(model.topicID)) {
                if(adapter != null && userModel != null) {
                    List<P2PMsgModel> msgModelList = adapter.getData();
                    if(msgModelList == null) {
                        msgModelList  = new ArrayList<>();
                    }
                    P2PMsgModel newData = null;
                    // A message in a topic that is not yet listed becomes a new top row only when
                    // someone else sent it, while an existing row moves to the top whoever sent
                    // it. Example: for rows [A, B, C] and a message on C's topic, C is removed at
                    // index 2, its time and text are updated, and it is inserted at 0, giving [C,
                    // A, B].
                    if (!userModel.id.equals(model.sender)) {
                        //发送者是自己，此消息不需要更新到顶部一条
                        //否则更新
                        newData = model.toP2PMsgModel();
                    }
                    for (int i = 0; i < msgModelList.size(); i++) {
                        P2PMsgModel p2pModel = msgModelList.get(i);
                        // Reuses the existing row object in place of any newData built above, so
                        // each topic keeps a single row.
                        if (p2pModel.realmGet$topicID() == model.topicID) {
                            adapter.removePosition(i);
                            newData = p2pModel;
                            newData.realmSet$timestamp(model.timestamp);
                            newData.realmSet$content(model.getSimContent());
                            break;
                        }
                    }
                    if (newData != null) {
                        adapter.addData(0, newData);
                    }
                }
            }
        }));
        autoRefresh();

    }


    @Override
    public void initNet() {
        super.initNet();
        // Requests the list with 50 as the size argument; the reply arrives through the ValueEvent
        // subscription set up in initData.
        TopicHelp.liveCustomer(50);
    }
}
