/*
 * A FrameLayout that inflates the subclass's layout the first time it is attached.
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/** Stand-in for XPopup's full-screen popup: a view holding the subclass's layout. */
public abstract class FullScreenPopupView extends FrameLayout {

    public FullScreenPopupView(Context context) {
        super(context);
    }

    protected abstract int getImplLayoutId();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getChildCount() == 0) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this);
        }
        onShow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDismiss();
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }
}
