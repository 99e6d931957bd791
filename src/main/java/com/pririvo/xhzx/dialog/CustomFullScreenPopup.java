/*
 * Shows a full-screen XPopup prompt built from the dialog_privacy_protocol layout: a message,
 * links to the user agreement and privacy policy, and close and OK buttons. The constructors only
 * store the strings; views are looked up and wired each time the popup is shown, and onClick then
 * routes each tap. Close ends every activity through ActivityUtils, OK is handed to the listener
 * set with setMyOnClickListener, and the two links open AgreementActivity with the matching URL.
 */
package com.pririvo.xhzx.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ActivityUtils;
import com.pririvo.xhzx.R;
import com.pririvo.xhzx.activity.AgreementActivity;
import com.lxj.xpopup.impl.FullScreenPopupView;

/**
 * 隐私政策弹窗
 */

public class CustomFullScreenPopup extends FullScreenPopupView implements View.OnClickListener {

    private TextView tvContent;
    private TextView tvReg;
    private TextView tvPir;
    private TextView tvClose;
    private TextView tvOk;

    /**
     * These default to empty strings, and the four-argument constructor leaves baseUrl empty.
     */
    private String regUrl = "";
    private String priUrl = "";
    private String alertMsg = "";
    private String baseUrl = "";

    public CustomFullScreenPopup(@NonNull Context context, String regUrl, String priUrl, String alertMsg) {
        super(context);
        this.regUrl = regUrl;
        this.priUrl = priUrl;
        this.alertMsg = alertMsg;
    }

    public CustomFullScreenPopup(@NonNull Context context, String baseUrl, String regUrl, String priUrl, String alertMsg) {
        super(context);
        this.regUrl = regUrl;
        this.priUrl = priUrl;
        this.alertMsg = alertMsg;
        this.baseUrl = baseUrl;
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Views are only looked up here, after super.onShow, so these fields stay null until the
        // popup is first shown.
        initView();
        Log.e("tag", "CustomFullScreenPopup onShow");
    }

    private void initView() {
        tvContent = findViewById(R.id.tv_content);
        tvReg = findViewById(R.id.tv_reg);
        tvPir = findViewById(R.id.tv_pir);
        tvClose = findViewById(R.id.tv_close);
        tvOk = findViewById(R.id.tv_ok);
        setListeners();
    }

    private void setListeners() {
        tvContent.setOnClickListener(this);
        tvReg.setOnClickListener(this);
        tvPir.setOnClickListener(this);
        tvClose.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        // The message text is set from alertMsg again on every show.
        tvContent.setText(alertMsg);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_close) {
            ActivityUtils.finishAllActivities();
        } else {
            if (v.getId() == R.id.tv_ok) {
                // Without a listener, the OK tap falls through to the link checks, matches none
                // and does nothing; tapping tv_content likewise has no branch.
                if (myOnClickListener != null) {
                    myOnClickListener.onOK();
                    return;
                }
            }

            if (v.getId() == R.id.tv_reg) {
                Bundle bundle = new Bundle();
                bundle.putString("url", regUrl);
                bundle.putString("title", "用户协议");
                bundle.putString("baseUrl", baseUrl);
                ActivityUtils.startActivity(bundle, AgreementActivity.class);
            } else if (v.getId() == R.id.tv_pir) {
                Bundle bundle = new Bundle();
                bundle.putString("url", priUrl);
                bundle.putString("title", "隐私政策");
                bundle.putString("baseUrl", baseUrl);
                ActivityUtils.startActivity(bundle, AgreementActivity.class);
            }

        }

    }

    public interface MyOnClickListener {
        void onOK();
    }

    private MyOnClickListener myOnClickListener;

    /**
     * Must be set before OK is tapped, because the field is read on each click.
     */
    public void setMyOnClickListener(MyOnClickListener myOnClickListener) {
        this.myOnClickListener = myOnClickListener;
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        Log.e("tag", "CustomFullScreenPopup onDismiss");
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_privacy_protocol;
    }

}
