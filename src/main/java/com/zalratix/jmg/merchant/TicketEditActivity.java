/*
 * Creates or edits a ticket product: the form fields, tag chips and up to six pictures start from
 * the launching intent, change through picker and preview activities, and are then saved to the
 * server. The "index" extra sets the mode: -1 adds a new product, and any other value updates the
 * product passed as "data" and is echoed back with the result. A save runs in a fixed order: the
 * field checks, then testUpload walks photoModelList one picture at a time to collect
 * MProductPicture records, and only after the last picture does addMProduct send the product. The
 * reply to that save sets the activity result and closes the screen, and finish then deletes the
 * files made for uploading.
 */
package com.zalratix.jmg.merchant;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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

public class TicketEditActivity extends BaseActivity {
    private MyProgressDlg dialog;
    private PictureUtil picUtil;
    /**
     * Read from the launching intent and only forwarded, unchanged, to the tag picker in
     * chooseHouse.
     */
    private int flagId;
    private ImageButton add_data;
    private MProduct mProduct;

    private EditText name_ev;
    private EditText desc_ev;
    private EditText price_ev;
    private EditText price_ev_door;
    private GridLayout gridLayout;
    private TextView tagView;
    /**
     * Tags picked in this session, with name and colour; they are sent only when the list is not
     * empty, so an edit that never opens the picker keeps the product's existing tag list.
     */
    List<MProductTag> tagList;
    /**
     * Pictures shown in the grid and uploaded on save, cover in slot 0; null until the product's
     * own pictures or a first selection fill it.
     */
    private ArrayList<PhotoModel> photoModelList;
    private boolean firstFlag;
    /**
     * Backgrounds for tags that come back without a real colour, picked by the tag's position
     * modulo four.
     */
    int[] selectors = new int[]{R.drawable.corners_bg, R.drawable.corners_bg1, R.drawable.corners_bg2, R.drawable.corners_bg3};
    private int serviceTypeId;
    /**
     * Ids of the chosen tags as strings, sent as the tag id list on every save and given to the
     * tag picker so it can show the current choice.
     */
    private ArrayList<String> myTag = new ArrayList<>();
    /**
     * Records built by the upload chain, one per picture in grid order; cleared when a chain
     * starts at picture 0.
     */
    private ArrayList<MProductPicture> mProductPictures = new ArrayList<>();
    /**
     * Base for full-size pictures; imageListener puts it in front of the id part of each path
     * before it opens the preview.
     */
    private String BigPic = "http://203.0.113.10:8088/JIMG/img?i=";
    /**
     * Base for small pictures; paths that come back from the preview are rewritten onto it.
     */
    private String smaPic = "http://203.0.113.10:8088/JIMG/img/m?i=";
    /**
     * Converted files made for upload; finish deletes each of them.
     */
    private ArrayList<String> tempPaths = new ArrayList<>();
    /**
     * Position of the product in the caller's list, or -1 for a new product; an update puts it
     * back into the result intent.
     */
    private int index;
    /**
     * Converted file of the picture being uploaded now; the upload callbacks read it, so it holds
     * until that upload reports back.
     */
    private String smallPath;
    /**
     * Set from the preview's "isEdit" result; lets show draw a lone add tile when the preview left
     * no picture.
     */
    private boolean isEdits = false;
    private LinearLayout lable_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ticket_edit);
        super.onCreate(savedInstanceState);
        findToolbarView();
        setMyTitle("编辑票务");
        add_data = (ImageButton) findViewById(R.id.add_data);
        tagList = new ArrayList<>();
        // Both ids default to 0 when missing and are only passed on to the tag picker.
        flagId = getIntent().getIntExtra("flagId", 0);
        serviceTypeId = getIntent().getIntExtra("serviceTypeId", 0);
        lable_add = (LinearLayout) findViewById(R.id.lable_add);
        picUtil = new PictureUtil();
        name_ev = (EditText) findViewById(R.id.name_ev);
        desc_ev = (EditText) findViewById(R.id.desc_ev);
        price_ev = (EditText) findViewById(R.id.price_ev);
        price_ev_door = (EditText) findViewById(R.id.price_ev_door);
        gridLayout = (GridLayout) findViewById(R.id.image_gl);
        // The default of -1 selects add mode: no "data" is read here, and addMProduct later sends
        // an add instead of an update.
        index = getIntent().getIntExtra("index", -1);
        dialog = new MyProgressDlg(this, "正在上传，请稍后", false);
        initSubmitButton();
        add_data.setVisibility(View.VISIBLE);
        if (index != -1) {
            mProduct = (MProduct) getIntent().getExtras().get("data");
            if (mProduct != null) {
                name_ev.setText(mProduct.getName());
                desc_ev.setText(mProduct.getDescription());
                // A double turned into text, so 12 shows as "12.0" and 12.5 as "12.5".
                price_ev.setText("" + mProduct.getPrice());
                price_ev_door.setText("" + mProduct.getRetailPrice());
                if (mProduct.getTagList() != null) {
                    for (MProductTag tag : mProduct.getTagList()) {
                        // Each existing tag is kept as its id in myTag, so a save that skips the
                        // picker still sends it; the chip is a white shape outlined and lettered
                        // in the tag's colour.
                        myTag.add("" + tag.getId());
                        tagView = new TextView(this);
                        tagView.setText("  " + tag.getName() + "  ");
                        tagView.setTextColor(Commons.tagColor(tag.getMobileBackgroundColor()));
                        // mutate gives this chip its own copy of the drawable, so setting its
                        // stroke does not recolour other users of the same resource.
                        GradientDrawable a = (GradientDrawable) getResources().getDrawable(R.drawable.shape_edit_white_bg_normal).mutate();
                        a.setColor(Color.WHITE);
                        a.setStroke(1, Commons.tagColor(tag.getMobileBackgroundColor()));
                        tagView.setBackground(a);
                        lable_add.addView(tagView);
                    }
                }

                photoModelList = new ArrayList<>();
                if (mProduct.getmProductPictures() != null) {
                    for (MProductPicture p : mProduct.getmProductPictures()) {
                        // Each stored picture becomes an entry whose path is the small-image base
                        // plus the stored id; testUpload later reads the last 33 characters of
                        // such a path back as the id.
                        photoModelList.add(new PhotoModel("http://shop.example:8088/JIMG/img/m?i=" + p.getUrl(), true,false));
                    }
                    // The grid is drawn only when the product has pictures; otherwise it stays as
                    // the layout defines it.
                    show(photoModelList);
                }
            }
        }
    }

    /**
     * 添加按钮的点击事件
     */
    void initSubmitButton() {
        // Unlike add(View), this path does not require a description.
        add_data.setVisibility(View.VISIBLE);
        add_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, so only the first empty field shows an error.
                if (!editViewValidate(name_ev)) {
                    name_ev.setError("不能为空");
                } else if (!editViewValidate(price_ev)) {
                    price_ev.setError("不能为空");
                } else if (!editViewValidate(price_ev_door)) {
                    price_ev_door.setError("不能为空");
                } else if (photoModelList != null && photoModelList.size() > 0) {
                    try {
                        testUpload(photoModelList.get(0).getOriginalPath(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without pictures, the product is sent at once with no picture records.
                    addMProduct(null);
                    pictures();
                }
            }
        });
    }


    /**
     * 删除提示框
     */
    public void deletes(View view) {
        // This local dialog shadows the progress-dialog field, so dismiss in the reply below
        // closes the confirmation sheet.
        final BottomDialog dialog = new BottomDialog(this);
        dialog.setContent("您确定要删除吗？").setPosText("确定").setPosListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new ticket is not on the server yet: deleting it discards the edit.
                if (mProduct == null) {
                    finish();
                    return;
                }
                try {
                    // The status -1 is set on a copy for the request, so a failed delete leaves the
                    // ticket for a later save as it was.
                    MProduct deleted = new Gson().fromJson(new Gson().toJson(mProduct), MProduct.class);
                    deleted.setStatus(-1);
                    WebManager.getInstance(getApplicationContext()).updateMProduct(deleted, new Response.Listener() {
                        @Override
                        public void onResponse(Object object) {
                            try {
                                HttpResponse response = new HttpResponse(object.toString());
                                // On success the caller gets the index and the product from the
                                // reply, with the server code as the result code.
                                if (response.getResult().getCode() == Constants.CODE_SUCCESS) {
                                    dialog.dismiss();
                                    showToast("删除成功！");
                                    Intent i = new Intent();
                                    i.putExtra("index", index);
                                    MProduct mProduct = new Gson().fromJson(response.getData().toString(), MProduct.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("data", mProduct);
                                    i.putExtras(bundle);
                                    setResult(response.getResult().getCode(), i);
                                    finish();
                                } else if (response.getResult().getCode() == 555 || response.getResult().getCode() == Constants.CODE_LOGIN_RE || response.getResult().getCode() == 666) {
                                    firstFlag = true;
                                    Intent mIntent = new Intent(TicketEditActivity.this, LoginActivity.class);
                                    mIntent.putExtra("firstFlag", firstFlag);
                                    mIntent.putExtra("myFlags", true);
                                    startActivity(mIntent);
                                    finish();
                                    Toast.makeText(getApplicationContext(), "请重新登录！", Toast.LENGTH_SHORT).show();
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
     * 添加编辑
     */
    public void add(View view) {
        // Same flow as the submit button, but the description must also be filled in.
        if (!editViewValidate(name_ev)) {
            name_ev.setError("不能为空");
        } else if (!editViewValidate(desc_ev)) {
            desc_ev.setError("不能为空");
        } else if (!editViewValidate(price_ev)) {
            price_ev.setError("不能为空");
        } else if (!editViewValidate(price_ev_door)) {
            price_ev_door.setError("不能为空");
        } else if (photoModelList != null && photoModelList.size() > 0) {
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
     * 添加编辑字符串
     */
    private void addMProduct(ArrayList<MProductPicture> mProductPictures) {
        // A loaded product is reused, so in an update the fields not on this form keep their
        // values.
        if (mProduct == null) {
            mProduct = new MProduct();
        }
        mProduct.setmProductPictures(mProductPictures);
        mProduct.setName(name_ev.getText().toString());
        mProduct.setDescription(desc_ev.getText().toString());
        // The retail price is optional here and is only parsed when filled in. The price is always
        // parsed; a price that is no number, such as ".", leaves the form unsaved, not the app ended.
        try {
            if (price_ev_door.getText().toString() != null && !"".equals(price_ev_door.getText().toString())) {
                mProduct.setRetailPrice(Double.parseDouble(price_ev_door.getText().toString()));
            }
            mProduct.setPrice(Double.parseDouble(price_ev.getText().toString()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        // myTag always replaces the tag id list, even when it is empty.
        mProduct.setTagIdList(myTag);
        if (tagList.size() != 0) {
            mProduct.setTagList(tagList);
        }
        // The first record's id becomes the product image, which makes the picture in slot 0 the
        // cover.
        if (mProductPictures != null && mProductPictures.size() > 0) {
            mProduct.setImageUrl(mProductPictures.get(0).getUrl());
        }
        mProduct.setmProductPictures(mProductPictures);

        try {
            // Add mode takes the shop and type ids from the intent (0 when missing) and a fixed
            // spec.
            if (index == -1) {
                mProduct.setShopId(getIntent().getIntExtra("mShopId", 0));
                mProduct.setTypeId(getIntent().getIntExtra("typeId", 0));
                mProduct.setSpec("份");
                WebManager.getInstance(getApplicationContext()).addMProductByJson(mProduct, new Response.Listener() {
                    @Override
                    public void onResponse(Object object) {
                        try {
                            HttpResponse response = new HttpResponse(object.toString());
                            // On success the product from the reply and the server code go back to
                            // the caller; unlike an update, this result carries no index.
                            if (response.getResult().getCode() == Constants.CODE_SUCCESS) {
                                dialog.dismiss();
                                showToast(response.getResult().getDesc());
                                Intent i = new Intent();
                                MProduct mProduct = new Gson().fromJson(response.getData().toString(), MProduct.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", mProduct);
                                i.putExtras(bundle);
                                setResult(response.getResult().getCode(), i);
                                finish();
                            } else if (response.getResult().getCode() == 555 || response.getResult().getCode() == Constants.CODE_LOGIN_RE||response.getResult().getCode() ==666) {
                                firstFlag = true;
                                Intent mIntent = new Intent(TicketEditActivity.this, LoginActivity.class);
                                mIntent.putExtra("firstFlag", firstFlag);
                                mIntent.putExtra("myFlags", true);
                                startActivity(mIntent);
                                finish();
                                Toast.makeText(getApplicationContext(), "请重新登录！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, defaultErrorListener);
            } else {
                try {

                    mProduct.isImgUpdate();
                    // The update sends the whole product, including the image-changed flag set
                    // when pictures were picked or previewed.
                    WebManager.getInstance(getApplicationContext()).updateMProduct(mProduct, new Response.Listener() {
                        @Override
                        public void onResponse(Object object) {
                            try {
                                HttpResponse response = new HttpResponse(object.toString());
                                if (response.getResult().getCode() == Constants.CODE_SUCCESS) {
                                    dialog.dismiss();
                                    showToast(response.getResult().getDesc());
                                    Intent i = new Intent();
                                    i.putExtra("index", index);
                                    MProduct mProduct = new Gson().fromJson(response.getData().toString(), MProduct.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("data", mProduct);
                                    i.putExtras(bundle);
                                    setResult(response.getResult().getCode(), i);
                                    finish();
                                } else if (response.getResult().getCode() == 555 || response.getResult().getCode() == Constants.CODE_LOGIN_RE||response.getResult().getCode() == 666 ) {
                                    firstFlag = true;
                                    Intent mIntent = new Intent(TicketEditActivity.this, LoginActivity.class);
                                    mIntent.putExtra("firstFlag", firstFlag);
                                    mIntent.putExtra("myFlags", true);
                                    startActivity(mIntent);
                                    finish();
                                    Toast.makeText(getApplicationContext(), "请重新登录！", Toast.LENGTH_SHORT).show();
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
     * 最后删除文件
     */
    @Override
    public void finish() {

        // Each temp file is deleted before the screen closes; an exception stops the loop but
        // never the close.
        try {
            for (int i = 0; i < tempPaths.size(); i++) {
                picUtil.deleteTempFile(tempPaths.get(i));
            }
        } catch (Exception e) {

        }
        super.finish();
    }

    /**
     * 添加标签
     */
    public void chooseHouse(View view) {
        // The picker gets the service type, flag id, current product and tag ids; its answer comes
        // back in onActivityResult with request code 3 and result code 3.
        Intent intent = new Intent(this, LableSelctyActivity.class);
        intent.putExtra("serviceTypeId", serviceTypeId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", mProduct);
        bundle.putStringArrayList("myTag", myTag);
        intent.putExtra("flagId", flagId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 3);
    }

    /**
     * 最多选择6张图片
     */
    public void choosePicture(View view) {
        Intent intent = new Intent(this, PhotoSelectorActivity.class);
        // The count is how many more pictures may be picked: with 4 already chosen it is 2, with
        // none it is 6.
        if (photoModelList == null) {
            intent.putExtra("count", 6);
        } else {
            intent.putExtra("count", 6 - photoModelList.size());
        }
        startActivityForResult(intent, 0);
    }

    /**
     * Opens the preview at the tapped picture; each picture view's tag holds its position, set
     * when the grid was drawn.
     */
    private View.OnClickListener imageListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            try {
                // Each path is rebuilt as the big base plus the text after the first "=", so a
                // small address ending in "=abc" becomes the big base plus "abc"; a path with no
                // "=" throws, and because the catch wraps the whole loop, the rest of the paths
                // are left as they were.
                for (int i = 0; i < photoModelList.size(); i++) {
                    String[] path = photoModelList.get(i).getOriginalPath().split("=");
                    String oriPath = path[1];
                    photoModelList.get(i).setOriginalPath(BigPic + oriPath);
                    Log.d("", "oriPath===" + photoModelList.get(i).getOriginalPath());
                }
            } catch (Exception e) {
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("photos", photoModelList);
            Intent intent = new Intent(TicketEditActivity.this,
                    PhotoPreviewActivity.class);
            intent.putExtra("position", Integer.parseInt(view.getTag().toString()));
            // The preview's answer arrives in onActivityResult under request code 1.
            intent.putExtra("isEdit", false);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        }
    };

    /**
     * Builds grid views from the product's picture records, tagged by position, plus an add tile
     * when there are fewer than six; with no records the grid is not touched.
     */
    private void pictures() {
        ArrayList<MProductPicture> productPictures = mProduct.getmProductPictures();
        ArrayList<ImageView> imageViews = new ArrayList<>();
        if (productPictures != null && !productPictures.isEmpty()) {
            int k = 0;
            for (int i = 0; i < productPictures.size(); i++) {
                ImageView imageView = new ImageView(this);
                imageView.setImageURI(Uri.parse(productPictures.get(i).getUrl()));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageViews.add(imageView);
                imageView.setOnClickListener(imageListener);
                imageView.setTag(k++);
            }
            if (k < 6) {
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.add_picture);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageViews.add(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        choosePicture(view);
                    }
                });
            }
            addGridLayoutView(gridLayout, imageViews);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 0 comes from choosePicture: new photos are added after the existing ones, and
        // the whole grid is rebuilt.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                if (mProduct != null) {
                    // Marks the product's pictures as changed for the next save.
                    mProduct.setImgUpdate(true);
                }
                ArrayList<ImageView> imageViews = new ArrayList<>();
                if (photoModelList == null) {
                    photoModelList = (ArrayList<PhotoModel>) data.getExtras().getSerializable("photos");
                } else {
                    photoModelList.addAll((ArrayList<PhotoModel>) data.getExtras().getSerializable("photos"));
                }
                if (photoModelList != null && !photoModelList.isEmpty()) {
                    int i = 0;
                    for (PhotoModel p : photoModelList) {
                        ImageView imageView = new ImageView(this);
                        if (p.isSD()) {
                            ImageLoader.getInstance().displayImage("file://" + p.getOriginalPath(), imageView);
                        } else {
                            ImageLoader.getInstance().displayImage(p.getOriginalPath(), imageView);
                        }
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageViews.add(imageView);
                        imageView.setOnClickListener(imageListener);
                        imageView.setTag(i++);
                    }
                    // The add tile is drawn only while there are fewer than six pictures.
                    if (i < 6) {
                        ImageView imageView = new ImageView(this);
                        imageView.setImageResource(R.drawable.add_picture);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageViews.add(imageView);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                choosePicture(view);
                            }
                        });
                    }

                    addGridLayoutView(gridLayout, imageViews);
                }

            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                // Request 1 comes from the preview: its returned list replaces the current one
                // completely.
                isEdits = data.getExtras().getBoolean("isEdit");
                if (mProduct == null) {
                    mProduct = new MProduct();
                }
                mProduct.setImgUpdate(true);
                photoModelList.clear();
                photoModelList = (ArrayList<PhotoModel>) data.getExtras().getSerializable("photos");
                // "flags" is the cover picked in the preview; swapping it into slot 0 makes it the
                // first upload and the product image, so [A,B,C] with flags 2 becomes [C,B,A].
                int flagIndex = data.getIntExtra("flags", 0);
                if (photoModelList.size() > 0) {
                    Collections.swap(photoModelList, 0, flagIndex);
                }
                if (photoModelList != null) {
                    try {
                        for (int i = 0; i < photoModelList.size(); i++) {
                            // Returned paths are moved onto the small-image base, the reverse of
                            // the rewrite in imageListener.
                            String[] path = photoModelList.get(i).getOriginalPath().split("=");
                            String oriPath = path[1];
                            photoModelList.get(i).setOriginalPath(smaPic + oriPath);
                            Log.d("", "oriPath===" + photoModelList.get(i).getOriginalPath());
                        }
                    } catch (Exception e) {
                    }
                    show(photoModelList);
                }
            }
        } else if (requestCode == 3 && resultCode == 3) {
            // The tag picker returns its whole selection: "chek"+i is the name, "type"+i the tag id
            // and "MobileBackground"+i the colour, drawn as an outlined chip like the room editor.
            // "counts" counts every tag; an unchecked one has no "chek"+i and is skipped.
            myTag.clear();
            tagList.clear();
            lable_add.removeAllViews();
            for (int i = 0; i < data.getIntExtra("counts", 0); i++) {
                if (!data.hasExtra("chek" + i)) {
                    continue;
                }
                // The position is the default for the colour, so tag 5 with no colour extra gets
                // 5, which is not over 100; it takes selectors[1] and adds no MProductTag, but its
                // id still goes into myTag.
                long color = data.getLongExtra("MobileBackground" + i, i);
                tagView = new TextView(this);
                tagView.setText("  " + data.getStringExtra("chek" + i) + "  ");
                if (color > 100L) {
                    MProductTag tag = new MProductTag();
                    tag.setName(data.getStringExtra("chek" + i));
                    tag.setMobileBackgroundColor(color);
                    tagList.add(tag);
                    tagView.setTextColor(Commons.tagColor(color));
                    GradientDrawable a = (GradientDrawable) getResources().getDrawable(R.drawable.shape_edit_white_bg_normal).mutate();
                    a.setColor(Color.WHITE);
                    a.setStroke(1, Commons.tagColor(color));
                    tagView.setBackground(a);
                } else {
                    tagView.setBackground(getResources().getDrawable(selectors[i % selectors.length]));
                }
                lable_add.addView(tagView);
                // An id is added for each chip shown, so myTag and the chips stay in the same
                // order.
                myTag.add(data.getStringExtra("type" + i));
            }
        }
    }

    /**
     * Sets up the image loader with a default configuration on each call, then draws the
     * photoModelList field (every caller passes that same list), tagging each view with its
     * position.
     */
    private void show(ArrayList<PhotoModel> list) {
        ArrayList<ImageView> imageViews = new ArrayList<>();
        int i = 0;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        for (PhotoModel p : photoModelList) {
            ImageView imageView = new ImageView(this);
            if (p.isSD()) {
                ImageLoader.getInstance().displayImage("file://" + p.getOriginalPath(), imageView);
            } else {
                ImageLoader.getInstance().displayImage(p.getOriginalPath(), imageView);
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
            imageView.setOnClickListener(imageListener);
            imageView.setTag(i++);
        }
        // One to five pictures get an add tile and six get none; zero pictures, or more than six,
        // leave the grid as it was here.
        if (i <= 6) {
            if (i != 0) {
                if (i != 6) {
                    ImageView imageView = new ImageView(this);
                    String imageUri = "drawable://" + R.drawable.add_picture;
                    ImageLoader.getInstance().displayImage(imageUri, imageView);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageViews.add(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            choosePicture(view);
                        }
                    });
                }
                addGridLayoutView(gridLayout, imageViews);

            }
        }
        // After a preview that reported edits and left no picture, the grid is rebuilt with the add
        // tile alone.
        if (isEdits && i == 0) {
            ImageView imageView = new ImageView(this);
            String imageUri = "drawable://" + R.drawable.add_picture;
            ImageLoader.getInstance().displayImage(imageUri, imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    choosePicture(view);
                }
            });
            addGridLayoutView(gridLayout, imageViews);
        }
    }

    /**
     * 添加grilout
     */
    private void addGridLayoutView(GridLayout gridLayout, ArrayList<ImageView> data) {
        // Cleared first, so each call replaces the whole grid.
        gridLayout.removeAllViews();
        //屏幕宽度
        int screenW = Commons.getScreenWidth(this);
        // At most nine views are placed, and rows are size/3+1: 7 views give 3 rows, and view 6
        // sits at row 2, column 0.
        int size = Math.min(data.size(), 9);
        gridLayout.setRowCount(size / 3 + 1);
        // Every branch of the switch gives 3 columns.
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
        // Sizes come from the screen width: at 1080 px the margin is 7 and tiles are 270, or 360
        // when a view is alone.
        int margin = screenW / 150;
        for (int i = 0; i < size; i++) {
            ImageView view = data.get(i);
            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            param.columnSpec = GridLayout.spec(i % columnCount, 1);
            param.rowSpec = GridLayout.spec(i / columnCount, 1);
            param.setMargins(margin, margin, margin, margin);
            if (size == 1) {
                param.width = screenW / 3;
                param.height = screenW / 3;

            } else {
                param.width = screenW / 4;
                param.height = screenW / 4;
            }
            view.setLayoutParams(param);
            gridLayout.addView(data.get(i));
        }
    }

    /**
     * 依次处理第i张图片，全部处理完后提交商品
     */
    public void testUpload(String path, final int i) {
        // A local path is converted by picUtil.bitmapToString, and the result becomes the upload
        // file in smallPath; an address is used as it is.
        if (!path.contains("http")) {
            path = picUtil.bitmapToString(path);
            smallPath = path;
        }
        // Each save starts the picture records afresh, so a retry does not send them twice.
        if (i == 0) {
            mProductPictures.clear();
        }
        // A picture already on the server needs no upload: its id is the last 33 characters of its
        // path, which is the length of countWebId's id (32 hex digits plus one type digit).
        if (!photoModelList.get(i).isSD()) {

            MProductPicture mProductPicture = new MProductPicture(path.substring(path.length() - 33), i);
            mProductPictures.add(mProductPicture);
            // The chain moves on to the next picture; after the last one it closes the progress
            // dialog and saves.
            if (photoModelList.size() > i + 1) {
                testUpload(photoModelList.get(i + 1).getOriginalPath(), i + 1);
            } else {
                dialog.dismiss();
                addMProduct(mProductPictures);
            }
        } else {
            // A local picture is sent as the "file" part of a multipart POST made from the
            // converted file.
            RequestParams params = new RequestParams();
            params.addBodyParameter("file", new File(smallPath));
            HttpUtils http = new HttpUtils();
            // The socket timeout is 30000 ms; on failure only the progress dialog is closed, and
            // nothing is saved.
            http.configSoTimeout(30000);
            http.send(HttpRequest.HttpMethod.POST,
                    "http://shop.example:8088/JIMG/upload4m",
                    params,
                    new RequestCallBack<String>() {

                        // The picture id is taken from the local file content, not from the server
                        // reply. The record is added and the chain moves to the next picture in
                        // onSuccess, so submission waits for every upload and a failed one ends it.
                        @Override
                        public void onStart() {
                            // The converted file is recorded for deletion in finish, and the
                            // progress dialog is shown while the upload runs.
                            tempPaths.add(smallPath);
                            dialog.show();
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                MProductPicture mProductPicture = new MProductPicture(pictureId(smallPath), i);
                                mProductPictures.add(mProductPicture);
                                if (photoModelList.size() > i + 1) {
                                    testUpload(photoModelList.get(i + 1).getOriginalPath(), i + 1);
                                } else {
                                    addMProduct(mProductPictures);
                                }
                                // The save is sent after the last picture; its reply, whatever it
                                // is, no longer waits behind the progress.
                                if (photoModelList.size() <= i + 1) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                // Any exception closes the dialog, and the rest of the pictures
                                // and the save are skipped.
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            dialog.dismiss();
                        }
                    });
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the discard confirmation instead of closing, and returning true
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            bianji();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void back(View view) {
        bianji();
    }

    /**
     * 编辑放弃
     */
    private void bianji() {
        // finish runs only when the user confirms, and that is also when the temp files are
        // deleted.
        final BottomDialog dialog = new BottomDialog(this);
        dialog.setContent(
                "您确定要放弃编辑吗？").setPosText("确定").setPosListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Addresses give null; a local path gives countWebId's id, or null on any exception.
     */
    private String pictureId(String path) {
        String webId = null;
        if (!path.startsWith("http")) {
            try {
                return countWebId(path);
            } catch (Exception e) {
            }
        }
        return webId;
    }

    /**
     * 文件ID：内容的MD5加上文件类型编号
     */
    private String countWebId(String path) throws IOException {
        // A missing file gives null; "/x/a.JPG" gives ".jpg", so the id is the content's MD5 in
        // hex followed by "1".
        String webId = null;
        File file = new File(path);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                // A path without "." makes lastIndexOf return -1, and substring(-1) throws.
                // pictureId catches that and yields null.
                String fileEnd = path.substring(path.lastIndexOf(".")).toLowerCase();
                webId = streamToMD5(in);
                webId += getIntFileType(fileEnd);
            }
        }
        return webId;
    }

    /**
     * 获取int类型文件类型
     */
    private int getIntFileType(String fileEnd) {
        // Any other extension, such as ".jpeg", reaches the last branch and gets 3, so the
        // starting 0 is never returned.
        int type = 0;
        if (fileEnd.equals(".jpg")) {
            type = 1;
        } else if (fileEnd.equals(".png")) {
            type = 2;
        } else if (fileEnd.equals(".peng")) {
            type = 4;
        } else if (fileEnd.equals(".gif")) {
            type = 5;
        } else if (fileEnd.equals(".bmp")) {
            type = 6;
        } else if (fileEnd.endsWith("")) {
            type = 3;
        }
        return type;
    }

    /**
     * Reads 1024-byte chunks until read returns 0 or -1; the 16-byte digest becomes 32 hex
     * characters, and any exception gives null. The caller closes the stream.
     */
    public static String streamToMD5(InputStream inputStream) {
        String value = null;
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            for (int numRead = 0; (numRead = inputStream.read(buffer)) > 0; ) {
                messageDigest.update(buffer, 0, numRead);
            }
            value = toHexString(messageDigest.digest());
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Two lowercase characters per byte, high nibble first: the byte -91 (0xA5) sign-extends to
     * 0xFFFFFFA5, >>> 4 and & 0xf give 0xA, and & 0xf on the byte gives 5, so the result is "a5".
     * The mask is needed because of the sign extension.
     */
    private static String toHexString(byte[] md) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        int j = md.length;
        char str[] = new char[j * 2];
        int k = 0;
        for (int i = 0; i < j; i++) {
            byte byte0 = md[i];
            str[k++] = hexDigits[byte0 >>> 4 & 0xf];
            str[k++] = hexDigits[byte0 & 0xf];
        }
        return new String(str);
    }
}
