/*
 * Lets a merchant create a new product type or edit an existing one, then hands the server's saved
 * copy back to the calling screen. An "index" extra of -1 means create. Any other index means
 * edit, and the type passed as the "data" extra fills the fields. Both the toolbar submit button
 * and add(View) check the fields, then either build a new MProductType and send it through
 * WebManager or hand off to update(). On success the parsed reply goes back as the "data" extra,
 * the server's code becomes the result code, and the screen finishes; a progress dialog covers
 * each request.
 */
package com.zalratix.jmg.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.zalratix.jmg.merchant.bean.MProductType;
import com.zalratix.jmg.merchant.bean.http.HttpResponse;
import com.zalratix.jmg.merchant.common.Constants;
import com.zalratix.jmg.merchant.web.WebManager;

import org.json.JSONException;

public class ProductTypeEditActivity extends BaseActivity {
    private EditText name_ev;
    private EditText desc_ev;
    private ImageButton add_data;
    /**
     * Type being edited. It stays null on the create screen until the first submission builds one,
     * and a retry after a failed reply fills that same object again.
     */
    private MProductType mProductType;
    /**
     * Position of the edited row in the caller's list, or -1 when creating. It chooses create
     * versus update, and update() sends it back.
     */
    private int index;
    /**
     * Service type passed in by the caller. It picks the name hint and is stored on newly created
     * types.
     */
    private int serviceTypeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_product_type_edit);
        super.onCreate(savedInstanceState);
        findToolbarView();
        setMyTitle("类型管理");
        name_ev = (EditText) findViewById(R.id.name_ev);
        desc_ev = (EditText) findViewById(R.id.desc_ev);
        index = getIntent().getIntExtra("index", -1);
        add_data = (ImageButton) findViewById(R.id.add_data);
        initSubmitButton();
        //填充编辑前数据
        serviceTypeId = getIntent().getIntExtra("serviceTypeId",0);
        // Hints exist only for service types 1, 2 and 4; any other value leaves the layout's own
        // hint in place.
        setNameHint(serviceTypeId);
        if (index != -1) {
            // Read only when editing, so a create screen starts with empty fields and a null type.
            mProductType = (MProductType) getIntent().getExtras().get("data");
            if (mProductType != null) {
                name_ev.setText(mProductType.getName());
                desc_ev.setText(mProductType.getDescription());
            }
        }

    }
    //根据类型处理名称文本
     void setNameHint(int serviceType){
        switch (serviceType){
            case 1:
                name_ev.setHint("菜品描述");
                break;
            case 2:
                name_ev.setHint("房间描述");
                break;
            case 4:
                name_ev.setHint("票务描述");
                break;
        }
    }
    /**
     * Shows the toolbar's add button and makes it the submit action. It needs add_data to be
     * looked up first, which onCreate does just before calling it.
     */
    void initSubmitButton(){
        //点击事件
        add_data.setVisibility(View.VISIBLE);
        add_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: a name rejected by
                // editViewValidate, a name of 20 or more characters, then a description of 256 or
                // more. So a 19-character name passes and a 20-character one is refused. On this
                // path the description may be empty.
                if(!editViewValidate(name_ev)){
                    name_ev.setError("不能为空");
                }else if(name_ev.getText().length()>=20){
                    showToast("名字过长");
                }else if(desc_ev.getText().length()>=256){
                    showToast("描述内容过长");
                }else if(index == -1){
                    if(mProductType ==null){
                        mProductType = new MProductType();
                    }
                    ProductTypeEditActivity.this.showProgressDlg("", "努力提交中");
                    mProductType.setServiceTypeId(serviceTypeId);
                    mProductType.setmShopId(getIntent().getIntExtra("mShopId",0));
                    mProductType.setName(name_ev.getText().toString());
                    // Both create paths save new types with type 1.
                    mProductType.setType(1);
                    mProductType.setDescription(desc_ev.getText().toString());
                    try{
                        WebManager.getInstance(ProductTypeEditActivity.this.getApplicationContext()).addMProductTypeByJson(mProductType, new Response.Listener() {

                            @Override
                            public void onResponse(Object jsonObject) {
                                try{
                                    HttpResponse response = new HttpResponse(jsonObject.toString());
                                    // Any code other than CODE_SUCCESS shows the server's
                                    // description and leaves the screen open for another try.
                                    if(response.getResult().getCode()==Constants.CODE_SUCCESS){
                                        ProductTypeEditActivity.this.dismissProgressDlg();
                                        ProductTypeEditActivity.this.showToast(response.getResult().getDesc());
                                        Intent i = new Intent();
                                        Gson gson = new Gson();
                                        // The reply's data, not the local object, is sent back, so
                                        // the caller gets whatever fields the server filled in.
                                        MProductType savedType = gson.fromJson(response.getData().toString(),MProductType.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("data", savedType);
                                        i.putExtras(bundle);
                                        // The server's code doubles as the activity result code;
                                        // the list screen acts on a result of 1.
                                        ProductTypeEditActivity.this.setResult(response.getResult().getCode(), i);
                                        ProductTypeEditActivity.this.finish();
                                    }else{
                                        ProductTypeEditActivity.this.showToast(response.getResult().getDesc());
                                        ProductTypeEditActivity.this.dismissProgressDlg();
                                    }
                                }catch (JSONException e){
                                    ProductTypeEditActivity.this.showError();
                                    ProductTypeEditActivity.this.dismissProgressDlg();
                                    e.printStackTrace();
                                }
                            }
                        }, defaultErrorListener);
                    }catch (JSONException e){
                        e.printStackTrace();
                        // Only a request that could not be sent closes the dialog here; otherwise
                        // the reply does.
                        dismissProgressDlg();
                    }
                }
                //保存用户的编辑内容
                else{
                    update();
                }
            }
        });
    }

    /**
     * 增加商品类型
     * @param view
     */
    public void add(View view) {
        // Same flow as the submit button, except that the description must also pass
        // editViewValidate. The service type is read again from the intent, which gives the same
        // value as serviceTypeId.
        if(!editViewValidate(name_ev)){
            name_ev.setError("不能为空");
        }else if(!editViewValidate(desc_ev)){
            desc_ev.setError("不能为空");
        }else if(name_ev.getText().length()>=20){
            showToast("名字过长");
        }else if(desc_ev.getText().length()>=256){
            showToast("描述内容过长");
        }else if(index == -1){
            if(mProductType ==null){
                mProductType = new MProductType();
            }
            ProductTypeEditActivity.this.showProgressDlg("", "努力提交中");
            mProductType.setServiceTypeId(getIntent().getIntExtra("serviceTypeId",0));
            mProductType.setmShopId(getIntent().getIntExtra("mShopId",0));
            mProductType.setName(name_ev.getText().toString());
            mProductType.setType(1);
            mProductType.setDescription(desc_ev.getText().toString());
            try{
                WebManager.getInstance(getApplicationContext()).addMProductTypeByJson(mProductType, new Response.Listener() {

                    @Override
                    public void onResponse(Object jsonObject) {
                        try{
                            HttpResponse response = new HttpResponse(jsonObject.toString());
                            if(response.getResult().getCode()==Constants.CODE_SUCCESS){
                                ProductTypeEditActivity.this.dismissProgressDlg();
                                ProductTypeEditActivity.this.showToast(response.getResult().getDesc());
                                Intent i = new Intent();
                                Gson gson = new Gson();
                                MProductType savedType = gson.fromJson(response.getData().toString(),MProductType.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", savedType);
                                i.putExtras(bundle);
                                ProductTypeEditActivity.this.setResult(response.getResult().getCode(), i);
                                ProductTypeEditActivity.this.finish();
                            }else{
                                ProductTypeEditActivity.this.showToast(response.getResult().getDesc());
                                ProductTypeEditActivity.this.dismissProgressDlg();
                            }
                        }catch (JSONException e){
                            ProductTypeEditActivity.this.showError();
                            ProductTypeEditActivity.this.dismissProgressDlg();
                            e.printStackTrace();
                        }
                    }
                }, defaultErrorListener);
            }catch (JSONException e){
                e.printStackTrace();
                dismissProgressDlg();
            }
        }
        else{
            update();
        }
    }
    /***
     * 更新商品种类
     */
    private void update() {
        showProgressDlg("", "努力提交中");
        mProductType.setName(name_ev.getText().toString());
        mProductType.setDescription(desc_ev.getText().toString());
        try {
            WebManager.getInstance(getApplicationContext()).updateMProductType(mProductType, new Response.Listener() {

                @Override
                public void onResponse(Object jsonObject) {
                    try {
                        HttpResponse response = new HttpResponse(jsonObject.toString());
                        if (response.getResult().getCode() == Constants.CODE_SUCCESS) {
                            dismissProgressDlg();
                            showToast(response.getResult().getDesc());
                            Intent i = new Intent();
                            Gson gson = new Gson();
                            MProductType savedType = gson.fromJson(response.getData().toString(), MProductType.class);
                            Bundle bundle = new Bundle();
                            // The index lets the list screen replace the edited row in place.
                            i.putExtra("index", index);
                            bundle.putSerializable("data", savedType);
                            i.putExtras(bundle);
                            setResult(response.getResult().getCode(), i);
                            finish();
                        }

                    } catch (JSONException e) {
                        showError();
                        e.printStackTrace();
                    } finally {
                        // Runs for every reply that reaches this listener, so a non-success code
                        // closes the dialog without a message and keeps the screen open.
                        dismissProgressDlg();
                    }
                }
            }, defaultErrorListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }




}
