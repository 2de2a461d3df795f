/*
 * Shows the merchant settings screen and handles its buttons: logout, feedback, update check and
 * about. onCreate reads the session token, user id and shop object from the launching intent and
 * shows the installed version name. Logout sends an asynchronous logout request, wipes the stored
 * session in MySharedPreferences and returns to LoginActivity. The update check asks the server
 * for version data, compares it with the installed version code and, when the server is newer,
 * opens an UpdateDialog that starts the download.
 */
package com.zalratix.jmg.merchant;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalratix.jmg.merchant.bean.MshopMoreInfo;
import com.zalratix.jmg.merchant.bean.VersionUpdate;
import com.zalratix.jmg.merchant.bean.http.HttpResponse;
import com.zalratix.jmg.merchant.bean.http.HttpResponse1;
import com.zalratix.jmg.merchant.common.Commons;
import com.zalratix.jmg.merchant.common.Constants;
import com.zalratix.jmg.merchant.db.MySharedPreferences;
import com.zalratix.jmg.merchant.web.WebManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity{

    /**
     * Store for the persisted session values (shop id, phone, user id, token, JSON, flag) that
     * logout clears.
     */
    MySharedPreferences mySharedPreferences;
    /**
     * Shop object received under the "data1" extra; it is not used on this screen, only handed
     * back to LoginActivity on logout.
     */
    MshopMoreInfo shop1;
    TextView version_tv;
    /**
     * Set in onCreate from the intent extras and only forwarded to FankuiActivity.
     */
    private int userId;
    private String token;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        super.onCreate(savedInstanceState);
        findToolbarView();
        setMyTitle1("设置");
        mySharedPreferences = MySharedPreferences.getInstance(SettingActivity.this);
        // The token travels under the extra key "taken"; fankui reuses the same key, so callers
        // and FankuiActivity must agree on that spelling.
        token = getIntent().getStringExtra("taken");
        // getExtras() is dereferenced directly, so this screen must be started with an intent that
        // carries extras, or onCreate throws.
        userId = getIntent().getExtras().getInt("userId",0);

        shop1 = (MshopMoreInfo) getIntent().getExtras().get("data1");
        version_tv  = (TextView)findViewById(R.id.versionName);
        // Shows the installed versionName; getVersion returns null if the package lookup fails.
        version_tv.setText(getVersion());
    }

    //自定义方法，返回当前版本名
    public String getVersion(){
        // Reads versionName of this app's own package; any exception is only printed and null is
        // returned.
        try{
            //获取包管理器
            PackageManager packageManager = getPackageManager();
            //获取包信息
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(),0);
            //返回版本号
            return packageInfo.versionName;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup as getVersion but for the integer versionCode, with 100 returned when the lookup
     * throws.
     */
    public int getVersionCode(){
        try{
            //获取包管理器
            PackageManager packageManager = getPackageManager();
            //获取包信息
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(),0);
            //返回版本号(code)
            return packageInfo.versionCode;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // Fallback used by the update check: if the lookup fails, a server version of "120" still
        // counts as newer because 100 < 120.
        return 100;
    }

    /**
     * Wired from the layout as an onClick handler.
     */
    public void logout(View view){
        // goOut only queues the request; its callbacks run later on the application context, so
        // the toasts can still appear after this activity has finished.
        goOut();
        finish();
        // Each stored value is first overwritten with an empty value through its setter and then
        // removed with its clean method, so both steps run before LoginActivity reads the
        // preferences.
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
        Intent intent = new Intent();
        intent.setClass(this,LoginActivity.class);
        Bundle bundles = new Bundle();
        bundles.putSerializable("data1",shop1);
        intent.putExtras(bundles);
        // CLEAR_TOP removes any activities above an existing LoginActivity in the task, so Back
        // does not lead into the logged-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }



    /**
     * 退出
     */
    private void goOut(){
        // The logout call is sent with an empty parameter map; nothing from this screen is added
        // to it.
        HashMap<String,String> object = new HashMap<String,String>();
        WebManager.getInstance(getApplicationContext()).logout(object, new Response.Listener<String>(){
            @Override
            public void onResponse(String response){
                dismissProgressDlg();
                try{
                    HttpResponse1 httpResponse1 = new HttpResponse1(response.toString());
                    // Only code 888 shows an error; success and every other code show the same
                    // logout-success toast.
                    if (httpResponse1.getResult().getCode() == Constants.CODE_SUCCESS){
                        Toast.makeText(getApplicationContext(),"退出成功",Toast.LENGTH_SHORT).show();
                    }
                    else if (httpResponse1.getResult().getCode() == 888){
                        Toast.makeText(getApplicationContext(),"系统错误",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(getApplicationContext(),"退出成功",Toast.LENGTH_SHORT).show();
                    }
                }
                catch(JSONException e){
                    // A malformed body is only logged; no toast is shown in that case.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
               // A network failure is also reported as a successful logout, because the local
               // session is cleared in logout regardless.
               Toast.makeText(getApplicationContext(),"退出成功",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the feedback screen with the same "taken" and "userId" extras this activity received.
     */
    public void fankui(View view){
        Intent intent1 = new Intent(this, FankuiActivity.class);
        intent1.putExtra("taken",token);
        intent1.putExtra("userId",userId);
        startActivity(intent1);
    }

    public void updates(View view){
        // 检查更新
        try{
            // Kept final so the response callback can compare its versionCode with the server
            // data.
            final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),0);
            // Request object for the version query, built with fixed arguments rather than values
            // from info.
            VersionUpdate version = new VersionUpdate(1,1,1);
            try{
                WebManager.getInstance(getApplicationContext()).updateVersion(version,new Response.Listener(){
                    @Override
                    public void onResponse(Object response){
                        System.out.print(response.toString());
                        try {
                            HttpResponse httpResponse = new HttpResponse(response.toString());
                            // With no data in the response, the server's result description is
                            // shown instead of any dialog.
                            if (httpResponse.getData() == null) {
                                showToast(httpResponse.getResult().getDesc());
                                return;
                            }
                            // Parses the data part into a VersionUpdate; its fields drive the
                            // comparison, the dialog text and the download URL.
                            final VersionUpdate version = new Gson().fromJson(httpResponse.getData().toString(),new TypeToken<VersionUpdate>(){}.getType());
                            int versionHere = getVersionCode();
                            // The server version arrives as text and is parsed to int; a value
                            // that is not a number throws NumberFormatException, which the
                            // JSONException handler below does not catch.
                            if (versionHere < Integer.parseInt(version.getVersion()))
                            {
                                // Second gate: the dialog opens only if the installed versionCode,
                                // as text, differs from the server's updateInfo; if they are
                                // equal, "当前为最新版本" is shown even when the server version is
                                // higher.
                                String versionCodes = info.versionCode+"";
                                if (!versionCodes.equals(version.getUpdateInfo()))
                                {
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    // createDate is treated as epoch milliseconds; the text reads
                                    // "版本：<version> 大小：4.0M 时间：<yyyy-MM-dd HH:mm>" followed by a
                                    // line with updateInfo.
                                    String content = "版本："+version.getVersion()+ " 大小：4.0M 时间："
                                            +simpleDateFormat.format(new Date(version.getCreateDate()))+"\n"+version.getUpdateInfo();
                                    final UpdateDialog dialog = new UpdateDialog(SettingActivity.this);
                                    dialog.setTitle("发现新版本，是否更新？")
                                            .setDetail(content)
                                            .setPositiveContent("现在升级")
                                            .setNegativeContent("稍后升级")
                                            .setOnNegativeListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    dialog.dismiss();

                                                }
                                            })
                                            .setOnPositiveListener(new View.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v) {
                                                    // The download and install are delegated to Commons
                                                    // with the server-provided URL; afterwards the
                                                    // stored flag is reset to false.
                                                    Commons.downloadAndInstall(getApplicationContext(),version.getDownloadUrl());
                                                    showToast("后台正在更新升级...");
                                                    dialog.dismiss();
                                                    mySharedPreferences.setFlags(false);
                                                }
                                            }).show();
                                }
                                else
                                {
                                    showToast("当前为最新版本");
                                }
                            }
                            else
                            {
                                showToast("当前为最新版本");
                            }
                        }
                        catch (JSONException e1)
                        {
                            e1.printStackTrace();
                            showToast("更新失败");
                        }
                    }
                },new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        showToast("更新失败");
                    }
                });
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens EduceActivity with "posi" set to 2, the value that activity reads to choose what to
     * show.
     */
    public void about(View view){

        Intent intent = new Intent(this, EduceActivity.class);
        intent.putExtra("posi",2);
        startActivity(intent);
    }


}
