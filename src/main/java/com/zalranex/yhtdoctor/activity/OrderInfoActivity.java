/*
 * Shows one service order for the signed-in user and lets them attach photos and submit the order
 * for completion. onCreate first fills the header from intent extras, then getproject posts uid
 * and id and, when the error code is 0, stores orderinfo and rebuilds the user details, the
 * project price rows, the photo grid, the reason text and the finish button according to the order
 * status. Picking images is allowed only when the status is "1" or "3". onActivityResult turns
 * each picked image into a file in photoFiles and a preview entry in photos. The finish button
 * calls finishorder, which uploads photoFiles as multipart data behind a progress dialog and calls
 * getproject again on success so the screen reflects the new status.
 */
package com.zalranex.yhtdoctor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.zalranex.yhtdoctor.Adapter.ChoosePicAdapter;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.OrderInfoEntity;
import com.zalranex.yhtdoctor.bean.PicEntity;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;
import com.zalranex.yhtdoctor.view.BitmapTool;
import com.zalranex.yhtdoctor.view.CustomGridView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_order_info)
public class OrderInfoActivity extends BaseActivity {

    @ViewInject(R.id.user_icon)
    private ImageView mIcon;

    @ViewInject(R.id.name)
    private TextView mName;

    @ViewInject(R.id.sex)
    private ImageView mSex;

    @ViewInject(R.id.address)
    private TextView mAddress;

    @ViewInject(R.id.age)
    private TextView mAge;

    @ViewInject(R.id.phone)
    private TextView mPhone;

    @ViewInject(R.id.reason)
    private TextView mReason;

    @ViewInject(R.id.gridview)
    private CustomGridView mGridView;
    @ViewInject(R.id.servicelayout)
    private LinearLayout mOrderlayout;


    @ViewInject(R.id.points)
    private TextView mPoints;

    @ViewInject(R.id.finish_btn)
    private Button mFinishBtn;

    /**
     * Byte count from the latest onLoading call; the progress thread adds it to the dialog on each
     * 50 ms tick.
     */
    private int currentValue;
    /**
     * Initial maximum given to the progress dialog; it holds the int default 0 here, and onLoading
     * replaces the maximum with the real total.
     */
    private int totalValue;
    /**
     * The single progress-animating thread; startThread interrupts any earlier one before
     * replacing it, and the thread clears this field itself on the UI thread when it ends.
     */
    private Thread mThread;
    private MaterialDialog mDialog;

    private String id;
    private OrderInfoEntity orderinfo;
    private LayoutInflater mInflater;

    private ChoosePicAdapter mAdapter;
    /**
     * Grid model for the adapter: type 1 is the entry created in onCreate, type 2 is a locally
     * picked image with picpath set, and type 3 is a server image with picurl set.
     */
    private List<PicEntity> photos = new ArrayList<>();
    /**
     * Files sent by finishorder as service_pic[0], service_pic[1] and so on, in list order.
     */
    private List<File> photoFiles = new ArrayList<>();

