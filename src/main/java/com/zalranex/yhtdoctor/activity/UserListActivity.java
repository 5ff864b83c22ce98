/*
 * Lists users for the region given by five ids in the launching Intent, filtered by the name typed
 * in the search box. onResume loads with an empty name, and every text change calls getList with
 * the box's current text, so several requests can be running at once. onSuccess drops any reply
 * whose name no longer matches the box. Matching replies refill the shared list and hand it to the
 * adapter. The add button forwards the same five ids to ScanActivity.
 */
package com.zalranex.yhtdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.zalranex.yhtdoctor.Adapter.UserListAdapter;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.User;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserListActivity extends BaseActivity {

    private EditText et_search;
    private ListView lv_user;
    private UserListAdapter adapter;
    private List<User> list = new ArrayList<>();
    /**
     * Copied from the launching Intent in initView and passed on unchanged, both to the server and
     * to ScanActivity; any of them is null when its extra is missing.
     */
    private String id1,id2,id3,id4,id5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        // Set before initView and setRightButton, which use mContext for the adapter and the
        // Intent.
        mContext = this;
        setBarTitle("用户列表");
        setLeftButtonEnable();
        initView();
        // The click reads the id fields at tap time, so it sends whatever initView stored in them.
        setRightButton("添加", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ScanActivity.class);
                intent.putExtra("id1", id1);
                intent.putExtra("id2", id2);
                intent.putExtra("id3", id3);
                intent.putExtra("id4", id4);
                intent.putExtra("id5", id5);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty name asks for the whole region. If the box still holds text when the screen
        // resumes, the check in onSuccess discards this reply, because "" does not equal that
        // text.
        getList("");
    }

    private void initView() {
        et_search = (EditText)findViewById(R.id.et_search);

        id1 =  getIntent().getStringExtra("id1");
        id2 =  getIntent().getStringExtra("id2");
        id3 =  getIntent().getStringExtra("id3");
        id4 =  getIntent().getStringExtra("id4");
        id5 =  getIntent().getStringExtra("id5");

        lv_user = (ListView)findViewById(R.id.lv_user);
        adapter = new UserListAdapter(mContext,list);
        lv_user.setAdapter(adapter);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the EditText instead of charSequence; both hold the new text here. Typing
                // "ab" fires getList("a") and then getList("ab").
                String searchStr = et_search.getText().toString();
                getList(searchStr);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 获取用户列表
     */
    private void getList(String name) {
        startLoading(mContext, "正在加载...");
        Log.i("TAG_user",name+"==");
        RequestParams params = new RequestParams("https://www.service.example/index.php?s=/Home/Api/user_list");
        params.addBodyParameter("province", id1);
        params.addBodyParameter("city", id2);
        params.addBodyParameter("county", id3);
        params.addBodyParameter("street", id4);
        params.addBodyParameter("chun", id5);
        params.addBodyParameter("chun", id5);
        params.addBodyParameter("name", name);
        // Read from SPUtils on every request instead of being cached in a field.
        params.addBodyParameter("uid", SPUtils.get(mContext, "uid", "").toString());
        Log.i("TAG_userUid",SPUtils.get(mContext, "uid", "").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!name.equals(et_search.getText().toString())) return; // an earlier search text's answer
                // Cleared only after the staleness check, so a discarded reply leaves the current
                // rows in place.
                list.clear();
                Log.i("TAG_user",result);
                BaseEntity entity = JSON.parseObject(result,BaseEntity.class);
                // Error 0 with empty data goes to the else branch and shows the server's msg, as
                // any non-zero error does; the list stays empty in both cases.
                if (entity.getError() == 0 && !TextUtils.isEmpty(entity.getData()))
                    list.addAll(JSON.parseArray(entity.getData(),User.class));
                else
                    T.showShort(mContext,entity.getMsg());
                // Passes the same list instance the adapter was built with.
                adapter.refresh(list);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged, so the rows from the last accepted search stay on
                // screen.
                Log.i("TAG_userError",ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Each getList call starts the loader and each request's onFinished stops it,
                // including stale replies that returned early.
                stopLoading();
            }
        });
    }
}
