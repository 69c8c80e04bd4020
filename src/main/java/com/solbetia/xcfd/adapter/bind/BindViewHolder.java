/*
 * Row holder that carries the ViewDataBinding of its item view; adapters set it right after
 * creating the holder and read it back on bind.
 */
package com.solbetia.xcfd.adapter.bind;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

public class BindViewHolder extends BaseViewHolder {
    private ViewDataBinding binding;

    public BindViewHolder(View view) {
        super(view);
    }

    public ViewDataBinding getBinding() {
        return binding;
    }

    public void setBinding(ViewDataBinding binding) {
        this.binding = binding;
    }
}
