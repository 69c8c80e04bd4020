/*
 * Binds a QuizItemModel into the quiz row. Setting the item marks a dirty bit and requests a
 * rebind; executeBindings later copies and clears the bits, derives every text and colour from the
 * item in one pass and writes them to six views. Bit 0x1 means a new item was set and 0x2 means a
 * full refresh, and either one redraws everything. The item is not observed, so changes inside an
 * already-set item show only after it is set again or invalidateAll runs.
 */
package com.solbetia.xcfd.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.QuizItemModel;
import com.solbetia.xcfd.model.QuizModel;
import com.solbetia.xcfd.util.DateTimeHelper;

public class QuizItemBindingImpl extends QuizItemBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  @NonNull
  private final ConstraintLayout rootLayout;

  private long dirtyFlags = -1L;

  public QuizItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings collects the 7 views of the layout into an array: index 0 is the root and 1 to 6
    // are the text views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private QuizItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The array order differs from the parameter order: profit comes from 6, title from 1, result
    // from 5, status from 2, time from 3 and answer from 4.
    super(bindingComponent, root, 0
        , (TextView) bindings[6]
        , (TextView) bindings[1]
        , (TextView) bindings[5]
        , (TextView) bindings[2]
        , (TextView) bindings[3]
        , (TextView) bindings[4]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.profitView.setTag(null);
    this.titleView.setTag(null);
    this.resultView.setTag(null);
    this.statusView.setTag(null);
    this.timeView.setTag(null);
    this.answerView.setTag(null);
    setRootTag(root);
    // Starts with a full refresh so the row is drawn even before an item is set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assignment rather than OR drops any other bits; 0x2 alone is enough for executeBindings
        // to redo every view.
        dirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only variable id 14 is accepted; any other id returns false and changes nothing, which is
    // what an adapter with a different variableId gets.
    if (14 == variableId) {
      setQuizItem((com.solbetia.xcfd.model.QuizItemModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setQuizItem(@Nullable com.solbetia.xcfd.model.QuizItemModel QuizItem) {
    this.quizItem = QuizItem;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(14);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // The flags are read and cleared under the lock, so a change arriving during binding sets
    // fresh bits for the next pass instead of being lost.
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    java.lang.String quizItemStatusName = null;
    java.lang.String quizItemCreatedAt = null;
    java.lang.String quizItemProfitPoint = null;
    java.lang.String quizItemAnswerName = null;
    java.lang.String quizItemQuizAnswerName = null;
    java.lang.String quizItemQuizTitle = null;
    java.lang.String timeText = null;
    java.lang.String answerText = null;
    java.lang.String resultText = null;
    java.lang.String titleText = null;
    int quizItemStatus = 0;
    boolean quizItemStatusInt2 = false;
    boolean quizItemQuizNotNull = false;
    int profitColor = 0;
    int statusColor = 0;
    QuizItemModel quizItem = this.quizItem;
    QuizModel quizItemQuiz = null;

    if ((dirtyFlags & 0x3L) != 0) {

            // With a null item every read keeps its default: status 0, a null quiz and null names.
            if (quizItem != null) {
                // read quizItem.created_at
                quizItemCreatedAt = quizItem.created_at;
                // read quizItem.getStatusName()
                quizItemStatusName = quizItem.getStatusName();
                // read quizItem.status
                quizItemStatus = quizItem.status;
                // read quizItem.getProfitPoint()
                quizItemProfitPoint = quizItem.getProfitPoint();
                // read quizItem.quiz
                quizItemQuiz = quizItem.quiz;
                // read quizItem.answer_name
                quizItemAnswerName = quizItem.answer_name;
            }

            // read DateTimeHelper.formatIsoDateTimeDefault(quizItem.created_at)
            timeText = DateTimeHelper.formatIsoDateTimeDefault(quizItemCreatedAt);
            // read quizItem.status == 2
            quizItemStatusInt2 = quizItemStatus == 2;
            // read quizItem.quiz != null
            quizItemQuizNotNull = quizItemQuiz != null;
            // Java string concatenation renders a null name as the text null.
            answerText = "投注项：" + quizItemAnswerName;
            if((dirtyFlags & 0x3L) != 0) {
                // Bits 0x4 to 0x80 record which branch was taken; of these, only 0x80 is read
                // again, to decide whether the quiz title is needed.
                if(quizItemStatusInt2) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(quizItemQuizNotNull) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }

            // read quizItem.quiz.getAnswerName()
            if (quizItemQuiz != null) {
                quizItemQuizAnswerName = quizItemQuiz.getAnswerName();
            }

        // read quizItem.status == 2 ? @color/theme_color : @color/txt_999_skin
        profitColor = quizItemStatusInt2 ? getColorFromResource(profitView, R.color.theme_color) : getColorFromResource(profitView, R.color.txt_999_skin);
        // Status 2 colours both the profit and the status text with theme_color; any other status,
        // including the 0 of a null item, uses txt_999_skin.
        statusColor = quizItemStatusInt2 ? getColorFromResource(statusView, R.color.theme_color) : getColorFromResource(statusView, R.color.txt_999_skin);
        resultText = "结果：" + quizItemQuizAnswerName;
    }

    // read quizItem.quiz.title
    if ((dirtyFlags & 0x80L) != 0 && quizItemQuiz != null) {
        quizItemQuizTitle = quizItemQuiz.title;
    }

    // Without a quiz the title falls back to the cross_inside string resource, while resultText
    // still carries its prefix followed by null.
    if ((dirtyFlags & 0x3L) != 0) {
        // read quizItem.quiz != null ? quizItem.quiz.title : @string/cross_inside
        titleText = quizItemQuizNotNull ? quizItemQuizTitle : titleView.getResources().getString(R.string.cross_inside);
    }

    // Views are written only when bit 0x1 or 0x2 was set, so a pass with no dirty bits leaves them
    // untouched.
    if ((dirtyFlags & 0x3L) != 0) {
        TextViewBindingAdapter.setText(this.profitView, quizItemProfitPoint);
        this.profitView.setTextColor(profitColor);
        TextViewBindingAdapter.setText(this.titleView, titleText);
        TextViewBindingAdapter.setText(this.resultView, resultText);
        TextViewBindingAdapter.setText(this.statusView, quizItemStatusName);
        this.statusView.setTextColor(statusColor);
        TextViewBindingAdapter.setText(this.timeView, timeText);
        TextViewBindingAdapter.setText(this.answerView, answerText);
    }
  }

}
