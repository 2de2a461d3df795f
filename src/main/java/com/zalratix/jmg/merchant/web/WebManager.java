/*
 * Builds and queues HTTP POST requests for the merchant app's backend. Each public method packs
 * its arguments into a string map, or turns a bean into JSON with Gson, and passes it to one of
 * the private addRequest variants, which add a Volley request to the shared MyApplication.mQueue.
 * Results reach the caller only through the listener and error listener it passes in; no method
 * returns data. Most variants append ";jsessionid=" plus the token field to the URL, and within
 * this class only getMShop assigns that field, so requests sent before getMShop carry the text
 * null as the session id.
 */
package com.zalratix.jmg.merchant.web;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.zalratix.jmg.merchant.MyApplication;
import com.zalratix.jmg.merchant.bean.MCSuggestion;
import com.zalratix.jmg.merchant.bean.MProduct;
import com.zalratix.jmg.merchant.bean.MProductPage;
import com.zalratix.jmg.merchant.bean.MProductType;
import com.zalratix.jmg.merchant.bean.MShop;
import com.zalratix.jmg.merchant.bean.VersionUpdate;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * web请求管理器
 */
public class WebManager {

    /**
     * Base address: every endpoint constant below is this prefix plus a path, except
     * URL_VERSION_UPDATE, which is a full address of its own.
     */
    public static final String URL_MIAN="https://merchant-api.example:8088/jmg/";
    private  static  final  String URL_LOGOUT=URL_MIAN;
//登录
    public  static final String URL_LOGIN=URL_MIAN+"merchant/LoginAndLogout/login4m";
//登出
    public static final String  URL_LOGOOUT=URL_MIAN+"merchant/LoginAndLogout/logout4m";
//获取验证码
    public static final String URL_LOGIN_YANZHENG=URL_MIAN+"no_check_merchant/message4m/1";
    public static final String URL_GETBANKLIST=URL_MIAN+"getLogList";
    //今日统计
    public static final String  URL_TONGJI=URL_MIAN+"getTodayOrders";
    //提现地址
    public static final String URL_TIXIAN=URL_MIAN+"Withdrawals";
    //订单明细地址
    public static final String URL_GETORDERDETAILS=URL_MIAN+"getOrderDetailById";
    //分账页面
    public static final String  URL_ORDERCOST=URL_MIAN+"comfirmOrderCost";
    // 获取流水记录
    public static final String URL_LOG_FLOW_GET = URL_MIAN+"getFlowLogMerchant";
    // 获取商品templates
    public static final String URL_SPAECIAL = URL_MIAN+"merchant/oproduct/getOProductByShopId";
    // 获取商品标签
    public static final String URL_GET_LABLE = URL_MIAN+"merchant/product/getProductTag4m";
    // 获取账户信息
    public static final String URL_MOUNT = URL_MIAN+"getMAccount";
    /**
     * These three order endpoints are private and reached only through getOrderByBusinessId
     * (BUSID), getOrderByWuXiao (SET) and getOrderBySure (CONTRL).
     */
    private static final String URL_GET_ORDER_BY_BUSID=URL_MIAN+"getOrderByBusinessId";
    private static final String URL_GET_ORDER_BY_SET=URL_MIAN+"updateOrderBusinessStatus";
    private static final String URL_GET_ORDER_BY_CONTRL=URL_MIAN+"handleOrder";
    public static final String URL_GET_MSHOP = URL_MIAN+"merchant/shop_info/base_info4m";
    /**
     * Private; used only by getFlagInfo and getFirstFlag.
     */
    private static final String URL_GET_FLAG_INFO = URL_MIAN+"merchant/shop_info/canOpen4m";
    private static final String URL_GET_FIRST_FLAG = URL_MIAN+"common/message/handle";

    /**
     * Posted as a Gson JSON body by updateMShop, not as form fields.
     */
    public static final String URL_UPDATE_MSHOP = URL_MIAN+"merchant/shop_info/update_base_info4m";

    /**
     * Form-field product list used by getMProduct(int, int, int); the overload taking an
     * MProductPage posts JSON to URL_GET_MPRODUCT_P instead.
     */
    public static final String URL_GET_MPRODUCT = URL_MIAN+"merchant/product/product_list4m";

    public static final String  URL_GET_MPRODUCT_TYPE = URL_MIAN+"merchant/product_type/showType4m";

