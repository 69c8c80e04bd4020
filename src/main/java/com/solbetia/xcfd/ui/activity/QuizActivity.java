/*
 * Shows one daily quiz with its options, the share of points each option has drawn and its time
 * window. The user picks an option through a dialog, and the user's quiz history is listed below
 * in pages. onCreate checks for a logged-in user and a quiz id, builds the views, then requests
 * the detail; the history request is issued right after that, not when the detail returns. The
 * params map carries the page number from loadNextPage into loadQuizItems, and the page field
 * holds the last page the server reported. Option buttons are locked once the quiz is answered or
 * outside its window.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.bind.BaseBindAdapter;
import com.solbetia.xcfd.callback.LoadMoreListener;
import com.solbetia.xcfd.net.api.QuizApi;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.QuizDetailModel;
import com.solbetia.xcfd.model.QuizItemModel;
import com.solbetia.xcfd.model.QuizModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.dialog.QuizDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.BorderTextView;
import com.solbetia.xcfd.util.PageParams;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.DateTimeHelper;
import org.apache.commons.lang3.time.DateUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.IntentExtras;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class QuizActivity extends BaseActivity  {

    private QuizActivity.QuizHistoryAdapter adapter;
    /**
     * Request parameters for the history list, built by PageParams with (1, 7, 0); loadNextPage
     * overwrites the "page" entry before each further request.
     */
    Map<String, Object> params = PageParams.getInstance().buildParams(1, 7, 0);

    private TextView titleTextView, endTimeTextView;
    private BorderTextView option1View, option2View, option3View;
    private UserModel user;
    private QuizModel quiz;
    private QuizDialog quizDialog;
    /**
     * Last page number taken from a history response header, not counted locally.
     */
    private int page;
    private int quizId;
    private RecyclerView recyclerView;
    private TextView bottomView;

    /**
     * Callers pass the quiz id as the "id" extra, which checkArguments reads back.
     */
    public static void start(Context context, int id) {
        Intent intent = new Intent(context, QuizActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_activity);
        // When a check fails, checkArguments has already shown a toast and called finish, so setup
        // stops here.
        if (!checkArguments()) {
            return;
        }
        initViews();
        loadQuizDetail();
    }

    private boolean checkArguments() {
        user=getCurrentUser();
        if (user==null) {
            StaticToast.showShort(getString(R.string.please_login_first));
            finish();
            return  false;
        }
        // IntentExtras.getIntExtra is given 11 as its default; only a value of -1 is rejected with
        // a parameter error toast.
        quizId = IntentExtras.getIntExtra(getIntent(), "id", 11);
        if (quizId == -1) {
            StaticToast.showShort("参数错误");
            finish();
            return false;
        }
        return true;
    }

    private void loadQuizDetail() {
        QuizApi.getQuizDetail(user.authentication_token, quizId, new ResponseCallback<QuizDetailModel>() {
            @Override
            public void onResp(QuizDetailModel obj, HeaderModel header) {
                // The response can arrive after the screen has started closing, so no views are
                // touched then.
                if (isFinishing())  return;
                if (obj != null && obj.quiz != null) {
                    quiz=obj.quiz;

                    titleTextView.setText(quiz.title);
                    // my_answer of 0 leaves the buttons usable; 1 to 3 locks them and greys the
                    // chosen one.
                    highlightOption(quiz.my_answer);

                    // A quiz without a third option hides the middle text and the third button and
                    // shows the middle image instead; the right-hand text then carries option 2.
                    boolean isOptinon3 = !TextUtils.isEmpty(quiz.option3);
                    optionMiddleView.setVisibility(isOptinon3 ? View.VISIBLE : View.GONE);
                    optionMiddleImage.setVisibility(isOptinon3 ? View.GONE : View.VISIBLE);
                    option3View.setVisibility(isOptinon3 ? View.VISIBLE : View.GONE);

                    // When nobody has voted the divisor becomes 1 instead of 0, so every share
                    // comes out as 0% rather than throwing.
                    int totalPoints = quiz.option1_points_count + quiz.option2_points_count + quiz.option3_points_count;
                    if (totalPoints == 0) {
                        totalPoints = 1;
                    }
                    // Integer division truncates, e.g. counts 1, 1, 1 give 33% each, so the shown
                    // shares can add up to less than 100.
                    int option1Percent = quiz.option1_points_count * 100 / totalPoints;
                    int option2Percent = quiz.option2_points_count * 100 / totalPoints;
                    int option3Percent = quiz.option3_points_count * 100 / totalPoints;

                    optionLeftView.setText(NumberFormatUtil.formatOrDash(option1Percent + "%\n\n" + quiz.option1));
                    if (isOptinon3){
                        optionMiddleView.setText(NumberFormatUtil.formatOrDash(option2Percent + "%\n\n" + quiz.option2));
                    }
                    optionRightView.setText(NumberFormatUtil.formatOrDash((isOptinon3 ?
                            option3Percent + "%\n\n" + quiz.option3 :
                            option2Percent + "%\n\n" + quiz.option2)));

                    option1View.setText(quiz.option1);
                    option2View.setText(quiz.option2);
                    option3View.setText(quiz.option3);

                    long now = System.currentTimeMillis();
                    Date beginDate=DateTimeHelper.parseIsoDateTime(quiz.begin_at);
                    Date endDate=DateTimeHelper.parseIsoDateTime(quiz.end_at);
                    // A begin date that fails to parse becomes 0 and counts as already started; an
                    // end date that fails to parse becomes 0 and counts as ended, so the addDays
                    // call below only ever sees a parsed date.
                    long beginTime = beginDate!=null?beginDate.getTime():0;
                    long endTime =endDate!=null? endDate.getTime():0;

                    // Before or after the window both show a once-a-day notice and lock the
                    // buttons; inside the window only the deadline text is set.
                    if (beginTime > now ) {
                        endTimeTextView.setText("竞猜未开始，每日只可竞猜一次");
                        disableOptions();
                    } else if (endTime < now) {
                        endTimeTextView.setText("竞猜已结束，每日只可竞猜一次");
                        disableOptions();
                    } else {
                        // True when the end instant falls on tomorrow's date, e.g. an end of
                        // tomorrow 00:00 is shown as today 23:59.
                        if (DateUtils.isSameDay(new Date(), DateUtils.addDays(endDate, -1))) {
                            endTimeTextView.setText(NumberFormatUtil.formatOrDash("今日23:59截止，每日只可竞猜一次"));
                        } else {
                            // One minute is taken off the end, so an end of 03-05 00:00 is
                            // formatted as 03-04 23:59.
                            String endTimeStr = DateTimeHelper.formatIsoFromMillis(endTime - 60000);
                            String endTimeText = DateTimeHelper.formatIsoDateTime(endTimeStr, "MM-dd HH:mm");
                            endTimeTextView.setText(NumberFormatUtil.formatOrDash(endTimeText + "截止，每日只可竞猜一次"));
                        }
                    }
                }
            }
        });
        // Issued straight after the detail request, without waiting for its response.
        loadQuizItems();

    }

    private void highlightOption(int id) {
        if (id == 0) {
            return;
        }
        // An answered quiz cannot be answered again, so all three buttons are locked before the
        // chosen one is filled grey.
        disableOptions();
        if (id == 1) {
            option1View.setFillColor(Color.parseColor("#dddddd"));
        } else if (id == 2) {
            option2View.setFillColor(Color.parseColor("#dddddd"));
        } else if (id == 3) {
            option3View.setFillColor(Color.parseColor("#dddddd"));
        }
    }

    private void disableOptions() {
        option1View.setEnabled(false);
        option2View.setEnabled(false);
        option3View.setEnabled(false);
    }

    private void loadQuizItems() {
        QuizApi.getQuizItems(user.authentication_token, params, new ResponseCallback<ListsModel.QuizItemList>() {
            @Override
            public void onResp(ListsModel.QuizItemList obj, HeaderModel header) {
                if (isFinishing()) {
                    return;
                }
                // A missing or empty list changes nothing, so page and load-more state stay as
                // they were.
                if (obj != null && obj.quiz_items != null && !obj.quiz_items.isEmpty()) {

                    page = header.page;
                    // Load-more stops after page 3 even if the server reports more records.
                    adapter.setHasMore(page < 3 && header.hasMore);

                    // Page 1 replaces the adapter data; later pages append to it.
                    if (page == 1) {
                        // With three records or fewer the list height is fixed to its items plus
                        // padding, e.g. two items give 2 × 119 dp + 11 dp in pixels, and the
                        // expand view stays hidden.
                        if (header.total <= 3) {// 调整高度
                            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                            if (params != null) {
                                int count = obj.quiz_items.size();
                                int itemHeight = DensityUtils.dp2px(119.0F);
                                int paddingHeight = DensityUtils.dp2px(11.0F);
                                params.height = itemHeight * count + paddingHeight;
                            }
                        }
                        bottomView.setVisibility(header.total <= 3 ? View.GONE : View.VISIBLE);
                        adapter.setData(obj.quiz_items);
                    } else {
                        adapter.addData(obj.quiz_items);
                    }
                }
            }
        });
    }

    private void initViews() {
        ImageButton backActionButton = (ImageButton) findViewById(R.id.ib_back_action);
        TextView title = (TextView) findViewById(R.id.tv_title);

        titleTextView = (TextView) findViewById(R.id.tv_quiz_title);
        endTimeTextView = (TextView) findViewById(R.id.tv_end_time);

        optionLeftView = (TextView) findViewById(R.id.tv_option_left);
        optionMiddleView = (TextView) findViewById(R.id.tv_option_middle);
        optionMiddleImage = (ImageView) findViewById(R.id.iv_option_middle);
        optionRightView = (TextView) findViewById(R.id.tv_option_right);

        option1View = (BorderTextView) findViewById(R.id.btv_option1);
        option2View = (BorderTextView) findViewById(R.id.btv_option2);
        option3View = (BorderTextView) findViewById(R.id.btv_option3);

        TextView guessNumber=(TextView)findViewById(R.id.tv_quiz_success_count);
        TextView earnPoints=(TextView)findViewById(R.id.tv_quiz_success_points);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        bottomView=(TextView)findViewById(R.id.tv_bottom);


        // Background takes the skin-aware container color from BaseActivity.
        findViewById(R.id.qa_msl_srollview).setBackgroundColor(getSkinCompatColor(R.color.container_bg_skin));

        // The adapter starts without data; 14 is passed as its variableId, and the list is filled
        // only by loadQuizItems.
        adapter = new QuizActivity.QuizHistoryAdapter(mActivity, null, R.layout.quiz_history_item, 14);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void loadMore() {
                loadNextPage();
            }
        });


        backActionButton.setOnClickListener(clickListener);
        option1View.setOnClickListener(clickListener);
        option2View.setOnClickListener(clickListener);
        option3View.setOnClickListener(clickListener);
        bottomView.setOnClickListener(clickListener);

        title.setText(R.string.daily_quiz);
        // user is non-null here because initViews only runs after checkArguments has found a
        // logged-in user.
        guessNumber.setText(NumberFormatUtil.formatOrDash(getString(R.string.guess_number)+"："+user.quiz_success_cnt));
        earnPoints.setText(NumberFormatUtil.formatOrDash(getString(R.string.earn_points)+"："+user.quiz_success_point));

    }

    private class QuizHistoryAdapter extends BaseBindAdapter<QuizItemModel> {
        QuizHistoryAdapter(Context context, List<QuizItemModel> beans, int layoutResId, int variableId) {
            super(context, beans, layoutResId, variableId);
        }

    }

    private void loadNextPage() {
        // Changes the shared params map, so the next request asks for the page after the last one
        // the server reported.
        params.put("page", page + 1);
        loadQuizItems();
    }

    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onViewClick(v);
        }
    };

    private void onViewClick(View view) {
        // Back, the three option buttons and the expand view share one listener and are told apart
        // by view id.
        switch (view.getId()) {
            case R.id.ib_back_action:
                finish();
                break;
            case R.id.btv_option1:
                // Taps before the detail has loaded do nothing, since quiz is still null.
                if (quiz != null) {
                    showQuizDialog(quiz.option1, 1);
                }
                break;
            case R.id.btv_option2:
                if (quiz != null) {
                    showQuizDialog(quiz.option2, 2);
                }
                break;
            case R.id.btv_option3:
                if (quiz != null) {
                    showQuizDialog(quiz.option3, 3);
                }
                break;
            // Lets the list grow to its full content height, adds a bottom margin when in a
            // LinearLayout, and hides the expand view.
            case R.id.tv_bottom:
                bottomView.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                if (params != null) {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    if (params instanceof LinearLayout.LayoutParams){
                        ((LinearLayout.LayoutParams)params).bottomMargin = DensityUtils.dp2px(11.0F);
                    }
                }
                break;
        }
    }

    /**
     * The dialog is built once and reused; the listener is replaced on each call so its callback
     * reports the option just tapped.
     */
    private void showQuizDialog(String text, final int id) {
        if (quizDialog == null) {
            quizDialog = new QuizDialog(mActivity);
        }
        quizDialog.setOnQuizListener(new QuizDialog.OnQuizListener() {
            @Override
            public void onQuiz(boolean success) {
                onQuizSubmitted(id, success);
            }
        });
        quizDialog.show(quizId, text, id);
        quizDialog.show();
    }

    private void onQuizSubmitted(int id, boolean success) {
        // Only a successful submission locks the buttons and marks the choice; a failure leaves
        // them usable for another try.
        if (success) {
            highlightOption(id);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (quizDialog != null) {
            // cancelQuiz runs only if the dialog was ever created, that is, if an option was
            // tapped at least once.
            quizDialog.cancelQuiz();
        }
    }

    /**
     * Result views for the option shares, assigned in initViews and filled in by the detail
     * response.
     */
    private TextView optionLeftView;
    private TextView optionMiddleView;
    private TextView optionRightView;
    private ImageView optionMiddleImage;
}
