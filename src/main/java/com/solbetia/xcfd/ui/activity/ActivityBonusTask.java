/*
 * Shows the signed-in user's bonus tasks in an expandable list split into a pending group and a
 * completed group, and sends taps on pending tasks to the screen that completes them. onCreate
 * builds the views, then initDataFromNet requests the tasks; its callback rebuilds the two-group
 * taskList, attaches a new adapter and expands every group. Tapping an unfinished task either
 * opens another activity for a result or closes this one with result code 202. When a launched
 * activity returns, onActivityResult reloads the tasks so finished ones move to the completed
 * group. taskList is shared by the callback, the child click handler and the adapter.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.xcfd.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ModelBonusTask;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.UserRequests;
import com.solbetia.xcfd.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityBonusTask extends BaseActivity implements View.OnClickListener {
    ImageButton ibTopLeft;
    TextView tvTopName;
    ImageView ivTop;
    ExpandableListView elListView;

    private UserModel user;
    RequestCallback<ModelBonusTask> callback;
    /**
     * Outer index 0 holds tasks whose status is false and index 1 those whose status is true; the
     * click handler and the adapter both read it by group and child position, so it must match
     * what the current adapter shows.
     */
    List<List<ModelBonusTask.TasksEntity>> taskList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_task);
        user = SolbeTiaApplication.getInstance().getUserModel();
        initView();
        // initView must run first, because the network callback writes into taskList and
        // elListView, which initView creates.
        initDataFromNet();
    }

    private void initView() {
        ibTopLeft = (ImageButton) findViewById(R.id.ib_top_left);
        tvTopName = (TextView) findViewById(R.id.tv_top_name);
        ivTop = (ImageView) findViewById(R.id.iv_top);
        elListView = (ExpandableListView) findViewById(R.id.el_list_view);
        ImageLoaderUtil.displayAsset("bgs/p_invite_friend.png", ivTop);
        taskList = new ArrayList<>();
        tvTopName.setText("赠金任务");
        ibTopLeft.setVisibility(View.VISIBLE);
        ibTopLeft.setOnClickListener(this);

        // Looks the task up by the same group and child positions the adapter uses. A task whose
        // status is true is ignored, as are the reg and login_app symbols, and returning true in
        // every case marks the click handled.
        elListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                String symbol = taskList.get(groupPosition).get(childPosition).symbol;
                boolean status = taskList.get(groupPosition).get(childPosition).status;
                switch (symbol) {
                    case "reg":
                        break;
                    case "info":
                        if (!status) {
                            // Request code 100, like 300 below, is not checked on return:
                            // onActivityResult reloads for any result.
                            startActivityForResult(new Intent(ActivityBonusTask.this, ActivityEditInformation.class), 100);
                            overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                        }
                        break;
                    case "trade":
                        if (!status) {
                            // Result code 202 leaves the trade task to the calling activity; this
                            // screen closes instead of starting anything.
                            setResult(202);
                            finish();
                            overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                        }
                        break;
                    case "share":
                        if (!status) {
                            startActivityForResult(new Intent(ActivityBonusTask.this, InviteActivity.class), 300);
                            overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                        }
                        break;
                    case "login_app":
                        break;
                }

                return true;
            }
        });

    }

    private void initDataFromNet() {
        // Without a signed-in user nothing is requested and the list stays empty.
        if (user != null) {
            // The callback is built once and reused on every reload from onActivityResult.
            if (callback == null) {
                callback = new RequestCallback<ModelBonusTask>() {
                    @Override
                    public void onResp(ModelBonusTask response, HeaderModel header) {
                        if (response != null) {
                            // Both groups are rebuilt from scratch on each response, so a reload
                            // never duplicates entries; exactly two inner lists are added because
                            // the adapter reports two groups.
                            taskList.clear();
                            taskList.add(new ArrayList<ModelBonusTask.TasksEntity>());
                            taskList.add(new ArrayList<ModelBonusTask.TasksEntity>());
                            List<ModelBonusTask.TasksEntity> tasks = response.tasks;
                            //0 不成功 1 成功
                            for (ModelBonusTask.TasksEntity tasksEntity : tasks) {
                                // Example: tasks A (false), B (true), C (false) give group 0 = [A,
                                // C] and group 1 = [B].
                                if (!tasksEntity.status) {
                                    taskList.get(0).add(tasksEntity);
                                } else {
                                    taskList.get(1).add(tasksEntity);
                                }
                            }
                            // A new adapter is attached on each response instead of notifying the
                            // old one, so the groups must be expanded again after every reload.
                            MyExpandableListAdapter adapter = new MyExpandableListAdapter(ActivityBonusTask.this, taskList);
                            elListView.setAdapter(adapter);
                            for (int i = 0; i < adapter.getGroupCount(); i++) {
                                elListView.expandGroup(i);
                            }
                            //全部展开。
                            elListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                @Override
                                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                    // Consuming every group click keeps the expanded groups from
                                    // collapsing.
                                    return true;
                                }
                            });
                            // The indicator is removed since the groups can never be collapsed.
                            elListView.setGroupIndicator(null);
                        }
                    }
                };
            }
            // The token is read from the application's current user, not from the cached user
            // field.
            UserRequests.getBonusTask(SolbeTiaApplication.getInstance().getUserModel().authentication_token, callback);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_top_left:
                finish();
                overridePendingTransition(R.anim.new_dync_in_from_left, R.anim.new_dync_out_to_right);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the request or result code, since the launched screen may have
        // completed a task.
        initDataFromNet();
    }

    private class MyExpandableListAdapter extends BaseExpandableListAdapter {
        List<List<ModelBonusTask.TasksEntity>> tasks;

        private Context context;

        /**
         * Group titles by position: index 0 labels the pending tasks and index 1 the completed
         * ones, the same order the callback fills taskList.
         */
        private String[] armTypes = new String[]{"今日可做", "已经完成"};

        public MyExpandableListAdapter(Context context, List<List<ModelBonusTask.TasksEntity>> tasks) {
            this.context = context;
            this.tasks = tasks;
        }

        @Override
        public int getGroupCount() {
            //这个添加了几个父item
            return armTypes.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            //第一个参数表示第几个父item,返回次父item下有子item
            return tasks.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            //第一个参数表示第几个父item,返回父item对象
            return armTypes[groupPosition];
        }


        @Override
        public Object getChild(int groupPosition, int childPosition) {
            //两个参数第一个表示第几个父item,第二个参数表示此父item下第几个子item
            return tasks.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }


        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {


            // Inflates a fresh view on every call and ignores convertView.
            View itemView = View.inflate(context, R.layout.item_bonus_group, null);
            TextView tv_bonus_group = (TextView) itemView.findViewById(R.id.tv_bonus_group);
            tv_bonus_group.setText(getGroup(groupPosition).toString());
            return itemView;
        }


        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so both branches below set the background; a recycled row
            // may still carry the other state.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_bonus_task, null);
            }
            // Pending tasks get a selector background that gives press feedback since they can be
            // tapped; completed ones get plain white.
            if (!tasks.get(groupPosition).get(childPosition).status) {
                convertView.setBackground(getResources().getDrawable(R.drawable.selector_white2gray_bg));
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.white));
            }
            TextView tv_task = (TextView) convertView.findViewById(R.id.v_task);
            TextView tv_bonus = (TextView) convertView.findViewById(R.id.tv_bonus);
            tv_task.setText(tasks.get(groupPosition).get(childPosition).name);
            // The amount is shown with a dollar sign appended, e.g. an amount of 5 shows as "5$".
            tv_bonus.setText(tasks.get(groupPosition).get(childPosition).amount + "$");
            return convertView;
        }


        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


    }

}
