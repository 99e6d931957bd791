package com.lxj.xpopup.interfaces;

/** Stand-in for XPopup: an entry of a list was chosen. */
public interface OnSelectListener {
    void onSelect(int position, String text);
}
