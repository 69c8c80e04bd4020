/*
 * Feeds a withdrawal screen through two LiveData streams: notes events taken from the app-wide
 * RxBus, and the result of a share-info request sent with the logged-in user's token. The
 * constructor starts both, so a screen only needs to observe the getters. The LiveData objects are
 * made on first use, so either getter can be called before or after the first value arrives.
 */
package com.solbetia.xcfd.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ModelWithdrawNotes;
import com.solbetia.xcfd.net.api.UserApi;
import com.solbetia.xcfd.util.RxBus;

import io.reactivex.functions.Consumer;

public class WithdrawShareViewModel extends BaseViewModel {

    private MutableLiveData<BaseModel> resultLiveData;
    private MutableLiveData<ModelWithdrawNotes.WithdrawsNotes> notesLiveData;

    public WithdrawShareViewModel(@NonNull Application application) {
        super(application);
        subscribeNotes();
        loadAccountInfo();
    }

    /**
     * Each WithdrawsNotes event goes through setValue, which LiveData only allows on the main
     * thread, so the bus must deliver events on that thread.
     */
    private void subscribeNotes() {
        RxBus.getInstance().subscribe(ModelWithdrawNotes.WithdrawsNotes.class, new Consumer<ModelWithdrawNotes.WithdrawsNotes>() {
            @Override
            public void accept(ModelWithdrawNotes.WithdrawsNotes withdrawsNotes) throws Exception {
                postNotes(withdrawsNotes);
            }

            public void postNotes(ModelWithdrawNotes.WithdrawsNotes withdrawsNotes) throws Exception {
                getNotesLiveData().setValue(withdrawsNotes);
            }
        }, this);
    }

    private void loadAccountInfo() {
        // With no user model, no request is sent and the result LiveData never receives a value.
        if (SolbeTiaApplication.getInstance().getUserModel() != null) {
            UserApi.getShareInfoBound(SolbeTiaApplication.getInstance().getUserModel().authentication_token, new ResponseCallback<BaseModel>() {
                @Override
                public void onResp(BaseModel baseModel, HeaderModel header) {
                    postResult(baseModel, header);
                }

                public void postResult(BaseModel baseModel, HeaderModel header) {
                    // setValue again requires the callback to arrive on the main thread; the
                    // header is not used.
                    getResultLiveData().setValue(baseModel);
                }
            }, this);
        }
    }

    public MutableLiveData<ModelWithdrawNotes.WithdrawsNotes> getNotesLiveData() {
        if (notesLiveData == null) {
            notesLiveData = new MutableLiveData<>();
        }
        return notesLiveData;
    }

    public MutableLiveData<BaseModel> getResultLiveData() {
        if (resultLiveData == null) {
            resultLiveData = new MutableLiveData<>();
        }
        return resultLiveData;
    }
}
