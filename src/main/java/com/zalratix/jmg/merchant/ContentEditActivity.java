/*
 * Edits one text value described by an EditInfo passed under the intent extra "data". When its
 * type is 1, onCreate adds a prefilled text field with a clear icon. sort saves the text when the
 * request id is the announcement id and otherwise just closes. The save goes through
 * WebManager.updateMShop. On success the screen returns the EditInfo with the new value and result
 * code 1. On codes 555, 666 and CODE_LOGIN_RE it opens LoginActivity and closes; on any other code
 * it shows the server's message.
 */
package com.zalratix.jmg.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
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

import org.json.JSONException;

public class ContentEditActivity extends BaseActivity {

    private EditText editText;
    private EditInfo editInfo;
    /**
     * Read from the intent extra "flag", false when absent. When true, the saved shop is also
     * marked open.
     */
    private Boolean flag;
    /**
     * Set to true and passed to LoginActivity only when the server asks for a new login.
     */
    private boolean firstFlag;
    private ImageView clear_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_edit);
        // getExtras returns null for an intent without extras, so opening this screen without
        // "data" fails here.
        editInfo = (EditInfo) getIntent().getExtras().get("data");
        findToolbarView();
        setMyTitle(editInfo.getName());

        flag=getIntent().getBooleanExtra("flag",false);

        findViewById(R.id.add_data).setVisibility(View.VISIBLE);
        initView();
    }

    void initView(){

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.content_ll);

        // editText and clear_data are set only on this path. clear() and the announcement save in
        // sort() both read editText.
        if (editInfo.getType() == 1) {

         LinearLayout content_ll = (LinearLayout) LinearLayout.inflate(this, R.layout.view_content_edit_ev, null);
         clear_data = (ImageView) content_ll.findViewById(R.id.clear_data);
         clear_data.setVisibility(View.VISIBLE);
         editText = (EditText) content_ll.findViewById(R.id.edit_tv);
         editText.setText(editInfo.getValue());
         editText.setGravity(Gravity.CENTER_VERTICAL);
         linearLayout.addView(content_ll);
     }
}
    public void clear(View view){
        /*如果点击了x，则editText的文字置空*/
        editText.setText("");
    }

    public void sort(View view) {
        MshopMoreInfo mShop = new MshopMoreInfo();
        // The shop id to update comes from the EditInfo, so only the announcement field and
        // possibly the open flag are filled in.
        mShop.setId(editInfo.getUpdateId());
        // The announcement's request id saves the text as the shop announcement. Any other id
        // closes the screen without saving.
        switch(editInfo.getRequestId()) {
            case Constants.ID_REQUEST_EDIT_ANNOUNCMENT:
                mShop.setAnnouncement(editText.getText().toString());
                if(flag){
                    mShop.setIsOpen(true);
                }
                updateMshop(mShop);
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * 修改店铺信息
     */
    private void updateMshop(MshopMoreInfo mShop) {
        try {
            // The reply's finally block, the error listener or a request that could not be sent
            // closes the dialog.
            showProgressDlg();
            WebManager.getInstance(getApplicationContext()).updateMShop(mShop, new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    try {
                        HttpSimpleResponse result = new HttpSimpleResponse(o.toString());
                        // On success the edited text is copied into editInfo and returned under
                        // "data" with result code 1.
                        if (result.getResult().getCode() == Constants.CODE_SUCCESS) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            editInfo.setValue(editText.getText().toString());
                            bundle.putSerializable("data", editInfo);
                            intent.putExtras(bundle);
                            setResult(1, intent);
                            finish();
                        }
                        else if (result.getResult().getCode() == 555 || result.getResult().getCode() == Constants.CODE_LOGIN_RE||result.getResult().getCode()==666) {
                            showToast("请重新登录！");
                            firstFlag=true;
                            Intent mIntent = new Intent();
                            mIntent.putExtra("firstFlag", firstFlag);
                            mIntent.setClass(ContentEditActivity.this, LoginActivity.class);
                            startActivity(mIntent);
                            finish();
                        }else {
                            showToast(result.getResult().getDesc());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }finally {
                        dismissProgressDlg();
                    }
                }
            }, defaultErrorListener);

        } catch (JSONException e) {
            e.printStackTrace();
            // Only a request that could not be sent closes the dialog here; otherwise its reply
            // or the error listener does.
            dismissProgressDlg();
        }

    }
}
