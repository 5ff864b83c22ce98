/*
 * Posts the text decoded from a photographed QR code to the server's add-user endpoint. A button
 * launches the camera, which writes the photo to a cache file; the result is reloaded small,
 * decoded with ZXing, and sent with the stored uid and optional region ids. The five region ids
 * are read from the launching intent once, in onCreate. The photo field links takePhoto to
 * onActivityResult, so the two must run in that order. The screen closes only when the server
 * answers error 0.
 */
package com.zalranex.yhtdoctor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;
import com.zalranex.yhtdoctor.view.BitmapTool;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 扫一扫：拍下用户的二维码，添加用户
 */
public class ScanActivity extends BaseActivity {

    /**
     * Region ids taken from the launching intent. addUser sends them as province, city, county,
     * street and chun, in that order, and any of them may be null.
     */
    private String id1, id2, id3, id4, id5;
    /**
     * takePhoto sets this and onActivityResult reads it back. It always names the same cache file,
     * so each new photo overwrites the last one.
     */
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // Points mContext at this activity, so the camera intent, toasts and network callbacks all
        // use it as their Context.
        mContext = this;
        setBarTitle("扫一扫");
        setLeftButtonEnable();
        id1 = getIntent().getStringExtra("id1");
        id2 = getIntent().getStringExtra("id2");
        id3 = getIntent().getStringExtra("id3");
        id4 = getIntent().getStringExtra("id4");
        id5 = getIntent().getStringExtra("id5");
        findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
            }
        });
    }

    //调用照相程序，照片存入缓存目录
    private void takePhoto() {
        // The file is not created here. The camera app writes it through the content URI.
        photo = new File(getExternalCacheDir(), "scan.png");
        // The authority must match a FileProvider declared in the manifest, and the directory must
        // be one of its configured paths. Otherwise getUriForFile throws IllegalArgumentException.
        Uri u = FileProvider.getUriForFile(mContext, "com.zalranex.yhtdoctor.fileprovider", photo);
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // These grant flags let the camera app write into the content URI that this app owns.
        intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, u);
        // onActivityResult accepts only request code 1.
        startActivityForResult(intentCamera, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or any other request leaves the screen as it is, with no toast.
        if (requestCode != 1 || resultCode != RESULT_OK) {
            return;
        }
        // The saved photo is reloaded through BitmapTool with 800, 800 before decoding. A null
        // bitmap gives a null code and the not-recognised toast.
        String code = decode(BitmapTool.getSmallBitmap(photo.getAbsolutePath(), 800, 800));
        if (TextUtils.isEmpty(code)) {
            T.showShort(mContext, "未识别到二维码");
        } else {
            addUser(code);
        }
    }

    //识别图片中的二维码，没有则返回null
    private String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // getPixels fills the array row by row in ARGB with stride w, which is the layout
        // RGBLuminanceSource expects.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            // HybridBinarizer reduces luminance to black and white. MultiFormatReader, given no
            // hints, tries every format it supports, not only QR, and returns the text of the
            // first match.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    /**
     * Shows a loading dialog, posts the code with the uid, and reports the server's msg.
     * onFinished hides the dialog after success and error alike.
     */
    private void addUser(String code) {
        startLoading(mContext, "正在添加...");
        RequestParams params = new RequestParams("https://www.service-host.example/index.php?s=/Home/Api/scan_add_user");
        params.addBodyParameter("uid", SPUtils.get(mContext, "uid", "").toString());
        params.addBodyParameter("code", code);
        // Only id1 is checked. When it is non-empty, all five region fields are added.
        if (!TextUtils.isEmpty(id1)) {
            params.addBodyParameter("province", id1);
            params.addBodyParameter("city", id2);
            params.addBodyParameter("county", id3);
            params.addBodyParameter("street", id4);
            params.addBodyParameter("chun", id5);
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("TAG_scan", result);
                // msg is shown for every reply. Error 0 closes the screen; any other value keeps
                // it open for another scan.
                BaseEntity entity = JSON.parseObject(result, BaseEntity.class);
                T.showShort(mContext, entity.getMsg());
                if (entity.getError() == 0) {
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure shows a fixed retry message and keeps the screen open.
                T.showShort(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                stopLoading();
            }
        });
    }
}
