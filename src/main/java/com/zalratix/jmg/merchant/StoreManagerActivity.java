/*
 * Shows one merchant's shop and lets the owner edit its phone, announcement, opening hours and
 * cover picture, and open or close the shop. onCreate reads the token and user id from the intent
 * and calls getMyShop, whose response fills mShop and the views; only after that is the
 * open/closed checkbox listener attached. Toggling the checkbox first calls getFlagInfo, and on
 * success calls updateIsOpen to save the state; every failure path puts the checkbox back through
 * backIsOpen without firing a new request. Each edit button starts a separate editor for a result,
 * and onActivityResult copies the returned values into the views and into mShop.
 */
package com.zalratix.jmg.merchant;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalratix.jmg.merchant.bean.MshopMoreInfo;
import com.zalratix.jmg.merchant.bean.http.HttpResponse;
import com.zalratix.jmg.merchant.bean.http.HttpResponse1;
import com.zalratix.jmg.merchant.bean.http.HttpSimpleResponse;
import com.zalratix.jmg.merchant.common.Constants;
import com.zalratix.jmg.merchant.common.EditInfo;
import com.zalratix.jmg.merchant.web.WebManager;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 店铺管理界面
 */
public class StoreManagerActivity extends BaseActivity
{
    /**
     * Filled from mShop.getName() once the shop is loaded.
     */
    private TextView shop_name;
    private TextView shop_addr;
    private TextView phone_tv;//联系电话
    private TextView open_time_tv; // 营业时间
    /**
     * Shows the second opening-hours range (the ...S fields of mShop), separate from open_time_tv.
     */
    private TextView open_time_tv1;
    /**
     * Shows "服务热线：" plus the service phone; hidden together with server_line and server_phone when
     * there is none.
     */
    private TextView store_manager_tv;
    private TextView announcement_tv; // 公告修改
    private CheckBox is_open_ck;
    private LinearLayout server_line;
    private LinearLayout server_phone;
    /**
     * Full image URL of the shop cover, rebuilt when a new picture comes back from
     * EditStorePictureActivity.
     */
    private String pictureUrl;
    private int userid;
    private String token;
    /**
     * Set to true only when the server asks for a new login, then passed to LoginActivity as
     * "firstFlag".
     */
    private boolean firstFlag;
    /**
     * Null until getMyShop succeeds; every edit handler returns early while it is null.
     */
    private MshopMoreInfo mShop;
    /**
     * Same cover address as pictureUrl, kept as a Uri and passed to the picture editor as text
     * under "url".
     */
    private Uri pictureUri;

