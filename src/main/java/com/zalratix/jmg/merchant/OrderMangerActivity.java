/*
 * Shows a merchant's orders in three ViewPager tabs, each a pull-to-refresh list whose adapter
 * reads one of three ArrayLists. onCreate asks WebManager.getOrderByBusinessId for page 1 of each
 * tab by interface id. Each reply is parsed with Gson into OrderAndOrderDetial rows, and
 * refresh1..refresh3 create or notify the adapters. Pull-down reloads page 1 through getDataBySix,
 * and pull-up appends the page counted by from1..from3 through getMornListData. Rows of the first
 * tab have accept and invalidate buttons that post a status change and reload, plus a two-hour
 * countdown driven by Handler message 9999; some reply codes close the screen and open
 * LoginActivity.
 */
package com.zalratix.jmg.merchant;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalratix.jmg.merchant.bean.OrderAndOrderDetial;
import com.zalratix.jmg.merchant.bean.http.HttpListResponse;
import com.zalratix.jmg.merchant.bean.http.HttpSimpleResponse;
import com.zalratix.jmg.merchant.common.Constants;
import com.zalratix.jmg.merchant.db.MySharedPreferences;
import com.zalratix.jmg.merchant.web.WebManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 该类完成订单终端数据交互
 * 1.执行初始化刷新
 * 2.对每一个item进行刷新
 * 3.跳转到每一个item的页面
 */
public class OrderMangerActivity extends BaseActivity implements View.OnClickListener{


    /**
     * viewPageable的指针变量
     */
    private ViewPager viewPager;
    /**
     * viewPageable对应的适配器，该适配器完成每一个简单listView的显示
     */
    MyViewPagerAdapter pageAdapter;
    /**
     * topBar的分割线
     */
    private RadioGroup titleGroup;
    /**
     * The three tab buttons; index 0..2 matches the ViewPager position that onClick selects.
     */
    private RadioButton[] mTitleItemButtons;
    /**
     * Empty-state view. onCreate shows it, getDataBySix and onPageSelected show it again when a
     * tab's list is empty, and each adapter's getView hides it as soon as it binds a row.
     */
    private LinearLayout order_recode;

    /**
     * viewPager中每一个listView都需要使用的adapter,因此设置成成员变量，详见MyListViewAdapater
     */
    private MyListViewAdapter adpter1;
    /**
     * Adapters for tabs 1 and 2 stay null until refresh2/refresh3 or onPageSelected create them,
     * so getDataByWeb checks them before notifying.
     */
    private MyListViewAdapter2 adpter2;
    private MyListViewAdapter3 adpter3;
    /**
     * Assigned by instantiateItem when the pager builds each page; refresh and onrefresh calls use
     * whichever instance the latest page build stored.
     */
    private PullToRefreshListView listView1;
    private PullToRefreshListView listView2;
    private PullToRefreshListView listView3;
    /**
     * Last page Gson produced in any list reply, overwritten by each getDataByWeb, getMornListData
     * and getDataBySix response; the tab lists copy its elements with addAll.
     */
    ArrayList<OrderAndOrderDetial> data;
    /**
     * Backing lists for tabs 0, 1 and 2. They are only cleared and refilled, never reassigned, so
     * adapters that read these fields see each reload once notified.
     */
    private ArrayList<OrderAndOrderDetial> orderAndOrderDetial1 = new ArrayList<OrderAndOrderDetial>();
    private ArrayList<OrderAndOrderDetial> orderAndOrderDetial2 = new ArrayList<OrderAndOrderDetial>();
    private ArrayList<OrderAndOrderDetial> orderAndOrderDetial3 = new ArrayList<OrderAndOrderDetial>();

    /**
     * Set by every MyListViewAdapter.getView call, so it points at the row bound last; the
     * countdown handler writes into that row.
     */
    private ViewHolder1 holder1;
    /**
     * Views of one tab-0 row (item_order_lv), stored as the row view's tag so a recycled row skips
     * the findViewById lookups.
     */
    private static class ViewHolder1{
    	TextView countDown;
        TextView order_no;
        TextView order_name_phone1;
        TextView order_name_phone2;
        TextView order_build_time;
        TextView order_price;
        Button set_status;
        Button sure_status;
        TextView serverce_id;
    }


    /**
     * Views of one tab-1 row (item_order_do); same tag-caching pattern as ViewHolder1, without the
     * buttons or countdown.
     */
    private ViewHolder2 holder2;
    private static class ViewHolder2 {
        TextView order_no;
        TextView serverce_id;
        TextView order_name_phone1;
        TextView order_name_phone2;
        TextView order_build_time;
        TextView order_price;
        ImageView order_status;

    }
    /**
     * Rows per request, sent as "pageSize" by all three list requests; with 10, page 3 asks for
     * the server's rows 21 to 30 if "from" counts pages.
     */
    private int pageSize=10;
    /**
     * Page counters for pull-up loading. Page 1 always comes from getDataByWeb or getDataBySix, so
     * the next page to request starts at 2; a pull-up that failed sets it back to its page.
     */
    private int from1=2;
    private int from2=2;
    private int from3=2;

