/*
 * Abstract binding for a quiz entry row. It exposes six text views as final fields and holds the
 * bound quiz item for the implementing class to read when it refreshes them.
 */
package com.solbetia.xcfd.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.solbetia.xcfd.model.QuizItemModel;

public abstract class QuizItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView profitView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView resultView;

  @NonNull
  public final TextView statusView;

  @NonNull
  public final TextView timeView;

  @NonNull
  public final TextView answerView;

  protected QuizItemModel quizItem;

  protected QuizItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      TextView profitView, TextView titleView, TextView resultView, TextView statusView,
      TextView timeView, TextView answerView) {
    // QuizItemBindingImpl passes 0 here, so no model field is observed and the row updates only
    // when a new item is set.
    super(bindingComponent, root, localFieldCount);
    this.profitView = profitView;
    this.titleView = titleView;
    this.resultView = resultView;
    this.statusView = statusView;
    this.timeView = timeView;
    this.answerView = answerView;
  }
}
