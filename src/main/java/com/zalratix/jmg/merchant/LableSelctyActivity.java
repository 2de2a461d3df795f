/*
 * Lets the user pick up to six tags for a product, loading the tag list for the service type given
 * in the intent and ticking the boxes whose ids appear in the incoming myTag list. Each box's
 * listener keeps a coloured chip in lable_add_bg in step with its checked state and rewrites the
 * activity result on every change, so the caller gets the current selection whenever the screen
 * closes. LableTypes is shared by the fetch, the listeners and setResult1, and maps box index i to
 * tag i. A rejected session sends the user to LoginActivity instead.
 */
package com.zalratix.jmg.merchant;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalratix.jmg.merchant.bean.LableTag;
import com.zalratix.jmg.merchant.bean.MProduct;
import com.zalratix.jmg.merchant.bean.http.HttpListResponse;
import com.zalratix.jmg.merchant.common.Commons;
import com.zalratix.jmg.merchant.common.Constants;
import com.zalratix.jmg.merchant.web.WebManager;

import java.util.ArrayList;

import org.json.JSONException;

public class LableSelctyActivity extends BaseActivity {
    private TextView tagView;
    private LinearLayout lable_add_bg;
    /**
     * Slot i holds the box for tag i of LableTypes; its length of six caps how many tags can be
     * shown and chosen.
     */
    private CheckBox[] chek = new CheckBox[6];
    int[] selectors = {R.drawable.corners_bg, R.drawable.corners_bg1, R.drawable.corners_bg2, R.drawable.corners_bg3};
    private MProduct mProduct;
    /**
     * Ids of tags already on the product, as decimal strings; getLable parses each one and ticks
     * the box whose tag id matches.
     */
    private ArrayList<String> myTag;
    /**
     * resultCode 3 is the code passed to setResult each time the selection changes.
     */
    private int resultCode = 3, flagId;
    private int serviceTypeId;
    private int tagId;
    /**
     * Filled only by getLable, which replaces the whole list; until the reply arrives it is empty,
     * so no box has a tag behind it.
     */
    private ArrayList<LableTag> LableTypes = new ArrayList<>();
    private boolean firstFlag;
    private int[] checkBoxSelec = {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5, R.id.checkBox6};

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lable_selcty);
        flagId = getIntent().getIntExtra("flagId", 0);
        findToolbarView();
        setMyTitle("添加标签");
        mProduct = (MProduct) getIntent().getExtras().get("data");
        myTag = getIntent().getStringArrayListExtra("myTag");
        lable_add_bg = (LinearLayout) findViewById(R.id.lable_add_bg);
        ImageButton imgBt = (ImageButton) findViewById(R.id.add_data);
        imgBt.setVisibility(View.VISIBLE);
        // All six boxes get listeners here, but they get names and become visible only once
        // getLable has the tag list.
        for (int i = 0; i < 6; i++) {
            chek[i] = (CheckBox) findViewById(checkBoxSelec[i]);
            Event(i);
        }
        for (int i = 0; i < LableTypes.size(); i++) {
            chek[i].setText(LableTypes.get(i).getName());
            chek[i].setVisibility(View.VISIBLE);
        }
        serviceTypeId = getIntent().getIntExtra("serviceTypeId", 0);
        // The request runs asynchronously; the boxes are labelled and ticked in its listener.
        getLable();
    }

    public void back(View view) {
        super.back(view);
    }

    /**
     * Closes without touching the result, so the caller gets whatever setResult1 last stored when
     * a box changed.
     */
    public void sort(View view) {
        finish();
    }

    /**
     * 查询标签
     */

    private void getLable() {
        try {
            WebManager.getInstance(getApplicationContext()).getLable(serviceTypeId, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    try {
                        HttpListResponse mResponse = new HttpListResponse(response.toString());
                        if (mResponse.getResult().getCode() == Constants.CODE_SUCCESS) {
                            if (mResponse.getData() != null) {
                                ArrayList<LableTag> data;
                                Gson gson = new Gson();
                                data = gson.fromJson(mResponse.getData().toString(),
                                        new TypeToken<ArrayList<LableTag>>() {
                                        }.getType());
                                if (data != null) {
                                    // Clearing first means a repeated fetch replaces the tags
                                    // rather than appending, keeping index i aligned with box i.
                                    LableTypes.clear();
                                    LableTypes.addAll(data);
                                }
                                // The index stays below six, the length of chek and
                                // checkBoxSelec, so tags past the sixth get no box.
                                for (int i = 0; i < LableTypes.size() && i < chek.length; i++) {
                                    chek[i] = (CheckBox) findViewById(checkBoxSelec[i]);
                                    Event(i);
                                    // Ticking a box fires its listener, which adds the chip and
                                    // calls setResult1. A tag id listed twice in myTag ticks the
                                    // box once: the second setChecked(true) changes nothing, so no
                                    // second chip appears. An entry that isn't a whole number
                                    // makes parseInt throw, and the catch below ends the loop, so
                                    // later boxes stay unlabelled.
                                    for (int j = 0; j < myTag.size(); j++) {
                                        int getTagList_num = Integer.parseInt(myTag.get(j));
                                        int LableTypes_num = LableTypes.get(i).getId();
                                        if (getTagList_num == LableTypes_num) {
                                            chek[i].setChecked(true);
                                        }
                                    }
                                    chek[i].setText(LableTypes.get(i).getName());
                                    chek[i].setVisibility(View.VISIBLE);
                                }
                            } else {
                                showToast("server error");
                                Log.d("server_error", response.toString());
                            }
                        } else if (mResponse.getResult().getCode() == 555 || mResponse.getResult().getCode() == Constants.CODE_LOGIN_RE || mResponse.getResult().getCode() == 666) {
                            firstFlag = true;
                            Intent mIntent = new Intent(LableSelctyActivity.this, LoginActivity.class);
                            mIntent.putExtra("firstFlag", firstFlag);
                            mIntent.putExtra("myFlags", true);
                            startActivity(mIntent);
                            finish();
                            Toast.makeText(getApplicationContext(), "请重新登录！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, defaultErrorListener);
        } catch (JSONException e) {
        }
    }

    /**
     * For each checked index i it puts chek<i> (name), type<i> (id as a string),
     * MobileBackground<i> and MobileFont<i>. counts is the total number of tags, checked or not,
     * so a reader loops 0..counts-1 and skips absent keys. Example: three tags, only box 1 checked
     * gives chek1, type1, MobileBackground1, MobileFont1 and counts=3. Tags past the sixth have no
     * box and are never checked.
     */
    private void setResult1() {
        Intent mIntent = new Intent();
        for (int i = 0; i < LableTypes.size() && i < chek.length; i++) {
            tagId = LableTypes.get(i).getId();
            if (chek[i].isChecked()) {
                mIntent.putExtra("chek" + i, LableTypes.get(i).getName());
                mIntent.putExtra("type" + i, "" + tagId);
                mIntent.putExtra("MobileBackground" + i, LableTypes.get(i).getMobileBackgroundColor());
                mIntent.putExtra("MobileFont" + i, LableTypes.get(i).getMobileFontColor());
            }
        }
        mIntent.putExtra("counts", LableTypes.size());
        setResult(resultCode, mIntent);
    }

    /**
     * Binds box i to tag i of LableTypes, so the box may change state only while LableTypes has at
     * least i + 1 entries, because both branches read or use index i.
     */
    private void Event(final int i) {
        chek[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tagView = new TextView(getApplicationContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(15, 0, 25, 0);
                    tagView.setLayoutParams(params);
                    tagView.setText("  " + LableTypes.get(i).getName() + "  ");
                    tagView.setTextSize(16);
                    tagView.setPadding(5, 5, 5, 5);
                    // The background colour number is written as hex after '#', and that colour is
                    // used for the chip text and border. Example: 0xFFFF0000 gives "#ffff0000".
                    // Color.parseColor accepts only 6 or 8 hex digits, so the value is padded to
                    // them: a plain RGB value such as 0x8000 gives "#008000".
                    tagView.setTextColor(Commons.tagColor(LableTypes.get(i).getMobileBackgroundColor()));
                    tagView.setGravity(Gravity.CENTER_HORIZONTAL);
                    tagView.setLeft(10);
                    // mutate() gives this chip its own drawable state, so setting its fill and
                    // stroke doesn't alter the same resource where other chips or views use it.
                    GradientDrawable cd = (GradientDrawable) getResources().getDrawable(R.drawable.shape_edit_white_bg_normal).mutate();
                    cd.setColor(Color.parseColor("#ffffffff"));
                    cd.setStroke(1, Commons.tagColor(LableTypes.get(i).getMobileBackgroundColor()));
                    tagView.setBackground(cd);
                    // The chip takes id i so the uncheck branch can find and remove exactly this
                    // box's chip in lable_add_bg.
                    tagView.setId(i);
                    lable_add_bg.addView(tagView);
                } else {
                    lable_add_bg.removeView(lable_add_bg.findViewById(i));
                    // The box is already unchecked here, so this call changes nothing and does not
                    // fire the listener again.
                    chek[i].setChecked(false);
                }
                // Runs on both branches, so the stored result always matches the boxes as they are
                // now.
                setResult1();
            }
        });
    }
}
