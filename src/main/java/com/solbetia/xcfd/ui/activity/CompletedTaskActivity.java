/*
 * Shows the signed-in user's mission log entries in a refreshable, paged list. initData caches the
 * score label and starts a refresh. initNet sends the mission-log request with the user's token
 * and the shared paging params. Its callback, showMissions, ends the refresh indicator and, on
 * success, passes the logs, the has-more flag and the server page to the adapter. onRelease
 * cancels any request still pending, and the inner adapter renders each log as a title plus a
 * score line.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.MissionModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.AppApi;

import java.util.List;

import retrofit2.Call;

public class CompletedTaskActivity extends SkinBaseRecycleActivity {
    public CompletedTaskAdapter adapter;
    private String integralLabel;
    private Call<MissionModel> missionCall;

    @Override public CharSequence setTitle() {
        return getString(R.string.completed_task);
    }

    @Override protected BaseRecyclerAdapter generateAdapter() {
        return adapter = new CompletedTaskAdapter(this, null, R.layout.sign_task_fragment_child_item);
    }

    @Override public void initData() {
        super.initData();
        // Cached before the refresh starts because bindLogHolder reads this field for every row it
        // binds.
        integralLabel = getString(R.string.integral);
        autoRefresh();
    }

    @Override public void initNet() {
        // With no signed-in user, no request is sent and the list is left as it is.
        if (getCurrentUser() == null) return;
        missionCall = AppApi.getMissionLogs(getCurrentUser().authentication_token, params, new ResponseCallback() {
            @Override public void onResp(Object o, HeaderModel header) {
                showMissions(((MissionModel) o), header);
            }
        });
    }

    private void showMissions(MissionModel missionModel, HeaderModel header) {
        // The response can arrive after the screen has started finishing, so views are not touched
        // then.
        if (isFinishing()) return;
        // The indicator stops before the success check, so a failed response still ends the
        // refresh.
        stopRefreshing();
        if (!header.success) return;
        // The inherited page field is overwritten with the server's page, so the next paging
        // request continues from where the server says the list is.
        adapter.setData(missionModel.mission_logs, header.hasMore, page = header.page);
    }

    @Override protected void onRelease() {
        super.onRelease();
        // Cancelling keeps the callback from running against a released screen.
        if (missionCall != null) missionCall.cancel();
    }

    public class CompletedTaskAdapter extends BaseRecyclerAdapter<MissionModel.MissionLog> {
        @Override public void onBindHolder(BaseViewHolder holder, int position, MissionModel.MissionLog missionLog, Object payload) {
            bindLogHolder(holder, position, missionLog, payload);
        }

        CompletedTaskAdapter(Context context, List<MissionModel.MissionLog> list, int itemResId) {super(context, list, itemResId);}

        public void bindLogHolder(BaseViewHolder helper, int position, MissionModel.MissionLog item, Object payload) {
            helper.setText(R.id.tv_category_name, item.mission_title);
            // For a score of 10, the text is "+ 10 " followed by the cached integral label.
            helper.setText(R.id.tv_amount, "+ " + item.mission_score + " " + integralLabel);
            // The complete control is disabled on every row of this list.
            helper.getView(R.id.tv_complete).setEnabled(false);
        }
    }
}
