/*
 * Base class for the app's screens. onCreate builds defaultErrorListener, which routes Volley
 * failures to showVolleyError; that closes any progress dialog and then shows a toast or a dialog
 * pointing to network settings. A subclass calls setContentView and then findToolbarView, which
 * looks up the two title views and tints the status bar. Only after that can setMyTitle and
 * setMyTitle1 show text. The class also offers input checks by emptiness or regex, progress-dialog
 * and BottomDialog helpers, and Umeng analytics calls paired across onResume and onPause.
 */
package com.zalratix.jmg.merchant;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseActivity extends ActionBarActivity {
    /**
     * Holds only the dialog from the latest showProgressDlg call; a second call replaces the
     * reference, so dismissProgressDlg reaches only the newest one.
     */
    private Dialog progress_dlg;

    protected TextView title_tv;
    protected TextView title_tv1;
    protected Response.ErrorListener defaultErrorListener;

    /** Every screen passes here, so defaultErrorListener is set for all of them. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // showVolleyError closes the progress dialog first, so a request that fails does
                // not leave the spinner running.
                showVolleyError(volleyError);
            }
        };
    }

    /**
     * The platform calls this two-argument onCreate only for activities set to persist across
     * reboots. Screens created through onCreate(Bundle) call findToolbarView themselves. The
     * super call passes through onCreate(Bundle), which sets defaultErrorListener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

        findToolbarView();
    }
    protected void initSystemBar() {
        // FLAG_TRANSLUCENT_STATUS and status-bar tinting need API 19, so older devices keep the
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            // The tint manager paints color_green into the area behind the translucent status bar;
            // without the flag set just above, that area would not be exposed.
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.color_green);//通知栏所需颜色
        }
    }

    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets only this bit and AND with its complement clears only this bit, so other
            // window flags are kept in both cases.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The attributes object is changed locally, and this call applies it to the window.
        win.setAttributes(winParams);
    }
    protected void findToolbarView() {
        // findViewById returns null before setContentView or when the layout lacks the id;
        // setMyTitle and setMyTitle1 check for that and then do nothing.
        title_tv = (TextView)findViewById(R.id.title_tv);
        title_tv1 = (TextView)findViewById(R.id.title_tv1);
        initSystemBar();
    }
    protected void setMyTitle(String title) {
        if (null != title_tv) {
            title_tv.setVisibility(View.VISIBLE);
            title_tv.setText(title);
        }
    }
    protected void setMyTitle1(String title) {
        if (null != title_tv1) {
            title_tv1.setVisibility(View.VISIBLE);
            title_tv1.setText(title);
        }
    }
    protected void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
    protected void showError(){}
    protected void showAndSaveError(){
        showError();
    }
    protected void saveError(){

    }
    public void showProgressDlg() {
        // An empty title leaves only the message in the progress dialog.
        showProgressDlg("", "拼命加载中");
    }

    protected void showVolleyError(VolleyError error) {
        dismissProgressDlg();
        if (error instanceof TimeoutError) {
            Log.d("友情提醒", "服务器打开了吗,地址为：http://merchant.example:8088/app/");
            showToast("服务器连接超时");
        } else if (error instanceof NoConnectionError) {
            showNetConnectionException();
        } else {
            showToast(error.getMessage());
        }
    }

    protected final boolean editViewValidate(EditText editText) {
        // Returns false for a null field, null text or the empty string; text of only spaces, such
        // as " ", still counts as filled.
        if (editText == null || editText.getText() == null || editText.getText().toString().equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The regex must match the whole text, because validateRegular uses matches(). For example,
     * with "\\d{6}" the text "123456" passes, while "1234567" and "12a456" fail.
     */
    protected final boolean editViewValidate(EditText editText, String regular) {
        if (editText == null || editText.getText() == null || "".equals(editText.getText().toString())) {
            return false;
        } else if (validateRegular(editText.getText().toString(), regular)) {
            return true;
        } else {
            return false;
        }
    }

    protected void showProgressDlg(String title, String msg) {
        progress_dlg = ProgressDialog.show(this, title, msg);
    }

    protected void dismissProgressDlg() {
        // Skips the dismiss while the activity is finishing, and before the first showProgressDlg,
        // when progress_dlg is still null.
        if (!this.isFinishing() && progress_dlg != null) {
            progress_dlg.dismiss();
        }
    }

    private final boolean validateRegular(String value, String regular) {
        Pattern p = Pattern.compile(regular);
        Matcher m = p.matcher(value);
        return m.matches();
    }

    protected void showNetConnectionException() {
        final BottomDialog dialog = new BottomDialog(this);
        dialog.setPosText("确认")
                .setContent("亲，好像没有连网哦，去打开好吗？")
                .setPosListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        // Above API 10 this opens the general settings screen; on older devices it
                        // names the settings app's wireless screen directly.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                            intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                            // The intent is started from the application context, not from an
                            // activity, so it needs FLAG_ACTIVITY_NEW_TASK.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else {
                            intent = new Intent();
                            ComponentName component = new ComponentName(
                                    "com.android.settings",
                                    "com.android.settings.WirelessSettings");
                            intent.setComponent(component);
                            intent.setAction("android.intent.action.VIEW");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        getApplication().startActivity(intent);
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Null title, content, posText or posListener leave the BottomDialog default for that part.
     * With no posListener, the confirm button gets no handler.
     */
    protected Dialog showDialog(String title, String content, String posText, String negText,
                                View.OnClickListener posListener,
                                View.OnClickListener negListener) {
        BottomDialog dialog = new BottomDialog(this);
        if (title != null) {
            dialog.setTitle(title);
        }
        if (posText != null) {
            dialog.setPosText(posText);
        }
        if (content != null) {
            dialog.setContent(content);
        }
        if (posListener != null) {
            dialog.setPosListener(posListener);
        }

        dialog.show();

        // The dialog is returned already shown, so the caller can dismiss it later.
        return dialog;
    }
    /**
     * Public with a View argument so that a layout's onClick attribute can close the screen.
     */
    public void back(View v){
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics counts the screen's active time between this call and the onPause call
        // below, so the two must stay paired.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
