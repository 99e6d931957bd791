/*
 * Shows a privacy prompt as a framework DialogFragment. newInstance puts the two agreement URLs
 * and the message into the arguments bundle, and onCreateDialog builds a no-title, full-width,
 * centered dialog from dialog_privacy_protocol that ignores taps outside it. Building the dialog
 * binds the views, attaches the click listener and fills in the message, in that order. Taps go as
 * follows: close ends all activities, OK goes to the listener, and the links open
 * AgreementActivity with no baseUrl extra.
 */
package com.pririvo.xhzx.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.pririvo.xhzx.R;
import com.pririvo.xhzx.activity.AgreementActivity;

/**
 * 隐私政策弹窗
 */

public class PrivacyProtocolDialog extends DialogFragment implements View.OnClickListener {

    private TextView tvContent;
    private TextView tvReg;
    private TextView tvPir;
    private TextView tvClose;
    private TextView tvOk;

    /**
     * The values live in the arguments rather than in fields, so they are read back through
     * getArguments on each link tap and when the message is shown.
     */
    public static PrivacyProtocolDialog newInstance(String regUrl, String priUrl, String msg) {
        PrivacyProtocolDialog f = new PrivacyProtocolDialog();
        Bundle args = new Bundle();
        args.putString("regUrl", regUrl);
        args.putString("priUrl", priUrl);
        args.putString("msg", msg);
        f.setArguments(args);
        return f;
    }

    /**
     * Returns false until onCreateDialog has built the dialog, and also while it is hidden.
     */
    public boolean dialogIsShow() {
        if (getDialog() != null) {
            return getDialog().isShowing();
        }
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogUtils.i("onCreateDialog");
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_privacy_protocol);
        dialog.setCanceledOnTouchOutside(false);//外部点击不取消

        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.AnimBottom);//底部出入动画
        // This drawable is fully transparent, so the window adds no background of its own behind
        // the layout.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        WindowManager.LayoutParams params = window.getAttributes(); //获取对话框当前的参数值
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        // Must follow setContentView, since findViewById on the dialog only finds views of the
        // content already set.
        initView(dialog);

        return dialog;
    }

    private void initView(Dialog dialog) {
        tvContent = dialog.findViewById(R.id.tv_content);
        tvReg = dialog.findViewById(R.id.tv_reg);
        tvPir = dialog.findViewById(R.id.tv_pir);
        tvClose = dialog.findViewById(R.id.tv_close);
        tvOk = dialog.findViewById(R.id.tv_ok);
        setListeners();
    }

    private void setListeners() {
        tvContent.setOnClickListener(this);
        tvReg.setOnClickListener(this);
        tvPir.setOnClickListener(this);
        tvClose.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        showView();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_close) {
            ActivityUtils.finishAllActivities();
        } else {
            if (v.getId() == R.id.tv_ok) {
                // With no listener, the OK tap matches no later branch and is ignored.
                if (myOnClickListener != null) {
                    myOnClickListener.onOK();
                    return;
                }
            }

            if (v.getId() == R.id.tv_reg) {
                Bundle bundle = new Bundle();
                bundle.putString("url", getArguments().getString("regUrl"));
                bundle.putString("title", "用户协议");
                ActivityUtils.startActivity(bundle, AgreementActivity.class);
            } else if (v.getId() == R.id.tv_pir) {
                Bundle bundle = new Bundle();
                bundle.putString("url", getArguments().getString("priUrl"));
                bundle.putString("title", "隐私政策");
                ActivityUtils.startActivity(bundle, AgreementActivity.class);
            }

        }

    }

    public interface MyOnClickListener {
        void onOK();
    }

    /**
     * A plain field, not an argument, so an instance the system recreates starts with it null, and
     * OK taps are ignored until it is set again.
     */
    private MyOnClickListener myOnClickListener;

    public void setMyOnClickListener(MyOnClickListener myOnClickListener) {
        this.myOnClickListener = myOnClickListener;
    }

    private void showView() {
        String msg = getArguments().getString("msg");
        tvContent.setText(msg);
    }

}
