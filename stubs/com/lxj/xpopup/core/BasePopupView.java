package com.lxj.xpopup.core;

import android.app.AlertDialog;

/** Stand-in for XPopup's popup: a system dialog, shown by show(). */
public class BasePopupView {
    private final AlertDialog.Builder builder;

    public BasePopupView(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    public BasePopupView show() {
        builder.show();
        return this;
    }
}
