/*
 * Signs a merchant in with a phone number and a one-time code sent by text message. Requesting a
 * code checks the number, then starts a 59-second countdown on the button through a Timer that
 * posts to the main-thread handler, which re-enables the button when the count runs out. A
 * successful login stores the token, phone and resource list in MySharedPreferences and adds the
 * number to a short history offered by the input's drop-down. It then fetches the shop and opens
 * MainSimpleActivity with it. The back key picks its target from the flags and shop passed in by
 * the screen that opened this one.
 */
package com.zalratix.jmg.merchant;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.zalratix.jmg.merchant.bean.MResourceList;
import com.zalratix.jmg.merchant.bean.MUser;
import com.zalratix.jmg.merchant.bean.MshopMoreInfo;
import com.zalratix.jmg.merchant.bean.http.HttpResponse;
import com.zalratix.jmg.merchant.bean.http.HttpSimpleResponse;
import com.zalratix.jmg.merchant.common.Constants;
import com.zalratix.jmg.merchant.db.MySharedPreferences;
import com.zalratix.jmg.merchant.web.WebManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class LoginActivity extends BaseActivity {
    private AutoCompleteTextView phone_tv;
    private EditText pwd_tv;
    private MySharedPreferences mySharedPreferences;
    /**
     * Both come from the opening intent; a screen that ends a rejected session sets both true, and
     * onKeyDown reads them to pick where back goes.
     */
    private boolean firstFlag, myFlags;
    private LinearLayout lin_anim;
    private Animation anim;
    private boolean dir;
    private Button get_check_num_btn;
    private Timer timer;
    // 按钮倒计时
    private int time = 59;
    private MshopMoreInfo shop1;
    private boolean upOrDown;
    /**
     * Resource list from the latest login reply, rebuilt on each login call and passed on to
     * MainSimpleActivity by getMyShop.
     */
    ArrayList<MResourceList> resouseData;
    private PushAgent mPushAgent;

    /**
     * Called by the push agent once the device is registered; an exception from addAlias is only
     * printed, so the registration info is logged either way.
     */
    public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {
        @Override
        public void onRegistered(String registerInfo) {
            // 设置 Push 别名
            try {
                mPushAgent.addAlias("", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("push", registerInfo);
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mySharedPreferences = MySharedPreferences.getInstance(this);
        firstFlag = getIntent().getBooleanExtra("firstFlag", false);
        myFlags = getIntent().getBooleanExtra("myFlags", false);
        phone_tv = (AutoCompleteTextView) findViewById(R.id.login_name_et);
        initAutoComplete("history", phone_tv);
        pwd_tv = (EditText) findViewById(R.id.login_pwd_et);
        get_check_num_btn = (Button) findViewById(R.id.get_check_num_btn);
        lin_anim = (LinearLayout) findViewById(R.id.lin_anim);
        initPush();
        // The button is disabled before the request so repeated taps can't start more timers;
        // getLoginCode re-enables it only when the number is rejected, otherwise the countdown
        // does.
        get_check_num_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_check_num_btn.setClickable(false);
                getLoginCode();
            }
        });
        TranseAnim();
    }

    /**
     * 背景透视图动画
     */
    private void TranseAnim() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The animated layout is twice the screen width and one screen high, measured from the
        // default display. Example: 1080 by 1920 pixels gives 2160 by 1920.
        lin_anim.getLayoutParams().width = metrics.widthPixels + metrics.widthPixels;
        lin_anim.getLayoutParams().height = metrics.heightPixels;
        anim = AnimationUtils.loadAnimation(this, R.anim.my_start_anim1);
        anim.setRepeatMode(Animation.RESTART);
        anim.setRepeatCount(Animation.INFINITE);
        lin_anim.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // If the animation ever ends, it is restarted with the same infinite repeat settings.
            public void onAnimationEnd(Animation animation) {
                // 动画结束后再次执行动画
                anim.setRepeatMode(Animation.RESTART);
                anim.setRepeatCount(Animation.INFINITE);
                lin_anim.startAnimation(anim);
            }
        });
    }

    /**
     * 添加历史账号
     */
    private void initAutoComplete(String field, AutoCompleteTextView auto) {
        // History lives in the "network_url" file under the key "history", newest number first,
        // each followed by a comma.
        SharedPreferences sp = getSharedPreferences("network_url", MODE_PRIVATE);
        String longhistory = sp.getString("history", "");
        // split drops trailing empty strings. Example: "111,222," gives two entries; an empty
        // history gives one empty entry.
        String[] hisArrays = longhistory.split(",");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this, R.layout.item_auto, hisArrays);
        // 只保留4条历史记录
        if (hisArrays.length > 4) {
            // Because saveHistory puts new numbers at the front, the first four kept here are the
            // most recent ones.
            String[] newArrays = new String[4];
            System.arraycopy(hisArrays, 0, newArrays, 0, 4);
            adapter = new ArrayAdapter<String>
                    (this, R.layout.item_auto, newArrays);
        }
        auto.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rect_border));
        auto.setAdapter(adapter);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The field is a third plus a tenth of the screen width, and the drop-down matches it.
        // Example: 1080 pixels gives 360 + 108 = 468.
        auto.getLayoutParams().width = metrics.widthPixels / 3 + metrics.widthPixels / 10;
        auto.setDropDownWidth(auto.getLayoutParams().width);
        // Suggestions start after one typed character.
        auto.setThreshold(1);
        // Until a login has succeeded and setAuto(true) has run, the drop-down has zero height, so
        // suggestions stay hidden.
        if (!mySharedPreferences.getAuto()) {
            auto.setDropDownHeight(0);
        }
        auto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AutoCompleteTextView view = (AutoCompleteTextView) v;
                if (hasFocus) {
                    view.showDropDown();
                }
            }
        });
    }

    /**
     * 修改历史账号保存
     */
    private void saveHistory(String field, AutoCompleteTextView auto) {
        String text = auto.getText().toString();
        SharedPreferences sp = getSharedPreferences("network_url", MODE_PRIVATE);
        String longhistory = sp.getString(field, "");
        // The number with its trailing comma is searched for so a number already stored isn't
        // added twice; a new one goes at the front. Example: history "222," and number 111 becomes
        // "111,222,".
        if (!longhistory.contains(text + ",")) {
            StringBuilder sb = new StringBuilder(longhistory);
            sb.insert(0, text + ",");
            sp.edit().putString("history", sb.toString()).commit();
        }
    }

    /**
     * 初始化友盟Push配置
     */
    private void initPush() {
        // Starts the push agent and registers mRegisterCallback; login sends the registration id
        // from UmengRegistrar as part of pushKey.
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setPushCheck(true);
        mPushAgent.onAppStart();
        mPushAgent.enable(mRegisterCallback);
        Log.d("token", UmengRegistrar.getRegistrationId(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 服务说明
     */
    public void server_educe(View view) {
        Intent intent = new Intent(this, ServerEduceActivity.class);
        startActivity(intent);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The Handler is created with the activity on the main thread, so the timer's ticks
            // can change the button through it.
            switch (msg.what) {
                case 998:
                    // The timer decrements time before posting, so the first tick shows 58, and
                    // the reset comes when the count reaches 1, about 58 seconds after the
                    // request: the timer stops, time returns to 59 and the button is enabled
                    // again.
                    if (time == 1) {
                        timer.cancel();
                        time = 59;
                        get_check_num_btn.setClickable(true);
                        get_check_num_btn.setText("获取验证码");
                        get_check_num_btn.setTextColor(getResources().getColor(R.color.color_green));
                    } else {
                        get_check_num_btn.setTextColor(getResources().getColor(R.color.color_gray_txt));
                        get_check_num_btn.setText(String.format("%ds后获取", time));
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes the key, so the screen closes only where finish is called.
            // With firstFlag and myFlags both set, MainSimpleActivity opens and this screen stays
            // in the stack; with firstFlag alone, it simply closes.
            case KeyEvent.KEYCODE_BACK:
                if (firstFlag) {
                    if (myFlags) {
                        Intent intent = new Intent(this, MainSimpleActivity.class);
                        Bundle bundles = new Bundle();
                        bundles.putBoolean("myFlags", myFlags);
                        intent.putExtras(bundles);
                        startActivity(intent);
                    } else {
                        finish();
                    }
                } else if (getIntent().getSerializableExtra("data1") == null) {
                    // No shop to hand to home (opened without extras, or after a rejected session):
                    // back just closes this screen.
                    finish();
                } else {
                    // A shop passed as data1 is sent on to MainSimpleActivity along with myFlags,
                    // with upOrDown set to true.
                    shop1 = (MshopMoreInfo) getIntent().getExtras().get("data1");
                    upOrDown = true;
                    Intent intent = new Intent(this, MainSimpleActivity.class);
                    Bundle bundles = new Bundle();
                    bundles.putBoolean("upOrDown", true);
                    bundles.putBoolean("myFlags", myFlags);
                    bundles.putSerializable("data", shop1);
                    intent.putExtras(bundles);
                    startActivity(intent);
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Accepts exactly eleven digits starting with 1 whose second digit is 3, 5 or 8. Example:
     * 13812345678 passes; 17812345678 and the ten-digit 1381234567 fail; null or empty returns
     * false.
     */
    public static boolean isMobileNO(String mobiles) {
        String telRegex = "[1][358]\\d{9}";
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }

    /**
     * 获取登录码
     */
    private void getLoginCode() {
        dir = isMobileNO(phone_tv.getText().toString());
        if (!dir) {
            phone_tv.setError("手机格式有误");
            get_check_num_btn.setClickable(true);
        } else {
            HashMap<String, String> object = new HashMap<>();
            object.put("phone", phone_tv.getText().toString());
            WebManager.getInstance(getApplicationContext()).getLoginCodes(object, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    Log.d("data", response.toString());
                    try {
                        HttpSimpleResponse simpleHttpResponse = new HttpSimpleResponse(response.toString());
                        if (simpleHttpResponse.getResult().getCode() == Constants.CODE_SUCCESS) {
                            showToast("验证码已发送");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, defaultErrorListener);
            // The countdown starts as soon as the request is sent, whatever the server replies, so
            // the button stays locked until the count ends even if sending failed.
            times();
        }
    }

    /**
     * 倒计时
     */
    private void times() {
        timer = new Timer();
        // First tick after 1 ms, then one every 1000 ms on the timer's own thread; each tick
        // decrements time and posts 998 for the handler to draw.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                time--;
                handler.sendEmptyMessage(998);
            }
        }, 1, 1000);
    }

    /**
     * 登录
     */
    public void login(View view) {
        // A fresh list per attempt, so resources from an earlier login are not carried into the
        // next.
        resouseData = new ArrayList<>();
        resouseData.clear();
        dir = isMobileNO(phone_tv.getText().toString());
        if (!dir) {
            phone_tv.setError("手机格式有误");
        } else if (!editViewValidate(phone_tv)) {
            phone_tv.setError("手机号码输入有误");
        } else if (!editViewValidate(pwd_tv)) {
            pwd_tv.setError("验证码输入有误");
        } else {
            showProgressDlg("", "拼命登录中");
            HashMap<String, String> object = new HashMap<>();
            // The username is the phone number with the prefix "a#" and the password is the code
            // from the text message; pushKey joins 1 and the push registration id with a comma.
            object.put("username", "a#" + phone_tv.getText().toString());
            object.put("password", pwd_tv.getText().toString());
            object.put("agree", "on");
            object.put("pushKey", "1," + UmengRegistrar.getRegistrationId(getApplicationContext()));
            Log.e("", "ffffffff=" + UmengRegistrar.getRegistrationId(getApplicationContext()));
            WebManager.getInstance(getApplicationContext()).login(object,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The dialog is closed on every reply; on success getMyShop keeps the
                            // flow going and closes it again when the shop arrives.
                            dismissProgressDlg();
                            try {
                                HttpResponse httpResponse = new HttpResponse(response.toString());
                                Log.d("data", "ggggg=" + httpResponse.getResult().getCode());
                                if (httpResponse.getResult().getCode() == Constants.CODE_SUCCESS) {
                                    if (httpResponse.getData() != null) {
                                        Gson gson = new Gson();
                                        // On success data must hold mUser, access_token and
                                        // resource; a missing key makes org.json throw
                                        // JSONException, which is printed, and the login stops
                                        // here.
                                        MUser myMUser = gson.fromJson(httpResponse.getData().getJSONObject("mUser").toString(), MUser.class);
                                        String token = httpResponse.getData().getString("access_token").toString();
                                        // Token, phone, the logged-in flag and the suggestion
                                        // switch are stored, and the number joins the history,
                                        // before the shop is fetched.
                                        mySharedPreferences.setToken(token);
                                        mySharedPreferences.setPhone(myMUser.getPhone());
                                        mySharedPreferences.setFlags(true);
                                        mySharedPreferences.setAuto(true);
                                        saveHistory("history", phone_tv);
                                        Log.d("", "llllllll3=" + myMUser.getId());
                                        ArrayList<MResourceList> rData;
                                        rData = gson.fromJson(httpResponse.getData().getJSONArray("resource").toString(), new TypeToken<ArrayList<MResourceList>>() {
                                        }.getType());
                                        if (rData != null) {
                                            resouseData.addAll(rData);
                                        }
                                        // The raw resource JSON is saved as well, so it can be
                                        // read again later without this reply.
                                        mySharedPreferences.setJsons(httpResponse.getData().getJSONArray("resource").toString());
                                        getMyShop(myMUser.getId(), token);
                                    }
                                } else if (httpResponse.getResult().getCode() == 555) {
                                    Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
                                } else if (httpResponse.getResult().getCode() == 666) {
                                    Toast.makeText(getApplicationContext(), "账号或密码有误", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showVolleyError(error);
                }
            });
        }
    }

    public void finish() {
        super.finish();
    }

    /**
     * 查询商店
     */
    private void getMyShop(int id, final String token) {
        // The user id is sent as a decimal string together with the new token.
        WebManager.getInstance(getApplicationContext()).getMShop(id + "", token, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Log.d("data", response.toString());
                dismissProgressDlg();
                try {
                    HttpResponse mResponse = new HttpResponse(response.toString());
                    if (mResponse.getData() != null) {
                        Gson gson = new Gson();
                        // The shop's id and user id are stored, and the shop goes to
                        // MainSimpleActivity under "data".
                        MshopMoreInfo mshopInfo = gson.fromJson(mResponse.getData().toString(), MshopMoreInfo.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", mshopInfo);
                        mySharedPreferences.setShopId(mshopInfo.getId());
                        mySharedPreferences.setUserid(mshopInfo.getUserId());
                        Log.d("", "llllllll4=" + mshopInfo.getId());
                        Log.d("", "llllllll5=" + mshopInfo.getUserId());
                        // The extra "resouseData" is a one-element list whose single item is the
                        // whole resource list, sent along with the token.
                        ArrayList list = new ArrayList<>();
                        list.add(resouseData);
                        bundle.putStringArrayList("resouseData", list);
                        Intent mainIntent = new Intent(LoginActivity.this, MainSimpleActivity.class);
                        mainIntent.putExtra("token", token);
                        mainIntent.putExtras(bundle);
                        startActivity(mainIntent);
                        // Closing the login screen after starting home keeps back from returning
                        // to it. If the reply has no data, nothing happens and the user stays
                        // here.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, defaultErrorListener);
    }


}
