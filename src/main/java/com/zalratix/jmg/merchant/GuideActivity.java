/*
 * Decides, once a network connection is seen, whether to show a three-page swipe guide or go
 * straight into the app. onCreate only registers ConnectionChangeReceiver and reads the saved
 * token, user id and login flag; no layout is set until the receiver reports mobile or wifi
 * connectivity. A logged-in user goes through getMyShop, which on success forwards the shop and
 * cached resource list to MainSimpleActivity, on a rejected session goes to LoginActivity, and on
 * any other failure sets net_flag so allEvent shows a retry panel. Otherwise allEvent builds the
 * guide, whose last page leads to sign-up or login.
 */
package com.zalratix.jmg.merchant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalratix.jmg.merchant.bean.MResourceList;
import com.zalratix.jmg.merchant.bean.MshopMoreInfo;
import com.zalratix.jmg.merchant.bean.http.HttpResponse;
import com.zalratix.jmg.merchant.common.Constants;
import com.zalratix.jmg.merchant.db.MySharedPreferences;
import com.zalratix.jmg.merchant.web.WebManager;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

public class GuideActivity extends BaseActivity {
    /**
     * The Constant SHAREDPREFERENCES_NAME.
     */
    private static final String SHAREDPREFERENCES_NAME = "my_pref";
    /**
     * The Constant KEY_GUIDE_ACTIVITY.
     */
    private static final String KEY_GUIDE_ACTIVITY = "guide_activity";
    /**
     * The pager widget, which handles animation and allows swiping horizontally
     * to access previous and next wizard steps.
     */
    private ViewPager viewPager;
    /**
     * 定义数组来存放View
     */
    private ArrayList<View> pageViews;
    private ViewGroup viewPics;
    private ViewGroup viewPoints;
    private Button replay_btn;
    /**
     * One dot per guide page, in the same order as pageViews, so onPageSelected can index the
     * array by page position.
     */
    private ImageView[] imageViews;
    private String token;
    /**
     * Login flag read once in onCreate; the receiver uses it to choose between fetching the shop
     * and showing the guide.
     */
    private boolean loggedIn;
    private int userid;
    MshopMoreInfo mShop;
    Intent intents;
    FrameLayout lin_guide;
    LinearLayout net_recode;
    /**
     * Kept in a field so onReceive can unregister the same instance after the first connected
     * broadcast, and onDestroy can try again.
     */
    private ConnectionChangeReceiver myReceiver;
    /**
     * Set true by each failed getMyShop outcome and read by allEvent to show the retry panel in
     * place of the guide; nothing here sets it back to false.
     */
    private boolean net_flag;
    /**
     * Recreated on each getMyShop call and filled from the JSON kept in MySharedPreferences.
     */
    ArrayList<MResourceList> resouseData;
    MySharedPreferences mySharedPreferences;

    ImageView imageView;


    /**
     * First flag.
     */
    private boolean firstFlag;

