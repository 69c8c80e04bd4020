/*
 * Lets a signed-in user look up other users by exact name, list the matches, and follow or
 * unfollow each one. A text watcher keeps `content` equal to the trimmed search box and empties
 * the results when the box is cleared. The search text, the keyboard's search key and a return
 * from a profile screen all go through initSearchNet. initSearchNet checks the text and the login
 * state before sending a query capped at 10 results. The response callback then swaps in a fresh
 * adapter over the returned list, and tapping a row opens that user's profile with request code 0.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.xcfd.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.UserRequests;
import com.solbetia.xcfd.ui.toast.ToastUtil;
import com.solbetia.xcfd.util.ActivityUtil;
import com.solbetia.xcfd.util.SimpleTextWatcher;
import com.solbetia.xcfd.util.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchUserActivity extends BaseActivity {

    RecyclerView recyclerView;
    ImageButton ibTopLeft;
    EditText etSearch;  //搜索框
    ImageView ivClear;//清除搜索框

    TextView tvTopSearch;//搜索

    private MyRecyclerAdapter recyclerAdapter;
    /**
     * Starts as an empty list and is replaced by the response list after each search with results;
     * from then on the adapter holds this same list object, so clearing it here also empties what
     * the adapter shows.
     */
    private List<UserModel> users;
    /**
     * Trimmed search text, rewritten on every edit and read by initSearchNet, so a search always
     * uses what is currently typed.
     */
    private String content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serach_user);
        initView();
    }

    private void initView() {
        ibTopLeft = (ImageButton) findViewById(R.id.ib_top_left);
        etSearch = (EditText) findViewById(R.id.et_search);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        tvTopSearch = (TextView) findViewById(R.id.tv_top_search);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_View);

        //存放每个创建的布局的数据
        users = new ArrayList<UserModel>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);//设置recycleView永远不变

        ibTopLeft.setOnClickListener(onClickListener);
        tvTopSearch.setOnClickListener(onClickListener);
        ivClear.setOnClickListener(onClickListener);

        etSearch.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Trimming makes input of only spaces count as empty, which hides the clear icon
                // and makes initSearchNet show its toast instead of querying.
                content = etSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                    // The adapter exists only after a search returned results, and it shares
                    // `users`, so users.clear() followed by the notify empties the visible list;
                    // before any results there is nothing to clear.
                    if (recyclerAdapter != null) {
                        users.clear();
                        recyclerAdapter.notifyDataSetChanged();
                    }
                }

            }


        });

        etSearch.setOnEditorActionListener(onEditorActionListener);
    }

    /**
     * Routes the keyboard's search action into the same path as tapping the search text: it hides
     * the keyboard, then clicks tvTopSearch. It returns true to consume only that action, and
     * false for any other so the default handling still runs.
     */
    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //软键盘关闭
                ActivityUtil.closekeyboard(SearchUserActivity.this);
                //搜索
                tvTopSearch.performClick();
                result = true;
            } else {
                result = false;
            }
            return result;
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.ib_top_left:
                    finish();
                    // Applied right after finish() so the closing screen slides out to the right
                    // while the previous one slides in from the left.
                    overridePendingTransition(R.anim.new_dync_in_from_left,
                            R.anim.new_dync_out_to_right);
                    break;
                case R.id.tv_top_search:
                    initSearchNet();
                    break;
                case R.id.iv_clear:
                    //清除所有数据
                    etSearch.setText("");
                    break;
            }
        }
    };

    /**
     * The checks run in a fixed order. Empty text only shows a toast; with text but no signed-in
     * user, it opens the login screen; otherwise it queries with q[name_eq], an exact name match,
     * and at most 10 results, authenticated by the stored token.
     */
    private void initSearchNet() {
        //判断是否登录
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showShortToast("请输入完整的用户名");
        } else {
            if (SolbeTiaApplication.getInstance().getUserModel() == null) {
                Intent intent = new Intent(SearchUserActivity.this, ActivityLogin.class);
                startActivity(intent);
            } else {//已登录
                Map<String, Object> params = new HashMap<String, Object>();

                params.put("limit", 10);
                params.put("q[name_eq]", content);//用户名称
                //请求网络
                UserRequests.searchUser(SolbeTiaApplication.getInstance().getUserModel().authentication_token, params, userSearchCallback);
            }
        }
    }


    /**
     * A null response does nothing. A missing or empty user list shows a "not found" toast and
     * leaves the previous results on screen. Only a non-empty list replaces `users` and installs a
     * new adapter instead of notifying the old one.
     */
    RequestCallback<ListsModel.UserList> userSearchCallback = new RequestCallback<ListsModel.UserList>() {

        @Override
        public void onResp(ListsModel.UserList response, HeaderModel header) {
            if (response != null) {
                if (response.users != null && response.users.size() != 0) {
                    users = response.users;
                    recyclerAdapter = new MyRecyclerAdapter(users);
                    recyclerView.setAdapter(recyclerAdapter);
                } else {
                    ToastUtil.showShortToast("未找到用户");
                }
            }
        }

    };


    /**
     * Binds each UserModel to a row: name, monthly rate with a colour by sign, and a follow button
     * whose state lives in its tag.
     */
    class MyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<UserModel> users;

        public MyRecyclerAdapter(List<UserModel> users) {
            this.users = users;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(View.inflate(SearchUserActivity.this, R.layout.item_search_user, null));
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            // Kept on the holder so the row's click handler knows which user to open.
            holder.data = users.get(position);

            //用户名
            if (!TextUtils.isEmpty(users.get(position).name)) {
                holder.tvUserName.setText(users.get(position).name);
            }

            //月收益
            if (!TextUtils.isEmpty(String.valueOf(users.get(position).month_winning_percentage))) {
                String month_winning_percentage = String.valueOf(users.get(position).month_winning_percentage);
                holder.tvMonthRate.setText(month_winning_percentage + "%");
                if (MathUtil.stringParseDouble(month_winning_percentage) >= 0) {
                    holder.tvMonthRate.setTextColor(getResources().getColor(R.color.theme_color));
                } else {
                    holder.tvMonthRate.setTextColor(getResources().getColor(R.color.green));
                }

            } else {
                holder.tvMonthRate.setText("- -");
            }

            //关注
            if (users.get(position).follow) {//true已经关注
                holder.tvFollow.setTag(true);
                holder.tvFollow.setText("已关注");
                holder.tvFollow.setTextColor(getResources().getColor(R.color.color_66));
                holder.tvFollow.setBackgroundResource(R.drawable.con_ico_added);
            } else {
                holder.tvFollow.setTag(false);
                holder.tvFollow.setText("关注");
                holder.tvFollow.setTextColor(getResources().getColor(R.color.theme_color));
                holder.tvFollow.setBackgroundResource(R.drawable.con_ico_add);
            }
            //自己的话就禁止关注
            if (users.get(position).id.equals(SolbeTiaApplication.getInstance().getUserModel().id)) {
                holder.tvFollow.setVisibility(View.GONE);
            }
            //点击关注处理
            holder.tvFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A true tag sends unfollow, a false one sends follow. On a non-null response
                    // each callback shows the server message and switches the tag, text, colour
                    // and background to the opposite state, matching the two branches above.
                    if ((Boolean) view.getTag()) {

                        //取消关注
                        UserRequests.unfollow(new RequestCallback<BaseModel>() {
                            @Override
                            public void onResp(BaseModel response, HeaderModel header) {
                                if (response != null) {
                                    ToastUtil.showShortToast(response.msg);
                                    holder.tvFollow.setTag(false);
                                    holder.tvFollow.setText("关注");
                                    holder.tvFollow.setTextColor(getResources().getColor(R.color.theme_color));
                                    holder.tvFollow.setBackgroundResource(R.drawable.con_ico_add);

                                }
                            }
                        }, SolbeTiaApplication.getInstance().getUserModel().authentication_token, users.get(position).id);
                    } else {
                        UserRequests.follow(new RequestCallback<BaseModel>() {
                            @Override
                            public void onResp(BaseModel response, HeaderModel header) {
                                if (response != null) {
                                    ToastUtil.showShortToast(response.msg);
                                    holder.tvFollow.setTag(true);
                                    holder.tvFollow.setText("已关注");
                                    holder.tvFollow.setTextColor(getResources().getColor(R.color.color_66));
                                    holder.tvFollow.setBackgroundResource(R.drawable.con_ico_added);
                                }
                            }
                        }, SolbeTiaApplication.getInstance().getUserModel().authentication_token, users.get(position).id);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so after the watcher clears `users` this returns 0 and the
            // list shows no rows.
            return users.size();
        }

        // RecyclerView的ViewHolder。
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView ivIcon;
            TextView tvUserName;
            TextView tvMonthRate;
            TextView tvFollow;
            UserModel data;

            ViewHolder(View view) {
                super(view);
                ivIcon = (ImageView) view.findViewById(R.id.iv_icon);//头像
                tvUserName = (TextView) view.findViewById(R.id.tv_user_name);//名称
                tvMonthRate = (TextView) view.findViewById(R.id.tv_month_rate);//月收益
                tvFollow = (TextView) view.findViewById(R.id.tv_follow);//关注
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                /**
                 * id用户id
                 */
                if (!TextUtils.isEmpty(data.id)) {
                    Intent intent = new Intent(SearchUserActivity.this, UserInfoActivity.class);
                    intent.putExtra("id", data.id);
                    startActivityForResult(intent, 0);
                }
            }
        }
    }

    /**
     * Any return with request code 0 repeats the search with the current text, whatever the result
     * code, so follow changes made on the profile show up here. If the box was emptied meanwhile,
     * the user gets the toast instead of a query.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //重新用户信息，去加载网络
        if (requestCode==0){
            initSearchNet();
        }
    }
}
