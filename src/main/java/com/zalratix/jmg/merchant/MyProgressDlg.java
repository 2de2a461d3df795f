package com.zalratix.jmg.merchant;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress dialog: a spinner with a message, views built in code. The flag says whether the back
 * key may cancel it; uploads pass false so only the code closes it.
 */
public class MyProgressDlg extends Dialog {

    public MyProgressDlg(Context context, String message, boolean cancelable) {
        super(context, R.style.CustomDialog);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density + 0.5f);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        root.addView(progressBar);

        TextView messageTv = new TextView(context);
        messageTv.setText(message);
        messageTv.setTextSize(15);
        messageTv.setTextColor(Color.BLACK);
        messageTv.setPadding(padding, 0, 0, 0);
        root.addView(messageTv);

        setContentView(root);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }
}
