/*
 * Shows one person's health records as an expandable list of result rows, each with a chart of its
 * history, and takes new readings from Bluetooth blood pressure, blood oxygen and glucose meters.
 * onActivityCreated binds the views, reads the stored uid and the "id" argument, and registers
 * mBtReceiver for the glucose SDK broadcasts; onHiddenChanged unregisters and re-registers it as
 * visibility changes. getHealthyInfo runs on resume, on swipe refresh, on unhide, after a person
 * is picked and after the device dialog is closed, and each run replaces healthyData and installs
 * a new HealthyInfoAdapter. The Bluetooth button opens a menu that sets `state` before useBle
 * runs. useBle lists the devices it finds and connects to the tapped one along the path for that
 * `state`, and readings are posted through upBlueData. The boState and gluState flags limit oxygen
 * and glucose uploads to one per dialog until an upload fails.
 */
package com.zalranex.yhtdoctor.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalranex.yhtdoctor.Adapter.FollowAdapter;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.FollowListEntity;
import com.zalranex.yhtdoctor.bean.HealthyInfoEntity;
import com.zalranex.yhtdoctor.blueUtils.BlueGattOnesun;
import com.zalranex.yhtdoctor.common.DevicSearchCallBack;
import com.zalranex.yhtdoctor.common.DeviceConnectCallBack;
import com.zalranex.yhtdoctor.utils.AppUtils;
import com.zalranex.yhtdoctor.utils.DateUtils;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;
import com.zalranex.yhtdoctor.view.ChartView;
import com.dortano.Impl.SC_BlueToothCallBack;
import com.dortano.Impl.SC_CurrentDataCallBack;
import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainHandler;
import com.dortano.status.SC_BlueToothStatus;
import com.dortano.status.SC_ErrorStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Fragment that is also reachable through the static `instance`, which getInstance creates lazily
 * and onCreateView overwrites with whichever instance the system actually inflated.
 */
public class Fragment_healthy extends Fragment {

    private ImageButton mChoosePeopleBtn;//切换按钮
    private ImageButton mBleBtn;//蓝牙按钮
    private ImageView mTable;//表格
    private LinearLayout mLayout;//正常标题
    private Context mContext;
    private ExpandableListView mExpandableListView;
    private TextView mTitleName;//标题名字
    private boolean isShow = false;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Record id taken from the fragment arguments; it is sent with the health query, the uploads
     * and the manual entry screen.
     */
    private String id;
    /**
     * uid comes from stored preferences when the activity is created; chosenUid is set from the
     * entry tapped in the people popup.
     */
    private String uid, chosenUid;//用户的id
    private AlertDialog mDialog;
    /**
     * Device kind picked in the Bluetooth menu, one of the BlueGattOnesun kind constants; useBle
     * passes it to the helper and the device click handler branches on it.
     */
    private int state;
    private Timer timer;
    /**
     * Last list received from the server; the manual entry screen also gets it as an intent extra.
     */
    private List<HealthyInfoEntity.DataBean> healthyData;
    /**
     * 0 while no blood oxygen reading has been uploaded in the current dialog, 1 after the first
     * upload; useBle and a failed upload set it back to 0.
     */
    private int boState = 0;

    /**
     * Same guard for glucose, using 2 for "not yet uploaded" and 3 for "uploaded"; useBle and a
     * failed upload set it back to 2.
     */
    private int gluState = 2;

    /**
     * Last non-zero oxygen saturation, kept as text so it can be posted directly.
     */
    private String bloodOxygen;//血氧
    private String glucose;//血糖
    /**
     * View that the people popup drops down from.
     */
    private RelativeLayout anchorLayout;

    /**
     * Glucose meter SDK handler; it stays null until a glucose device is tapped in useBle, and
     * mBtReceiver reads it.
     */
    private SN_MainHandler Sn_MainHandler = null;

    public static Fragment_healthy instance;

    /**
     * Double-checked locking so that concurrent first calls create only one instance; after
     * onCreateView runs, this returns the fragment the system created instead.
     */
    public static Fragment_healthy getInstance() {
        if (instance == null) {
            synchronized (Fragment_healthy.class) {
                if (instance == null) {
                    instance = new Fragment_healthy();
                }
            }
        }
        return instance;
    }

