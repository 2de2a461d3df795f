/*
 * Edits one dish for a shop, or creates a new one when no list position is passed in, and returns
 * the server's copy to the caller through setResult. onCreate fills the form from the passed
 * product and starts loading the shop's special types into the spinner. The tag selector (request
 * 3) changes the tag views and lists, and the photo selector and preview (requests 0 and 1) change
 * photoModelList. Saving first uploads each local photo in turn through testUpload, which ends in
 * addMProduct sending the product. The fields myTag, tagList, photoModelList and mProduct are
 * shared by all these steps, and finish() deletes the temporary files made for uploads.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.zalratix.jmg.merchant.bean.MSpecialType;
import com.zalratix.jmg.merchant.bean.http.HttpListResponse;
import com.zalratix.jmg.merchant.bean.http.HttpResponse;
import com.zalratix.jmg.merchant.common.Commons;
import com.zalratix.jmg.merchant.common.Constants;
import com.zalratix.jmg.merchant.db.MySharedPreferences;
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
 * The back key and the toolbar back action both ask before leaving. In every request here, a
 * server reply with code 555 or CODE_LOGIN_RE opens LoginActivity and closes this screen.
 */
public class ProductEditActivity extends BaseActivity {
    private EditText name_ev;
    private EditText desc_ev;
    private EditText price_ev;
    private EditText price_ev_door;
    private Spinner spinner2;
    /**
     * Position of the dish in the caller's list, or -1 when creating one. It chooses create or
     * update in addMProduct and is sent back with update and delete results.
     */
    private int index;
    /**
     * The dish being edited. When none was passed in, it is created by the spinner listener, the
     * preview result or addMProduct, whichever runs first.
     */
    private MProduct mProduct;
    private GridLayout gridLayout;
    private PictureUtil picUtil;
    private ImageButton add_data;
    /**
     * Read from the starting intent and only passed on to the tag selector.
     */
    private int serviceTypeId;
    /**
     * Passed on to the tag selector, and set to 2 once an existing dish brings its own tags.
     */
    private int flagId;
    private LinearLayout lable_add;
    private MyProgressDlg dialog;
    /**
     * Created and set on the spinner in onCreate, so refresh() normally only notifies it.
     */
    MyAdapter adapter;
    /**
     * Path returned by picUtil.bitmapToString for a local photo. It is the file that is uploaded
     * and the entry added to tempPaths.
     */
    private String smallPath;
    /**
     * Tags from the selector, holding only name and color. They are sent as the tag list only when
     * the list is not empty.
     */
    List<MProductTag> tagList;
    /**
     * Passed to LoginActivity as "firstFlag" when a reply asks for a new login.
     */
    private boolean firstFlag;

    /**
     * Files written for uploads. finish() deletes them.
     */
    private ArrayList<String> tempPaths = new ArrayList<String>();
    /**
     * Photos shown in the grid, in display order. Index 0 becomes the product's cover in
     * addMProduct. The list stays null until an existing dish's pictures or the selector fill it.
     */
    private ArrayList<PhotoModel> photoModelList;
    /**
     * Reused across saves. testUpload clears it at i == 0 and then fills it in upload order.
     */
    private ArrayList<MProductPicture> mProductPictures = new ArrayList<MProductPicture>();
    private View.OnClickListener imageListener;

    /**
     * Prefixes joined to the picture id. BigPic is applied before the preview opens and smaPic
     * after the preview returns.
     */
    private String BigPic = "http://203.0.113.15:8088/JIMG/img?i=";
    private String smaPic = "http://203.0.113.15:8088/JIMG/img/m?i=";

