/*
 * Lists the doctor's service objects, or the doctor's managed users when the stored flag
 * is_serviceuser is "1", in a pull-to-refresh list with a search box. getList and getServiceList
 * both post the stored uid and the search text to their own endpoint. Each parses the reply with
 * Gson into DuixiangEntity and then either replaces or appends rows in DataInfo, the list the
 * adapter shows. The search box, the first load, pull-down refresh and load-more all call these
 * two methods, choosing between them by the same flag check. Tapping a row stores its uid in the
 * static userId and opens a detail screen or a health-report screen, depending on the flag.
 */
package com.zalranex.yhtdoctor.Fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalranex.yhtdoctor.Adapter.DuiXiangAdapter;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.activity.DuixiangInfoActivity;
import com.zalranex.yhtdoctor.activity.HealthyReportActivity;
import com.zalranex.yhtdoctor.bean.DuixiangEntity;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;
import com.zalranex.yhtdoctor.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DuiXiangFragment extends Fragment implements AdapterView.OnItemClickListener {
    private RefreshListView mListView;
    private DuiXiangAdapter mAdapter;
    /**
     * The adapter is given this same list object. It is therefore changed in place, and
     * notifyDataSetChanged follows each change so the list redraws.
     */
    private List<DuixiangEntity.DataBean> DataInfo;
    /**
     * Holds only the rows from the most recent appended reply before they are copied into
     * DataInfo.
     */
    private List<DuixiangEntity.DataBean> DataList = new ArrayList<>();
    /**
     * Page counter. Passed as the page argument, it decides whether a reply replaces or appends
     * rows, and pull-down resets it to 1.
     */
    private int currentPage = 1;
    private EditText mSearch;
    /**
     * Static, so the uid of the last tapped row stays reachable through the class even after this
     * fragment instance is gone.
     */
    public static String userId = "";
    /**
     * The latest search text. Refresh and load-more reuse it so they keep the current filter. It
     * stays null until the box is first edited.
     */
    private String title;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found through getView(), which only returns the layout after onCreateView has
        // run.
        mListView = (RefreshListView) getView().findViewById(R.id.listview);
        mSearch = (EditText) getView().findViewById(R.id.search);
        DataInfo = new ArrayList<>();
        mAdapter = new DuiXiangAdapter(getActivity(), DataInfo);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit sends a new request with the full current text, so each keystroke
                // makes one network call.
                title = s.toString();
                // In user-management mode the character count is not checked. In the other mode
                // both count branches send the same text, so insertions and deletions search the
                // same way.
                if (SPUtils.get(getActivity(), "is_serviceuser", "").toString().equals("1")) {
                    //用户管理
                    getServiceList(currentPage, title);
                } else if (count == 0) {
                    getList(currentPage, title);
                } else if (count > 0) {
                    getList(currentPage, s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //判断页面加载
        if (SPUtils.get(getActivity(), "is_serviceuser", "").toString().equals("1")) {
            //用户管理
            getServiceList(currentPage, "");
        } else {
            //服务对象列表
            getList(currentPage, "");
        }
        //刷新加载更多
        mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onDownPullRefresh() {
                // Pull-down restarts at page 1, so the reply replaces the rows instead of being
                // appended to them.
                currentPage = 1;
                //判断页面加载
                if (SPUtils.get(getActivity(), "is_serviceuser", "").toString().equals("1")) {
                    //用户管理
                    getServiceList(currentPage, title);
                } else {
                    //服务对象列表
                    getList(currentPage, title);
                }
            }

            @Override
            public void onLoadingMore() {
                // Load-more sends a request only when at least 10 rows are shown. With fewer rows,
                // nothing is requested.
                if (DataInfo.size() >= 10) {
                    //判断页面加载
                    if (SPUtils.get(getActivity(), "is_serviceuser", "").toString().equals("1")) {
                        //用户管理
                        getServiceList(currentPage, title);
                    } else {
                        //服务对象列表
                        getList(currentPage, title);
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent. The fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_duxiaing, null);
    }

    /**
     * Posts uid and title to the service-object endpoint. The page is not sent; it only decides,
     * inside onSuccess, whether the reply is appended or replaces the list.
     */
    private void getList(final int page, String title) {
        //服务对象列表
        RequestParams params = new RequestParams("https://www.api.example/index.php?s=/Home/DoctorApi/doctor_service_object");
        params.addBodyParameter("uid", SPUtils.get(getActivity(), "uid", "").toString());
        params.addBodyParameter("title", title);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("TAG", "搜索: " + result);
                Gson gson = new Gson();
                // Gson maps the JSON reply onto DuixiangEntity. A reply that is not valid JSON
                // makes fromJson throw inside onSuccess.
                DuixiangEntity duixiangEntity = gson.fromJson(result, DuixiangEntity.class);
                // Error code 0 carries data and 1 is treated as no matching rows. Any other code
                // shows the server's msg text and closes both loading indicators.
                if (duixiangEntity.getError() == 0) {
                    if (duixiangEntity.getData() != null) {
                        // For pages after the first, new rows go after the existing ones. Page 1
                        // clears DataInfo first, so a refresh or a new search does not mix old and
                        // new results.
                        if (page > 1) {
                            if (DataList != null) {
                                DataList.clear();
                            }
                            // DataList is pointed at the reply's own list, and its rows are then
                            // copied one by one onto the end of DataInfo.
                            DataList = duixiangEntity.getData();
                            for (int i = 0; i < DataList.size(); i++) {
                                DuixiangEntity.DataBean item = DataList.get(i);
                                DataInfo.add(item);
                            }
                            mAdapter.notifyDataSetChanged();
                            // The counter advances only when the list holds more than 10 rows
                            // after appending. For example, 10 old rows plus 5 new gives 15 and
                            // advances the page, while 8 rows in total leaves it unchanged.
                            if (DataInfo.size() > 10) {
                                currentPage++;
                            }
                            mListView.loadMoreComplete();
                        } else {
                            if (DataInfo != null) {
                                DataInfo.clear();
                            }
                            DataInfo.addAll(duixiangEntity.getData());
                            mAdapter.notifyDataSetChanged();
                            // Both the refresh header and the load-more footer are closed, because
                            // a first-page reply can answer a pull-down, a search or a load-more.
                            mListView.onRefreshComplete();
                            mListView.loadMoreComplete();
                        }
                    }
                } else if (1 == duixiangEntity.getError()) {//没有对象
                    // When no rows come back and the current page is past the first, the code only
                    // reports the end of the list and keeps what is shown. On the first page it
                    // empties the list, so results from the previous search disappear.
                    if (currentPage > 1) {
                        Toast.makeText(getActivity(), "没有更多", Toast.LENGTH_SHORT).show();
                        mListView.loadMoreComplete();
                        mListView.onRefreshComplete();
                    } else {
                        if (DataInfo != null) {
                            DataInfo.clear();
                        }
                        mAdapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "没有对象", Toast.LENGTH_SHORT).show();
                        mListView.onRefreshComplete();
                        mListView.loadMoreComplete();
                    }
                } else {//错误
                    T.showShort(getActivity(), duixiangEntity.getMsg());
                    mListView.loadMoreComplete();
                    mListView.onRefreshComplete();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only shows a fixed poor-network message. DataInfo is not
                // touched, so the previous rows stay on screen.
                T.showShort(getActivity(), "网络较差，请稍候重试");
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
     * Follows the same flow as getList, but against the service-user endpoint. The reply handling
     * below keeps the same rules for error codes, paging and closing indicators, so a change to
     * one method usually needs the same change in the other.
     */
    private void getServiceList(final int page, String title) {
        //管理列表
        RequestParams params = new RequestParams("https://www.api.example/index.php?s=/Home/DoctorApi/service_user_list");
        params.addBodyParameter("uid", SPUtils.get(getActivity(), "uid", "").toString());
        params.addBodyParameter("title", title);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("TAG", "搜索: " + result);
                Gson gson = new Gson();
                DuixiangEntity duixiangEntity = gson.fromJson(result, DuixiangEntity.class);
                if (duixiangEntity.getError() == 0) {
                    if (duixiangEntity.getData() != null) {
                        if (page > 1) {
                            if (DataList != null) {
                                DataList.clear();
                            }
                            DataList = duixiangEntity.getData();
                            for (int i = 0; i < DataList.size(); i++) {
                                DuixiangEntity.DataBean item = DataList.get(i);
                                DataInfo.add(item);
                            }
                            mAdapter.notifyDataSetChanged();
                            if (DataInfo.size() > 10) {
                                currentPage++;
                            }
                            mListView.loadMoreComplete();
                        } else {
                            if (DataInfo != null) {
                                DataInfo.clear();
                            }
                            DataInfo.addAll(duixiangEntity.getData());
                            mAdapter.notifyDataSetChanged();
                            mListView.onRefreshComplete();
                            mListView.loadMoreComplete();
                        }
                    }
                } else if (1 == duixiangEntity.getError()) {//没有对象
                    if (currentPage > 1) {
                        Toast.makeText(getActivity(), "没有更多", Toast.LENGTH_SHORT).show();
                        mListView.loadMoreComplete();
                        mListView.onRefreshComplete();
                    } else {
                        if (DataInfo != null) {
                            DataInfo.clear();
                        }
                        mAdapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "没有对象", Toast.LENGTH_SHORT).show();
                        mListView.onRefreshComplete();
                        mListView.loadMoreComplete();
                    }
                } else {//错误
                    T.showShort(getActivity(), duixiangEntity.getMsg());
                    mListView.loadMoreComplete();
                    mListView.onRefreshComplete();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                T.showShort(getActivity(), "网络较差，请稍候重试");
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are offset by one, so position 1 reads DataInfo[0]. Position 0 would give
        // index -1.
        userId = DataInfo.get(position - 1).getUid();
        // Management mode passes the row's profile fields to DuixiangInfoActivity. Otherwise only
        // name and face go to HealthyReportActivity. The uid is not put in either intent and is
        // kept only in userId.
        if (SPUtils.get(getActivity(), "is_serviceuser", "").toString().equals("1")) {
            //用户管理
            Intent intent = new Intent(getActivity(), DuixiangInfoActivity.class);
            intent.putExtra("pid", DataInfo.get(position - 1).getPid());
            intent.putExtra("face", DataInfo.get(position - 1).getFace());
            intent.putExtra("name", DataInfo.get(position - 1).getUsername());
            intent.putExtra("sex", DataInfo.get(position - 1).getSex());
            intent.putExtra("address", DataInfo.get(position - 1).getAddress());
            intent.putExtra("age", DataInfo.get(position - 1).getAge());
            intent.putExtra("phone", DataInfo.get(position - 1).getPhone());
            startActivity(intent);
        } else {
            //查看健康报告
            Intent intent = new Intent(getActivity(), HealthyReportActivity.class);
            intent.putExtra("name", DataInfo.get(position - 1).getUsername());
            intent.putExtra("face", DataInfo.get(position - 1).getFace());
            startActivity(intent);
        }

    }
}
