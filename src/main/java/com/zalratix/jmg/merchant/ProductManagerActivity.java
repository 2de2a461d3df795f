/*
 * Shows one product type of a merchant in a pull-to-refresh list and lets the merchant add, edit,
 * reorder and take products off sale. initData loads page 1 into the shared products list,
 * loadMore appends the page named by currentPage, and both call refresh, which redraws the list
 * through MyListViewAdapter. Row taps and the add button open an editor chosen by serviceTypeId
 * (1, 2 or 4). onActivityResult merges what the editors, the sort screen and the off-sale screen
 * return, keyed by request codes 1 to 4. A row's delete button leads to a popup menu, then a
 * confirmation dialog, then a server call, and each returning result also starts a timed chain of
 * list re-renders in the handler.
 */
package com.zalratix.jmg.merchant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class ProductManagerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The one list behind the adapter. initData replaces its contents, loadMore and add results
     * append to it, the off-sale flow removes from it, and a sort result replaces it in the new
     * order. It is also passed whole to SortActivity as the "data" extra.
     */
    private ArrayList<MProduct> products = new ArrayList<MProduct>();
    private PullToRefreshListView listView;
    private MyListViewAdapter adapter;
    private View.OnClickListener deleteOnClickListener;
    ViewHolder holder;
    /**
     * Holds at most one menu popup at a time. popMenu dismisses the old one before it builds a new
     * one, and a row tap or a touch on the activity while it shows only dismisses it.
     */
    PopupWindow popupWindow;
    private boolean firstFlag ;
    private int flagId ;
    /**
     * Next page that loadMore asks for. Page 1 always comes from initData, which resets this to 2.
     */
    private int currentPage = 2;

    private int serviceTypeId;
    /**
     * Gap in milliseconds between late handler runs. It grows by 3000 after each use and is never
     * reset.
     */
    private int refreshDelay = 1000;
    /**
     * Only ever incremented, so the maxRefreshes limit is shared by every result this activity
     * receives, not counted per result.
     */
    private int refreshCount = 0;
    private int maxRefreshes = 30;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist when BaseActivity's
        // onCreate runs.
        setContentView(R.layout.activity_product_manager);
        super.onCreate(savedInstanceState);
        findToolbarView();
        TextView rightBtnText = (TextView) this.findViewById(R.id.toolbar_right_btn);
        rightBtnText.setText("排序");
        rightBtnText.setVisibility(View.VISIBLE);
        // Emptying both image caches makes the rows load their pictures again instead of showing
        // cached copies.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        initData();
        // Defaults to 0 when the extra is missing. With 0, setAddButtonText leaves the button text
        // unchanged and no editor type matches.
        serviceTypeId = getIntent().getIntExtra("serviceTypeId", 0);
        setAddButtonText(serviceTypeId);
        listView = (PullToRefreshListView) findViewById(R.id.data_list_view);
        // BOTH enables both gestures: a pull down reloads page 1 through initData, and a pull up
        // appends the next page through loadMore.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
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
        if(products != null) {
            adapter = new MyListViewAdapter();
            listView.setAdapter(adapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap while the popup menu is open only closes the menu and opens no editor.
                if(popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return;
                }
                Intent intent = null;
                if (serviceTypeId == 1) {
                    intent = new Intent(getApplicationContext(), ProductEditActivity.class);
                } else if (serviceTypeId == 2) {
                    intent = new Intent(getApplicationContext(), HouseEditActivity.class);
                } else if (serviceTypeId ==4){
                    intent = new Intent(getApplicationContext(), TicketEditActivity.class);

                }
                Bundle b = new Bundle();
                // The click position is treated as one more than the index into products, so i-1
                // selects the tapped product. The editor returns this index so onActivityResult
                // can replace the same entry.
                intent.putExtra("index", i-1);
                b.putSerializable("data", products.get(i-1));
                intent.putExtras(b);
                intent.putExtra("serviceTypeId", serviceTypeId);
                intent.putExtra("flagId", flagId);
                startActivityForResult(intent, 2);
            }
        });
        // Reads typeName from the launching intent's extras, so this screen must be started with
        // extras.
        setMyTitle(getIntent().getExtras().getString("typeName"));
        // Chain for the row delete button: getView tags the button with the row position, this
        // listener parses it and opens the popup, popMenu copies the position onto the menu's
        // delete item, and onClick passes it to xiaJia.
        deleteOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = Integer.parseInt(v.getTag().toString());
                popMenu(v, index);
            }
        };
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the popup is showing, the touch only closes it and is consumed, so it goes no
        // further.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return super.onTouchEvent(event);
    }
    private void popMenu(View view, int index) {
        // The shared menu layout is reduced to its delete item by hiding the edit item and the
        // border between them.
        View menu_view = View.inflate(this, R.layout.pop_more_menu, null);

        TextView del_btn = (TextView) menu_view.findViewById(R.id.delete_btn);
        TextView edit_btn = (TextView) menu_view.findViewById(R.id.edit_btn);
        TextView border = (TextView) menu_view.findViewById(R.id.border);
        edit_btn.setVisibility(View.GONE);
        border.setVisibility(View.GONE);
        // The row index moves onto the menu item as a tag, because onClick reads it back from the
        // clicked view.
        del_btn.setTag(index);
        del_btn.setOnClickListener(this);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        popupWindow = new PopupWindow(menu_view, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // A non-focusable popup leaves the list able to take touches, which is how taps outside it
        // reach the dismiss code in onItemClick and onTouchEvent.
        popupWindow.setFocusable(false);
        // Offsets are in pixels, so the menu is shifted 20 left and 50 up from the button's
        // lower-left corner.
        popupWindow.showAsDropDown(view, -20, -50);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_btn: {
                // The tag holds the index set in popMenu. The popup is dismissed right away, and
                // the confirmation dialog in xiaJia does the rest.
                int index = Integer.parseInt(v.getTag().toString());
                xiaJia(index);
                popupWindow.dismiss();
                break;
            }
        }
    }
    /**
     * Labels the add button for dishes (1), rooms (2) or tickets (4). Any other type keeps the
     * label from the layout.
     */
    void setAddButtonText(int serviceType){
        switch (serviceType) {
            case 1:
                ((TextView) findViewById(R.id.add_btn)).setText("添加菜品");
                break;
            case 2:
                ((TextView) findViewById(R.id.add_btn)).setText("添加房间");
                break;
            case 4:
                ((TextView) findViewById(R.id.add_btn)).setText("添加票务");
                break;
        }
    }


    void loadMore() {
        // The counter moves on only once the page has come back, so a pull that failed asks for
        // the same page again.
                          WebManager.getInstance(getApplicationContext()).getMProduct(getIntent().getIntExtra("typeId", 0), currentPage,1, new Response.Listener() {
                              @Override
                              public void onResponse(Object o) {
                                  try {
                                      HttpListResponse response = new HttpListResponse(o.toString());
                                      if (response.getResult().getCode() == Constants.CODE_SUCCESS) {
                                          ArrayList<MProduct> ps = new Gson().fromJson(response.getData().toString(), new TypeToken<ArrayList<MProduct>>() {
                                          }.getType());
                                          // An empty but non-null page still advances currentPage,
                                          // so every later pull asks for a page further on.
                                          if (ps != null) {
                                              currentPage ++;
                                              products.addAll(ps);
                                              refresh();
                                          }
                                      }
                                  } catch (JSONException e) {
                                      e.printStackTrace();
                                  }
                                  // Runs for every server response, including failure codes and
                                  // JSON errors, so the pull indicator closes in those cases too.
                                  listView.onRefreshComplete();

                              }
                          }, defaultErrorListener);

    }

    /**
     * Fetches page 1 for the typeId extra and replaces the whole list with it. Pull-down, returns
     * from the editor (request 2) and returns from the off-sale screen (request 4) all come
     * through here.
     */
    void initData() {
        // Reset before the request, so a pull-up that follows a reload asks for page 2 even if
        // this reload later fails.
        currentPage = 2;
        WebManager.getInstance(getApplicationContext()).getMProduct(getIntent().getIntExtra("typeId", 0), 1,1, new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        try {
                            HttpListResponse response = new HttpListResponse(o.toString());
                            if (response.getResult().getCode() == Constants.CODE_SUCCESS) {
                                ArrayList<MProduct> ps = new Gson().fromJson(response.getData().toString(), new TypeToken<ArrayList<MProduct>>() {
                                }.getType());
                                if(ps != null) {
                                    // The list is cleared only after a good parse, so a failed
                                    // reload keeps the rows already shown.
                                    products.clear();
                                    products.addAll(ps);
                                    refresh();
                                }
                            } else if(response.getResult().getCode() == 555||response.getResult().getCode() == Constants.CODE_LOGIN_RE){
                                 firstFlag = true;
                                Intent mIntent = new Intent(ProductManagerActivity.this,LoginActivity.class);
                                mIntent.putExtra("firstFlag",firstFlag);
                                 mIntent.putExtra("myFlags",true);
                                startActivity(mIntent);
                                finish();
                                 Toast.makeText(getApplicationContext(), "请重新登录！", Toast.LENGTH_SHORT).show();
                             }
                        } catch (JSONException e) {
                            Log.e("","AAAAAAAAAA"+ e);
                            e.printStackTrace();
                            Log.e("","AAAAAAAAAA" + e);
                        }
                        listView.onRefreshComplete();
                    }
                }, defaultErrorListener);

    }

    /**
     * Asks for confirmation in a bottom dialog, then calls modifyStatus for the product. The index
     * was fixed when the menu opened and is read only when the confirm button is pressed.
     */
    private void xiaJia(final int index) {
        final BottomDialog dialog = new BottomDialog(this);
        dialog.setContent("您确定要下架吗？").setPosText("确定").setPosListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product is removed locally only when the server reports success. It is
                // removed as an object, so a reload while the call runs cannot take another row.
                final MProduct product = products.get(index);
                WebManager.getInstance(getApplicationContext()).modifyStatus(2, product.getId(), product.getTypeId(), new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        try {
                            HttpSimpleResponse response = new HttpSimpleResponse(o.toString());
                            if (response.getResult().getCode() == Constants.CODE_SUCCESS) {
                                products.remove(product);
                                refresh();
                                popupWindow.dismiss();
                                dialog.dismiss();
                            } else {
                                // On a failure code the server's description is shown and the
                                // dialog stays open, so the user can try again.
                                showToast(response.getResult().getDesc());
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
     * Builds the adapter on first use and afterwards only notifies it of changes. It also closes
     * the pull indicator, which matters for the handler's timed calls and for the delete flow.
     */
    private void refresh() {
        if(products != null) {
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
     * Opens the off-sale list for the same shop, type and name. A return with result code 4
     * reloads this list through initData.
     */
    public void xiajia(View view){
        Intent intent = new Intent(this, ProductManagerXiaJiaActivity.class);
        intent.putExtra("serviceTypeId", serviceTypeId);
        intent.putExtra("mShopId", getIntent().getIntExtra("mShopId", 0));
        intent.putExtra("typeId", getIntent().getIntExtra("typeId", 0));
        intent.putExtra("typeName", getIntent().getExtras().getString("typeName"));
        startActivityForResult(intent, 4);
    }
    /**
     * Opens the editor for the current type with no product attached, as a new entry under request
     * code 1. Only the shop, type and service type go along.
     */
    public void add(View view) {
        Intent intent = null;
        if (serviceTypeId == 1) {
            intent = new Intent(getApplicationContext(), ProductEditActivity.class);
        } else if (serviceTypeId == 2) {
            intent = new Intent(getApplicationContext(), HouseEditActivity.class);
        } else if (serviceTypeId ==4){
            intent = new Intent(getApplicationContext(), TicketEditActivity.class);

        }
        intent.putExtra("mShopId", getIntent().getIntExtra("mShopId", 0));
        intent.putExtra("typeId", getIntent().getIntExtra("typeId", 0));
        intent.putExtra("serviceTypeId", serviceTypeId);

        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        // Request 1 is a newly added product. It is appended at the end and stays there until the
        // next reload puts the list in server order.
        if (requestCode == 1 && resultCode == 1) {
            products.add((MProduct) data.getExtras().get("data"));
            adapter.notifyDataSetChanged();
        } else if (requestCode == 2 && resultCode == 1) {
            // Request 2 is an edit. The returned product is swapped in at its old index, and then
            // page 1 is fetched again anyway, so the whole list is replaced by the server's copy.
            MProduct p = (MProduct) data.getExtras().get("data");
            int index = data.getIntExtra("index", -1);
            if (index != -1) {
                products.remove(index);
                products.add(index, p);
                adapter.notifyDataSetChanged();
            }
            initData();
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // Request 3 is the sort screen. The returned collection replaces the list in its new
            // order, and that order is then sent to the server.
            products.clear();
            products.addAll((Collection<? extends MProduct>) data.getExtras().get("data"));
            adapter.notifyDataSetChanged();
            uploadSort();
        } else if(requestCode ==4 && resultCode == 4) {
            initData();
        }
        // Every returning result starts the 998 refresh cycle, but it only runs while refreshCount
        // is below maxRefreshes.
        handler.sendEmptyMessage(998);
    }


    /**
     * Renders products by position, reading the activity's fields directly. getItem and getItemId
     * hold no data, and clicks index products themselves.
     */
    class MyListViewAdapter extends BaseAdapter {
        private TextView tagView;
        int[] selectors = new int[]{R.drawable.corners_bg, R.drawable.corners_bg1,
                R.drawable.corners_bg2, R.drawable.corners_bg3};
        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows reuse the holder stored as the view's tag. New rows inflate the layout
            // and store their widgets in a fresh holder.
            holder = new ViewHolder();
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                view = LinearLayout.inflate(ProductManagerActivity.this, R.layout.item_product_list, null);
                holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
                holder.desc_tv = (TextView) view.findViewById(R.id.desc_tv);
                holder.house_size = (TextView) view.findViewById(R.id.house_size);
                holder.bed_size = (TextView) view.findViewById(R.id.bed_size);
                holder.price_tv = (TextView) view.findViewById(R.id.price_tv);
                holder.del_btn = (ImageButton) view.findViewById(R.id.delete_btn);
                holder.pic_iv = (ImageView) view.findViewById(R.id.pic_iv);
                holder.lable_add = (LinearLayout) view.findViewById(R.id.show_tag_ll);
                holder.del_btn.setVisibility(View.VISIBLE);
                view.setTag(holder);
            }
            // Recycled rows still carry the tag views of their last product, so they are cleared
            // before this product's tags are added.
            holder.lable_add.removeAllViews();
            holder.name_tv.setText(products.get(i).getName());
            Integer monthSales;
            // A missing monthly sales count is shown as 0, for example "月售 0 单".
            if(products.get(i).getMonthSales() == null){
                monthSales = 0;
            }else{
                monthSales = products.get(i).getMonthSales();
            }
            holder.desc_tv.setText("月售 " + monthSales +  " 单");
            // The rest of the row depends on serviceTypeId. Dishes (1) show the struck-through
            // retail price and price per spec, rooms (2) show bed type, area and price per room,
            // and tickets (4) show the struck-through retail price and the bare price.
            if (serviceTypeId == 1) {
                holder.house_size.setVisibility(View.VISIBLE);
                holder.house_size.setText("门市价："+products.get(i).getRetailPrice());
                holder.house_size.setTextSize(13);
                holder.house_size.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.price_tv.setText(products.get(i).getPrice() + "/" + products.get(i).getSpec());
            } else if (serviceTypeId == 2) {
                holder.house_size.setVisibility(View.VISIBLE);
                holder.bed_size.setVisibility(View.VISIBLE);
                // Bed text: a plain number of at least 1.7 shows 大床 (large bed), for example
                // "1.8". A smaller number such as "1.5" shows 小床 (small bed). A value containing
                // "*", such as "1.5*2.0", is shown as "1.5*2.0m". A null value, or text that fails
                // to parse, falls back to 小床.
                if (String.valueOf(products.get(i).getBedArea()) != null || "".equals(products.get(i).getBedArea().toString())) {
                    String roomArea = products.get(i).getBedArea();
                    try {
                        if (roomArea != null) {
                            if (!roomArea.contains("*")) {
                                if (Double.parseDouble("" + products.get(i).getBedArea()) >= 1.7) {
                                    holder.bed_size.setText("大床");
                                } else if (Double.parseDouble("" + products.get(i).getBedArea()) < 1.7) {
                                    holder.bed_size.setText("小床");
                                } else {
                                    holder.bed_size.setText(products.get(i).getBedArea() + "m");
                                }
                            } else {
                                holder.bed_size.setText(products.get(i).getBedArea() + "m");
                            }

                        } else {
                            holder.bed_size.setText("小床");
                        }
                    } catch (Exception exception) {
                        holder.bed_size.setText("小床");
                    }
                }
                try {
                    // A null or empty room area is shown as 0 m².
                    if (products.get(i).getRoomArea() == null || products.get(i).getRoomArea().equals("")) {
                        holder.house_size.setText("面积0m" + "\u00B2");
                    } else {
                        holder.house_size.setText("面积" + products.get(i).getRoomArea() + "m" + "\u00B2");
                    }
                } catch (Exception exception) {
                    holder.house_size.setText("");
                }
                holder.price_tv.setText(products.get(i).getPrice() + "/间");
            } else   if (serviceTypeId == 4){
                holder.house_size.setVisibility(View.VISIBLE);
                holder.house_size.setText("门市价："+products.get(i).getRetailPrice());
                holder.house_size.setTextSize(13);
                holder.house_size.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.price_tv.setText(products.get(i).getPrice() +"");
            }
            // The row position becomes the delete button's tag, which deleteOnClickListener parses
            // back into an index.
            holder.del_btn.setTag(i);
            // Rows with no image URL show the bundled error drawable, loaded through the same
            // loader and options.
            if(products.get(i).getImageUrl()!=null){
                ImageLoader.getInstance().displayImage("http://merchant.example:8088/app/img/m?i=" + products.get(i).getImageUrl(), holder.pic_iv, MyApplication.options);
            }else {
                String imageUri = "drawable://" + R.drawable.ic_error;
                ImageLoader.getInstance().displayImage(imageUri, holder.pic_iv, MyApplication.options);
            }
            // At most three tags are shown per item
            try {
                // Any exception raised while building tags, such as a null tag list, is swallowed.
                // The row then keeps the tags added so far and is still returned with its delete
                // listener set.
                int ix = 0;
                for(int k = 0;k<products.get(i).getTagList().size();k++){
                    // ix picks one of the four selector resources at random. It is used only in
                    // the branch for an empty tag list.
                    ix = (int) (Math.random()*4);

                    initTagView();
                    tagView.setText("  " + products.get(i).getTagList().get(k).getName() + "  ");
                    if(products.get(i).getTagList().size() == 0){
                        tagView.setBackgroundResource(R.drawable.shape_white_rect);
                        tagView.setTextColor(selectors[ix]);
                    }else{
                        // mutate() gives this tag its own drawable state, so each border keeps its
                        // own colour.
                        GradientDrawable myGrad = (GradientDrawable) getApplicationContext().getResources().getDrawable(R.drawable.shape_edit_white_bg_normal).mutate();
                        myGrad.setColor(Color.parseColor("#ffffffff"));
                        // mobileBackgroundColor becomes a colour as in the editors: 0xFFFF0000 is
                        // "#ffff0000" and 0xFF00, without an alpha byte, "#00ff00".
                        int color = Commons.tagColor(products.get(i).getTagList().get(k).getMobileBackgroundColor());
                        myGrad.setStroke(1, color);
                        tagView.setBackground(myGrad);
                        tagView.setTextColor(color);

                    }
                    holder.lable_add.addView(tagView);

                    // The loop stops after the tag at k = 2 is added, so a product with five tags
                    // shows its first three.
                    if(k==2){
                        break;
                    }

                }

            }catch (Exception e){

            }

           holder. del_btn.setOnClickListener(deleteOnClickListener);
            return view;
        }

        /**
         * Builds a fresh TextView for each tag, because one view cannot sit in two parents. Each
         * tag is 45 pixels high with a 5-pixel left margin and 11-point centred text.
         */
        private void initTagView(){
            tagView = new TextView(ProductManagerActivity.this);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,45);
            linearParams.setMargins(5,0,0,0);
            tagView.setLayoutParams(linearParams);
            tagView.setTextSize(11);
            tagView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Caches a row's widgets in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView name_tv;
        TextView desc_tv;
        TextView house_size;
        TextView bed_size;
        TextView price_tv;
        ImageButton del_btn;
        ImageView pic_iv;
        LinearLayout lable_add;


    }

    @Override
    public void finish() {
        // Removing the pending 998 messages ends the re-render chain, so no refresh is scheduled
        // after the activity finishes.
        handler.removeMessages(998);
        super.finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled by finish here, which also stops the handler chain, before the default
        // key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    // Re-renders the list repeatedly, every second at first and then with growing delays
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 998:
                    // Each 998 message reschedules itself and refreshes. While refreshCount is 0
                    // to 10 the gap is one second; from 11 on it uses refreshDelay and then adds
                    // 3000, giving 1000, 4000, 7000 ms and so on. Once refreshCount reaches
                    // maxRefreshes (30), the chain stops.
                    if (refreshCount < maxRefreshes) {
                        if (refreshCount > 10) {
                            handler.sendEmptyMessageDelayed(998, refreshDelay);
                            refreshDelay = refreshDelay + 3000;
                        } else {
                            handler.sendEmptyMessageDelayed(998, 1000);
                        }
                        refresh();
                        refreshCount ++;
                    }
                    break;
            }
        }

    };
    /**
     * Button handler that opens the sort screen. Its result comes back as request 3 in
     * onActivityResult.
     */
    public void save(View view){
sort();
    }

    private void sort() {
        Intent intent = new Intent(this, SortActivity.class);
        Bundle b = new Bundle();
        // The whole products list goes to SortActivity as one serializable extra.
        b.putSerializable("data", products);
        intent.putExtras(b);
        startActivityForResult(intent, 3);
    }

    private void uploadSort(){
        sendSortOrder();
    }

    // Sends the order as "id,position~" pairs
    private void sendSortOrder(){
        try {
            // For products with ids 12 and 7 in that order, the string is "12,0~7,1~", with a
            // trailing "~" after the last pair.
            StringBuilder order = new StringBuilder();
            int len = products.size();
            for(int i = 0; i < len; i++){
                order.append(products.get(i).getId());
                order.append(",");
                order.append(i);
                order.append("~");
            }
            // The reply is ignored, so the local order stays as sorted whether or not the server
            // saves it.
            WebManager.getInstance(getApplicationContext()).saveProductSort(order.toString(), new Response.Listener() {
                @Override
                public void onResponse(Object o) {

                }
            }, defaultErrorListener);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