    private ImageView store_image; //店铺头像

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_manager);
        findToolbarView();
        token = getIntent().getStringExtra("taken");
        // The user id is read from extra "id", unlike SettingActivity, which uses "userId".
        userid = getIntent().getExtras().getInt("id",0);
        phone_tv = (TextView) findViewById(R.id.phone_tv);
        announcement_tv = (TextView) findViewById(R.id.announcement_tv);
        open_time_tv = (TextView) findViewById(R.id.open_time_tv);
        open_time_tv1 = (TextView) findViewById(R.id.open_time_tv1);
        store_image = (ImageView) findViewById(R.id.store_image);
        is_open_ck = (CheckBox) findViewById(R.id.is_open_ck);
        store_manager_tv = (TextView) findViewById(R.id.store_manager_tv_phone);
        server_line = (LinearLayout) findViewById(R.id.server_line);
        server_phone = (LinearLayout) findViewById(R.id.server_phone);
        shop_name = (TextView) findViewById(R.id.textView3);
        shop_addr = (TextView) findViewById(R.id.textView4);
        // Loads the shop before any edit button can act; the handlers depend on mShop being
        // non-null.
        getMyShop(userid,token);
        setMyTitle1("店铺管理");
    }

    /**
     * Must be called only after the checkbox has its initial state, because setChecked with this
     * listener attached sends a request.
     */
    private void setOpenListener(){

        is_open_ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked){
                // getFlagInfo is sent with an empty parameter map; the server's answer decides
                // whether the toggle may be saved.
                HashMap<String,String> object = new HashMap<String,String>();
                WebManager.getInstance(getApplicationContext()).getFlagInfo(
                        object,
                        new Response.Listener(){
                            @Override
                            public void onResponse(Object response)
                            {
                                Log.d("data",response.toString());
                                try
                                {
                                    HttpResponse1 httpResponse1 = new HttpResponse1(response.toString(),0);
                                    if (httpResponse1.getResult().getCode() == Constants.CODE_SUCCESS)
                                    {
                                        // Only code CODE_SUCCESS leads to the actual save in
                                        // updateIsOpen.
                                        updateIsOpen(isChecked);
                                    }
                                    else if (httpResponse1.getResult().getCode() == 20)
                                    {
                                        // Code 20 shows the server message from data1 and forces
                                        // the box off with the listener still attached, so if the
                                        // box was checked this triggers one more onCheckedChanged
                                        // and request for false.
                                        StoreManagerActivity.this.showToast(httpResponse1.getData1().toString());
                                        StoreManagerActivity.this.is_open_ck.setChecked(false);
                                    }
                                    else if (httpResponse1.getResult().getCode() == 30)
                                    {
                                        // Code 30 and any other code show a message and restore
                                        // the state the user had before the tap.
                                        StoreManagerActivity.this.showToast(httpResponse1.getData1().toString());
                                        backIsOpen(!isChecked);
                                    }
                                    else
                                    {
                                        StoreManagerActivity.this.showToast(httpResponse1.getResult().getDesc());
                                        backIsOpen(!isChecked);
                                    }
                                }
                                catch(JSONException e)
                                {
                                    // If the response cannot be parsed, the box keeps its new
                                    // state and nothing is saved.
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                showVolleyError(error);
                                // A network error also reverts the box, so the UI does not show a
                                // state the server never accepted.
                                backIsOpen(!isChecked);
                            }
                        });
            }
        });
    }

    /* 状态未改成：开关回到原状态，不再发请求 */
    private void backIsOpen(boolean isOpen){
        // Removing the listener first makes setChecked a purely visual change; it is attached
        // again right after, so later taps still send requests.
        is_open_ck.setOnCheckedChangeListener(null);
        is_open_ck.setChecked(isOpen);
        setOpenListener();
    }

    /**
     * Sends a partial MshopMoreInfo carrying only the id and the open flag; mShop must already be
     * loaded, or mShop.getId() throws.
     */
    private void updateIsOpen(final boolean isOpen){
        MshopMoreInfo moreInfo = new MshopMoreInfo();
        moreInfo.setIsOpen(isOpen);
        moreInfo.setId(mShop.getId());
        try
        {
            WebManager.getInstance(getApplicationContext()).updateMShop(moreInfo,new Response.Listener(){
                @Override
                public void onResponse(Object response)
                {
                    Log.d("data",response.toString());
                    try
                    {
                        HttpSimpleResponse httpSimpleResponse = new HttpSimpleResponse(response.toString());
                        // Any code other than CODE_SUCCESS reverts the checkbox to !isOpen; a
                        // successful save needs no further UI change.
                        if (httpSimpleResponse.getResult().getCode() != Constants.CODE_SUCCESS)
                        {
                            showToast(httpSimpleResponse.getResult().getDesc());
                            backIsOpen(!isOpen);
                        }
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    showVolleyError(error);
                    backIsOpen(!isOpen);
                }
            });
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the shop for the user id and token; on success it fills mShop and all views, while
     * codes 555, 666 and CODE_LOGIN_RE send the user to a new login. Other codes do nothing, and
     * network errors go to defaultErrorListener.
     */
    private void getMyShop(int userId, String token){
        WebManager.getInstance(getApplicationContext()).getMShop(
                String.valueOf(userId),
                token,
                new Response.Listener(){
                    @Override
                    public void onResponse(Object response){
                        Log.d("data",response.toString());
                        dismissProgressDlg();
                        try{
                            HttpResponse httpResponse = new HttpResponse(response.toString());
                            if (httpResponse.getResult().getCode() == Constants.CODE_SUCCESS) {
                                if (httpResponse.getData() != null) {
                                    // Gson maps the response data straight onto MshopMoreInfo, so
                                    // field names in the JSON must match that bean.
                                    mShop = new Gson().fromJson(
                                            httpResponse.getData().toString(),
                                            MshopMoreInfo.class
                                    );
                                    // The initial state is set before setOpenListener runs, so
                                    // loading the shop does not fire a toggle request.
                                    if (mShop.isOpen()) {
                                        is_open_ck.setChecked(true);
                                    } else {
                                        is_open_ck.setChecked(false);
                                    }
                                    phone_tv.setText(mShop.getContactPhone());
                                    shop_addr.setText(mShop.getAddress());
                                    shop_name.setText(mShop.getName());
                                    // Only a Java null service phone hides the hotline rows; an
                                    // empty string still shows "服务热线：" with nothing after it.
                                    if (mShop.getServicePhone() != null) {
                                        store_manager_tv.setText("服务热线：" + mShop.getServicePhone());
                                    } else {
                                        server_line.setVisibility(View.GONE);
                                        server_phone.setVisibility(View.GONE);
                                    }
                                    // The cover is addressed by appending mShop.getUrl() as the i
                                    // parameter of the fixed image endpoint.
                                    pictureUri = Uri.parse(
                                            "http://shop.example:8088/JIMG/img?i=" + mShop.getUrl()
                                    );
                                    pictureUrl = "http://shop.example:8088/JIMG/img?i=" + mShop.getUrl();
                                    ImageLoader.getInstance().displayImage(
                                            pictureUrl,
                                            store_image,
                                            MyApplication.options2
                                    );

                                    // The first hours pair is shown only when both start and end
                                    // are non-null, non-empty and not the literal text "null". For
                                    // example, "08:00" and "22:00" give "08:00-22:00"; if either
                                    // is "" or "null", the row is hidden.
                                    if ("null".equals(mShop.getOpeningHours()))
                                    {
                                        open_time_tv.setVisibility(View.GONE);
                                    }
                                    else if ("null".equals(mShop.getOpeningHoursEnd()))
                                    {
                                        open_time_tv.setVisibility(View.GONE);
                                    }
                                    else if ("".equals(mShop.getOpeningHours()))
                                    {
                                        open_time_tv.setVisibility(View.GONE);
                                    }
                                    else if ("".equals(mShop.getOpeningHoursEnd()))
                                    {
                                        open_time_tv.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        if (mShop.getOpeningHours() != null && mShop.getOpeningHoursEnd() != null)
                                        {
                                            open_time_tv.setVisibility(View.VISIBLE);
                                            open_time_tv.setText(mShop.getOpeningHours() + "-" + mShop.getOpeningHoursEnd());
                                        }
                                        else
                                        {
                                            open_time_tv.setVisibility(View.GONE);
                                        }
                                    }

                                    // Same rules for the second hours pair, shown in
                                    // open_time_tv1.
                                    if ("null".equals(mShop.getOpeningHoursS()))
                                    {
                                        open_time_tv1.setVisibility(View.GONE);
                                    }
                                    else if ("null".equals(mShop.getOpeningHoursEndS()))
                                    {
                                        open_time_tv1.setVisibility(View.GONE);
                                    }
                                    else if ("".equals(mShop.getOpeningHoursS()))
                                    {
                                        open_time_tv1.setVisibility(View.GONE);
                                    }
                                    else if ("".equals(mShop.getOpeningHoursEndS()))
                                    {
                                        open_time_tv1.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        if (mShop.getOpeningHoursS() != null && mShop.getOpeningHoursEndS() != null)
                                        {
                                            open_time_tv1.setVisibility(View.VISIBLE);
                                            open_time_tv1.setText(mShop.getOpeningHoursS() + "-" + mShop.getOpeningHoursEndS());
                                        }
                                        else
                                        {
                                            open_time_tv1.setVisibility(View.GONE);
                                        }
                                    }

                                    // Attached last, after every view reflects the loaded state,
                                    // so only user taps from now on send requests.
                                    setOpenListener();
                                }
                                else
                                {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            httpResponse.getResult().getDesc(),
                                            Toast.LENGTH_SHORT
                                    ).show();
                                }
                            }
                            else if (httpResponse.getResult().getCode() == 555 || httpResponse.getResult().getCode() == Constants.CODE_LOGIN_RE || httpResponse.getResult().getCode() == 666)
                            {
                                firstFlag = true;
                                Intent mIntent = new Intent(StoreManagerActivity.this, LoginActivity.class);
                                mIntent.putExtra("firstFlag",firstFlag);
                                mIntent.putExtra("myFlags",true);
                                startActivity(mIntent);
                                finish();
                                Toast.makeText(getApplicationContext(),"请重新登录！",Toast.LENGTH_SHORT).show();
                            }

                        }
                        catch(JSONException e){
                            e.printStackTrace();
                        }
                    }
                },defaultErrorListener );
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    /** 修改手机 */
    public void editPhone(View v)
    {
        // Taps before the shop has loaded are ignored.
        if (mShop == null) return; // 店铺信息还未取到
        EditInfo info = new EditInfo();
        info.setName("客服热线");
        info.setTips("");
        info.setValue(mShop.getContactPhone());
        info.setType(1);
        info.setUpdateId(mShop.getId());

        Bundle data = new Bundle();
        data.putSerializable("data", info);

        Intent i = new Intent(this, PhoneEditActivity.class);
        // The editor receives the phone twice: the text currently shown under "phones" and the
        // stored mShop value under "data1".
        i.putExtra("phones",phone_tv.getText().toString());
        i.putExtras(data);
        // "flag" is added only while the shop is marked open; when it is closed the extra is
        // simply absent.
        if (is_open_ck.isChecked())
        {
            i.putExtra("flag",true);
        }
        i.putExtra("data1",mShop.getContactPhone());
        startActivityForResult(i, Constants.ID_REQUEST_EDIT_PHONE);
    }

    public void editAnnouncement(View v)
    {
        if (mShop == null) return;
        EditInfo info = new EditInfo();
        info.setName("公告修改");
        info.setTips("");
        // The announcement editor is set up for 4 lines and at most 200 characters.
        info.setLines(4);
        info.setLength(200);
        info.setRequestId(Constants.ID_REQUEST_EDIT_ANNOUNCMENT);
        info.setUpdateId(mShop.getId());
        info.setType(1);
        info.setValue(mShop.getAnnouncement());

        Bundle data = new Bundle();
        data.putSerializable("data", info);
        Intent i = new Intent(this, ContentEditActivity.class);
        i.putExtras(data);
        if (is_open_ck.isChecked())
        {
            i.putExtra("flag",true);
        }
        startActivityForResult(i, Constants.ID_REQUEST_EDIT_ANNOUNCMENT);

    }

    /* 拨打电话 */
    public void callService(View v)
    {
        // Calls only when the service phone is non-null and non-empty; otherwise the tap does
        // nothing.
        String phone = mShop == null ? null : mShop.getServicePhone();
        if (phone != null && !phone.equals(""))
        {
            // ACTION_CALL dials at once without a confirmation screen; Android allows it only when
            // the app holds the CALL_PHONE permission.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(intent);
        }
    }

    /* 营业时间修改 */
    public void chooseTime(View v){
        if (mShop == null) return;
        Intent intent = new Intent(this, OpenTimeEditActivity.class);
        EditInfo info = new EditInfo();
        info.setName("营业时间");
        info.setTips("");
        info.setUpdateId(mShop.getId());
        // Splits the displayed ranges on "-", so "08:00-22:00" gives ["08:00", "22:00"]; the code
        // below reads index 1, so the text must contain a dash whenever those fields are valid.
        String times_cai[] = open_time_tv.getText().toString().split("-");
        String times_hours[] = open_time_tv1.getText().toString().split("-");

        if (is_open_ck.isChecked())
        {
            intent.putExtra("flag",true);
        }

        // The chain mirrors the display rules in getMyShop: values are passed only when both
        // first-range fields are present, non-empty and not "null"; otherwise the editor gets no
        // existing value.
        if ("null".equals(mShop.getOpeningHours()))
        {

        }
        else if ("null".equals(mShop.getOpeningHoursEnd()))
        {

        }
        else if ("".equals(mShop.getOpeningHours()))
        {

        }
        else if ("".equals(mShop.getOpeningHoursEnd()))
        {

        }
        else
        {
            if (mShop.getOpeningHours() != null && mShop.getOpeningHoursEnd() != null)
            {
                String time = mShop.getOpeningHours() + "-" + mShop.getOpeningHoursEnd();
                if (time == null)
                {
                    time = "00:00-24:00";
                }
                info.setValue(time);
                // The start and end come from the displayed text, while info gets the value built
                // from mShop; "prection1" tells the editor that the first range exists.
                intent.putExtra("data1",times_cai[0]);
                intent.putExtra("data2",times_cai[1]);
                intent.putExtra("prection1",true);
            }
        }

        // The same gating for the second range; when it is valid, "data3", "data4" and "prection2"
        // carry it.
        if ("null".equals(mShop.getOpeningHoursS()))
        {

        }
        else if ("null".equals(mShop.getOpeningHoursEndS()))
        {

        }
        else if ("".equals(mShop.getOpeningHoursS()))
        {

        }
        else if ("".equals(mShop.getOpeningHoursEndS()))
        {

        }
        else
        {
            if (mShop.getOpeningHoursS() != null && mShop.getOpeningHoursEndS() != null)
            {
                String stime = mShop.getOpeningHoursS() + "-" + mShop.getOpeningHoursEndS();
                if (stime == null)
                {
                    stime = "00:00-24:00";
                }
                info.setValues(stime);
                intent.putExtra("data3",times_hours[0]);
                intent.putExtra("data4",times_hours[1]);
                intent.putExtra("prection2",true);
            }
        }
        Bundle data = new Bundle();
        data.putSerializable("data", info);
        intent.putExtras(data);
        startActivityForResult(intent, Constants.ID_REQUEST_EDIT_OPENTIME);
    }

    /* 店铺封面 */
    public void choosePicture(View v)
    {
        if (mShop == null) return;
        Intent intent = new Intent(this, EditStorePictureActivity.class);
        intent.putExtra("mShopId", mShop.getId());
        if (is_open_ck.isChecked())
        {
            intent.putExtra("flag",true);
        }
        intent.putExtra("url",""+pictureUri);
        intent.putExtra("urls1",pictureUrl);
        // Request code 4 is matched in onActivityResult, together with RESULT_OK, to reload the
        // cover.
        startActivityForResult(intent, 4);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The editors report success with resultCode 1, not RESULT_OK; any other result leaves the
        // views unchanged.
        if (requestCode == Constants.ID_REQUEST_EDIT_PHONE && resultCode == 1)
        {
            EditInfo value = (EditInfo) data.getExtras().get("data");
            phone_tv.setText(value.getValue());
        }
        else if (requestCode == Constants.ID_REQUEST_EDIT_ANNOUNCMENT && resultCode == 1)
        {
            EditInfo value = (EditInfo) data.getExtras().get("data");
            // The announcement has no view on this screen, so only mShop is updated, keeping the
            // next editAnnouncement call current.
            mShop.setAnnouncement(value.getValue()); // 更新到mShop对象
        }
        else if (requestCode == Constants.ID_REQUEST_EDIT_OPENTIME && resultCode == 1)
        {
            EditInfo value = (EditInfo) data.getExtras().get("data");
            // Both ranges are rewritten from the returned start and end values, and mShop is
            // synced so chooseTime and later reads see them.
            open_time_tv.setText(value.getValue()+"-"+value.getValueEnd());
            open_time_tv1.setText(value.getValues()+"-"+value.getValueEnds());
            mShop.setOpeningHours(value.getValue());
            mShop.setOpeningHoursEnd(value.getValueEnd());
            mShop.setOpeningHoursS(value.getValues());
            mShop.setOpeningHoursEndS(value.getValueEnds());
            // Only open_time_tv1 is made visible again, and only when both second-range values are
            // non-empty.
            if (!"".equals(value.getValues()) && !"".equals(value.getValueEnds()))
            {
                open_time_tv1.setVisibility(View.VISIBLE);
            }
        }
        else if (requestCode == 4 && resultCode == RESULT_OK)
        {
            String url = data.getStringExtra("url");
            // The editor returns just the image key; the full URL is rebuilt with the same prefix
            // as in getMyShop and stored for the next choosePicture call.
            pictureUrl = "http://shop.example:8088/JIMG/img?i=" + url;
            ImageLoader.getInstance().displayImage(pictureUrl,store_image,MyApplication.options2);
        }
    }
}
