/*
 * Shows a merchant's products that were taken off sale for one typeId, in a pull-to-refresh list
 * fed by WebManager into the shared products list that the adapter draws from. Pull-down reloads
 * page 1 and replaces the list, while pull-up appends the next page. Each row's button opens a
 * popup whose two actions, restore and delete, each ask for confirmation in a BottomDialog, call
 * the server and drop the row only after a success code. Rows are styled by the serviceTypeId
 * extra, and the add, edit and sort screens return results that onActivityResult folds back into
 * products. Leaving by the back key or by back(View) sets result code 4 for the caller.
 */
package com.zalratix.jmg.merchant;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalratix.jmg.merchant.bean.MProduct;
import com.zalratix.jmg.merchant.bean.http.HttpListResponse;
import com.zalratix.jmg.merchant.bean.http.HttpSimpleResponse;
import com.zalratix.jmg.merchant.common.Commons;
import com.zalratix.jmg.merchant.common.Constants;
import com.zalratix.jmg.merchant.web.WebManager;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;

/**
 * Also serves as the click listener for the popup's two buttons, dispatching by view id in
 * onClick.
 */
public class ProductManagerXiaJiaActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult; TAG_ADD is also the result code the add screen
     * must return for its product to be appended.
     */
    private final static int TAG_ADD = 1;//添加
    private final static int TAG_EDIT = 2;//修改
    private final static int SORT = 3;//排序
    /**
     * The one list the adapter reads; loads, restores, deletes and returned results all change it
     * in place and then notify the adapter.
     */
    private ArrayList<MProduct> products = new ArrayList<>();
    private MyListViewAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * Set to true only just before a re-login, and passed to LoginActivity as the firstFlag extra.
     */
    private boolean firstFlag;
    /**
     * Next page for pull-up: page 1 comes from initData, which resets this to 2, and each loadMore
     * that brings a page adds one.
     */
    private int currentPage = 2;
    private TextView tagView;
    private View.OnClickListener deleteOnClickListener;
    /**
     * Shared by all rows; getView overwrites it with the holder of the row it is currently
     * binding.
     */
    ViewHolder holder;
    // 模拟数据随机挑册颜色
    int[] selectors = {R.drawable.corners_bg, R.drawable.corners_bg1, R.drawable.corners_bg2, R.drawable.corners_bg3};

    /**
     * Read from the intent in onCreate; 1, 2 and 4 pick the row styles in getView and 2 picks the
     * house editor in add, while the default 0 shows only name, sales, image and tags.
     */
    private int serviceTypeId;//服务类型id(用于区分显示样式)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the content view already exists when
        // BaseActivity's onCreate runs.
        setContentView(R.layout.activity_product_manager_xiajia);
        super.onCreate(savedInstanceState);

        findToolbarView();
        // 排序按钮
        TextView rightBtnTv = (TextView) findViewById(R.id.toolbar_right_btn);
        rightBtnTv.setText("排序");
        // The right toolbar button stays hidden; the sort screen is reached through save(View).
        rightBtnTv.setVisibility(View.GONE);
        initData();

        serviceTypeId = getIntent().getIntExtra("serviceTypeId", 0);
        listView = (PullToRefreshListView) findViewById(R.id.data_list_view);
        // 设置listView可拉查的模式
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // Both listeners end the pull indicator from their own reply handlers rather than here.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("", "ffffffffffff");
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("", "ffffffffffff1111");
                loadMore();
            }
        });
        if (products != null) {
            adapter = new MyListViewAdapter();
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap first closes an open popup; only with no popup open does it show the
                // cannot-edit message, so rows here never open an editor.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    showToast("下架产品不能编辑！");
                }
            }
        });
        setMyTitle1("下架列表");
        deleteOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getView stores the row position as this button's tag; it is parsed back to
                // anchor the popup and to choose the product the popup acts on.
                int position = Integer.parseInt(v.getTag().toString());
                popMenu(v, position);
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no view handled closes an open popup and is consumed, so it does nothing
        // else.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 弹出手机菜单
     */
    private void popMenu(View parent, int position) {
        View view = LinearLayout.inflate(ProductManagerXiaJiaActivity.this, R.layout.pop_more_menu, null);
        TextView del_btn = (TextView) view.findViewById(R.id.delete_btn);
        TextView edit_btn = (TextView) view.findViewById(R.id.edit_btn);
        // The edit button is relabelled as restore; both buttons carry the row position and send
        // their clicks to onClick.
        edit_btn.setText("恢复");
        del_btn.setText("删除");
        del_btn.setTag(position);
        edit_btn.setTag(position);
        edit_btn.setOnClickListener(this);
        del_btn.setOnClickListener(this);

        // Only one popup exists at a time: an earlier one is closed and dropped before the new one
        // is built.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        // The offsets place it 20 pixels left of and 50 pixels above the spot just below the row's
        // button.
        popupWindow.showAsDropDown(parent, -20, -50);
    }

    /**
     * Null until the first popMenu call; onClick dismisses it without a check, since only the
     * popup's buttons, which exist only after popMenu, reach onClick.
     */
    PopupWindow popupWindow;

    @Override
    public void onClick(final View v) {
        // edit_btn was relabelled as restore in popMenu, so it leads to xiaJia; the parsed tag is
        // the row position.
        switch (v.getId()) {
            case R.id.edit_btn:
                popupWindow.dismiss();
                xiaJia(Integer.parseInt(v.getTag().toString()));
                break;
            case R.id.delete_btn:
                popupWindow.dismiss();
                delete(Integer.parseInt(v.getTag().toString()));
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation, then reports the restore to the server. The row leaves the list only
     * when the server returns code 1; otherwise its message is shown.
     */
    private void xiaJia(final int index) {
        BottomDialog dialog = new BottomDialog(this);
        dialog.setContent("您确定要恢复吗？").setPosText("确定")
                .setPosListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        //修改
                        MProduct mProduct = products.get(index);
                        // The local product is marked -1 before the request is sent, whatever the
                        // reply turns out to be.
                        mProduct.setStatus(-1);
                        //保存到服务器
                        WebManager.getInstance(getApplicationContext()).modifyStatus(1, products.get(index).getId(), products.get(index).getTypeId(), new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {
                                // A reply that fails to parse as JSON only prints its stack trace;
                                // the row and the dialog stay.
                                try {
                                    HttpSimpleResponse simpleResponse = new HttpSimpleResponse(response.toString());
                                    if (simpleResponse.getResult().getCode() == Constants.CODE_SUCCESS) {
                                        // Removes by object, so a reload while the call ran cannot
                                        // take another row.
                                        products.remove(mProduct);
                                        refresh();
                                        popupWindow.dismiss();
                                        dialog.dismiss();
                                    } else {
                                        showToast(simpleResponse.getResult().getDesc());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, defaultErrorListener);
                    }
                });
        dialog.show();
    }

    /**
     * 删除
     */
    private void delete(final int index) {
        BottomDialog dialog = new BottomDialog(this);
        dialog.setContent("您确定要删除吗？").setPosText("确定")
                .setPosListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The whole product is passed to deleteMProduct; the outer try exists
                            // for the JSONException that this call can throw.
                            MProduct mProduct = products.get(index);
                            mProduct.setStatus(-1);
                            WebManager.getInstance(getApplicationContext()).deleteMProduct(products.get(index), new Response.Listener() {
                                @Override
                                public void onResponse(Object response) {
                                    try {
                                        HttpSimpleResponse simpleResponse = new HttpSimpleResponse(response.toString());
                                        // Only a success code changes anything; any other code
                                        // leaves the row and the dialog as they are and, unlike
                                        // xiaJia, shows no message.
                                        if (simpleResponse.getResult().getCode() == Constants.CODE_SUCCESS) {
                                            // remove(Object) reports whether the product was still
                                            // in the list; that result is only logged.
                                            boolean removed = products.remove(mProduct);
                                            Log.d("", removed ? "成功" : "失败");
                                            adapter.notifyDataSetChanged();
                                            popupWindow.dismiss();
                                            dialog.dismiss();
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

    // 上翻页
    void loadMore() {
        // The page is advanced only once it has come back, so the first pull-up asks for page 2,
        // the next for page 3, and a pull that failed asks for the same page again.
        WebManager.getInstance(getApplicationContext()).getMProduct(getIntent().getIntExtra("typeId", 0), currentPage, 2, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    HttpListResponse httpListResponse = new HttpListResponse(response.toString());
                    if (httpListResponse.getResult().getCode() == Constants.CODE_SUCCESS) {
                        ArrayList<MProduct> page = new Gson().fromJson(httpListResponse.getData().toString(), new TypeToken<ArrayList<MProduct>>() {
                        }.getType());
                        // If Gson yields null for the data, neither the page counter nor the list
                        // changes, but the indicator is still ended below.
                        if (page != null) {
                            currentPage++;
                            products.addAll(page);
                            refresh();
                        }
                    } else {
                        // The login code and the two literal codes all send the user to
                        // LoginActivity with both flags set and close this screen; any other
                        // failure code is dropped without a message.
                        if (httpListResponse.getResult().getCode() == Constants.CODE_LOGIN_RE || httpListResponse.getResult().getCode() == 666 || httpListResponse.getResult().getCode() == 555) {
                            //跳转到登录页重新登录
                            firstFlag = true;
                            Intent mIntent = new Intent(ProductManagerXiaJiaActivity.this, LoginActivity.class);
                            mIntent.putExtra("firstFlag", firstFlag);
                            mIntent.putExtra("myFlags", true);
                            startActivity(mIntent);
                            finish();
                            Toast.makeText(getApplicationContext(), "请重新登录！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try for success, failure codes and JSON errors alike, so the
                // indicator ends on each of those replies.
                listView.onRefreshComplete();
            }
        }, defaultErrorListener);
    }

    void initData() {
        // Reset before the request is sent, so after pages 1 to 3 were shown, a pull-down followed
        // by a pull-up fetches page 1 and then page 2.
        currentPage = 2;
        // Always page 1; on success the reply replaces the whole list instead of adding to it.
        WebManager.getInstance(getApplicationContext()).getMProduct(getIntent().getIntExtra("typeId", 0), 1, 2, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    HttpListResponse httpListResponse = new HttpListResponse(response.toString());
                    if (httpListResponse.getResult().getCode() == Constants.CODE_SUCCESS) {
                        ArrayList<MProduct> page = new Gson().fromJson(httpListResponse.getData().toString(), new TypeToken<ArrayList<MProduct>>() {
                        }.getType());
                        if (page != null) {
                            // clear followed by addAll keeps the same list object the adapter
                            // reads, so refresh only has to notify it.
                            products.clear();
                            products.addAll(page);
                            refresh();
                        }
                    } else {
                        if (httpListResponse.getResult().getCode() == Constants.CODE_LOGIN_RE || httpListResponse.getResult().getCode() == 666 || httpListResponse.getResult().getCode() == 555) {
                            //跳转到登录页重新登录
                            firstFlag = true;
                            Intent mIntent = new Intent(ProductManagerXiaJiaActivity.this, LoginActivity.class);
                            mIntent.putExtra("firstFlag", firstFlag);
                            mIntent.putExtra("myFlags", true);
                            startActivity(mIntent);
                            finish();
                            Toast.makeText(getApplicationContext(), "请重新登录！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    Log.e("", "AAAAAAAAAA" + e);
                    e.printStackTrace();
                    Log.e("", "AAAAAAAAAA" + e);
                }
                listView.onRefreshComplete();
            }
        }, defaultErrorListener);
    }

    @Override
    public void back(View v) {
        // The caller receives result code 4; it is set before super.back runs.
        setResult(4);
        super.back(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back key-down sets result 4 and is consumed, and onKeyUp then finishes; repeated
        // key-downs from a held key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {//实现返回键功能
            setResult(4);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Also ends the pull indicator, as the load listeners do for replies that bring no page.
     */
    private void refresh() {
        if (products != null) {
            // Creates the adapter on first use; otherwise it redraws from products.
            if (adapter == null) {
                adapter = new MyListViewAdapter();
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            listView.onRefreshComplete();
        }
    }

    /**
     * Row views looked up once for each inflated row and kept as that row's tag, so recycled rows
     * skip findViewById.
     */
    private static class ViewHolder {
        TextView name_tv;

        TextView desc_tv,house_size,bed_size;

        TextView price_tv;
        ImageButton del_btn;
        ImageView pic_iv;
        LinearLayout lable_add;
    }
    /**
     * Builds a new tag view in tagView each time; its height of 50 is in pixels, while its text
     * size of 12 is in sp.
     */
    private void initTagView() {
        tagView = new TextView(this);//实例化TextView
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                50);
        // The margin is in pixels too; 5 on the left spaces the tags apart.
        params.setMargins(5, 0, 0, 0);
        tagView.setLayoutParams(params);
        /*设置文本大小 */
        tagView.setTextSize(12);
        tagView.setGravity(Gravity.CENTER);
    }

    class MyListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows products directly, so each change to the list needs a
            // notifyDataSetChanged to show.
            return products.size();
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
            holder=new ViewHolder();
            // A recycled row brings its holder back from its tag; a new row is inflated and its
            // views are looked up once.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LinearLayout.inflate(ProductManagerXiaJiaActivity.this, R.layout.item_product_list, null);

                holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
                holder.desc_tv = (TextView) convertView.findViewById(R.id.desc_tv);
                holder.house_size = (TextView) convertView.findViewById(R.id.house_size);
                holder.bed_size = (TextView) convertView.findViewById(R.id.bed_size);
                holder.price_tv = (TextView) convertView.findViewById(R.id.price_tv);
                holder.del_btn = (ImageButton) convertView.findViewById(R.id.delete_btn);
                holder.pic_iv = (ImageView) convertView.findViewById(R.id.pic_iv);
                holder.lable_add = (LinearLayout) convertView.findViewById(R.id.show_tag_ll);

                // The row button is forced visible because it opens the restore and delete popup.
                holder.del_btn.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            }
            // 清空之前的标签内容，防止出现内容叠加
            holder.lable_add.removeAllViews();
            holder.name_tv.setText(products.get(position).getName());
            // A missing sales count shows as 0, giving "月售 0 单".
            Integer monthSales=products.get(position).getMonthSales()==null?0:products.get(position).getMonthSales();
            holder.desc_tv.setText("月售 "+monthSales+" 单");
            // Type 1 shows a struck-through retail price plus price per spec; a price of 20 with
            // spec 份 reads "20/份".
            if(serviceTypeId==1){
                holder.house_size.setVisibility(View.VISIBLE);
                holder.house_size.setText("门市价："+products.get(position).getRetailPrice());
                holder.house_size.setTextSize(13);
                holder.house_size.getPaint().setFlags( Paint.STRIKE_THRU_TEXT_FLAG);
                holder.price_tv.setText(products.get(position).getPrice()+"/"+products.get(position).getSpec());
            }
            else if(serviceTypeId==2){
                holder.house_size.setVisibility(View.VISIBLE);
                holder.bed_size.setVisibility(View.VISIBLE);
                // 根据床位大小返回给服务器的值转为相应的文字
                if(String.valueOf(products.get(position).getBedArea()) != null || "".equals(products.get(position).getBedArea().toString())){
                    // String.valueOf never returns null, so the test above holds for every row and
                    // the bed text is always set: null gives 小床, a value containing * gets m
                    // appended ("2*1.8" gives "2*1.8m"), 1.8 gives 大床, 1.5 gives 小床, and text that
                    // fails to parse falls to the catch and 小床.
                    String bedAreaSize=products.get(position).getBedArea();
                    try {
                        if(bedAreaSize==null){
                            holder.bed_size.setText("小床");
                        }else{
                            if(bedAreaSize.contains("*")) {
                                holder.bed_size.setText(products.get(position).getBedArea() + "m");
                            }else{
                                if(Double.parseDouble(products.get(position).getBedArea()+"")>=1.7){
                                    holder.bed_size.setText("大床");
                                }else if(Double.parseDouble(products.get(position).getBedArea()+"")<1.7){
                                    holder.bed_size.setText("小床");
                                }else{
                                    holder.bed_size.setText(products.get(position).getBedArea() + "m");
                                }
                            }
                        }
                    }catch (Exception e){
                        holder.bed_size.setText("小床");
                    }
                }
                try{
                    // A null or empty room area shows as 面积0m², while "30" shows as 面积30m².
                    if(products.get(position).getRoomArea()!=null&&!products.get(position).getRoomArea().equals("")){
                        holder.house_size.setText("面积"+products.get(position).getRoomArea()+"m²");
                    }else{
                        holder.house_size.setText("面积"+"0m²");
                    }
                }catch(Exception e){
                    holder.house_size.setText("");
                }
                holder.price_tv.setText(products.get(position).getPrice()+"/间");
            }
            else if(serviceTypeId==4){
                // Type 4 matches type 1 except that the price has no spec after it.
                holder.house_size.setVisibility(View.VISIBLE);
                holder.house_size.setText("门市价："+products.get(position).getRetailPrice());
                holder.house_size.setTextSize(13);
                holder.house_size.getPaint().setFlags( Paint.STRIKE_THRU_TEXT_FLAG);
                holder.price_tv.setText(products.get(position).getPrice()+"");
            }
            // The position tag is set again on every bind, since a recycled row may have shown
            // another product.
            holder.del_btn.setTag(position);
            if (products.get(position).getImageUrl() != null) {
                ImageLoader.getInstance().displayImage("http://shop.example:8088/app/img/m?i=" + products.get(position).getImageUrl(), holder.pic_iv, MyApplication.options);
            } else {
                String drawableUrl = "drawable://" + R.drawable.ic_error;
                ImageLoader.getInstance().displayImage(drawableUrl, holder.pic_iv, MyApplication.options);
            }
            //显示标签（最多3个）
            for (int i = 0; i < products.get(position).getTagList().size(); i++) {
                int k = (int) (Math.random() * 4);
                initTagView();
                tagView.setText("  " + products.get(position).getTagList().get(i).getName() + "  ");
                if(products.get(position).getTagList().size()!=0){
                    // mutate() keeps each tag's border colour to its own drawable.
                    GradientDrawable myGrad = (GradientDrawable)getApplicationContext().getResources().getDrawable(R.drawable.shape_edit_white_bg_normal).mutate();
                    myGrad.setColor (Color.parseColor("#ffffffff"));
                    // The stored colour becomes a colour as in the editors: 0xff3366cc is
                    // "#ff3366cc" and 0xff00, without an alpha byte, "#00ff00".
                    int color = Commons.tagColor(products.get(position).getTagList().get(i).getMobileBackgroundColor());
                    // The stroke is 1 pixel wide, and the same colour is used for the border and
                    // the text over a white fill.
                    myGrad.setStroke(1, color);
                    tagView.setBackground(myGrad);
                    tagView.setTextColor(color);
                } else {
                    tagView.setBackgroundResource(R.drawable.shape_white_rect);
                    tagView.setTextColor(selectors[k]);
                }
                // tagView is a new view on each pass, so each tag gets its own child.
                holder.lable_add.addView(tagView);
                // With five tags, indices 0, 1 and 2 are added and the loop stops.
                if (i == 2) {
                    break;
                }
            }
            // All row buttons share one listener, which reads the position from the tag set above.
            holder.del_btn.setOnClickListener(deleteOnClickListener);
            return convertView;
        }
    }

    public void add(View view) {
        Intent intent;
        // Type 2 products go to HouseEditActivity and all others to ProductEditActivity; shop id,
        // typeId and service type are passed on.
        if (serviceTypeId == 2)
            intent = new Intent(getApplicationContext(), HouseEditActivity.class);
        else
            intent = new Intent(getApplicationContext(), ProductEditActivity.class);
        intent.putExtra("mShopId", getIntent().getIntExtra("mShopId", 0));
        intent.putExtra("typeId", getIntent().getIntExtra("typeId", 0));
        intent.putExtra("serviceTypeId", serviceTypeId);
        startActivityForResult(intent, TAG_ADD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The new product returned in the extras is appended at the end of the list, not reloaded
        // from the server.
        if (requestCode == TAG_ADD && resultCode == TAG_ADD) {
            MProduct mProduct = (MProduct) data.getExtras().get("data");
            products.add(mProduct);
            adapter.notifyDataSetChanged();
        } else if (requestCode == TAG_EDIT && resultCode == 1) {
            MProduct mProduct = (MProduct) data.getExtras().get("data");
            // A missing index extra reads as -1 and the result is ignored; otherwise the product
            // at that position is swapped for the returned one.
            int index = data.getIntExtra("index", -1);
            if (index != -1) {
                products.remove(index);
                products.add(index, mProduct);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == SORT) {
            if (resultCode == RESULT_OK) {
                //排序
                products.clear();
                products.addAll((Collection)data.getExtras().get("data"));
                adapter.notifyDataSetChanged();

                //上传排序数据
                uploadSort();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Finishing on key-up completes the back press whose key-down onKeyDown consumed after
        // setting result 4.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    public void save(View v) {
        //排序
        sort();
    }

    /**
     * 排序
     */
    private void sort() {
        Intent intent = new Intent(this, SortActivity.class);
        Bundle bundle = new Bundle();
        // products goes in as Serializable, so each MProduct in it must be serializable for the
        // extras to be written.
        bundle.putSerializable("data", products);
        intent.putExtras(bundle);
        startActivityForResult(intent, SORT);
    }

    /**
     * 上传排序数据（暂未实现）
     */
    private void uploadSort() {
        System.out.print("2222");
    }
}
