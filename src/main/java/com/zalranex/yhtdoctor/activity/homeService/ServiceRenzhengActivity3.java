/*
 * Runs a service-provider verification form: name and phone are typed, sex comes from a two-option
 * wheel, birth date from a date dialog, and four images cover two ID card sides and two licences.
 * Each image tap stores its slot number in status before pickImage runs. pickImage either requests
 * storage permission or opens the selector, and onActivityResult uses status to assign the
 * returned file and preview. Submitting shows a loader and sends every field in one multipart
 * request. On success the callback stores sex, birth and name, starts MainActivity and calls
 * BaseActivity.closeActivity.
 */
package com.zalranex.yhtdoctor.activity.homeService;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.Dialog.ChangeBirthDialog;
import com.zalranex.yhtdoctor.MainActivity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.ResponseEntity;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.SingleWheelDialog;
import com.zalranex.yhtdoctor.utils.T;
import com.zalranex.yhtdoctor.view.BitmapTool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 服务认证页面
 */
@ContentView(R.layout.activity_service_renzheng)
public class ServiceRenzhengActivity3 extends BaseActivity implements View.OnClickListener {




    @ViewInject(R.id.user_name)
    private TextView mUserName;
    @ViewInject(R.id.user_sex)
    private TextView mChooseSex;
    @ViewInject(R.id.user_birthday)
    private TextView mChooseBirth;
    @ViewInject(R.id.user_phone)
    private TextView mUserPhone;

    @ViewInject(R.id.id_card_1)
    private ImageView mIdCard1;
    @ViewInject(R.id.id_card_2)
    private ImageView mIdCard2;
    @ViewInject(R.id.licence_1)
    private ImageView mLicence1;
    @ViewInject(R.id.licence_2)
    private ImageView mLicence2;
    @ViewInject(R.id.submit_btn)
    private Button mSubmitBtn;

    @ViewInject(R.id.container)
    private CoordinatorLayout container;

    /**
     * Upload files for the two ID card and two licence slots. They remain null until picked and
     * are sent even when null.
     */
    private File idcard1,idcard2,licence1,licence2;
    /**
     * The wheel's chosen text; null until a choice is made.
     */
    private String sex=null;
    /**
     * Hyphen-joined date from the dialog; null until a date is chosen.
     */
    private String birth=null;

    private List<String> sexdata;

