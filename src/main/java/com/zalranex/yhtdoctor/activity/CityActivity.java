/*
 * Walks the user down five region levels, from province to village, one list at a time, then opens
 * UserListActivity with the chosen ids. Each tap records the tapped region's id for the current
 * level. Below the last level, it then advances level and requests that region's children from the
 * server, refilling the same list. The level counter drives the title, the id slot and the
 * decision to finish, so it must advance before each child request.
 */
package com.zalranex.yhtdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.Region;
import com.zalranex.yhtdoctor.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 逐级选择地区（省、市、区县、街道、村），选完进入用户列表
 */
public class CityActivity extends BaseActivity {

    private static final String[] TITLES = {"选择省份", "选择城市", "选择区县", "选择街道", "选择村"};
    private ListView lv_city;
    private List<Region> list = new ArrayList<>();
    private CityAdapter adapter;
    /**
     * Holds one id per level, slot 0 for the province through slot 4 for the village; the slots
     * are passed on as extras id1 to id5.
     */
    private String[] ids = new String[5];
    private int level = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        mContext = this;
        setLeftButtonEnable();
        lv_city = (ListView) findViewById(R.id.lv_city);
        adapter = new CityAdapter();
        lv_city.setAdapter(adapter);
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ids[level] = list.get(i).getId();
                // Level 4 is the village level, so tapping a village completes the path and hands
                // it on instead of loading further.
                if (level == ids.length - 1) {
                    Intent intent = new Intent(mContext, UserListActivity.class);
                    for (int k = 0; k < ids.length; k++) {
                        intent.putExtra("id" + (k + 1), ids[k]);
                    }
                    startActivity(intent);
                    finish();
                } else {
                    level++;
                    // For example, tapping a province at level 0 stores its id in ids[0], moves to
                    // level 1, titles the page 选择城市 and asks for the children of ids[0].
                    getRegion(ids[level - 1]);
                }
            }
        });
        // pid "0" requests the top-level provinces.
        getRegion("0");
    }

    //获取下一级地区
    private void getRegion(String pid) {
        // The title follows the level the caller has already set, so it names the list being
        // loaded.
        setBarTitle(TITLES[level]);
        startLoading(mContext, "正在加载...");
        RequestParams params = new RequestParams("https://www.service-host.example/index.php?s=/Home/Api/region");
        params.addBodyParameter("pid", pid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The list is cleared only once a reply arrives, so the previous level's rows stay
                // until then.
                list.clear();
                BaseEntity entity = JSON.parseObject(result, BaseEntity.class);
                if (entity.getError() == 0) {
                    // data carries the region array's JSON text inside the envelope, which is
                    // parsed again into Region objects.
                    list.addAll(JSON.parseArray(entity.getData(), Region.class));
                } else {
                    T.showShort(mContext, entity.getMsg());
                }
                adapter.notifyDataSetChanged();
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
                // Runs after success or error, so the loading indicator is closed either way.
                stopLoading();
            }
        });
    }

    class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tv_city)).setText(list.get(position).getName());
            return convertView;
        }
    }
}
