/*
 * Loads the deposit records for the uid stored in preferences and lists each one's date, amount
 * and note; tapping a row passes that record to EnsureCashInfoActivity. The request runs once, in
 * onCreate. Its reply refills ensureData, the same list the ArrayAdapter was built on, so
 * notifying the adapter is enough to redraw. When nothing comes back the list is hidden and a
 * no-records tip takes its place.
 */
package com.zalranex.yhtdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.EnsureCashList;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 保证金: the deposit records; a row opens EnsureCashInfoActivity.
 */
public class EnsureCashActivity extends BaseActivity {

    private ListView mListView;
    private TextView mTips;
    /**
     * The ArrayAdapter was constructed on this list, so it must be changed in place rather than
     * reassigned.
     */
    private List<EnsureCashList> ensureData = new ArrayList<>();
    private ArrayAdapter<EnsureCashList> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ensure_cash);
        setBarTitle("保证金");
        setLeftButtonEnable();
        mListView = (ListView) findViewById(R.id.listview);
        mTips = (TextView) findViewById(R.id.tips);
        // getView is overridden because each row has three TextViews, while ArrayAdapter's own
        // binding fills a single TextView with toString().
        mAdapter = new ArrayAdapter<EnsureCashList>(mContext, R.layout.item_ensure_cash, ensureData) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ensure_cash, parent, false);
                }
                EnsureCashList ensure = getItem(position);
                ((TextView) convertView.findViewById(R.id.riqi)).setText(ensure.getRiqi());
                ((TextView) convertView.findViewById(R.id.money)).setText("¥" + ensure.getMoney());
                ((TextView) convertView.findViewById(R.id.content)).setText(ensure.getContent());
                return convertView;
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, EnsureCashInfoActivity.class);
                // The record itself travels in the extra, so EnsureCashInfoActivity gets it
                // without a second request.
                intent.putExtra("ensure", ensureData.get(position));
                startActivity(intent);
            }
        });
        getEnsure();
    }

    private void getEnsure() {
        RequestParams params = new RequestParams("https://www.doctor-service.example/index.php?s=/Home/DoctorApi/doctor_ensure");
        // The uid stored in preferences, or an empty string when none is saved.
        params.addBodyParameter("uid", SPUtils.get(mContext, "uid", "").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseEntity baseEntity = JSON.parseObject(result, BaseEntity.class);
                ensureData.clear();
                // An error code or a null data field leaves the list empty, which then brings up
                // the tip.
                if (baseEntity.getError() == 0 && baseEntity.getData() != null) {
                    ensureData.addAll(JSON.parseArray(baseEntity.getData(), EnsureCashList.class));
                }
                mAdapter.notifyDataSetChanged();
                // Visibility is decided on every reply: zero records hide the list and show
                // 暂无保证金记录, and one or more do the reverse.
                mListView.setVisibility(ensureData.isEmpty() ? View.GONE : View.VISIBLE);
                mTips.setVisibility(ensureData.isEmpty() ? View.VISIBLE : View.GONE);
                mTips.setText("暂无保证金记录");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request only shows a toast, so the list and tip keep whatever they
                // showed before.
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
}
