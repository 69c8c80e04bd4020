/*
 * Runs a one-to-one chat with the user whose id and name arrive in the launching Intent, loading
 * history ten messages per page and sending new messages. initNetwork reads the Intent and builds
 * the shared params map and both callbacks before initView and refreshData use them. refreshData
 * always reloads page 1, while scrolling to the top fetches the next page, whose messages are put
 * in front of the list. A successful send and a pushed message from the same peer, delivered
 * through the event bus, both call refreshData. The adapter picks a row layout by comparing each
 * message's sender and receiver with the peer id and the signed-in user.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.commonAdapter.MultiItemCommonAdapter;
import com.solbetia.xcfd.adapter.commonAdapter.MultiItemTypeSupport;
import com.solbetia.xcfd.adapter.commonAdapter.ViewHolder;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.MsgConvrModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.MsgRequests;
import com.solbetia.xcfd.ottoevent.ConverEvent;
import com.solbetia.xcfd.ui.toast.ToastUtil;
import com.solbetia.xcfd.util.ActivityUtil;
import com.solbetia.xcfd.util.SimpleTextWatcher;
import com.solbetia.xcfd.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ActivityConversation extends BaseActivity {
    ImageButton ibBack;
    TextView tvName;
    ListView listView;
    EditText etMessage;
    TextView sendMessage;


    private MessageContentAdapter adapter;

    private View loadingMore;
    private UserModel user;
    private List<MsgConvrModel> msgList;
    private Map<String, Object> params;
    private RequestCallback<ListsModel.MsgConvrList> conCallback;
    private RequestCallback<MsgConvrModel> sendMsgCallback;
    private String id;
    /**
     * Page last requested; refreshData resets it to 1 and the scroll listener increments it.
     */
    private int page;
    //聊天对象的名字
    private String name;

    /**
     * Set from each non-empty response and cleared by the scroll listener as soon as it requests a
     * page, so sitting at the top sends at most one request until the response arrives.
     */
    private boolean hasMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so pushedNewMsg only runs while this
        // screen exists.
        Constants.bus.register(this);
        setContentView(R.layout.activity_conversation);
        loadingMore = getLayoutInflater().inflate(R.layout.footer_loading, null, false);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        user = SolbeTiaApplication.getInstance().getUserModel();
        // Order matters: initView shows name, and refreshData uses params and conCallback, all set
        // up in initNetwork.
        initNetwork();
        initView();
        refreshData();

        // The delay gives the first load time to fill the list before jumping to its last row.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(listView.getCount() - 1);
            }
        }, 450L);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constants.bus.unregister(this);
    }

    @Subscribe
    public void pushedNewMsg(ConverEvent ce) {
        // Only pushes from this conversation's peer are handled: their notification is cleared and
        // page 1 reloaded, and all others are left alone.
        if (ce.jPushConverModel.sender.id.equals(getIntent().getStringExtra("id"))) {
            JPushInterface.clearNotificationById(this, ce.notiId);
            //还有消息
            refreshData();
        }
    }

    private void initNetwork() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        name = intent.getStringExtra("name");
        params = new HashMap<String, Object>();
        params.put("id", id);

        params.put("per_page", 10);

        conCallback = new RequestCallback<ListsModel.MsgConvrList>() {
            @Override
            public void onResp(ListsModel.MsgConvrList response, HeaderModel header) {
                // A failed or empty response changes nothing, including hasMore, so paging stays
                // off once the scroll listener has cleared it.
                if (header.success && !header.isEmpty) {
                    // Page 1 replaces the whole list; later pages add to it.
                    if (header.page == 1) {
                        if (msgList == null) {
                            msgList = new ArrayList<MsgConvrModel>();
                        } else {
                            msgList.clear();
                        }
                    }

                    // Reverses the page and inserts it at the front, so each later page ends up
                    // above the rows already shown. Example: a response of [m3, m2, m1] becomes
                    // [m1, m2, m3], placed before the current rows.
                    List<MsgConvrModel> l = new ArrayList<>();
                    for (int i = response.messages.size() - 1; i >= 0; i--) {
                        l.add(response.messages.get(i));
                    }
                    msgList.addAll(0, l);
                    hasMore = header.hasMore;
                    if (adapter == null) {
                        adapter = new MessageContentAdapter(ActivityConversation.this, msgList);
                        listView.setAdapter(adapter);
                    } else {
                        // Later responses reuse the adapter and refresh it with the updated list.
                        adapter.mDatas = msgList;
                        adapter.notifyDataSetChanged();

                    }
                }
            }
        };

        sendMsgCallback = new RequestCallback<MsgConvrModel>() {
            @Override
            public void handleErr(BaseModel baseModel) {
                // An error with no text shows nothing; error text containing 500 is reported as
                // emoji being unsupported, and any other text is shown as received.
                if (!TextUtils.isEmpty(baseModel.error)) {
                    if (baseModel.error.contains("500")) {
                        ToastUtil.showShortToast("暂不支持发送表情");
                    } else {
                        ToastUtil.showShortToast(baseModel.error);
                    }
                }
            }

            @Override
            public void onResp(MsgConvrModel response, HeaderModel header) {
                // A successful send reloads page 1 so the new message appears, and result code 101
                // tells the caller a message was sent.
                if (header.success) {
                    refreshData();
                    setResult(101);
                }
            }
        };

    }

    private void refreshData() {
        // Assigns 1 to page and stores it in params in one step, so paging restarts from the first
        // page.
        params.put("page", page = 1);
        MsgRequests.getMsgConvrs(this, conCallback, params, Constants.token);

    }


    /**
     * Removes every character matched by the character class and returns the rest; input with none
     * of them comes back equal, which the text watcher relies on.
     */
    public String stringFilter(String str) {
        //  - 不包括转移减号
        String regEx = "[/\u250F\u2513^\u261C\u261E\u02C6&#\u3010\u3011<>]";
        Pattern p = Pattern.compile(regEx);
        return p.matcher(str).replaceAll("");

    }


    private void initView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        tvName = (TextView) findViewById(R.id.tv_name);
        listView = (ListView) findViewById(R.id.list_view);
        etMessage = (EditText) findViewById(R.id.et_message);
        sendMessage = (TextView) findViewById(R.id.send_message);
        tvName.setText(name);
        ibBack.setOnClickListener(onClickListener);
        sendMessage.setOnClickListener(onClickListener);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN closes the keyboard and falls through to the break; returning false
                // leaves the touch to the list, so scrolling still works.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ActivityUtil.closekeyboard(ActivityConversation.this);

                    default:
                        break;
                }
                // 给监听 down
                return false;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Fires whenever the first row is visible, repeatedly during a scroll; the hasMore
                // guard keeps it to one request per page.
                if (firstVisibleItem == 0) {
                    if (hasMore) {
                        params.put("page", ++page);
                        MsgRequests.getMsgConvrs(ActivityConversation.this, conCallback, params, Constants.token);
                        hasMore = false;
                    }
                }
            }
        });
        etMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delayed so the jump to the last row comes after the window has been resized for
                // the keyboard, as set up in onCreate.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(listView.getCount() - 1);
                    }
                }, 400L);

            }
        });
        etMessage.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = etMessage.getText().toString();
                String filter = stringFilter(text);// 调用正则表达式的filter
                // setText fires this watcher again, and the second pass finds nothing to strip, so
                // it stops there; the cursor is moved to the end because setText resets it.
                if (!text.equals(filter))   //如果不相等说明有非法字符
                {
                    etMessage.setText(filter);
                    etMessage.setSelection(filter.length());
                }

            }
        });

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_back:
                    finish();
                    break;
                case R.id.send_message:
                    // The field is cleared after sendMessage returns, whether or not anything was
                    // sent.
                    sendMessage();
                    etMessage.setText("");
                    //发送消息
                    break;

                default:
                    break;
            }
        }
    };


    private void sendMessage() {
        String message = etMessage.getText().toString().trim();
        if (user != null) {
            // Whitespace-only input shows a prompt toast; without a signed-in user nothing happens
            // at all.
            if (!"".equals(message.trim()))

            {
                // content and receiver_id go into the same params map that the history requests
                // use.
                params.put("content", message.trim());
                params.put("receiver_id", id);
                MsgRequests.sendMsgs(sendMsgCallback, params, Constants.token);

            } else {
                Toast.makeText(this, "请输入消息", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * ListView的item适配器
     */
    private class MessageContentAdapter extends MultiItemCommonAdapter<MsgConvrModel> {
        String fromAvatarUrl;
        String sendAvatarUrl;

        public MessageContentAdapter(Context context, List<MsgConvrModel> datas) {

            super(context, datas, new MultiItemTypeSupport<MsgConvrModel>() {
                @Override
                public int getLayoutId(int position, MsgConvrModel messagesEntity) {
                    // Messages sent by the peer to the signed-in user use item_from; every other
                    // message, including any between other users, uses item_send. This reads
                    // user.id, so the adapter needs a signed-in user.
                    if (messagesEntity.sender.id.equals(id) && messagesEntity.receiver.id.equals(user.id)) {
                        // 对方发的
                        return R.layout.item_from;
                    } else {
                        // 自己发的
                        return R.layout.item_send;
                    }
                }

                @Override
                public int getViewTypeCount() {
                    // Must equal the number of distinct values getItemViewType returns, here 0 and
                    // 1.
                    return 2;
                }

                /**
                 * 区分哪个位置应该是来自对方的消息
                 * @param postion
                 * @param messagesEntity
                 * @return
                 */
                @Override
                public int getItemViewType(int postion, MsgConvrModel messagesEntity) {
                    if (messagesEntity.sender.id.equals(id) && messagesEntity.receiver.id.equals(user.id)) {
                        // 对方发的
                        return 0;
                    } else {
                        // 自己发的
                        return 1;
                    }
                }
            });
        }

        @Override
        public void convert(ViewHolder holder, MsgConvrModel messagesEntity) {

            ImageView fromIcon = holder.getView(R.id.from_icon);
            ImageView sendIcon = holder.getView(R.id.send_icon);
            switch (holder.getLayoutId()) {
                case R.layout.item_from:
                    // This repeats the layout test, so for item_from rows it always holds and the
                    // sender's avatar is shown.
                    if (messagesEntity.sender.id.equals(id) && messagesEntity.receiver.id.equals(user.id)) {
                        fromAvatarUrl = messagesEntity.sender.avatar_url;
                    }
                    ImageLoader.getInstance().displayImage(fromAvatarUrl, fromIcon, ImageLoaderUtil.getCircleOption(fromIcon));
                    holder.setText(R.id.from_content, messagesEntity.content);
                    break;
                case R.layout.item_send:
                    // Avatar URLs are kept in fields: an item_send row that is not from the user
                    // to the peer reuses the last URL seen, which is null before any matching row.
                    if (messagesEntity.sender.id.equals(user.id) && messagesEntity.receiver.id.equals(id)) {
                        sendAvatarUrl = messagesEntity.sender.avatar_url;
                    }
                    ImageLoader.getInstance().displayImage(sendAvatarUrl, sendIcon, ImageLoaderUtil.getCircleOption(sendIcon));
                    holder.setText(R.id.send_content, messagesEntity.content);
                    break;
            }
        }
    }

}