    /**
     * Passed to the image selector as its preselected list.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    /**
     * Receives the empty message that onLoading sends on every progress callback; handling it only
     * resets what to 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            msg.what = 0;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds every @ViewInject field and the @ContentView layout, so it must run before any
        // view field is used below.
        x.view().inject(this);

        mInflater = LayoutInflater.from(mContext);

        mFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // When the adapter reports a position other than -1, that index is dropped from
                // photoFiles before the upload starts.
                if (mAdapter.getPistion() != -1) {
                    photoFiles.remove(mAdapter.getPistion());
                }
                mAdapter.notifyDataSetChanged();
                finishorder();
            }
        });


        // One type-1 entry is seeded so the grid has a cell to tap; picked images are later
        // inserted in front of it, which keeps it last.
        PicEntity pic = new PicEntity();
        pic.setType(1);
        photos.add(pic);
        mAdapter = new ChoosePicAdapter(mContext, photos);
        mGridView.setAdapter(mAdapter);


        Intent info = getIntent();
        String face = info.getStringExtra("face");
        String name = info.getStringExtra("name");
        String sex = info.getStringExtra("sex");
        String address = info.getStringExtra("address");
        String age = info.getStringExtra("age");
        String phone = info.getStringExtra("phone");
        // Extras are applied only when a phone number came with the intent; getproject later
        // overwrites these same views with the server's values.
        if (!TextUtils.isEmpty(phone)) {
            Glide.with(mContext).load("https://www.doctor-service.example/index.php?s=/Home/Api/" + face).placeholder(R.mipmap.icon).into(mIcon);
            mName.setText(name);
            // Here sex arrives as the text "男" or "女", while the server response in getproject
            // uses "1" or "0"; both map to the same two icons, and any other value leaves the icon
            // unchanged.
            if (sex.equals("男")) {
                mSex.setImageResource(R.mipmap.sex_boy);
            } else if (sex.equals("女")) {
                mSex.setImageResource(R.mipmap.sex_girl);
            }

            mAddress.setText(address);
            mAge.setText(age);
            mPhone.setText(phone);
        }
        // id must be read before getproject runs, because it is sent as the order id in that
        // request.
        id = info.getStringExtra("id");

        setBarTitle("订单详情");
        setLeftButtonEnable();

        getproject();
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored until the first getproject response has set orderinfo, and
                // afterwards they open the picker only in status "1" or "3"; request code 101 is
                // what onActivityResult matches.
                if (orderinfo != null && (orderinfo.getStatus().equals("1") || orderinfo.getStatus().equals("3"))) {
                    MultiImageSelector.create(mContext)
                            .showCamera(true)
                            .multi()
                            .origin(selectedPaths)
                            .start(OrderInfoActivity.this, 101);
                }
            }
        });
    }


    private void getproject() {
        // The uid comes from SPUtils with an empty-string default, so a signed-out user still
        // sends the request with an empty uid.
        RequestParams params = new RequestParams("https://www.doctor-service.example/index.php?s=/Home/DoctorApi/service_order_info");
        params.addBodyParameter("uid", SPUtils.get(mContext, "uid", "").toString());
        params.addBodyParameter("id", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("TAG", "订单详情: " + result);
                final BaseEntity baseEntity = JSON.parseObject(result, BaseEntity.class);

                // Only error code 0 updates the screen; any other code leaves the current views as
                // they are and shows no message.
                if (baseEntity.getError() == 0) {
                    orderinfo = JSON.parseObject(baseEntity.getData(), OrderInfoEntity.class);

                    // Status "1" only hides the reason, and statuses outside "1" to "4" change
                    // neither the grid nor the button.
                    if (orderinfo.getStatus().equals("1")) {
                        mReason.setVisibility(View.GONE);
                    } else if (orderinfo.getStatus().equals("2")) {
                        // In status "2" the local grid is replaced with the server's pictures as
                        // read-only type-3 entries and the button is disabled.
                        mFinishBtn.setText("审核中");
                        if (photos != null) {
                            photos.clear();
                        }

                        for (int i = 0; i < orderinfo.getPiclist().size(); i++) {
                            PicEntity pic = new PicEntity();
                            // Each picture URL is the site root plus the relative path from
                            // piclist.
                            pic.setPicurl("https://www.doctor-service.example/" + orderinfo.getPiclist().get(i).getPath());
                            pic.setType(3);
                            photos.add(pic);
                        }
                        mAdapter.notifyDataSetChanged();
                        mReason.setVisibility(View.GONE);
                        mFinishBtn.setEnabled(false);
                    } else if (orderinfo.getStatus().equals("3")) {
                        mFinishBtn.setText("完成订单");
                        mFinishBtn.setEnabled(true);
                        mReason.setVisibility(View.VISIBLE);
                        mReason.setText("未通过理由："+orderinfo.getContent());

                    } else if (orderinfo.getStatus().equals("4")) {
                        if (photos != null) {
                            photos.clear();
                        }

                        for (int i = 0; i < orderinfo.getPiclist().size(); i++) {
                            PicEntity pic = new PicEntity();
                            pic.setPicurl("https://www.doctor-service.example/" + orderinfo.getPiclist().get(i).getPath());
                            pic.setType(3);
                            photos.add(pic);
                        }

                        mAdapter.notifyDataSetChanged();
                        mReason.setVisibility(View.GONE);
                        mFinishBtn.setVisibility(View.GONE);
                    }

                    mName.setText(orderinfo.getService_user_info().getUsername());
                    // Server sex "1" selects the boy icon and "0" the girl icon; any other value
                    // keeps whatever icon was set before.
                    if (orderinfo.getService_user_info().getSex().equals("1")) {
                        mSex.setImageResource(R.mipmap.sex_boy);
                    } else if (orderinfo.getService_user_info().getSex().equals("0")) {
                        mSex.setImageResource(R.mipmap.sex_girl);
                    }
                    mAddress.setText(orderinfo.getService_user_info().getAddress());
                    mAge.setText(orderinfo.getService_user_info().getAge() + "岁");
                    mPhone.setText(orderinfo.getService_user_info().getPhone());
                    mPoints.setText("￥" + orderinfo.getTotal_price());

                    Glide.with(mContext)
                            .load("https://www.doctor-service.example/" + orderinfo.getService_user_info().getFace())
                            .placeholder(R.mipmap.icon)
                            .into(mIcon);

                    // Rows are cleared first because getproject runs again after every successful
                    // upload, and without this the project rows would be duplicated.
                    mOrderlayout.removeAllViews();
                    for (int i = 0; i < orderinfo.getProjectlist().size(); i++) {
                        // One row per project, reading for example "Checkup  ￥50" for a title of
                        // Checkup and a price of 50.
                        View v = mInflater.inflate(R.layout.item_service_price, null);
                        TextView tv = (TextView) v.findViewById(R.id.project);
                        tv.setText(orderinfo.getProjectlist().get(i).getTitle() + "  ￥" + orderinfo.getProjectlist().get(i).getPrice());
                        mOrderlayout.addView(v);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                T.showShort(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Interrupting the previous thread ends its loop through the isInterrupted check or the
     * InterruptedException from sleep.
     */
    private void startThread(Runnable run) {
        if (mThread != null) {
            mThread.interrupt();
        }
        mThread = new Thread(run);
        mThread.start();
    }