    public static final String URL_GET_MPRODUCT_P = URL_MIAN+"merchant/product/product_list_tt4m";

    /**
     * The status and the two sort endpoints take form fields; the sort methods send caller-built
     * text unchanged under the key seq.
     */
    public static final String URL_MODIFY_STATUS =URL_MIAN+ "merchant/product/modifyProductStatus";

    public static final String URL_MODIFY_SORT =URL_MIAN+ "merchant/product/modifyMProductOrderSeq";

    public static final String URL_MODIFY_TYPE_SORT =URL_MIAN+ "merchant/product_type/modifyMProductOrderSeq";

    /**
     * The add, edit and delete endpoints for product types and products all receive a Gson JSON
     * body through the JSONObject variant of addRequest.
     */
    public static final String URL_ADD_MPRODUCT_TYPE = URL_MIAN+"merchant/product_type/add_product_type4m";

    private static final String URL_UPDATE_MPRODUCT_TYPE = URL_MIAN+"merchant/product_type/edit_product_type4m";

    private static final String URL_DELETE_MPRODUCT_TYPE = URL_MIAN+"merchant/product_type/delete_product_type4m";

    private static final String URL_ADD_MPRODUCT = URL_MIAN+"merchant/product/addProduct4m";

    private static final String URL_UPDATE_MPRODUCT = URL_MIAN+"merchant/product/editProduct4m";

    private static final String URL_DELETE_MPRODUCT = URL_MIAN +"merchant/product/delete_product4m";

    /**
     * The three message endpoints take token and receiverId as form fields, plus a page number, an
     * id list or a single id.
     */
    public static final String URL_GET_MSG_LIST = URL_MIAN+"merchant/message/my_notice4m";

    public static final String URL_GET_MSG_DELETE = URL_MIAN+"merchant/message/delete_notice4m";

    public static final String URL_GET_MSG_READ = URL_MIAN+"merchant/message/read_notice4m";

    public static final String URL_YANZHENG=URL_MIAN+"message4Withdrawals";

    public static final String URL_BACK_FEED_SUGGEST=URL_MIAN+"merchant/suggestion/add_suggestion4m";

    /**
     * Sent through addRequestBan, so it gets neither the jsessionid suffix nor the androidApp
     * header.
     */
    public static final String  URL_VERSION_UPDATE = "http://203.0.113.15:8089/Adminjmg/version/check_update_info.do";

    /**
     * Appended to the URL by the map and JSONObject variants of addRequest; when it is null,
     * concatenation turns it into the text null.
     */
    public String token;

    /**
     * Static and set by the constructor; because the constructor runs only once, it holds the
     * Context passed to the first getInstance call.
     */
    private static Context context;

    private static WebManager manager;

    private WebManager(Context context){
        this.context = context;
    }

    /**
     * Lazy singleton: the first call creates the instance, and later calls return it and ignore
     * their context argument.
     */
    public static WebManager getInstance(Context context){
        if(manager == null){
            manager = new WebManager(context);
        }
        return  manager;
    }

