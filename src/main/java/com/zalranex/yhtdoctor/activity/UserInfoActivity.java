/*
 * Shows the details of one record named by the "id" intent extra, lets the user attach pictures
 * and append service entries, and posts everything back in one request. getInfo fills the header
 * views, the picture grid and the service list through setData, and takes lastPrice from the last
 * service. Adding a service is a chain: pwService1 lists institutions from getJiGou, a tap opens
 * pwService2 with people from getRenYuan, a tap opens pwService3 with projects from getXiangMu,
 * and a tap opens a date picker that adds a UserInfoService locally. Camera or gallery images are
 * scaled, saved to external storage and sent by addPic, whose reply adds the image to picList. The
 * submit button flattens serviceList and picList into parallel lists for submit.
 */
package com.zalranex.yhtdoctor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DateTimePicker;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.zalranex.yhtdoctor.Adapter.AddUserInfoPicAdapter;
import com.zalranex.yhtdoctor.Adapter.JiGouAdapter;
import com.zalranex.yhtdoctor.Adapter.RenYuanAdapter;
import com.zalranex.yhtdoctor.Adapter.UserInfoServiceAdapter;
import com.zalranex.yhtdoctor.Adapter.XiangMuAdapter;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.JiGou;
import com.zalranex.yhtdoctor.bean.RenYuan;
import com.zalranex.yhtdoctor.bean.UserInfo;
import com.zalranex.yhtdoctor.bean.UserInfoImg;
import com.zalranex.yhtdoctor.bean.UserInfoService;
import com.zalranex.yhtdoctor.bean.XiangMu;
import com.zalranex.yhtdoctor.utils.ProjectUtils;
import com.zalranex.yhtdoctor.utils.T;
import com.zalranex.yhtdoctor.view.CircleImageView;
import com.zalranex.yhtdoctor.view.MyGridView;
import com.zalranex.yhtdoctor.view.MyListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 类描述： 用户详情界面
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener{

    //图片地址集合
    private List<UserInfoImg> picList = new ArrayList<>();
    /**
     * Wraps picList; after each change the same list object is passed back through upData so the
     * grid redraws.
     */
    private AddUserInfoPicAdapter picAdapter;
    //服务消息集合
    private List<UserInfoService> serviceList = new ArrayList<>();
    /**
     * Wraps serviceList; refresh is called after loading and after each locally added service.
     */
    private UserInfoServiceAdapter serviceAdapter;

    /**
     * These lists are rebuilt by getJSONStr, and entry k of each comes from serviceList entry k,
     * so all six always have the same length when submit runs.
     */
    private List<String> nameList = new ArrayList<>(); // 添加服务项目

    private List<String> userNameList = new ArrayList<>(); // 添加服务项目名称

    private List<String> projectList = new ArrayList<>(); // 添加服务标准

    private List<String> priceList = new ArrayList<>(); // 添加项目规范价格

    private List<String> syPriceList = new ArrayList<>(); // 上次添加服务时的剩余价格

    private List<String> timeList = new ArrayList<>(); // 需要完成的时间

    /**
     * Server IDs of the pictures in grid order; unlike the service lists this one may be empty or
     * a different length.
     */
    private List<String> imgIdList = new ArrayList<>(); // 图片ID

    /**
     * Institutions from getJiGou, shown in the first popup; the list object is cleared and
     * refilled in place, never replaced.
     */
    private List<JiGou> jiGouList = new ArrayList<>();
    private JiGouAdapter jiGouAdapter;

    private List<RenYuan> renYuanList = new ArrayList<>();
    private RenYuanAdapter renYuanAdapter;

    private List<XiangMu> xiangMuList = new ArrayList<>();
    private XiangMuAdapter xiangMuAdapter;

    //用户的基本信息
    private UserInfo info = null;
    /**
     * Anchor view under which all three popups drop down.
     */
    private View view; //添加服务项目的第一个布局

    //自定义组件
    private CircleImageView header; //头像
    private TextView tv_name; //名字
    private TextView tv_sex; //性别
    private TextView tv_age; //年龄
    private TextView tv_code; //身份证号
    private TextView tv_addService; //添加服务
    private TextView tv_address; //地址
    private MyListView lv_service; //服务列表
    private MyGridView gv_pic; //图片
    private Button btn_up; //提交

    /**
     * Record id from the intent; sent with the details request, stored in every new
     * UserInfoService and sent again on submit.
     */
    private String id;

    /**
     * Grid index of the most recent tap; showDelete removes the picture at this index.
     */
    private int pos;
    /**
     * Random name made when a camera or gallery option is tapped and read again in
     * onActivityResult to find the saved file, so each result is matched to the latest tap.
     */
    private String fileName;

    private PopupWindow popupWindow1;
    private PopupWindow popupWindow2;
    private PopupWindow popupWindow3;

    /**
     * Chosen institution id; it selects the people list and also the project list in getXiangMu.
     */
    private String jiGouId;
    private String reYuanId;
    private String xmId;
    private Uri imgUrl = null;
    private int cutType = -1; //裁剪类型（0.拍照   1.相册）

    /**
     * Remaining amount after the last service entry; each new entry subtracts its price from it
     * through jisuan.
     */
    private String lastPrice;
    private String jiGouName; //选择的机构名称
    private String renYuanName; //选择的人员名称
    private String xiangMuName; //选择的项目名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        mContext = this;

        setBarTitle("详情");
        setLeftButtonEnable();

        // initView has to run first, because setOnClick and the getInfo callback use the views and
        // adapters it assigns.
        initView();
        setOnClick();
        getInfo(); //初始化信息
    }

    private void setOnClick() {
        gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                pos = i;
                // Only the slot one past the last picture reacts, and only while there are fewer
                // than 9 pictures; with 3 pictures, index 3 opens the source dialog and indexes 0
                // to 2 do nothing here.
                if (i == picList.size() && picList.size() != 9) {
                    // Request code 0 is the one onRequestPermissionsResult checks.
                    if (ProjectUtils.lacksPermissions(mContext, ProjectUtils.permissionsCAMERA)) {
                        ActivityCompat.requestPermissions(UserInfoActivity.this, ProjectUtils.permissionsCAMERA, 0);
                    } else {
                        showPicDialog();
                    }
                }
            }
        });
    }

    private void initView() {
        id = getIntent().getStringExtra("id");
        view = findViewById(R.id.view);
        header = (CircleImageView) findViewById(R.id.header);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_addService = (TextView) findViewById(R.id.tv_addService);
        tv_address = (TextView) findViewById(R.id.tv_address);
        lv_service = (MyListView) findViewById(R.id.lv_service);
        gv_pic = (MyGridView) findViewById(R.id.gv_pic);
        btn_up = (Button) findViewById(R.id.btn_up);
        tv_addService.setOnClickListener(this);
        btn_up.setOnClickListener(this);

        // The adapters hold the same list objects that later code clears and refills, so picList
        // and serviceList must keep their identity.
        picAdapter = new AddUserInfoPicAdapter(mContext,picList);
        gv_pic.setAdapter(picAdapter);
        serviceAdapter = new UserInfoServiceAdapter(mContext,serviceList);
        lv_service.setAdapter(serviceAdapter);

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // pwService1 runs before getJiGou so that jiGouAdapter exists when the fetch callback
            // calls refresh on it.
            case R.id.tv_addService:
                pwService1(); // 第一个popwindow
                getJiGou();
                break;
            case R.id.btn_up:
                // getJSONStr shows a message when there are no services, and the size check then
                // skips submit; any exception is printed and dropped, so nothing is sent.
                try {
                    getJSONStr();
                    if (serviceList.size() != 0) submit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    // 上传服务，需要携带的图片ID，服务标准，规范价格，需要完成的日子
    private void submit() {

        // Each parallel list is sent as its toString form, so two names travel as the single
        // bracketed string "[A, B]" with a comma and space between items.
        Log.i("TAG_Sub",imgIdList.toString());
        Log.i("TAG_Sub",nameList.toString());
        Log.i("TAG_Sub",priceList.toString());

        startLoading(mContext,"正在提交...");
        RequestParams params = new RequestParams("https://www.service-host.example/index.php?s=/Home/Api/getServiceAdd");
        params.addBodyParameter("m_name",nameList.toString());
        params.addBodyParameter("m_username",userNameList.toString());
        params.addBodyParameter("m_project",projectList.toString());
        params.addBodyParameter("m_price",priceList.toString());
        params.addBodyParameter("m_lprice",syPriceList.toString());
        params.addBodyParameter("m_endtime",timeList.toString());
        params.addBodyParameter("id",id);
        params.addBodyParameter("picture_id",imgIdList.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("TAG_Sub1",result);
                BaseEntity entity = JSON.parseObject(result,BaseEntity.class);
                // Error 0 counts as success and closes the screen; any other code leaves the user
                // here with no message.
                if(entity.getError() == 0){
                    T.showShort(mContext,"添加成功");
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("TAG_SubError",ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished hides the loading indicator started above, whatever the outcome.
                stopLoading();
            }
        });
    }




    //拼接属性  参数：上传服务的数据
    private void getJSONStr() throws JSONException {

        // With no services the lists are left as they were; onClick then skips submit because of
        // its own size check.
        if (serviceList.size() == 0){
            T.showShort(mContext,"选择添加的服务");
        } else {
            // Clearing first means a second tap on submit rebuilds the lists instead of adding
            // every entry twice.
            nameList.clear();
            userNameList.clear();
            projectList.clear();
            priceList.clear();
            syPriceList.clear();
            timeList.clear();
            imgIdList.clear();
            // One pass over serviceList fills all six lists at the same index, keeping them
            // aligned.
            for (int i = 0; i < serviceList.size(); i++) {
                UserInfoService service = serviceList.get(i);
                nameList.add(service.getM_name());
                userNameList.add(service.getM_username());
                projectList.add(service.getM_project());
                priceList.add(service.getM_price());
                syPriceList.add(service.getM_lprice());
                timeList.add(service.getM_endtime());
            }


            // Picture IDs are gathered separately, because images are not tied to any service
            // entry.
            for (int i = 0; i < picList.size(); i++) {
                UserInfoImg img = picList.get(i);
                imgIdList.add(img.getId());
            }

        }

    }

/*
----------------------------------------第一个PopupWindow 机构选择---------------------------------------------
 */

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void pwService1() {


        // A new popup is built only when none is showing; if one is open, the click still runs
        // getJiGou, which refills the adapter already on screen.
        if (popupWindow1 == null || !popupWindow1.isShowing()) {



            View pw_view = LayoutInflater.from(mContext).inflate(R.layout.pw_amg, null);
            popupWindow1 = new PopupWindow(pw_view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // A background drawable together with outside-touchable lets a tap outside the popup
            // dismiss it.
            popupWindow1.setBackgroundDrawable(new BitmapDrawable());
            popupWindow1.setFocusable(true);
            popupWindow1.setOutsideTouchable(true);

            //指定popupWIndow的位置(相对于指定的锚点(即参照物),横向坐标, 纵向坐标, 对齐方式)
            popupWindow1.showAsDropDown(view, 0, 0, Gravity.RIGHT);


            // Each new popup gets a fresh adapter bound to the shared jiGouList, so the replies of
            // later fetches reach it.
            jiGouAdapter = new JiGouAdapter(mContext, jiGouList);
            ListView lv_service = (ListView) pw_view.findViewById(R.id.lv_city);
            lv_service.setAdapter(jiGouAdapter);
            lv_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                    // pwService2 is opened before getRenYuan so renYuanAdapter exists when the
                    // reply arrives; the chosen id and title are kept for the entry built after
                    // the date is picked.
                    pwService2();
                    jiGouId = jiGouList.get(i).getId();
                    jiGouName = jiGouList.get(i).getTitle();
                    getRenYuan(jiGouId);

                }
            });
        }
    }

