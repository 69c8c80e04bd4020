/*
 * Collects the bank details for a withdrawal and writes them into the host activity's shared
 * interWithdraw model: the bank name, branch, card number and area. Bank names come from
 * interWithdraw.bankList and are shown in a bottom dialog. Saved cards passed to fillBankCards
 * prefill the fields and can be picked again from a card dialog. The area comes from an address
 * dialog. Choosing a bank, choosing an area and moving on all need interWithdraw to be set first.
 * On a valid submit the model is filled and the activity's view pager moves to page 2.
 */
package com.solbetia.xcfd.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.model.AccountBankCardModel;
import com.solbetia.xcfd.model.ModelWithdraw;
import com.solbetia.xcfd.model.inter.InterCWithdraw;
import com.solbetia.xcfd.ui.activity.WithdrawActivity;
import com.solbetia.xcfd.ui.dialog.AddressChooseDialog;
import com.solbetia.xcfd.ui.dialog.BankCardChooseDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.CardNumberEditText;
import com.solbetia.xcfd.ui.widget.DividerDecoration;
import com.solbetia.xcfd.util.DensityUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 *  @功能：出金界面银行卡信息
 */

public class WithdrawBankDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host cast to WithdrawActivity in onCreateView; null until the view is first created.
     */
    WithdrawActivity activity;
    private View rootView;
    private TextView nameView;
    private Button nextButton;
    private TextView bankNameView;
    private CardNumberEditText cardNumberEdit;
    private EditText subbranchEdit;
    /**
     * True between onResume and onStop; setWithdrawName only acts while it is set.
     */
    private boolean resumed;
    private Dialog bankDialog;
    private BankCardChooseDialog cardDialog;
    /**
     * Cards from the last non-empty fillBankCards call; stays null if none arrived, and is handed
     * to the card dialog as is.
     */
    private List<AccountBankCardModel.AccountBankCards> bankCards;
    private BankAdapter bankAdapter;
    private FrameLayout areaLayout;
    private TextView areaView;
    private AddressChooseDialog areaDialog;


    /**
     * Built on first use and reused afterwards; the chosen area goes to setArea, and the province
     * code is not passed on.
     */
    @NonNull
    public AddressChooseDialog getAreaDialog() {
        if (areaDialog == null) {

            areaDialog = new AddressChooseDialog(hostActivity);
            areaDialog.setOnChooseListener((area,provinceCode) -> this.setArea(area, provinceCode));
        }
        return areaDialog;
    }

    /**
     * The area string is stored only when a withdraw model exists; otherwise the label keeps its
     * old text. The confirmation page later splits this string on a space into province and city.
     */
    private void setArea(String area, String provinceCode) {

        if (activity.interWithdraw!=null) {
            activity.interWithdraw.area  = area;
            areaView.setText(area);
        } else {
            activity.toast("请选择出金方式");
        }
    }

    /**
     * The inflated view is cached, so a recreated view hierarchy reuses the same widgets and
     * listeners are bound only once.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if(rootView == null){

            rootView = View.inflate(hostActivity , R.layout.fragment_withdraw_bank_detail ,null );

            // Every later access to activity.interWithdraw depends on this cast, so any other host
            // is rejected at once.
            if(!(hostActivity instanceof WithdrawActivity)){
                throw  new IllegalArgumentException("mActivity不是WithdrawActivity");
            }

            activity = (WithdrawActivity)hostActivity;
            
            initViews(rootView);
            bindAreaClick();
        }
        return rootView;
    }

    private void bindAreaClick() {
        areaLayout.setOnClickListener(this::onAreaLayoutClick);
    }

    private void onAreaLayoutClick(View view) {
        getAreaDialog().show();
    }

    /**
     * Binds the bank row, the next button and the card chooser to onClick; the area row is bound
     * separately in bindAreaClick.
     */
    private void initViews(View rootView) {

        nameView = ((TextView) rootView.findViewById(R.id.tv_name));
        bankNameView = ((TextView) rootView.findViewById(R.id.tv_choose_bank));
        View bankLayout = rootView.findViewById(R.id.fl_bank);
        cardNumberEdit = ((CardNumberEditText) rootView.findViewById(R.id.et_card_number));
        subbranchEdit = ((EditText) rootView.findViewById(R.id.et_bank_subbranch));
        nextButton = ((Button) rootView.findViewById(R.id.btn_next_step));
        ImageButton chooseCardBtn = ((ImageButton) rootView.findViewById(R.id.ib_card_number_choose));

        bankLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        chooseCardBtn.setOnClickListener(this);

        areaLayout = (FrameLayout) rootView.findViewById(R.id.fl_area);
        areaView = (TextView) rootView.findViewById(R.id.tv_choose_area);
        //光标后移
        subbranchEdit.setSelection(subbranchEdit.getText().length());

    }


    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.fl_bank:
                showBankDialog();
                break;
            // Checks run in order: withdraw mode, bank, branch, card number, card format. The
            // first failure shows a toast and returns with the button still enabled and the model
            // untouched.
            case R.id.btn_next_step:

                if(activity.interWithdraw == null){
                    StaticToast.showShort("请选择出金方式");
                    return;
                }

                if(activity.interWithdraw.bankName == null){
                    StaticToast.showShort(getString(R.string.please_choose_bank));
                    return;
                }

                //支行名称
                if(StringUtils.isBlank(subbranchEdit.getText())){
                    StaticToast.showShort(getString(R.string.please_input_bank_subbranch));
                    return;
                }

                //银行卡号
                if(!StringUtils.isNotBlank(cardNumberEdit.getText().toString())){
                    StaticToast.showShort(getString(R.string.please_input_card_number));
                    return;
                }

                // Any spaces in the entered text are removed before validation and storage.
                String cardNumber = cardNumberEdit.getText().toString().replaceAll(" " ,"");
                // Accepts a lone "0", or 9 to 29 digits that do not start with 0. For example,
                // "6222 0212 3456 789" becomes "622202123456789" (15 digits), which passes, while
                // "0123456789" fails.
                if(!cardNumber.matches("^(0|[1-9]\\d{8,28})$")){
                    StaticToast.showLong(getString(R.string.please_input_the_right_bank_card_number));
                    return;
                }

                // The button is disabled after moving on, so a repeated tap cannot refill the
                // shared withdraw model. It is enabled again when this page becomes visible.
                nextButton.setEnabled(false);

                //填充
                activity.interWithdraw.branchName = subbranchEdit.getText().toString();
                // The model is written only after every check has passed.
                activity.interWithdraw.bankNo = cardNumber;
                ((WithdrawActivity)hostActivity).viewPager.setCurrentItem(2);

                break;

            case R.id.ib_card_number_choose:
                showCardDialog();
                break;
        }
    }

    //银行卡号选择
    private void showCardDialog() {

        // The dialog is created once, but the list is set again on each show, so it always
        // reflects the current bankCards.
        if(cardDialog  == null){

            cardDialog = new BankCardChooseDialog(getActivity());
        }

        cardDialog.setBankCards(bankCards,(bankCard)->fillCard(bankCard));
        cardDialog.show();
    }

    /**
     * Only non-blank card fields overwrite the views. This path changes just the labels and edits;
     * the model's bankName is written only by a selection in the bank list.
     */
    private void fillCard(AccountBankCardModel.AccountBankCards bankCard) {

        if(StringUtils.isNotBlank(bankCard.number)){

            if(cardNumberEdit.getText() != null){

                cardNumberEdit.setText("");
            }
            cardNumberEdit.setText(bankCard.number);
        }

        if(StringUtils.isNotBlank(bankCard.name)){

            bankNameView.setText(bankCard.name);
        }

        if(StringUtils.isNotBlank(bankCard.address)){

            subbranchEdit.setText(bankCard.address);
        }

        dismissDialogs();
    }

    /**
     * Closes whichever chooser is open; both the card and the bank selection paths end here.
     */
    private void dismissDialogs() {

        if(bankDialog != null && bankDialog.isShowing()){

            bankDialog.dismiss();
        }

        if(cardDialog !=null && cardDialog.isShowing()){

            cardDialog.dismiss();
        }
    }

    /**
     * Refuses to open unless the withdraw model has a non-empty bank list. The dialog and its
     * adapter are built only on the first show, using the list present at that time.
     */
    private void showBankDialog() {

        InterCWithdraw bankModle = activity.interWithdraw;
        if(bankModle == null || bankModle.bankList == null || bankModle.bankList.isEmpty()){

            activity.toast("请先选择出金方式");
            return;
        }

        if(bankDialog == null){
            bankDialog = new Dialog(hostActivity, R.style.DialogStyle);
            bankDialog.setContentView(R.layout.bank_choose_dialog);

            Window mWindow = bankDialog.getWindow();

            assert mWindow !=null;
            mWindow.setWindowAnimations(R.style.main_menu_animstyle);
            WindowManager.LayoutParams wl = mWindow.getAttributes();
            // Anchors the dialog to the bottom of the screen at full width.
            wl.gravity = android.view.Gravity.BOTTOM;
            wl.width =WindowManager.LayoutParams.MATCH_PARENT;//定义宽度
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            bankDialog.onWindowAttributesChanged(wl);
            bankDialog.setCanceledOnTouchOutside(true);
            ImageButton caseBtn = (ImageButton)bankDialog.findViewById(R.id.ib_cancle);
            RecyclerView bankRecyclerView = (RecyclerView)bankDialog.findViewById(R.id.recycler_View);
            bankRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            bankRecyclerView.setHasFixedSize(true);
            bankRecyclerView.addItemDecoration(new DividerDecoration()
                    .setLeftInset(DensityUtils.dp2px(12.0F))
                    .setDrawLast(false));

            // Rows bind bank names taken directly from the model's bankList.
            bankAdapter = new BankAdapter(hostActivity,bankModle.bankList ,R.layout.item_bank);
            bankRecyclerView.setAdapter(bankAdapter);

            caseBtn.setOnClickListener(this::onBankDialogCancel);
        }
        bankDialog.show();

    }

    private void onBankDialogCancel(View view) {

        bankDialog.dismiss();
    }


    /////////////select bank
    private class BankAdapter extends BaseRecyclerAdapter<String> {

        /**
         * Lists bank names; tapping a row selects that bank.
         */
        BankAdapter(@NonNull Context mContext,
                    @NonNull List<String> mData,
                    @LayoutRes int mResId) {
            super(mContext, mData, mResId);
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, String item, Object payload) {

            holder.setText(R.id.tv_bank_name , item);
            holder.itemView.setOnClickListener(v -> onBankSelected(item ,v));

        }

        /**
         * The label always changes, but bankName is stored only if a withdraw model exists, and
         * the next-step check reads that model field.
         */
        private void onBankSelected(String bankName ,View view) {
            bankNameView.setText(bankName);
            //填充
            if(activity.interWithdraw != null){

                activity.interWithdraw.bankName = bankName;
            }
            dismissDialogs();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * The next button is disabled after a successful step, so it is re-enabled whenever this page
     * is shown again. nextButton is null when the hint arrives before onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && nextButton != null) {
            nextButton.setEnabled(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
    }

    /**
     * Calls made while the page is not resumed are dropped, and the name is not kept for later.
     */
    public void setWithdrawName(ModelWithdraw modelWithdraw) {

        if(resumed && modelWithdraw!=null) {
            nameView.setText(modelWithdraw.name);
        }
    }

    /**
     * Null or empty input is ignored and the previous cards are kept. The views must already
     * exist, since the first card is written straight into them as the default choice.
     */
    public void fillBankCards(AccountBankCardModel bankCardsModel) {

        if(bankCardsModel == null || bankCardsModel.bank_cards == null || bankCardsModel.bank_cards.size() <=0){

            return;
        }

        bankCards = bankCardsModel.bank_cards;

        //默认选中第一张
        if(bankCards.get(0) != null){

           if(StringUtils.isNotBlank(bankCards.get(0).number)){

                if(cardNumberEdit.getText() != null){

                    cardNumberEdit.setText("");
                }
               cardNumberEdit.setText(bankCards.get(0).number);
            }

           if(StringUtils.isNotBlank(bankCards.get(0).name)){

               bankNameView.setText(bankCards.get(0).name);
            }

            if(StringUtils.isNotBlank(bankCards.get(0).address)){

                subbranchEdit.setText(bankCards.get(0).address);
            }

        }
    }
}
