/*
 * Shows a merchant account's balance and its records in three swipeable tabs, and runs a
 * withdrawal through a dialog. onCreate reads the token, phone and user id from the launching
 * intent, then requests the first page of each tab through getDataByWeb and the balance through
 * getMount; list responses fill records1, records2 and records3, which the three list adapters
 * render. Pull-down on a tab reloads it with getDataBySix, and pull-up appends the next page with
 * getMornListData, driven by the per-tab page counters. The submit button opens BankDialog: its
 * positive button requests an SMS code and starts a one-second Timer whose ticks the handler turns
 * into a countdown label, and its negative button runs getMoneyShop, which checks the amount
 * against the balanceText that getMount stored.
 */
package com.zalratix.jmg.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.zalratix.jmg.merchant.bean.http.HttpListResponse;
import com.zalratix.jmg.merchant.bean.http.HttpResponse1;
import com.zalratix.jmg.merchant.bean.http.HttpSimpleResponse;
import com.zalratix.jmg.merchant.bean.http.MCBanks;
import com.zalratix.jmg.merchant.common.Constants;
import com.zalratix.jmg.merchant.web.WebManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Also serves as the click listener of the three radio tabs, so onClick turns a tab click into a
 * pager page change.
 */
public class MyBankActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The tab buttons order1, order2 and order3, indexed like the pager pages 0, 1 and 2.
     */
    private RadioButton[] mTitleItemButtons;
    private PullToRefreshListView listView1;
    private PullToRefreshListView listView2;
    private PullToRefreshListView listView3;
    private ViewPager viewPager;
    private TextView btn1;
    private TextView codeError;
    private MyViewPagerAdapter pageAdapter;
    private RadioGroup titleGroup;
    /**
     * Rows of tab 0, requested with an empty feeType; records2 and records3 hold tabs 1 and 2,
     * requested with feeType 1 and 2. Responses clear and refill or append to these same
     * instances, and the adapters read them directly, so the fields are never reassigned.
     */
    private ArrayList<MCBanks> records1 = new ArrayList<MCBanks>();
    private ArrayList<MCBanks> records2 = new ArrayList<MCBanks>();
    private ArrayList<MCBanks> records3 = new ArrayList<MCBanks>();

    /**
     * Created lazily by refresh1 and replaced by a new instance each time onPageSelected selects
     * page 0; adpter2 and adpter3 follow the same pattern for pages 1 and 2.
     */
    private MyListViewAdapter adpter1;
    private MyListViewAdapter2 adpter2;
    private MyListViewAdapter3 adpter3;
    /**
     * Request credentials read from the intent in onCreate and put into every request map.
     */
    private String token;
    private String phone;
    private TextView mount;
    private Integer userId;
    private ViewHolder1 holder;
    private LinearLayout message_recode;
    private SimpleDateFormat df;
    private Timer timer;
    /**
     * Seconds left on the SMS code countdown; each Timer tick decrements it, and the handler puts
     * 59 back once it reaches 1.
     */
    private int time = 59;
    /**
     * The handler is bound to the main thread's looper because the activity is constructed there.
     * This lets it change btn1, while the Timer thread only posts message 998.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 998:
                    // Example: the first tick of times() drops time to 58, so the label counts
                    // down from 58s to 2s. The tick that brings time to 1 stops the Timer, stores
                    // 59 for the next request and restores the button's clickability, original
                    // label and background.
                    if (time == 1) {
                        timer.cancel();
                        time = 59;
                        btn1.setClickable(true);
                        btn1.setText("获取验证码");
                        btn1.setBackground(getResources().getDrawable(R.drawable.selector_common_btn));
                        handler.removeMessages(998);
                        return;
                    }
                    // While the countdown runs, the button stays unclickable and grey and shows
                    // the seconds left.
                    btn1.setClickable(false);
                    btn1.setText(String.format("%ds后获取", time));
                    btn1.setBackgroundResource(R.color.color_gray_txt);
                    break;
                default:
                    break;
            }
        }
    };

    private TextView submitBtn;
    /**
     * Balance text from the last successful getMount response, or null before one arrives; mount
     * displays it and getMoneyShop parses it.
     */
    private String balanceText;
    /**
     * Rows per page, sent as pageSize in every list request.
     */
    private int pageSize = 10;
    private BankDialog dialog;
    private EditText editText;
    private EditText editText1;
    private ImageButton delet_item2;
    private TextView titleError;
    /**
     * Set to true only just before it is passed to LoginActivity as firstFlag, when getMount gets
     * one of the re-login codes.
     */
    private boolean firstFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bank);
        initView();
        mount = (TextView) findViewById(R.id.mount);
        df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The token extra is read under the key taken.
        token = getIntent().getStringExtra("taken");
        phone = getIntent().getStringExtra("phone");
        // The user id falls back to 0 when the extra is absent; every request sends it as a
        // string.
        userId = getIntent().getExtras().getInt("id", 0);
        mTitleItemButtons = new RadioButton[3];
        mTitleItemButtons[0] = (RadioButton) findViewById(R.id.order1);
        mTitleItemButtons[1] = (RadioButton) findViewById(R.id.order2);
        mTitleItemButtons[2] = (RadioButton) findViewById(R.id.order3);
        submitBtn = (TextView) findViewById(R.id.tixian_submit_btn);
        titleGroup = (RadioGroup) findViewById(R.id.title_group);
        // Tab 0 starts checked to match the pager's first page.
        titleGroup.check(R.id.order1);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        message_recode = (LinearLayout) findViewById(R.id.message_recode);
        // The empty-records view starts visible; any adapter hides it as soon as it renders a row.
        message_recode.setVisibility(View.VISIBLE);
        pageAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(pageAdapter);
        // Sends one request per tab, each for page 1. Each call also resets all three page
        // counters to 2.
        getDataByWeb(0);
        getDataByWeb(1);
        getDataByWeb(2);
        // getMount has to run after mount is looked up above, because its response writes into
        // that view.
        getMount();
        // The dialog is built once here and reused by every tixian call; its title shows the
        // reserved phone number.
        dialog = new BankDialog(MyBankActivity.this);
        dialog.getTitle1().setText("预留手机号：" + phone);
        delet_item2 = (ImageButton) findViewById(R.id.delet_item2);
        delet_item2.setImageResource(R.drawable.account_help);
        // event() uses submitBtn, delet_item2, the tab buttons and viewPager, so it must run after
        // all of them are looked up.
        event();
    }

    /**
     * Stops the pull indicator of the list on the page that is showing when this runs. The choice
     * depends on the current page, not on which tab's request finished.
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

    /**
     * Binds the inherited toolbar and sets the title to "My account".
     */
    private void initView() {
        findToolbarView();
        setMyTitle("我的账户");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private Toast toast;

    /**
     * Shows txt in a short custom toast, placed at the top centre and offset 12 px right and 200
     * px down. Used for withdrawal check messages and server replies.
     */
    private void yanz(String txt) {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) findViewById(R.id.llToast));
        TextView text = (TextView) layout.findViewById(R.id.tvTextToast);
        text.setText(txt);

        toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 12, 200);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Opens the withdrawal dialog. Typing in either field hides that field's error label, the
     * positive button asks for an SMS code, and the negative button submits through getMoneyShop.
     * editText holds the amount and editText1 the code; getMoneyShop sends them as fee and
     * messageCode.
     */
    private void tixian() {
        editText = (EditText) dialog.getEditText();
        editText1 = dialog.getEditText1();
        titleError = dialog.getTitleError();
        codeError = dialog.getCodeError();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Clearing the label on every keystroke lets getMoneyShop show a fresh message on
                // its next failed check.
                titleError.setVisibility(View.GONE);
                titleError.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                codeError.setVisibility(View.GONE);
                codeError.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // btn1 is the dialog's positive button, the view the countdown handler relabels; it must
        // be set before getMoneyCode starts the timer.
        btn1 = dialog.getPositiveButton();
        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once, before the first countdown tick disables it again about 1 ms
                // later.
                btn1.setClickable(false);
                getMoneyCode();
            }
        });
        dialog.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMoneyShop();
            }
        });

        dialog.show();
    }

    /**
     * Asks the server to send an SMS code to phone and starts the countdown at once, without
     * waiting for the response. A toast confirms success, and network failures go to the inherited
     * defaultErrorListener.
     */
    private void getMoneyCode() {
        HashMap<String, String> object = new HashMap<String, String>();
        object.put("user_id", userId + "");
        object.put("phone", phone);
        object.put("token", token);
        WebManager.getInstance(getApplicationContext()).getCodes(object, new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                Log.d("data", response.toString());
                try {
                    HttpSimpleResponse response1 = new HttpSimpleResponse(response.toString());
                    // Codes other than CODE_SUCCESS are ignored here, and the countdown keeps
                    // running either way.
                    if (response1.getResult().getCode() == Constants.CODE_SUCCESS) {
                        showToast("验证码已发送");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, defaultErrorListener);
        times();
    }

    /**
     * Fetches the account balance into balanceText and mount. getMoneyShop relies on balanceText
     * for its balance checks.
     */
    private void getMount() {
        HashMap<String, String> object = new HashMap<String, String>();
        object.put("userId", userId + "");
        object.put("phone", phone);
        object.put("token", token);
        WebManager.getInstance(getApplicationContext()).getMount(object, new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                Log.d("data", response.toString());
                try {
                    HttpResponse1 response1 = new HttpResponse1(response.toString());
                    // The balance text is stored before it is shown, so getMoneyShop checks
                    // against exactly what the screen displays; a null value is shown as ￥0.0.
                    if (Constants.CODE_SUCCESS == response1.getResult().getCode()) {
                        balanceText = response1.getData().getString("data");
                        if (balanceText != null) {
                            mount.setText("￥" + balanceText);
                        } else {
                            mount.setText("￥0.0");
                        }
                    } else if (response1.getResult().getCode() == 555 || response1.getResult().getCode() == Constants.CODE_LOGIN_RE || response1.getResult().getCode() == 666) {
                        firstFlag = true;// 登陆首页标志
                        Intent mIntent = new Intent(MyBankActivity.this, LoginActivity.class);
                        mIntent.putExtra("firstFlag", firstFlag);
                        mIntent.putExtra("myFlags", true);
                        startActivity(mIntent);
                        finish();
                        Toast.makeText(getApplicationContext(), "请重新登录！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, defaultErrorListener);

    }

    private void getMoneyShop() {
        // balanceText holds the text last stored by getMount. Until one has come it counts
        // as 0, the balance the screen shows.
        double balance = balanceText == null ? 0 : Double.parseDouble(balanceText);
        double amount = 0;
        try {
            // If the text is not a number, amount stays 0 and the checks below judge it as 0.
            amount = Double.parseDouble(editText.getText().toString());
        } catch (Exception e) {
        }
        // The checks run in this order, and the first one that fails shows its message and stops:
        // amount field, code field, upper limit, balance, then the rule that a balance under 300
        // must be withdrawn in full.
        if (!editViewValidate(editText)) {
            titleError.setVisibility(View.VISIBLE);
            titleError.setText("请输入正确的金额");
        } else if (!editViewValidate(editText1)) {
            codeError.setVisibility(View.VISIBLE);
            codeError.setText("验证码不能为空");
        } else if (amount >= 10000000 && balance >= 0) {
            yanz("提现金额过大");
        } else if (balance <= 0 || amount > balance) {
            yanz("您的金额不足");
        } else if (balance < 300 && balance > 0 && balance != amount) {
            yanz("300元以内需全部提现");
        } else {
            // The dialog closes and both error labels are hidden before the request is sent, so
            // the result is reported through yanz or showToast, not inside the dialog.
            dialog.dismiss();
            titleError.setVisibility(View.GONE);
            codeError.setVisibility(View.GONE);
            HashMap<String, String> object = new HashMap<String, String>();
            object.put("user_id", userId + "");
            object.put("phone", phone);
            object.put("token", token);
            // fee is sent as the typed text rather than the parsed amount.
            object.put("fee", editText.getText().toString());
            object.put("messageCode", editText1.getText().toString());
            WebManager.getInstance(getApplicationContext()).getMoney(object, new Response.Listener() {

                @Override
                public void onResponse(Object response) {
                    Log.d("data", response.toString());
                    try {
                        HttpSimpleResponse response1 = new HttpSimpleResponse(response.toString());
                        // Any other code shows the server's description through yanz.
                        if (response1.getResult().getCode() == Constants.CODE_SUCCESS) {
                            dialog.dismiss();
                            showToast("提现成功");
                        } else if (response1.getResult().getCode() == 80) {
                            yanz(response1.getResult().getDesc());
                        }else {
                            yanz(response1.getResult().getDesc());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Whatever the outcome, the balance is fetched again and both fields are
                    // emptied so the next dialog starts blank; the error listener below does the
                    // same.
                    getMount();
                    editText.setText("");
                    editText1.setText("");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    getMount();
                    editText.setText("");
                    editText1.setText("");
                }
            });

        }
    }

    /**
     * Starts a new Timer that first ticks after 1 ms and then every 1000 ms. Each tick decrements
     * time and posts message 998, so the handler updates btn1 on the main thread. The handler
     * cancels whichever Timer is in the timer field, which each call replaces.
     */
    private void times() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                time--;
                handler.sendEmptyMessage(998);
            }
        }, 1, 1000);
    }

    /**
     * Loads page 1 of one tab: flag 0 asks for all records with an empty feeType, and flags 1 and
     * 2 send their number as feeType. A successful response replaces that tab's rows. Only tab 0
     * refreshes its list here; tabs 1 and 2 show their rows once onPageSelected sets their adapter
     * or refresh2 or refresh3 runs.
     */
    public void getDataByWeb(final Integer flag) {
        // All three counters are reset on each call, so after the initial page 1 the next pull-up
        // of every tab asks for page 2.
        from1 = 2;
        from2 = 2;
        from3 = 2;
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId + "");
        params.put("phone", phone);
        params.put("token", token);
        if (flag == 0) {
            params.put("feeType", "");
        } else {
            params.put("feeType", flag + "");
        }
        params.put("pageSize", pageSize + "");
        // The initial load always asks for page 1; only getMornListData sends other pages.
        params.put("from", "1");
        try {
            WebManager.getInstance(getApplicationContext()).getBankList(params, new Response.Listener() {

                @Override
                public void onResponse(Object response) {
                    System.out.print(response.toString());
                    try {
                        HttpListResponse response1 = new HttpListResponse(response.toString());
                        if (Constants.CODE_SUCCESS == response1.getResult().getCode()) {
                            ArrayList<MCBanks> data = null;
                            Gson gson = new Gson();
                            // Gson parses the response's data part as a list of MCBanks; a null
                            // result leaves the tab's rows unchanged.
                            data = gson.fromJson(response1.getData().toString(), new TypeToken<ArrayList<MCBanks>>() {
                            }.getType());
                            if (data != null) {
                                if (flag == 1) {
                                    records2.clear();
                                    records2.addAll(data);
                                } else if (flag == 2) {
                                    records3.clear();
                                    records3.addAll(data);
                                } else {
                                    records1.clear();
                                    records1.addAll(data);
                                    refresh1();
                                }

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        judgeHasDatas();
                        onrefresh();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the rows stay unchanged and only the pull indicator
                    // stops.
                    onrefresh();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void judgeHasDatas() {
    }

    /**
     * Pull-down reload of one tab: asks for page 1 again, replaces the tab's rows, refreshes its
     * list, and shows the empty-records view when nothing comes back.
     */
    public void getDataBySix(final Integer flag) {
        // Only the reloaded tab's page counter goes back to 2; the other tabs keep their pages.
        setNextPage(flag, 2);
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId + "");
        params.put("phone", phone);
        params.put("token", token);
        if (flag == 0) {
            params.put("feeType", "");
        } else {
            params.put("feeType", flag + "");
        }
        params.put("pageSize", pageSize + "");
        params.put("from", "1");
        try {
            WebManager.getInstance(getApplicationContext()).getBankList(params, new Response.Listener() {

                @Override
                public void onResponse(Object response) {
                    System.out.print(response.toString());
                    try {
                        HttpListResponse response1 = new HttpListResponse(response.toString());
                        if (Constants.CODE_SUCCESS == response1.getResult().getCode()) {
                            ArrayList<MCBanks> data = null;
                            Gson gson = new Gson();
                            data = gson.fromJson(response1.getData().toString(), new TypeToken<ArrayList<MCBanks>>() {
                            }.getType());
                            if (data != null) {
                                if (flag == 1) {
                                    records2.clear();
                                    records2.addAll(data);
                                    // An empty page shows the empty-records view; getView hides it
                                    // again once a row renders.
                                    if (records2 == null || records2.size() == 0) {
                                        message_recode.setVisibility(View.VISIBLE);
                                    }
                                    refresh2();
                                } else if (flag == 2) {
                                    records3.clear();
                                    records3.addAll(data);
                                    if (records3 == null || records3.size() == 0) {
                                        message_recode.setVisibility(View.VISIBLE);
                                    }
                                    refresh3();
                                } else {
                                    records1.clear();
                                    records1.addAll(data);
                                    if (records1 == null || records1.size() == 0) {
                                        message_recode.setVisibility(View.VISIBLE);
                                    }
                                    refresh1();
                                }

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        judgeHasDatas();
                        onrefresh();
                    }
                    // The balance is refreshed after any response, parsed or not, but not after a
                    // network error.
                    getMount();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onrefresh();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /** The page the next pull-up of that tab (0 all, 1 and 2 by fee type) asks for. */
    private void setNextPage(int tab, int page) {
        if (tab == 1) {
            from2 = page;
        } else if (tab == 2) {
            from3 = page;
        } else {
            from1 = page;
        }
    }

    /**
     * Pull-up load: asks for page from of tab i and appends the rows after those already loaded.
     * The caller has already advanced the tab's counter past from.
     */
    public void getMornListData(final int i, int from) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId + "");
        params.put("phone", phone);
        params.put("token", token);
        if (i == 0) {
            params.put("feeType", "");
        } else {
            params.put("feeType", i + "");
        }
        params.put("pageSize", pageSize + "");
        // from goes out as the requested page number.
        params.put("from", from + "");
        Log.e("", "FFFFFFFFFFF=" + from);
        try {
            WebManager.getInstance(getApplicationContext()).getBankList(params, new Response.Listener() {

                @Override
                public void onResponse(Object response) {
                    System.out.print(response.toString());
                    try {
                        HttpListResponse response1 = new HttpListResponse(response.toString());
                        if (Constants.CODE_SUCCESS == response1.getResult().getCode()) {
                            ArrayList<MCBanks> data = null;
                            Gson gson = new Gson();
                            data = gson.fromJson(response1.getData().toString(), new TypeToken<ArrayList<MCBanks>>() {
                            }.getType());
                            if (data != null) {
                                if (i == 1) {
                                    records2.addAll(data);
                                    refresh2();
                                } else if (i == 2) {
                                    records3.addAll(data);
                                    refresh3();
                                } else {
                                    records1.addAll(data);
                                    refresh1();
                                }

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        onrefresh();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The page did not load, so the next pull-up asks for it again.
                    setNextPage(i, from);
                    onrefresh();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Page counters for the three tabs. The first load sets them all to 2 and a pull-down reload
     * sets its own tab's to 2; each pull-up uses the value and then increments it, and a failed
     * pull-up sets it back.
     */
    private int from3 = 1;
    private int from2 = 1;
    private int from1 = 1;

    /**
     * Sets the adapter on first use and otherwise notifies it, then stops the pull indicator.
     * listView1 is assigned only when the pager instantiates page 0, so this needs that page to
     * exist. refresh2 and refresh3 do the same for their tabs.
     */
    private void refresh1() {
        if (records1 != null) {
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

    private void refresh2() {
        if (records2 != null) {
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

    private void refresh3() {
        if (records3 != null) {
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
     * Wires the help button, the submit button, the tab buttons and the pager, so tab clicks and
     * swipes keep each other in step.
     */
    private void event() {
        delet_item2.setVisibility(View.VISIBLE);
        delet_item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help button opens EduceActivity with posi set to 1.
                Intent intent = new Intent(MyBankActivity.this, EduceActivity.class);
                intent.putExtra("posi", 1);
                startActivity(intent);
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tixian();
            }
        });
        // Null entries are skipped, so a layout missing one of the tab ids still gets the other
        // tabs wired.
        for (int i = 0; i < mTitleItemButtons.length; i++) {
            if (mTitleItemButtons[i] != null)
                mTitleItemButtons[i].setOnClickListener(this);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // When a page is selected, its tab button is checked, and the empty-records view
                // is shown if that tab has no rows.
                switch (position) {
                    case 0:
                        titleGroup.check(R.id.order1);
                        if (records1 == null || records1.size() == 0) {
                            message_recode.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        titleGroup.check(R.id.order2);
                        if (records2 == null || records2.size() == 0) {
                            message_recode.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        titleGroup.check(R.id.order3);
                        if (records3 == null || records3.size() == 0) {
                            message_recode.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:

                        break;
                }
                // Each selection sets a new adapter on the selected page's list. This is how tabs
                // 1 and 2, whose first load does not refresh their lists, show their rows when
                // first selected.
                switch (position) {
                    case 0:
                        adpter1 = new MyListViewAdapter();
                        listView1.setAdapter(adpter1);
                        break;
                    case 1:
                        adpter2 = new MyListViewAdapter2();
                        listView2.setAdapter(adpter2);
                        break;
                    case 2:
                        adpter3 = new MyListViewAdapter3();
                        listView3.setAdapter(adpter3);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Maps each tab button to its pager page; other ids fall through with no effect.
     */
    @Override
    public void onClick(View v) {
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
     * Has three pages. Each page inflates the same layout and looks up the same list id, so the
     * position decides which list field stores the new view. The position captured by the refresh
     * listeners is the tab index sent in requests.
     */
    class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = View.inflate(MyBankActivity.this, R.layout.item_order_viewpage, null);
            switch (position) {
                case 0:
                    // Mode BOTH enables pull-down to reload through getDataBySix and pull-up to
                    // load more through getMornListData.
                    listView1 = (PullToRefreshListView) view.findViewById(R.id.data_list_view1);
                    listView1.setMode(PullToRefreshBase.Mode.BOTH);
                    listView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                        @Override
                        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                            getDataBySix(position);
                        }

                        @Override
                        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                            // from1++ passes the current value and then advances it. Example: with
                            // from1 at 2, page 2 is requested and from1 becomes 3; if that request
                            // fails, from1 is set back to 2.
                            getMornListData(position, from1++);
                        }
                    });
                    break;
                case 1:
                    listView2 = (PullToRefreshListView) view.findViewById(R.id.data_list_view1);
                    listView2.setMode(PullToRefreshBase.Mode.BOTH);
                    listView2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                        @Override
                        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                            getDataBySix(position);
                        }

                        @Override
                        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                            getMornListData(position, from2++);
                        }
                    });
                    break;
                case 2:
                    listView3 = (PullToRefreshListView) view.findViewById(R.id.data_list_view1);
                    listView3.setMode(PullToRefreshBase.Mode.BOTH);
                    listView3.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                        @Override
                        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                            getDataBySix(position);
                        }

                        @Override
                        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                            getMornListData(position, from3++);
                        }
                    });
                    break;
            }
            // The page view itself is the key object: isViewFromObject compares it by identity and
            // destroyItem removes it.
            container.addView(view);
            return view;
        }
    }

    /**
     * Renders tab 0's rows from records1; positions index records1 directly, since getItem and
     * getItemId return only null and 0.
     */
    class MyListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return records1.size();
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
            // holder is an activity field shared by all three adapters. A recycled view replaces
            // it with the holder stored in its tag, and a new view fills it with its five text
            // views and stores it as the tag.
            holder = new ViewHolder1();
            if (convertView != null) {
                holder = (ViewHolder1) convertView.getTag();
            } else {
                convertView = LinearLayout.inflate(MyBankActivity.this, R.layout.item_bank_lv, null);
                holder.data_time = (TextView) convertView.findViewById(R.id.data_time);
                holder.price_up = (TextView) convertView.findViewById(R.id.price_up);
                holder.set_status = (TextView) convertView.findViewById(R.id.set_status);
                holder.shengyu = (TextView) convertView.findViewById(R.id.shengyu);
                holder.tag_deuce = (TextView) convertView.findViewById(R.id.tag_deuce);
                convertView.setTag(holder);

            }
            // createDate is read as epoch milliseconds and formatted with df as yyyy-MM-dd
            // HH:mm:ss.
            holder.data_time.setText(df.format(new Date(records1.get(position).getCreateDate())));
            // feeType 1 shows the fee with a plus sign; feeType 2 shows it with a minus sign in
            // the chuli colour, where adapters 2 and 3 use color_orange instead.
            if (records1.get(position).getFeeType() == 1) {
                holder.price_up.setText("+" + records1.get(position).getFee());
                holder.price_up.setTextColor(getResources().getColor(R.color.color_button_normal));
            } else if (records1.get(position).getFeeType() == 2) {
                holder.price_up.setText("-" + records1.get(position).getFee());
                holder.price_up.setTextColor(getResources().getColor(R.color.chuli));
            }
            // Status 0 or 1 is shown as processing, 2 as success and 3 as failed, each in its own
            // colour.
            if (records1.get(position).getFeeStatus() == 1 || records1.get(position).getFeeStatus() == 0) {
                holder.set_status.setText("处理中");
                holder.set_status.setTextColor(getResources().getColor(R.color.chuli1));
            } else if (records1.get(position).getFeeStatus() == 2) {
                holder.set_status.setText("成功");
                holder.set_status.setTextColor(getResources().getColor(R.color.color_button_normal));
            } else if (records1.get(position).getFeeStatus() == 3) {
                holder.set_status.setText("失败");
                holder.set_status.setTextColor(getResources().getColor(R.color.color_red_txt));
            }

            // Rendering any row hides the empty-records view.
            message_recode.setVisibility(View.GONE);
            // Source 1 is labelled as order purchase, 2 as withdrawal, and any other value as
            // platform refund.
            if (records1.get(position).getFeeSource() == 1) {
                holder.tag_deuce.setText("备注：订单消费");
            } else if (records1.get(position).getFeeSource() == 2) {
                holder.tag_deuce.setText("备注：提现");
            } else {
                holder.tag_deuce.setText("备注：平台退款");
            }
            // Labelled as balance, with the value from getCurrentFee.
            holder.shengyu.setText("余额：" + records1.get(position).getCurrentFee());
            return convertView;
        }

    }

    /**
     * Renders records2 for tab 1 with the same rules as MyListViewAdapter.
     */
    class MyListViewAdapter2 extends BaseAdapter {
        @Override
        public int getCount() {
            return records2.size();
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
            holder = new ViewHolder1();
            if (convertView != null) {
                holder = (ViewHolder1) convertView.getTag();
            } else {
                convertView = LinearLayout.inflate(MyBankActivity.this, R.layout.item_bank_lv, null);
                holder.data_time = (TextView) convertView.findViewById(R.id.data_time);
                holder.price_up = (TextView) convertView.findViewById(R.id.price_up);
                holder.set_status = (TextView) convertView.findViewById(R.id.set_status);
                holder.shengyu = (TextView) convertView.findViewById(R.id.shengyu);
                holder.tag_deuce = (TextView) convertView.findViewById(R.id.tag_deuce);
                convertView.setTag(holder);
            }
            holder.data_time.setText(df.format(new Date(records2.get(position).getCreateDate())));
            if (records2.get(position).getFeeType() == 1) {
                holder.price_up.setText("+" + records2.get(position).getFee());
                holder.price_up.setTextColor(getResources().getColor(R.color.color_button_normal));
            } else if (records2.get(position).getFeeType() == 2) {
                holder.price_up.setText("-" + records2.get(position).getFee());
                holder.price_up.setTextColor(getResources().getColor(R.color.color_orange));
            }
            message_recode.setVisibility(View.GONE);
            if (records2.get(position).getFeeStatus() == 1 || records2.get(position).getFeeStatus() == 0) {
                holder.set_status.setText("处理中");
                holder.set_status.setTextColor(getResources().getColor(R.color.chuli1));
            } else if (records2.get(position).getFeeStatus() == 2) {
                holder.set_status.setText("成功");
                holder.set_status.setTextColor(getResources().getColor(R.color.color_button_normal));
            } else if (records2.get(position).getFeeStatus() == 3) {
                holder.set_status.setText("失败");
                holder.set_status.setTextColor(getResources().getColor(R.color.color_red_txt));
            }
            holder.shengyu.setText("余额：" + records2.get(position).getCurrentFee());
            if (records2.get(position).getFeeSource() == 1) {
                holder.tag_deuce.setText("备注：订单消费");
            } else if (records2.get(position).getFeeSource() == 2) {
                holder.tag_deuce.setText("备注：提现");
            } else {
                holder.tag_deuce.setText("备注：平台退款");
            }
            return convertView;
        }

    }

    /**
     * Renders records3 for tab 2 with the same rules as MyListViewAdapter, except that the minus
     * amount uses color_orange.
     */
    class MyListViewAdapter3 extends BaseAdapter {
        @Override
        public int getCount() {
            return records3.size();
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
            holder = new ViewHolder1();
            if (convertView != null) {
                holder = (ViewHolder1) convertView.getTag();
            } else {
                convertView = LinearLayout.inflate(MyBankActivity.this, R.layout.item_bank_lv, null);
                holder.data_time = (TextView) convertView.findViewById(R.id.data_time);
                holder.price_up = (TextView) convertView.findViewById(R.id.price_up);
                holder.set_status = (TextView) convertView.findViewById(R.id.set_status);
                holder.shengyu = (TextView) convertView.findViewById(R.id.shengyu);
                holder.tag_deuce = (TextView) convertView.findViewById(R.id.tag_deuce);
                convertView.setTag(holder);
            }
            holder.data_time.setText(df.format(new Date(records3.get(position).getCreateDate())));
            if (records3.get(position).getFeeType() == 1) {
                holder.price_up.setText("+" + records3.get(position).getFee());
                holder.price_up.setTextColor(getResources().getColor(R.color.color_button_normal));
            } else if (records3.get(position).getFeeType() == 2) {
                holder.price_up.setText("-" + records3.get(position).getFee());
                holder.price_up.setTextColor(getResources().getColor(R.color.color_orange));
            }

            message_recode.setVisibility(View.GONE);
            if (records3.get(position).getFeeStatus() == 1 || records3.get(position).getFeeStatus() == 0) {
                holder.set_status.setText("处理中");
                holder.set_status.setTextColor(getResources().getColor(R.color.chuli1));
            } else if (records3.get(position).getFeeStatus() == 2) {
                holder.set_status.setText("成功");
                holder.set_status.setTextColor(getResources().getColor(R.color.color_button_normal));
            } else if (records3.get(position).getFeeStatus() == 3) {
                holder.set_status.setText("失败");
                holder.set_status.setTextColor(getResources().getColor(R.color.color_red_txt));
            }

            holder.shengyu.setText("余额：" + records3.get(position).getCurrentFee());
            if (records3.get(position).getFeeSource() == 1) {
                holder.tag_deuce.setText("备注：订单消费");
            } else if (records3.get(position).getFeeSource() == 2) {
                holder.tag_deuce.setText("备注：提现");
            } else {
                holder.tag_deuce.setText("备注：平台退款");
            }
            return convertView;
        }
    }

    /**
     * Caches the five text views of one row layout in the row view's tag, so recycled rows skip
     * findViewById.
     */
    private static class ViewHolder1 {
        TextView data_time;
        TextView price_up;
        TextView set_status;
        TextView shengyu;
        TextView tag_deuce;
    }
}
