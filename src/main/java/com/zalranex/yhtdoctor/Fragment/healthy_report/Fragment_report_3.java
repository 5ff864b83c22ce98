/*
 * Lists a patient's checkup items in an ExpandableListView. Each group row shows title, result,
 * status and reference range, and each group's single child draws a ChartView line chart of that
 * item's recorded values over time. onActivityCreated prepares the list view; lazyLoad, the
 * BaseFragment hook, calls getInfo, which posts the patient id to the user info endpoint, parses
 * the reply with Gson and installs a new HealthyInfoAdapter over the returned list. healthyData is
 * the list shared between the fragment and its current adapter, and startLoading and stopLoading
 * manage a modal loading dialog through mDialog.
 */
package com.zalranex.yhtdoctor.Fragment.healthy_report;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalranex.yhtdoctor.Fragment.BaseFragment;
import com.zalranex.yhtdoctor.Fragment.DuiXiangFragment;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.HealthyInfo;
import com.zalranex.yhtdoctor.utils.DateUtils;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;
import com.zalranex.yhtdoctor.view.ChartView;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Fragment_report_3 extends BaseFragment {
    private String uid;
    private ExpandableListView mExpandableListView;
    /**
     * Holds the list given to the current adapter; each successful load replaces it rather than
     * merging into it.
     */
    private List<HealthyInfo.DataBean.ListBean> healthyData;
    private AlertDialog mDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report_3,null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }
    private void initViews() {
        uid=SPUtils.get(getActivity(),"uid","").toString();
        mExpandableListView = getView().findViewById(R.id.expandableListView);
        // Removing the default group indicator leaves each group row's own icon as the only expand
        // marker.
        mExpandableListView.setGroupIndicator(null);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isHidden()) {
        }
    }
    private void getInfo() {
        RequestParams params = new RequestParams("https://api.example/index.php?s=/Home/DoctorApi/user_info");
        // The patient id sent is the static DuiXiangFragment.userId, not the uid read in
        // initViews.
        params.addBodyParameter("uid", DuiXiangFragment.userId);
        x.http().post(params, new Callback.CommonCallback<String>(){
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                HealthyInfo healthyInfo = gson.fromJson(result, HealthyInfo.class);
                if(healthyInfo.getError()==0){//响应成功
                    // The old adapter holds this same list object, so clearing it empties what
                    // that adapter shows before the new one replaces it.
                    if (healthyData != null) {
                        healthyData.clear();
                    }
                    healthyData = healthyInfo.getData().getList();
                    // A new adapter is set for each reply instead of updating the old one, which
                    // also collapses all groups.
                    HealthyInfoAdapter mAdapter = new HealthyInfoAdapter(healthyData, getActivity());
                    mExpandableListView.setAdapter(mAdapter);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                T.showShort(getActivity(),"网络较差，请稍候重试");
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) { }
            @Override
            public void onFinished() { }
        });
    }
    @Override
    protected void lazyLoad() {
        getInfo();
    }
    /**
     * Same loading dialog as in Fragment_report_1, but here an exception from show() is not caught
     * and reaches the caller.
     */
    public void startLoading(Context mContext, String text) {
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return  (keyCode == KeyEvent.KEYCODE_HOME) ||
                        (keyCode == KeyEvent.KEYCODE_SEARCH);

            }
        };
        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setCanceledOnTouchOutside(false);//点击禁止消失
        mDialog.setOnKeyListener(keyListener);
        mDialog.show();
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.loading_process_dialog_anim, null);
        mDialog.setContentView(view);
    }
    public void stopLoading() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
    /**
     * Maps each ListBean to one group row and exactly one child, a chart of that item's history.
     */
    public  class HealthyInfoAdapter extends BaseExpandableListAdapter {
        private List<HealthyInfo.DataBean.ListBean> data;
        private LayoutInflater mInflater;

        public HealthyInfoAdapter(List<HealthyInfo.DataBean.ListBean> data, Context context) {
            this.data = data;
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getGroupCount() {
            // Requires a non-null list; each entry becomes one group.
            return data.size();
        }
        @Override
        public int getChildrenCount(int groupPosition) {
            // Every group has exactly one child, so childPosition is always 0 in the methods
            // below.
            return 1;
        }
        @Override
        public Object getGroup(int groupPosition) {
            return data.get(groupPosition);
        }
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // The single child stands for the whole datainfo list, not one entry of it.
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
            return true;
        }
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated, and its views cached in a ViewHolder tag, only when no
            // convertView is passed; a recycled row reuses its tag.
            if (convertView == null) {
                holder = new Fragment_report_3.ViewHolder();
                convertView = mInflater.inflate(R.layout.item_healthy, parent, false);
                holder.project = convertView.findViewById(R.id.project);
                holder.result=  convertView.findViewById(R.id.result);
                holder.isok=  convertView.findViewById(R.id.status);
                holder.normal=  convertView.findViewById(R.id.normal);
                holder.icon=  convertView.findViewById(R.id.ic_show_table1);
                convertView.setTag(holder);
            } else {
                holder = (Fragment_report_3.ViewHolder) convertView.getTag();
            }

            holder.project.setText(data.get(groupPosition).getTitle());
            // A missing result or status text shows the no-data placeholder.
            if (data.get(groupPosition).getResult_txt()!=null) {
                holder.result.setText(data.get(groupPosition).getResult_txt());
            }else {
                holder.result.setText("暂无数据");
            }
            if (data.get(groupPosition).getStatus_txt()!=null) {
                holder.isok.setText(data.get(groupPosition).getStatus_txt());
            }else {
                holder.isok.setText("暂无数据");
            }
            if (data.get(groupPosition).getStandard()!=null) {
                String standard = data.get(groupPosition).getStandard();
                // The standard is split on commas: "3.9-6.1,mmol/L" shows range and unit on two
                // lines, a single part is shown as is, parts after the second are dropped, and a
                // string of only commas yields zero parts and leaves the text as it was.
                String[] standardParts = standard.split(",");
                if (standardParts.length > 1) {
                    holder.normal.setText(standardParts[0] + "\n" + standardParts[1]);
                } else if (standardParts.length == 1) {
                    holder.normal.setText(standardParts[0]);
                }
            }else {
                holder.normal.setText("暂无数据");
            }
            // The icon follows isExpanded, so it flips when the list redraws the group after a
            // toggle.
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
            int width = metric.widthPixels;     // 屏幕宽度（像素）
            int height = metric.heightPixels;   // 屏幕高度（像素）
            float density = metric.density;      // 屏幕密度
            int densityDpi = metric.densityDpi;  // 屏幕密度DPI
            String danwei = null;
            String standard = data.get(groupPosition).getStandard();
            // 没有标准值时不设单位
            String[] standardParts = standard != null ? standard.split(",") : new String[0];
            // The chart unit comes from the same split: two parts give the second, e.g. mmol/L
            // from "3.9-6.1,mmol/L", one part gives that part, and zero or three or more parts
            // leave it null.
            if (standardParts.length == 0) {
            } else if (standardParts.length == 2) {
                danwei = standardParts[1];
            } else if (standardParts.length == 1) {
                danwei = standardParts[0];
            }
            // 创建自定义的折线图
            ChartView chartView = new ChartView(getActivity(), danwei);
            // convertView is ignored, so every call builds a new ChartView, which is replaced by a
            // placeholder text view only when the item has no history.
            View view = chartView;
            if(data.get(groupPosition).getDatainfo()!=null && !data.get(groupPosition).getDatainfo().isEmpty()) {
                // Because childPosition is always 0, only the first entry's text decides whether
                // the chart gets data; if that text is empty, the chart is returned without
                // SetInfo.
                if (!TextUtils.isEmpty(data.get(groupPosition).getDatainfo().get(childPosition).getTxt())) {
                    // 设置数据
                    String[] value = new String[data.get(groupPosition).getDatainfo().size()];
                    // value and time are parallel arrays in datainfo order: three entries give
                    // three points, each labelled with DateUtils.getmonth of its addtime.
                    String[] time = new String[data.get(groupPosition).getDatainfo().size()];
                    for (int i = 0; i < data.get(groupPosition).getDatainfo().size(); i++) {
                        // addtime must be a decimal integer string, or Long.parseLong throws
                        // NumberFormatException and no child view is returned.
                        time[i] = DateUtils.getmonth(Long.parseLong(data.get(groupPosition).getDatainfo().get(i).getAddtime()));
                        value[i] = data.get(groupPosition).getDatainfo().get(i).getTxt();
                    }
                    chartView.SetInfo(value, time, getActivity().getWindowManager().getDefaultDisplay());
                }
            }else {
                // Placeholder for items without history: black, centered 14sp text in a view 200
                // pixels high.
                TextView noData = new TextView(getActivity());
                noData.setText("暂无数据");
                noData.setTextColor(Color.BLACK);
                noData.setTextSize(14);
                noData.setGravity(Gravity.CENTER);
                noData.setHeight(200);
                view = noData;
            }
            return view;
        }
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
    /**
     * A non-static inner class of the fragment, created from inside the adapter as
     * Fragment_report_3.ViewHolder, that caches the five views of one item_healthy row.
     */
    class ViewHolder {
        TextView project;
        TextView result;
        TextView isok;
        TextView normal;
        ImageView icon;
    }
}
