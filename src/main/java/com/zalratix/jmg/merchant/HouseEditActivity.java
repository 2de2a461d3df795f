/*
 * Screen for creating or editing a room, with name, description, size and price fields, tag chips
 * and a grid of up to six photos. When the intent carries an index other than -1, the form is
 * filled from the room passed in. The photo picker, the photo preview and the label chooser answer
 * through onActivityResult, which rebuilds the grid or the chips. Saving checks the form and runs
 * testUpload over photoModelList one photo at a time. addMProduct then adds or updates the room
 * and returns the room parsed from the server reply. Every exit passes through finish, which
 * deletes the compressed upload files.
 */
package com.zalratix.jmg.merchant;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;
import com.zalratix.jmg.merchant.bean.MProduct;
import com.zalratix.jmg.merchant.bean.MProductPicture;
import com.zalratix.jmg.merchant.bean.MProductTag;
import com.zalratix.jmg.merchant.bean.http.HttpResponse;
import com.zalratix.jmg.merchant.common.Commons;
import com.zalratix.jmg.merchant.common.Constants;
import com.zalratix.jmg.merchant.web.WebManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Intent extras read by this screen: flagId, serviceTypeId and index in onCreate, "data" when
 * editing, and mShopId and typeId when a new room is sent. Results go back with the server's reply
 * code as the result code.
 */
