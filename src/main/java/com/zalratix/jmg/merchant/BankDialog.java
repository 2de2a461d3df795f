/*
 * Builds a dialog from the bank_dialog layout with two input fields, error and title text views,
 * and confirm and cancel buttons. The constructor applies the CustomDialog style, then
 * setCustomDialog inflates the layout, keeps references to its views and installs it through the
 * superclass. All three setContentView overloads are overridden to do nothing, so that layout
 * stays the dialog's content. Callers read the fields through the getters to fill or check them,
 * and they attach click handlers with setOnPositiveListener and setOnNegativeListener.
 */
package com.zalratix.jmg.merchant;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class BankDialog extends Dialog {
    private EditText editText;
    private EditText editText1;
    private TextView codeError;
    public TextView positiveButton;

    private TextView negativeButton;
    private TextView titleError;
    private TextView title1;

    public BankDialog(Context context) {
        super(context, R.style.CustomDialog);
        setCustomDialog();
    }

    private void setCustomDialog() {
        // The layout is inflated with no parent, so its root layout params are applied once the
        // view is set as the dialog content.
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.bank_dialog, null);

        editText = (EditText) mView.findViewById(R.id.number);
        editText1= (EditText) mView.findViewById(R.id.number1);
        titleError=(TextView)mView.findViewById(R.id.title_error);
        codeError=(TextView)mView.findViewById(R.id.code_error);
        positiveButton = (TextView) mView.findViewById(R.id.get_check_num_btn);
        negativeButton = (TextView) mView.findViewById(R.id.negativeButton);
        title1=(TextView)mView.findViewById(R.id.title1);
        // This goes to super because this class's own setContentView overrides are empty; calling
        // setContentView(mView) here would install nothing.
        super.setContentView(mView);
    }


    public TextView getCodeError() {
        return codeError;
    }

    /**
     * This only swaps the stored reference, so the view already shown in the dialog does not
     * change. From then on getCodeError returns the new object. The other setters here work the
     * same way.
     */
    public void setCodeError(TextView codeError) {
        this.codeError = codeError;
    }

    public TextView getTitleError() {
        return titleError;
    }

    public void setTitleError(TextView titleError) {
        this.titleError = titleError;
    }

    public TextView getTitle1() {
        return title1;
    }

    public void setTitle1(TextView title1) {
        this.title1 = title1;
    }

    public EditText getEditText1() {
        return editText1;
    }

    public TextView getPositiveButton() {
        return positiveButton;
    }

    /**
     * A Button is a TextView subclass, so it fits the TextView field.
     */
    public void setPositiveButton(Button positiveButton) {
        this.positiveButton = positiveButton;
    }

    /**
     * Left empty so that no later call can replace the bank_dialog layout. The two overloads below
     * do the same.
     */
    @Override
    public void setContentView(int layoutResID) {

    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {

    }

    @Override
    public void setContentView(View view) {
    }

    /* 确定按钮监听事件
     */
    public void setOnPositiveListener(View.OnClickListener listener) {
        // Requires the layout to contain get_check_num_btn; if findViewById found nothing, this
        // call throws a NullPointerException.
        positiveButton.setOnClickListener(listener);
    }

    /* 取消按钮监听事件
    */
    public void setOnNegativeListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    public View getEditText() {
        return editText;
    }
}
