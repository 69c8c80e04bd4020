/*
 * Lets the user pick followers and invite them to follow a shared order. show requests a page of
 * the current user's followers, the callback fills the adapter, and tapping a row toggles its id
 * in selectedIds while the confirm button shows the count. Confirming copies the selection into
 * inviteIds, opens a ShareOrderDialog and dismisses this dialog. When an order is chosen there,
 * sendInvites serialises it to JSON and passes it, with inviteIds, to MsgHelp. dismiss cancels the
 * request and empties the list, the selection and the button count.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.im.util.MsgHelp;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.ShareOrder;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.JsonUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.PageParams;
import com.solbetia.xcfd.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class InviteFollowDialog extends Dialog {

    private String noFansText;
    private String loadingText;
    private String sureText;
    /**
     * Paging parameters created on the first show (page 1, 10 per page) and reused afterwards, so
     * each show requests that same page.
     */
    protected Map<String, Object> params;
    private FollowAdapter adapter;
    /**
     * Ids of the ticked followers; onBindHolder reads it to set each row's checkbox, and dismiss
     * clears it.
     */
    private List<String> selectedIds = new ArrayList<>();
    private TextView confirmButton;
    private Call<ListsModel.UserFollowList> userFollowCall;
    private ShareOrderDialog orderDialog;
    /**
     * Copy of the selection taken on confirm, because dismiss clears selectedIds before the order
     * dialog reports back.
     */
    private List<String> inviteIds = new ArrayList<>();
    /**
     * A null or empty user list shows the no-fans text when header.success is true and a
     * load-failure message otherwise; a non-empty list replaces the adapter's data.
     */
    private ResponseCallback<ListsModel.UserFollowList> followCallback = new ResponseCallback<ListsModel.UserFollowList>() {
        @Override
        public void onResp(ListsModel.UserFollowList data, HeaderModel header) {
            if (adapter == null) return;
            if (data == null || data.users == null || data.users.isEmpty()) {
                if (header.success) {
                    adapter.setDefEmptyViewText(noFansText);
                } else {
                    adapter.setDefEmptyViewText("加载失败 请稍后再试");
                }
            } else {
                adapter.setData(data.users);
            }
        }

    };

    public InviteFollowDialog(Context context) {
        this(context, R.style.DialogStyle);
    }

    public InviteFollowDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.invite_follow_order_layout);

        initViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    private void initViews() {
        loadingText = getContext().getString(R.string.loading);
        noFansText = getContext().getString(R.string.none_fans);
        sureText = getContext().getString(R.string.sure);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        confirmButton = findViewById(R.id.tv_sure);
        // Starts at a count of 0; toggleSelection and dismiss rewrite the same format with the
        // current count.
        confirmButton.setText(NumberFormatUtil.formatOrDash(sureText + "(0)"));

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Created without data; rows arrive through followCallback after show.
        adapter = new FollowAdapter(getContext(), null, R.layout.invite_follow_order_item);
        adapter.setOnItemClickListener((viewHolder, position, userModel) -> toggleSelection(viewHolder, position, userModel));
        adapter.setDefEmptyViewText(R.string.none_fans);

        recyclerView.setAdapter(adapter);

        confirmButton.setOnClickListener(this::onConfirmClicked);
    }

    /**
     * Toggles by id, so tapping the same user twice returns the list to its earlier state. The
     * position goes to changePosition, and onBindHolder derives the checkbox from selectedIds.
     */
    private void toggleSelection(BaseViewHolder viewHolder, int position, UserModel userModel) {
        if (selectedIds.contains(userModel.id)) {
            selectedIds.remove(userModel.id);
        } else {
            selectedIds.add(userModel.id);
        }
        adapter.changePosition(position);

        confirmButton.setText(NumberFormatUtil.formatOrDash(sureText + "(" + selectedIds.size() + ")"));
    }

    /**
     * With no rows it shows the no-fans toast and closes; with rows but nothing ticked it shows a
     * toast and stays open; otherwise it hands off to the order dialog.
     */
    private void onConfirmClicked(View view) {
        if (adapter != null) {
            if (adapter.getRealItemCount() == 0) {
                StaticToast.showShort(noFansText);
                dismiss();
            } else if (selectedIds.isEmpty()) {

                StaticToast.showShort("请选择要邀请的粉丝");

            } else {

                // Copied now because the dismiss below clears selectedIds.
                inviteIds.clear();
                inviteIds.addAll(selectedIds);

                // The order dialog is created once and reused, so its callback stays bound to this
                // dialog's onOrderSelected.
                if (orderDialog == null){
                    orderDialog = new ShareOrderDialog(getContext(), shareOrder -> onOrderSelected(shareOrder));
                }
                orderDialog.shareLatestOrder(getContext());
                orderDialog.show();

                dismiss();
            }
        }
    }

    private void onOrderSelected(ShareOrder shareOrder) {
        if (orderDialog != null) orderDialog.dismiss();
        sendInvites(shareOrder);
    }

    /**
     * Nothing is sent when the order is null (a toast is shown instead), when there are no
     * invitees, or when serialising gives an empty string.
     */
    private void sendInvites(ShareOrder order) {
        if (order == null){
            StaticToast.showShort("未获取到持仓信息，请稍候再试");
            return;
        }

        if (inviteIds != null && !inviteIds.isEmpty()){
            String json = JsonUtils.toJson(order);
            if(!TextUtils.isEmpty(json)) {
                MsgHelp.inviteFansFollowOrder(json, inviteIds);
            }
        }
    }

    @Override
    public void show() {
        super.show();

        // Shows the loading text and cancels any pending request, so a response to an earlier show
        // does not fill the list.
        if (adapter != null) adapter.setDefEmptyViewText(loadingText);
        if (userFollowCall != null) userFollowCall.cancel();

        UserModel userModel = SolbeTiaApplication.getInstance().getUserModel();
        // Without a user model no request is made, and the loading text remains.
        if (userModel != null) {
            if (params == null) {
                params = PageParams.getInstance().create(1, 10);
            }

            userFollowCall = UserApi.getFollowers(userModel.id, params, followCallback);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Selection, list data and button count are reset so the next show starts empty; inviteIds
        // is kept for the pending order callback.
        if (selectedIds != null) selectedIds.clear();

        clearData();

        confirmButton.setText(NumberFormatUtil.formatOrDash(sureText + "(0)"));
    }

    /**
     * Cancels any pending request and empties the adapter's list in place.
     */
    public void clearData() {
        if (userFollowCall != null) userFollowCall.cancel();
        if (adapter != null && adapter.getData() != null) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inner class, so onBindHolder can read the dialog's selectedIds.
     */
    private class FollowAdapter extends BaseRecyclerAdapter<UserModel> {

        FollowAdapter(Context context, List<UserModel> data, int resId) {
            super(context, data, resId);
        }

        @Override
        public void onBindHolder(BaseViewHolder viewHolder, int position, UserModel userModel, Object extra) {
            viewHolder.setText(R.id.tv_name, userModel.name);
            ImageLoader2.loadAvatar(context, (Object) userModel.avatar_url, viewHolder.getView(R.id.iv_avatar));

            CheckBox checkBox = viewHolder.getView(R.id.cb_choose);
            // The checkbox is set on every bind from selectedIds, so a recycled row shows the tick
            // state of the user now bound to it.
            checkBox.setChecked(selectedIds != null && selectedIds.contains(userModel.id));
        }
    }
}