    private MySharedPreferences mySharedPreferences;
    /**
     * Special types from the server. A spinner position is an index into this list.
     */
    private ArrayList<MSpecialType> specialData = new ArrayList<>();
    /**
     * Number of tag entries returned by the tag selector.
     */
    int counts;
    String chek = null, type = null;
    /**
     * Set from the preview's "isEdit" result. It lets show() draw a lone add tile after every
     * photo was removed.
     */
    private boolean isEdits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_product_edit);
        super.onCreate(savedInstanceState);
        mySharedPreferences = MySharedPreferences.getInstance(this);
        findToolbarView();
        setMyTitle("编辑菜品");
        isEdits = false;
        picUtil = new PictureUtil();
        add_data = (ImageButton) findViewById(R.id.add_data);
        tagList = new ArrayList<>();
        flagId = getIntent().getIntExtra("flagId", 0);
        serviceTypeId = getIntent().getIntExtra("serviceTypeId", 0);
        lable_add = (LinearLayout) findViewById(R.id.lable_add);
        // Volley delivers the reply on the main thread after this method returns, and by then the
        // reply handler's spinner2, index and mProduct are already set.
        initData(mySharedPreferences.getShopId());
        initView();
        // -1 means a new dish. Any other value means the "data" extra holds the dish to edit.
        index = getIntent().getIntExtra("index", -1);
        // Shown for the whole upload chain and dismissed when the save is sent or an upload fails.
        dialog = new MyProgressDlg(this, "正在上传，请稍后", false);
        adapter = new MyAdapter();
        spinner2.setAdapter(adapter);
        // initSubmitButton() needs add_data and the EditTexts, which are found above.
        initSubmitButton();
        add_data.setVisibility(View.VISIBLE);

        // Tapping a photo opens the preview at that photo with request code 1. First each path is
        // rewritten as BigPic plus the text between its first and second '=', so ".../img/m?i=abc"
        // becomes BigPic + "abc", and the rewrite stays in photoModelList. A path without '='
        // throws, and the empty catch stops the rewrite at that photo.
        imageListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    for (int i = 0; i < photoModelList.size(); i++) {
                        String[] oriPath = photoModelList.get(i).getOriginalPath().split("=");
                        photoModelList.get(i).setOriginalPath(BigPic + oriPath[1]);
                        Log.d("", "oriPath===" + photoModelList.get(i).getOriginalPath());
                    }
                } catch (Exception e) {
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("photos", photoModelList);
                Intent intent = new Intent(ProductEditActivity.this, PhotoPreviewActivity.class);
                // Each tile's tag is its index in photoModelList, so the preview opens on the
                // tapped photo.
                intent.putExtra("position", Integer.parseInt(v.getTag().toString()));
                intent.putExtra("isEdit", false);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        };
        if (index != -1) {
            mProduct = (MProduct) getIntent().getExtras().get("data");
            if (mProduct != null) {
                name_ev.setText(mProduct.getName());
                desc_ev.setText(mProduct.getDescription());
                price_ev.setText("" + mProduct.getPrice());
                price_ev_door.setText("" + mProduct.getRetailPrice());
                // The dish's stored pictures become PhotoModel entries on the smaller-image URL,
                // in the order the dish holds them.
                photoModelList = new ArrayList<>();
                if (mProduct.getmProductPictures() != null) {
                    for (MProductPicture p :
                            mProduct.getmProductPictures()) {
                        photoModelList.add(new PhotoModel("http://app-server.example:8088/JIMG/img/m?i=" + p.getUrl(), true, false));

                    }
                    show(photoModelList);
                }
            }
        } else {
            spinner2.setSelection(0, true);
        }
        // Each existing tag adds its id to myTag and a view to lable_add. A save that never visits
        // the tag selector therefore keeps the same tag ids.
        if (index != -1 && mProduct.getTagList() != null) {
            flagId = 2;
            for (int i = 0; i < mProduct.getTagList().size(); i++) {
                // n is 0 to 3 and picks one of the four selectors backgrounds.
                int n = (int) (0 + (Math.random() * 4));
                myTag.add(mProduct.getTagList().get(i).getId() + "");
                initTagView();
                tagView.setText("  " + mProduct.getTagList().get(i).getName() + "  ");
                if (mProduct.getTagList().size() != 0) {
                    // Color.parseColor accepts only 6 or 8 hex digits after '#', so the value is
                    // padded to them: 0xffff8800 gives "#ffff8800", 0xff00 gives "#00ff00".
                    tagView.setTextColor(Commons.tagColor(mProduct.getTagList().get(i).getMobileBackgroundColor()));
                    // mutate() gives this view its own drawable state, so the fill and stroke set
                    // here do not change other views that use the same resource.
                    GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_edit_white_bg_normal).mutate();
                    gradientDrawable.setColor(Color.parseColor("#ffffffff"));
                    gradientDrawable.setStroke(1, Commons.tagColor(mProduct.getTagList().get(i).getMobileBackgroundColor()));
                    tagView.setBackground(gradientDrawable);
                } else {
                    tagView.setBackground(getResources().getDrawable(selectors[n]));
                }
                lable_add.addView(tagView);
            }
        }
        // The spinner position itself is stored as oProductId. initData selects that position
        // again when an existing dish loads, so the stored value points to the same type only
        // while the server returns the types in the same order.
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mProduct == null) {
                    mProduct = new MProduct();
                }
                mProduct.setoProductId(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Backgrounds picked at random for tags that have no usable color.
     */
    int[] selectors = new int[]{
            R.drawable.corners_bg,
            R.drawable.corners_bg1,
            R.drawable.corners_bg2,
            R.drawable.corners_bg3,
    };

    /**
     * Must run before initSubmitButton and before the spinner's adapter is set, because both use
     * these views.
     */
    public void initView() {
        spinner2 = (Spinner) findViewById(R.id.spinner2);
        name_ev = (EditText) findViewById(R.id.name_ev);
        desc_ev = (EditText) findViewById(R.id.desc_ev);
        price_ev = (EditText) findViewById(R.id.price_ev);
        price_ev_door = (EditText) findViewById(R.id.price_ev_door);
        gridLayout = (GridLayout) findViewById(R.id.image_gl);
    }

    /**
     * Loads the shop's special types for the spinner. The reply replaces specialData only on
     * success with a non-null list, and a JSON error leaves the list as it was.
     */
    void initData(int shopId) {
        WebManager.getInstance(getApplicationContext()).getSpecial(shopId, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object data) {
                Log.d("", "data===" + data);
                try {
                    HttpListResponse response = new HttpListResponse(data.toString());
                    if (response.getResult().getCode() == Constants.CODE_SUCCESS) {
                        Gson gson = new Gson();
                        ArrayList<MSpecialType> specialTypes = gson.fromJson(response.getData().toString(),
                                new TypeToken<ArrayList<MSpecialType>>() {
                                }.getType());
                        if (specialTypes != null) {
                            specialData.clear();
                            specialData.addAll(specialTypes);
                            refresh();
                            // An existing dish gets its stored position back, and a new dish
                            // starts at 0.
                            if (index != -1) {
                                spinner2.setSelection(mProduct.getoProductId(), true);
                            } else {
                                spinner2.setSelection(0);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }else if (response.getResult().getCode() == 555||  response.getResult().getCode()==Constants.CODE_LOGIN_RE) { //需要重新登录
                        firstFlag=true;
                        Intent mIntent=new Intent(ProductEditActivity.this,LoginActivity.class);
                        mIntent.putExtra("firstFlag",firstFlag);
                        mIntent.putExtra("myFlags",true);
                        startActivity(mIntent);
                        // Leaving through finish() here also deletes the upload temp files.
                        finish();
                        Toast.makeText(getApplicationContext(),"请重新登录！",Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, defaultErrorListener);
    }

    /**
     * Only notifies the adapter once onCreate has created it. The null branch creates and sets it
     * if this runs earlier.
     */
    private void refresh() {
        if (specialData != null) {
            if (adapter == null) {
                adapter = new MyAdapter();
                spinner2.setAdapter(adapter);
            } else
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds the save button. Name and both prices must be filled, but the description may be
     * empty, unlike in add(). With photos, saving runs the upload chain from index 0. Without
     * photos, the product is sent at once with no pictures.
     */
    void initSubmitButton() {
        add_data.setVisibility(View.VISIBLE);
        add_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editViewValidate(name_ev)) {
                    name_ev.setError("不能为空");
                    return;
                }
                if (!editViewValidate(price_ev)) {
                    price_ev.setError("不能为空");
                    return;
                }
                if (!editViewValidate(price_ev_door)) {
                    price_ev_door.setError("不能为空");
                    return;
                }
                if (photoModelList != null && photoModelList.size() > 0)
                    try {
                        // The catch only sees what testUpload throws before its upload starts.
                        // Failures in the upload callback are handled there.
                        testUpload(photoModelList.get(0).getOriginalPath(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                else {
                    // addMProduct(null) sends the dish with a null picture list, and pictures()
                    // then builds the grid from the product's picture list.
                    addMProduct(null);
                    pictures();
                }
            }
        });

    }



    /**
     * Asks for confirmation, then sends a status -1 copy through updateMProduct. On success the
     * caller gets index and the server's dish, with the server's success code as the result code
     * instead of RESULT_OK.
     */
    public void deletes(View view) {
        // This local dialog shadows the progress dialog field.
        final BottomDialog dialog = new BottomDialog(this);
        dialog.setContent("您确定要删除吗？").setPosText("确定")
                .setPosListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Status -1 sent through updateMProduct is how a deletion is
                            // requested. It goes on a copy, so a failed delete leaves the dish for
                            // a later save as it was.
                            MProduct deleted = new Gson().fromJson(new Gson().toJson(mProduct), MProduct.class);
                            deleted.setStatus(-1);
                            WebManager.getInstance(getApplicationContext()).updateMProduct(deleted, new Response.Listener<Object>() {

                                @Override
                                public void onResponse(Object data) {
                                    try {
                                        HttpResponse response = new HttpResponse(data.toString());
                                        if (response.getResult().getCode() == Constants.CODE_SUCCESS) {
                                            dialog.dismiss();
                                            showToast("删除成功！");
                                            Intent i = new Intent();
                                            i.putExtra("index", index);
                                            Gson gson = new Gson();
                                            MProduct mProduct = gson.fromJson(response.getData().toString(), MProduct.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("data", mProduct);
                                            i.putExtras(bundle);
                                            setResult(response.getResult().getCode(), i);
                                            finish();
                                        }else if (response.getResult().getCode() == 555||  response.getResult().getCode()==Constants.CODE_LOGIN_RE) { //需要重新登录
                                            firstFlag=true;
                                            Intent mIntent=new Intent(ProductEditActivity.this,LoginActivity.class);
                                            mIntent.putExtra("firstFlag",firstFlag);
                                            mIntent.putExtra("myFlags",true);
                                            startActivity(mIntent);
                                            finish();
                                            Toast.makeText(getApplicationContext(),"请重新登录！",Toast.LENGTH_SHORT).show();
                                            return;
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
     * Same steps as the save button, except that the description must also be filled.
     */
    public void add(View view) {
        if (!editViewValidate(name_ev)) {
            name_ev.setError("不能为空");
            return;
        }
        if (!editViewValidate(desc_ev)) {
            desc_ev.setError("不能为空");
            return;
        }
        if (!editViewValidate(price_ev)) {
            price_ev.setError("不能为空");
            return;
        }
        if (!editViewValidate(price_ev_door)) {
            price_ev_door.setError("不能为空");
            return;
        }

        if (photoModelList != null&&photoModelList.size()>0 )
            try {
                testUpload(photoModelList.get(0).getOriginalPath(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        else {
            addMProduct(null);
            pictures();
        }
    }

    /**
     * Copies the form into mProduct and sends it. index -1 creates a new product, and anything
     * else updates one. The retail price is optional: if it is empty, the earlier value stays. A
     * non-numeric price sends nothing.
     */
    private void addMProduct(ArrayList<MProductPicture> mProductPictures) {
        if (mProduct == null) {
            mProduct = new MProduct();
        }
        // The picture list is set again further down. A price error returns after this line, so
        // the product keeps the new picture list but is not sent.
        mProduct.setmProductPictures(mProductPictures);
        mProduct.setName(name_ev.getText().toString());
        mProduct.setDescription(desc_ev.getText().toString());
        // A price that is no number, such as ".", leaves the form unsaved, not the app ended.
        try {
            if ((price_ev_door.getText().toString()!=null&&!"".equals(price_ev_door.getText().toString())))
                mProduct.setRetailPrice(Double.parseDouble(price_ev_door.getText().toString()));
            mProduct.setPrice(Double.parseDouble(price_ev.getText().toString()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        // The tag ids come either from the tag selector or from the loaded dish.
        mProduct.setTagIdList(myTag);

        // An empty tagList leaves the tag list the dish was loaded with.
        if (tagList.size() != 0) {
            mProduct.setTagList(tagList);
        }
        // The picture at position 0 becomes the cover. The preview result moves the chosen photo
        // to index 0 before this runs.
        if (mProductPictures != null && mProductPictures.size() > 0)
            mProduct.setImageUrl(mProductPictures.get(0).getUrl());
        mProduct.setmProductPictures(mProductPictures);
        try {
            if (index == -1) {
                // A new dish takes its shop and type from the starting intent and always gets the
                // unit "份".
                mProduct.setShopId(getIntent().getIntExtra("mShopId", 0));
                mProduct.setTypeId(getIntent().getIntExtra("typeId", 0));
                mProduct.setSpec("份");
                WebManager.getInstance(getApplicationContext()).addMProductByJson(mProduct, new Response.Listener<Object>() {

                    @Override
                    public void onResponse(Object data) {
                        try {
                            HttpResponse response = new HttpResponse(data.toString());
                            if (response.getResult().getCode() == Constants.CODE_SUCCESS) {
                                dialog.dismiss();
                                showToast(response.getResult().getDesc());
                                Intent i = new Intent();
                                Gson gson = new Gson();
                                MProduct mProduct = gson.fromJson(response.getData().toString(), MProduct.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", mProduct);
                                i.putExtras(bundle);
                                // The result code is the server's code, so the caller has to
                                // compare it with Constants.CODE_SUCCESS.
                                setResult(response.getResult().getCode(), i);
                                finish();
                            }else if (response.getResult().getCode() == 555||  response.getResult().getCode()==Constants.CODE_LOGIN_RE) { //需要重新登录
                                firstFlag=true;
                                Intent mIntent=new Intent(ProductEditActivity.this,LoginActivity.class);
                                mIntent.putExtra("firstFlag",firstFlag);
                                mIntent.putExtra("myFlags",true);
                                startActivity(mIntent);
                                finish();
                                Toast.makeText(getApplicationContext(),"请重新登录！",Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, defaultErrorListener);
            } else {

                try {
                    mProduct.isImgUpdate();
                    WebManager.getInstance(getApplicationContext()).updateMProduct(mProduct, new Response.Listener<Object>() {

                        @Override
                        public void onResponse(Object data) {
                            try {
                                HttpResponse response = new HttpResponse(data.toString());
                                if (response.getResult().getCode() == Constants.CODE_SUCCESS) {
                                    dialog.dismiss();
                                    showToast(response.getResult().getDesc());
                                    Intent i = new Intent();
                                    i.putExtra("index", index);
                                    Gson gson = new Gson();
                                    MProduct mProduct = gson.fromJson(response.getData().toString(), MProduct.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("data", mProduct);
                                    i.putExtras(bundle);
                                    setResult(response.getResult().getCode(), i);
                                    finish();
                                }else if (response.getResult().getCode() == 555||  response.getResult().getCode()==Constants.CODE_LOGIN_RE) { //需要重新登录
                                    firstFlag=true;
                                    Intent mIntent=new Intent(ProductEditActivity.this,LoginActivity.class);
                                    mIntent.putExtra("firstFlag",firstFlag);
                                    mIntent.putExtra("myFlags",true);
                                    startActivity(mIntent);
                                    finish();
                                    Toast.makeText(getApplicationContext(),"请重新登录！",Toast.LENGTH_SHORT).show();
                                    return;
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
     * Tag ids as strings. The list is rebuilt from the tag selector result or the loaded dish and
     * sent as tagIdList.
     */
    private ArrayList<String> myTag = new ArrayList<>();

    //选择标签
    public void chooseHouse(View view) {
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
     * Keeps the total at six photos. With 4 already chosen, the selector is asked for at most 2.
     */
    public void choosePicture(View view) {
        Intent intent = new Intent(this, PhotoSelectorActivity.class);
        if (photoModelList == null) {
            intent.putExtra("count", 6);
        } else {
            intent.putExtra("count", 6 - photoModelList.size());
        }
        startActivityForResult(intent, 0);
    }

    /**
     * Builds the grid from the product's saved pictures, parsing each url as a Uri, and adds the
     * add tile while there are fewer than six. Does nothing when the product has no pictures.
     */
    private void pictures() {
        ArrayList<MProductPicture> MProductPictures = mProduct.getmProductPictures();
        ImageView imageView2;
        ArrayList<ImageView> imageViews = new ArrayList<>();
        if (MProductPictures == null || MProductPictures.isEmpty())
            return;
        int k = 0;
        for (int i = 0; i < MProductPictures.size(); i++) {
            imageView2 = new ImageView(this);
            imageView2.setImageURI(Uri.parse(MProductPictures.get(i).getUrl()));
            imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView2);
            imageView2.setOnClickListener(imageListener);
            // The tag is the picture's index, which imageListener uses as the preview position.
            imageView2.setTag(k++);
        }

        if (k < 6) {
            imageView2 = new ImageView(this);
            imageView2.setImageResource(R.drawable.add_picture);
            imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView2);
            imageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choosePicture(v);
                }
            });
        }
        addGridLayoutView(gridLayout, imageViews);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Selector result. New photos are appended to the existing ones and the whole grid is
        // rebuilt. setImgUpdate marks the dish's pictures as changed.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                if (mProduct != null) {
                    mProduct.setImgUpdate(true);
                }
                ArrayList<ImageView> imageViews = new ArrayList<>();
                ImageView imageView;
                if (photoModelList == null) {
                    photoModelList = (ArrayList<PhotoModel>) data.getExtras().getSerializable("photos");
                } else {
                    photoModelList.addAll((ArrayList<PhotoModel>) data.getExtras().getSerializable("photos"));
                }
                if (photoModelList == null || photoModelList.isEmpty())
                    return;
                int k = 0;
                for (PhotoModel p : photoModelList) {
                    imageView = new ImageView(this);
                    if (p.isSD()) {

                        Log.d("", "mmmmmm=" + p.getOriginalPath());
                        ImageLoader.getInstance().displayImage("file://" +

                                p.getOriginalPath(), imageView, MyApplication.options2);
                    } else {
                        ImageLoader.getInstance().displayImage(
                                p.getOriginalPath(), imageView, MyApplication.options2);
                    }
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageViews.add(imageView);
                    imageView.setOnClickListener(imageListener);
                    imageView.setTag(k++);
                }
                // While there are fewer than six photos, the add tile follows them.
                if (k < 6) {
                    imageView = new ImageView(this);
                    imageView.setImageResource(R.drawable.add_picture);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageViews.add(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            choosePicture(v);
                        }
                    });
                }
                addGridLayoutView(gridLayout, imageViews);
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                isEdits = data.getExtras().getBoolean("isEdit");
                if (mProduct == null) {
                    mProduct = new MProduct( );
                }
                mProduct.setImgUpdate(true);
                photoModelList.clear();
                photoModelList = (ArrayList<PhotoModel>) data.getExtras().getSerializable("photos");
                int indexs = data.getIntExtra("flags", 0);
                if (photoModelList.size() > 0) {
                    Collections.swap(photoModelList, 0, indexs);
                }

                if (photoModelList != null) {
                    try {
                        for (int i = 0; i < photoModelList.size(); i++) {
                            // Paths switch to smaPic plus the text between the first and second
                            // '='. As in imageListener, the first path without '=' ends the
                            // rewrite.
                            String[] oriPath = photoModelList.get(i).getOriginalPath().split("=");
                            photoModelList.get(i).setOriginalPath(smaPic + "" + oriPath[1]);
                            Log.d("", "oriPath===" + photoModelList.get(i).getOriginalPath());
                        }
                    } catch (Exception e) {
                    }
                    show(photoModelList);
                }
            }
        } else if (requestCode == 3 && resultCode == 3) {

            myTag.clear();
            tagList.clear();
            counts = data.getExtras().getInt("counts", 0);
            if (counts != 0) {
                lable_add.removeAllViews();
            }

            if (data != null && data.getExtras() != null) {
                for (int i = 0; i < counts; i++) {
                    int n = (int) (0 + (Math.random() * 4));
                    chek = chek + i + "";
                    type = type + i + "";
                    chek = data.getStringExtra("chek" + i);
                    type = data.getStringExtra("type" + i);
                    // The default is i itself, and a value over 100 is taken as a color. Example:
                    // entry 0 without a color gives 0, so its view is added hidden and it stays
                    // out of tagList, but its type id still goes into myTag.
                    long MobileBackground = data.getLongExtra("MobileBackground" + i, i);
                    initTagView();
                    tagView.setText("  " + chek + "  ");
                    if (MobileBackground > 100) {
                        MProductTag Mtag = new MProductTag();
                        Mtag.setName(chek);
                        Mtag.setMobileBackgroundColor(MobileBackground);
                        tagList.add(Mtag);
                        tagView.setTextColor(Commons.tagColor(MobileBackground));
                        GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_edit_white_bg_normal).mutate();
                        gradientDrawable.setColor(Color.parseColor("#ffffffff"));
                        gradientDrawable.setStroke(1, Commons.tagColor(MobileBackground));
                        tagView.setBackground(gradientDrawable);
                    } else {
                        tagView.setBackground(getResources().getDrawable(selectors[n]));
                        tagView.setVisibility(View.GONE);
                    }
                    lable_add.addView(tagView);
                    // Only entries with both a name and an id are added to myTag.
                    if (type != null && chek != null) {
                        myTag.add(type);
                    }
                }
            }
        }
    }

    /**
     * Scratch view for the tag being built. initTagView replaces it on each call, so callers style
     * it and add it to lable_add right after.
     */
    private TextView tagView;

    /**
     * Creates an unstyled tag view with 10-pixel side margins, 5-pixel padding and 16sp text.
     * Callers set its text, colors and background.
     */
    private void initTagView() {
        tagView = new TextView(getApplicationContext());
        LinearLayout.LayoutParams params = new
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);
        tagView.setLayoutParams(params);
        tagView.setTextSize(16);
        tagView.setPadding(5, 5, 5, 5);
        tagView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    /**
     * Lays out the photos with an add tile after them when there are 1 to 5. With no photos the
     * grid is left as it was, unless the preview reported edits: then it shows the add tile alone.
     * It reads the field photoModelList, not the parameter.
     */
    private void show(ArrayList<PhotoModel> photos) {
        ImageView imageView;
        ArrayList<ImageView> imageViews = new ArrayList<>();
        int k = 0;
        // Configures the loader before any displayImage call in this method.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(ProductEditActivity.this));
        for (PhotoModel p : photoModelList) {
            imageView = new ImageView(this);
            if (p.isSD()) {
                ImageLoader.getInstance().displayImage("file://" +
                        p.getOriginalPath(), imageView, MyApplication.options2);
            } else {
                ImageLoader.getInstance().displayImage(
                        p.getOriginalPath(), imageView, MyApplication.options2);
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
            imageView.setOnClickListener(imageListener);
            imageView.setTag(k++);
        }
        // One to five photos get a trailing add tile, and exactly six get none. With no photos
        // this block is skipped and the grid keeps its old views.
        if (k <= 6 && k != 0) {
            if (k != 6) {
                imageView = new ImageView(this);
                String imageUri = "drawable://" + R.drawable.add_picture;
                ImageLoader.getInstance().displayImage(imageUri, imageView, MyApplication.options2);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageViews.add(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choosePicture(v);
                    }
                });
            }
            addGridLayoutView(gridLayout, imageViews);
        }
        if (isEdits && k == 0) {
            imageView = new ImageView(this);
            String imageUri = "drawable://" + R.drawable.add_picture;
            ImageLoader.getInstance().displayImage(imageUri, imageView, MyApplication.options2);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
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
     * Replaces the grid's children with up to nine views in three columns, filled row by row, with
     * size / 3 + 1 rows. A single view is a third of the screen wide, and otherwise each view is a
     * quarter. Example: a 1080-pixel width with 7 views gives 3 rows, 270-pixel tiles and 7-pixel
     * margins, with view 6 at row 2, column 0.
     */
    private void addGridLayoutView(GridLayout gridLayout, ArrayList<ImageView> data) {
        gridLayout.removeAllViews();
        int screenW = Commons.getScreenWidth(this);
        int size = Math.min(data.size(), 9);
        gridLayout.setRowCount(size / 3 + 1);
        int columnCount = 1;
        // Every case sets three columns.
        switch (size) {
            case 1:
            case 4:
            case 2:
            default:
                columnCount = 3;
                break;
        }
        gridLayout.setColumnCount(columnCount);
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
     * Uploads the photos one at a time, in list order, by calling itself with i + 1 from each
     * completion. Each finished photo adds an MProductPicture with position i, and only the last
     * one calls addMProduct with the whole list and closes the dialog. If any upload fails, the
     * dialog closes and the product is not saved.
     */
    public void testUpload(String path, final int i) {
        dialog.show();
        // Local files go through picUtil.bitmapToString, and the returned path is the file
        // uploaded and later deleted.
        if (!path.contains("http")) {
            path = picUtil.bitmapToString(path);
            smallPath = path;
        }
        // Each save starts the picture list afresh, so a retry does not send pictures twice.
        if (i == 0) {
            mProductPictures.clear();
        }
        // Photos that are not local are not uploaded again. The last 33 characters of the URL are
        // kept as the picture value, and the chain moves on within this same call.
        if (!photoModelList.get(i).isSD()) {
            MProductPicture mProductPicture = new MProductPicture(path.substring(path.length() - 33), i);
            mProductPictures.add(mProductPicture);
            if (photoModelList.size() > i + 1) {
                testUpload(photoModelList.get(i + 1).getOriginalPath(), i + 1);
            } else {
                dialog.dismiss();
                addMProduct(mProductPictures);

            }
        } else {
            // Local photo: a multipart POST of smallPath as "file" with a 30-second socket
            // timeout. The response body becomes the picture value.
            RequestParams params = new RequestParams();
            params.addBodyParameter("file", new File(smallPath));
            HttpUtils http = new HttpUtils();
            http.configSoTimeout(30 * 1000);
            http.send(HttpRequest.HttpMethod.POST, "http://app-server.example:8088/JIMG/upload4m", params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        // Recorded so that finish() deletes this file.
                        tempPaths.add(smallPath);
                        MProductPicture mProductPicture = new MProductPicture(responseInfo.result, i);
                        // pictureId is computed only for this log line.
                        Log.d("", "ggggg=" + pictureId(smallPath));
                        mProductPictures.add(mProductPicture);
                        int j = i;
                        if (photoModelList.size() > ++j) {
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
    public void finish() {
        // Each error is swallowed so closing always goes ahead, but the first failure skips the
        // files after it.
        try {
            for (int j = 0; j < tempPaths.size(); j++) {
                picUtil.deleteTempFile(tempPaths.get(j));
            }
        } catch (Exception e) {
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bool;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            bianji();
            bool = true;
        } else {
            bool = super.onKeyDown(keyCode, event);
        }
        return bool;

    }

    @Override
    public void back(View view) {
        bianji();
    }

    /**
     * Asks before discarding edits. Only the confirm button closes the screen.
     */
    private void bianji() {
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
     * 生成图片ID
     */
    private String pictureId(String fileName) {
        String webId = null;
        // Returns null for URLs and for any failure in countWebId.
        if (!fileName.startsWith("http")) {
            try {
                webId = countWebId(fileName);
            } catch (Exception e) {
            }
        }
        return webId;
    }

    /**
     * 根据图片文件内容和扩展名生成图片ID
     *
     * @param fileName 图片路径
     * @return 图片ID
     * @throws IOException
     */
    private String countWebId(String fileName) throws IOException {
        String s = null;
        File file = new File(fileName);
        // A missing file gives null.
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                // A name without '.' makes substring(-1) throw. pictureId catches it and returns null.
                String fileEnd = fileName.substring(fileName.lastIndexOf(".")).toLowerCase();
                // Example: "a.JPG" gives ".jpg", which maps to 1, so the id is 32 hex digits
                // followed by "1".
                s = streamToMD5(in) + getIntFileType(fileEnd);
            }
        }
        return s;
    }

    /**
     * Maps a lowercase extension to a digit. endsWith("") is true for any string, so every other
     * extension gives 3.
     */
    private int getIntFileType(String fileEnd) {

        if (fileEnd.equals(".jpg")) {
            return 1;
        } else if (fileEnd.equals(".png")) {
            return 2;
        } else if (fileEnd.equals(".peng")) {
            return 4;
        } else if (fileEnd.equals(".gif")) {
            return 5;
        } else if (fileEnd.equals(".bmp")) {
            return 6;
        } else if (fileEnd.endsWith("")) {
            return 3;
        }
        return 0;

    }

    /**
     * Hashes the stream in 1024-byte chunks and returns 32 lowercase hex digits, or null on any
     * error. It does not close the stream, and countWebId closes it instead.
     */
    public static String streamToMD5(InputStream inputStream) {
        MessageDigest mdTemp;
        String s = null;
        try {
            mdTemp = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int numRead = 0;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((numRead = inputStream.read(buffer)) > 0) {
                mdTemp.update(buffer, 0, numRead);
            }
            s = toHexString(mdTemp.digest());
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first. b is sign-extended when
     * shifted, and & 0xf keeps only the nibble, so (byte) 0xA5 gives 'a' then '5'.
     */
    private static String toHexString(byte[] md) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        int j = md.length;
        char str[] = new char[j * 2];
        for (int i = 0; i < j; ++i) {
            byte b = md[i];
            str[2 * i] = hexDigits[b >>> 4 & 0xf];
            str[i * 2 + 1] = hexDigits[b & 0xf];
        }
        return new String(str);
    }

    /**
     * Feeds the names in specialData to the spinner. Item and id are just the position, which the
     * spinner listener stores as oProductId.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return specialData.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call instead of reusing convertView.
            View view = LayoutInflater.from(ProductEditActivity.this).inflate(R.layout.item_special_list, null);
            if (view != null) {
                TextView titles1 = (TextView) view.findViewById(R.id.titles1);
                titles1.setText(specialData.get(position).getName());
            }
            return view;
        }
    }
}