    /**
     * Shop id from the launching intent, sent as "user_id" in every list request and passed on to
     * the detail screens.
     */
    private int mShopId;
    /**
     * The intent's "user_id" extra, used by the accept and invalidate calls and forwarded to
     * OrderDetailsActivity.
     */
    private int user_id;
    /**
     * Session token from the intent extra keyed "taken"; the same key is used when forwarding it.
     */
    private  String token;
    /**
     * Order id of the row whose button was pressed last, read from that order's first detail
     * entry.
     */
    private String orId;
    /**
     * Invalidation dialog and its reason field, replaced each time a row's set_status button is
     * pressed.
     */
    private CustomDialog dialog;
    private EditText editText;
    /**
     * Set to true just before LoginActivity is started and passed to it as the "firstFlag" extra.
     */
    private boolean firstFlag;
    /**
     * Pattern "yyyy-MM-dd HH:mm:ss" used both to show creation times and to turn update times into
     * strings for the countdown; created in onCreate before any reply can reach an adapter.
     */
    private SimpleDateFormat df;
    /**
     * Merchant phone read from MySharedPreferences, sent as "phone" in list requests and as the
     * sender in accept and invalidate calls.
     */
    private String phone;
    private String cUserPhone;
    /**
     * Created while the activity is constructed on the main thread, so ticks run there and may
     * touch views directly.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 9999 is handled. Each tick recomputes the countdown from latestUpdate
            // (the latest update time among the rows getView found still counting down) and writes
            // it into holder1, the row bound last; the rebind that follows gives each row its own.
            switch (msg.what) {
                //用于倒计时的处理
                case 9999:
                    try{
                        // startTiem and the fields below are shared with getView; each tick
                        // overwrites them with values for latestUpdate.
                        startTiem = System.currentTimeMillis();
                        try {
                            // latestUpdate was produced by df.format, so parsing it back drops the
                            // milliseconds and the deadline falls on a whole second.
                            Date d2 = df.parse(latestUpdate);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(d2);
                            // With latestUpdate "10:00:00" on some day, the deadline becomes
                            // 12:00:00 that day.
                            calendar.add(Calendar.HOUR_OF_DAY,2); // 得到后两个小时的时间
                            endTime2 = calendar.getTimeInMillis(); // 后两个小时的毫秒数

                            if(startTiem < endTime2){ // 判断如果在两个小时之内的情况
                                // Example: 5,025,000 ms left gives days 0, hours 1, minutes 23,
                                // seconds 45. hours1 adds days*24 back, and the text has no zero
                                // padding, so it shows "1:23:45", or "1:5:3" for single digits.
                                currentTime = endTime2 - startTiem;
                                days = currentTime / (1000 * 60 * 60 * 24);
                                hours = (currentTime - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                                hours1 = (currentTime - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60)+days*24;
                                minutes = (currentTime - days * (1000 * 60 * 60 * 24) - hours
                                        * (1000 * 60 * 60))
                                        / (1000 * 60);
                                seconds = (currentTime - days * (1000 * 60 * 60 * 24) - hours
                                        * (1000 * 60 * 60) - minutes * (1000 * 60))
                                        / 1000;
                                // 给布局的TextView进行赋值
                                holder1.countDown.setText("倒计时: " + hours1 +":"+ minutes +":"+ seconds);
                                // The rebind reruns getView for the visible rows, so each row
                                // shows its own countdown; getView removes any pending 9999 before
                                // posting, so ticks do not stack.
                                adpter1.notifyDataSetChanged();
                                handler.sendEmptyMessageDelayed(9999, 1000);
                            }else { // 当时间超过两个小时停止倒计时
                                // At or past the deadline no new message is posted, and the chain
                                // stops until getView finds a row still within its two hours.
                                handler.removeMessages(9999);
                                // 给布局的TextView进行赋值
                                holder1.countDown.setText("倒计时: 00:00:00");
                                adpter1.notifyDataSetChanged();
                            }
                        } catch (ParseException e) {
                        }

                    }catch (Exception e) {
                        // Any runtime failure in the tick is printed, and no new tick is posted on
                        // that path.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Formatted update time the tick counts from. The pattern is fixed-width and runs from year
     * down to second, so String.compareTo orders these values in time order.
     */
    private String latestUpdate;
    long days;
    long hours;
    /**
     * Working values of the countdown, written by both the handler and getView; hours1 is the
     * total hour count including whole days.
     */
    private long startTiem;
    long minutes;
    long seconds;
    private long endTime2;
    long hours1;
    private long currentTime;



