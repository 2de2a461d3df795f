/*
 * Shows the refund details of one merchant order: the contact, order code, price, type, refund
 * reason, a two-step refund progress display and the times from the order's flow log. onCreate
 * reads the login values from MySharedPreferences. It then gets the order either as a serialized
 * extra or, when opened from a push notification, by fetching it with the id in the notification's
 * JSON payload. Both paths end in update(), which fills the views from the shared
 * orderAndOrderDetia3 field, and getFlowLog(), which needs that field set and does nothing until
 * the order is known. Back navigation depends on dir_flag, which is set by the path onCreate took.
 */
package com.zalratix.jmg.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalratix.jmg.merchant.bean.FlowLog;
import com.zalratix.jmg.merchant.bean.OrderAndOrderDetial;
import com.zalratix.jmg.merchant.bean.http.HttpListResponse;
import com.zalratix.jmg.merchant.common.Constants;
import com.zalratix.jmg.merchant.db.MySharedPreferences;
import com.zalratix.jmg.merchant.web.WebManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class OrderRefundActivity extends BaseActivity {

    /**
     * Formats millisecond timestamps from the order and its flow log in the "yyyy-MM-dd HH:mm:ss"
     * pattern, in the device's default time zone.
     */
    private SimpleDateFormat df;

    private TextView orderPhone;
    private TextView orderName;
    private TextView num_title1;
    private TextView num_title2;
    private TextView num_educe1;
    private TextView num_educe2;
    private ImageView imag1;
    private ImageView imag2;

    private ImageView order_status;

    private TextView description;
    private TextView orderType;
    private TextView resonType;
    private TextView orderId;
    private TextView order_price;
    private TextView update_time;
    private TextView compla_time;
    private TextView time1;

    //从推送通知进入时为true
    private boolean dir_flag = false;
    ////////////////////
    //申明一个对象用来调用获取用户信息
    private MySharedPreferences mySharedPreferences;
    //登录用户的user_id;
    int userId;
    //收到订单的订单对象
    private OrderAndOrderDetial orderAndOrderDetia3;
    //是否登录的token;
    String token;
    String phone;

    /**
     * Only ever set to false, just before it is passed to GuideActivity as the "upOrDown" extra.
     */
    private boolean upOrDown;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_refund);
        // Login values are read before either load path runs, because getOrderDetails and
        // getFlowLog send userId, phone and token with every request.
        mySharedPreferences = MySharedPreferences.getInstance(this);
        token = mySharedPreferences.getToken();
        userId = mySharedPreferences.getKeyUserid();
        phone = mySharedPreferences.getPhone();
        df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        initView(); //初始化页面
        // The user is sent to GuideActivity only when both token and phone are missing; if either
        // is present the page loads. On this branch the getFlowLog call below returns at once,
        // since no order is loaded.
        if(token == null && phone == null){
            finish();
            Intent intent= new Intent(this,GuideActivity.class);
            startActivity(intent);
        }else {
            //获取从推送通知点进来的数据
            if("1".equals(getIntent().getStringExtra("from"))){
                dir_flag = true;
                //获取详情数据
                HashMap<String, String> keyDatas = new Gson().fromJson(getIntent().getStringExtra("data"), new TypeToken<HashMap<String, String>>(){}.getType());
                getOrderDetails(keyDatas.get("id"));
            }else {dir_flag = false;
                // On this path the order object arrives ready in the extras under
                // "orderAndOrderDetial3", so update and getFlowLog can both run at once.
                orderAndOrderDetia3 = (OrderAndOrderDetial) getIntent().getExtras().get("orderAndOrderDetial3");
                //最前的处理
                update();
            }
        }
        //获取流水
        getFlowLog();
    }
    /*
    ** 获取订单详情
     */
    private void getOrderDetails(String id) {
        //获取参数
        Map<String ,String > params = new HashMap<>();
        // userId is an int and is sent as its decimal text, so for example 42 becomes "42".
        params.put("user_id",userId+"");
        params.put("phone",phone);
        params.put("token", token);
        params.put("id",id);
        WebManager.getInstance(getApplicationContext()).getOrderByDetails( params ,new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                Log.d("data",s);
                try {
                    //初始化
                    HttpListResponse response = new HttpListResponse(s);
                    Gson gson = new Gson();
                    if (response.getData() != null && response.getData().length() > 0) {
                        ArrayList<OrderAndOrderDetial> orderDetails1 = gson.fromJson(response.getData().toString(), new TypeToken<ArrayList<OrderAndOrderDetial>>() {}.getType());
                        // Only the first order in the returned list is shown; the list has data
                        // here because the data length was checked above.
                        orderAndOrderDetia3 = orderDetails1.get(0); //赋值
                        update(); //更新页面
                        getFlowLog(); //详情加载后获取流水
                    }else {
                        // When data is null or empty the server's result description is shown
                        // instead. A JSONException shows server error and the page stays empty.
                        Toast.makeText(getApplicationContext(), response.getResult().getDesc(),Toast.LENGTH_SHORT ).show();
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                    showToast("server error");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
        // Network failures go to showVolleyError. No order is set, so the views keep their layout
        // defaults and the flow log is never requested.
        showVolleyError(volleyError);
            }
        });
    }

    /**
     * Does nothing while no order is loaded. The progress texts and icons are written in layers:
     * first the block for statuses 6, 4 and 7, then the treated/untreated block for statuses 8, 2
     * and 5. Later writes win, and a status matched by neither block leaves the layout's own
     * texts.
     */
    private void update(){
        if (orderAndOrderDetia3 != null){

        orderName.setText(orderAndOrderDetia3.getContactPerson());
        orderPhone.setText(orderAndOrderDetia3.getContactPhone());
        orderId.setText(orderAndOrderDetia3.getOrderCode());
        // getCreateDate is treated as milliseconds since the epoch.
        time1.setText(df.format(new Date(orderAndOrderDetia3.getCreateDate())));
        order_price.setText("￥" + orderAndOrderDetia3.getTotal());

        String cancelReason = orderAndOrderDetia3.getCancelReason();

        // The reason prefix depends only on the business status. "2" gives the
        // merchant-did-not-accept label, "5" or "8" the merchant-requested-refund label, and every
        // other status the visitor-requested-refund label; the cancel reason is appended after the
        // prefix.
        if (orderAndOrderDetia3.getBusinessStatus().equals("2")) {
            resonType.setText("【商家未接单】"+cancelReason);
        } else if (orderAndOrderDetia3.getBusinessStatus().equals("5") || orderAndOrderDetia3.getBusinessStatus().equals("8")) {
            resonType.setText("【商家申请退款】" + cancelReason);
        } else {
            resonType.setText("【游客申请退款】" + cancelReason);
        }
        // Service type ids 1, 2 and 4 get the dining, lodging and ticket labels; any other id
        // leaves orderType unchanged.
        if (orderAndOrderDetia3.getmServiceTypeId() == 1) {
            orderType.setText("餐饮订单");
        } else if (orderAndOrderDetia3.getmServiceTypeId() == 2) {
            orderType.setText("住宿订单");
        } else if (orderAndOrderDetia3.getmServiceTypeId() == 4) {
            orderType.setText("门票订单");
        }

        // Statuses "6" and "4" show the same texts and differ only in the second step's icon,
        // which is pressed for "6" and normal for "4".
        if (orderAndOrderDetia3.getBusinessStatus().equals("6")) {
            num_title1.setText("提交申请");
            num_title2.setText("退款完成");
            num_educe1.setText("游客提交了退款申请，请确认游客是否已经消费，如有异议请在5个工作日内联系客服提出申诉。");
            num_educe2.setText("游客已完成退款流程，消费未发生，该订单对应金额款项将不会转至您的账户中。");
            imag1.setImageResource(R.drawable.my_refund_yuan_press);
            imag2.setImageResource(R.drawable.my_refund_yuan_press);

        } else if (orderAndOrderDetia3.getBusinessStatus().equals("4")) {
            num_title1.setText("提交申请");
            num_title2.setText("退款完成");
            num_educe1.setText("游客提交了退款申请，请确认游客是否已经消费，如有异议请在5个工作日内联系客服提出申诉。");
            num_educe2.setText("游客已完成退款流程，消费未发生，该订单对应金额款项将不会转至您的账户中。");
            imag1.setImageResource(R.drawable.my_refund_yuan_press);
            imag2.setImageResource(R.drawable.my_refund_yuan_normal);
        } else if (orderAndOrderDetia3.getBusinessStatus().equals("7")) {
            num_title1.setText("提交申请");
            num_title2.setText("退款失败");
            num_educe1.setText("游客的退款申请未通过：" + orderAndOrderDetia3.getCancelReason());
            num_educe2.setText("游客提交了退款申请，请确认游客是否已经消费，如有异议请在5个工作日内联系客服提出申诉。");
            imag1.setImageResource(R.drawable.my_refund_yuan_press);
            imag2.setImageResource(R.drawable.my_refund_yuan_press);
        }

        // For example, status "8" untreated shows the timeout message with both steps pressed,
        // while status "8" treated shows the declined-order message instead. Status "2" is handled
        // here only when untreated and "5" only when treated; otherwise the texts stay as set
        // above or in the layout.
        if (orderAndOrderDetia3.isTreated() == false) {//未处理
            if (orderAndOrderDetia3.getBusinessStatus().equals("8")) {
                num_title1.setText("系统处理中");
                num_title2.setText("退款成功");
                num_educe1.setText("您超时未处理订单，为了更好的用户体验系统将进行审核自动完成退款处理。 ");
                num_educe2.setText("游客已完成退款流程，消费未发生，该订单对应金额款项将不会转至您的账户中。");
                imag1.setImageResource(R.drawable.my_refund_yuan_press);
                imag2.setImageResource(R.drawable.my_refund_yuan_press);
            } else if (orderAndOrderDetia3.getBusinessStatus().equals("2")) {
                num_title1.setText("系统处理中");
                num_educe1.setText("您超时未处理订单，为了更好的用户体验系统将进行审核自动完成退款处理。 ");
                num_title2.setText("退款成功");
                num_educe2.setText("游客已完成退款流程，消费未发生，该订单对应金额款项将不会转至您的账户中。");
                imag1.setImageResource(R.drawable.my_refund_yuan_press);
                imag2.setImageResource(R.drawable.my_refund_yuan_normal);
            }
        } else {//已处理
            if (orderAndOrderDetia3.getBusinessStatus().equals("8")) {
                num_title1.setText("系统处理中");
                num_title2.setText("退款成功");
                num_educe1.setText("您选择不接该订单，系统将进行审核自动完成退款处理。 ");
                num_educe2.setText("游客已完成退款流程，消费未发生，该订单对应金额款项将不会转至您的账户中。");
                imag1.setImageResource(R.drawable.my_refund_yuan_press);
                imag2.setImageResource(R.drawable.my_refund_yuan_press);
            } else if (orderAndOrderDetia3.getBusinessStatus().equals("5")) {
                num_title1.setText("系统处理中");
                num_educe1.setText("您选择不接该订单，系统将进行审核自动完成退款处理。 ");
                num_title2.setText("退款成功");
                num_educe2.setText("游客已完成退款流程，消费未发生，该订单对应金额款项将不会转至您的账户中。");
                imag1.setImageResource(R.drawable.my_refund_yuan_press);
                imag2.setImageResource(R.drawable.my_refund_yuan_normal);
            }
        }
        // Statuses "6", "7" and "8" get the complete icon; all others, including "2", "4" and "5",
        // get the apply icon.
        if (orderAndOrderDetia3.getBusinessStatus().equals("6") || orderAndOrderDetia3.getBusinessStatus().equals("7") || orderAndOrderDetia3.getBusinessStatus().equals("8")) {//这些状态显示完成图标
            order_status.setImageResource(R.drawable.complete);
        } else{
            order_status.setImageResource(R.drawable.apply);
        }
        }
    }

    /**
     * Must run before update(), which writes into these views; onCreate calls it ahead of both
     * load paths.
     */
    private void initView() {
        findToolbarView();
        setMyTitle1("退款详情");
        event();  //事件处理
        orderPhone = (TextView) findViewById(R.id.orderPhone_phone);
        orderName = (TextView) findViewById(R.id.orderPhone_name);

        num_title1 = (TextView) findViewById(R.id.num_title1);
        num_title2 = (TextView) findViewById(R.id.num_title2);
        num_educe1 = (TextView) findViewById(R.id.num_educe1);
        num_educe2 = (TextView) findViewById(R.id.num_educe2);

        imag1 = (ImageView) findViewById(R.id.iamg1);
        imag2 = (ImageView) findViewById(R.id.iamg2);

        order_status = (ImageView) findViewById(R.id.order_status);


        description = (TextView) findViewById(R.id.description);
        orderType = (TextView) findViewById(R.id.orderType);
        resonType = (TextView) findViewById(R.id.resonType);
        orderId = (TextView) findViewById(R.id.orderId);
        order_price = (TextView) findViewById(R.id.order_price);
        update_time = (TextView) findViewById(R.id.update_time);
        compla_time = (TextView) findViewById(R.id.compla_time);
        time1 = (TextView) findViewById(R.id.time1);
    }

    private void event() {
    }
    /*
       获取流水
        */
    private void getFlowLog() {
        //订单尚未加载时无法获取流水
        if (orderAndOrderDetia3 == null) {
            return;
        }

        // Requests the flow log for the loaded order's id, using the same login values as the
        // detail request.
        WebManager.getInstance(getApplicationContext()).getFlowLog(userId, phone, token,orderAndOrderDetia3.getId(), new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                try {
                    HttpListResponse response = new HttpListResponse(s);
                    if (response.getResult().getCode() == Constants.CODE_SUCCESS) {
                        Gson gson = new Gson();
                        List<FlowLog> logs = gson.fromJson(response.getData().toString(), new TypeToken<List<FlowLog>>() {
                        }.getType());
                        // Entries are applied in list order, so when several entries write the
                        // same view the last one wins. For example, entries with action 3 and then
                        // action 5 leave update_time showing the creation time of the action-5
                        // entry.
                        for (int i = 0; i < logs.size(); i++) {
                            FlowLog log = logs.get(i);
                            switch (log.getActionId()) {
                                // Actions 3, 4 and 5 fill update_time from the entry's creation
                                // time. Actions 6, 7 and 8 make compla_time visible and fill it
                                // from the entry's update time. Other action ids are ignored.
                                case 3:
                                    update_time.setText(df.format(new Date(log.getCreateDate())));
                                    break;
                                case 4:
                                    update_time.setText(df.format(new Date(log.getCreateDate())));
                                    break;
                                case 5:
                                    update_time.setText(df.format(new Date(log.getCreateDate())));
                                    break;
                                case 6:
                                    compla_time.setVisibility(View.VISIBLE);
                                    compla_time.setText(df.format(new Date(log.getUpdateDate())));
                                    break;
                                case 7:
                                    compla_time.setVisibility(View.VISIBLE);
                                    compla_time.setText(df.format((new Date(log.getUpdateDate()))));
                                    break;
                                case 8:
                                    compla_time.setVisibility(View.VISIBLE);
                                    compla_time.setText(df.format(new Date(log.getUpdateDate())));
                                    break;
                            }
                        }
                    } else if (Constants.CODE_LOGIN_RE == response.getResult().getCode()) {
                        // A re-login code opens LoginActivity with request code 2; any other
                        // non-success code is ignored without a message.
                        startActivityForResult(new Intent(OrderRefundActivity.this, LoginActivity.class), 2);
                    }
                } catch (JSONException e) {
                    // Parse failures are only printed, and the time views keep what they already
                    // showed.
                    e.printStackTrace();
                }
            }
        }, defaultErrorListener);
    }

    @Override
    public void back(View view) {
        // Opened normally, the activity just finishes. Opened from a notification, it starts
        // GuideActivity with upOrDown false and then finishes. super.back(view) runs afterwards in
        // both cases.
        if (!dir_flag) {
            finish();
        } else {
            upOrDown = false;
            Intent intent = new Intent(this, GuideActivity.class);
            intent.putExtra("upOrDown", upOrDown);
            startActivity(intent);
            finish();
        }
        super.back(view);
    }
    //点击手机的返回键
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // The back key is handled here with the same logic as back() and is reported as consumed
        // by returning true; every other key goes to the superclass.
        boolean flag = true;
        if (i == KeyEvent.KEYCODE_BACK) {
            if (!dir_flag) {
                finish();
            } else {
                upOrDown = false;
                Intent intent = new Intent(this, GuideActivity.class);
                intent.putExtra("upOrDown", upOrDown);
                startActivity(intent);
                finish();
            }
        } else {
            flag = super.onKeyDown(i, keyEvent);
        }
        return flag;
    }
}
