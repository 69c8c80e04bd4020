/*
 * Shows the members of a chat topic as an alphabetised, searchable list and returns the picked
 * member, or an @ALL choice, to the caller as an activity result. The online list arrives on the
 * RxBus as a MsgListModel and is kept in allMessages. buildUserList turns it into
 * RoomUserSerachModel rows sorted A–Z with "#" last, and records the first row of each letter in
 * letterPositions. The side bar scrolls using that index, and the search box filters allMessages
 * by name or pinyin before rebuilding the same rows. The searchEmpty flag, set by the text
 * watcher, decides whether the adapter draws letter headers.
 */
package com.solbetia.xcfd.nim.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.im.base.SocketStatus;
import com.solbetia.xcfd.im.cache.ImUserUtil;
import com.solbetia.xcfd.im.model.MsgListModel;
import com.solbetia.xcfd.im.model.MsgModel;
import com.solbetia.xcfd.im.model.TopicModel;
import com.solbetia.xcfd.im.util.TopicHelp;
import com.solbetia.xcfd.model.RoomUserSerachModel;
import com.solbetia.xcfd.nim.NimIds;
import com.solbetia.xcfd.ui.activity.BaseActivity;
import com.solbetia.xcfd.ui.widget.NoSpaceEditText;
import com.solbetia.xcfd.ui.widget.SideBar;
import com.solbetia.xcfd.util.AppRestartUtil;
import com.solbetia.xcfd.util.RxBus;
import com.solbetia.xcfd.util.SimpleTextWatcher;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.IntentExtras;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RoomUserSerachActivity extends BaseActivity implements View.OnClickListener,
        SideBar.LetterChangeListener {
    protected ImageView backButton;
    protected TextView titleView;
    protected ImageView searchButton;
    protected NoSpaceEditText searchEdit;
    protected ImageView clearButton;
    protected RecyclerView recyclerView;
    private UserListAdapter userAdapter;
    private SideBar sideBar;
    private TextView remindAllView;

    /**
     * Topic whose member list is shown; replies for any other topic are ignored.
     */
    private long topicId;

    private LetterComparator letterComparator = new LetterComparator();
    /**
     * Latest full online list for this topic; it stays null until the first non-empty LIST_ONLINE
     * message, and filtering does nothing until then.
     */
    List<MsgModel> allMessages;
    int onlineOffset;
    List<MsgModel> filteredMessages = new ArrayList<>();
    /**
     * Maps a section letter's char to the index of its first row in userModels; for example, rows
     * sorted B, Z, #, # give 'B'→0, 'Z'→1, '#'→2.
     */
    SparseIntArray letterPositions = new SparseIntArray();
    /**
     * buildUserList clears and refills this same list instance before it is handed to the adapter.
     */
    List<RoomUserSerachModel> userModels = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_room_user_serach);
        initViews();
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        topicId = IntentExtras.getLongExtra(getIntent(), "topic_id");
        // With no topic id in the intent, use the public topic, but only when it exists and has a
        // non-zero id; otherwise topicId stays 0.
        if (topicId == 0) {
            TopicModel publicTopic = TopicHelp.getPublicTopic();
            if (publicTopic != null && publicTopic.topicID != 0) {
                topicId = publicTopic.topicID;
            }
        }
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        remindAllView = findViewById(R.id.tv_remind_all);
        searchButton = findViewById(R.id.iv_search);
        searchEdit = findViewById(R.id.et_search);
        clearButton = findViewById(R.id.iv_clear);
        recyclerView = findViewById(R.id.recycler_view);
        sideBar = findViewById(R.id.side_bar_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        remindAllView.setText("@ALL");

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        remindAllView.setOnClickListener(this);

        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setOnEditorActionListener(editorActionListener);

        sideBar.setOnLetterTouchChangedListener(this);

        // The @ALL entry is set visible when the current user's id equals any entry of NimIds.ids.
        if (getCurrentUser() != null)
            for (String s : NimIds.ids) {
                if (StringUtils.equals(getCurrentUser().id, s))
                    remindAllView.setVisibility(View.VISIBLE);
            }

        // Subscribed last so that every view the handlers touch is already bound.
        subscribeEvents();
    }

    private void subscribeEvents() {
        // A connected socket triggers a fresh online-list request. The list arrives later as a
        // MsgListModel on the bus.
        addDisposable(RxBus.getInstance().subscribe(SocketStatus.class, socketStatus -> RoomUserSerachActivity.this.onSocketStatus(socketStatus)));
        // Online-list results for every topic arrive here; onMsgListUpdated filters them by
        // topicId.
        addDisposable(RxBus.getInstance().subscribe(MsgListModel.class, msgListModel -> RoomUserSerachActivity.this.onMsgListUpdated(msgListModel)));
    }

    private void onSocketStatus(SocketStatus status) throws Exception {
        if (status.isConnected()) {
            requestOnlineList();
        }
    }

    private void onMsgListUpdated(MsgListModel msgListModel) throws Exception {
        // A null model or one for a different topic is ignored.
        if (msgListModel == null || !msgListModel.isMyTopic(topicId)) {
            return;
        }

        switch (msgListModel.messageType) {
            case LIST_ONLINE:
                // 用户列表
                if (msgListModel.msgList == null || msgListModel.msgList.isEmpty()) {
                    return;
                }
                allMessages = msgListModel.msgList;
                // While a search is typed, the new list is only stored; the visible filtered rows
                // are rebuilt from it on the next text change.
                if (StringUtils.isBlank(searchEdit.getText())) {
                    buildUserList(allMessages);
                    // The adapter is created by whichever of this handler or filterUsers runs
                    // first, and then reused.
                    if (userAdapter == null) {
                        userAdapter = new UserListAdapter(mActivity, userModels, R.layout.user_serach_item);
                        recyclerView.setAdapter(userAdapter);
                    } else {
                        userAdapter.setData(userModels);
                    }
                }
                break;
        }
    }

    private void requestOnlineList() {
        TopicHelp.listOnline(topicId, onlineOffset);
    }

    /**
     * Each message is first refreshed with the cached IM user info for its sender. It then gets a
     * section letter from the pinyin of its name's first character: '张三' gives 'Z', 'bob' gives
     * 'B', and '1a' gives '1', which fails the [A-Z] test and becomes '#'.
     */
    private void buildUserList(List<MsgModel> msgList) {
        userModels.clear();
        letterPositions.clear();
        for (int i = 0; i < msgList.size(); i++) {
            MsgModel msgModel = msgList.get(i);
            msgModel.updateFromUserInfo(ImUserUtil.get().getImUserInfo(msgModel.sender));
            // An empty or missing msgModel.name goes into the "#" section. Only the first
            // character of what b_2.a returns is used, upper-cased.
            String letter = StringUtils.isEmpty(msgModel.name) ? "#" : com.github.promeg.pinyinhelper.Pinyin.toPinyin(msgModel.name.charAt(0)).substring(0, 1).toUpperCase();
            RoomUserSerachModel roomUserSerachModel = new RoomUserSerachModel();
            roomUserSerachModel.avatar = msgModel.getAvatarUrl();
            roomUserSerachModel.nick = msgModel.name;
            roomUserSerachModel.userID = msgModel.sender;
            if (letter.matches("[A-Z]")) {
                roomUserSerachModel.letter = letter;
            } else {
                roomUserSerachModel.letter = "#";
            }
            userModels.add(roomUserSerachModel);
        }
        // Collections.sort is stable, so rows with the same letter keep their incoming order, and
        // '#' rows sort after all letters.
        Collections.sort(userModels, letterComparator);
        // Only the first index seen for each letter is recorded, which after sorting is the start
        // of that section.
        for (int i = 0; i < userModels.size(); i++) {
            RoomUserSerachModel userModel = userModels.get(i);
            if (letterPositions.get(userModel.letter.charAt(0), -1) == -1) {
                letterPositions.put(userModel.letter.charAt(0), i);
            }
        }
    }

    /**
     * Orders rows by section letter, with A–Z first and '#' after every letter. The raw Comparator
     * casts both arguments, so it must only be given RoomUserSerachModel items.
     */
    private class LetterComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            return compareLetters((RoomUserSerachModel) object1, (RoomUserSerachModel) object2);
        }

        public int compareLetters(RoomUserSerachModel t1, RoomUserSerachModel t2) {
            if (StringUtils.equals(t1.letter, t2.letter)) {
                return 0;
            } else if (StringUtils.equals(t2.letter, "#")) {
                return -1;
            } else if (StringUtils.equals(t1.letter, "#")) {
                return 1;
            } else {
                return t1.letter.compareTo(t2.letter);
            }
        }
    }

    @Override
    public void onLetterChanged(String letter) {
        // Letters that have no rows map to -1 and are ignored, as is a touch before the adapter
        // has items.
        int position = letterPositions.get(letter.charAt(0), -1);
        if (position != -1 && userAdapter != null && userAdapter.getItemCount() > 0) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Blank text, whether empty or whitespace, counts as no search: the clear button is hidden,
     * the side bar is shown and section headers can appear. Any other text does the reverse. The
     * filter runs on every change.
     */
    SimpleTextWatcher searchWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);

            searchEmpty = StringUtils.isBlank(s);
            clearButton.setVisibility(searchEmpty ? View.GONE : View.VISIBLE);
            sideBar.setVisibility(!searchEmpty ? View.GONE : View.VISIBLE);
            filterUsers(s);
        }
    };

    /**
     * A name matches if it contains the query as typed (case-sensitive), or if the pinyin of its
     * first character starts with the query, ignoring case. For example, query 'zh' matches '张三'
     * because '张' gives 'ZHANG', and query 'b' matches 'Bob'. Blank input restores the whole list.
     */
    private void filterUsers(CharSequence s) {
        if (allMessages == null || allMessages.size() == 0) {
            return;
        }
        filteredMessages.clear();
        if (StringUtils.isBlank(s)) {
            filteredMessages.addAll(allMessages);
        } else {
            for (int i = 0; i < allMessages.size(); i++) {
                String name = allMessages.get(i).name;

                if (StringUtils.contains(name, s.toString()) || (StringUtils.isNotEmpty(name) &&
                        com.github.promeg.pinyinhelper.Pinyin.toPinyin(name.charAt(0)).toUpperCase().startsWith(s.toString().toUpperCase()))) {
                    filteredMessages.add(allMessages.get(i));
                }
            }
        }
        buildUserList(filteredMessages);
        if (userAdapter == null) {
            userAdapter = new UserListAdapter(mActivity, userModels, R.layout.user_serach_item);
            recyclerView.setAdapter(userAdapter);
        } else {
            userAdapter.setData(userModels);
        }
    }

    /**
     * Starts true so that headers show before any typing; the adapter reads it when binding rows.
     */
    private boolean searchEmpty = true;
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The search key only closes the keyboard, because filtering already happened as the
            // text changed.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // 隐藏键盘
                AppRestartUtil.hideSoftInput(searchEdit, RoomUserSerachActivity.this);
                return true;
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.iv_search://搜索
                // Switches the title bar into search mode.
                titleView.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                remindAllView.setVisibility(View.GONE);
                searchEdit.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_clear:
                // Clearing the text fires searchWatcher, which restores the full list and the side
                // bar.
                if (StringUtils.isNotBlank(searchEdit.getText())) {
                    searchEdit.setText("");
                }
                break;
            case R.id.tv_remind_all://@ALL
                Intent intent = new Intent();
                intent.putExtra("isRemindAll", true);
                // Result code 10002 is shared with a picked user; the caller tells the two apart
                // by the isRemindAll extra versus the name and userID extras.
                setResult(10002, intent);
                finish();
                break;
        }
    }

    private class UserListAdapter extends BaseRecyclerAdapter<RoomUserSerachModel> {
        UserListAdapter(Context context, List<RoomUserSerachModel> data, int layoutResId) {
            super(context, data, layoutResId);
        }

        @Override
        public void onBindHolder(BaseViewHolder viewHolder, int position, RoomUserSerachModel data, Object payload) {
            TextView letterText = (TextView) viewHolder.getView(R.id.tv_letter);
            TextView userNameText = (TextView) viewHolder.getView(R.id.tv_user_name);
            // A row gets a letter header only when no search is active and it is the first row of
            // its letter. Header rows hide the divider; other rows show it, except at position 0.
            if (searchEmpty && letterPositions.get(data.letter.charAt(0), -1) == position) {
                viewHolder.getView(R.id.divide_line).setVisibility(View.GONE);
                letterText.setVisibility(View.VISIBLE);
                letterText.setText(data.letter);
            } else {
                letterText.setVisibility(View.GONE);
                viewHolder.getView(R.id.divide_line).setVisibility(position != 0 ? View.VISIBLE : View.GONE);
            }
            userNameText.setText(StringUtils.isNotBlank(data.nick) ? data.nick : "- -");
            ImageLoader2.loadAvatar(RoomUserSerachActivity.this, data.avatar, (ImageView) viewHolder.getView(R.id.iv_avatar));
            // Tapping any row returns that user's nick and id to the caller.
            viewHolder.itemView.setOnClickListener(view -> selectUser(data, view));
        }

        private void selectUser(RoomUserSerachModel data, View view) {
            Intent intent = new Intent();
            intent.putExtra("name", data.nick);
            intent.putExtra("userID", data.userID);
            setResult(10002, intent);
            finish();
        }

    }
}