    private void finishorder() {
        RequestParams params = new RequestParams("https://www.doctor-service.example/index.php?s=/Home/DoctorApi/add_service_ziliao");
        // Multipart mode is needed so the File values below are sent as file parts; with an empty
        // photoFiles only uid and id are posted.
        params.setMultipart(true);
        params.addBodyParameter("uid", SPUtils.get(mContext, "uid", "").toString());
        params.addBodyParameter("id", id);
        for (int i = 0; i < photoFiles.size(); i++) {
            params.addBodyParameter("service_pic[" + i + "]", photoFiles.get(i));
        }

        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
                // The dialog is created in onStarted, so onLoading and onSuccess depend on this
                // callback having run first to find mDialog set.
                mDialog = new MaterialDialog.Builder(mContext)
                        .title("上传图片")
                        .content("请稍后..")
                        .contentGravity(GravityEnum.CENTER)
                        .progress(false, totalValue, true)
                        .autoDismiss(true)
                        .cancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }
                        })
                        .showListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(final DialogInterface dialogInterface) {
                                final MaterialDialog dialog = (MaterialDialog) dialogInterface;
                                startThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Every 50 ms the current byte count is added to the
                                        // progress until progress equals the maximum, the thread
                                        // is interrupted, or the dialog is cancelled.
                                        while (dialog.getCurrentProgress() != dialog.getMaxProgress() && !Thread.currentThread().isInterrupted() && !dialog.isCancelled()) {
                                            try {
                                                Thread.sleep(50);
                                            } catch (InterruptedException e) {
                                                break;
                                            }
                                            dialog.incrementProgress(currentValue);
                                        }
                                        // The field reset and the text change run on the UI
                                        // thread, so mThread is only written from there once the
                                        // loop has ended.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mThread = null;
                                                dialog.setContent("已完成");
                                            }
                                        });
                                    }
                                });
                            }
                        })
                        .autoDismiss(true)
                        .show();

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

                // Stored for the animation thread, which adds this value on each tick.
                currentValue = (int) current;

                handler.sendEmptyMessage(0);

                // The dialog is set directly from the transfer counts, so total 2048 and current
                // 512 give a maximum of 2048 and a progress of 512.
                mDialog.setMaxProgress((int) total);
                mDialog.setProgress((int) current);

                Log.d(TAG, "总进度：" + total + " = 当前进度：" + current);
            }

            @Override
            public void onSuccess(String result) {
                Log.d("TAG", "订单详情: " + result);
                BaseEntity baseEntity = JSON.parseObject(result, BaseEntity.class);
                // On error code 0 the server's message text is shown, the dialog is closed, the
                // button is locked, and the order is fetched again so the status layout refreshes.
                if (baseEntity.getError() == 0) {
                    T.showShort(mContext, baseEntity.getData());
                    mDialog.dismiss();
                    mFinishBtn.setText("审核中");
                    mFinishBtn.setEnabled(false);
                    getproject();
                } else if (baseEntity.getError() == 1) {
                    T.showShort(mContext, baseEntity.getData());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                T.showShort(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the picker started with request code 101 and returning RESULT_OK are
        // handled; a cancelled pick leaves both lists unchanged.
        if (requestCode == 101 && resultCode == RESULT_OK) {

            List<String> path = data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT);

            for (int i = 0; i < path.size(); i++) {
                Bitmap bitmap = BitmapFactory.decodeFile(path.get(i));
                BitmapTool.compressBitmap(bitmap, 100, 100);

                // The file returned by BitmapTool.saveScalePhoto, made from getSmallBitmap(path,
                // 400, 800), is the file that gets uploaded, not the original image.
                photoFiles.add(BitmapTool.saveScalePhoto(BitmapTool.getSmallBitmap(path.get(i), 400, 800), path.get(i)));

                PicEntity pic = new PicEntity();
                pic.setType(2);
                pic.setPicpath(path.get(i));
                // Inserting at size minus one keeps the seeded entry last: photos [S] with two
                // picks becomes [p1, S] and then [p1, p2, S].
                photos.add(photos.size() - 1, pic);

            }
            mAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Builds decode options for a given sample size; an inSampleSize of 2 decodes at half the
     * width and height, which is a quarter of the pixels.
     */
    private BitmapFactory.Options getBitmapOption(int inSampleSize) {
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = inSampleSize;
        return options;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to a fixed path; an IOException is printed and
     * swallowed, so the caller cannot tell whether the file was written.
     */
    public void saveBitmapFile(Bitmap bitmap) {
        File file = new File("/mnt/sdcard/pic/01.jpg");// 将要保存图片的路径
        try {
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
