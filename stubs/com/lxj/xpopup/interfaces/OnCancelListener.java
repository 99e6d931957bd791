package com.lxj.xpopup.interfaces;

/** Stand-in for XPopup: the cancel button was pressed. */
public interface OnCancelListener {
    void onCancel();
}
