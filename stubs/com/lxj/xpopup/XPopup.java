/*
 * Builds XPopup popups as AlertDialogs.
 */
package com.lxj.xpopup;

import android.app.AlertDialog;
import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

/** Stand-in for XPopup: its confirm and list popups as system dialogs that call the listeners. */
public class XPopup {

    public static class Builder {
        private final Context context;
        private boolean dismissOnTouchOutside = true;
        private boolean darkTheme;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnTouchOutside(Boolean dismiss) {
            // This is passed to setCancelable, which in Android also lets the back key close the
            // dialog.
            dismissOnTouchOutside = dismiss;
            return this;
        }

        public Builder isDarkTheme(boolean isDarkTheme) {
            darkTheme = isDarkTheme;
            return this;
        }

        public Builder hasShadowBg(Boolean hasShadowBg) {
            // This setting is ignored in this stub; XPopup uses it to control the dimmed
            // background behind the popup.
            return this;
        }

        public Builder isDestroyOnDismiss(boolean isDestroyOnDismiss) {
            return this;
        }

        private AlertDialog.Builder dialog(CharSequence title) {
            int theme = darkTheme ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
            return new AlertDialog.Builder(context, theme).setTitle(title).setCancelable(dismissOnTouchOutside);
        }

        public BasePopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelBtnText,
                                       CharSequence confirmBtnText, OnConfirmListener confirmListener,
                                       OnCancelListener cancelListener, boolean isHideCancel) {
            AlertDialog.Builder builder = dialog(title).setMessage(content)
                    .setPositiveButton(confirmBtnText, (d, which) -> {
                        if (confirmListener != null) confirmListener.onConfirm();
                    });
            if (!isHideCancel) {
                builder.setNegativeButton(cancelBtnText, (d, which) -> {
                    if (cancelListener != null) cancelListener.onCancel();
                });
            }
            return new BasePopupView(builder);
        }

        public BasePopupView asBottomList(CharSequence title, String[] data, OnSelectListener selectListener) {
            return new BasePopupView(dialog(title).setItems(data, (d, which) -> selectListener.onSelect(which, data[which])));
        }
    }
}
