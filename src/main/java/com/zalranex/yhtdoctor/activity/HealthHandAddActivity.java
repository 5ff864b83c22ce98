/*
 * Lets the user enter values for a list of health items passed in the intent, then submits them
 * all in one request. The beans from the "list" extra are shared by three parts: the adapter shows
 * one editable row per bean, each row's text watcher writes typed text back into its bean, and the
 * add button reads those same beans to build a JSON array of type and value pairs. upData posts
 * that array with the stored uid and the "id" extra, and the screen closes when the server reports
 * error 0.
 */
package com.zalranex.yhtdoctor.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.HealthyInfoEntity;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HealthHandAddActivity extends BaseActivity {

    private ListView lv_health;
    private Button btn_add;
    private String id;
    private MyAdapter mMyAdapter;
    private List<HealthyInfoEntity.DataBean> healthyData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_hand_add);
        initView();
        initData();
        setBarTitle("添加信息");
        setLeftButtonEnable();
    }

    private void initView() {
        id = getIntent().getStringExtra("id");
        // The extra must be a non-null List of DataBean; the cast is unchecked, and both getCount
        // and the submit loop call size() on it directly.
        healthyData = (List<HealthyInfoEntity.DataBean>) getIntent().getSerializableExtra("list");
        lv_health = (ListView) findViewById(R.id.lv_health);
        btn_add = (Button) findViewById(R.id.btn_add);
    }

    private void initData() {
        mMyAdapter = new MyAdapter();
        lv_health.setAdapter(mMyAdapter);

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONArray array = new JSONArray();
                // Each bean becomes {"type": ..., "value": ...}, in list order; a bean whose put
                // throws is left out of the array.
                for (int i = 0; i < healthyData.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("type", healthyData.get(i).getType());
                        jsonObject.put("value", healthyData.get(i).getResult_txt());
                        array.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The body field "str" carries the array as text, for example
                // [{"type":"1","value":"5.2"}] when there is a single item.
                upData(array.toString());

            }
        });
    }

    private void upData(String json) {
        // The loading indicator started here is stopped only in onFinished, which runs after both
        // success and error.
        startLoading(mContext,"正在提交");
        RequestParams params = new RequestParams("https://www.health-service.example/index.php?s=/Home/Api/InformationEntry");
        String uid = SPUtils.get(mContext, "uid", "").toString();
        params.addBodyParameter("uid",uid);
        params.addBodyParameter("id",id);
        params.addBodyParameter("str",json);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("TAG_Data", s);
                BaseEntity baseEntity = JSON.parseObject(s, BaseEntity.class);
                // Error 0 means the values were stored and the screen closes; any other code shows
                // the server's msg and keeps the entered values for another try.
                if (baseEntity.getError()==0){
                    T.showShort(mContext, "添加成功");
                    finish();
                }else {
                    T.showShort(mContext, baseEntity.getMsg());
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.i("TAG_DataError", throwable.toString());
                T.showShort(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                stopLoading();
            }
        });
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return healthyData.size();
        }

        @Override
        public Object getItem(int i) {
            return healthyData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and convertView is not reused, so each row gets
            // its own EditText and listeners.
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_add_health, null);
            TextView tv_name = (TextView) inflate.findViewById(R.id.tv_name);
            TextView tv_unit = (TextView) inflate.findViewById(R.id.tv_unit);
            TextView tv_standard = (TextView) inflate.findViewById(R.id.tv_standard);
            final EditText et_value = (EditText) inflate.findViewById(R.id.et_value);
            final HealthyInfoEntity.DataBean bean = healthyData.get(i);
            tv_name.setText(bean.getTitle());
            et_value.setText(bean.getResult_txt());
            String standard = bean.getStandard();
            // Standard is expected as "range,unit": for "3.9-6.1,mmol/L" the unit view shows
            // "mmol/L" and the standard view shows range and unit on two lines; any other number
            // of parts leaves both views as inflated.
            String[] split = standard.split(",");
            if (split.length==2){
                tv_unit.setText(split[1]);
                tv_standard.setText(split[0]+"\n"+split[1]);
            }

            // A watcher is attached only once the field gains or loses focus, so the text set by
            // setText above does not trigger it; each further focus change adds another watcher
            // doing the same write.
            et_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    et_value.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // The whole current text replaces the bean's result, and that result
                            // is what the add button later submits.
                            bean.setResult_txt(et_value.getText().toString());
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                }
            });
            return inflate;
        }
    }
}
