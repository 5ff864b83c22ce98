/*
 * Sends the user's suggestion text to the server together with the stored uid. A loading indicator
 * is shown while the request runs, and the screen closes only when the server reports error 0.
 */
package com.zalranex.yhtdoctor.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_add_advice)
public class AddAdviceActivity extends BaseActivity{

    @ViewInject(R.id.up_advice)
    private TextView mAdviceBtn;
    @ViewInject(R.id.content)
    private EditText mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the layout and the annotated fields. initViews must run after this because it sets
        // a listener on mAdviceBtn.
        x.view().inject(this);
        initViews();
    }
    private void initViews(){
        setBarTitle("给我们建议");
        setLeftButtonEnable();
        mAdviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty checks only for zero length, so text made of spaces is still
                // sent.
                if (TextUtils.isEmpty(mContent.getText().toString())){
                    T.showShort(mContext, "建议内容不能为空！");
                }else {
                    addAdvice();
                }
            }
        });
    }


    /**
     * The loading indicator started here is stopped in onFinished, which xUtils calls after the
     * request ends whether it succeeded or failed.
     */
    private void addAdvice(){
        startLoading(mContext, "提交中..");
        RequestParams params = new RequestParams("https://www.clinic-service.example/index.php?s=/Home/DoctorApi/doctor_proposal");
        params.addBodyParameter("content", mContent.getText().toString());
        params.addBodyParameter("uid", SPUtils.get(mContext, "uid", "").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseEntity baseEntity =  JSON.parseObject(result, BaseEntity.class);
                // Error 0 thanks the user and closes the screen, and error 1 asks them to retry.
                // Any other code only hides the indicator and leaves the screen open.
                if (baseEntity.getError() == 0){
                    T.showShort(mContext, "感谢你的建议，我们会做的更好！");
                    finish();
                }else if (baseEntity.getError() == 1){
                    T.showShort(mContext, "提交失败，请稍后重试！");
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
                stopLoading();
            }
        });
    }
}