/*
----------------------------第二个PopupWindow 人员选择----------------------------------
 */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void pwService2() {
        if (popupWindow2 == null || !popupWindow2.isShowing()) {
            final View pw_view = LayoutInflater.from(mContext).inflate(R.layout.pw_amg, null);
            // Width is two thirds of the screen with integer division: 1080 gives 360 * 2 = 720,
            // and 1000 gives 333 * 2 = 666.
            popupWindow2 = new PopupWindow(pw_view, ProjectUtils.getWidth(mContext) / 3 * 2,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            popupWindow2.setBackgroundDrawable(new BitmapDrawable());
            popupWindow2.setFocusable(true);
            popupWindow2.setOutsideTouchable(true);
            popupWindow2.showAsDropDown(view, 0, 0, Gravity.RIGHT);


            renYuanAdapter = new RenYuanAdapter(mContext, renYuanList);
            ListView lv_service = (ListView) pw_view.findViewById(R.id.lv_city);
            lv_service.setAdapter(renYuanAdapter);
            lv_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // pwService3 is opened before getXiangMu for the same adapter reason; the
                    // project fetch uses jiGouId, not the person's uid stored here.
                    pwService3();
                    reYuanId = renYuanList.get(i).getUid();
                    renYuanName = renYuanList.get(i).getUsername();
                    getXiangMu();

                }
            });
        }
    }


    //第三个选项页面
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void pwService3() {
        if (popupWindow3 == null || !popupWindow3.isShowing()) {
            final View pw_view = LayoutInflater.from(mContext).inflate(R.layout.pw_amg, null);
            popupWindow3 = new PopupWindow(pw_view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            popupWindow3.setBackgroundDrawable(new BitmapDrawable());
            popupWindow3.setFocusable(true);
            popupWindow3.setOutsideTouchable(true);
            popupWindow3.showAsDropDown(view, 0, 0, Gravity.RIGHT);

            xiangMuAdapter = new XiangMuAdapter(mContext, xiangMuList);
            ListView lv_service = (ListView) pw_view.findViewById(R.id.lv_city);
            lv_service.setAdapter(xiangMuAdapter);
            lv_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {



                    // Choosing a project records it and passes its price on; no entry is created
                    // until a date is picked.
                    xmId = xiangMuList.get(i).getId(); //得到项目ID
                    xiangMuName = xiangMuList.get(i).getTitle();
                    String price = xiangMuList.get(i).getPrice();
                    showYearMonthDayTimePicker(price);

                }
            });
        }
    }


    public void showYearMonthDayTimePicker(final String servicePrice) {

        Calendar calendar = Calendar.getInstance();
        // Picker years span the current year to ten years later.
        DateTimePicker picker = new DateTimePicker(this, 0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
        int year = calendar.get(Calendar.YEAR);
        picker.setRange(year, year + 10);
        // Calendar.MONTH counts from zero, so one is added; the picker starts at the current date
        // and time.
        picker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {



                // Remaining amount is lastPrice minus this project's price.
                String price = jisuan(lastPrice,servicePrice);
                // Hour and minute are dropped; only year, month and day are kept, joined by
                // hyphens.
                String time = year+"-"+month+"-"+day;

                UserInfoService infoService = new UserInfoService(id, jiGouName, renYuanName, xiangMuName, servicePrice, price, time, 1);
                serviceList.add(infoService);
                serviceAdapter.refresh(serviceList);

                // Chained remainder: starting from "500", adding services priced 120 and then 80
                // stores "380.0" and then "300.0".
                lastPrice = price; //赋值最后一次的剩余金额


                // All three popups exist here, because the picker is reachable only from popup 3,
                // which opens from 2, which opens from 1.
                popupWindow1.dismiss();
                popupWindow2.dismiss();
                popupWindow3.dismiss();


            }
        });
        picker.show();
    }

    // 计算剩余金额
    private String jisuan(String endPrice,String newPrice){

        // Null or empty strings count as 0; a non-numeric string throws NumberFormatException to
        // the caller.
        double endDouble = 0;
        if(!TextUtils.isEmpty(endPrice)){
            endDouble = Double.parseDouble(endPrice);
        }

        double newDouble =0;
        if (!TextUtils.isEmpty(newPrice)){
            newDouble = Double.parseDouble(newPrice);
        }

        // Example: "500" minus "120.5" gives 379.5, returned as "379.5"; null minus "120" gives
        // "-120.0"; the result is always in Double's string form, so 380 comes back as "380.0".
        double price = endDouble - newDouble;

        return price + "";
    }

    private void showDelete() {
        // Content is set after show() because AlertDialog installs its own layout on first show,
        // which would replace a view set earlier.
        final Dialog dialog = new AlertDialog.Builder(mContext).create(); // 先得到构造器
        final View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_delete, null);
        dialog.show();
        dialog.getWindow().setContentView(view); // 设置布局

        TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the index in pos, so pos has to refer to an existing picture at that
                // moment.
                picList.remove(pos);
                dialog.dismiss();

                picAdapter.upData(picList);

            }
        });

    }

    private void showPicDialog() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The dialog sits at the bottom and is made as wide as the default display.
        int width = wm.getDefaultDisplay().getWidth();
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_popupwindows, null);
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.show();

        dialog.setContentView(v);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        window.setAttributes(
                lp);
        TextView tv_photo = (TextView) v.findViewById(R.id.tv_photo);
        TextView tv_camera = (TextView) v.findViewById(R.id.tv_camera);
        TextView tv_dis = (TextView) v.findViewById(R.id.tv_dis);
        tv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // A fresh UUID name for each choice keeps one image from overwriting the file of
                // the one before.
                UUID uuid = UUID.randomUUID();
                fileName = uuid + ".png";

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Request code 2 is handled by the gallery branch of onActivityResult.
                startActivityForResult(intent,2);
            }
        });
        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                UUID uuid = UUID.randomUUID();
                fileName = uuid + ".png";
                //创建文件对象用于存储拍摄照片
                Intent intentCamera = null;
                // The camera branch of onActivityResult rebuilds this same directory plus fileName
                // path to find the photo.
                File dir = new File(Environment.getExternalStorageDirectory() + "/" + "养护通");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The camera writes its full-size output straight to this file.
                File f = new File(dir, fileName);
                //照相之后，获取照片Uri
                Uri u = Uri.fromFile(f);
                //API 24及以上通过FileProvider获取Uri，避免FileUriExposedException
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    u = FileProvider.getUriForFile(mContext, "com.zalranex.yhtdoctor" +
                            ".fileprovider", f);
                }
                intentCamera = new Intent();
                //获取读的临时权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // 给目标文件一个临时的权限
                }
                //调用照相程序
                intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                // Passing EXTRA_OUTPUT makes the camera save to the file instead of returning a
                // thumbnail in the result intent.
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, u);
                //使用startActivityForResult启动照相程序
                startActivityForResult(intentCamera, 1);
            }
        });
        tv_dis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
    }


    //显示详情
    private void getInfo() {

        startLoading(mContext,"正在加载...");
        RequestParams params = new RequestParams("https://www.service-host.example/index.php?s=/Home/Api/details");
        // The record id set in initView selects which record the server returns.
        params.addBodyParameter("id",id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("TAG_Info",result);
                BaseEntity entity = JSON.parseObject(result,BaseEntity.class);
                // On a nonzero error code info stays as it was, null on the first load, and
                // setData is skipped.
                if(entity.getError() == 0){
                    info = JSON.parseObject(entity.getData(),UserInfo.class);

                }
                if (info != null){
                    setData();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("TAG_InfoError",ex.toString());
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

    private void setData() {

        // Sets the header views, then replaces both lists in place so the adapters, which hold the
        // same objects, stay bound.
        Log.i("TAG_Str",serviceList.size()+"");
        //设置页面数据
        tv_name.setText(info.getName());
        tv_sex.setText(info.getSex());
        tv_age.setText(info.getAge()+"岁");
        tv_code.setText(info.getIdcard());
        tv_address.setText(info.getAddress());
        // The portrait path is appended to the host; the app icon is shown while loading and when
        // loading fails.
        Glide.with(mContext)
                .load("https://www.service-host.example/" + info.getPortrait())
                .placeholder(R.mipmap.icon)
                .error(R.mipmap.icon)
                .into(header);

        picList.clear();
        picList.addAll(info.getPicture());
        picAdapter.upData(picList);

        serviceList.clear();
        serviceList.addAll(info.getFuwu());
        serviceAdapter.refresh(serviceList);

        // The last service's remainder becomes the base for the next addition; with no services
        // lastPrice stays unchanged, and jisuan treats null as 0.
        if (!serviceList.isEmpty()) {
            lastPrice =  serviceList.get(serviceList.size()-1).getM_lprice();
        }

    }


    // 获取机构列表
    private void getJiGou(){
        startLoading(mContext,"正在加载...");
        RequestParams params = new RequestParams("https://www.service-host.example/index.php?s=/Home/Api/service");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("TAG_JiGou",result);
                // Clearing before parsing means a reply with a nonzero error code leaves the popup
                // showing an empty list.
                jiGouList.clear();
                BaseEntity entity = JSON.parseObject(result,BaseEntity.class);
                if(entity.getError() == 0){
                    jiGouList.addAll(JSON.parseArray(entity.getData(), JiGou.class));
                }
                // The adapter was created by pwService1 before this request went out, so it is not
                // null here.
                jiGouAdapter.refresh(jiGouList);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("TAG_InfoError",ex.toString());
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

    // 根据机构id获取人员列表
    private void getRenYuan(String id){
        startLoading(mContext,"正在加载...");
        RequestParams params = new RequestParams("https://www.service-host.example/index.php?s=/Home/Api/getuserlist");
        // Sends the institution id chosen in the first popup under the parameter name "id".
        params.addBodyParameter("id",id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("TAG_JiGou",result);
                renYuanList.clear();
                BaseEntity entity = JSON.parseObject(result,BaseEntity.class);
                if(entity.getError() == 0){
                    renYuanList.addAll(JSON.parseArray(entity.getData(), RenYuan.class));
                }
                // renYuanAdapter was created by pwService2 before this request was made.
                renYuanAdapter.refresh(renYuanList);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("TAG_InfoError",ex.toString());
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

    // 根据机构id获取项目列表
    private void getXiangMu(){

        startLoading(mContext,"正在加载...");
        RequestParams params = new RequestParams("https://www.service-host.example/index.php?s=/Home/Api/getservicelist");
        // Projects are selected by institution, the same jiGouId used for the people list.
        params.addBodyParameter("id",jiGouId); // 机构ID
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("TAG_JiGou",result);
                xiangMuList.clear();
                BaseEntity entity = JSON.parseObject(result,BaseEntity.class);
                if(entity.getError() == 0){
                    xiangMuList.addAll(JSON.parseArray(entity.getData(), XiangMu.class));
                }
                xiangMuAdapter.refresh(xiangMuList);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("TAG_InfoError",ex.toString());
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // A cancelled or failed capture stops here, so no upload happens.
                if (resultCode != RESULT_OK) break;
                cutType = 0;
                File fData = new File(Environment.getExternalStorageDirectory() + "/养护通/" + fileName);
                imgUrl = null;
                try {
                    // insertImage copies the saved photo into MediaStore and returns its content
                    // Uri as a string, which is parsed back into a Uri.
                    imgUrl = Uri.parse(MediaStore.Images.Media.insertImage(mContext.getContentResolver(), fData.getAbsolutePath(), null, null));
                    
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (imgUrl != null) {
                    Log.i("TAG_截图","拍照截图");
                    Bitmap photoBmp = null;
                    if (imgUrl != null) {
                        try {
                            // Decoding through the content Uri loads the full-size captured image
                            // before it is scaled.
                            photoBmp = MediaStore.Images.Media.getBitmap(getContentResolver(), imgUrl);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (photoBmp != null) {
                        // Scaled to exactly 200 by 200 pixels before it is saved and sent.
                        Bitmap scaleBit = ImageUtils.scale(photoBmp,200,200);
                        if (scaleBit != null) {

                            File f = new File(getSDPath() + "/养护通/");
                            if (!f.exists()) {
                                f.mkdirs();
                            }
                            // Overwrites the camera's original file at the same path with the
                            // small JPEG-encoded bitmap.
                            File imgs = savePhotoToSDCard(scaleBit, getSDPath() + "/养护通/" + fileName);
                            if (imgs != null) {
                                try {
                                    addPic(imgs);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.i("TAG_截图","NULL");
                            }
                        }else {
                            Log.i("TAG_截图","scaleBit_NULL");

                        }
                    }
                }
                break;
            case 2:
                // This branch does not check resultCode; after a cancelled pick data may be null,
                // and the outer catch absorbs the exception, so nothing is added.
                cutType = 1;
                try {
                    if (data.getData() != null) {
                        Uri myUri = data.getData();
                        if (myUri != null) {
                            Bitmap photoBmp = null;
                            if (myUri != null) {
                                try {
                                    photoBmp = MediaStore.Images.Media.getBitmap(getContentResolver(), myUri);
                                    
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (photoBmp != null) {
                                Bitmap scaleBit = ImageUtils.scale(photoBmp,200,200);
                                if (scaleBit != null) {

                                    File f = new File(getSDPath() + "/养护通/");
                                    if (!f.exists()) {
                                        f.mkdirs();
                                    }
                                    // Saved under the fileName made when the gallery option was
                                    // tapped, then uploaded.
                                    File imgs = savePhotoToSDCard(scaleBit, getSDPath() + "/养护通/" + fileName);
                                    if (imgs != null) {



                                        // An IOException from addPic falls into the outer catch
                                        // and is ignored.
                                        addPic(imgs);
                                    } else {
                                        Log.i("TAG_截图","NULL");
                                    }
                                }else {
                                    Log.i("TAG_截图","scaleBit_NULL");

                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
                break;
            default:
                break;
        }
    }

    private void addPic(File file) throws IOException {

        if(file != null){
            Log.i("TAG_addpic",file.toString());
        }

        // The loading indicator stays up until onFinished below.
        startLoading(mContext,"正在上传");
        RequestParams params = new RequestParams("https://www.service-host.example/index.php?s=/Home/Api/serviceObjectPicture");
        //循环上传文件
        for (int i = 0; i < 2 ; i++) {
            params.addBodyParameter("img["+i+"]",file);
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("TAG_addpic",result);
                BaseEntity entity = JSON.parseObject(result,BaseEntity.class);
                // A successful reply with non-empty data is parsed as one UserInfoImg and added,
                // so the grid grows by one picture.
                if(entity.getError() == 0){
                    if (!TextUtils.isEmpty(entity.getData())){
                        UserInfoImg infoImg = JSON.parseObject(entity.getData(),UserInfoImg.class);
                        picList.add(infoImg);
                        picAdapter.upData(picList);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("TAG_addpicError",ex.toString());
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


    public static File savePhotoToSDCard(Bitmap photoBitmap, String path) {
        File photoFile = null;
        // Returns null only when external storage is not mounted; after an I/O error the file is
        // deleted, yet the File object is still returned.
        if (checkSDCardAvailable()) {
            photoFile = new File(path);
            FileOutputStream fileOutputStream = null;
            try {
                if (!photoFile.exists()) {
                    photoFile.createNewFile();
                }
                fileOutputStream = new FileOutputStream(photoFile);
                if (photoBitmap != null) {
                    // Encoded as JPEG at quality 100; the stream is flushed only when compress
                    // reports success.
                    if (photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                        fileOutputStream.flush();
                    }
                }
            } catch (FileNotFoundException e) {
                photoFile.delete();
                e.printStackTrace();
            } catch (IOException e) {
                photoFile.delete();
                e.printStackTrace();
            } finally {
                // The stream is closed in every path, including after a failed write.
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return photoFile;
    }

    public static boolean checkSDCardAvailable() {
        // True only for the MEDIA_MOUNTED state, so storage mounted read-only counts as
        // unavailable.
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 from the picture grid is handled; the first denied permission shows
        // a message and stops the loop.
        if (requestCode == 0){
            for (int i = 0; i < permissions.length ; i++) {
                // When every permission is granted nothing happens here, and the user has to tap
                // the grid slot again to open the dialog.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED){
                    Toast.makeText(mContext, "权限已被拒绝，请手动开启权限", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

        }
    }

    public static String getSDPath() {
        // Root of primary external storage; both the camera path and the saved scaled images are
        // built from it.
        return Environment.getExternalStorageDirectory().getPath();
    }

}
