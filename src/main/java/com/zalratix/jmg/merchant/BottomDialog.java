/*
 * A bottom-styled dialog with a content text, a confirm button and a cancel button. The
 * constructor sets the layout and makes this dialog the cancel button's listener, so cancel always
 * dismisses it. The setters return this, so callers such as BaseActivity can chain setPosText,
 * setContent and setPosListener before show.
 */
package com.zalratix.jmg.merchant;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class BottomDialog extends Dialog implements View.OnClickListener {

    private TextView pos_btn;

    public BottomDialog(Context context) {
        super(context, R.style.common_dlg_style);
        // The layout must be set before the findViewById calls below; without it they return null.
        setContentView(R.layout.layout_bottom_dialog);
        pos_btn = (TextView)findViewById(R.id.submit_btn);

        findViewById(R.id.cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is registered with this listener, so any click here means
        // dismiss.
        dismiss();
    }

    public BottomDialog setContent(String string) {
        ((TextView) findViewById(R.id.dialog_content_tv)).setText(string);
        return this;
    }

    public BottomDialog setPosListener(View.OnClickListener listener) {
        // The confirm button does not dismiss on its own; the given listener must call dismiss, as
        // the network-settings listener in BaseActivity does.
        pos_btn.setOnClickListener(listener);
        return this;
    }

    public BottomDialog setPosText(String text) {
        pos_btn.setText(text);
        return this;
    }
}