    /**
     * The token argument travels here as a form field, separate from the token field used in the
     * URL suffix.
     */
    public void getFlowLog(int userId, String phone, String token, Long orderId, Response.Listener listener,
                           Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId+ "");
        params.put("phone", phone);
        params.put("token", token);
        // A null orderId becomes the text null through string concatenation rather than being left
        // out.
        params.put("orderId", orderId + "");
        addRequest(WebManager.URL_LOG_FLOW_GET, params, listener, errorListener);
    }

    public void getSpecial(int shopId, Response.Listener listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("shopId", shopId+"");
        addRequest(WebManager.URL_SPAECIAL, params, listener, errorListener);
    }

    /**
     * The three bean values are turned into text, so a null becomes null, and they go out through
     * addRequestBan, the variant without the session suffix or header.
     */
    public void updateVersion(VersionUpdate versionUpdate, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) throws JSONException {
        Map<String, String> params = new HashMap<>();
        params.put("deviceType", versionUpdate.getDeviceType()+"");
        params.put("deviceSystem", versionUpdate.getDeviceSystem()+"");
        params.put("versionFor", versionUpdate.getVersionFor()+"");
        addRequestBan(WebManager.URL_VERSION_UPDATE, params, listener, errorListener);
    }

    //流水

    public void getBankList(Map<String,String> map, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) throws JSONException {
        addRequest(WebManager.URL_GETBANKLIST,map,listener,errorListener);
    }

    /**
     * The manId and token fields are sent only when non-null; content and clientType are always
     * sent, so getContent must not return null, because encodeParameters encodes every value.
     */
    public void saveSuggestion(MCSuggestion suggestion, String token, Response.Listener listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("content", suggestion.getContent());
        if (suggestion.getManId() != null) {
            params.put("manId", suggestion.getManId() + "");
        }
        params.put("clientType", suggestion.getClientType()+"");
        if (token != null) {
            params.put("token", token);
        }
        addRequest(WebManager.URL_BACK_FEED_SUGGEST, params, listener, errorListener);
    }

    //分账页面
    public void getOrderCost(Map<String,String> map, String token, Response.Listener listener, Response.ErrorListener errorListener) {
        // The map is sent unchanged; the token argument is not added to it.
        addRequest(WebManager.URL_ORDERCOST,map,listener,errorListener);
    }

     //验证是否可以营业
    public void getFlagInfo(Map<String,String> map, Response.Listener listener, Response.ErrorListener errorListener) {
        addRequest(URL_GET_FLAG_INFO, map, listener, errorListener);
    }

    //获取验证码
    public void getCodes(Map<String, String> map, Response.Listener listener, Response.ErrorListener errorListener) {
        addRequest(WebManager.URL_YANZHENG, map, listener, errorListener);
    }

    //登入验验证码
    public void getLoginCodes(Map<String, String> map, Response.Listener listener, Response.ErrorListener errorListener) {
        addRequest(WebManager.URL_LOGIN_YANZHENG, map, listener, errorListener);
    }

    //提现
    public void getMoney(Map<String, String> map, Response.Listener listener, Response.ErrorListener errorListener) {
        addRequest(WebManager.URL_TIXIAN, map, listener, errorListener);
    }

    //获取营业额
    public void getMount(Map<String, String> map, Response.Listener listener, Response.ErrorListener errorListener) {
        addRequest(WebManager.URL_MOUNT, map, listener, errorListener);
    }

    //订单详情获取
    public void getOrderByDetails(Map<String,String> map, Response.Listener listener, Response.ErrorListener errorListener) {
        addRequest(WebManager.URL_GETORDERDETAILS,map,listener,errorListener);
    }

    //登出
    public void logout(Map<String, String> map, Response.Listener listener, Response.ErrorListener errorListener) {
        addRequest(WebManager.URL_LOGOOUT, map, listener, errorListener);
    }

    public void getdataTongji(Map<String, String> map, Response.Listener listener, Response.ErrorListener errorListener) {
        addRequest(WebManager.URL_TONGJI, map, listener, errorListener);
    }

    //登录
    public void login(Map<String, String> map, Response.Listener listener, Response.ErrorListener errorListener) {
        // Uses addRequestForLogin, so the login URL has no jsessionid suffix and does not depend
        // on the token field.
        addRequestForLogin(WebManager.URL_LOGIN, map, listener, errorListener);
    }

    /**
     * Also stores the token for the URL suffix of every later request.
     */
    public void getMShop(String userId, String token,Response.Listener listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("token", token);
        // The assignment runs before the request is built, so this request already carries the new
        // token in its URL.
        this.token = token;
        addRequest(WebManager.URL_GET_MSHOP, params, listener, errorListener);
    }

    public void updateMShop(MShop mShop, Response.Listener listener, Response.ErrorListener errorListener)
            throws JSONException {
        // Gson turns the bean into a JSON string and JSONObject parses it back, so the body holds
        // the bean's fields under Gson's names; Gson leaves null fields out by default.
        addRequest(WebManager.URL_UPDATE_MSHOP, new JSONObject(new Gson().toJson(mShop)), listener, errorListener);
    }

    /**
     * The shop id is sent under the key mShopId; the token argument is not sent.
     */
    public void getMProductType(int shopId, int serviceTypeId, String token, Response.Listener listener, Response.ErrorListener errorListener) {
        Map<String,String> params = new HashMap<>();
        params.put("serviceTypeId", serviceTypeId+"");
        params.put("mShopId", shopId+"");
        addRequest(WebManager.URL_GET_MPRODUCT_TYPE, params, listener, errorListener);
    }

    /**
     * The shop id is sent under the key id, and clientType is always the fixed value 1.
     */
    public void getFirstFlag(Integer userId, String token, String phone, Integer shopId,
                             Response.Listener listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId + "");
        params.put("token", token);
        params.put("phone", phone);
        params.put("id", shopId + "");
        params.put("clientType", "1");
        addRequest(URL_GET_FIRST_FLAG, params, listener, errorListener);
    }

    /**
     * Each Integer is turned into text, so a null argument arrives as null instead of being left
     * out.
     */
    public void modifyStatus(Integer status, Integer id, Integer typeId,
                           Response.Listener listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("status", status + "");
        params.put("id", id + "");
        params.put("typeId", typeId + "");
        addRequest(WebManager.URL_MODIFY_STATUS, params, listener, errorListener);
    }

    /**
     * The seq text is passed through as the caller built it; this method does not check its
     * format.
     */
    public void saveProductSort(String  data, Response.Listener listener, Response.ErrorListener errorListener) throws JSONException {
        Map<String, String> params = new HashMap<>();
        params.put("seq", data);
        addRequest(WebManager.URL_MODIFY_SORT, params, listener, errorListener);
    }

    public void saveTypeSort(String  data, Response.Listener listener, Response.ErrorListener errorListener) throws JSONException {
        Map<String, String> params = new HashMap<>();
        params.put("seq", data);
        addRequest(WebManager.URL_MODIFY_TYPE_SORT, params, listener, errorListener);
    }

    public void addMProductTypeByJson(MProductType mProductType, Response.Listener listener,
                                      Response.ErrorListener errorListener) throws JSONException{
        addRequest(WebManager.URL_ADD_MPRODUCT_TYPE, new JSONObject(new Gson().toJson(mProductType)), listener, errorListener);
    }

    public void updateMProductType(MProductType mProductType, Response.Listener listener,
                                   Response.ErrorListener errorListener) throws JSONException{
        addRequest(WebManager.URL_UPDATE_MPRODUCT_TYPE, new JSONObject(new Gson().toJson(mProductType)), listener, errorListener);
    }

    public void deleteMProductType(MProductType mProductType, Response.Listener listener,
                                   Response.ErrorListener errorListener) throws JSONException{
        addRequest(WebManager.URL_DELETE_MPRODUCT_TYPE, new JSONObject(new Gson().toJson(mProductType)), listener, errorListener);
    }

    public void getMProduct(int typeId, int pageIndex, int status,Response.Listener listener,
                            Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("typeId", typeId+"");
        params.put("pageIndex", pageIndex+"");
        params.put("status", status + "");
        addRequest(WebManager.URL_GET_MPRODUCT, params, listener, errorListener);
    }

    public void getMProduct(MProductPage mProductPage, Response.Listener listener,
                            Response.ErrorListener errorListener) throws JSONException{
        addRequest(WebManager.URL_GET_MPRODUCT_P, new JSONObject(new Gson().toJson(mProductPage)), listener, errorListener);
    }

    public void addMProductByJson(MProduct mProduct, Response.Listener listener,
                                  Response.ErrorListener errorListener) throws JSONException{
        addRequest(WebManager.URL_ADD_MPRODUCT, new JSONObject(new Gson().toJson(mProduct)), listener, errorListener);
    }

    public void updateMProduct(MProduct mProduct, Response.Listener listener,
                                  Response.ErrorListener errorListener) throws JSONException{
        addRequest(WebManager.URL_UPDATE_MPRODUCT, new JSONObject(new Gson().toJson(mProduct)), listener, errorListener);
    }

    public void deleteMProduct(MProduct mProduct, Response.Listener listener,
                               Response.ErrorListener errorListener) throws JSONException{
        addRequest(WebManager.URL_DELETE_MPRODUCT, new JSONObject(new Gson().toJson(mProduct)), listener, errorListener);
    }

    public void getMsgList(String token, Integer receiverId, Integer currentPage,
                                 Response.Listener listener, Response.ErrorListener errorListener) throws JSONException {
        Map<String,String>params=new HashMap<>();
        params.put("token",token);
        params.put("receiverId",receiverId+"");
        params.put("currentPage",currentPage+"");
        addRequest(WebManager.URL_GET_MSG_LIST, params, listener, errorListener);
    }

    /**
     * The id list is sent as its List.toString form, so [3, 7] becomes "[3, 7]", which
     * encodeParameters turns into %5B3%2C+7%5D in the body.
     */
    public void deleteMsgs(String token, Integer receiverId, List<Integer> delete_lists,
                                   Response.Listener listener, Response.ErrorListener errorListener) throws JSONException {
        Map<String,String>params=new HashMap<>();
        params.put("token",token);
        params.put("receiverId",receiverId+"");
        params.put("ids",delete_lists+"");
        addRequest(WebManager.URL_GET_MSG_DELETE, params, listener, errorListener);
    }

    public void readMsg(String token, Integer receiverId, Integer id, Response.Listener listener, Response.ErrorListener errorListener) throws JSONException {
        Map<String,String>params=new HashMap<>();
        params.put("token",token);
        params.put("receiverId",receiverId+"");
        params.put("id",id+"");
        addRequest(WebManager.URL_GET_MSG_READ, params, listener, errorListener);
    }

    public void getLable(int serviceTypeId, Response.Listener listener, Response.ErrorListener errorListener) throws JSONException{
        Map<String, String> params = new HashMap<>();
        params.put("serviceTypeId", serviceTypeId + "");
        addRequest(WebManager.URL_GET_LABLE, params, listener, errorListener);
    }

    /**
     * Takes a caller-built map, unlike the two order methods below, which build theirs from
     * arguments.
     */
    public void getOrderByBusinessId( Map<String,String> map, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) throws JSONException{
        addRequest(URL_GET_ORDER_BY_BUSID,map,listener,errorListener);
    }
    /**
     * A null user_id, businessId or shopId becomes the text null, but phone, token, orderId and
     * cUserPhone go in unchanged and must be non-null, because encodeParameters encodes every
     * value.
     */
    public void getOrderBySure(String cUserPhone, Integer user_id, String phone, String token, String businessId, String orderId, Integer shopId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) throws JSONException {
        Map<String, String> params = new HashMap<>();
        params.put("userId", user_id + "");
        params.put("phone", phone);
        params.put("token", token);
        params.put("businessId", businessId + "");
        params.put("orderId", orderId);
        params.put("cUserPhone",cUserPhone);
        params.put("shopId", shopId+"");
        addRequest(URL_GET_ORDER_BY_CONTRL, params, listener, errorListener);
    }

    /**
     * Same fields as getOrderBySure plus cancelReason, without shopId, sent to the order-status
     * endpoint instead of the handle endpoint.
     */
    public void getOrderByWuXiao( String cUserPhone,String cancelReason,Integer user_id, String phone, String token, String businessId, String orderId,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) throws JSONException{
        Map<String,String> params=new HashMap<>();
        params.put("userId",user_id+"");
        params.put("phone",phone);
        params.put("token",token);
        params.put("businessId",businessId+"");
        params.put("orderId",orderId);
        params.put("cancelReason",cancelReason);
        params.put("cUserPhone",cUserPhone);
        addRequest(URL_GET_ORDER_BY_SET,params,listener,errorListener);
    }
    /**
     * Form-encoded POST with a session suffix: with token abc, URL_TONGJI becomes the base plus
     * getTodayOrders;jsessionid=abc.
     */
    private void addRequest(final String url, final Map<String, String> params,
                            Response.Listener listener, Response.ErrorListener errorListener) {
        // Only the URL without the suffix is logged.
        Log.d("url", url);
        // only the keys are logged, the values may hold tokens
        Log.d("data", params.keySet().toString());
        // MyApplication.mQueue must already exist before any request method runs, since each
        // variant adds to it directly.
        MyApplication.mQueue.add(
                new StringRequest(Request.Method.POST, url+";jsessionid="+token, listener,
                        errorListener) {
                    @Override
                    public byte[] getBody() throws com.android.volley.AuthFailureError {
                        // Replaces Volley's own body building with encodeParameters, using the
                        // request's parameter encoding, which is UTF-8 in Volley unless
                        // overridden.
                        return WebManager.this.encodeParameters(params, getParamsEncoding());
                    }

                    @Override
                    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                        // A new map is returned on each call, so androidApp is the only header
                        // this request sets.
                        Map<String, String> headers=new HashMap<String, String>();
                        headers.put("androidApp", "androidApp");
                        return headers;
                    }
                }
        );
    }

    /**
     * 登录
     */
    private void addRequestForLogin(final String url, final Map<String, String> params,
                            Response.Listener listener, Response.ErrorListener errorListener) {
        // Same as the map variant of addRequest except that the URL has no jsessionid suffix.
        Log.d("url", url);
        // only the keys are logged, the values may hold credentials
        Log.d("data", params.keySet().toString());
        MyApplication.mQueue.add(
                new StringRequest(Request.Method.POST, url, listener,
                        errorListener) {
                    @Override
                    public byte[] getBody() throws com.android.volley.AuthFailureError {
                        return WebManager.this.encodeParameters(params, getParamsEncoding());
                    }

                    @Override
                    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                        Map<String, String> headers=new HashMap<String, String>();
                        headers.put("androidApp", "androidApp");
                        return headers;
                    }
                }
        );
    }

    // 不带会话和请求头的请求
    private void addRequestBan(final String url, final Map<String, String> params,
                            Response.Listener listener, Response.ErrorListener errorListener) {
        Log.d("url", url);
        // Unlike the other form variants, this logs the full map, values included.
        Log.d("data", params.toString());
        // No getHeaders override here, so the androidApp header is not sent.
        MyApplication.mQueue.add(
                new StringRequest(Request.Method.POST, url, listener,
                        errorListener) {
                    @Override
                    public byte[] getBody() throws com.android.volley.AuthFailureError {
                        return WebManager.this.encodeParameters(params, getParamsEncoding());
                    }
                }
        );
    }

    /**
     * Volley's JsonObjectRequest uses POST when the body object is non-null, sends it as JSON
     * text, and hands the reply to the listener as a JSONObject.
     */
    private void addRequest(final String url, final JSONObject jsonObject,
                            Response.Listener listener, Response.ErrorListener errorListener) {
        Log.d("url", url);
        Log.d("data", jsonObject.toString());
        // Gets the same session suffix and androidApp header as the form variant.
        MyApplication.mQueue.add(new JsonObjectRequest(url+";jsessionid="+token, jsonObject, listener, errorListener){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers=new HashMap<String, String>();
                headers.put("androidApp", "androidApp");
                return headers;
            }
        });
    }

    /**
     * This JSON array variant adds no session suffix and no androidApp header.
     */
    private void addRequest(final String url, final JSONArray jsonArray,
                            Response.Listener listener, Response.ErrorListener errorListener) {
        Log.d("url", url);
        Log.d("data", jsonArray.toString());
        MyApplication.mQueue.add(new JsonArrayRequest(url, listener, errorListener){
            @Override
            public byte[] getBody() {
                // Uses String.getBytes without an argument, so the text is encoded in the
                // platform's default charset.
                return jsonArray.toString().getBytes();
            }
        });
    }

    /**
     * Reads the fields declared on the object's own runtime class, not its superclasses, into a
     * map of name to toString value; an object with name a and count null yields just name=a.
     */
    private HashMap<String, String> object2Map(Object o) {
        HashMap<String, String> map = new HashMap<>();
        // 获取f对象对应类中的所有属性域
        Field[] fields = o.getClass().getDeclaredFields();
        for (int i = 0, len = fields.length; i < len; i++) {
            // 对于每个属性，获取属性名
            fields[i].setAccessible(true);
            try {
                // Null fields are skipped, so the map never holds null values.
                if (fields[i].get(o) != null) {
                    map.put(fields[i].getName(), fields[i].get(o).toString());
                }
                // Access is switched off again only when get succeeds; if it throws, the catch
                // prints the trace and the loop moves on to the next field.
                fields[i].setAccessible(false);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Builds key=value pairs joined and ended by an ampersand, so a map holding a=1 and b=x y
     * gives a=1&b=x+y& with a trailing ampersand; pair order follows the map's iteration order.
     */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // URLEncoder.encode throws NullPointerException on null, so every key and value
                // must be non-null.
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            // After encoding, the text is plain ASCII, so the final conversion to bytes gives the
            // same bytes whichever supported encoding is named.
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // An unsupported encoding name becomes an unchecked RuntimeException, so getBody
            // callers never see the checked exception.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }
}
