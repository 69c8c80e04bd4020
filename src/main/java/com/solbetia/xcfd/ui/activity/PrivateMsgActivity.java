/*
 * Shows the user's private-message conversations as a paged, pull-to-refresh list and lets the
 * user open or delete a conversation. Pull-down and pull-up both send MsgRequests.getMsgs with one
 * shared params map and one shared callback, and they differ only in the "page" value they put
 * into the map. The callback reads the page number from the response header to decide whether to
 * replace the list data or append to it. Tapping a row opens the conversation screen for a result,
 * and either a result code of 101 or a successful delete asks the swipe layout to refresh again.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.interfaces.PullDownRefreshListener;
import com.solbetia.xcfd.interfaces.PullUpLoadListener;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.MsgModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.MsgRequests;
import com.solbetia.xcfd.ui.dialog.CustomerDialog;
import com.solbetia.xcfd.ui.toast.ToastUtil;
import com.solbetia.xcfd.ui.widget.recyclerview.HeaderFooterRecyclerView;
import com.solbetia.xcfd.ui.widget.recyclerview.RecyclerSwipeLayout;
import com.solbetia.xcfd.util.ImageLoaderUtil;
import com.solbetia.xcfd.util.DateTimeHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivateMsgActivity extends BaseActivity {

    private RecyclerSwipeLayout swipeLayout;
    private HeaderFooterRecyclerView recyclerList;
    private TextView emptyMsg;
    private MsgAdapter adapter;
    /**
     * Page number of the last page loaded. Pull-down resets it to 1 and a successful pull-up load
     * advances it, so after a pull-down followed by two successful pull-ups the value is 3.
     */
    private int page;
    /**
     * One map reused for every list request; only the "page" key is written here, so each request
     * carries the page value put into it most recently.
     */
    private Map<String, Object> params;
    /**
     * Shared by pull-down and pull-up loads; created in initNetwork and read by the listeners only
     * when they fire.
     */
    private RequestCallback<ListsModel.MsgList> callback;

    //删除对话 callback
    RequestCallback<BaseModel> deleteConvrCallback = new RequestCallback<BaseModel>() {
        @Override
        public void onResp(BaseModel response, HeaderModel headerModel) {
            // Only a non-null response reacts: the server's message is shown, then autoRefresh
            // (the same call onCreate uses for the first load) reloads the list so the deleted
            // conversation drops out.
            if (response != null){
                if (!TextUtils.isEmpty(response.msg)){
                    ToastUtil.showLongToast(response.msg);
                }
                swipeLayout.autoRefresh();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_layout);
        initNetwork();
        initView();
        // swipeLayout is assigned only in initView, so this first refresh has to come after it.
        swipeLayout.autoRefresh();
    }

    private void initNetwork(){
        params = new HashMap<>();
        callback = new RequestCallback<ListsModel.MsgList>() {
            @Override
            public void onResp(ListsModel.MsgList response, HeaderModel headerModel) {
                // Runs before the success check, so the refresh indicator also stops when a load
                // fails.
                swipeLayout.stopRefreshing();
                if (headerModel.success){
                    if (headerModel.isEmpty){
                        emptyMsg.setVisibility(View.VISIBLE);
                        emptyMsg.setText("暂时还没有任何私信哦~");
                    }else{
                        emptyMsg.setVisibility(View.GONE);
                    }
                    // The page stored is the one the response header reports, not the one that was
                    // requested.
                    swipeLayout.hasMore = headerModel.hasMore;
                    page = headerModel.page;
                    // Page 1 replaces the list. On the very first load the adapter is created with
                    // the data and the method returns early, because setAdapter already shows the
                    // new rows without a notify. Later pages are appended to the adapter built by
                    // that page-1 load.
                    if (headerModel.page == 1){
                        if (adapter == null) {
                            adapter = new MsgAdapter(response.messages);
                            recyclerList.setAdapter(adapter);
                            return;
                        } else {
                            adapter.setData(response.messages);
                        }
                    }else {
                        adapter.addList(response.messages);
                    }
                    adapter.notifyDataSetChanged();
                }

            }
        };

    }

    private void initView(){
        ImageButton backBtn = (ImageButton) findViewById(R.id.ib_top_left);
        ((TextView)findViewById(R.id.tv_top_name)).setText("我的私信");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
            }
        });

        swipeLayout = (RecyclerSwipeLayout) findViewById(R.id.swipe_layout);
        recyclerList = swipeLayout.getRecyclerView();
        emptyMsg = (TextView)findViewById(R.id.tv_content);
        swipeLayout.setPullDownRefreshListener(new PullDownRefreshListener() {
            @Override
            public void onPullDown() {
                // The assignment inside the call resets the field and sends 1 in one step; the
                // field is set again from the response header.
                params.put("page", page = 1);
                MsgRequests.getMsgs(callback, params, Constants.token);
            }
        });
        swipeLayout.setPullUpLoadListener(new PullUpLoadListener() {
            @Override
            public void onPullUp() {
                // The counter advances only when the load succeeds, so a failed page is requested
                // again on the next pull-up.
                params.put("page", page + 1);
                MsgRequests.getMsgs(callback, params, Constants.token);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code of 101 triggers a refresh, whatever the request code; onClick starts the
        // conversation screen with request code 0.
        if (resultCode == 101){
            swipeLayout.autoRefresh();
        }
    }

    private class MsgAdapter extends HeaderFooterRecyclerView.HeaderFooterAdapter<MsgModel> {
        public MsgAdapter(List<MsgModel> messages) {
            super(messages);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_personal_message, parent, false));
        }

        @Override
        public void onBindHolder(RecyclerView.ViewHolder holder, int position, MsgModel data) {
            ViewHolder vh = (ViewHolder)holder;
            // data.participant is read here with no null check, unlike the delete handler.
            ImageLoaderUtil.displayCircleImage(data.participant.avatar_url, vh.avatar);
            if (data.created_at != null) {
                // Elapsed seconds are turned into a relative label with integer division. For
                // example, 59 s gives 0 minutes and "刚刚", 150 s gives "2分钟前", 7200 s gives "2小时前",
                // and 90000 s gives ceil(1.04) = 2 and "2天前". A negative value of -30 s still
                // divides to 0 and shows "刚刚", while -120 s falls through every branch and shows
                // "- -".
                long timeDiff = DateTimeHelper.secondsSince(data.created_at);
                if (timeDiff / 60 == 0)
                    vh.createdTime.setText("刚刚");
                else if (timeDiff / 60 > 0 && timeDiff / 60 < 60) {
                    vh.createdTime.setText((int) (timeDiff / 60) + "分钟前");
                } else if (timeDiff / 3600 >= 1 && timeDiff / 3600 < 24) {
                    vh.createdTime.setText((int) (timeDiff / 3600) + "小时前");
                } else if (timeDiff / 3600 >= 24) {
                    vh.createdTime.setText((int) Math.ceil(timeDiff / (3600 * 24.0)) + "天前");
                } else
                    vh.createdTime.setText("- -");
            }

            // Hides the divider only on the row whose position equals getItemCount() - 1.
            if (position == getItemCount() - 1)
                vh.bottomLine.setVisibility(View.GONE);
            else
                vh.bottomLine.setVisibility(View.VISIBLE);

            vh.content.setText(data.content);
            vh.userName.setText(data.participant.name);
            // Keeps the bound model on the holder so the click and long-click handlers act on the
            // item currently shown in this row.
            vh.data = data;
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{
            ImageView avatar;
            TextView createdTime, content,userName;
            View bottomLine;

            MsgModel data;

            public ViewHolder(View itemView) {
                super(itemView);
                avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
                createdTime = (TextView) itemView.findViewById(R.id.tv_created_time);
                content = (TextView) itemView.findViewById(R.id.tv_content);
                userName = (TextView) itemView.findViewById(R.id.tv_name);
                bottomLine = itemView.findViewById(R.id.bottom_line);

                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrivateMsgActivity.this, ActivityConversation.class);
                intent.putExtra("id", data.participant.id);
                intent.putExtra("name", data.participant.name);
                // The participant's id and name are passed as extras; the result comes back
                // through onActivityResult.
                startActivityForResult(intent, 0);

            }

            @Override
            public boolean onLongClick(View v) {
                final CustomerDialog customerDialog = new CustomerDialog(PrivateMsgActivity.this);
                customerDialog.setTitle("提示");
                customerDialog.setMessage("是否删除?");
                customerDialog.setNegativeButton("取消");
                customerDialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete request is sent only when the participant and a non-empty id
                        // exist; otherwise the confirm button sends nothing.
                        if (data.participant != null && !TextUtils.isEmpty(data.participant.id))
                            MsgRequests.deleteConvr(PrivateMsgActivity.this, Constants.token ,data.participant.id ,deleteConvrCallback);
                    }
                });
                customerDialog.showDialog();
                // Returning true consumes the long press, so the row's normal click does not fire
                // as well.
                return true;
            }
        }
    }
}
