package com.zalratix.jmg.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitra.qr.CaptureActivity;
import com.zalratix.jmg.merchant.bean.OrderAndOrderDetial;
import com.zalratix.jmg.merchant.bean.http.HttpListResponse;
import com.zalratix.jmg.merchant.bean.http.HttpResponse1;
import com.zalratix.jmg.merchant.common.Constants;
import com.zalratix.jmg.merchant.web.WebManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Consumption check screen. The code and customer phone are typed in and submitted, and on success
 * the matching order details are opened.
 */
public class MsgValidataActivity extends BaseActivity {

    private EditText orderPhone;
    private EditText orderCost;
    private TextView invali;
    private String phone;
    private String token;
    private int userid;
    private int mshopid;
    ArrayList<OrderAndOrderDetial> orderDetails1;
    String orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_validata);
        orderPhone = (EditText) findViewById(R.id.orderPhone);
        orderCost = (EditText) findViewById(R.id.orderCost);

        phone = getIntent().getStringExtra("phone");
        token = getIntent().getStringExtra("taken");
        // Both ids default to 0 when the intent lacks them.
        userid = getIntent().getExtras().getInt("id", 0);
        mshopid = getIntent().getExtras().getInt("shopid", 0);
        initView();
        event();
    }

    private void initView() {

        findToolbarView();
        setMyTitle1("消费验证");
        invali = (TextView) findViewById(R.id.btn_shop);
    }

    private void event() {
        //扫描验证消费
        invali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 identifies the scan result when CaptureActivity returns.
                startActivityForResult(new Intent(MsgValidataActivity.this, CaptureActivity.class), 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanned text is split as the home screen splits it: the customer's phone (11
        // digits), then the coupon (order id and 4-digit code).
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                String strs = data.getStringExtra(CaptureActivity.RESULT);
                orderPhone.setText(strs.substring(0, 11));
                orderCost.setText(strs.substring(11));
            } catch (Exception e) {
                showToast("消费失败");
            }
        }
    }

    /**
     * Public with a View parameter so the layout can bind it as a click handler.
     */
    public void add_btn(View view) {
        getCost();
    }

    private void getCost() {
        if (!editViewValidate(orderCost)) {
            showToast("消费码不能为空");
        } else {
            if (!editViewValidate(orderPhone)) {
                showToast("手机号不能为空");
                return;
            }
            if (orderCost.getText().length() < 4) {
                showToast("消费失败");
                return;
            }
            Map<String, String> object = new HashMap<String, String>();
            String strs = orderCost.getText().toString();
            String muserid = userid + "";
            String mshopid1 = mshopid + "";
            String cUserPhone = orderPhone.getText().toString();
            // The last four characters of the entry are the cost code and the rest is the order
            // id. For example, "10234567" gives orderId "1023" and costCode "4567". A shorter
            // entry was refused above.
            String orderId = strs.substring(0, strs.length() - 4);
            String costCode = strs.substring(strs.length() - 4, strs.length());
            object.put("userId", muserid);
            object.put("phone", phone);
            object.put("token", token);
            object.put("cUserPhone", cUserPhone);
            object.put("costCode", costCode);
            object.put("orderId", orderId);
            object.put("shopId", mshopid1);
            // The token goes both into the form fields and as a separate argument.
            WebManager.getInstance(getApplicationContext()).getOrderCost(object, token
                    , new Response.Listener() {
                        @Override
                        public void onResponse(Object o) {
                            Log.d("data", o.toString());
                            try {
                                HttpResponse1 response = new HttpResponse1(o.toString());
                                // Code 1 means the server accepted the code; otherwise its
                                // description is shown.
                                if (response.getResult().getCode() == Constants.CODE_SUCCESS) {
                                    // The returned data string is used as the order id for the
                                    // details request.
                                    orderInfo = response.getData().getString("data");
                                    if (orderInfo != null) {
                                        showToast("消费成功");
                                        goToDetails(orderInfo);
                                    } else {
                                        showToast("消费失败");
                                    }
                                } else {
                                    showToast(response.getResult().getDesc());
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                showToast("server error");
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            showToast("消费失败");
                        }
                    });
        }
    }


    /**
     * Loads the order by id and opens OrderDetailsActivity with the first entry of the returned
     * list.
     */
    private void goToDetails(String orderid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userid + "");
        params.put("phone", phone);
        params.put("token", token);
        params.put("id", orderid);
        WebManager.getInstance(getApplicationContext()).getOrderByDetails(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("data", s);
                try {
                    HttpListResponse response = new HttpListResponse(s);
                    Gson gson = new Gson();
                    if (response.getData() != null && response.getData().length() > 0) {
                        orderDetails1 = gson.fromJson(response.getData().toString(),
                                new TypeToken<ArrayList<OrderAndOrderDetial>>() {
                                }.getType());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderAndOrderDetial1", orderDetails1.get(0));
                        Intent intent = new Intent(MsgValidataActivity.this, OrderDetailsActivity.class);
                        intent.putExtras(bundle);
                        // The details screen reads userid under the key mShopId.
                        intent.putExtra("mShopId", userid);
                        intent.putExtra("phone", phone);
                        intent.putExtra("taken", token);
                        intent.putExtra("flag", 1);
                        startActivity(intent);
                        // Closing this screen means Back from the details does not return to the
                        // submitted form.
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), response.getResult().getDesc(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showVolleyError(volleyError);
            }
        });
    }
}
