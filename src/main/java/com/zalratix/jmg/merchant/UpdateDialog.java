/*
 * Builds a full-width dialog from layout_update_dialog with a title, a detail text and two
 * text-view buttons. The constructor inflates the layout and caches the four views before
 * returning, so each setter can be chained right after construction; every setter writes one view
 * and returns the same dialog.
 */
package com.zalratix.jmg.merchant;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class UpdateDialog extends Dialog {
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView title;
    private TextView detail;


    public UpdateDialog(Context context) {
        // The style goes to the super constructor, so it applies to the window before
        // setUpdateDialog sets the content and resizes that window.
        super(context, R.style.CustomDialog);
        setUpdateDialog();
    }



    private void setUpdateDialog() {
        super.setContentView(R.layout.layout_update_dialog);
        title= (TextView) findViewById(R.id.title_tv);
        detail= (TextView) findViewById(R.id.detail_message_tv);
        positiveButton= (TextView) findViewById(R.id.positive_confirm_tv);
        negativeButton= (TextView) findViewById(R.id.negative_confirm_tv);
        Window window=getWindow();
        /* 清除Window内decorView的默认内边距 */
        window.getDecorView().setPadding(0, 0, 0, 0);
        // MATCH_PARENT width with WRAP_CONTENT height makes the dialog span the screen width but
        // only as tall as its content; setAttributes pushes the edited params back to the window.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width=ViewGroup.LayoutParams.MATCH_PARENT;
        params.height= ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

    }

    public UpdateDialog setPositiveContent(String content){
        positiveButton.setText(content);
        return this;
    }

    public UpdateDialog setNegativeContent(String content){
        negativeButton.setText(content);
        return this;
    }

    /**
     * This takes a String, so it overloads Dialog.setTitle(CharSequence) rather than overriding
     * it; a String argument resolves here and changes title_tv, not the window title.
     */
    public UpdateDialog setTitle(String content){
        title.setText(content);
        return this;
    }

    public UpdateDialog setDetail(String content){
        detail.setText(content);
        return this;
    }

    /**
     * Nothing in this class dismisses the dialog on a click, so the listener has to call dismiss
     * itself if needed.
     */
    public UpdateDialog setOnPositiveListener(View.OnClickListener listener){
        positiveButton.setOnClickListener(listener);
        return this;
    }

    public UpdateDialog setOnNegativeListener(View.OnClickListener listener){
        negativeButton.setOnClickListener(listener);
        return this;
    }

}
