/*
 * Abstract binding for a bonus transaction row. It exposes four views of the layout as final
 * fields and keeps the bound model in a protected field, leaving setBonusTransaction to a subclass
 * that writes the model into those views.
 */
package com.solbetia.xcfd.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.xcfd.model.BonusTransactionModel;
import com.solbetia.xcfd.ui.widget.BorderTextView;

public abstract class BonusTransactionBinding extends ViewDataBinding {
  @NonNull
  public final BorderTextView statusView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout detailLayout;

  @NonNull
  public final TextView amountView;

  protected BonusTransactionModel bonusTransaction;

  protected BonusTransactionBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      BorderTextView statusView, LinearLayout contentLayout, LinearLayout detailLayout,
      TextView amountView) {
    // localFieldCount is the number of observable slots the base ViewDataBinding tracks for this
    // layout.
    super(bindingComponent, root, localFieldCount);
    this.statusView = statusView;
    this.contentLayout = contentLayout;
    this.detailLayout = detailLayout;
    this.amountView = amountView;
  }

  public abstract void setBonusTransaction(@Nullable BonusTransactionModel bonusTransaction);

}