public class HouseEditActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult. onActivityResult uses them to tell the preview
     * (IMAGE_ATTR), the photo picker (CHOOSE_PICTURE) and the label chooser (LABLE_ADD) apart, and
     * takes a LABLE_ADD answer only with result code 3.
     */
    private static final int IMAGE_ATTR = 0x1;
    private static final int CHOOSE_PICTURE = 0x0;
    private static final int LABLE_ADD = 0x3;
    /**
     * Pictures built by the testUpload chain, one per photo and in photo order. At the end of the
     * chain addMProduct attaches this list to the room. A chain starting at index 0 empties it
     * first.
     */
    private ArrayList<MProductPicture> mProductPictures = new ArrayList<MProductPicture>();
    /**
     * Ids of the chosen tags as strings. addMProduct sends them as the room's tag id list, and
     * chooseHouse hands them to the label chooser under "myTag".
     */
    private ArrayList<String> myTag = new ArrayList<String>();
    /**
     * Four fallback chip backgrounds. A chip picks one with a random index from 0 to 3.
     */
    private int[] selectors = {R.drawable.corners_bg,
            R.drawable.corners_bg1, R.drawable.corners_bg2,
            R.drawable.corners_bg3};
    /**
     * Photos shown in the grid, in display order. It is null until the room brings pictures or the
     * picker returns some. The grid tiles, the preview and the upload chain all read it, and each
     * photo tile's view tag is its index in this list.
     */
    private ArrayList<PhotoModel> photoModelList;
    private GridLayout gridLayout;
    private EditText name_ev, desc_ev, house_size, bed_size, price_ev;
    private TextView tagView;
    private MProduct mProduct;
    /**
     * Position from the intent, -1 when absent. -1 means a new room, which addMProduct adds. Any
     * other value means editing; addMProduct and deletes send it back in the result under "index".
     */
    private int index;
    /**
     * Set from the preview's answer. show uses it to lay out a lone add tile when the preview left
     * no photo.
     */
    private boolean isEdits = false;
    /**
     * Prefixes put before the part after the first '=' of a photo path. imageListener applies
     * BigPic before the preview opens, and the preview's answer is rewritten back with smaPic.
     */
    private String BigPic = "http://203.0.113.10:8088/JIMG/img?i=";
    private String smaPic = "http://203.0.113.10:8088/JIMG/img/m?i=";
    private LinearLayout lable_add;
    /**
     * Passed to the label chooser. It is read from the intent with a default of 0 and set to 2
     * when the loaded room has a tag list.
     */
    private int flagId;
    /**
     * Compressed files whose upload has started. finish deletes each of them.
     */
    private ArrayList<String> tempPaths = new ArrayList<String>();
    /**
     * Progress dialog for the upload chain and the save reply. deletes and bianji each declare a
     * local dialog with the same name, which hides this field inside them.
     */
    private MyProgressDlg dialog;
    /**
     * Set to true just before the login screen opens, and passed to it under "firstFlag".
     */
    private boolean firstFlag;
    /**
     * Compressed file of the local photo now in the chain, uploaded and then hashed in onSuccess.
     * The chain runs one upload at a time, so this still names the same photo's file when its
     * reply arrives.
     */
    private String smallPath;
    private View.OnClickListener imageListener;
    private ImageButton add_data;
    /**
     * Tags with a colour taken from the label chooser's answer. addMProduct sends them only when
     * there is at least one.
     */
    List<MProductTag> tagList;
    private int serviceTypeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_house_edit);
        super.onCreate(savedInstanceState);
        findToolbarView();
        setMyTitle("编辑房间");
        add_data = (ImageButton) findViewById(R.id.add_data);
        // flagId starts from the intent here and may become 2 below when the loaded room has tags.
        flagId = getIntent().getIntExtra("flagId", 0);
        serviceTypeId = getIntent().getIntExtra("serviceTypeId", 0);
        tagList = new ArrayList<MProductTag>();
        name_ev = (EditText) findViewById(R.id.name_ev);
        desc_ev = (EditText)findViewById(R.id.desc_ev);
        serviceTypeId = getIntent().getIntExtra("serviceTypeId", 0);
        house_size = (EditText) findViewById(R.id.house_size);
        bed_size = (EditText) findViewById(R.id.bed_size);
        price_ev = (EditText) findViewById(R.id.price_ev);
        gridLayout = (GridLayout) findViewById(R.id.image_gl);
        index = getIntent().getIntExtra("index", -1);
        lable_add = (LinearLayout) findViewById(R.id.lable_add);
        add_data.setVisibility(View.VISIBLE);
        // A single progress dialog is shown when an upload starts. It is dismissed once the uploads
        // are done and the save is sent, or on an upload failure.
        dialog = new MyProgressDlg(this, "正在上传，请稍后", false);
        initSubmitButton();
        // Shared listener of every photo tile. It rewrites each path to its large form and opens
        // the preview at the tapped tile, whose index the grid builders stored as the view tag.
        // Example: a path ending "?i=abc" becomes BigPic + "abc". A path with no '=' makes
        // split(...)[1] throw, and the empty catch stops the rewrite at that photo while the
        // preview still opens.
        imageListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    for (int i = 0; i <photoModelList.size(); i++) {
                        String path1 = photoModelList.get(i).getOriginalPath().split("=")[1];
                        photoModelList.get(i).setOriginalPath(BigPic+path1);
                        Log.d("", "oriPath==="+photoModelList.get(i).getOriginalPath());
                    }
                }catch (Exception e){

                }
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("photos", photoModelList);
                Intent mIntent = new Intent(HouseEditActivity.this, PhotoPreviewActivity.class);
                mIntent.putExtra("position", Integer.parseInt(v.getTag()
                        .toString()));
                mIntent.putExtra("isEdit", false);
                mIntent.putExtras(mBundle);
                // The preview answers under IMAGE_ATTR with its list of photos and a chosen index
                // under "flags".
                startActivityForResult(mIntent, IMAGE_ATTR);
            }
        };
        // Editing: the form, the chips and the grid are filled from the room passed under "data".
        if (index != -1) {
            mProduct = (MProduct) getIntent().getExtras().get("data");
            if (mProduct != null) {
                name_ev.setText(mProduct.getName());
                desc_ev.setText(mProduct.getDescription());
                house_size.setText(mProduct.getRoomArea());
                bed_size.setText(mProduct.getBedArea());
                price_ev.setText("" + mProduct.getPrice());
                if (mProduct.getTagList() != null) {
                    flagId = 2;
                    // For each tag, its id joins myTag and a chip shows its name. The chip has a
                    // white fill, with text and a one-pixel stroke in the tag's colour. The
                    // drawable is mutated so that colouring one chip does not change the shared
                    // resource that the other chips use.
                    for (int i = 0; i < mProduct.getTagList().size(); i++) {
                        int n = (int) (Math.random() * 4) + 0;
                        myTag.add("" + mProduct.getTagList().get(i).getId());
                        // initTagView replaces tagView with a new view, so it must run before each
                        // chip is configured.
                        initTagView();
                        tagView.setText("  " + mProduct.getTagList().get(i).getName()+"  ");
                        if (mProduct.getTagList().size() != 0)
                        {
                            tagView.setTextColor(Commons.tagColor(mProduct.getTagList().get(i).getMobileBackgroundColor()));
                            GradientDrawable a = (GradientDrawable) getResources()
                                    .getDrawable(
                                            R.drawable.shape_edit_white_bg_normal).mutate();
                            a.setColor(Color.parseColor("#ffffffff"));
                            a.setStroke(1, Commons.tagColor(mProduct.getTagList().get(i).getMobileBackgroundColor()));
                            tagView.setBackground(a);
                        }else
                        {
                            tagView.setBackground(getResources()
                                    .getDrawable(selectors[n]));
                        }
                        lable_add.addView(tagView);
                    }
                }
                // Each stored picture id becomes a medium-size image path, and show builds the
                // grid from photoModelList.
                photoModelList = new ArrayList<PhotoModel>();
                if (mProduct.getmProductPictures() != null) {
                    for (MProductPicture p : mProduct.getmProductPictures()) {
                        photoModelList.add(new PhotoModel("http://media-server.example:8088/JIMG/img/m?i=" + p.getUrl(), true, false));
                    }
                    show(photoModelList);
                }
            }
        }
    }
    /**
     * Wires the add_data button. Checks run in order and the first failure stops: name, then
     * price, then the bed and room texts, each at most five characters long. Unlike add, an empty
     * description passes here. With photos, the upload chain starts at index 0 and ends in
     * addMProduct. Without photos, the room is saved with no pictures and pictures() is called
     * after it.
     */
    void initSubmitButton(){
        add_data.setVisibility(View.VISIBLE);
        add_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!editViewValidate(name_ev)) {
                    name_ev.setError("不能为空");
                }else if (!editViewValidate(price_ev)) {
                    price_ev.setError("不能为空");
                }else if (bed_size.getText().length()>5) {
                    showToast("请正确填写床位宽度");
                }else if (house_size.getText().length()>5) {
                    showToast("请正确填写房间面积");
                }else if (photoModelList != null && photoModelList.size() > 0) {
                    // An exception thrown while starting the chain is printed, and nothing is
                    // saved.
                    try {
                        testUpload(photoModelList.get(0).getOriginalPath(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    addMProduct(null);
                    pictures();
                }
            }
        });
    }

    /**
     * Opens the label chooser with the service type, the current room (null for a new one), the
     * chosen tag ids and flagId. Its answer arrives in onActivityResult under LABLE_ADD.
     */
    public void chooseHouse(View V) {
        Intent mIntent = new Intent(this,
                LableSelctyActivity.class);
        mIntent.putExtra("serviceTypeId", serviceTypeId);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("data", mProduct);
        mBundle.putStringArrayList("myTag", myTag);
        mIntent.putExtra("flagId", flagId);
        mIntent.putExtras(mBundle);
        startActivityForResult(mIntent, LABLE_ADD);
    }

    /**
     * Asks for confirmation first. The request is sent only from the positive button's listener.
     */
    public void deletes(View v) {
        // This local dialog hides the progress-dialog field, so the dismiss in the reply handler
        // below closes the confirmation.
        final BottomDialog dialog = new BottomDialog(this);
        dialog.setContent("您确定要删除吗？").setPosText("确定")
                .setPosListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new room is not on the server yet: deleting it discards the edit.
                        if (mProduct == null) {
                            finish();
                            return;
                        }
                        try {
                            // Deletion is sent as an update with status -1, on a copy, so a failed
                            // delete leaves the room for a later save as it was.
                            MProduct deleted = new Gson().fromJson(new Gson().toJson(mProduct), MProduct.class);
                            deleted.setStatus(-1);
                            // The reply is handled like a save, with a different toast. The result
                            // carries the index, the room parsed from the reply, and the server
                            // code as the result code.
                            WebManager.getInstance(getApplicationContext())
                                    .updateMProduct(deleted,
                                            new Response.Listener() {
                                                @Override
                                                public void onResponse(
                                                        Object response) {
                                                    try {
                                                        HttpResponse mHttpResponse = new HttpResponse(
                                                                response.toString());
                                                        if (mHttpResponse
                                                                .getResult()
                                                                .getCode() == Constants.CODE_SUCCESS) {
                                                            dialog.dismiss();
                                                            showToast("删除成功！");
                                                            Intent mIntent = new Intent();
                                                            mIntent.putExtra(
                                                                    "index",
                                                                    index);
                                                            MProduct obj = new Gson()
                                                                    .fromJson(
                                                                            mHttpResponse
                                                                                    .getData()
                                                                                    .toString(),
                                                                            MProduct.class);
                                                            Bundle mBundle = new Bundle();
                                                            mBundle.putSerializable("data", obj);
                                                            mIntent.putExtras(mBundle);
                                                            setResult(
                                                                    mHttpResponse
                                                                            .getResult()
                                                                            .getCode(),
                                                                    mIntent);
                                                            finish();
                                                        } else if (mHttpResponse
                                                                .getResult()
                                                                .getCode() == 555
                                                                || mHttpResponse
                                                                .getResult()
                                                                .getCode() == Constants.CODE_LOGIN_RE || mHttpResponse
                                                                .getResult()
                                                                .getCode() == 666) {
                                                            firstFlag = true;
                                                            Intent mIntent = new Intent(
                                                                    HouseEditActivity.this,
                                                                    LoginActivity.class);
                                                            mIntent.putExtra(
                                                                    "firstFlag",
                                                                    firstFlag);
                                                            mIntent.putExtra(
                                                                    "myFlags",
                                                                    true);
                                                            startActivity(mIntent);
                                                            finish();
                                                            Toast.makeText(
                                                                    getApplicationContext(),
                                                                    "请重新登录！",
                                                                    Toast.LENGTH_SHORT)
                                                                    .show();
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

    /**
     * Runs the same flow as the add_data button, but an empty description is also refused.
     */
    public void add(View v) {
        if (!editViewValidate(name_ev)) {
            name_ev.setError("不能为空");
        }else if (!editViewValidate(desc_ev)) {
            desc_ev.setError("不能为空");
        }else if (!editViewValidate(price_ev)) {
            price_ev.setError("不能为空");
        }else if (bed_size.getText().length()>5) {
            showToast("请正确填写床位宽度");
        }else if (house_size.getText().length()>5) {
            showToast("请正确填写房间面积");
        }else if (photoModelList != null && photoModelList.size() > 0) {
            try {
                testUpload(photoModelList.get(0).getOriginalPath(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            addMProduct(null);
            pictures();
        }
    }

    /**
     * Copies the form into mProduct, creating it when null, and sends it: an add when index is -1,
     * an update otherwise. The list passed in replaces the room's pictures, null included, and its
     * first picture's url becomes the room's image url. The tag id list is always set. Coloured
     * tags are set only when tagList holds some, so an empty tagList leaves the room's earlier
     * tags in place.
     */
    private void addMProduct(ArrayList<MProductPicture> mProductPictures) {
        Log.e("", "ddddddd=");
        if (mProduct == null) {
            mProduct = new MProduct();
        }
        mProduct.setmProductPictures(mProductPictures);
        mProduct.setName(name_ev.getText().toString());
        mProduct.setDescription(desc_ev.getText().toString());
        mProduct.setRoomArea(this.house_size.getText().toString());
        mProduct.setBedArea(this.bed_size.getText().toString());
        mProduct.setTagIdList(myTag);
        if (tagList.size()!=0)
        {
            mProduct.setTagList(tagList);
        }
        // A price that is no number, such as ".", leaves the form unsaved, not the app ended.
        try {
            mProduct.setPrice(Double.parseDouble(this.price_ev.getText()
                    .toString()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        // Example: with pictures [p0, p1] the image url becomes p0's. The preview's swap puts the
        // chosen cover at index 0, and the upload chain keeps that order.
        if (mProductPictures != null && mProductPictures.size() > 0) {
            mProduct.setImageUrl(mProductPictures.get(0).getUrl());
        }
        mProduct.setmProductPictures(mProductPictures);
        try {
            // A new room takes its shop and type ids from the intent, 0 when absent, and a fixed
            // spec text.
            if (index == -1) {
                mProduct.setShopId(getIntent().getIntExtra("mShopId", 0));
                mProduct.setTypeId(getIntent().getIntExtra("typeId", 0));
                mProduct.setSpec("份");
                WebManager.getInstance(getApplicationContext()).addMProductByJson(
                        mProduct, new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {
                                try {
                                    HttpResponse mHttpResponse = new HttpResponse(
                                            response.toString());
                                    // On success, the progress dialog closes and the server's
                                    // description is shown. The saved room is returned under
                                    // "data" with the server code as the result code. A new room
                                    // sends no index.
                                    if (mHttpResponse.getResult().getCode() == Constants.CODE_SUCCESS) {
                                        dialog.dismiss();
                                        showToast(mHttpResponse.getResult()
                                                .getDesc());
                                        Intent mIntent = new Intent();
                                        MProduct obj = new Gson().fromJson(mHttpResponse.getData().toString(), MProduct.class);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putSerializable("data", obj);
                                        mIntent.putExtras(mBundle);
                                        setResult(mHttpResponse.getResult().getCode(), mIntent);
                                        finish();
                                    } else if (mHttpResponse.getResult().getCode() == 555
                                            || mHttpResponse
                                            .getResult()
                                            .getCode() == Constants.CODE_LOGIN_RE
                                            || mHttpResponse.getResult().getCode() == 666) {
                                        firstFlag = true;
                                        Intent mIntent = new Intent(
                                                HouseEditActivity.this,
                                                LoginActivity.class);
                                        mIntent.putExtra("firstFlag",
                                                firstFlag);
                                        mIntent.putExtra("myFlags", true);
                                        startActivity(mIntent);
                                        finish();
                                        Toast.makeText(
                                                getApplicationContext(),
                                                "请重新登录！",
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }, defaultErrorListener);
            } else {
                // Editing sends the whole room to updateMProduct. Its reply is handled as in the
                // add branch, but only two codes lead to the login screen, and the index is
                // returned with the room.
                try {
                    if (mProduct.isImgUpdate()) {
                    }
                    WebManager.getInstance(getApplicationContext())
                            .updateMProduct(mProduct,
                                    new Response.Listener() {
                                        @Override
                                        public void onResponse(Object response) {
                                            try {
                                                HttpResponse mHttpResponse = new HttpResponse(response.toString());
                                                if (mHttpResponse.getResult().getCode() == Constants.CODE_SUCCESS) {
                                                    dialog.dismiss();
                                                    showToast(mHttpResponse
                                                            .getResult()
                                                            .getDesc());
                                                    Intent mIntent = new Intent();
                                                    mIntent.putExtra("index", index);
                                                    MProduct obj = new Gson()
                                                            .fromJson(
                                                                    mHttpResponse
                                                                            .getData()
                                                                            .toString(),
                                                                    MProduct.class);
                                                    Bundle mBundle = new Bundle();
                                                    mBundle.putSerializable("data", obj);
                                                    mIntent.putExtras(mBundle);
                                                    setResult(
                                                            mHttpResponse
                                                                    .getResult()
                                                                    .getCode(),
                                                            mIntent);
                                                    finish();
                                                } else if (mHttpResponse
                                                        .getResult()
                                                        .getCode() == 555
                                                        || mHttpResponse
                                                        .getResult()
                                                        .getCode() == Constants.CODE_LOGIN_RE) {
                                                    firstFlag = true;
                                                    Intent mIntent = new Intent(
                                                            HouseEditActivity.this,
                                                            LoginActivity.class);
                                                    mIntent.putExtra(
                                                            "firstFlag",
                                                            firstFlag);
                                                    mIntent.putExtra("myFlags",
                                                            true);
                                                    startActivity(mIntent);
                                                    finish();
                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "请重新登录！",
                                                            Toast.LENGTH_SHORT)
                                                            .show();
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the picker for no more than the free slots out of six: with 2 photos shown it may
     * return 4. The result arrives under CHOOSE_PICTURE.
     */
    public void choosePicture(View v) {
        Intent mIntent = new Intent(this, PhotoSelectorActivity.class);
        if (photoModelList == null) {
            mIntent.putExtra("count", 6);
        } else {
            mIntent.putExtra("count", 6 - photoModelList.size());
        }
        startActivityForResult(mIntent, CHOOSE_PICTURE);
    }

    /**
     * Lays out the grid from the room's stored pictures, loading each url into its tile with
     * setImageURI. It does nothing when the room has none. Tiles are tagged 0, 1, 2 and so on, and
     * an add tile follows while there are fewer than six.
     */
    private void pictures() {
        ArrayList<MProductPicture> MProductPictures = mProduct
                .getmProductPictures();
        ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
        if (MProductPictures != null && !MProductPictures.isEmpty()) {
            int i = 0;
            for (int j = 0; j < MProductPictures.size(); j++) {
                ImageView imageView = new ImageView(this);
                imageView.setImageURI(Uri.parse(MProductPictures.get(j)
                        .getUrl()));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageViews.add(imageView);
                // 点击事件
                imageView.setOnClickListener(imageListener);
                imageView.setTag(i++);
            }
            if (i < 6) {
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.add_picture);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageViews.add(imageView);
                // 点击事件
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        choosePicture(v);
                    }
                });
            }
            addGridLayoutView(gridLayout, imageViews);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker: the new photos are appended to the list, the room is marked as having changed
        // images, and the grid is rebuilt from the whole list.
        if (requestCode == CHOOSE_PICTURE && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                if (mProduct != null)
                    mProduct.setImgUpdate(true);
                ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
                if (photoModelList == null) {
                    photoModelList = (ArrayList<PhotoModel>) data.getExtras()
                            .getSerializable("photos");
                } else {
                    photoModelList.addAll((ArrayList<PhotoModel>) data
                            .getExtras().getSerializable("photos"));
                }
                if (photoModelList != null && !photoModelList.isEmpty()) {
                    int i = 0;
                    for (PhotoModel p : photoModelList) {
                        ImageView imageView = new ImageView(this);
                        if (p.isSD())
                            ImageLoader.getInstance().displayImage(
                                    "file://" + p.getOriginalPath(), imageView);
                        else
                            ImageLoader.getInstance().displayImage(
                                    p.getOriginalPath(), imageView);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageViews.add(imageView);
                        // 点击事件
                        imageView.setOnClickListener(imageListener);
                        imageView.setTag(i++);
                    }
                    // An add tile follows the photos while fewer than six are shown, so 5 photos
                    // give 6 tiles and 6 photos also give 6.
                    if (i < 6) {
                        ImageView imageView = new ImageView(this);
                        imageView.setImageResource(R.drawable.add_picture);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageViews.add(imageView);
                        // 点击事件
                        imageView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                choosePicture(v);
                            }
                        });
                    }
                    addGridLayoutView(gridLayout, imageViews);
                }
            }
        } else if (requestCode == IMAGE_ATTR && resultCode == RESULT_OK) {
            // Preview: its list replaces the current one and the room is marked as having changed
            // images.
            if (data != null && data.getExtras() != null) {
                isEdits = data.getExtras().getBoolean("isEdit");
                if (mProduct == null)
                    mProduct = new MProduct();
                mProduct.setImgUpdate(true);
                photoModelList.clear();
                photoModelList = (ArrayList<PhotoModel>) data
                        .getExtras().getSerializable("photos");
                // The entry at "flags" is swapped to the front. The default 0 changes nothing.
                // With flags 2, [a, b, c] becomes [c, b, a], so a later save uses c's picture as
                // the room image.
                int indexs = data.getIntExtra("flags", 0);
                if (photoModelList.size() > 0) {
                    Collections.swap(photoModelList, 0, indexs);//把0和index交换
                }
                if (photoModelList != null) {
                    try {
                        // Paths go back to the medium form, the reverse of the rewrite
                        // imageListener made before the preview opened.
                        for (int i = 0; i < photoModelList.size(); i++) {
                            String path1 = photoModelList.get(i).getOriginalPath().split("=")[1];
                            photoModelList.get(i).setOriginalPath(smaPic + "" + path1);
                            Log.d("", "oriPath===" +photoModelList.get(i).getOriginalPath());
                        }
                    }catch (Exception e){

                    }

                    show(photoModelList);
                }
            }
        } else if (requestCode == LABLE_ADD && resultCode == 3) {
            // Label chooser: the returned tags replace the old ones. counts gives how many entries
            // the answer holds under the keys chek0, type0 and MobileBackground0, then chek1,
            // type1 and so on.
            myTag.clear();
            tagList.clear();
            counts = data.getExtras().getInt("counts", 0);
            if (counts != 0) {
                // Old chips are removed only when at least one tag came back.
                lable_add.removeAllViews();
            }
            if (data != null && data.getExtras() != null) {
                for (int i = 0; i < counts; i++) {
                    int n = (int) (Math.random() * 4) + 0;
                    chek = chek + i + "";
                    type = type + i + "";
                    chek = data.getStringExtra("chek" + i);
                    type = data.getStringExtra("type" + i);
                    // A missing colour defaults to the index i, so for any i up to 100 it takes
                    // the hidden-chip branch below.
                    long MobileBackground = data.getLongExtra("MobileBackground" + i, i);
                    initTagView();
                    tagView.setText("  " + chek+"  ");
                    // A colour above 100 gives a named, coloured tag for tagList and a visible
                    // chip drawn like the chips in onCreate. Otherwise the chip gets a random
                    // background and is hidden, but it is still added to the row.
                    if (MobileBackground>100L)
                    {
                        MProductTag Mtag = new MProductTag();
                        Mtag.setName(chek);
                        Mtag.setMobileBackgroundColor(MobileBackground);
                        tagList.add(Mtag);
                        // Color.parseColor accepts only six or eight hex digits after "#", so the
                        // value is padded to them: 0xffff6600 gives "#ffff6600", a plain RGB value
                        // such as 0xff00 gives "#00ff00".
                        tagView.setTextColor(Commons.tagColor(MobileBackground));
                        GradientDrawable a = (GradientDrawable) getResources()
                                .getDrawable(
                                        R.drawable.shape_edit_white_bg_normal).mutate();
                        a.setColor(Color.parseColor("#ffffffff"));
                        a.setStroke(1, Commons.tagColor(MobileBackground));
                        tagView.setBackground(a);
                    }
                    else
                    {
                        tagView.setBackground(getResources().getDrawable(selectors[n]));
                        tagView.setVisibility(View.GONE);
                    }
                    lable_add.addView(tagView);
                    // The tag id joins myTag only when both the name and the id are present,
                    // whether or not its chip is visible.
                    if (type != null && chek != null) {
                        myTag.add(type);
                    }
                }
            }
        }
    }

    /**
     * Puts a fresh chip TextView in tagView: wrap-content size, 10 px left and right margins, 16
     * sp text, 5 px padding, and text on the left, centred vertically. Callers set its text and
     * colours and add it to lable_add.
     */
    private void initTagView() {
        tagView = new TextView(getApplicationContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);//这两个参数相当于android:layout_width和android:layout_height
        lp.setMargins(10, 0, 10, 0);
        tagView.setLayoutParams(lp);
        tagView.setTextSize(16);
        tagView.setPadding(5, 5, 5, 5);
        tagView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the grid from the photoModelList field, not from its parameter; each caller passes
     * that same list. ImageLoader is set up with its default configuration before any tile is
     * loaded.
     */
    private void show(ArrayList<PhotoModel> photos) {
        ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
        ImageLoader.getInstance().init(
                ImageLoaderConfiguration.createDefault(this));
        int i = 0;
        for (PhotoModel p : photoModelList) {
            ImageView imageView = new ImageView(this);
            if (p.isSD())
                ImageLoader.getInstance().displayImage(
                        "file://" + p.getOriginalPath(), imageView);
            else
                ImageLoader.getInstance().displayImage(p.getOriginalPath(),
                        imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
            // 点击事件
            imageView.setOnClickListener(imageListener);
            imageView.setTag(i++);
        }
        if (i <= 6 && i != 0) {
            if (i != 6) {
                ImageView imageView = new ImageView(this);
                String imageUri = "drawable://" + R.drawable.add_picture;
                ImageLoader.getInstance().displayImage(imageUri, imageView);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageViews.add(imageView);
                // 点击事件
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        choosePicture(v);
                    }
                });
            }
            addGridLayoutView(gridLayout, imageViews);
        }
        // When the preview reported edits and left no photo, the grid is laid out again with the add
        // tile alone.
        if (isEdits && i == 0) {
            ImageView imageView = new ImageView(this);
            String imageUri = "drawable://" + R.drawable.add_picture;
            ImageLoader.getInstance().displayImage(imageUri, imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
            // 点击事件
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    choosePicture(v);
                }
            });
            addGridLayoutView(gridLayout, imageViews);
        }
    }


    /**
     * Replaces the grid's contents with at most nine views in three columns; each branch of the
     * switch gives 3. The row count is size / 3 + 1, so 7 views give 3 rows and 3 views give 2.
     */
    private void addGridLayoutView(GridLayout gridLayout,
                                   ArrayList<ImageView> imageViews) {
        gridLayout.removeAllViews();
        int screenW = Commons.getScreenWidth(this);
        int size = Math.min(imageViews.size(), 9);
        gridLayout.setRowCount(size / 3 + 1);

        int columnCount = 3;
        switch (size) {
            case 1:
                columnCount = 3;
                break;
            case 4:
                columnCount = 3;
                break;
            default:
                columnCount = 3;
                break;
        }
        gridLayout.setColumnCount(columnCount);

        // The margin and the tile edge come from the screen width. On a 1080 px screen the margin
        // is 7 px and tiles are 270 px, or 360 px when there is a single tile.
        int margin = screenW / 150;
        for (int i = 0; i < size; i++) {
            ImageView view = imageViews.get(i);
            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            // View i sits at column i % 3 and row i / 3. For example, view 4 goes to row 1, column
            // 1.
            param.columnSpec = GridLayout.spec(i % columnCount, 1); // 设置列
            param.rowSpec = GridLayout.spec(i / columnCount, 1); // 设置行
            param.setMargins(margin, margin, margin, margin);
            if (size == 1) {
                param.width = screenW / 3;
                param.height = screenW / 3;
            } else {
                param.width = screenW / 4;
                param.height = screenW / 4;
            }
            view.setLayoutParams(param);
            gridLayout.addView(imageViews.get(i));
        }
    }
    /**
     * Scratch values for the label-chooser loop in onActivityResult: the current tag name, the
     * current tag id and the number of tags returned.
     */
    String chek = null;
    String type = null;
    int counts;

    /**
     * Handles photo i, then calls itself for i + 1. Photos are therefore processed strictly in
     * order, and mProductPictures gets one entry per photo at its index. Remote photos need no
     * upload. Local ones are compressed, uploaded and identified by hashing the compressed file.
     * After the last photo, addMProduct sends the room. A failed upload or an exception ends the
     * chain with nothing saved.
     */
    public void testUpload(String str, final int i) {
        // Local paths are compressed first. smallPath keeps the resulting file for both the upload
        // and the hash.
        if (!str.contains("http")) {
            str = PictureUtil.bitmapToString(str);
            smallPath = str;
        }
        // Each save starts the picture list afresh, so a retry does not send pictures twice.
        if (i == 0) {
            mProductPictures.clear();
        }
        // A remote photo keeps the last 33 characters of its path as the picture's url. That is
        // the length of an id from countWebId: 32 hex digits plus a one-digit type. No request is
        // made, so a run of remote photos is handled within one call.
        if (!photoModelList.get(i).isSD()) {
            str = str.substring(str.length() - 33);
            MProductPicture productPicture = new MProductPicture(str, i);
            mProductPictures.add(productPicture);
            if (photoModelList.size() > i + 1) {
                testUpload(photoModelList.get(i + 1).getOriginalPath(), i + 1);
            } else {
                // This was the last photo and no upload is pending, so the dialog closes and the
                // room is saved.
                dialog.dismiss();
                addMProduct(mProductPictures);
            }
        } else {
            RequestParams params = new RequestParams();
            // The compressed file goes into a multipart body under "file", and the socket timeout
            // is 30 seconds.
            params.addBodyParameter("file", new File(smallPath));
            HttpUtils http = new HttpUtils();
            http.configSoTimeout(30 * 1000);
            http.send(HttpRequest.HttpMethod.POST, "http://media-server.example:8088/JIMG/upload4m", params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    // Runs as the request starts: the file is recorded for deletion in finish, and
                    // the progress dialog appears.
                    tempPaths.add(smallPath);
                    dialog.show();
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        MProductPicture productPicture = new MProductPicture(pictureId(smallPath), i);
                        mProductPictures.add(productPicture);
                        int j = i;
                        j++;
                        // The next photo is handled once this upload has succeeded, so the chain
                        // reaches addMProduct only after every upload; a failed one ends it. Each
                        // stored id comes from hashing the local file, not from the upload
                        // response.
                        if (photoModelList.size() > j) {
                            testUpload(photoModelList.get(j).getOriginalPath(), j);
                        } else {
                            addMProduct(mProductPictures);
                        }
                        // The save is sent after the last photo; its reply, whatever it is, no
                        // longer waits behind the progress.
                        if (photoModelList.size() <= j) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        // Any exception while starting the next step closes the dialog and ends
                        // the chain.
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A failed upload only closes the dialog and saves nothing. Pressing save
                    // again restarts the chain at photo 0, which empties the picture list first.
                    dialog.dismiss();
                }
            });
        }
    }


    /**
     * Each exit from this screen (save, delete, abandon or login redirect) calls finish, so the
     * compressed temp files are deleted first. An error while deleting is ignored, and the screen
     * still closes.
     */
    @Override
    public void finish() {
        try {
            for (int j = 0; j < tempPaths.size(); j++) {
                PictureUtil.deleteTempFile(tempPaths.get(j));
            }
        }catch (Exception e){

        }
        super.finish();
    }
    /**
     * The back key asks before leaving instead of closing at once, and returning true consumes the
     * event. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 监听到返回按钮点击事件
            bianji();
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }
    /**
     * The on-screen back action shows the same abandon confirmation as the back key.
     */
    @Override
    public void back(View v) {
        bianji();
    }

    /**
     * Confirmation dialog. Only its positive button closes the screen, through finish.
     */
    private void bianji(){
        final BottomDialog dialog = new BottomDialog(this);
        dialog.setContent("您确定要放弃编辑吗？").setPosText("确定")
                .setPosListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
        dialog.show();
    }

    /**
     * Id for an uploaded local file. It is null for a path starting with http, for a missing file,
     * and for any exception raised by countWebId.
     */
    private String pictureId(String path) {
        String shareId = null;
        if (!path.startsWith("http")) {
            try {
                shareId = countWebId(path);
            } catch (Exception e) {
            }
        }
        return shareId;
    }

    /* 根据文件路径计算shareId */
    private String countWebId(String path) throws IOException {
        // The id is the lowercase hex MD5 of the file content followed by the type digit. A png
        // that hashes to h gives h + "2", 33 characters in all. try-with-resources closes the
        // stream even when the extension lookup throws.
        File actual = new File(path);
        String shareId = null;
        if (!actual.exists()) {
            return null;
        } else {
            try (InputStream is = new FileInputStream(actual)) {
                int start = path.lastIndexOf(".");
                // A path with no dot makes lastIndexOf return -1 and substring throw, and pictureId
                // turns that into null. The extension keeps its dot and is lowercased, so "A.JPG"
                // is treated as ".jpg".
                String end = path.substring(start).toLowerCase();
                int fileType = getIntFileType(end);
                shareId = streamToMD5(is) + fileType;
            }
        }
        return shareId;
    }

    /**
     * 文件类型
     */
    private int getIntFileType(String end) {
        // Maps a lowercased extension, dot included, to a digit: .jpg gives 1, .png 2, .peng 4,
        // .gif 5 and .bmp 6. Any other extension, .jpeg included, gives 3.
        if (end.equals(".jpg")) {
            return 1;
        } else if (end.equals(".png")) {
            return 2;
        } else if (end.equals(".peng")) {
            return 4;
        } else if (end.equals(".gif")) {
            return 5;
        } else if (end.equals(".bmp")) {
            return 6;
        } else
            return 3;
    }

    /* 计算文件流的MD5 */
    public static String streamToMD5(InputStream inputStream) {
        // Feeds the stream to MD5 in 1024-byte chunks until read returns -1, then hex-encodes the
        // 16-byte digest into 32 characters. Any exception makes it return null. The caller closes
        // the stream.
        String value = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int read = 0;
            while ((read = inputStream.read(buffer)) > 0) {
                md.update(buffer, 0, read);
            }

            value = toHexString(md.digest());
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first. The byte is sign-extended to
     * int before >>> 4, and & 0xf keeps only its high nibble. Example: byte 0xAB (-85) becomes
     * 0xFFFFFFAB, shifts to 0x0FFFFFFA and masks to 0xa; the low nibble is 0xb, so the pair is
     * "ab".
     */
    private static String toHexString(byte[] summ) {
        char[] hexChar = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        char[] str = new char[summ.length * 2];
        byte byte0;
        for (int i = 0, k = 0; i < summ.length; i++) {
            byte0 = summ[i];
            str[k++] = hexChar[byte0 >>> 4 & 0xf];
            str[k++] = hexChar[byte0 & 0xf];
        }
        return new String(str);
    }


}
