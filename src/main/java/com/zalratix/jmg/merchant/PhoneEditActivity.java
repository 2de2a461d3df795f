/*
 * Edits the merchant's customer hotline number. onCreate takes an EditInfo from the "data" extra,
 * the current number from "phones" and an optional "flag". initView builds a digits-only input
 * only when the EditInfo type is 1. sort() checks the input and sends it through updateMShop; on
 * success it returns the new value inside the EditInfo to the caller with result code 1. clear()
 * empties the input.
 */
package com.zalratix.jmg.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.zalratix.jmg.merchant.bean.MshopMoreInfo;
import com.zalratix.jmg.merchant.bean.http.HttpSimpleResponse;
import com.zalratix.jmg.merchant.common.Constants;
import com.zalratix.jmg.merchant.common.EditInfo;
import com.zalratix.jmg.merchant.web.WebManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * @Description: 联系电话编辑
 */
public class PhoneEditActivity extends BaseActivity {

    private EditInfo editInfo;
    private EditText editText;
    private ImageView clear_data;
    private Boolean flag;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_edit);
        editInfo = (EditInfo) getIntent().getExtras().get("data");
        phone = getIntent().getStringExtra("phones");
        findToolbarView();
        // Defaults to false when the extra is absent; when true, the update also sets the shop's
        // open flag to true.
        flag = getIntent().getBooleanExtra("flag", false);
        setMyTitle("客服热线");
        findViewById(R.id.add_data).setVisibility(View.VISIBLE);
        initView();
    }

    void initView() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.content_ll);
        if (editInfo.getType() == 1) {
            //电话
            LinearLayout content_ll = (LinearLayout) LinearLayout.inflate(this, R.layout.view_content_edit_ev, null);
            //输入框
            editText = (EditText) content_ll.findViewById(R.id.edit_tv);
            clear_data = (ImageView) content_ll.findViewById(R.id.clear_data);
            clear_data.setVisibility(View.VISIBLE);
            // The NumberKeyListener set next replaces this one, so only its rules apply: the ten
            // digits 0-9 are accepted and the input type is the phone class.
            editText.setKeyListener(new DigitsKeyListener(false, true));
            editText.setKeyListener(new NumberKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
                }

                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_PHONE;
                }
            });
            editText.setText(phone);
            // The field's line count comes from the EditInfo length value.
            editText.setLines(editInfo.getLength());
            linearLayout.addView(content_ll);
        }
    }
    //清空按钮
    public void clear(View v){
        editText.setText("");
    }
//保存按钮
    public void sort(View v) {
        // An empty field gets the "cannot be empty" error on the field itself, while a non-empty
        // but badly formed number gets a toast; neither case sends a request.
        if (!editViewValidate(editText)) {
            editText.setError("不能为空");
        } else if (!mobileNumVerify(editText.getText().toString().trim())) {
            showToast("号码格式不对");
        } else {
            // Only the id, the contact phone and, when flag is true, isOpen are set on the update
            // object. Validation used the trimmed text, but the value sent is the untrimmed text.
            MshopMoreInfo mShop = new MshopMoreInfo();
            mShop.setId(editInfo.getUpdateId());
            if (flag) {
                mShop.setIsOpen(true);
            }
            mShop.setContactPhone(editText.getText().toString());
            try {
                WebManager.getInstance(getApplicationContext()).updateMShop(mShop, new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        try {
                            //解析和判断获取到的信息
                            HttpSimpleResponse response = new HttpSimpleResponse(o.toString());
                            // On a non-success code nothing happens and the screen stays open.
                            if (response.getResult().getCode() == Constants.CODE_SUCCESS) {
                                //写入一个intent
                                Intent intent = new Intent();
                                //存储数据的类
                                Bundle bundle = new Bundle();
                                //装载的editInfo数据
                                editInfo.setValue(editText.getText().toString());
                                // The caller reads the updated EditInfo from the "data" entry of
                                // the result intent, which carries result code 1.
                                bundle.putSerializable("data", editInfo);
                                //并写入数据
                                intent.putExtras(bundle);
                                //以结果码1返回
                                setResult(1, intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("server error");
                        }
                    }
                },defaultErrorListener);
            } catch (JSONException e) {
                // A JSONException thrown while starting the update is only printed, and the screen
                // stays open.
                e.printStackTrace();
            }

        }
    }
    //手机号码验证
    public static boolean mobileNumVerify(String phoneNum){
        // Accepts exactly 11 digits: a prefix of 130-139, 150-159 except 154, 170, 180, 185-189,
        // 145 or 147, then eight more digits. For example, "13812345678" matches 138 and then
        // "12345678"; "15412345678" fails at the 15 group, which excludes 4.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(170)|(18[0,5-9])|(14[5,7]))\\d{8}$");
        Matcher m = p.matcher(phoneNum);
        return m.matches();
    }
}
