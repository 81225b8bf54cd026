/*
 * Non-cancellable modal dialog showing the loading layout, whose message text can be changed after
 * creation.
 */
package com.dramerix.store.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dramerix.store.R;

public class LoadingDialog extends Dialog {

    private TextView tvMsg;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.wan_dialog_loading);
        tvMsg = findViewById(R.id.tv_wan_loading_msg);
    }

    public void setLoadingMsg(String msg) {
        // tvMsg is null when the layout lacks that id; the text is then dropped.
        if (tvMsg != null) {
            tvMsg.setText(msg);
        }
    }
}