    /**
     * 创建时执行的初始化操作
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView needs the layout set first because findToolbarView looks up views in it.
        setContentView(R.layout.activity_order_manger);
        initView();
        // df must exist before any adapter binds a row; list replies arrive later, after onCreate
        // has returned.
        df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        token = getIntent().getStringExtra("taken");
        MySharedPreferences mySharedPreferences = MySharedPreferences.getInstance(this);
        phone = mySharedPreferences.getPhone();
        // Both ids fall back to 0 when the extra is absent.
        mShopId = getIntent().getExtras().getInt("mShopId", 0);
        user_id = getIntent().getExtras().getInt("user_id", 0);

        //分割线的RadioButton数组
        mTitleItemButtons = new RadioButton[3];
        mTitleItemButtons[0] = (RadioButton) (findViewById(R.id.order1));
        mTitleItemButtons[1] = (RadioButton) (findViewById(R.id.order2));
        mTitleItemButtons[2] = (RadioButton) (findViewById(R.id.order3));

        //分割线
        titleGroup = (RadioGroup) findViewById(R.id.title_group);
        // Starts on the first tab; later checks come from onPageSelected.
        titleGroup.check(R.id.order1);
        //viewPager
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        order_recode = (LinearLayout) findViewById(R.id.order_recode);
        // Visible until an adapter binds a row, so a tab with no orders keeps it showing.
        order_recode.setVisibility(View.VISIBLE);

        pageAdapter = new MyViewPagerAdapter();//ViewPager的适配器
        // The pager builds pages around the current one as it lays out, and instantiateItem
        // assigns listView1..listView3 then; code that touches a list view relies on its page
        // having been built.
        viewPager. setAdapter(pageAdapter);
        event();//注册监听器
        // Page 1 of each of the three tabs; the replies may come back in any order and each fills
        // only its own list.
        getDataByWeb(Constants.ID_ORDER_SIX);
        getDataByWeb(Constants.ID_ORDER_SEVEN);
        getDataByWeb(Constants.ID_ORDER_EIGHT);


    }

    private void initView() {
        //头部组建初始化
        findToolbarView();

        setMyTitle1("订单管理");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown tick reschedules itself; it ends with the screen.
        handler.removeMessages(9999);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from a detail or refund screen reloads tab 0, and refresh1 rebinds its
        // current rows at once without waiting for the reply.
        getDataByWeb(Constants.ID_ORDER_SIX);
        refresh1();

    }

    /**
     * Posts status "3" for orderId through getOrderBySure with the merchant and customer phones,
     * user_id and mShopId. On CODE_SUCCESS it reloads tab 0 through getDataBySix; other codes
     * besides the login ones do nothing here.
     */
    public void setStatus(final String orderId,final String userPhone,final String cUserPhone) {
        try {
            WebManager.getInstance(OrderMangerActivity.this).getOrderBySure(cUserPhone, user_id, userPhone, token,"3" ,orderId,mShopId, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            System.out.print(response.toString());
                            try {
                                // HttpSimpleResponse parses the reply text; a JSONException is
                                // only printed.
                                HttpSimpleResponse result = new HttpSimpleResponse(response.toString());
                                if (result.getResult().getCode() == Constants.CODE_SUCCESS) {
                                    getDataBySix(Constants.ID_ORDER_SIX);
                                } else  if (result.getResult().getCode()==555||result.getResult().getCode()==Constants.CODE_LOGIN_RE ||result.getResult().getCode()==666) {
                                    firstFlag=true;
                                    Intent mIntent=new Intent(OrderMangerActivity.this,LoginActivity.class);
                                    mIntent.putExtra("firstFlag",firstFlag);
                                    mIntent.putExtra("myFlags", true);
                                    // finish() takes this screen off the back stack so the login
                                    // screen does not return to it; the Toast uses the application
                                    // context because the activity is closing.
                                    OrderMangerActivity.this.startActivity(mIntent);
                                    OrderMangerActivity.this.finish();
                                    Toast.makeText(getApplicationContext(), "请重新登录！", Toast.LENGTH_SHORT).show();
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure only ends tab 0's pull indicator.
                            listView1.onRefreshComplete();
                        }
                    }
            );
        } catch (JSONException e) {
            // Thrown while WebManager builds the request, before anything is sent.
            e.printStackTrace();
        }
    }

