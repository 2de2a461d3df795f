/*
 * Shows a shop's picture and lets the user choose, upload and save a new one. onCreate displays
 * the current picture from the "urls1" extra. choosePicture opens PhotoSelectorActivity for a
 * single photo, and onActivityResult stores the returned list and previews it. save sends the
 * chosen path through PictureUtil unless it contains "http", uploads the result with
 * HttpFileManager, and passes the upload reply to updateMShop as the picture URL. A successful
 * update returns RESULT_OK with the photo list and URL. finish asks PictureUtil to delete the file
 * at path before closing.
 */
package com.zalratix.jmg.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Response;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.zalratix.jmg.merchant.bean.MshopMoreInfo;
import com.zalratix.jmg.merchant.bean.http.HttpSimpleResponse;
import com.zalratix.jmg.merchant.common.Constants;
import com.zalratix.jmg.merchant.web.HttpFileManager;
import com.zalratix.jmg.merchant.web.WebManager;

import java.util.ArrayList;

import org.json.JSONException;

public class EditStorePictureActivity extends BaseActivity {

    ImageView store_image;

    ArrayList<PhotoModel> photoModelList;
    /**
     * Shared by save, the upload callbacks and updateMShop; save creates it, and whichever path
     * ends the work dismisses it.
     */
    private MyProgressDlg dialog;
    private PictureUtil picUtil;
    /**
     * After save this holds the converted path, which finish passes to deleteTempFile.
     */
    private String path;// 图片路径
    /**
     * Read from the intent extra "flag"; when true the update also marks the shop open.
     */
    private Boolean flag;
    String pictureUrl; //从上个界面中获取店铺照片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eidt_store_picture);


        store_image = (ImageView) findViewById(R.id.store_image);

        Button right_btn = (Button) findViewById(R.id.toolbar_right_btn);
        right_btn.setVisibility(View.VISIBLE);

        flag=getIntent().getBooleanExtra("flag",false);

        findToolbarView();
        setMyTitle("店铺照片");

        pictureUrl =getIntent().getStringExtra("urls1");
        if(pictureUrl != null){
            ImageLoader.getInstance().displayImage(pictureUrl, store_image, MyApplication.options2);
        }
        picUtil=new PictureUtil();
    }

    public void choosePicture(View v) {
        Intent intent = new Intent(this, PhotoSelectorActivity.class);
        //选择一张图片
        intent.putExtra("count", 1);

        // Request code 0 is what onActivityResult checks for.
        startActivityForResult(intent, 0);
    }

    //上传选中的图片
    public void save(View v) {
        dialog = new MyProgressDlg(EditStorePictureActivity.this, "玩命上传中...", false);
        dialog.show();
        //获取路径
        try {
            // If no photo was chosen, photoModelList is still null; the exception lands in the
            // catch below, which closes the dialog and the screen.
            path=photoModelList.get(0).getOriginalPath().toString();
            // A path containing "http" is uploaded as is; any other path is replaced by what
            // PictureUtil.bitmapToString returns for it.
            if(!path.contains("http")){
                path=picUtil.bitmapToString(path);
            }
            // A null result from the conversion closes the dialog and the screen without
            // uploading.
            if(path!=null) {
                HttpFileManager.upload(path, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        showToast("上传成功");
                       // The upload reply body is used directly as the picture URL stored on the
                       // shop.
                       updateMShop(stringResponseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        showToast("上传失败");
                        // Only the dialog closes, so the user stays on the screen and can press
                        // save again.
                        dialog.dismiss();
                    }
                });
            }else {
                dialog.dismiss();
                finish();
            }
        }catch (Exception e){
            dialog.dismiss();
            finish();
        }
    }
    @Override
    public void finish() {
        try {
            // Any exception here, for example with path still null, is ignored so that
            // super.finish always runs.
            picUtil.deleteTempFile(path);
        }catch (Exception e){

        }
        super.finish();
    }

    private void updateMShop(final String url){
        final MshopMoreInfo moreInfo = new MshopMoreInfo();
        // 19 is used when the intent carries no "mShopId" extra.
        moreInfo.setId(getIntent().getIntExtra("mShopId",19));
        moreInfo.setUrl(url);
        if(flag){
            moreInfo.setIsOpen(true);
        }
        try {
            WebManager.getInstance(getApplicationContext()).updateMShop(moreInfo, new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    try {
                        HttpSimpleResponse result = new HttpSimpleResponse(o.toString());
                        // Only the success code acts; any other code leaves the screen open with
                        // no message.
                        if (result.getResult().getCode() == Constants.CODE_SUCCESS) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", photoModelList);
                            intent.putExtras(bundle);
                            intent.putExtra("url", url);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, defaultErrorListener);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the dialog as soon as updateMShop returns or throws,
            // whatever the later reply is.
            dialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or another request code keeps the previous selection and preview.
        if(requestCode==0&& resultCode==RESULT_OK){
            photoModelList = (ArrayList<PhotoModel>) data.getExtras().getSerializable("photos");
            ImageLoader.getInstance().displayImage("file://"+photoModelList.get(0).getOriginalPath(),store_image);
            findViewById(R.id.toolbar_right_btn).setVisibility(View.VISIBLE);
       }
    }
}
