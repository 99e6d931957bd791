package com.lxj.xpopup.interfaces;

/** Stand-in for XPopup: the confirm button was pressed. */
public interface OnConfirmListener {
    void onConfirm();
}
