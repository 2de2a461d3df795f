/*
 * Merchant home screen: it takes the shop, token and a grouped resource menu from its launching
 * intent, turns that menu into group and child name lists, and shows them in an expandable list
 * whose child taps open other activities chosen by resource id. Requests through WebManager fill
 * the order count and money panel, fetch the counters behind the list badges, redeem scanned
 * coupon strings and, five seconds after creation, check for a newer app version. The inner
 * adapter reads the shared fields fatherList, arrayList, listg, unTreated and unReadMsg, so these
 * must be filled before an adapter is set and the list height recomputed. A later intent can
 * reload shop and menu in place, or close the screen and clear stored login data, and leaving by
 * the back key takes two presses within two seconds.
 */
package com.zalratix.jmg.merchant;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitra.qr.CaptureActivity;
import com.zalratix.jmg.merchant.bean.FirstFlag;
import com.zalratix.jmg.merchant.bean.MResourceList;
import com.zalratix.jmg.merchant.bean.MshopMoreInfo;
import com.zalratix.jmg.merchant.bean.OrderAndOrderDetial;
import com.zalratix.jmg.merchant.bean.VersionUpdate;
import com.zalratix.jmg.merchant.bean.http.HttpListResponse;
import com.zalratix.jmg.merchant.bean.http.HttpResponse;
import com.zalratix.jmg.merchant.bean.http.HttpResponse1;
import com.zalratix.jmg.merchant.common.Commons;
import com.zalratix.jmg.merchant.common.Constants;
import com.zalratix.jmg.merchant.db.MySharedPreferences;
import com.zalratix.jmg.merchant.web.WebManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Relies on BaseActivity for findToolbarView, setMyTitle, showToast, showVolleyError and
 * dismissProgressDlg, which are called here but defined there.
 */
public class MainSimpleActivity extends BaseActivity {
    private ScrollView scrols;
    private String token, phone;
    private ImageButton delet_item1, delet_item2;
    private ExpandableAdapter expandableListAdapter;
    private CustomExpandableListView expandableListView;
    private LinearLayout order_compay;
    private LinearLayout msg_compay;
    /**
     * Raw text from the last scan that returned RESULT_OK; onActivityResult slices it into phone,
     * order id and cost code.
     */
    private String strs;
    /**
     * Static, so it is shared by every instance of this screen; true only during the two seconds
     * after a first back press.
     */
    private static boolean isExit = false;
    /**
     * 二维码返回数据
     */
    public static final String RESULT = "com.zxing.captureactivity.result";
    /**
     * 资源列表
     */
    private ArrayList<MResourceList> listg;
    /**
     * 父布局
     */
    private ArrayList<String> fatherList = new ArrayList<>();
    /**
     * 子布局的内容
     */
    private ArrayList<String> chaildList1 = new ArrayList<>();
    /**
     * Child names of the second and third groups; only three groups ever get a child list, in both
     * myData and the adapter.
     */
    private ArrayList<String> chaildList2 = new ArrayList<>();
    private ArrayList<String> chaildList3 = new ArrayList<>();
    /**
     * 存放各组子项的名字以便显示
     */
    private ArrayList<ArrayList<String>> arrayList = new ArrayList<>();
    /**
     * Replaced by onNewIntent; almost every request and launched intent reads the user id, shop id
     * or contact phone from it.
     */
    private MshopMoreInfo shop;
    private Integer mShopId1;

    /**
     * Parsed reply of the counter request; only its two counters are copied out and used.
     */
    private FirstFlag FirstFlags;

    /**
     * Count shown on the badge of child resource 11; stays null until a counter reply carries it,
     * and a null value leaves the badge unchanged.
     */
    private Integer unTreated;

    /**
     * Count shown on the badge of child resource 13, with the same null handling as unTreated.
     */
    private Integer unReadMsg;