    /**
     * Backing list for the people popup adapter, with the current user always placed at index 0
     * once a response arrives.
     */
    private List<FollowListEntity.DataBean> peopleData = new ArrayList<>();
    private FollowAdapter mAdapter;
    /**
     * People popup; showPW checks it so a second tap does nothing while the popup is still
     * showing.
     */
    private PopupWindow pw = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Points the static accessor at this live instance, so callers reach the fragment that
        // actually has a view.
        instance = this;
        // Inflated without a parent; the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment2, null);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mChoosePeopleBtn = (ImageButton) getView().findViewById(R.id.choose_people);
        mBleBtn = (ImageButton) getView().findViewById(R.id.bluetooth_btn);
        anchorLayout = (RelativeLayout) getView().findViewById(R.id.a);
        uid = SPUtils.get(getActivity(), "uid", "").toString();
        // The arguments must hold a bundle; if getArguments() returned null, this call would throw
        // before any view is set up.
        id = getArguments().getString("id");
        initViews();

        mChoosePeopleBtn.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // Delegates the switch to the host list activity through its static reference, so
                // that activity must already exist when the button is tapped.
                HealthListActivity.sHealthListActivity.finish1();
            }
        });

        mBleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopuptWindow();
            }
        });

        // Registered here for the first visible period; onHiddenChanged keeps registration paired
        // with visibility so the receiver is not registered twice.
        getActivity(). registerReceiver(mBtReceiver, makeIntentFilter());
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so records added in the manual entry screen show up when the
        // user returns.
        super.onResume();
        getHealthyInfo();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void showPW() {
        if (pw != null && pw.isShowing()) {

        } else {
            View v = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pw_guanzhu, null);
            pw = new PopupWindow(v, AppUtils.getWidth(mContext) / 2, WindowManager.LayoutParams.MATCH_PARENT);
            // An empty background drawable together with the focus and outside-touch flags lets a
            // tap outside the popup dismiss it.
            pw.setBackgroundDrawable(new BitmapDrawable());
            pw.setFocusable(true);
            pw.setOutsideTouchable(true);
            pw.showAsDropDown(anchorLayout, 0, 0, Gravity.LEFT);
            ListView mFouseListView = (ListView) v.findViewById(R.id.listview_fouse);
            TextView tv = (TextView) v.findViewById(R.id.tishi);
            // The adapter is bound to the shared peopleData list first, and getConcernList fills
            // that list asynchronously and then notifies the adapter, so the rows appear when the
            // reply arrives.
            mAdapter = new FollowAdapter(peopleData, mContext);
            mFouseListView.setAdapter(mAdapter);
            getConcernList();
            mFouseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The list row order matches peopleData, so position i indexes the list
                    // directly; the chosen name becomes the title, the records are reloaded and
                    // the popup closes.
                    mTitleName.setText(peopleData.get(i).getUsername());
                    chosenUid = peopleData.get(i).getUid();
                    getHealthyInfo();
                    pw.dismiss();
                }
            });
        }
    }

    /**
     * Loads the followed people for uid and rebuilds peopleData with a current-user entry made
     * from stored preferences placed first.
     */
    private void getConcernList() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("TAG", "关注的人: " + result);
                // Clearing at the start of every success means that repeated opens do not pile up
                // duplicate rows.
                peopleData.clear();
                Gson gson = new Gson();
                FollowListEntity followListEntity = gson.fromJson(result, FollowListEntity.class);
                // Error 0 adds the followed people followed by the self entry at index 0; for
                // example, two followed people give three rows with the user on top.
                if (followListEntity.getError() == 0) {
                    FollowListEntity.DataBean data = new FollowListEntity.DataBean();
                    data.setAddress(SPUtils.get(mContext, "address", "").toString());
                    data.setPhone(SPUtils.get(mContext, "phone", "").toString());
                    data.setSex(SPUtils.get(mContext, "sex", "").toString());
                    data.setUsername(SPUtils.get(mContext, "name", "").toString());
                    data.setFace(SPUtils.get(mContext, "face", "").toString());
                    data.setUid(SPUtils.get(mContext, "uid", "").toString());
                    data.setAge("");
                    peopleData.addAll(followListEntity.getData());
                    peopleData.add(0, data);
                } else if (followListEntity.getError() == 1) {
                    FollowListEntity.DataBean data = new FollowListEntity.DataBean();
                    data.setAddress(SPUtils.get(mContext, "address", "").toString());
                    data.setPhone(SPUtils.get(mContext, "phone", "").toString());
                    data.setSex(SPUtils.get(mContext, "sex", "").toString());
                    data.setUsername(SPUtils.get(mContext, "name", "").toString());
                    data.setFace(SPUtils.get(mContext, "face", "").toString());
                    data.setUid(SPUtils.get(mContext, "uid", "").toString());
                    data.setAge("");
                    peopleData.add(0, data);
                }
                // Runs on every successful reply, including codes that added nothing, so the view
                // always matches peopleData.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                T.showShort(mContext, ex.getMessage() + "");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initViews() {
        mLayout = (LinearLayout) getView().findViewById(R.id.layout1);
        mExpandableListView = (ExpandableListView) getView().findViewById(R.id.expandableListView);
        // Hides the default group arrow; each group row shows its own up/down icon instead.
        mExpandableListView.setGroupIndicator(null);
        mTitleName = (TextView) getView().findViewById(R.id.title_name);
        mSwipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_layout);
        mSwipeLayout.setColorSchemeColors(Color.BLUE, Color.GRAY, Color.RED);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Waits 3000 ms and then both starts the reload and stops the spinner; the spinner
                // stops when the delay ends, not when the reply comes back.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getHealthyInfo();
                        mSwipeLayout.setRefreshing(false);
                    }
                }, 3000);
            }
        });
    }

    /**
     * Fetches the records for id and uid and, on error code 0 with data present, replaces the list
     * and the adapter.
     */
    private void getHealthyInfo() {

        RequestParams params = new RequestParams("https://www.health-service.example/index.php?s=/Home/DoctorApi/ServicePersonal");
        params.addBodyParameter("id", id);
        params.addBodyParameter("uid", uid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.d("TAG_Heal", result);
                    Gson gson = new Gson();
                    HealthyInfoEntity healthyInfoEntity = gson.fromJson(result, HealthyInfoEntity.class);
                    if (healthyInfoEntity.getError() == 0) {
                        if (healthyInfoEntity.getData() != null) {
                            // Empties the previous list, which the old adapter still holds, before
                            // healthyData is switched to the new data.
                            if (healthyData != null) {
                                healthyData.clear();
                            }
                            healthyData = healthyInfoEntity.getData();
                            // A new adapter is created for each reply instead of being notified,
                            // so expanded groups collapse after a reload.
                            HealthyInfoAdapter mAdapter = new HealthyInfoAdapter(healthyData, mContext);
                            mExpandableListView.setAdapter(mAdapter);
                        }
                    } else if (healthyInfoEntity.getError() == 1) {

                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("TAG_HealError", ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Same parsing as getHealthyInfo, but error code 1 empties the current list and shows an
     * adapter over that emptied list instead of keeping the old rows.
     */
    public void getPeopleHealthyInfo() {
        RequestParams params = new RequestParams();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                HealthyInfoEntity healthyInfoEntity = gson.fromJson(result, HealthyInfoEntity.class);
                if (healthyInfoEntity.getError() == 0) {
                    if (healthyInfoEntity.getData() != null) {
                        if (healthyData != null) {
                            healthyData.clear();
                        }
                        healthyData = healthyInfoEntity.getData();

                        HealthyInfoAdapter mAdapter = new HealthyInfoAdapter(healthyData, mContext);
                        mExpandableListView.setAdapter(mAdapter);
                    }
                } else if (healthyInfoEntity.getError() == 1) {
                    if (healthyData != null) {
                        healthyData.clear();
                    }
                    HealthyInfoAdapter mAdapter = new HealthyInfoAdapter(healthyData, mContext);
                    mExpandableListView.setAdapter(mAdapter);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Menu for picking a measurement source; each device item stores its kind in `state` before
     * calling useBle, because useBle reads that field to configure the helper and to choose the
     * connection path.
     */
    protected void showPopuptWindow() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.item_ble, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        LinearLayout bloodPressureItem = (LinearLayout) contentView.findViewById(R.id.a1);
        final LinearLayout bloodOxygenItem = (LinearLayout) contentView.findViewById(R.id.a2);
        final LinearLayout glucoseItem = (LinearLayout) contentView.findViewById(R.id.a3);
        final TextView tv_handAdd = (TextView) contentView.findViewById(R.id.tv_handAdd);

        bloodPressureItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                state = BlueGattOnesun.BLOODPRESSURE;
                useBle();
                popupWindow.dismiss();
            }
        });
        bloodOxygenItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state = BlueGattOnesun.BLOODOXYGEN;
                popupWindow.dismiss();
                useBle();
            }
        });
        glucoseItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state = BlueGattOnesun.BLOODGLUCOSE;
                popupWindow.dismiss();
                useBle();
            }
        });

        /** 手动录入 */
        tv_handAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                Intent intent = new Intent(mContext, HealthHandAddActivity.class);
                // The cast requires the list object to implement Serializable; the manual entry
                // screen also gets the record id so it can post against the same record.
                intent.putExtra("list", (Serializable) healthyData);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Placed at the top right of the window, 200 px down; mBleBtn only supplies the window to
        // show in.
        popupWindow.showAtLocation(mBleBtn, Gravity.TOP | Gravity.RIGHT, 0, 200);
    }

    /**
     * Devices found by the search, shared by ListAdapter and the tap handler; nothing here clears
     * it, so devices found in earlier dialogs stay listed.
     */
    ArrayList<BluetoothDevice> arrayList = new ArrayList<BluetoothDevice>();
    ListAdapter listAdapter;
    BlueGattOnesun mBlueGattOnesun;

    /**
     * Resets both upload guards, opens a dialog, starts a device search and connects to the device
     * the user taps, following the path for the kind stored in `state`.
     */
    private void useBle() {
        boState = 0;
        gluState = 2;
        mDialog = new AlertDialog.Builder(getActivity())
                .create();
        // The dialog is shown before setContentView is called, because an AlertDialog builds its
        // own layout when first shown and that would replace content set earlier.
        mDialog.show();
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_ble_list, null);
        mBlueGattOnesun = BlueGattOnesun.getInstance();
        // The shared helper is told the device kind and activity before its BLE support check and
        // its search run.
        mBlueGattOnesun.setAttribute(state, getActivity());
        mBlueGattOnesun.isSupportBLE();//判断手机是否支持BLE
        final ListView listView = (ListView) contentView.findViewById(R.id.listView);
        final TextView tv = (TextView) contentView.findViewById(R.id.message);
        final TextView content = (TextView) contentView.findViewById(R.id.content);
        final LinearLayout ll_ok = (LinearLayout) contentView.findViewById(R.id.ll_ok);
        final TextView ok = (TextView) contentView.findViewById(R.id.ok);

        listAdapter = new ListAdapter(getActivity());

        listView.setAdapter(listAdapter);

        ok.setOnClickListener(new View.OnClickListener() {
            // Closing the dialog reloads the records, so a reading uploaded during the session
            // appears in the list.
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                getHealthyInfo();
            }
        });

        // 搜索设备，无过滤搜索，显示所有设备
        if (mBlueGattOnesun.StartSearchBLE(new DevicSearchCallBack() {
            @Override
            public void onDevicSearch(BluetoothDevice device) {
                // contains() compares BluetoothDevice by hardware address, so repeated scan
                // results for one device add only one row.
                if (!arrayList.contains(device)) {
                    if (device == null) {
                        arrayList.remove(device);
                    }
                    arrayList.add(device);
                    listAdapter.notifyDataSetChanged();

                }
            }
        }) == BlueGattOnesun.PLEASE_OPEN_BLUETOOTH) {  //返回码为1 没有打开蓝牙
            Toast.makeText(getActivity(), "请打开蓝牙", Toast.LENGTH_SHORT).show();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //连接选择的BLE设备
                final BluetoothDevice bluetoothDevice = arrayList.get(position);
                // Each branch stops the scan and swaps the device list for the message view before
                // connecting, so later scan results do not change the list.
                if (state == BlueGattOnesun.BLOODOXYGEN) {
                    mBlueGattOnesun.stopSearchBLE();//找到设备关闭搜索
                    listView.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    tv.setText("提示");

                    //连接指定设备
                    mBlueGattOnesun.connectDevice(new DeviceConnectCallBack() {
                                                      @Override
                                                      public void onDeviceConnect() {
                                                          content.setText("设备连接成功");
                                                      }

                                                      @Override
                                                      public void onDisConnect() {
                                                          content.setText("设备已断开连接");
                                                      }

                                                      @Override
                                                      public void onReadGlucose(int model, float glucose) {

                                                      }

                                                      @Override
                                                      public void onReadOxygen(int result, Map<String, Integer> resultMap) {
                                                          // Result 0 carries live "pulseRate" and
                                                          // "oxygenSaturation" values; the saturation entry
                                                          // must be present, because it is unboxed for the
                                                          // non-zero test.
                                                          if (result == 0) {
                                                              content.setText("正在测量，请保持安静，请稍候.\n当前脉率值:" + String.valueOf(resultMap.get("pulseRate")) + "\n血氧饱和度:" + String.valueOf(resultMap.get("oxygenSaturation")));
                                                              content.setTextSize(16);
                                                              content.setPadding(20, 20, 20, 20);
                                                              ll_ok.setVisibility(View.VISIBLE);
                                                              ok.setVisibility(View.VISIBLE);
                                                              // Only the first non-zero saturation is uploaded:
                                                              // for readings 0, 97, 98 the first is skipped, 97 is
                                                              // posted and boState becomes 1, and 98 is only
                                                              // shown.
                                                              if (resultMap.get("oxygenSaturation") != 0) {
                                                                  bloodOxygen = String.valueOf(resultMap.get("oxygenSaturation"));

                                                                  if (boState == 0) {
                                                                      boState = 1;
                                                                      upBlueData("1", bloodOxygen, "", "", "", "");

                                                                  }
                                                              }

                                                          } else if (result == 1) {
                                                              content.setText("手指已离开设备");
                                                              content.setTextSize(16);
                                                              content.setPadding(20, 20, 20, 20);

                                                              ll_ok.setVisibility(View.VISIBLE);
                                                              ok.setVisibility(View.VISIBLE);
                                                          }
                                                      }

                                                      @Override
                                                      public void onWrite() {

                                                      }

                                                      @Override
                                                      public void onRead(int state, int pressure, int sys, int dia, int pul, int error) {

                                                      }

                                                  }, bluetoothDevice
                    );
                } else if (state == BlueGattOnesun.BLOODGLUCOSE) {


                    mBlueGattOnesun.stopSearchBLE();//找到设备关闭搜索
                    listView.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    content.setTextSize(16);
                    content.setPadding(20, 20, 20, 20);
                    tv.setText("提示");
                    // The glucose meter goes through its own SDK handler instead of
                    // BlueGattOnesun: it is initialised, connected to the tapped device, given a
                    // live-data listener, and then asked for the current test data.
                    Sn_MainHandler = SN_MainHandler.getBlueToothInstance();
                    Sn_MainHandler.initSDK(getActivity());
                    Log.d("ContentValues", "血糖仪: 初始化成功");

                    Sn_MainHandler.connectBlueTooth(bluetoothDevice, new SC_BlueToothCallBack() {
                        @Override
                        public void onConnectFeedBack(int i) {
                            Log.d("ContentValues", "onConnectFeedBack: " + i);
                        }
                    });
                    SC_BlueToothStatus sStatus = new SC_BlueToothStatus();
                    // Live results and the requested current result share gluState, so whichever
                    // first delivers a non-zero value triggers the single upload.
                    Sn_MainHandler.registerReceiveBloodSugarData(new SC_CurrentDataCallBack<BloodSugarData>() {
                        @Override
                        public void onReceiveSucess(BloodSugarData bloodSugarData) {
                            float v = bloodSugarData.getBloodSugarValue();
                            Date date = bloodSugarData.getCreatTime();
                            float t = bloodSugarData.getTemperature();
                            content.setText("测试结果：" + v + "mmol/l,时间：" + date.toLocaleString() + "当前温度：" + t + "°");
                            ll_ok.setVisibility(View.VISIBLE);
                            ok.setVisibility(View.VISIBLE);
                            // A zero reading is shown but not posted; for example, 5.6 is posted
                            // once as type "3" with glu "5.6", and gluState becomes 3.
                            if (v != 0) {
                                if (gluState == 2) {
                                    gluState = 3;
                                    upBlueData("3", "", "", "", "", String.valueOf(v));
                                }
                            }
                            Log.d("TAG######", "onReceiveSucess: " + v);
                        }

                        @Override
                        public void onReceiveSyncData(BloodSugarData bloodSugarData) {

                        }

                        @Override
                        public void onStatusChange(int i) {

                            // Turns SDK status codes into prompts; codes not listed only reach the
                            // log.
                            if (i == SC_BlueToothStatus.SC_PENDING_TEST) {
                                content.setText("请插入试条测试 !");
                            } else if (i == SC_BlueToothStatus.SC_TESTING) {
                                content.setText("正在测试，请稍后 !");
                            } else if (i == SC_BlueToothStatus.SC_SHUTTING_DOWN) {
                                content.setText("正在关机 !");
                            } else if (i == SC_BlueToothStatus.SC_SHUT_DOWN) {
                                content.setText("已关机 !");
                            }

                            Log.d("ContentValues", "血糖仪: " + i);
                        }
                    });
                    Sn_MainHandler.readCurrentTestData(new SC_CurrentDataCallBack<BloodSugarData>() {
                        @Override
                        public void onReceiveSucess(BloodSugarData bloodSugarData) {
                            float v = bloodSugarData.getBloodSugarValue();
                            Date date = bloodSugarData.getCreatTime();
                            float t = bloodSugarData.getTemperature();
                            content.setText("测试结果：" + v + "mmol/l,时间：" + date.toLocaleString() + "当前温度：" + t + "°");
                            ll_ok.setVisibility(View.VISIBLE);
                            ok.setVisibility(View.VISIBLE);
                            if (v != 0) {
                                if (gluState == 2) {
                                    gluState = 3;
                                    upBlueData("3", "", "", "", "", String.valueOf(v));
                                }
                            }

                        }

                        @Override
                        public void onReceiveSyncData(BloodSugarData bloodSugarData) {

                        }

                        @Override
                        public void onStatusChange(int i) {

                        }
                    });
                } else if (state == BlueGattOnesun.BLOODPRESSURE) {
                    // The blood pressure path has no upload guard, so every completed reading is
                    // posted.
                    mBlueGattOnesun.stopSearchBLE();//找到设备关闭搜索
                    listView.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    tv.setText("提示");

                    //连接指定设备
                    mBlueGattOnesun.connectDevice(new DeviceConnectCallBack() {
                                                      @Override
                                                      public void onDeviceConnect() {

                                                      }

                                                      @Override
                                                      public void onDisConnect() {

                                                      }

                                                      @Override
                                                      public void onReadGlucose(int model, float glucose) {

                                                      }

                                                      @Override
                                                      public void onReadOxygen(int result, Map<String, Integer> resultMap) {

                                                      }

                                                      @Override
                                                      public void onWrite() {

                                                      }

                                                      @Override
                                                      public void onRead(int state, int pressure, int sys, int dia, int pul, int error) {
                                                          // Inside onRead, `state` is the callback's parameter
                                                          // and hides the fragment field: 3 means a finished
                                                          // reading with systolic, diastolic and pulse values,
                                                          // and 4 with error 0 means a reading is in progress.
                                                          if (state == 3) {
                                                              content.setText("测试结果：\n高压：" + sys + "低压：" + dia + "心率：" + pul);
                                                              content.setTextSize(16);
                                                              content.setPadding(20, 20, 20, 20);
                                                              // Posted as type "2"; the oxygen and glucose fields
                                                              // are passed empty because upBlueData sends only the
                                                              // fields for the given type.
                                                              upBlueData("2", "", String.valueOf(sys), String.valueOf(dia), String.valueOf(pul), "");
                                                              ll_ok.setVisibility(View.VISIBLE);
                                                              ok.setVisibility(View.VISIBLE);

                                                          } else if (state == 4 && error == 0) {
                                                              content.setText("正在测量，请保持安静，请稍候");
                                                              content.setTextSize(16);
                                                              content.setPadding(20, 20, 20, 20);
                                                              ll_ok.setVisibility(View.VISIBLE);
                                                              ok.setVisibility(View.VISIBLE);
                                                          }

                                                      }

                                                  }, bluetoothDevice
                    );
                }

            }
        });
        mDialog.setContentView(contentView);


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isHidden()) {
            getActivity().unregisterReceiver(mBtReceiver);
        } else {
            getHealthyInfo();
            getActivity().registerReceiver(mBtReceiver, makeIntentFilter());
        }
    }

    /**
     * Holds the views of one group row in the health list so getGroupView can reuse them from the
     * recycled view's tag.
     */
    class ViewHolder {
        TextView project;
        TextView result;
        TextView isok;
        TextView normal;
        ImageView icon;
    }

    /**
     * Each group is one result item; the group row shows its latest values, and its single child
     * is a chart of that item's history.
     */
    public class HealthyInfoAdapter extends BaseExpandableListAdapter {
        private List<HealthyInfoEntity.DataBean> data;
        private Context context;
        private LayoutInflater mInflater;

        public HealthyInfoAdapter(List<HealthyInfoEntity.DataBean> data, Context context) {
            this.data = data;
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            return data.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Always one child per group, whatever the datainfo size, because that child draws
            // every entry as one chart.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return data.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the whole history list of the group, not a single entry.
            return data.get(groupPosition).getDatainfo();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, which stay stable because each data change installs a new adapter
            // instead of changing this one's list.
            return true;
        }

        /**
         * Reuses the recycled row and its ViewHolder when there is one; text that is null falls
         * back to the "no data" label.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_healthy, parent, false);
                holder.project = (TextView) convertView.findViewById(R.id.project);
                holder.result = (TextView) convertView.findViewById(R.id.result);
                holder.isok = (TextView) convertView.findViewById(R.id.status);
                holder.normal = (TextView) convertView.findViewById(R.id.normal);
                holder.icon = (ImageView) convertView.findViewById(R.id.ic_show_table1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.project.setText(data.get(groupPosition).getTitle());

            if (data.get(groupPosition).getResult_txt() != null) {
                holder.result.setText(data.get(groupPosition).getResult_txt());
            } else {
                holder.result.setText("暂无数据");
            }

            if (data.get(groupPosition).getStatus_txt() != null) {
                holder.isok.setText(data.get(groupPosition).getStatus_txt());
            } else {
                holder.isok.setText("暂无数据");
            }


            if (data.get(groupPosition).getStandard() != null) {

                // The standard text is split on commas: "a,b,c" shows a and b on two lines and
                // drops c, and "a" shows alone.
                String[] split = data.get(groupPosition).getStandard().split(",");
                if (split.length > 1) {
                    holder.normal.setText(split[0] + "\n" + split[1]);
                } else if (split.length == 1) {
                    holder.normal.setText(split[0]);
                }

            } else {
                holder.normal.setText("暂无数据");
            }

            // The icon follows the expand state that the list passes in on each bind.
            if (isExpanded) {
                holder.icon.setImageResource(R.mipmap.ic_healthy_down);
            } else {
                holder.icon.setImageResource(R.mipmap.ic_healthy_up);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            DisplayMetrics metric = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels;  // 屏幕宽度（像素）
            int height = metric.heightPixels;  // 屏幕高度（像素）
            float density = metric.density;  // 屏幕密度
            int densityDpi = metric.densityDpi;  // 屏幕密度DPI
            String danwei = null;

            String standard = data.get(groupPosition).getStandard();
            // A null standard gives an empty array and leaves the unit null; one part gives an
            // empty unit, and two or more give the second part as the unit.
            String[] split = standard != null ? standard.split(",") : new String[0];
            if (split.length != 0) {
                if (split.length == 1) {
                    danwei = "";
                } else {
                    danwei = split[1];
                }
            }
            ChartView view = new ChartView(getActivity(), danwei);
            View view1 = view;
            // With history present the chart is filled; with none, a centered "no data" text 200
            // px tall is returned instead of the chart.
            if (data.get(groupPosition).getDatainfo() != null && !data.get(groupPosition).getDatainfo().isEmpty()) {

                // childPosition is always 0, so only the first entry's text decides whether the
                // chart gets data; if it is empty, an unfilled chart is returned.
                if (!TextUtils.isEmpty(data.get(groupPosition).getDatainfo().get(childPosition).getTxt())) {
                    String[] info = new String[data.get(groupPosition).getDatainfo().size()];
                    String[] time = new String[data.get(groupPosition).getDatainfo().size()];
                    for (int i = 0; i < data.get(groupPosition).getDatainfo().size(); i++) {
                        // Every addtime must parse as a long, otherwise Long.parseLong throws
                        // while the child view is being built; DateUtils.getmonth turns each one
                        // into an axis label.
                        time[i] = DateUtils.getmonth(Long.parseLong(data.get(groupPosition).getDatainfo().get(i).getAddtime()));
                        info[i] = data.get(groupPosition).getDatainfo().get(i).getTxt();
                    }
                    view.SetInfo(info, time, getActivity().getWindowManager().getDefaultDisplay());
                }
            } else {
                TextView tv = new TextView(getActivity());
                tv.setText("暂无数据");
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(14);
                tv.setGravity(Gravity.CENTER);
                tv.setHeight(200);
                view1 = tv;
            }
            return view1;


        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Lists the found devices by name; getItem and getItemId are not used, since the click handler
     * reads arrayList by position.
     */
    class ListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public ListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_city, parent, false);
                holder.city = (TextView) convertView.findViewById(R.id.tv_city);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A device without a name gives null, which a TextView shows as empty text.
            holder.city.setText(arrayList.get(position).getName());
            return convertView;
        }

        /**
         * Separate from the outer ViewHolder; it holds only the device name view of item_city.
         */
        class ViewHolder {
            TextView city;
        }

    }

    /**
     * Posts one reading for this record with the stored uid and the given type, sending only the
     * fields that type uses: "1" sends bo, "2" sends sbp, dbp and pulse, and "3" sends glu.
     */
    public void upBlueData(String type, final String bloodOxygen, String sbp, String dbp, String pulse, String glucose) {
        RequestParams params = new RequestParams("https://www.health-service.example/index.php?s=/Home/Api/InformationEntry");
        params.addBodyParameter("uid", SPUtils.get(getActivity(), "uid", "").toString());
        params.addBodyParameter("id", id);
        params.addBodyParameter("type", type);

        if (type == "1") {
            params.addBodyParameter("bo", bloodOxygen);
        } else if (type == "2") {
            params.addBodyParameter("sbp", sbp);
            params.addBodyParameter("dbp", dbp);
            params.addBodyParameter("pulse", pulse);
        } else if (type == "3") {
            params.addBodyParameter("glu", glucose);
        }

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("TAG********", "onSuccess: 上传蓝牙数据" + result + bloodOxygen);
                Gson gson = new Gson();
                BaseEntity baseEntity = gson.fromJson(result, BaseEntity.class);
                // Success leaves the guards set, so later readings in the same dialog are not
                // posted again.
                if (baseEntity.getError() == 0) {

                } else if (baseEntity.getError() == 1) {
                    // Error code 1 resets both guards, so the next non-zero oxygen or glucose
                    // reading is posted again.
                    boState = 0;
                    gluState = 2;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure resets the guards the same way, so a later reading retries the
                // upload.
                boState = 0;
                gluState = 2;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Turns glucose SDK broadcasts into toasts; connection-state handling reads Sn_MainHandler,
     * which is assigned only after a glucose device is tapped in useBle.
     */
    private final BroadcastReceiver mBtReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (SN_MainHandler.ACTION_SN_CONNECTION_STATE_CHANGED.equals(action)) {

                if (Sn_MainHandler.isConnected()) {
                    T.showShort(getActivity(), "血糖仪已连接！");
                } else if (Sn_MainHandler.isIdleState()) {
                    T.showShort(getActivity(), "血糖仪已断开连接！");
                } else if (Sn_MainHandler.isSearching()) {

                }

            } else if (SN_MainHandler.ACTION_SN_ERROR_STATE.equals(action)) {
                Bundle bundle = intent.getExtras();
                // The error broadcast carries its code in the extras; codes not listed produce no
                // message.
                int errorStatus = bundle.getInt(SN_MainHandler.EXTRA_ERROR_STATUS);
                if (errorStatus == SC_ErrorStatus.SC_OVER_RANGED_TEMPERATURE) {

                    T.showShort(getActivity(), "错误：超过仪器测试温度范围！");
                } else if (errorStatus == SC_ErrorStatus.SC_AUTH_ERROR) {

                    T.showShort(getActivity(), "错误认证失败");
                } else if (errorStatus == SC_ErrorStatus.SC_ERROR_OPERATE) {
                    T.showShort(getActivity(), "错误操作");
                } else if (errorStatus == SC_ErrorStatus.SC_ABLOVE_MAX_VALUE) {
                    T.showShort(getActivity(), "错误：测试结果大于33.3mmol/L！");
                } else if (errorStatus == SC_ErrorStatus.SC_BELOW_LEAST_VALUE) {
                    T.showShort(getActivity(), "错误：测试结果小于1.1mmol/L！");
                } else if (errorStatus == SC_ErrorStatus.SC_LOW_POWER) {
                    T.showShort(getActivity(), "错误：电力不足！");
                } else if (errorStatus == SC_ErrorStatus.SC_UNDEFINED_ERROR) {
                    T.showShort(getActivity(), "未知错误");
                }
            } else if (SN_MainHandler.ACTION_SN_MC_STATE.equals(action)) {
                Bundle bundle = intent.getExtras();
                int mStatus = bundle.getInt(SN_MainHandler.EXTRA_MC_STATUS);
            }
        }
    };

    /**
     * Builds a new filter for the three glucose SDK actions that mBtReceiver handles; it is used
     * for both the first registration and later ones.
     */
    private IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SN_MainHandler.ACTION_SN_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(SN_MainHandler.ACTION_SN_ERROR_STATE);
        intentFilter.addAction(SN_MainHandler.ACTION_SN_MC_STATE);
        return intentFilter;
    }
}
