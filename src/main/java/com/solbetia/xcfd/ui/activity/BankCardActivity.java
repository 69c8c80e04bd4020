/*
 * Lists the signed-in user's bank cards and links to the pages for adding or managing one.
 * generateAdapter defines how a card row is drawn and supplies an empty view with its own add
 * button. initData turns the top-right view into an add icon and calls autoRefresh, while initNet
 * asks BankCardApi for the cards and loadCallback puts them into the adapter. Both child pages are
 * opened with request code 0, and a returned result code of 1 reloads the list. onRelease cancels
 * a pending request.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.GlideApp;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.model.BankCardsModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.BankCardApi;
import com.solbetia.xcfd.ui.widget.BorderLayout;

import retrofit2.Call;

public class BankCardActivity extends SkinBaseRecycleActivity {

    private BaseRecyclerAdapter<BankCardsModel.BankCards> bankCardAdapter;

    @Override
    public CharSequence setTitle() {
        return getString(R.string.my_bank_card);
    }

    @Override
    protected boolean autoAddDecoration() {
        return false;
    }

    @Override
    protected BaseRecyclerAdapter generateAdapter() {
        // Created with no data; rows arrive later through setData in loadCallback.
        bankCardAdapter = new BaseRecyclerAdapter<BankCardsModel.BankCards>(this, null, R.layout.item_my_bank_card) {

            @Override
            public void onBindHolder(BaseViewHolder holder, int position, BankCardsModel.BankCards card, Object o) {

                bindCard(holder, position, card, o);
            }

            public void bindCard(final BaseViewHolder holder, int position,
                                 final BankCardsModel.BankCards card, Object o) {

                // Both quick-pay labels are shown or hidden together, according to the card's
                // quick_pay flag.
                if (card.quick_pay) {
                    holder.getView(R.id.tv_speedy).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_pay).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_speedy).setVisibility(View.GONE);
                    holder.getView(R.id.tv_pay).setVisibility(View.GONE);
                }

                // Needs at least two colours: the second tints the pay label and the whole array
                // feeds the row's shader. The row root must be a BorderLayout for the cast to
                // work.
                int[] colors = card.getBankColors();
                if (colors != null && colors.length >= 2) {
                    holder.setTextColor(R.id.tv_pay, colors[1]);
                    ((BorderLayout) holder.itemView).setShaderColor(colors);
                }

                // Shows the default bank drawable while the icon loads.
                GlideApp.with(BankCardActivity.this)
                        .load(card.bank_ico).placeholder(R.drawable.bank)
                        .into((ImageView) holder.getView(R.id.iv_bank_icon));

                holder.setText(R.id.tv_bank_name, card.bank_name);
                // Shows only the last four digits, so "6222021234567890" shows "7890", and a null
                // number shows "0000". A number shorter than four characters would throw
                // StringIndexOutOfBoundsException.
                holder.setText(R.id.tv_bank_num, (card.num != null) ? card.num.substring(card.num.length() - 4) : "0000");

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the whole card as the "data" extra, so the manage page gets it
                        // without another request.
                        BankCardActivity.this.startActivityForResult(new Intent(BankCardActivity.this, BankCardManageActivity.class).putExtra("data", card), 0);
                    }
                });
            }
        };

        // Inflated against the RecyclerView for layout params but not attached, because the
        // adapter places the empty view itself.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_my_bank_card_empty, recyclerView, false);
        view.findViewById(R.id.add_bank_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddPage();
            }
        });

        bankCardAdapter.setEmptyView(view);
        return bankCardAdapter;
    }

    @Override
    public void initData() {
        super.initData();
        // Clears padding and text so the add icon, set as the background, shows on its own.
        tvTopRight.setPadding(0, 0, 0, 0);
        tvTopRight.setText("");
        tvTopRight.setBackgroundResource(R.drawable.nav_ico_add);
        tvTopRight.setVisibility(View.VISIBLE);
        tvTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddPage();
            }
        });

        autoRefresh();
    }

    private void openAddPage() {
        startActivityForResult(new Intent(mActivity, BankCardAddActivity.class), 0);
    }

    private Call<BankCardsModel> bankCardCall;

    @Override
    public void initNet() {
        if (getCurrentUser() != null) {
            bankCardCall = BankCardApi.listBankCards(getCurrentUser().authentication_token, loadCallback);
        }
    }

    ResponseCallback<BankCardsModel> loadCallback = new ResponseCallback<BankCardsModel>() {
        @Override
        public void onResp(BankCardsModel obj, HeaderModel headerModel) {
            handleResponse(obj, headerModel);
        }

        public void handleResponse(BankCardsModel obj, HeaderModel header) {
            // Refreshing is stopped before the result is checked, so the spinner also ends on a
            // null body or a failed header.
            if (isFinishing()) return;
            stopRefreshing();
            // A failed load keeps the rows already shown.
            if (obj == null || !header.success) {
                return;
            }
            bankCardAdapter.setData(obj.bank_cards);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 reloads; any other code, including a cancelled child page, leaves the
        // list as it is.
        if (resultCode == 1) {
            initNet();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Null until initNet has run with a signed-in user.
        if (bankCardCall != null) {
            bankCardCall.cancel();
        }
    }
}
