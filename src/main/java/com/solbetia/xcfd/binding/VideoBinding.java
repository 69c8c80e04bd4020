/*
 * Abstract binding base for the video row layout; it holds the bound video model for subclasses
 * and exposes no view references.
 */
package com.solbetia.xcfd.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.solbetia.xcfd.model.VideoModel;

public abstract class VideoBinding extends ViewDataBinding {

  protected VideoModel video;

  protected VideoBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
  ) {
    super(bindingComponent, root, localFieldCount);
  }
}
