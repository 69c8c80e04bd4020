/*
 * Shows the paged list of system notices (category 0) in a pull-to-refresh list and opens a
 * notice's full text in a dialog. onCreate builds the shared request parameters and one callback
 * before wiring the views, then starts a refresh through the swipe layout. Pull-down sets the page
 * to 1 and pull-up advances it; both send the same map with the same callback. The callback uses
 * the page number in the response header to decide whether to replace or append rows. It also
 * updates the empty message and whether more pages exist, and on failure steps the local page
 * counter back.
 */
package com.solbetia.xcfd.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.interfaces.PullDownRefreshListener;
import com.solbetia.xcfd.interfaces.PullUpLoadListener;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.SysNotifyModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.MsgRequests;
import com.solbetia.xcfd.ui.widget.recyclerview.HeaderFooterRecyclerView;
import com.solbetia.xcfd.ui.widget.recyclerview.RecyclerSwipeLayout;
import com.solbetia.xcfd.util.DateTimeHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysNotifyActivity extends BaseActivity{

    private SysNotifyAdapter adapter;
    private RecyclerSwipeLayout swipeLayout;
    private HeaderFooterRecyclerView recyclerList;
    private TextView emptyMsg;

    /**
     * One mutable map reused by every request: category stays 0 and "page" is overwritten before
     * each send.
     */
    private Map<String,Object> params;
    private RequestCallback<ListsModel.SysMsgList> callback;
    /**
     * Last page asked for: 0 at start, set to 1 by pull-down, raised by pull-up, and lowered again
     * when a later page fails.
     */
    private int page;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_layout);
        // Runs before initView and the refresh so the pull listeners find params and callback
        // already built when they first fire.
        initNetwork();
        initView();
        swipeLayout.autoRefresh();
    }

    private void initNetwork() {
        params = new HashMap<>();
        params.put("category", 0);
        callback = new RequestCallback<ListsModel.SysMsgList>() {
            @Override
            public void onResp(ListsModel.SysMsgList response, HeaderModel headerModel) {
                // Stops the refresh indicator first, on success or failure alike.
                swipeLayout.stopRefreshing();

                if (headerModel.success) {

                    if (headerModel.isEmpty) {
                        emptyMsg.setVisibility(View.VISIBLE);
                        emptyMsg.setText("暂时没有公告记录哦~");
                    } else {
                        emptyMsg.setVisibility(View.GONE);
                    }

                    // Copied on every success so the swipe layout knows whether pull-up may ask
                    // for another page.
                    swipeLayout.hasMore = headerModel.hasMore;
                    // Uses the page from the response header, not the local counter. The first
                    // page-1 response creates and installs the adapter and returns early, skipping
                    // the notify below because setAdapter already draws it. Later page-1 responses
                    // replace the data, and higher pages append.
                    if (headerModel.page == 1) {
                        if (adapter == null) {
                            adapter = new SysNotifyAdapter(response.notifications);
                            recyclerList.setAdapter(adapter);
                            return;
                        } else {
                            adapter.setData(response.notifications);
                        }
                    } else {
                        adapter.addList(response.notifications);
                    }
                    adapter.notifyDataSetChanged();
                } else if (page > 1) {
                    page--;
                }
            }
        };
    }

    private void initView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.ib_top_left);
        TextView title = (TextView) findViewById(R.id.tv_top_name);
        title.setText("系统消息");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                SysNotifyActivity.this.overridePendingTransition(R.anim.new_dync_in_from_left,
                        R.anim.new_dync_out_to_right);
            }
        });

        swipeLayout = (RecyclerSwipeLayout) findViewById(R.id.swipe_layout);
        recyclerList = swipeLayout.getRecyclerView();
        emptyMsg = (TextView) findViewById(R.id.tv_content);

        swipeLayout.setPullDownRefreshListener(new PullDownRefreshListener() {
            @Override
            public void onPullDown() {
                // The assignment inside put sets the counter to 1 and stores that same value in
                // the map.
                params.put("page", page = 1);
                MsgRequests.getSysMsgs(callback, params, Constants.token);
            }
        });

        swipeLayout.setPullUpLoadListener(new PullUpLoadListener() {
            @Override
            public void onPullUp() {
                // The counter is incremented before the request, e.g. page 1 becomes page 2, and
                // it is rolled back in the callback if the request fails.
                params.put("page", ++page);
                MsgRequests.getSysMsgs(callback, params, Constants.token);
            }
        });
    }

    private class SysNotifyAdapter extends HeaderFooterRecyclerView.HeaderFooterAdapter<SysNotifyModel> {

        public SysNotifyAdapter(List<SysNotifyModel> list) {
            super(list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_notification, parent, false));
        }

        @Override
        public void onBindHolder(RecyclerView.ViewHolder holder, int position, SysNotifyModel data) {
            ViewHolder vh = (ViewHolder) holder;

            if (data.created_at != null) {
                // Picks a label from the elapsed seconds using integer division. 45 gives 45/60 =
                // 0, "just now"; 150 gives 2 minutes; 3600 gives 3600/60 = 60, so it falls to 1
                // hour; 90000 gives ceil(1.04) = 2 days. A negative value such as -120 gives -2
                // minutes, which matches none of the ranges and shows "- -".
                long timeDiff = DateTimeHelper.secondsSince(data.created_at);
                if (timeDiff / 60 == 0) {
                    vh.createdTime.setText("刚刚");
                } else if (timeDiff / 60 > 0 && timeDiff / 60 < 60) {
                    vh.createdTime.setText((int)(timeDiff / 60) + "分钟前");
                } else if (timeDiff / 3600 >= 1 && timeDiff / 3600 < 24) {
                    vh.createdTime.setText((int)(timeDiff / 3600) + "小时前");
                } else if (timeDiff / 3600 >= 24) {
                    vh.createdTime.setText((int)Math.ceil(timeDiff / 86400.0) + "天前");
                } else {
                    vh.createdTime.setText("- -");
                }
            }

            // The last item skips its bottom divider; every other row shows it, which must be set
            // explicitly because holders are reused.
            if (position == getItemCount() - 1) {
                vh.bottomLine.setVisibility(View.GONE);
            } else {
                vh.bottomLine.setVisibility(View.VISIBLE);
            }

            vh.content.setText(data.content);
            // Kept on the holder so a tap can show this notice's full content.
            vh.data = data;
        }

        class ViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener  {

            TextView createdTime;
            TextView content;
            View bottomLine;
            SysNotifyModel data;

            public ViewHolder(View itemView) {
                super(itemView);

                createdTime = (TextView) itemView.findViewById(R.id.tv_time);
                content = (TextView) itemView.findViewById(R.id.tv_notification);
                bottomLine = itemView.findViewById(R.id.bottom_line);
                itemView.setOnClickListener(this);
            }

            /**
             * Opens a dialog with the notice's full text, whose only button closes it.
             */
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SysNotifyActivity.this);
                builder.setTitle("提示");
                builder.setMessage(data.content);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        }

    }
}
