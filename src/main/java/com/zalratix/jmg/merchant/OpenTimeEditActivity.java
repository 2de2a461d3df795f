/*
 * Lets the merchant edit a shop's two opening-hours ranges and save them to the server. onCreate
 * reads an EditInfo and four preset times from the launching intent, shows two optional containers
 * only when their flags are set, and fills four text views. The four choose methods each open a
 * 24-hour picker that writes a zero-padded HH:mm string into one of those views. sort copies the
 * four texts into both the EditInfo and a new MshopMoreInfo. updateMshop then sends the
 * MshopMoreInfo and, on a success code, returns the EditInfo to the caller with result code 1 and
 * closes.
 */
package com.zalratix.jmg.merchant;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.Response;
import com.zalratix.jmg.merchant.bean.MshopMoreInfo;
import com.zalratix.jmg.merchant.bean.http.HttpSimpleResponse;
import com.zalratix.jmg.merchant.common.Constants;
import com.zalratix.jmg.merchant.common.EditInfo;
import com.zalratix.jmg.merchant.web.WebManager;

import org.json.JSONException;

public class OpenTimeEditActivity extends BaseActivity {

    /**
     * When true, sort also marks the shop as open in the request; read once from the "flag" extra,
     * default false.
     */
    private Boolean flag;
    private EditInfo editInfo;
    /**
     * Read from the "prection1" and "prection2" extras; each one, when true, makes its container
     * visible, otherwise the layout's own visibility stands.
     */
    private Boolean hasHours1;
    private Boolean hasHours2;
    /**
     * open_time_tv and close_time_tv hold the first range, the views ending in 1 hold the second;
     * their text, not a parsed time, is what sort sends.
     */
    private TextView open_time_tv;
    private TextView close_time_tv;
    private TextView open_time_tv1;
    private TextView close_time_tv1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_time_edit);
        findToolbarView();
        // The intent must carry a "data" extra holding an EditInfo, since its name becomes the
        // title and sort writes into it; without it the getName call below throws a
        // NullPointerException.
        editInfo = (EditInfo) getIntent().getExtras().get("data");
        findToolbarView();
        flag = getIntent().getBooleanExtra("flag",false);
        hasHours1 = getIntent().getBooleanExtra("prection1",false);
        hasHours2 = getIntent().getBooleanExtra("prection2",false);

        if (hasHours1){
            findViewById(R.id.con_id1).setVisibility(View.VISIBLE);
        }

        if (hasHours2){
            findViewById(R.id.con_id2).setVisibility(View.VISIBLE);
        }

        setMyTitle(editInfo.getName());
        findViewById(R.id.add_data).setVisibility(View.VISIBLE);
        open_time_tv = (TextView)findViewById(R.id.open_time_tv);
        close_time_tv = (TextView)findViewById(R.id.close_time_tv);
        open_time_tv1 = (TextView)findViewById(R.id.open_time_tv1);
        close_time_tv1 = (TextView)findViewById(R.id.close_time_tv1);
        // Preset texts come from extras "data1" to "data4", in the order first open, first close,
        // second open, second close; a missing extra leaves the view empty.
        open_time_tv.setText(getIntent().getStringExtra("data1"));
        close_time_tv.setText(getIntent().getStringExtra("data2"));
        open_time_tv1.setText(getIntent().getStringExtra("data3"));
        close_time_tv1.setText(getIntent().getStringExtra("data4"));
    }

    /**
     * Each choose method opens a 24-hour picker that starts at 00:00 rather than at the shown
     * time, and changes the text only when the user confirms.
     */
    public void chooseOpenTime(View view){
        TimePickerDialog dialog = new TimePickerDialog(OpenTimeEditActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // The four branches pad hour and minute to two digits independently: 7:05 becomes
                // "07:05", 7:30 "07:30", 14:05 "14:05" and 14:30 "14:30".
                if (hourOfDay< 10 &&minute >= 10){
                    open_time_tv.setText("0" + hourOfDay + ":" + minute);
                }else if(minute <10 && hourOfDay< 10){
                    open_time_tv.setText("0" + hourOfDay + ":" + "0" +minute);
                }else if(minute <10 && hourOfDay>= 10){
                    open_time_tv.setText(hourOfDay + ":" + "0" +minute);
                }else {
                    open_time_tv.setText(hourOfDay + ":" + minute);
                }
            }
        }, 0, 0, true);
        dialog.show();
    }
    /**
     * Same picker and formatting as chooseOpenTime, but writes the opening time of the second
     * range.
     */
    public void chooseOpenTimes(View view){
        TimePickerDialog dialog = new TimePickerDialog(OpenTimeEditActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                if (hourOfDay< 10 &&minute >= 10){
                    open_time_tv1.setText("0" + hourOfDay + ":" + minute);
                }else if(minute <10 && hourOfDay< 10){
                    open_time_tv1.setText("0" + hourOfDay + ":" + "0" +minute);
                }else if(minute <10 && hourOfDay>= 10){
                    open_time_tv1.setText(hourOfDay + ":" + "0" +minute);
                }else {
                    open_time_tv1.setText(hourOfDay + ":" + minute);
                }
            }
        }, 0, 0, true);
        dialog.show();
    }
    /**
     * Sets the closing time of the first range; chooseCloseTimes below does the same for the
     * second.
     */
    public void chooseCloseTime(View view){
        TimePickerDialog dialog = new TimePickerDialog(OpenTimeEditActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                if (hourOfDay< 10 &&minute >= 10){
                    close_time_tv.setText("0" + hourOfDay + ":" + minute);
                }else if(minute <10 && hourOfDay< 10){
                    close_time_tv.setText("0" + hourOfDay + ":" + "0" +minute);
                }else if(minute <10 && hourOfDay>= 10){
                    close_time_tv.setText(hourOfDay + ":" + "0" +minute);
                }else {
                    close_time_tv.setText(hourOfDay + ":" + minute);
                }
            }
        }, 0, 0, true);
        dialog.show();
    }
    public void chooseCloseTimes(View view){
        TimePickerDialog dialog = new TimePickerDialog(OpenTimeEditActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                if (hourOfDay< 10 &&minute >= 10){
                    close_time_tv1.setText("0" + hourOfDay + ":" + minute);
                }else if(minute <10 && hourOfDay< 10){
                    close_time_tv1.setText("0" + hourOfDay + ":" + "0" +minute);
                }else if(minute <10 && hourOfDay>= 10){
                    close_time_tv1.setText(hourOfDay + ":" + "0" +minute);
                }else {
                    close_time_tv1.setText(hourOfDay + ":" + minute);
                }
            }
        }, 0, 0, true);
        dialog.show();
    }

    /**
     * The four texts are copied into editInfo first, so the object later returned to the caller
     * carries what was entered; the request reuses editInfo's update id as the shop id.
     */
    public void sort(View view){
        MshopMoreInfo mShop = new MshopMoreInfo();
        editInfo.setValue(open_time_tv.getText().toString());
        editInfo.setValueEnd(close_time_tv.getText().toString());
        editInfo.setValues(open_time_tv1.getText().toString());
        editInfo.setValueEnds(close_time_tv1.getText().toString());

        mShop.setId(editInfo.getUpdateId());
        mShop.setOpeningHours(editInfo.getValue());
        mShop.setOpeningHoursEnd(editInfo.getValueEnd());
        mShop.setOpeningHoursS(editInfo.getValues());
        mShop.setOpeningHoursEndS(editInfo.getValueEnds());
        // isOpen is set only when flag is true; otherwise it keeps MshopMoreInfo's default.
        if(flag){
            mShop.setIsOpen(true);
        }
        // The progress dialog shown here is closed in updateMshop, by the reply handler's finally
        // block or by the catch there.
        showProgressDlg();
        updateMshop(mShop);
    }


    private void updateMshop(MshopMoreInfo mShop) {
        try {
            WebManager.getInstance(getApplicationContext()).updateMShop(mShop,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            try {
                                HttpSimpleResponse data = new HttpSimpleResponse(response.toString());
                                // Any other code leaves the screen open and shows no message.
                                if (data.getResult().getCode() == Constants.CODE_SUCCESS) {
                                    Intent intent = new Intent();
                                    Bundle b = new Bundle();
                                    b.putSerializable("data",editInfo);
                                    intent.putExtras(b);
                                    // The caller receives result code 1 with the updated EditInfo
                                    // under "data"; the activity finishes only on this path.
                                    setResult(1,intent);
                                    OpenTimeEditActivity.this.finish();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                dismissProgressDlg();
                            }

                        }
                    }, defaultErrorListener);
        } catch (JSONException e) {
            e.printStackTrace();
            // Only a request that could not be sent closes the dialog here; otherwise its reply
            // or the error listener does.
            dismissProgressDlg();
        }
    }

}
