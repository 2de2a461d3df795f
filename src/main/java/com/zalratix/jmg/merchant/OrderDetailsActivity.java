/*
 * Shows one order's details and lets the merchant either confirm it or mark it invalid with a
 * reason. onCreate reads the order plus the merchant's phone, token, shop id and user id from the
 * intent, and hides the action controls when flag is 1. initView then binds views and sizes the
 * item list, and update fills the fields by service type. sureStatus and the dialog from set send
 * status "3" or "5" through WebManager; a success code, or any network error, closes the screen,
 * while another code shows the server's description. MyListViewAdapter renders each order item as
 * a row.
 */
package com.zalratix.jmg.merchant;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalratix.jmg.merchant.bean.OrderAndOrderDetial;
import com.zalratix.jmg.merchant.bean.http.HttpSimpleResponse;
import com.zalratix.jmg.merchant.common.Constants;
import com.zalratix.jmg.merchant.web.WebManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class OrderDetailsActivity extends BaseActivity {

	/**
	 * Supplies every shown value; it must be in the "orderAndOrderDetial1" extra, and its detail
	 * list feeds both the list rows and the order id used by the two status requests.
	 */
	private OrderAndOrderDetial orderAndOrderDetial;
	private ImageView order_status;
	private TextView serType;
	private ListView listView;
	private TextView description;
	private TextView orderPhone_phone;
	private TextView orderPhone_name;
	private TextView orderId;
	private TextView order_price;
	private TextView time1;
	private TextView time2;
	private TextView time3_bg;
	private TextView time3;
	private Button set_status;
	private LinearLayout con_mark;
	private LinearLayout con_end;
	private LinearLayout con_start;
	private LinearLayout con_line;
	private Button sure_status;
	private EditText editText;
	LinearLayout controls;
	/**
	 * Created anew each time set runs; editText is its input field and holds the reason sent with
	 * status "5".
	 */
	private CustomDialog dialog;
	String phone;
	String token;
	int mShopId;
	int user_id;
	int flags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		  order_status = (ImageView)findViewById(R.id.order_status);
		 controls = (LinearLayout)findViewById(R.id.controls);

		orderAndOrderDetial = (OrderAndOrderDetial)getIntent().getExtras().get("orderAndOrderDetial1");
		// The token is read from the "taken" extra and passed unchanged into both status requests.
		token = getIntent().getStringExtra("taken");
		phone = getIntent().getStringExtra("phone");
		mShopId = getIntent().getExtras().getInt("mShopId",0);
		user_id = getIntent().getExtras().getInt("user_id",0);
		flags = getIntent().getExtras().getInt("flag",0);
		// With flag 1 the order is view-only: the controls are hidden and the status image is
		// shown; any other value keeps the layout's defaults.
		if (flags == 1){
			controls.setVisibility(View.GONE);
			order_status.setVisibility(View.VISIBLE);
		}
		// initView must run before update, since update writes into the views initView looks up.
		initView();
		update();
	}

	private void initView() {
		findToolbarView();
		setMyTitle1("订单详情");
		con_mark = (LinearLayout)findViewById(R.id.con_mark);
		con_start = (LinearLayout)findViewById(R.id.con_start);
		con_end = (LinearLayout)findViewById(R.id.con_end);
		con_line = (LinearLayout)findViewById(R.id.con_line);
		orderPhone_name = (TextView)findViewById(R.id.orderPhone_name);
		orderPhone_phone = (TextView)findViewById(R.id.orderPhone_phone);
		description = (TextView)findViewById(R.id.description);
		orderId = (TextView)findViewById(R.id.orderId);
		order_price = (TextView)findViewById(R.id.order_price);
		serType = (TextView)findViewById(R.id.serType);
		time1 = (TextView)findViewById(R.id.time1);
		time2 = (TextView)findViewById(R.id.time2);
		time3 = (TextView)findViewById(R.id.time3);
		time3_bg = (TextView)findViewById(R.id.time3_bg);
		set_status = (Button)findViewById(R.id.set_status);
		sure_status = (Button)findViewById(R.id.sure_status);


		listView = (ListView)findViewById(R.id.data_list_view);
		// The adapter must be set before the height is computed, because
		// setListViewHeightBasedOnChildren returns early when the list has no adapter.
		listView.setAdapter(new MyListViewAdapter());
		//修改ListView的高度
		setListViewHeightBasedOnChildren(listView);
	}

	public void sureStatus(View view){
		Log.e("", "ddddddddddddd111");
		// Uses the order id of the first detail row, so the detail list must not be empty. The
		// merchant phone is sent as userPhone and the order's contact phone as cUserPhone.
		setStatus(orderAndOrderDetial.getOrderDetailList().get(0).getOrderId(),phone,orderAndOrderDetial.getContactPhone());
	}

	/**
	 * Fills the screen by mServiceTypeId: types 1 and 2 fill remark, contact, code, creation time,
	 * in-shop time and price, differing only in the third time row; type 4 hides the remark and
	 * time rows; any other type sets only the status image.
	 */
	private void update() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		
		// businessStatus must not be null; "3" shows the paid image, "9" the consumed image, and
		// any other value keeps the layout's image.
		if (orderAndOrderDetial.getBusinessStatus().equals("3")){
			order_status.setImageResource(R.drawable.paid);
		}else if (orderAndOrderDetial.getBusinessStatus().equals("9")){
			order_status.setImageResource(R.drawable.sign_menu_consume);
		}

		if(orderAndOrderDetial.getmServiceTypeId() == 1){
			//餐饮
			serType.setText("餐饮订单");
			// A null or empty remark is replaced by a fixed placeholder text.
			if (orderAndOrderDetial.getRemark() != null && orderAndOrderDetial.getRemark().length() != 0){
				description.setText(orderAndOrderDetial.getRemark());
			}else {
				description.setText("无内容");
			}
			orderPhone_phone.setText(orderAndOrderDetial.getContactPhone());
			orderPhone_name.setText(orderAndOrderDetial.getContactPerson());
			orderId.setText(orderAndOrderDetial.getOrderCode());
			
			// The creation date is formatted with the pattern above, e.g. "2000-01-31 18:05:00"
			// style, with a 24-hour clock.
			time1.setText(df.format(new Date(orderAndOrderDetial.getCreateDate())));
			time2.setText(orderAndOrderDetial.getInShopTime());
			// A head count of 11 is shown as "10+", any other count as its number, e.g. 4 as "4".
			if(orderAndOrderDetial.getNumberOfPerson() == 11){
				time3_bg.setText("就餐人数");
				time3.setText("10+");
			}else{
				time3_bg.setText("就餐人数");
				time3.setText(orderAndOrderDetial.getNumberOfPerson()+"");
			}
			order_price.setText("￥"+orderAndOrderDetial.getTotal());
		}else if(orderAndOrderDetial.getmServiceTypeId() == 2){
			//住宿
			serType.setText("住宿订单");
			if (orderAndOrderDetial.getRemark() != null && orderAndOrderDetial.getRemark().length() != 0){
				description.setText(orderAndOrderDetial.getRemark());
			}else {
				description.setText("无内容");
			}
			orderPhone_phone.setText(orderAndOrderDetial.getContactPhone());
			orderPhone_name.setText(orderAndOrderDetial.getContactPerson());
			orderId.setText(orderAndOrderDetial.getOrderCode());
			time1.setText(df.format(new Date(orderAndOrderDetial.getCreateDate())));
			time2.setText(orderAndOrderDetial.getInShopTime());
			
			// For type 2 the third row is relabelled and shows getOutShopTime instead of a head
			// count.
			time3_bg.setText("离店时间");
			time3.setText(orderAndOrderDetial.getOutShopTime());
			order_price.setText("￥"+orderAndOrderDetial.getTotal());
		}else if (orderAndOrderDetial.getmServiceTypeId() == 4){
			//门票
			serType.setText("门票订单");

			// Type 4 hides these four rows and fills only contact, code, creation time and price.
			con_mark.setVisibility(View.GONE);
			con_end.setVisibility(View.GONE);
			con_start.setVisibility(View.GONE);
			con_line.setVisibility(View.GONE);
			orderPhone_phone.setText(orderAndOrderDetial.getContactPhone());
			orderPhone_name.setText(orderAndOrderDetial.getContactPerson());
			orderId.setText(orderAndOrderDetial.getOrderCode());
			time1.setText(df.format(new Date(orderAndOrderDetial.getCreateDate())));
			order_price.setText("￥"+orderAndOrderDetial.getTotal());
		}

	}

	/**
	 * Opens the reason dialog. Its positive button only closes it; its negative button sends
	 * status "5" with the typed reason and the first detail row's order id, then closes it.
	 */
	public void set(View view){
		dialog = new CustomDialog(this);
		editText = (EditText) dialog.getEditText();
		dialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setWuXiao(orderAndOrderDetial.getContactPhone(),orderAndOrderDetial.getOrderDetailList().get(0).getOrderId(),editText.getText().toString());
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Sends status "3" for the order with the shop id, user id and token; a JSONException thrown
	 * while WebManager builds the request is only printed and no message is shown.
	 */
	public void setStatus(String orderId,String userPhone,String cUserPhone){
		try {
				WebManager.getInstance(this).getOrderBySure(cUserPhone,user_id,userPhone,token, "3",orderId,mShopId,
						new Response.Listener() {
							@Override
							public void onResponse(Object response) {
								System.out.print(response.toString());
								try {
									HttpSimpleResponse data = new HttpSimpleResponse(response.toString());
									// Success closes the screen; any other code keeps it open and
									// shows the server's description.
									if (data.getResult().getCode() == Constants.CODE_SUCCESS) {
										finish();
									}else {
										showToast(data.getResult().getDesc());
									}
								} catch (JSONException e) {
									e.printStackTrace();
									showToast("server error");
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								// A network or server error also closes the screen, without a
								// message.
								finish();
							}
						});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Argument order differs from the WebManager call: there the reason comes second, and the
	 * merchant phone comes from the phone field rather than an argument.
	 */
	public void setWuXiao(String cUserPhone,String orderId,String reason){
		try {
			WebManager.getInstance(this).getOrderByWuXiao(cUserPhone,reason, mShopId,phone,token,"5",orderId,
					new Response.Listener() {
						@Override
						public void onResponse(Object response) {
							System.out.print(response.toString());
							try {
								HttpSimpleResponse data = new HttpSimpleResponse(response.toString());
								if (data.getResult().getCode() == Constants.CODE_SUCCESS) {
									finish();
								}else {
									showToast(data.getResult().getDesc());
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showToast("server error");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							finish();
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Row count is the size of the order's detail list; getItem and getItemId return null and 0,
	 * so row data is read from that list directly by position.
	 */
	class MyListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orderAndOrderDetial.getOrderDetailList().size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();

			// A recycled row reuses the holder stored in its tag; a new row is inflated and its
			// holder stored so later calls skip findViewById.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LinearLayout.inflate(OrderDetailsActivity.this, R.layout.item_order_menu, null);
				holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
				holder.product_count = (TextView) convertView.findViewById(R.id.product_count);
				holder.product_price = (TextView) convertView.findViewById(R.id.product_price);
				convertView.setTag(holder);
			}

			// Each row shows the name with the unit price in brackets, "×" with the count, and the
			// line total with the yuan sign; e.g. price 12, count 2, total 24 gives "name[12]",
			// "×2" and "24元".
			holder.product_name.setText(orderAndOrderDetial.getOrderDetailList().get(position).getProductName()+"["+orderAndOrderDetial.getOrderDetailList().get(position).getRealPrice()+"]");
			holder.product_count.setText("×"+orderAndOrderDetial.getOrderDetailList().get(position).getCount());
			holder .product_price.setText(orderAndOrderDetial.getOrderDetailList().get(position).getRealTotal()
					+ "元");
			return convertView;

		}

		class ViewHolder {
			TextView product_name;
			TextView product_count;
			TextView product_price;
		}

	}

	/** 动态设置ListView的高度 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// Builds every row through getView, measures it with unspecified width and height, and
		// sums the heights, then adds one divider between each pair of rows; e.g. three 40px rows
		// with a 1px divider give 120 + 2 = 122.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; (i < listAdapter.getCount()); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

}
