/*
 * Lists a shop's product types for one service type, loaded from the server into a pull-to-refresh
 * list, and sends each action to another screen or request. Tapping a row opens
 * ProductManagerActivity for that type. A row's more button opens a popup whose delete and edit
 * entries come back to onClick, with the row index as their tag. Add and edit open
 * ProductTypeEditActivity for a result, and sorting opens SortActivity. onActivityResult merges
 * each result into productTypes, which the adapter reads directly, and a new sort order is then
 * sent to the server. Replies with the re-login codes open LoginActivity and close this screen.
 */
package com.zalratix.jmg.merchant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalratix.jmg.merchant.bean.MProductType;
import com.zalratix.jmg.merchant.bean.http.HttpListResponse;
import com.zalratix.jmg.merchant.bean.http.HttpSimpleResponse;
import com.zalratix.jmg.merchant.common.Constants;
import com.zalratix.jmg.merchant.web.WebManager;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;

public class ProductTypeManagerActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView listView;
    /**
     * Backing list for the adapter. It is only cleared and refilled, never reassigned, so the
     * adapter keeps reading the current contents.
     */
    private ArrayList<MProductType> productTypes = new ArrayList<>();
    private MyListViewAdapter adapter;
    private int shopId;
    private int serviceTypeId;
    private String token;
    /**
     * Row menu currently shown, if any. Taps on the list or the screen close it before doing
     * anything else.
     */
    PopupWindow popupWindow;
    /**
     * Set true just before each redirect to LoginActivity and passed along as an extra.
     */
    private boolean firstFlag;
    /**
     * Shared by every row's more button. The button's tag carries the row position set in getView.
     */
    private View.OnClickListener moreOnClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_product_manager_bg);
        super.onCreate(savedInstanceState);
        findToolbarView();
        TextView rightBtnText = (TextView) findViewById(R.id.toolbar_right_btn);
        rightBtnText.setText("排序");
        rightBtnText.setVisibility(View.VISIBLE);
        listView = (PullToRefreshListView) findViewById(R.id.data_list_view);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });
        shopId = getIntent().getIntExtra("mShopId", 0);
        // Read under the key mServiceTypeId, but passed on to other screens under serviceTypeId.
        serviceTypeId = getIntent().getIntExtra("mServiceTypeId", 0);
        token = getIntent().getStringExtra("token");
        setTitleByServiceType(serviceTypeId);
        // The first load runs right away; later loads come from pulling the list.
        initData();
        ((TextView) findViewById(R.id.add_btn)).setText("添加分类");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An open popup takes the tap, so a tap meant to close it doesn't also open the
                // product screen.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    Intent intent = new Intent(getApplicationContext(), ProductManagerActivity.class);
                    intent.putExtra("serviceTypeId", serviceTypeId);
                    intent.putExtra("mShopId", shopId);
                    // Positions count a header row ahead of the data in the pull-to-refresh list,
                    // so list position 1 is productTypes index 0.
                    intent.putExtra("typeId",productTypes.get(position-1).getId());
                    intent.putExtra("typeName",productTypes.get(position-1).getName());
                    startActivity(intent);
                }
            }
        });
        moreOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = Integer.parseInt(v.getTag().toString());
                popMenu(v, i);
            }
        };
    }


    //根据服务类型分类管理
    void setTitleByServiceType(int serviceType){
        switch (serviceType){
            case 1:
                setMyTitle("菜品管理");
                break;
            case 2:
                setMyTitle("房间管理");
                break;
            case 4:
                setMyTitle("票务管理");
                break;

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // While the row menu is open, a touch on the activity only closes it and is reported as
        // handled.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            result = true;
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    private void popMenu(View view, int i) {
        View menu_view = LinearLayout.inflate(this, R.layout.pop_more_menu, null);
        TextView del_btn = (TextView) menu_view.findViewById(R.id.delete_btn);
        TextView edit_btn = (TextView) menu_view.findViewById(R.id.edit_btn);
        del_btn.setText("删除");
        // Both entries carry the row index, which onClick parses back from the tag.
        del_btn.setTag(i);
        edit_btn.setTag(i);
        del_btn.setOnClickListener(this);
        edit_btn.setOnClickListener(this);
        // Only one menu stays open, because any previous one is closed before the new one is
        // built.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(menu_view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        // Shown below the more button, shifted 20 pixels left and 50 pixels up.
        popupWindow.showAsDropDown(view, -20, -50);
    }

    private void delete(final int index) {
        final BottomDialog dialog = new BottomDialog(this);
        dialog.setContent("您确定要删除吗？")
                .setPosText("确定")
                .setPosListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // The row is looked up when the user confirms, using the index
                            // captured when the menu opened.
                            MProductType mProductType = productTypes.get(index);
                            mProductType.setStatus(-1);
                            WebManager.getInstance(getApplicationContext()).deleteMProductType(productTypes.get(index), new Response.Listener() {
                                @Override
                                public void onResponse(Object jsonObject) {
                                    try {
                                        HttpSimpleResponse response = new HttpSimpleResponse(jsonObject.toString());
                                        // On codes other than success or re-login, the
                                        // confirmation dialog stays open.
                                        if (response.getResult().getCode() == Constants.CODE_SUCCESS) {
                                            // By object, so a reload while the call ran cannot
                                            // take another row.
                                            productTypes.remove(mProductType);
                                            adapter.notifyDataSetChanged();
                                            dialog.dismiss();
                                        }else if(response.getResult().getCode()==555||response.getResult().getCode()==Constants.CODE_LOGIN_RE||response.getResult().getCode()==666){
                                            firstFlag=true;
                                            Intent mIntent = new Intent(ProductTypeManagerActivity.this,LoginActivity.class);
                                            mIntent.putExtra("firstFlag",firstFlag);
                                            mIntent.putExtra("myFlags",true);
                                            startActivity(mIntent);
                                            finish();
                                            Toast.makeText(getApplicationContext(),"请重新登录！",Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, defaultErrorListener);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        dialog.show();
    }

    private void edit(int index) {
        Intent intent;
        if (serviceTypeId == 2) {
            intent = new Intent(this, ProductTypeEditActivity.class);
        } else {
            intent = new Intent(this, ProductTypeEditActivity.class);
        }
        Bundle bundle = new Bundle();
        // A non-negative index tells the edit screen to update. The row object goes as the "data"
        // extra, and request code 2 routes the result back so that row is replaced.
        intent.putExtra("index", index);
        intent.putExtra("serviceTypeId",serviceTypeId);
        bundle.putSerializable("data", productTypes.get(index));
        intent.putExtras(bundle);
        startActivityForResult(intent, 2);

    }

    /**
     * Fetches the list for shopId and serviceTypeId with the token. It replaces productTypes only
     * when the reply parses into a non-null list.
     */
    private void initData() {
        WebManager.getInstance(getApplicationContext()).getMProductType(shopId, serviceTypeId, token,new Response.Listener() {

            @Override
            public void onResponse(Object jsonObject) {
                try {
                    HttpListResponse response = new HttpListResponse(jsonObject.toString());
                    if (response.getResult().getCode() == Constants.CODE_SUCCESS) {
                        if(response.getData()!=null){
                            Gson gson = new Gson();
                            ArrayList<MProductType> data = gson.fromJson(response.getData().toString(), new TypeToken<ArrayList<MProductType>>() {
                            }.getType());
                            if (data != null) {
                                // Clearing and refilling keeps the adapter bound to the same list
                                // object.
                                productTypes.clear();
                                productTypes.addAll(data);
                                refresh();
                            }
                        }else {
                            // A success code without data counts as a server error, and the
                            // current rows stay as they were.
                            showToast("server error");
                            Log.d("server_error", jsonObject.toString());
                        }
                    }else if (response.getResult().getCode() == 555 || response.getResult().getCode() == Constants.CODE_LOGIN_RE ||response.getResult().getCode() == 666) {
                        firstFlag = true;
                        Intent mIntent = new Intent(ProductTypeManagerActivity.this, LoginActivity.class);
                        mIntent.putExtra("firstFlag", firstFlag);
                        mIntent.putExtra("myFlags", true);
                        startActivity(mIntent);
                        finish();
                        Toast.makeText(getApplicationContext(), "请重新登录！", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    showToast("server error");
                    e.printStackTrace();
                }
                // Ends the pull indicator also for replies that bring no list.
                listView.onRefreshComplete();
            }
        }, defaultErrorListener);
    }

    /**
     * Creates and attaches the adapter on the first call and only notifies it afterwards; either
     * way it ends the pull indicator.
     */
    private void refresh() {
        if (productTypes != null) {
            if (adapter == null) {
                adapter = new MyListViewAdapter();
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.delete_btn:
                // The tag was set to the Integer row index in popMenu; toString and parseInt turn
                // it back into an int.
                delete(Integer.parseInt(v.getTag().toString()));
                popupWindow.dismiss();
                break;
            case R.id.edit_btn:
                edit(Integer.parseInt(v.getTag().toString()));
                popupWindow.dismiss();
                break;
        }
    }

    public void add(View view) {
        Intent intent;
        if (serviceTypeId == 2) {
            intent = new Intent(this, ProductTypeEditActivity.class);
        } else {
            intent = new Intent(this, ProductTypeEditActivity.class);
        }
        // No index extra is sent, so the edit screen reads -1 and creates a new type. Request code
        // 1 then appends the saved copy.
        intent.putExtra("serviceTypeId",serviceTypeId);
        intent.putExtra("mShopId",shopId);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edit screen passes the server's code through as its result, and only a result of 1
        // changes the list; any other code leaves the rows as they are.
        if (requestCode == 1 && resultCode == 1) {
            productTypes.add((MProductType) data.getExtras().get("data"));
            refresh();
        } else if (requestCode == 2 && resultCode == 1) {
            MProductType productType = (MProductType) data.getExtras().get("data");
            int index = data.getIntExtra("index", -1);
            if (index != -1) {
                // Removing and then inserting at the same index replaces the row. For example,
                // editing index 2 of 5 rows leaves 5 rows with the saved copy at index 2.
                productTypes.remove(index);
                productTypes.add(index, productType);
                refresh();
            }

        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // SortActivity returns the whole list in its new order. That list replaces the rows,
            // and the order is then sent to the server.
            productTypes.clear();
            productTypes.addAll((Collection<? extends MProductType>) data.getExtras().get("data"));
            refresh();
            uploadSort();
        }
    }

    public void save(View view) {

        sort();
    }

    private void sort() {
        Intent intent = new Intent(this, SortActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", productTypes);
        intent.putExtras(bundle);
        startActivityForResult(intent, 3);

    }

    private void uploadSort(){
        sendSortOrder();
    }

    /**
     * 上传排序列表
     */
    private void sendSortOrder() {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            // Each type adds its id and new position, ending with a tilde: ids 7 and 3 give
            // "7,0~3,1~". An empty list sends an empty string.
            int len = productTypes.size();
            for(int i = 0;i<len;i++){
                stringBuilder.append(productTypes.get(i).getId());
                stringBuilder.append(",");
                stringBuilder.append(i);
                stringBuilder.append("~");
            }
            // The reply is ignored, so the screen keeps the new order whether or not the server
            // stores it.
            WebManager.getInstance(getApplicationContext()).saveTypeSort(stringBuilder.toString(), new Response.Listener() {
                @Override
                public void onResponse(Object jsonObject) {
                }
            }, defaultErrorListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    class MyListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return productTypes.size();
        }

        /**
         * The adapter returns no item and an id of 0; click handlers read productTypes directly
         * instead.
         */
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
            // A new holder is made on every call, but it is replaced by the recycled row's holder
            // when convertView is reused.
            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LinearLayout.inflate(ProductTypeManagerActivity.this, R.layout.item_product_type_list, null);
                holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
                holder.desc_tv = (TextView) convertView.findViewById(R.id.desc_tv);
                holder.more_ib = (ImageButton) convertView.findViewById(R.id.more_btn);
                convertView.setTag(holder);
            }
            holder.name_tv.setText(productTypes.get(position).getName());
            holder.desc_tv.setText(productTypes.get(position).getDescription());
            // The tag is set on every bind because a recycled row may now show a different
            // position.
            holder.more_ib.setTag(position);
            holder.more_ib.setOnClickListener(moreOnClickListener);
            return convertView;
        }

        class ViewHolder {
            TextView name_tv;
            TextView desc_tv;
            ImageButton more_ib;

        }
    }


}
