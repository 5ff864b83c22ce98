// Small working replacement of xUtils3's HTTP manager (x.http()): post() runs the request through okhttp3 on a
// background thread and answers on the main thread. The JVM property backend.base (e.g. http://127.0.0.1:8765),
// when set, replaces scheme://host[:port] of every URL, keeping path and query.
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.xutils.common.Callback;
import org.xutils.http.annotation.HttpResponse;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpManager {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXEC = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xutils-http");
        t.setDaemon(true);
        return t;
    });

    /**
     * Unlike xUtils3, whose post returns a Callback.Cancelable, this returns nothing, so a request
     * can't be cancelled and onCancelled is never called.
     */
    public <T> void post(RequestParams params, Callback.CommonCallback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        Callback.ProgressCallback<T> progress =
                callback instanceof Callback.ProgressCallback ? (Callback.ProgressCallback<T>) callback : null;
        if (progress != null) main.post(() -> { progress.onWaiting(); progress.onStarted(); });
        EXEC.execute(() -> {
            Object result = null;
            Throwable error = null;
            long sent = 0;
            try {
                if (params.uri == null || params.uri.isEmpty()) throw new IllegalArgumentException("uri is empty");
                RequestBody body = body(params);
                sent = body.contentLength();
                try (Response response = CLIENT.newCall(new Request.Builder().url(rewrite(params.uri)).post(body).build()).execute()) {
                    String text = response.body().string();
                    // A non-2xx status becomes an IOException here, where xUtils3 raises its
                    // HttpException.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + ": " + text);
                    result = convert(resultType(callback), text);
                }
            } catch (Throwable t) {
                error = t;
            }
            Object r = result;
            Throwable e = error;
            long total = sent;
            main.post(() -> deliver(callback, progress, r, e, total));
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Callback.CommonCallback<T> cb, Callback.ProgressCallback<T> progress,
                                    Object result, Throwable error, long total) {
        try {
            if (error != null) {
                cb.onError(error, false);
            } else {
                try {
                    // onLoading fires once, after the response, with the request body's length as
                    // both total and current, where xUtils3 reports progress while data moves.
                    if (progress != null) progress.onLoading(total, total, false);
                    cb.onSuccess((T) result);
                } catch (Throwable t) {
                    cb.onError(t, true);
                }
            }
        } catch (Throwable t) {
            Log.e("xutils", "onError failed", t);
        }
        try {
            cb.onFinished();
        } catch (Throwable t) {
            Log.e("xutils", "onFinished failed", t);
        }
    }

    /** The backend.base setting, for both xUtils replacements: a URL without a scheme (e.g. "") stays as it is. */
    public static String rewrite(String url) {
        String base = System.getProperty("backend.base");
        int start = url.indexOf("://");
        if (base == null || base.isEmpty() || start < 0) return url;
        int end = start + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) end++;
        return base.replaceAll("/+$", "") + url.substring(end);
    }

    private static RequestBody body(RequestParams params) {
        boolean multipart = params.multipart;
        for (Object[] p : params.bodyParams) multipart |= p[1] instanceof File;
        if (multipart) {
            MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
            int parts = 0;
            for (Object[] p : params.bodyParams) {
                if (p[1] instanceof File) {
                    File f = (File) p[1];
                    b.addFormDataPart((String) p[0], f.getName(), RequestBody.create(MediaType.get("application/octet-stream"), f));
                    parts++;
                } else if (p[1] != null) {
                    b.addFormDataPart((String) p[0], (String) p[1]);
                    parts++;
                }
            }
            if (parts > 0) return b.build();
        }
        FormBody.Builder b = new FormBody.Builder();
        for (Object[] p : params.bodyParams) if (p[1] instanceof String) b.add((String) p[0], (String) p[1]);
        return b.build();
    }

    private static Type resultType(Object callback) {
        for (Class<?> c = callback.getClass(); c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType) return ((ParameterizedType) t).getActualTypeArguments()[0];
            }
        }
        return String.class;
    }

    private static Object convert(Type type, String text) throws Throwable {
        Class<?> cls = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        // Only String, Object or a class carrying @HttpResponse converts, so types xUtils3 handles
        // without an annotation, such as JSONObject or byte[], end in onError here.
        if (cls == String.class || cls == Object.class) return text;
        HttpResponse ann = cls.getAnnotation(HttpResponse.class);
        if (ann == null) throw new IllegalArgumentException("no @HttpResponse parser for " + cls.getName());
        return ann.parser().getDeclaredConstructor().newInstance().parse(type, cls, text);
    }
}
