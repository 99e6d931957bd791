/*
 * Binds the layout_map_popup layout, whose root is a LinearLayout and which exposes no child
 * views; the inflate overloads create the view and bind wraps an existing one.
 */
package com.pririvo.xhzx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pririvo.xhzx.R;

public final class LayoutMapPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private LayoutMapPopupBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMapPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMapPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root rather than parent; attaching is done by
    // hand below and then needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_map_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMapPopupBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the view is not a LinearLayout.
    return new LayoutMapPopupBinding((LinearLayout) rootView);
  }
}
