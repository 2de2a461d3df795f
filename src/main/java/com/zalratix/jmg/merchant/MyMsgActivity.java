/*
 * Shows the merchant's messages from the server in a pull-to-refresh list and lets the user open,
 * mark read and delete them. getMsgList replaces the list with page 1, and getMoreMsgList appends
 * the page in curPage. Tapping a row marks it read and opens the detail screen. A long press
 * enters edit mode, where row checkboxes and the select-all box fill the static isSelected map
 * (row index to ticked) and the ids list (ticked message ids as strings). The cancel button sends
 * those ids for deletion and reloads. MCMessageData, isSelected and the adapter share row indices,
 * so the map is rebuilt each time the list changes.
 */
package com.zalratix.jmg.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalratix.jmg.merchant.bean.MCMessage;
import com.zalratix.jmg.merchant.bean.http.HttpListResponse;
import com.zalratix.jmg.merchant.common.Constants;
import com.zalratix.jmg.merchant.web.WebManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class MyMsgActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private String phone;
    private LinearLayout lin_control;
    private ImageView cancel_btn;
    private CheckBox select_btn;
    private LinearLayout order_list_data_ll;
    private LinearLayout no_order_data_ll;
    /**
     * Read from the "taken" extra and sent with every WebManager request.
     */
    private String token;
    private int userId ;
    /**
     * Set to true only just before LoginActivity is launched, and passed to it as an extra.
     */
    private boolean firstFlag;
    /**
     * Message ids of ticked rows, held as strings. The cancel button hands this list to setdelete.
     */
    private List<String> ids = new ArrayList<String>();
    /**
     * Next page for pull-up. getMsgList always fetches page 1, so every full reload resets this to
     * 2.
     */
    private int curPage = 2;
    /**
     * When true, rows show their checkboxes and getView attaches no click or long-press handlers.
     */
    private boolean editMode;
    /**
     * Index of the row last opened, so onActivityResult can flag that message as read.
     */
    private int clickedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_msg);
        token = getIntent().getStringExtra("taken");
        phone = getIntent().getStringExtra("phone");
        // Falls back to 0 when the extras carry no "userId".
        userId = getIntent().getExtras().getInt("userId",0);
        initView();
    }

    private void initView() {
        findToolbarView();
        setMyTitle1("我的消息");
        listView = (PullToRefreshListView) findViewById(R.id.data_list_view);
        select_btn = (CheckBox) findViewById(R.id.select_btn);
        cancel_btn = (ImageView) findViewById(R.id.cancel_btn);
        lin_control = (LinearLayout) findViewById(R.id.lin_control);
        // The request is only queued here. Volley delivers responses on the main thread after
        // initView returns, so judgeHasDatas will find the empty-state layouts already assigned
        // below.
        getMsgList();//获取消息列表
        event();
        order_list_data_ll = (LinearLayout) findViewById(R.id.order_list_data_ll);
        no_order_data_ll = (LinearLayout) findViewById(R.id.no_order_data_ll);
        //取消编辑
        select_btn.setText("全选");
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes whatever is in ids, leaves edit mode, clears every tick and reloads page
                // 1. setdelete's own callbacks reload the list again.
                setdelete(ids);//编辑删除
                editMode =false;
                // getIsSelected() is null until a first successful load has built the map.
                for (int i = 0; i < MCMessageData.size(); i++) {
                    getIsSelected().put(i, false);
                }
                lin_control.setVisibility(View.GONE);
                // Page 1 comes from the reload below, so the next pull-up must ask for page 2.
                curPage=2;
                getMsgList();//获取消息列表
            }
        });

        //全选
        select_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Checking fills the map with true and adds every loaded id not yet ticked. Unchecking
            // clears the map and ids and leaves edit mode.
            public void onCheckedChanged(CompoundButton paramCompoundButton, boolean flag) {
                if (flag) {
                    select_btn.setText("全不选");
                    for (int i = 0; i < MCMessageData.size(); i++) {
                        getIsSelected().put(i, true);
                        if (!ids.contains(MCMessageData.get(i).getId()+"")) {
                            ids.add(MCMessageData.get(i).getId()+"");
                        }
                    }
                    // Redraws so every row shows its tick at once.
                    refresh1();
                } else {
                    select_btn.setText("全选");
                    editMode =false;
                    for (int i = 0; i < MCMessageData.size(); i++) {
                        getIsSelected().put(i, false);
                    }
                    // Removing the list from itself empties it.
                    ids.removeAll(ids);
                    lin_control.setVisibility(View.GONE);
                    refresh1();
                }
            }
        });
    }

    /**
     * Row taps are not handled by the list's item listener. getView attaches click handlers to
     * each row's title and content views instead.
     */
    private void event() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

            }
        });
        // Pulling down reloads from page 1, and pulling up appends the page in curPage.
        listView.setMode(PullToRefreshBase.Mode.BOTH);//上拉下拉刷新
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("", "ffffffffffff");
                curPage = 2;
                getMsgList();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("", "ffffffffffff111111");
                getMoreMsgList();
            }
        });
    }


    /**
     * Last page parsed by either loader; each successful response overwrites it.
     */
    ArrayList<MCMessage> data;

    /**
     * Requests page 1. On the success code it replaces MCMessageData, makes a fresh isSelected map
     * with false for each index and clears the select-all box. Code 555, 666 or
     * Constants.CODE_LOGIN_RE instead sends the user to LoginActivity and closes this screen. The
     * finally block updates the empty-state view, redraws and stops the spinner, even when parsing
     * throws.
     */
    public void getMsgList() {
        try {
            WebManager.getInstance(getApplicationContext()).getMsgList(token,userId,1,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            System.out.print(response.toString());
                            try {
                                HttpListResponse result = new HttpListResponse(response.toString());
                                if(Constants.CODE_SUCCESS == result.getResult().getCode()){
                                    Gson gson = new Gson();
                                    data = gson.fromJson(result.getData().toString(),
                                            new TypeToken<ArrayList<MCMessage>>() {
                                            }.getType());
                                    //判断是否为空
                                    if (data != null) {
                                        MCMessageData.clear();
                                        MCMessageData.addAll(data);
                                        // The adapter's rows are drawn on a later layout pass, so
                                        // the map built just below exists by the time getView
                                        // reads it.
                                        refresh1();
                                        //新初始化数据 作用判断选择框是否选中
                                        isSelected = new HashMap<Integer, Boolean>();
                                        initDate();
                                        // CompoundButton only calls its listener when the state
                                        // changes. If select-all was ticked, this runs the untick
                                        // branch, which empties ids and leaves edit mode.
                                        select_btn.setChecked(false);
                                    }
                                }else if(result.getResult().getCode()==555|| result.getResult().getCode()==Constants.CODE_LOGIN_RE|| result.getResult().getCode()==666){
                                    firstFlag = true;
                                    Intent mIntent = new Intent(MyMsgActivity.this, LoginActivity.class);
                                    // 设置参数
                                    mIntent.putExtra("firstFlag",firstFlag);
                                    mIntent.putExtra("myFlags",true);
                                    // 启动Activity
                                    startActivity(mIntent);
                                    finish();
                                    Toast.makeText(getApplicationContext(), "请重新登录！", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }finally {
                                judgeHasDatas();
                                refresh1();
                                listView.onRefreshComplete();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            listView.onRefreshComplete();
                            refresh1();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取更多消息数据
    public void getMoreMsgList() {
        try {
            // Post-increment sends the current page and then advances it when the request is
            // issued; a failed request steps it back. After a refresh, the first pull-up asks for
            // page 2 and the next one asks for page 3.
            WebManager.getInstance(getApplicationContext()).getMsgList(token,userId,curPage++,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            System.out.print(response.toString());
                            try {
                                HttpListResponse result = new HttpListResponse(response.toString());
                                // On a non-success code nothing is added and curPage stays
                                // advanced; only the spinner is stopped.
                                if(Constants.CODE_SUCCESS == result.getResult().getCode()){
                                    Gson gson = new Gson();
                                    data = gson.fromJson(result.getData().toString(),
                                            new TypeToken<ArrayList<MCMessage>>() {
                                            }.getType());
                                    //判断是否为空
                                    if (data != null) {
                                        MCMessageData.addAll(data);
                                        isSelected = new HashMap<Integer, Boolean>();
                                        for (int i = 0; i < MCMessageData.size(); i++) {
                                            getIsSelected().put(i, false);
                                        }
                                        select_btn.setChecked(false);
                                        refresh1();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }finally {
                                listView.onRefreshComplete();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Undoes the post-increment, so the next pull-up asks for the same
                            // page again.
                            curPage--;
                            listView.onRefreshComplete();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //判断 有无数据
    private void judgeHasDatas() {
        if (MCMessageData == null || MCMessageData.size() == 0) {
            no_order_data_ll.setVisibility(View.VISIBLE);
            order_list_data_ll.setVisibility(View.VISIBLE);

        } else {
            // INVISIBLE hides the placeholder but keeps its space in the layout.
            no_order_data_ll.setVisibility(View.INVISIBLE);
            order_list_data_ll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tells the server that message id was read. The response code is parsed but not acted on, and
     * the local isRead flag is only set in onActivityResult.
     */
    public void setRead(int id){
        try {
            WebManager.getInstance(getApplicationContext()).readMsg(token,userId,id,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            System.out.print(response.toString());
                            try {
                                HttpListResponse result = new HttpListResponse(response.toString());
                                result.getResult().getCode();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the id list in one request. Whether the server answers success, another code or a
     * network error, the local list is emptied and page 1 is fetched again. The toast is shown
     * only on the success code.
     */
    public void setdelete(List ids){
        try {
            WebManager.getInstance(getApplicationContext()).deleteMsgs(token,userId,ids,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            System.out.print(response.toString());
                            try {
                                HttpListResponse result = new HttpListResponse(response.toString());
                                if(Constants.CODE_SUCCESS == result.getResult().getCode()){
                                    Toast.makeText(MyMsgActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }finally {
                                // Clearing first makes the adapter count 0, so no row can index a
                                // stale position before the reload arrives.
                                MCMessageData .clear();
                                getMsgList();//获取消息列表
                                refresh1();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            MCMessageData .clear();
                            getMsgList();//获取消息列表
                            refresh1();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the first refresh1 call and reused afterwards.
     */
    private MyListViewAdapter myadapter;
    /**
     * Static, so one map is shared by every instance of this activity. It is keyed by position in
     * MCMessageData, and the loaders replace it with a new map each time.
     */
    private static HashMap<Integer, Boolean> isSelected;
    /**
     * Holder of the row currently being bound. getView reassigns it on every call.
     */
    ViewHolder viewHolder = null;
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }
    public static void setIsSelected(HashMap<Integer, Boolean> isSelecteds) {
        isSelected = isSelecteds;
    }

    /**
     * Draws one row per entry of MCMessageData.
     */
    class MyListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return MCMessageData.size();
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
            // A new row is inflated only when no recycled view is offered. Its child views are
            // looked up once and kept in the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(MyMsgActivity.this).inflate(R.layout.item_msg_list, null);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.content = (TextView) convertView.findViewById(R.id.content);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
                viewHolder.lin_check = (LinearLayout) convertView.findViewById(R.id.lin_check);
                viewHolder.lin_title = (LinearLayout) convertView.findViewById(R.id.lin_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            //编辑状态下显示checkbox，否则隐藏
            if (editMode){
                viewHolder.lin_check.setVisibility(View.VISIBLE);
            }else {
                viewHolder.lin_check.setVisibility(View.GONE);
            }
            viewHolder.title.setText(MCMessageData.get(position).getTitle());
            viewHolder.content.setText(MCMessageData.get(position).getContent());

            // The red marker is shown only for unread messages.
            if (MCMessageData.get(position).getIsRead()){
                viewHolder.image.setVisibility(View.GONE);
            }else {
                viewHolder.image.setVisibility(View.VISIBLE);
            }
            viewHolder.image.setBackgroundResource(R.drawable.corners_bg_red);

            // The unboxing throws if the position has no entry, so every index of
            // MCMessageData must be in the map before rows are drawn. A recycled row's listener
            // belongs to its last position, so it is dropped before the tick is set.
            viewHolder.cb.setOnCheckedChangeListener(null);
            viewHolder.cb.setChecked(getIsSelected().get(position));
            setIsSelected(isSelected);
            //单项选择监听事件
            viewHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton paramCompoundButton, boolean flag) {
                    // Ticking adds the message id and unticking removes it. The id is turned into
                    // a String so that ids.remove matches an entry by equality instead of treating
                    // the number as a list index.
                    if (flag) {
                        isSelected.put(position, true);
                        setIsSelected(isSelected);
                        ids.add(MCMessageData.get(position).getId()+"");
                    } else {
                        isSelected.put(position, false);
                        setIsSelected(isSelected);
                        ids.remove(MCMessageData.get(position).getId()+"");
                    }
                }
            });
            //监听事件
            if (editMode == false){
                if (viewHolder.lin_check.getVisibility() == View.GONE){
                    viewHolder.lin_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getCreateDate is passed to Date, so it is read as milliseconds since
                            // the epoch.
                            df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            clickedPosition =position;
                            // The read request is sent before the detail screen opens. Request
                            // code 1 is what onActivityResult checks for.
                            setRead(MCMessageData.get(position).getId());
                            Intent intent = new Intent(MyMsgActivity.this,MsgDetailsActivity.class);
                            intent.putExtra("title",MCMessageData.get(position).getTitle());
                            intent.putExtra("content",MCMessageData.get(position).getContent());
                            intent.putExtra("time",df.format(new Date(MCMessageData.get(position).getCreateDate())));
                            startActivityForResult(intent,1);
                        }
                    });

                    // Same handler as the title, so tapping either part of the row opens the
                    // detail.
                    viewHolder.content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            clickedPosition =position;
                            setRead(MCMessageData.get(position).getId());
                            Intent intent = new Intent(MyMsgActivity.this,MsgDetailsActivity.class);
                            intent.putExtra("title",MCMessageData.get(position).getTitle());
                            intent.putExtra("content",MCMessageData.get(position).getContent());
                            intent.putExtra("time",df.format(new Date(MCMessageData.get(position).getCreateDate())));
                            startActivityForResult(intent,1);
                        }
                    });
                }

                // Returning true consumes the long press, so it does not also fire the tap that
                // opens the detail.
                viewHolder.lin_title.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        lin_control.setVisibility(View.VISIBLE);
                        // refresh1 runs before editMode is set, but getView runs on a later
                        // layout pass, so the checkboxes appear.
                        refresh1();
                        editMode =true;
                        return true;
                    }
                });
                // Same as the title's long press, so either part of the row starts edit mode.
                viewHolder.content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        lin_control.setVisibility(View.VISIBLE);
                        refresh1();
                        editMode =true;
                        return true;
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Reassigned on each row tap before use.
     */
    SimpleDateFormat df;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 2 marks the row read locally. Any other result
        // leaves the unread marker in place.
        if (requestCode == 1 && resultCode == 2) {
            MCMessageData.get(clickedPosition).setIsRead(true);
            // myadapter exists here because rows can only be tapped after refresh1 has created it.
            myadapter.notifyDataSetChanged();
        }
    }

    /**
     * The first call creates the adapter and attaches it to the list. Later calls only notify it
     * of changes. Every call also stops the pull-to-refresh spinner.
     */
    private void refresh1() {
        if (MCMessageData != null) {
            if (myadapter == null) {
                myadapter = new MyListViewAdapter();
                listView.setAdapter(myadapter);
            } else {
                myadapter.notifyDataSetChanged();
            }
            listView.onRefreshComplete();
        }
    }


    /**
     * Needs isSelected to be assigned already, as getMsgList does just before calling this.
     */
    private void initDate() {
        for (int i = 0; i < MCMessageData.size(); i++) {
            getIsSelected().put(i, false);
        }
    }

    /**
     * Row views kept in each inflated row's tag, so findViewById runs once per inflated row.
     */
    static final class ViewHolder {
        public TextView title;
        public TextView content;
        public ImageView image;
        public CheckBox cb;
        public LinearLayout lin_check;
        public LinearLayout lin_title;
    }

    /**
     * Loaded messages in display order. The adapter and isSelected both use its indices.
     */
    private ArrayList<MCMessage> MCMessageData = new ArrayList<MCMessage>();
}
