/*
 * Presents a bet confirmation for one quiz option. The caller fills in the quiz id, option name
 * and answer through show(int, String, int), and the user picks a preset stake or types one. The
 * confirm button then submits the stake through QuizApi. Every way of choosing a stake goes
 * through updateSureButton, which stores it in points and refreshes the confirm label and its
 * enabled state. The dialog closes right after submitting, and the response callback then tells
 * the listener the outcome and deducts the stake from the cached user.
 */
package com.solbetia.xcfd.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.QuizItemDetail;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.QuizApi;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.BorderTextView;
import com.solbetia.xcfd.util.SimpleTextWatcher;
import org.apache.commons.lang3.math.NumberUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class QuizDialog extends Dialog {
    /**
     * Optional listener, told whether the server accepted the bet before any balance change is
     * made.
     */
    OnQuizListener quizListener;

    public interface OnQuizListener {
        void onQuiz(boolean success);
    }
    private Context context;
    private TextView selectedNameView, myPointsView;
    private RadioButton customRadio;
    private EditText pointEdit;
    private BorderTextView sureButton;

    /**
     * points is the stake sent on confirm and is written only by updateSureButton; quizId and
     * answer come from show(int, String, int).
     */
    private int points, quizId, answer;
    private UserModel user;

    private Call<QuizItemDetail> quizCall ;
    /**
     * The same map is reused for every submission and cleared first, so no key from an earlier bet
     * carries over.
     */
    Map<String, Object> params = new HashMap<>();

    public QuizDialog(@NonNull Context context) {
        this(context, R.style.DialogStyle);
    }

    public QuizDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        this.context = context;
        setContentView(R.layout.quiz_dialog_layout);
        initViews();
    }

    private void initViews() {
        selectedNameView = (TextView) findViewById(R.id.tv_selected_name);
        myPointsView = (TextView) findViewById(R.id.tv_my_points);
        RadioButton btv_1 = (RadioButton) findViewById(R.id.btv_1);
        RadioButton btv_2 = (RadioButton) findViewById(R.id.btv_2);
        RadioButton btv_3 = (RadioButton) findViewById(R.id.btv_3);
        customRadio = (RadioButton) findViewById(R.id.btv_4);
        pointEdit = (EditText) findViewById(R.id.et_point);
        sureButton = (BorderTextView) findViewById(R.id.tv_sure);

        pointEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // NumberUtils.toInt yields 0 for empty or non-numeric text, so an empty field
                // leaves confirm disabled.
                int value = NumberUtils.toInt(pointEdit.getText().toString());

                // Caps typed stakes at 200. Typing 250 rewrites the text to 200, which fires this
                // watcher again with 200, and that second pass updates the button. The cursor is
                // moved to the end because setText resets it.
                if (value > 200) {
                    pointEdit.setText(String.valueOf(200));
                    pointEdit.setSelection(pointEdit.getText().length());
                    return;
                }

                updateSureButton(value);
            }
        });

        pointEdit.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(v, hasFocus));

        btv_1.setOnClickListener(clickListener);
        btv_2.setOnClickListener(clickListener);
        btv_3.setOnClickListener(clickListener);
        sureButton.setOnClickListener(clickListener);
    }

    private void onFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            // Focusing the input selects the custom option and recomputes the stake from text
            // already typed, so going back from a preset restores the typed amount.
            if (!customRadio.isChecked()) customRadio.performClick();

            int value = NumberUtils.toInt(pointEdit.getText().toString());
            updateSureButton(value);
        }
    }

    View.OnClickListener clickListener = view -> onClick(view);

    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btv_1:
                // Preset stakes take focus away from the input, so tapping into it later fires the
                // focus handler again.
                pointEdit.clearFocus();
                updateSureButton(20);
                break;
            case R.id.btv_2:
                pointEdit.clearFocus();
                updateSureButton(50);
                break;
            case R.id.btv_3:
                pointEdit.clearFocus();
                updateSureButton(100);
                break;
            case R.id.tv_sure:
                params.clear();
                params.put("quiz_id", quizId);
                params.put("point", points);
                params.put("answer", answer);

                // Without a user from show there is no token, so nothing is sent and the dialog
                // stays open.
                if (user == null) return;
                quizCall = QuizApi.submitQuizItem(context, user.authentication_token, params, new ResponseCallback() {
                    @Override
                    public void onResp(Object result, HeaderModel header) {
                        handleResponse((QuizItemDetail) result, header);
                    }

                    @Override
                    public void handleErr(@NonNull BaseModel error, int resp) {
                        // A 404 gets its own toast; other errors fall back to the default
                        // handling.
                        if (resp == 404) {
                            StaticToast.showShort("竞猜已结束");
                        } else {
                            super.handleErr(error, resp);
                        }
                    }

                    public void handleResponse(QuizItemDetail quizItemDetail, HeaderModel header) {
                        // The listener hears the header's success flag before the body is checked.
                        if (quizListener != null) {
                            quizListener.onQuiz(header.success);
                        }

                        if (header.success) {
                            if (quizItemDetail == null || quizItemDetail.quiz_item == null) {
                                return;
                            }
                            // Deducts the point value the server returns, not the local points
                            // field, from the user object fetched in show.
                            user.jifen -= quizItemDetail.quiz_item.point;
                            StaticToast.showShort("投注成功");
                        }
                    }
                });

                // Closes right after the request is sent, so the result arrives with the dialog
                // already gone.
                dismiss();
                break;
        }
    }

    private void updateSureButton(int point) {
        this.points = point;
        String sure = String.format("%s%s%s", "投注", point, "积分，确认参与");
        sureButton.setText(sure);
        // Stakes below 20 cannot be confirmed; for example, typing 15 shows 15 in the label but
        // disables the button.
        sureButton.setEnabled(point >= 20);
    }

    public void setOnQuizListener(OnQuizListener quizListener) {
        this.quizListener = quizListener;
    }

    /**
     * Only stores the quiz context and fills the labels; it does not display the dialog, so
     * Dialog.show() must still be called. It must run before confirm so that a quiz id and user
     * exist. A negative balance is not written to the label.
     */
    public void show(int id, String name, int answer) {
        this.quizId = id;
        this.answer = answer;
        selectedNameView.setText(name);

        user = SolbeTiaApplication.getInstance().getUserModel();
        if (user != null && user.jifen >= 0) {
            myPointsView.setText(String.valueOf(user.jifen));
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the text runs the watcher with 0, which resets points and disables confirm.
        // Re-checking the custom option means the next opening starts on it.
        pointEdit.setText("");
        pointEdit.clearFocus();
        if (!customRadio.isChecked()) customRadio.performClick();
    }

    public void cancelQuiz() {
        if (isShowing()) {
            dismiss();
        }
        // Also cancels the last submission if it is still in flight.
        if (quizCall != null) {
            quizCall.cancel();
        }
    }
}