    // 进入登录页面
    private View.OnClickListener loginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The guide flag is written before leaving, whichever final-page button is used.
            setGuided();
            // true tells LoginActivity the user came from the guide; the session-rejected path in
            // getMyShop passes false instead.
            firstFlag = true;
            // 进入登录页面
            Intent mIntent = new Intent();
            mIntent.putExtra("firstFlag", firstFlag);
            mIntent.setClass(GuideActivity.this, LoginActivity.class);
            startActivity(mIntent);
            // The guide finishes, so back from the login screen does not return here.
            finish();
        }
    };
    // 进入入驻页面
    private View.OnClickListener comeInClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setGuided();
            // 进入入驻页面
            Intent mIntent = new Intent();
            mIntent.setClass(GuideActivity.this, MerchantComeInActivity.class);
            // Unlike the login button this does not finish, so back from sign-up returns to the
            // guide.
            startActivity(mIntent);
        }
    };

    TextView blake01;
    TextView blake02;
    TextView blake01_bg, blake02_bg, blake03_bg;
    private LinearLayout blake03;

    // 动画
    private Animation anim;
    Bundle bundles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set in onCreate; the first view comes from allEvent or from leaving this
        // activity, both reached through the receiver once a connection is reported.
        registerReceiver();
        mySharedPreferences = MySharedPreferences.getInstance(GuideActivity.this);
        token = mySharedPreferences.getToken();
        userid = mySharedPreferences.getKeyUserid();
        // These three values are read once here and reused by every later getMyShop call,
        // including retries.
        loggedIn = mySharedPreferences.getFlags();

    }

    private void registerReceiver() {
        IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION); //创建1个IntentFilter对象，并设定action
        myReceiver = new ConnectionChangeReceiver(); // 注册对象及意图
        registerReceiver(myReceiver, mFilter);

    }

    /**
     * 注销广播
     */
    @Override
    protected void onDestroy() {
        try {
            // The receiver unregisters itself once a connection is seen, and unregistering it a
            // second time throws IllegalArgumentException, so any exception is swallowed here.
            unregisterReceiver(myReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();

    }

    private void getMyShop(int user_id, String token) {
        resouseData = new ArrayList<MResourceList>();
        // The intent and its token extra are prepared before the request so the success path only
        // has to add the bundle.
        intents = new Intent(this, MainSimpleActivity.class);
        intents.putExtra("token", token);

        WebManager.getInstance(getApplicationContext()).getMShop(user_id + "", token, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Log.d("data", response.toString());
                dismissProgressDlg();
                // 加载数据
                try {
                    HttpResponse response1 = new HttpResponse(response.toString());
                    Log.d("", "fgggg=" + response1.getResult().getCode());
                    if (response1.getResult().getCode() == Constants.CODE_SUCCESS) {
                        // A success code with no data counts as a failure and leads to the retry
                        // panel, the same as a parse or network error.
                        if (response1.getData() != null) {
                            mShop = new Gson().fromJson(response1.getData().toString(), MshopMoreInfo.class);
                            mySharedPreferences.setShopId(mShop.getId());
                            Type type = new TypeToken<ArrayList<MResourceList>>() {
                            }.getType();
                            // The resource list comes from JSON cached in MySharedPreferences
                            // rather than from this response; the null check leaves resouseData
                            // empty when Gson yields null.
                            ArrayList<MResourceList> dataList = new Gson().fromJson(mySharedPreferences.getJsons().toString(), type);
                            if (dataList != null) {
                                resouseData.addAll(dataList);
                            }
                            // The list is stored as the single element of a raw list under
                            // "resouseData", next to the shop under "data"; MainSimpleActivity
                            // receives both plus the token extra.
                            ArrayList mlist = new ArrayList<>();
                            mlist.add(resouseData);
                            bundles = new Bundle();
                            bundles.putStringArrayList("resouseData", mlist);
                            bundles.putSerializable("data", mShop);
                            intents.putExtras(bundles);
                            startActivity(intents);
                            finish();
                        } else {
                            net_flag = true;
                            allEvent();
                        }
                    } else {
                        // Any non-success code is treated as a rejected session: the user is sent
                        // to LoginActivity with firstFlag false and myFlags true, and this
                        // activity closes.
                        Toast.makeText(getApplicationContext(), "请重新登录！", Toast.LENGTH_SHORT).show();
                        firstFlag = false;
                        // 进入登录页面
                        Intent mIntent = new Intent();
                        mIntent.putExtra("firstFlag", firstFlag);
                        mIntent.putExtra("myFlags", true);
                        mIntent.setClass(GuideActivity.this, LoginActivity.class);
                        startActivity(mIntent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    net_flag = true;
                    allEvent();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors are reported through showVolleyError and then handled like a parse
                // failure, showing the retry panel.
                showVolleyError(error);
                net_flag = true;
                allEvent();
            }
        });
    }

    private void allEvent() {

        LayoutInflater inflater = getLayoutInflater();

        // 初始化引导页视图列表
        pageViews = new ArrayList<View>();
        // Exactly three pages; the blake lookups below and the button wiring in instantiateItem
        // rely on indices 0 to 2.
        pageViews.add(inflater.inflate(R.layout.viewpager_page1, null));
        pageViews.add(inflater.inflate(R.layout.viewpager_page2, null));
        pageViews.add(inflater.inflate(R.layout.viewpager_page3, null));

        // 初始化底部小点
        imageViews = new ImageView[pageViews.size()];
        // The guide frame and the retry panel both live in this one layout, and net_flag decides
        // which is visible; each call inflates a fresh copy, so a retry that fails again replaces
        // the previous screen.
        viewPics = (ViewGroup) inflater.inflate(R.layout.activity_guide, null);
        viewPoints = (ViewGroup) viewPics.findViewById(R.id.viewGroup);


        viewPager = (ViewPager) viewPics.findViewById(R.id.guidePages);
        lin_guide = (FrameLayout) viewPics.findViewById(R.id.lin_guide);
        net_recode = (LinearLayout) viewPics.findViewById(R.id.net_recode);
        replay_btn = (Button) viewPics.findViewById(R.id.replay_btn);
        if (net_flag == true) {
            lin_guide.setVisibility(View.GONE);
            net_recode.setVisibility(View.VISIBLE);
        } else {
            lin_guide.setVisibility(View.VISIBLE);
            net_recode.setVisibility(View.GONE);

        }
        // Retry reruns getMyShop with the token and user id read in onCreate; another failure
        // calls allEvent again and rebuilds this layout.
        replay_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                getMyShop(userid, token);

            }
        });
        blake01 = (TextView) pageViews.get(0).findViewById(R.id.blake01);
        blake02 = (TextView) pageViews.get(1).findViewById(R.id.blake02);
        blake01_bg = (TextView) pageViews.get(0).findViewById(R.id.blake01_bg);
        blake02_bg = (TextView) pageViews.get(1).findViewById(R.id.blake02_bg);
        blake03_bg = (TextView) pageViews.get(2).findViewById(R.id.blake03_bg);
        blake03 = (LinearLayout) pageViews.get(2).findViewById(R.id.blake03);
        blake01.setVisibility(View.VISIBLE);
        // The page-change listener is attached only at the end of this method and reacts to
        // changes, so page 0's entry animations are started here by hand.
        anim = AnimationUtils.loadAnimation(GuideActivity.this, R.anim.right_out);
        blake01.startAnimation(anim);
        blake01_bg.setVisibility(View.VISIBLE);
        anim = AnimationUtils.loadAnimation(GuideActivity.this, R.anim.right_out);
        blake01_bg.startAnimation(anim);

        // 加载底部圆点
        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(GuideActivity.this);
            // These 30 by 30 params are replaced after addView by wrap-content params with pixel
            // margins of 15 on the left and 25 on the right.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
            imageViews[i] = imageView;
            // Only the first dot starts pressed, matching the page the pager opens on.
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.bg_page_press);
            } else if (i == 1) {
                imageViews[i].setBackgroundResource(R.drawable.bg_page_normal);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.bg_page_normal);
            }

            viewPoints.addView(imageViews[i]);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(15, 0, 25, 0);
            imageViews[i].setLayoutParams(lp);
        }

        // The activity's content is set only here, after every view inside viewPics has been found
        // and configured; fullscreen is applied after it.
        setContentView(viewPics);
        viewPager.setAdapter(new GuidePageAdapter());
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void setGuided() {
        // The flag is stored as the string "false" under guide_activity in the my_pref file,
        // written synchronously with commit before the next activity starts.
        SharedPreferences settings = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_GUIDE_ACTIVITY, "false");
        editor.commit();
    }

    /**
     * The Class GuidePageAdapter.
     */
    class GuidePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }

        /**
         * Pages are reused from pageViews rather than created, so removing one only detaches it
         * and the same view is added back when the pager needs it again.
         */
        @Override
        public void destroyItem(View v, int position, Object arg2) {
            ((ViewPager) v).removeView(pageViews.get(position));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public Object instantiateItem(View v, int position) {
            ((ViewPager) v).addView(pageViews.get(position));
            // The buttons are found through the pager, which now holds the third page, and are
            // wired only when that page is instantiated.
            if (position == 2) {
                Button btn1 = (Button) v.findViewById(R.id.btn_close_guide1);
                Button btn2 = (Button) v.findViewById(R.id.btn_close_guide2);
                btn1.setOnClickListener(comeInClickListener);
                btn2.setOnClickListener(loginClickListener);
            }
            return pageViews.get(position);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no pager state, and restoreState ignores what it receives.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    /**
     * The Class GuidePageChangeListener.
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int position) {
        }

        public void onPageScrolled(int position, float arg1, int arg2) {
        }

        public void onPageSelected(int position) {

            // Within each pass the selected dot is set pressed and every other dot normal, and the
            // selected page's views are made visible and their animations restarted; page 2's
            // blake03 uses up_down, the rest right_out.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position].setBackgroundResource(R.drawable.bg_page_press);
                if (position != i) {
                    imageViews[i].setBackgroundResource(R.drawable.bg_page_normal);
                }
                if (position == 0) {
                    blake01.setVisibility(View.VISIBLE);
                    anim = AnimationUtils.loadAnimation(GuideActivity.this,
                            R.anim.right_out);
                    blake01.startAnimation(anim);
                    blake01_bg.setVisibility(View.VISIBLE);
                    anim = AnimationUtils.loadAnimation(GuideActivity.this,
                            R.anim.right_out);
                    blake01_bg.startAnimation(anim);
                } else if (position == 1) {
                    blake02.setVisibility(View.VISIBLE);
                    anim = AnimationUtils.loadAnimation(GuideActivity.this,
                            R.anim.right_out);
                    blake02.startAnimation(anim);
                    blake02_bg.setVisibility(View.VISIBLE);
                    anim = AnimationUtils.loadAnimation(GuideActivity.this,
                            R.anim.right_out);
                    blake02_bg.startAnimation(anim);
                } else if (position == 2) {
                    blake03.setVisibility(View.VISIBLE);
                    anim = AnimationUtils.loadAnimation(GuideActivity.this,
                            R.anim.up_down);
                    blake03.startAnimation(anim);
                    blake03_bg.setVisibility(View.VISIBLE);
                    anim = AnimationUtils.loadAnimation(GuideActivity.this,
                            R.anim.right_out);
                    blake03_bg.startAnimation(anim);
                }
            }
        }
    }

    class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Either info may be null, so each is checked before isConnected; the first broadcast
            // with either network connected picks a path, and one with neither does nothing and
            // waits.
            NetworkInfo wifiNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // A wifi-only device has no mobile network info, one without wifi no wifi info.
            if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
            } else {
                // 有网络
                if (loggedIn == true) {
                    getMyShop(userid, token);
                } else {
                    allEvent();
                }
                // Unregistering here means later connectivity changes never restart the fetch or
                // rebuild the guide.
                unregisterReceiver(myReceiver);

            }

        }
    }
}