    /**
     * Posts status "5" for orderId through getOrderByWuXiao with the typed reason, the customer
     * phone and the merchant phone field. Success reloads tab 0, and any other code shows the
     * server's description as a toast.
     */
    public void setWuXiao(final String cUserPhone, final String orderId, final String reason) {
        try
        {
            WebManager.getInstance(OrderMangerActivity.this).getOrderByWuXiao(cUserPhone, reason, user_id, phone, token, "5", orderId,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            System.out.print(response.toString());
                            try {
                                HttpSimpleResponse result = new HttpSimpleResponse(response.toString());
                                if (result.getResult().getCode() == Constants.CODE_SUCCESS) {
                                    getDataBySix(Constants.ID_ORDER_SIX);
                                } else {
                                    showToast(result.getResult().getDesc());
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure only ends tab 0's pull indicator.
                            listView1.onRefreshComplete();
                        }
                    }
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The page the next pull-up of that tab asks for. */
    private void setNextPage(int flag, int page) {
        // Flags other than the three tab ids leave every counter unchanged.
        if (flag == Constants.ID_ORDER_SIX) {
            from1=page;
        } else if (flag == Constants.ID_ORDER_SEVEN) {
            from2=page;
        } else if (flag == Constants.ID_ORDER_EIGHT) {
            from3=page;
        }
    }

    public void getDataByWeb(final int flag) {
        // A full reload of a tab resets only that tab's page counter.
        setNextPage(flag, 2);
         final Map<String, String> params = new HashMap<String, String>();
        // The shop id, not user_id, goes under "user_id" here.
        params.put("user_id", "" + mShopId);
        params.put("phone", phone);
        params.put("token", token);
        params.put("interface_id", "" + flag);
        params.put("pageSize", "" + pageSize);
        // Always page 1; later pages come through getMornListData.
        params.put("from", "1");


        try {
            WebManager.getInstance(getApplicationContext()).getOrderByBusinessId(params, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    System.out.print(response.toString());
                    try {
                        HttpListResponse result = new HttpListResponse(response.toString());
                        if (Constants.CODE_SUCCESS == result.getResult().getCode()) {
                            Gson gson = new Gson();
                            // Gson maps the data array to a list; a JSON null gives null, and the
                            // check below then leaves every list untouched.
                            data = gson.fromJson(result.getData().toString(), new TypeToken<ArrayList<OrderAndOrderDetial>>() {}.getType());
                            if (null != data) {
                                // Flags 6, 7 and 8 fill lists 1, 2 and 3. Lists 2 and 3 get their
                                // adapter when their page is selected; one already chosen is told
                                // of its new rows.
                                if (flag == Constants.ID_ORDER_SIX) {
                                    orderAndOrderDetial1.clear();
                                    orderAndOrderDetial1.addAll(data);
                                    // refresh1 also creates adpter1 the first time a tab-0 reply
                                    // arrives.
                                    refresh1();
                                } else if (flag == Constants.ID_ORDER_SEVEN) {
                                    orderAndOrderDetial2.clear();
                                    orderAndOrderDetial2.addAll(data);
                                    if (adpter2 != null) adpter2.notifyDataSetChanged();
                                } else if (flag == Constants.ID_ORDER_EIGHT) {
                                    orderAndOrderDetial3.clear();
                                    orderAndOrderDetial3.addAll(data);
                                    if (adpter3 != null) adpter3.notifyDataSetChanged();
                                }
                            }
                        }else  if (result.getResult().getCode()==555||result.getResult().getCode()==Constants.CODE_LOGIN_RE ||result.getResult().getCode()==666) {
                            firstFlag=true;
                            Intent mIntent=new Intent(OrderMangerActivity.this,LoginActivity.class);
                            mIntent.putExtra("firstFlag",firstFlag);
                            mIntent.putExtra("myFlags", true);
                            OrderMangerActivity.this.startActivity(mIntent);
                            OrderMangerActivity.this.finish();
                            Toast.makeText(getApplicationContext(), "请重新登录！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after success, a login redirect or a JSONException, so the pull
                        // indicator stops on every parsed path.
                        judgeHasDatas();
                        onrefresh();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request changes no list; it only stops the indicator.
                    onrefresh();
                }
            }

            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void judgeHasDatas() {
    }

    /**
     * Ends the pull animation of the page now shown, whichever tab the reply belongs to; a tab-1
     * reply while tab 0 is shown stops listView1.
     */
    private void onrefresh() {

        if (viewPager.getCurrentItem() == 0) {
            listView1.onRefreshComplete();
        } else if (viewPager.getCurrentItem() == 1) {
            listView2.onRefreshComplete();

        } else if (viewPager.getCurrentItem() == 2) {
            listView3.onRefreshComplete();

        }


    }


    // 将加载更多的数据显示在界面上
    public void getMornListData(final int flag, final int s) {

        final Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + mShopId);
        params.put("phone", phone);
        params.put("token", token);
        params.put("interface_id", "" + flag);
        params.put("pageSize", "" + pageSize);
        params.put("from", "" + s);
        Log.e("","FFFFFFFFFFF="+s);


        try {
            WebManager.getInstance(getApplicationContext()).getOrderByBusinessId(params, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    System.out.print(response.toString());
                    try {
                        HttpListResponse result = new HttpListResponse(response.toString());
                        if (Constants.CODE_SUCCESS == result.getResult().getCode()) {
                            Gson gson = new Gson();
                            data = gson.fromJson(result.getData().toString(), new TypeToken<ArrayList<OrderAndOrderDetial>>() {}.getType());
                            if (null != data) {
                                if (flag == Constants.ID_ORDER_SIX) {
                                    // Rows are appended, not replaced, so the list grows by up to
                                    // pageSize rows per pull-up.
                                    orderAndOrderDetial1.addAll(data);
                                    refresh1();
                                } else if (flag == Constants.ID_ORDER_SEVEN) {
                                    orderAndOrderDetial2.addAll(data);
                                    // refresh2 and refresh3 create the adapter if the tab has none
                                    // yet, unlike getDataByWeb.
                                    refresh2();
                                } else if (flag == Constants.ID_ORDER_EIGHT) {
                                    orderAndOrderDetial3.addAll(data);
                                    refresh3();
                                }
                            }
                        }else  if (result.getResult().getCode()==555||result.getResult().getCode()==Constants.CODE_LOGIN_RE ||result.getResult().getCode()==666) {
                            firstFlag=true;
                            Intent mIntent=new Intent(OrderMangerActivity.this,LoginActivity.class);
                            mIntent.putExtra("firstFlag",firstFlag);
                            mIntent.putExtra("myFlags", true);
                            OrderMangerActivity.this.startActivity(mIntent);
                            OrderMangerActivity.this.finish();
                            Toast.makeText(getApplicationContext(), "请重新登录！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // The indicator stops on every parsed path, as in getDataByWeb.
                        onrefresh();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The page did not load, so the next pull-up asks for it again.
                    setNextPage(flag, s);
                    onrefresh();
                }
            }

            );
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



    /**
     * Same request as getDataByWeb: it resets the tab's counter to 2 and asks for page 1. Here
     * every tab goes through refresh1..refresh3, which creates its adapter if needed, and an empty
     * result shows order_recode.
     */
    public void getDataBySix(final int flag) {
        setNextPage(flag, 2);
        final Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", "" + mShopId);
        params.put("phone", phone);
        params.put("token", token);
        params.put("interface_id", "" + flag);
        params.put("pageSize", "" + pageSize);
        params.put("from", "1");


        try {
            WebManager.getInstance(getApplicationContext()).getOrderByBusinessId(params, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    System.out.print(response.toString());
                    try {
                        HttpListResponse result = new HttpListResponse(response.toString());
                        if (Constants.CODE_SUCCESS == result.getResult().getCode()) {
                            Gson gson = new Gson();
                            // Unlike getDataByWeb, the parsed list is used without a null check
                            // before addAll.
                            data = gson.fromJson(result.getData().toString(), new TypeToken<ArrayList<OrderAndOrderDetial>>() {
                            }.getType());
                            if (flag == Constants.ID_ORDER_SIX) {
                                orderAndOrderDetial1.clear();
                                orderAndOrderDetial1.addAll(data);
                                // An empty page leaves the empty-state visible; when rows exist,
                                // getView hides it as it binds the first one.
                                if (orderAndOrderDetial1 == null || orderAndOrderDetial1.size() == 0) {
                                    order_recode.setVisibility(View.VISIBLE);
                                }
                                refresh1();
                            } else if (flag == Constants.ID_ORDER_SEVEN) {
                                orderAndOrderDetial2.clear();
                                orderAndOrderDetial2.addAll(data);
                                if (orderAndOrderDetial2 == null || orderAndOrderDetial2.size() == 0) {
                                    order_recode.setVisibility(View.VISIBLE);
                                }
                                refresh2();
                            } else if (flag == Constants.ID_ORDER_EIGHT) {
                                orderAndOrderDetial3.clear();
                                orderAndOrderDetial3.addAll(data);
                                if (orderAndOrderDetial3 == null || orderAndOrderDetial3.size() == 0) {
                                    order_recode.setVisibility(View.VISIBLE);
                                }
                                refresh3();
                            }

                        } else  if (result.getResult().getCode()==555||result.getResult().getCode()==Constants.CODE_LOGIN_RE ||result.getResult().getCode()==666) {
                            firstFlag=true;
                            Intent mIntent=new Intent(OrderMangerActivity.this,LoginActivity.class);
                            mIntent.putExtra("firstFlag",firstFlag);
                            mIntent.putExtra("myFlags", true);
                            OrderMangerActivity.this.startActivity(mIntent);
                            OrderMangerActivity.this.finish();
                            Toast.makeText(getApplicationContext(), "请重新登录！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // The indicator stops on every parsed path, whether the reply was used or
                        // not.
                        judgeHasDatas();
                        onrefresh();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed reload keeps the rows already shown.
                    onrefresh();
                }
            }

            );
        } catch (JSONException e) {
        }
    }

    /**
     * Creates tab 0's adapter on first use and afterwards only notifies it, then stops listView1's
     * pull indicator; listView1 must already be assigned by instantiateItem.
     */
    private void refresh1() {

        if ( orderAndOrderDetial1 != null) {
            if (adpter1 == null) {
                adpter1 = new MyListViewAdapter();
                listView1.setAdapter(adpter1);
            } else {
                adpter1.notifyDataSetChanged();
            }

            listView1.onRefreshComplete();
        } else {
            listView1.onRefreshComplete();
        }

    }
    /**
     * Same lazy create-or-notify step for tab 1 and listView2.
     */
    private void refresh2() {
        if (orderAndOrderDetial2 != null) {
            if (adpter2 == null) {
                adpter2 = new MyListViewAdapter2();
                listView2.setAdapter(adpter2);
            } else {
                adpter2.notifyDataSetChanged();
            }

            listView2.onRefreshComplete();
        } else {
            listView2.onRefreshComplete();
        }

    }
    /**
     * Same lazy create-or-notify step for tab 2 and listView3.
     */
    private void refresh3() {

        if (orderAndOrderDetial3 != null) {

            if (adpter3 == null) {
                adpter3 = new MyListViewAdapter3();
                listView3.setAdapter(adpter3);
            } else {
                adpter3.notifyDataSetChanged();
            }
            listView3.onRefreshComplete();
        } else {
            listView3.onRefreshComplete();
        }
    }

    /**
     * 监听处理选项卡点击事件
     */
    private void event() {
        // Tab taps go to onClick, which moves the pager; the pager in turn checks the matching
        // radio button.
        for (int i = 0; i < mTitleItemButtons.length; i++) {
            if (null != mTitleItemButtons[i]) {
                mTitleItemButtons[i].setOnClickListener(this);
            }
        }

        //ViewPager的切换事件
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             * 滑动过程中执行的方法,position:滑动中的item序号
             * @param position
             * @param positionOffset
             * @param positionOffsetPixels
             */

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            /**
             * 滑动结束后执行的方法,position:被滑动到的item序号
             * @param position
             */

            @Override
            public void onPageSelected(int position) {

                // Keeps the radio group in step with swipes; the empty-state is only shown here,
                // and getView hides it again when the page has rows.
                switch (position) {
                    case 0:
                        titleGroup.check(R.id.order1);//选择
                        if (orderAndOrderDetial1 == null || orderAndOrderDetial1.size() == 0) {
                            order_recode.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        titleGroup.check(R.id.order2);
                        if (orderAndOrderDetial2 == null || orderAndOrderDetial2.size() == 0) {
                            order_recode.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        titleGroup.check(R.id.order3);
                        if (orderAndOrderDetial3 == null || orderAndOrderDetial3.size() == 0) {
                            order_recode.setVisibility(View.VISIBLE);
                        }
                        break;
                }

                // Each selection installs a fresh adapter, so the list rebinds from its backing
                // list; for tab 0 the handler then notifies this new adpter1.
                switch (position) {
                    case 0:
                        adpter1 = new MyListViewAdapter();//list加载适配器
                        listView1.setAdapter(adpter1);
                        break;
                    case 1:
                        adpter2 = new MyListViewAdapter2();//list加载适配器
                        listView2.setAdapter(adpter2);
                        break;
                    case 2:
                        adpter3 = new MyListViewAdapter3();//list加载适配器
                        listView3.setAdapter(adpter3);
                        break;
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * 分割线的点击事件的监听处理方法
     * @param v
     */
    @Override
    public void onClick(View v) {

        // setCurrentItem triggers onPageSelected when the page actually changes, which checks the
        // button and rebuilds that tab's adapter.
        switch (v.getId()) {
            case R.id.order1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.order2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.order3:
                viewPager.setCurrentItem(2);
                break;

        }
    }



    /**
     * ViewPager对应的适配器，该适配器完成每一个简单listView的显示
     */
    class MyViewPagerAdapter extends PagerAdapter {

        /**
         * Three fixed pages, one per tab, in the order of mTitleItemButtons.
         */
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its inflated view itself, as returned by instantiateItem.
            return view == object;
        }

        // 将当前的pager销毁
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // The view handed back is the one instantiateItem added for that position.
            container.removeView((View) object);
        }

        /**
         * 创建对应位置的页面，并为其中的列表设置刷新与点击监听
         * @param container
         * @param position
         * @return
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            /**
             * LinearLayout.inflate()的作用是将 .xml文件转换成view视图
             */
            View view = LinearLayout.inflate(OrderMangerActivity.this, R.layout.item_order_viewpage, null);

            switch (position) {
                /**
                 * 当每个列表项的条目超出显示界面时，则可在该界面上滑，加载隐藏在底部的条目，
                 * 该过程由PullToRefreshListView实现
                 */
                case 0:
                    listView1 = ((PullToRefreshListView) view.findViewById(R.id.data_list_view1));
                    // BOTH enables pull-down for a reload and pull-up for the next page.
                    listView1.setMode(PullToRefreshBase.Mode.BOTH);
                    listView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                        @Override
                        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                            // The interface id is ID_ORDER_SIX plus the page position; for
                            // position 0 it is ID_ORDER_SIX itself.
                            getDataBySix(position+Constants.ID_ORDER_SIX);

                        }

                        @Override
                        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                            //到底部时调用
                            getMornListData(position+Constants.ID_ORDER_SIX,from1++);


                        }
                    });
                    listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        	Bundle bundle=new Bundle();
                        	// Click positions count the header row that the pull-to-refresh list
                        	// puts first, so data row n arrives as position n+1.
                        	bundle.putSerializable("orderAndOrderDetial1",orderAndOrderDetial1.get(position-1));
                            Intent intent=new Intent(OrderMangerActivity.this, OrderDetailsActivity.class);
                            intent.putExtras(bundle);
                            // The detail screen gets the same credentials under the same keys this
                            // screen read them from, including "taken".
                            intent.putExtra("mShopId",mShopId);
                            intent.putExtra("user_id",user_id);
                            intent.putExtra("phone", phone);
                            intent.putExtra("taken", token);
                            startActivity(intent);
                        }
                    });

                    break;
                case 1:
                    // Pages 1 and 2 use the same layout id as page 0, so the lookup returns that
                    // page's own list.
                    listView2 = ((PullToRefreshListView) view.findViewById(R.id.data_list_view1));
                    listView2.setMode(PullToRefreshBase.Mode.BOTH);
                    listView2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                        @Override
                        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                            getDataBySix(position+Constants.ID_ORDER_SIX);


                        }

                        @Override
                        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                            // Same counter handling as tab 0, using from2.
                            getMornListData(position+Constants.ID_ORDER_SIX,from2++);



                        }
                    });
                    listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            Bundle bundle=new Bundle();
                            // Tab 1 uses the same bundle key as tab 0 and adds flag 1 for
                            // OrderDetailsActivity.
                            bundle.putSerializable("orderAndOrderDetial1",orderAndOrderDetial2.get(position-1));
                            Intent intent=new Intent(OrderMangerActivity.this, OrderDetailsActivity.class);
                            intent.putExtras(bundle);
                            intent.putExtra("mShopId",mShopId);
                            intent.putExtra("phone", phone);
                            intent.putExtra("taken", token);
                            intent.putExtra("flag", 1);
                            intent.putExtra("user_id",user_id);
                            startActivity(intent);
                        }
                    });
                    break;
                case 2:
                    listView3 = ((PullToRefreshListView) view.findViewById(R.id.data_list_view1));
                    listView3.setMode(PullToRefreshBase.Mode.BOTH);
                    listView3.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                        @Override
                        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                            getDataBySix(position+Constants.ID_ORDER_SIX);



                        }

