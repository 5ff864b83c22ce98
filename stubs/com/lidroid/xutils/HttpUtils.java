// Stands for xUtils 2's HttpUtils (com.lidroid.xutils, not served): send() runs the request through okhttp3 on a
// background thread and answers on the main thread (status < 300: onSuccess with the body text, else onFailure).
// The URL goes through the backend.base setting (HttpManager.rewrite, shared with the xUtils 3 replacement);
// a URL okhttp cannot take (e.g. "") fails.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.xutils.http.HttpManager;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    @SuppressWarnings("unchecked")
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                Request.Builder request = new Request.Builder().url(HttpManager.rewrite(url));
                String contentType = null;
                for (String[] h : params.getHeaders()) {
                    request.addHeader(h[0], h[1]);
                    if (h[0].equalsIgnoreCase("Content-Type")) contentType = h[1];
                }
                HttpEntity entity = params.getEntity();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (entity != null) {
                    entity.writeTo(body);
                    if (contentType == null && entity.getContentType() != null) contentType = entity.getContentType().getValue();
                }
                request.method(method.name(), RequestBody.create(contentType == null ? null : MediaType.parse(contentType), body.toByteArray()));
                try (Response response = client.newCall(request.build()).execute()) {
                    final int code = response.code();
                    final String text = response.body().string();
                    final String message = response.message();
                    main.post(() -> {
                        if (code < 300) callBack.onSuccess(new ResponseInfo<>(code, (T) text));
                        else callBack.onFailure(new HttpException(code, message), message);
                    });
                }
            } catch (final Exception e) {
                main.post(() -> callBack.onFailure(new HttpException(e), e.getMessage()));
            }
        }).start();
    }
}
