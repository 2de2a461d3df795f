/*
 * Lets the user type feedback of up to 300 characters with a live counter and sends it to the
 * server. onCreate reads the token and user id from the launching intent and attaches a
 * TextWatcher that updates the counter and trims overflow. tijiao checks the field, builds an
 * MCSuggestion from the content, user id and a client type, and passes it with the token to
 * WebManager.saveSuggestion. A success code shows a toast and closes the screen, a JSON parse
 * error shows a failure toast, and request errors go to defaultErrorListener.
 */
package com.zalratix.jmg.merchant;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.zalratix.jmg.merchant.bean.MCSuggestion;
import com.zalratix.jmg.merchant.bean.http.HttpSimpleResponse;
import com.zalratix.jmg.merchant.common.Constants;
import com.zalratix.jmg.merchant.web.WebManager;

import org.json.JSONException;

/**
 * 意见反馈（字数限制300）
 */
public class FankuiActivity extends BaseActivity {
    private EditText content_et;
    private String token;
    private int userId;
    TextView hasnumTV;

    int num = 300; // 允许输入的最大字数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fankui);
        content_et = (EditText) findViewById(R.id.et_content);
        findToolbarView();
        setMyTitle1("意见反馈");
        // The token arrives under the extra key "taken"; userId falls back to 0 when absent.
        token = getIntent().getStringExtra("taken");
        userId = getIntent().getExtras().getInt("userId", 0);
        hasnumTV = (TextView) findViewById(R.id.tv_num);
        // num - num is 0, so the counter opens at 0/300.
        hasnumTV.setText(num - num + "/300");
        content_et.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionEnd;
            private int selectionStart;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // number is the remaining allowance, so num - number is just s.length(); with 120
                // characters, number is 180 and the counter reads 120/300.
                int number = num - s.length();
                hasnumTV.setText(num - number + "/300");
                selectionStart = content_et.getSelectionStart();
                selectionEnd = content_et.getSelectionEnd();
                // temp holds the text from onTextChanged. Past the limit, the range from one
                // before the selection start to the selection end is deleted; typing a 301st
                // character at the end gives delete(300, 301), which removes only that character.
                if (temp.length() > num) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    // setText fires this watcher again with the shortened text, which refreshes
                    // the counter.
                    content_et.setText(s);
                    content_et.setSelection(tempSelection);
                }
            }
        });
    }

    /**
     * 提交意见到后台
     * @param view
     */
    public void tijiao(View view) {
        String content = content_et.getText().toString().trim();
        if (!editViewValidate(content_et)) {
            showToast("输入不能为空");
        } else {
            MCSuggestion suggestion = new MCSuggestion();
            suggestion.setClientType(11);
            suggestion.setContent(content);
            suggestion.setManId(userId);

            WebManager.getInstance(getApplicationContext()).saveSuggestion(suggestion, token, new
                    Response.Listener() {
                        @Override
                        public void onResponse(Object object) {
                            try {
                                HttpSimpleResponse response = new HttpSimpleResponse(object.toString());
                                // Any other result code leaves the screen open with the text kept
                                // and no message.
                                if (response.getResult().getCode() == Constants.CODE_SUCCESS) {
                                    showToast("您的建议已提交成功!");
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showToast("提交失败");
                            }
                        }
                    }, defaultErrorListener);
        }
    }
}