    /**
     * Slot marker: 1 and 2 for the ID card views, 3 and 4 for the licence views. It is written by
     * each image tap and read when the picked image returns.
     */
    private int status=1;
    /**
     * Loaded from preferences in initViews with "" as the fallback.
     */
    private String uid;
    /**
     * Taken from the intent's "flag" extra and posted as service_type.
     */
    private String flag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first: the fields it fills are used right away by initViews.
        x.view().inject(this);
        initViews();
        addActivity(this);

    }

    private void initViews() {
        uid= SPUtils.get(mContext,"uid","").toString();
        flag=getIntent().getStringExtra("flag");
        mChooseSex.setOnClickListener(this);
        mChooseBirth.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        mIdCard1.setOnClickListener(this);
        mIdCard2.setOnClickListener(this);
        mLicence1.setOnClickListener(this);
        mLicence2.setOnClickListener(this);

        // Two wheel entries; the picked string is sent unchanged as sex.
        sexdata=new ArrayList<>();
        sexdata.add("男");
        sexdata.add("女");
        setBarTitle("服务认证");
        setLeftButtonEnable();
    }


    /**
     * Dialog taps fill sex or birth later through callbacks, picture taps set status and call
     * pickImage, and submit begins the upload.
     */
    @Event({R.id.user_sex, R.id.user_birthday, R.id.submit_btn, R.id.id_card_1, R.id.id_card_2,R.id.licence_1,R.id.licence_2})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.user_sex:
                SingleWheelDialog mSexWheel=new SingleWheelDialog(mContext,sexdata);
                mSexWheel.show();
                // The chosen item goes to both the label and sex, keeping what is shown equal to
                // what is sent.
                mSexWheel.setContentListener(new SingleWheelDialog.OnContentLister() {
                    @Override
                    public void onClick(String itemText) {
                        mChooseSex.setText(itemText);
                        sex=itemText;
                    }
                });
                break;
            case R.id.user_birthday:
                ChangeBirthDialog mChangeBirthDialog = new ChangeBirthDialog(mContext);
                // The current date is formatted as yyyy-MM-dd and split on hyphens into three
                // integers, so a day part "09" parses to 9.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date curDate =new Date(System.currentTimeMillis());
                String[] time = formatter.format(curDate).split("-");
                // The date dialog opens at today.
                mChangeBirthDialog.setDate(Integer.parseInt(time[0]), Integer.parseInt(time[1]), Integer.parseInt(time[2]));
                mChangeBirthDialog.show();
                mChangeBirthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {

                    @Override
                    public void onClick(String year, String month, String day) {
                        // Built from the dialog's three strings as given, with no zero padding or
                        // range check here.
                        birth = year + "-" + month + "-" + day;
                        mChooseBirth.setText(birth);
                    }
                });

                break;
            case R.id.id_card_1:
                // Routing of the picked image depends on this being set before the picker opens.
                status=1;
                pickImage();
                break;
            case R.id.id_card_2:
                status=2;
                pickImage();
                break;
            case R.id.licence_1:
                status=3;
                pickImage();
                break;
            case R.id.licence_2:
                status=4;
                pickImage();
                break;
            case R.id.submit_btn:
                // The loader is stopped only in onFinished.
                startLoading(mContext,"上传资料中...");
                becomeDoctor();
                break;

        }
    }

    /**
     * Builds and posts the registration asynchronously; success, failure and cleanup all happen in
     * the callback.
     */
    private void becomeDoctor() {
        RequestParams params=new RequestParams("https://www.service.example/index.php?s=/Home/ServerApi/register_service_user");
        params.addBodyParameter("service_type",flag);
        params.addBodyParameter("username",mUserName.getText().toString());
        params.addBodyParameter("uid",uid);
        params.addBodyParameter("sex",sex);
        params.addBodyParameter("birthday",birth);
        params.addBodyParameter("phone",mUserPhone.getText().toString());
        params.addBodyParameter("idcard1",idcard1);
        params.addBodyParameter("idcard2",idcard2);
        params.addBodyParameter("licence1",licence1);
        params.addBodyParameter("licence2",licence2);
        Log.d("TAG######", "becomeDoctor: 真实姓名"+mUserName.getText().toString()
                +"\nuid"+uid
                +"\nsex"+sex+"生日"+birth
                +"\n电话"+mUserPhone.getText().toString());
        // Without multipart, the File parameters could not be sent as file parts.
        params.setMultipart(true);
        x.http().post(params, new Callback.CommonCallback<ResponseEntity>() {
            @Override
            public void onSuccess(ResponseEntity result) {
                Log.d("TAG############", "onSuccess: "+result.getResult().toString());
                // Parses the reply as BaseEntity. Error 0 shows the returned data in a Snackbar
                // and finishes the flow, error 1 toasts the message, and other codes are ignored.
                BaseEntity baseEntity = JSON.parseObject(result.getResult().toString(), BaseEntity.class);
                if (baseEntity.getError()==0) {
                    Snackbar.make(container,baseEntity.getData(), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    startActivity(new Intent(mContext, MainActivity.class));
                    // Profile values are persisted only once the server accepts the submission.
                    SPUtils.put(mContext,"sex",sex);
                    SPUtils.put(mContext,"birth",birth);
                    SPUtils.put(mContext,"name",mUserName.getText().toString());
                    BaseActivity.closeActivity();
                } else if (baseEntity.getError()==1) {
                    T.showShort(mContext,baseEntity.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure only a generic retry toast is shown; form state is kept for another
                // attempt.
                Log.d("TAG############", "onSuccess: "+ex.getMessage());
                T.showShort(mContext,"网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Clears the loading indicator from submit.
                stopLoading();
            }
        });
    }

    //图片选择器
    private ArrayList<String> mSelectPath;
    /**
     * Request codes matched in the two result callbacks: 2 for the selector and 101 for read
     * storage.
     */
    private static final int REQUEST_IMAGE = 2;
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    protected static final int REQUEST_STORAGE_WRITE_ACCESS_PERMISSION = 102;
    //打开图片选择器
    private void pickImage() {
        // On JELLY_BEAN and later, a missing read-storage permission is requested instead of
        // opening the picker; the picker reopens after a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(this, Manifest.permission
                .READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string
                    .mis_permission_rationale), REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {

            boolean showCamera = true;
            MultiImageSelector selector = MultiImageSelector.create(this);
            selector.showCamera(showCamera);
            selector.single();
            // The last selection, or null before any pick, is given to the selector as its
            // starting state.
            selector.origin(mSelectPath);
            // The result returns to onActivityResult under REQUEST_IMAGE.
            selector.start(this, REQUEST_IMAGE);
        }
    }

    /**
     * Shows an explanation dialog first when the system recommends one, requesting only if OK is
     * tapped; otherwise it requests at once.
     */
    private void requestPermission(final String permission, String rationale, final int
            requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this).setTitle(R.string.mis_permission_dialog_title).setMessage
                    (rationale).setPositiveButton(R.string.mis_permission_dialog_ok, new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(ServiceRenzhengActivity3.this, new
                                    String[]{permission}, requestCode);
                        }
                    }).setNegativeButton(R.string.mis_permission_dialog_cancel, null).create()
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
    int[] grantResults) {
        // A grant for read storage reopens the picker and a denial is ignored; every other request
        // code is passed to the superclass.
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // The selector runs in single mode, so only index 0 is used.
                mSelectPath = data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT);
                Bitmap bitmap = BitmapFactory.decodeFile(mSelectPath.get(0));
                // The compressed bitmap serves only as the thumbnail; the upload uses the original
                // file path.
                Bitmap photo=BitmapTool.compressBitmap(bitmap, 100,100);
                // status decides which slot gets the image; values other than 1 to 4 change
                // nothing.
                if (status==1) {
                    idcard1=new File(mSelectPath.get(0));
                    mIdCard1.setImageBitmap(photo);
                }else  if (status==2) {
                    mIdCard2.setImageBitmap(photo);
                    idcard2=new File(mSelectPath.get(0));
                }else if (status==3) {
                    mLicence1.setImageBitmap(photo);
                    licence1=new File(mSelectPath.get(0));
                }else if (status==4) {
                    mLicence2.setImageBitmap(photo);
                    licence2=new File(mSelectPath.get(0));
                }
            }
        }
    }
}