    /** Set while the counters a reply left out are asked for once more. */
    private boolean askedAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_sip);
        // Order matters: reciveData needs the content view for findViewById and sets shop and
        // token, which getFlag and tongji put into their requests.
        reciveData();
        initView();
        getFlag();
        // The extra is a list whose first element is itself the resource list; listg must be set
        // before myData and before any child click.
        list = getIntent().getExtras().getParcelableArrayList("resouseData");
        // Unchecked cast; a first element of another type fails here with a ClassCastException.
        listg = (ArrayList<MResourceList>) list.get(0);
        // The adapter set in initView read empty lists; the lists filled here are shown once
        // getFlag's reply sets a new adapter.
        myData();
        event();
        expandListViewEvent();

        tongji();

        set();
        findViewById(R.id.back_iv).setVisibility(View.INVISIBLE);
        // Message 22 is handled by handler below and runs updates, so the version check starts
        // five seconds after creation.
        handler.sendEmptyMessageDelayed(22, 5000);


    }

    /**
     * Asks the server for the newest release and, when its version number is above the installed
     * versionCode, shows a dialog offering a background download and install.
     */
    private void updates() {


        try {
            //获取packagemanager的实例
            PackageManager packageManager = getPackageManager();
            //getPackageName()是你当前类的包名，0代表是获取版本信息
            final PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);

            // Fixed request body; the reply, not these values, decides whether an update is
            // offered.
            VersionUpdate versionUpdates = new VersionUpdate(1, 1, 1);

            try {
                WebManager.getInstance(getApplicationContext()).updateVersion(versionUpdates, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        System.out.print(response.toString());

                        try {
                            HttpResponse httpResponse = new HttpResponse(response.toString());
                            // No release for this device: nothing to offer.
                            if (httpResponse.getData() == null) {
                                return;
                            }

                            Gson gson = new Gson();
                            final VersionUpdate versionUpdate = gson.fromJson(httpResponse.getData().toString(), new TypeToken<VersionUpdate>() {
                            }.getType());
                            // Installed code 5 against a server version of "6" shows the dialog;
                            // equal or lower versions do nothing, and no toast is shown in that
                            // case.
                            if (getVersion() < Integer.parseInt(versionUpdate.getVersion())) {

                                // Compares the installed versionCode, as text, with the update
                                // info text; only when they differ is the dialog built.
                                if (("" + info.versionCode).equals(versionUpdate.getUpdateInfo())) {
                                    showToast("当前为最新版本");
                                } else {
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    // The size in the dialog text is fixed, not read from the
                                    // reply; the date comes from the reply's creation time in
                                    // milliseconds, formatted to the minute.
                                    String content = "版本：" + versionUpdate.getVersion() + " 大小：4.0M" + " 时间：" + format.format(new Date(versionUpdate.getCreateDate())) + "\n" + versionUpdate.getUpdateInfo();
                                    final UpdateDialog dialog = new UpdateDialog(MainSimpleActivity.this);
                                    dialog.setTitle("发现新版本，是否更新？").setDetail(content).setPositiveContent("现在升级").setNegativeContent("稍后升级").setOnNegativeListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    }).setOnPositiveListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Commons.downloadAndInstall(getApplicationContext(), versionUpdate.getDownloadUrl());
                                            showToast("后台正在更新升级...");
                                            dialog.dismiss();

                                            // Stored flag is cleared once the download has been
                                            // started.
                                            mySharedPreferences.setFlags(false);


                                        }
                                    }).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network error of the version request only shows a failure toast;
                        // there is no retry.
                        showToast("更新失败");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the installed versionCode; if the package lookup throws, 100 is returned, which
     * hides any server version of 100 or lower.
     */
    public int getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 100;
    }

    /**
     * Runs on the main thread, so updates can build dialogs directly; messages other than 22 are
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {


            switch (msg.what) {

                case 22:
                    updates();
                    break;

            }


            super.handleMessage(msg);
        }
    };

    /**
     * Wipes the stored login: shop id, phone, user id, token, resource JSON and flag are first
     * reset and then each removed through its clean method.
     */
    private void cleanMyData() {
        mySharedPreferences.setShopId(0);

        mySharedPreferences.setPhone(null);

        mySharedPreferences.setUserid(0);

        mySharedPreferences.setToken(null);

        mySharedPreferences.setJsons(null);

        mySharedPreferences.setFlags(false);

        mySharedPreferences.cleanUserid();
        mySharedPreferences.cleanToken();
        mySharedPreferences.cleanPhone();
        mySharedPreferences.cleanShopId();
        mySharedPreferences.cleanJson();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Both extras default to false when missing, which takes the reload branch; a missing
        // extras bundle throws instead.
        boolean upOrDown = intent.getExtras().getBoolean("upOrDown");
        myFlags = intent.getExtras().getBoolean("myFlags");

        // myFlags set means log out: the screen closes and the stored login data is wiped; finish
        // only schedules closing, so the wipe still runs.
        if (myFlags) {
            finish();
            cleanMyData();
        } else {
            if (upOrDown) {
                finish();
            } else {

                // Reload path: the menu comes from the JSON stored in preferences rather than from
                // the intent, so it must have been saved before this intent arrives.
                listg.clear();

                listg = new Gson().fromJson(mySharedPreferences.getJsons().toString(), new TypeToken<ArrayList<MResourceList>>() {
                }.getType());

                phone = mySharedPreferences.getPhone();


                // The new shop and token replace the old ones, so later requests and launched
                // screens use them.
                shop = (MshopMoreInfo) intent.getExtras().get("data");
                token = intent.getStringExtra("token");
                mShopId1 = shop.getId();
                event();
                setMyTitle(shop.getName());
                myData();
            }
        }


    }

    ArrayList list;
    private MySharedPreferences mySharedPreferences;

    /**
     * Reads the stored phone and the shop and token extras; must run after setContentView because
     * it looks up views.
     */
    private void reciveData() {
        mySharedPreferences = MySharedPreferences.getInstance(this);
        phone = mySharedPreferences.getPhone();
        shop = (MshopMoreInfo) getIntent().getExtras().get("data");
        token = getIntent().getStringExtra("token");

        findViewById(R.id.back_iv).setVisibility(View.GONE);
        mShopId1 = shop.getId();
        // Result is discarded, but the unboxing throws if the shop has no user id.
        shop.getUserId().intValue();
        findToolbarView();

        setMyTitle(shop.getName());
    }

    /**
     * 按资源列表填充分组和子项名称
     */

    private void myData() {


        // Group and child lists are emptied first so a reload from onNewIntent does not append to
        // old names.
        fatherList.clear();
        chaildList1.clear();
        chaildList2.clear();
        chaildList3.clear();

        // Each resource is a group: with three resources having 2, 3 and 1 children, fatherList
        // gets 3 names and chaildList1..3 get 2, 3 and 1 names; children of a fourth resource are
        // dropped.
        for (int i = 0; i < listg.size(); i++) {


            fatherList.add(listg.get(i).getResourceDesc());


            for (int j = 0; j < listg.get(i).getChildResource().size(); j++) {


                switch (i) {
                    case 0:
                        chaildList1.add(listg.get(i).getChildResource().get(j).getResourceDesc());
                        break;
                    case 1:
                        chaildList2.add(listg.get(i).getChildResource().get(j).getResourceDesc());
                        break;
                    case 2:
                        chaildList3.add(listg.get(i).getChildResource().get(j).getResourceDesc());
                        break;
                }


            }


        }
        // Links each group to its child list by position; the adapter uses
        // arrayList.get(groupPosition) for names, so this index must match fatherList.
        for (int i = 0; i < fatherList.size(); i++) {
            switch (i) {

                case 0:
                    arrayList.add(chaildList1);

                    break;
                case 1:
                    arrayList.add(chaildList2);

                    break;
                case 2:
                    arrayList.add(chaildList3);
                    break;
            }
        }
    }

    private String moeny;
    private String counts;

    /**
     * Requests the shop's order count and money totals and writes them to the two summary views;
     * also called from onRestart to refresh them.
     */
    private void tongji() {
        HashMap<String, String> paramsFororder = new HashMap<>();
        paramsFororder.put("userId", shop.getUserId() + "");

        paramsFororder.put("phone", phone);

        paramsFororder.put("token", token);

        paramsFororder.put("mShopId", shop.getId() + "");


        WebManager.getInstance(getApplicationContext()).getdataTongji(paramsFororder, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("data", response);

                dismissProgressDlg();


                try {
                    HttpResponse httpResponse = new HttpResponse(response.toString());
                    // On success with data, the reply's money and counts strings are shown as they
                    // are; success without data shows zeros.
                    if (httpResponse.getResult().getCode() == Constants.CODE_SUCCESS) {

                        if (httpResponse.getData() != null) {
                            moeny = httpResponse.getData().getString("money").toString();
                            counts = httpResponse.getData().getString("counts").toString();
                            order_count.setText(counts);
                            order_price.setText(moeny);
                        } else {
                            order_count.setText("0");
                            order_price.setText("0.0");
                        }

                    } else if (httpResponse.getResult().getCode() == 555 || httpResponse.getResult().getCode() == Constants.CODE_LOGIN_RE || httpResponse.getResult().getCode() == 666) {
                        Toast.makeText(getApplicationContext(), "请重新登录！", Toast.LENGTH_SHORT).show();


                    } else {
                        order_count.setText("0");
                        order_price.setText("0.0");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Errors are passed to the base class's error display; the progress dialog is only
                // dismissed on a reply.
                showVolleyError(error);
            }
        });


    }

    /**
     * Expands every group once; the count comes from fatherList through the field adapter, so
     * myData must have run first.
     */
    private void expandListViewEvent() {
        for (int i = 0; i < expandableListAdapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
        //设置不折叠
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the group click, so a group can never be collapsed by
                // tapping its header.
                return true;
            }
        });
    }

    /**
     * Child taps map the group and child position back to listg to find the resource id; listg and
     * the displayed lists must stay in the same order.
     */
    private void event() {
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                selectOne(listg.get(groupPosition).getChildResource().get(childPosition).getResourceId());
                // Returning false leaves the click unconsumed, so the list's own child handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * Dispatches a menu resource id to its screen; ids without a case, such as 14 or 18, do
     * nothing. Target screens read the token under "taken" or "token", so each key must match the
     * receiving activity.
     */
    void selectOne(int resourceId) {
        switch (resourceId) {
            case 11:
                Intent intent2 = new Intent(this, OrderMangerActivity.class);
                intent2.putExtra("mShopId", shop.getId());
                intent2.putExtra("user_id", shop.getUserId());
                intent2.putExtra("phone", shop.getContactPhone());
                intent2.putExtra("taken", token);
                startActivity(intent2);
                break;
            case 12:
                //核验消费券
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("taken", token);
                intent.putExtra("phone", phone);
                intent.putExtra("id", shop.getUserId());
                // Request code 1 is what onActivityResult checks to handle the scan result.
                startActivityForResult(intent, 1);

                break;
            case 13:
                Intent intent3 = new Intent(this, MyMsgActivity.class);
                intent3.putExtra("phone", shop.getContactPhone());
                intent3.putExtra("taken", token);
                intent3.putExtra("userId", shop.getUserId());
                startActivity(intent3);
                break;

            case 15:
                editType(1);
                break;
            case 16:
                editType(2);
                break;
            case 17:
                Intent intent4 = new Intent(this, ProductTypeManagerActivity.class);
                intent4.putExtra("mShopId", shop.getId());
                intent4.putExtra("mShopName", "票务管理");
                intent4.putExtra("token", token);
                // Service type 4 is passed with a fixed title, while editType passes types 1 and 2
                // with names from the shop's service list.
                intent4.putExtra("mServiceTypeId", 4);
                startActivity(intent4);
                break;
            case 19:
                Intent intent5 = new Intent(this, StoreManagerActivity.class);
                Bundle bundle5 = new Bundle();
                bundle5.putSerializable("data", shop);
                intent5.putExtra("taken", token);
                intent5.putExtra("id", shop.getUserId());
                intent5.putExtras(bundle5);
                startActivity(intent5);
                break;

            case 20:
                Intent intent6 = new Intent(this, MyBankActivity.class);
                Bundle bundle6 = new Bundle();
                bundle6.putSerializable("data", shop);
                intent6.putExtra("taken", token);
                intent6.putExtra("phone", phone);
                intent6.putExtra("id", shop.getUserId());
                intent6.putExtras(bundle6);
                startActivity(intent6);

                break;
            default:
                break;
        }
    }

    /**
     * Shows the second toolbar button and makes it open the settings screen with the current shop
     * and token.
     */
    private void set() {
        //设置按钮的点击事件
        delet_item2.setVisibility(View.VISIBLE);
        delet_item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainSimpleActivity.this, SettingActivity.class);
                intent.putExtra("taken", token);
                intent.putExtra("userId", shop.getUserId());
                Bundle bundle = new Bundle();
                bundle.putSerializable("data1", shop);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Only request 1 is handled: result code 2 opens the validation screen, RESULT_OK redeems the
     * scanned string, and anything else returns at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == 2) {
            Intent intent = new Intent(this, MsgValidataActivity.class);
            intent.putExtra("taken", token);
            intent.putExtra("phone", phone);
            intent.putExtra("id", shop.getUserId());
            intent.putExtra("shopid", shop.getId());
            startActivity(intent);
            return;
        } else if (requestCode == 1 && resultCode == RESULT_OK) {


        } else {
            return;
        }

        // Any failure while slicing, such as null data or a string shorter than 15 characters,
        // ends in the failure toast and no request is sent.
        try {
            strs = data.getStringExtra(RESULT);

            // Layout of the scanned text: first 11 characters phone, last 4 cost code, everything
            // between is the order id. For a 20-character string, 0–10 are the phone, 11–15 the
            // order id and 16–19 the code.
            costPhone = strs.substring(0, 11);

            costOrderId = strs.substring(11, strs.length() - 4);
            costNum = strs.substring(strs.length() - 4, strs.length());
            getCost();
        } catch (Exception e) {
            showToast("消费失败");
        }
    }

    /**
     * Coming back to this screen refreshes the order totals and the badge counters.
     */
    @Override
    protected void onRestart() {
        tongji();
        getFlag();
        super.onRestart();
    }

    private String costPhone, costOrderId, costNum;
    String orderInfo;

    /**
     * Sends the scanned phone, cost code and order id for redemption; on success opens the order's
     * detail screen with the returned value.
     */
    private void getCost() {

        HashMap<String, String> paramsFororder = new HashMap<>();
        paramsFororder.put("userId", shop.getUserId() + "");

        paramsFororder.put("phone", phone);

        paramsFororder.put("token", token);

        paramsFororder.put("cUserPhone", costPhone);
        paramsFororder.put("costCode", costNum);
        paramsFororder.put("orderId", costOrderId);
        paramsFororder.put("shopId", shop.getId() + "");
        WebManager.getInstance(getApplicationContext()).getOrderCost(paramsFororder, token, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Log.d("data", response.toString());

                try {
                    HttpResponse1 httpResponse = new HttpResponse1(response.toString());
                    // Non-success codes show nothing; only a network error shows the failure
                    // toast.
                    if (httpResponse.getResult().getCode() == Constants.CODE_SUCCESS) {

                        // The nested data field is read as a string and used as the order id for
                        // goToDetails.
                        orderInfo = httpResponse.getData().getString("data").toString();

                        if (orderInfo != null) {

                            showToast("消费成功");
                            goToDetails(orderInfo);
                        } else {
                            showToast("消费失败");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("消费失败");
            }
        });


    }

    /**
     * Fetches the unhandled-order and unread-message counters, then rebuilds the list so the
     * badges show them.
     */
    private void getFlag() {
        // Reset before the request so an old parsed value is not kept if the reply fails.
        FirstFlags = new FirstFlag();
        WebManager.getInstance(getApplicationContext()).getFirstFlag(shop.getUserId(), token,
                phone, shop.getId(), new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        HttpResponse httpResponse = null;
                        try {
                            httpResponse = new HttpResponse(response.toString());

                            if (httpResponse.getResult().getCode() == Constants.CODE_SUCCESS) {


                                if (httpResponse.getData() != null) {


                                    Gson gson = new Gson();
                                    FirstFlags = gson.fromJson(httpResponse.getData().toString(), FirstFlag.class);

                                    unTreated = FirstFlags.getUnTreated();
                                    unReadMsg = FirstFlags.getUnReadMsg();

                                    // If either counter is missing, one more request is sent;
                                    // askedAgain stops a second repeat, and it is reset once a
                                    // reply is accepted, so every later call again allows one
                                    // repeat.
                                    if ((unTreated == null || unReadMsg == null) && !askedAgain) {
                                        askedAgain = true;
                                        getFlag();
                                    } else {
                                        askedAgain = false;
                                    }

                                    // A new adapter is set even when a repeat request is pending,
                                    // so the list is rebuilt with whatever counters arrived;
                                    // height, child clicks and expansion must be reapplied after
                                    // each new adapter.
                                    expandableListView.setAdapter(new ExpandableAdapter(MainSimpleActivity.this));
                                    setListViewHeight(expandableListView);

                                    event();
                                    expandListViewEvent();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
    }


    /**
     * Loads the order with the given id and opens the detail screen for the first order in the
     * reply.
     */
    private void goToDetails(String orderId) {


        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", shop.getUserId() + "");
        params.put("phone", shop.getContactPhone());
        params.put("token", token);
        params.put("id", orderId);

        WebManager.getInstance(getApplicationContext()).getOrderByDetails(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("data", response);


                try {
                    HttpListResponse httpResponse = new HttpListResponse(response.toString());

                    Gson gson = new Gson();
                    // The screen opens only for a success code with a non-empty data array;
                    // otherwise nothing is shown.
                    if (httpResponse.getResult().getCode() == Constants.CODE_SUCCESS && httpResponse.getData() != null && httpResponse.getData().length() > 0) {
                        orderDetails1 = gson.fromJson(httpResponse.getData().toString(), new TypeToken<ArrayList<OrderAndOrderDetial>>() {
                        }.getType());
                        Bundle bundle = new Bundle();

                        // Only the first entry is passed on, as a Serializable under the key the
                        // detail screen reads.
                        bundle.putSerializable("orderAndOrderDetial1", orderDetails1.get(0));

                        Intent intent = new Intent(MainSimpleActivity.this, OrderDetailsActivity.class);
                        intent.putExtras(bundle);
                        intent.putExtra("mShopId", shop.getUserId());
                        intent.putExtra("phone", shop.getContactPhone());
                        intent.putExtra("taken", token);
                        intent.putExtra("flag", 1);

                        startActivity(intent);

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

    ArrayList<OrderAndOrderDetial> orderDetails1;

    /**
     * Reads the outer activity's lists directly rather than holding copies, so changes to them
     * show after the list is redrawn or a new adapter is set.
     */
    class ExpandableAdapter extends BaseExpandableListAdapter {
        Context mcontext;

        ExpandableAdapter(Context con) {
            mcontext = con;
        }

        /**
         * 获取group的个数
         */
        @Override
        public int getGroupCount() {
            // One group per resource name collected by myData.
            return fatherList.size();
        }

        /**
         * 获取指定group中的子item的个数
         */
        @Override
        public int getChildrenCount(int groupPosition) {


            int sizes = 0;

            // Only positions 0 to 2 have child lists; any later group reports 0 children and shows
            // only its header.
            switch (groupPosition) {

                case 0:
                    sizes = chaildList1.size();
                    break;
                case 1:
                    sizes = chaildList2.size();
                    break;
                case 2:
                    sizes = chaildList3.size();
                    break;

            }
            return sizes;
        }

        //获取指定的group item
        @Override
        public Object getGroup(int groupPosition) {

            return null;
        }

        //获取指定的child item
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        //获取显示指定组的视图对象,父布局定义
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Standard view holder reuse: a new row is inflated only when no recycled view is
            // given, and the holder is kept in the view's tag.
            GroupHolder holder = null;
            if (convertView == null) {
                getLayoutInflater();
                convertView = LayoutInflater.from(mcontext).inflate(
                        R.layout.expendlist_group, null);
                holder = new GroupHolder();
                holder.father_name = (TextView) convertView
                        .findViewById(R.id.image_father_name);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            holder.father_name.setText(fatherList.get(groupPosition));
            return convertView;
        }

        //子布局定义
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            ItemHolder holder = null;
            if (convertView == null) {
                getLayoutInflater();
                convertView = LayoutInflater.from(mcontext).inflate(
                        R.layout.expendlist_item, null);
                holder = new ItemHolder();
                holder.child_name = (TextView) convertView
                        .findViewById(R.id.image_name);
                holder.child_icon = (ImageView) convertView.findViewById(R.id.image_icon);
                holder.child_flag = (TextView) convertView.findViewById(R.id.image_flag);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            // Child text comes from arrayList, the lists built by myData, at the same group and
            // child positions.
            holder.child_name.setText((arrayList.get(groupPosition))
                    .get(childPosition));


            // Icons and badges depend on the group's resource id (10, 14 or 18) and then on the
            // child's id, looked up in listg at fixed group index 0, 1 or 2.
            switch (listg.get(groupPosition).getResourceId()) {
                case 10:

                    switch (listg.get(0).getChildResource().get(childPosition).getResourceId()) {
                        case 11:
                            holder.child_icon.setImageResource(R.drawable.home_menu);

                            holder.child_flag.setText(unTreated + "");


                            // Badge shows the count when it is known and is hidden when the count
                            // is 0.
                            if (unTreated != null) {
                                holder.child_flag.setText(unTreated + "");

                                holder.child_flag.setVisibility(View.VISIBLE);

                                if (unTreated == 0) {
                                    holder.child_flag.setVisibility(View.INVISIBLE);
                                }
                            }

                            break;
                        case 12:
                            holder.child_icon.setImageResource(R.drawable.home_verify);
                            break;
                        case 13:
                            holder.child_icon.setImageResource(R.drawable.hone_message);

                            // Same badge handling for unread messages: shown when known, hidden at
                            // 0.
                            if (unReadMsg != null) {
                                holder.child_flag.setText(unReadMsg + "");

                                holder.child_flag.setVisibility(View.VISIBLE);

                                if (unReadMsg == 0) {
                                    holder.child_flag.setVisibility(View.INVISIBLE);
                                }
                            }

                            break;

                    }
                    break;
                case 14:
                    // Group 14 children get only icons, no badge.
                    switch (listg.get(1).getChildResource().get(childPosition).getResourceId()) {
                        case 15:
                            holder.child_icon.setImageResource(R.drawable.home_dishes);
                            break;
                        case 16:
                            holder.child_icon.setImageResource(R.drawable.home_home);
                            break;
                        case 17:
                            holder.child_icon.setImageResource(R.drawable.home_ticket);
                            break;
                    }
                    break;
                case 18:
                    switch (listg.get(2).getChildResource().get(childPosition).getResourceId()) {
                        case 19:
                            holder.child_icon.setImageResource(R.drawable.home_shop);
                            break;
                        case 20:
                            holder.child_icon.setImageResource(R.drawable.home_my);
                            break;
                    }

                    break;


            }


            return convertView;
        }

        //子项均可点击
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for the child click listener set in event to fire.
            return true;
        }
    }

    class GroupHolder {
        public TextView father_name;
    }

    class ItemHolder {
        public TextView child_name;
        public ImageView child_icon;
        public TextView child_flag;
    }

    /**
     * Opens product type management for the shop's service at pos - 1; for pos 2 the title is the
     * second service's name and the type id sent is 2.
     */
    public void editType(int pos) {

        Intent intent = new Intent(this, ProductTypeManagerActivity.class);
        intent.putExtra("mShopId", shop.getId());
        // Throws if the shop's service list has fewer than pos entries.
        intent.putExtra("mShopName", shop.getServiceList().get(pos - 1).getName());
        intent.putExtra("token", token);
        intent.putExtra("mServiceTypeId", pos);
        startActivity(intent);
    }

    private TextView order_count;
    private TextView order_price;

    /**
     * Looks up the views and sets a first adapter; at this point the lists are empty, so the
     * height is computed for an empty list.
     */
    private void initView() {


        scrols = (ScrollView) findViewById(R.id.scrols);
        expandableListView = (CustomExpandableListView) findViewById(R.id.expandableListView); //list
        // The field adapter is only used for its group count in expandListViewEvent; the list
        // itself gets a different instance, and both read the same outer lists.
        expandableListAdapter = new ExpandableAdapter(this);
        expandableListView.setAdapter(new ExpandableAdapter(this));
        setListViewHeight(expandableListView);

        order_count = (TextView) findViewById(R.id.order_count);
        order_price = (TextView) findViewById(R.id.order_price);
        order_compay = (LinearLayout) findViewById(R.id.order_compay);

        msg_compay = (LinearLayout) findViewById(R.id.msg_compay);
        delet_item1 = (ImageButton) findViewById(R.id.delet_item1);
        delet_item2 = (ImageButton) findViewById(R.id.delet_item2);
    }

    /**
     * Gives the list a fixed height equal to all its rows, so it can sit fully expanded inside the
     * scroll view. Three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304.
     */
    private void setListViewHeight(CustomExpandableListView listView) {
        ListAdapter listADapters = listView.getAdapter();
        int totalHeights = 0;
        listADapters.getCount();
        for (int i = 0; i < listADapters.getCount(); i++) {
            View listItem = listADapters.getView(i, null, listView);
            // Measuring with 0, 0 means unspecified size, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeights += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers are counted once between rows, hence count minus one.
        params.height = totalHeights + listView.getDividerHeight() * (listADapters.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Set from the last onNewIntent; when true, leaving through the back key also wipes the stored
     * login.
     */
    private boolean myFlags;

    /**
     * The back key never reaches the base class; it always goes through exit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {


            exit();
            return true;


        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * First press shows a hint and opens a two-second window; a second press inside that window
     * closes the screen.
     */
    private void exit() {

        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();

            // mHandler clears isExit after 2000 ms, closing the window.
            mHandler.sendEmptyMessageDelayed(0, 2000);


        } else {

            // Stored login data is wiped on exit only when the last new intent asked for it.
            if (myFlags) {
                cleanMyData();
            }


            finish();


        }
    }

    /**
     * Only resets isExit; the message content is not read.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }

    };
}