                        @Override
                        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                            // Same counter handling as tab 0, using from3.
                            getMornListData(position+Constants.ID_ORDER_SIX,from3++);

                        }
                    });
                    listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        	Bundle bundle=new Bundle();
                        	// Tab 2 opens OrderRefundActivity under its own bundle key and passes
                        	// no credentials.
                        	bundle.putSerializable("orderAndOrderDetial3",orderAndOrderDetial3.get(position-1));
                            Intent intent=new Intent(OrderMangerActivity.this, OrderRefundActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    break;
            }
            // The view must be added to the container before it is returned, so the pager can show
            // it and match it in isViewFromObject.
            container.addView(view);
            return view;
        }
    }
    /**
     * Binds tab 0 rows from orderAndOrderDetial1. getItem returns null and every id is 0, so click
     * handlers read the backing list by position.
     */
    class MyListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            /**
             * orderAndOrderDetial是adapter中一个关键的数据成员，其是listViews的后台数据
             *
             */
            return orderAndOrderDetial1.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The fresh holder is used only when a new row view is inflated; a recycled view
            // brings its own holder from its tag.
            holder1 = new ViewHolder1();
            if (null != convertView) {
                holder1 = (ViewHolder1) convertView.getTag();
            } else {
                convertView = LinearLayout.inflate(OrderMangerActivity.this, R.layout.item_order_lv, null);
                holder1.order_no = (TextView) convertView.findViewById(R.id.order_no);
                holder1.order_name_phone1 = (TextView) convertView.findViewById(R.id.order_name_phone1);
                holder1.order_name_phone2 = (TextView) convertView.findViewById(R.id.order_name_phone2);
                holder1.order_build_time = (TextView) convertView.findViewById(R.id.order_build_time);
                holder1.order_price = (TextView) convertView.findViewById(R.id.order_price);
                holder1.set_status = (Button) convertView.findViewById(R.id.set_status);
                holder1.sure_status = (Button) convertView.findViewById(R.id.sure_status);
                holder1.countDown = (TextView) convertView.findViewById(R.id.countDown);
                holder1.serverce_id = (TextView) convertView.findViewById(R.id.serverce_id);
                convertView.setTag(holder1);
            }
            // Binding any row means the tab has data, so the empty-state is hidden.
            order_recode.setVisibility(View.GONE);
            // Service type ids 1, 2 and 4 each pick a label, color and icon; any other id sets
            // none of them here.
            if (orderAndOrderDetial1.get(position).getmServiceTypeId() == 1) {
                holder1.serverce_id.setText("[餐饮订单]");
                holder1.serverce_id.setTextColor(getResources().getColor(R.color.color_food));
                Drawable img_off = getResources().getDrawable(R.drawable.home_dishes);
                // setCompoundDrawables draws with the drawable's bounds as they are, so they are
                // set to its minimum size first.
                img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                holder1.serverce_id.setCompoundDrawables(img_off, null, null, null);
            } else if (orderAndOrderDetial1.get(position).getmServiceTypeId() == 2) {
                holder1.serverce_id.setText("[住宿订单]");
                holder1.serverce_id.setTextColor(getResources().getColor(R.color.color_room));
                Drawable img_off = getResources().getDrawable(R.drawable.home_home);
                img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                holder1.serverce_id.setCompoundDrawables(img_off, null, null, null);
            } else if (orderAndOrderDetial1.get(position).getmServiceTypeId() == 4) {
                holder1.serverce_id.setText("[门票订单]");
                holder1.serverce_id.setTextColor(getResources().getColor(R.color.color_tickt));
                Drawable img_off = getResources().getDrawable(R.drawable.home_ticket);
                img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                holder1.serverce_id.setCompoundDrawables(img_off, null, null, null);
            }
            holder1.order_price.setText("￥" + orderAndOrderDetial1.get(position).getRealTotal());
            holder1.order_name_phone1.setText(orderAndOrderDetial1.get(position).getContactPerson());
            holder1.order_name_phone2.setText(" " + orderAndOrderDetial1.get(position).getContactPhone());
            // The creation time is a millisecond value shown in df's pattern.
            holder1.order_build_time.setText(df.format(new Date(orderAndOrderDetial1.get(position).getCreateDate())));
            holder1.order_no.setText(orderAndOrderDetial1.get(position).getOrderCode());

            // Opens CustomDialog. The positive button only closes it, while the negative button
            // sends the invalidation with the typed reason.
            holder1.set_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog = new CustomDialog(OrderMangerActivity.this);
                    editText = (EditText) dialog.getEditText();
                    dialog.setOnPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });
                    dialog.setOnNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // position is captured as final, so the listener works on the row that
                            // was pressed, provided the list has not changed since binding.
                            orId = orderAndOrderDetial1.get(position).getOrderDetailList().get(0).getOrderId();
                            cUserPhone = ( orderAndOrderDetial1.get(position).getContactPhone());
                            setWuXiao(cUserPhone, orId, editText.getText().toString());
                            // Reloads tab 0 right away, while setWuXiao's own success path reloads
                            // it again once the server answers.
                            getDataBySix(Constants.ID_ORDER_SIX);
                            refresh1();

                        }
                    });
                    dialog.show();
                }
            });
            // Accept: posts the status change for this row's order, then reloads and rebinds tab 0
            // right away.
            holder1.sure_status.setOnClickListener(new View.OnClickListener() {//点击接单后跳转后台
                @Override
                public void onClick(View v) {
                    orId = orderAndOrderDetial1.get(position).getOrderDetailList().get(0).getOrderId();
                    setStatus(orId, phone, orderAndOrderDetial1.get(position).getContactPhone());
                    getDataBySix(Constants.ID_ORDER_SIX);
                    refresh1();
                }
            });
            //倒计时
            String updated = df.format(new Date(orderAndOrderDetial1.get(position).getUpdateDate()));

            startTiem = System.currentTimeMillis();
            // Placeholder text, replaced below unless the parse fails.
            holder1.countDown.setText("倒计时: 00  :  00  :  00");
            try {
                Date d2 = df.parse(updated);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(d2);
                calendar.add(Calendar.HOUR_OF_DAY,2); // 得到后两个小时的时间
                endTime2 = calendar.getTimeInMillis(); // 后两个小时的毫秒数

                if(startTiem < endTime2){ // 判断如果在两个小时之内的情况
                    currentTime = endTime2 - startTiem;
                    days = currentTime / (1000 * 60 * 60 * 24);
                    hours = (currentTime - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                    hours1 = (currentTime - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60)+days*24;
                    minutes = (currentTime - days * (1000 * 60 * 60 * 24) - hours
                            * (1000 * 60 * 60))
                            / (1000 * 60);
                    seconds = (currentTime - days * (1000 * 60 * 60 * 24) - hours
                            * (1000 * 60 * 60) - minutes * (1000 * 60))
                            / 1000;
                    // 给布局的TextView进行赋值
                    holder1.countDown.setText("倒计时: " + hours1 +":"+ minutes +":"+ seconds);
                    // The tick follows the latest update time among the rows still counting down.
                    if (latestUpdate == null || updated.compareTo(latestUpdate) > 0) {
                        latestUpdate = updated;
                    }
                    // Removing before posting keeps a single tick queued, however many counting
                    // rows are bound in one pass.
                    handler.removeMessages(9999);
                    handler.sendEmptyMessageDelayed(9999, 1000);
                }else { // 当时间超过两个小时
                    holder1.countDown.setText("倒计时: 00:00:00");
                    // An expired row stops the tick only when no row updated later still counts.
                    if (latestUpdate == null || updated.compareTo(latestUpdate) >= 0) {
                        handler.removeMessages(9999);
                    }
                }
            } catch (ParseException e) {
            }


            return convertView;
        }
    }

    /**
     * Binds tab 1 rows from orderAndOrderDetial2 using item_order_do; getItem and getItemId are
     * unused placeholders, as in tab 0.
     */
    class MyListViewAdapter2 extends BaseAdapter{

        @Override
        public int getCount() {
            return orderAndOrderDetial2.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // As in tab 0, this new holder is kept only when a row view is inflated.
            holder2 = new ViewHolder2();

            if ( null != convertView) {
                holder2 = (ViewHolder2) convertView.getTag();
            } else {

                convertView = LinearLayout.inflate(OrderMangerActivity.this, R.layout.item_order_do, null);
                holder2.order_no = (TextView) convertView.findViewById(R.id.order_no);
                holder2.serverce_id = (TextView) convertView.findViewById(R.id.serverce_id);
                holder2.order_name_phone1 = (TextView) convertView.findViewById(R.id.order_name_phone1);
                holder2.order_name_phone2 = (TextView) convertView.findViewById(R.id.order_name_phone2);
                holder2.order_build_time = (TextView) convertView.findViewById(R.id.order_build_time);
                holder2.order_price = (TextView) convertView.findViewById(R.id.order_price);
                holder2.order_status = (ImageView) convertView.findViewById(R.id.order_status);


                convertView.setTag(holder2);
            }
            order_recode.setVisibility(View.GONE);
            // Same service type mapping as tab 0: ids 1, 2 and 4 set label, color and icon.
            if (orderAndOrderDetial2.get(position).getmServiceTypeId() == 1) {
                holder2.serverce_id.setText("[餐饮订单]");
                holder2.serverce_id.setTextColor(getResources().getColor(R.color.color_food));
                Drawable img_off = getResources().getDrawable(R.drawable.home_dishes);
                img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                holder2.serverce_id.setCompoundDrawables(img_off, null, null, null);
            } else if (orderAndOrderDetial2.get(position).getmServiceTypeId() == 2) {
                holder2.serverce_id.setText("[住宿订单]");
                holder2.serverce_id.setTextColor(getResources().getColor(R.color.color_room));
                Drawable img_off = getResources().getDrawable(R.drawable.home_home);
                img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                holder2.serverce_id.setCompoundDrawables(img_off, null, null, null);
            } else if (orderAndOrderDetial2.get(position).getmServiceTypeId() == 4) {
                holder2.serverce_id.setText("[门票订单]");
                holder2.serverce_id.setTextColor(getResources().getColor(R.color.color_tickt));
                Drawable img_off = getResources().getDrawable(R.drawable.home_ticket);
                img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                holder2.serverce_id.setCompoundDrawables(img_off, null, null, null);
            }
            holder2.order_price.setText("￥" + orderAndOrderDetial2.get(position).getRealTotal());
            holder2.order_name_phone1.setText(orderAndOrderDetial2.get(position).getContactPerson());
            holder2.order_name_phone2.setText(" " + orderAndOrderDetial2.get(position).getContactPhone());
            holder2.order_build_time.setText(df.format(new Date(orderAndOrderDetial2.get(position).getCreateDate())));
            holder2.order_no.setText(orderAndOrderDetial2.get(position).getOrderCode());
            // Business status "3" shows the paid image and "9" shows sign_menu_consume; other
            // statuses set no image.
            if (orderAndOrderDetial2.get(position).getBusinessStatus().equals("3")) {
                holder2.order_status.setImageResource(R.drawable.paid);
            } else if (orderAndOrderDetial2.get(position).getBusinessStatus().equals("9")) {
                holder2.order_status.setImageResource(R.drawable.sign_menu_consume);
            }
            return convertView;
        }

    }

    /**
     * Binds tab 2 rows from orderAndOrderDetial3 using its own nested ViewHolder and the same
     * item_order_do layout as tab 1.
     */
    class MyListViewAdapter3 extends BaseAdapter{

        @Override
        public int getCount() {
            return orderAndOrderDetial3.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            if (null != convertView) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LinearLayout.inflate(OrderMangerActivity.this, R.layout.item_order_do, null);
                holder.order_no = (TextView) convertView.findViewById(R.id.order_no);
                holder.order_name_phone1 = (TextView) convertView.findViewById(R.id.order_name_phone1);
                holder.order_name_phone2 = (TextView) convertView.findViewById(R.id.order_name_phone2);
                holder.order_build_time = (TextView) convertView.findViewById(R.id.order_build_time);
                holder.order_price = (TextView) convertView.findViewById(R.id.order_price);
                holder.order_status = (ImageView) convertView.findViewById(R.id.order_status);
                holder.serverce_id = (TextView) convertView.findViewById(R.id.serverce_id);
                convertView.setTag(holder);
            }
            // Same service type mapping as the other tabs.
            if (orderAndOrderDetial3.get(position).getmServiceTypeId() == 1) {
                holder.serverce_id.setText("[餐饮订单]");
                holder.serverce_id.setTextColor(getResources().getColor(R.color.color_food));
                Drawable img_off = getResources().getDrawable(R.drawable.home_dishes);
                img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                holder.serverce_id.setCompoundDrawables(img_off, null, null, null);
            } else if (orderAndOrderDetial3.get(position).getmServiceTypeId() == 2) {
                holder.serverce_id.setText("[住宿订单]");
                holder.serverce_id.setTextColor(getResources().getColor(R.color.color_room));
                Drawable img_off = getResources().getDrawable(R.drawable.home_home);
                img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                holder.serverce_id.setCompoundDrawables(img_off, null, null, null);
            } else if (orderAndOrderDetial3.get(position).getmServiceTypeId() == 4) {
                holder.serverce_id.setText("[门票订单]");
                holder.serverce_id.setTextColor(getResources().getColor(R.color.color_tickt));
                Drawable img_off = getResources().getDrawable(R.drawable.home_ticket);
                img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                holder.serverce_id.setCompoundDrawables(img_off, null, null, null);
            }
            holder.order_price.setText("￥" + orderAndOrderDetial3.get(position).getRealTotal());
            holder.order_name_phone1.setText(orderAndOrderDetial3.get(position).getContactPerson());
            holder.order_name_phone2.setText(" " + orderAndOrderDetial3.get(position).getContactPhone());
            holder.order_build_time.setText(df.format(new Date(orderAndOrderDetial3.get(position).getCreateDate())));
            holder.order_no.setText(orderAndOrderDetial3.get(position).getOrderCode());
            Log.d("", "ffffffffffffffff=" + orderAndOrderDetial3.get(position).getBusinessStatus());
            // Statuses "6", "7" and "8" show the complete image, and any other status shows apply.
            if(orderAndOrderDetial3.get(position).getBusinessStatus().equals("6")||orderAndOrderDetial3.get(position).getBusinessStatus().equals("7")||orderAndOrderDetial3.get(position).getBusinessStatus().equals("8")) {
                holder.order_status.setImageResource(R.drawable.complete);
            }else  {
                holder.order_status.setImageResource(R.drawable.apply);
            }
            // Binding any row hides the empty-state, as in the other adapters.
            order_recode.setVisibility(View.GONE);
            return convertView;
        }


        /**
         * Same fields as ViewHolder2, kept per row view through setTag and getTag.
         */
        class ViewHolder {
            TextView order_no;
            TextView serverce_id;
            TextView order_name_phone1;
            TextView order_name_phone2;
            TextView order_build_time;
            TextView order_price;
            ImageView order_status;
        }
    }


}
