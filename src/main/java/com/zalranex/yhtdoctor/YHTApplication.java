/*
 * Runs once at process start to initialise the xUtils HTTP library and RongIM. It swaps Glide's
 * loader for GlideUrl streams for BaseUrlLoader, so every image URL passes through
 * HttpManager.rewrite before it is fetched. It also offers a helper that names the current process
 * by matching its pid.
 */
package com.zalranex.yhtdoctor;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;

import org.xutils.http.HttpManager;
import org.xutils.x;

import java.io.InputStream;

import io.rong.imkit.RongIM;

public class YHTApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        RongIM.init(this);
        // replace removes Glide's registered GlideUrl-to-InputStream loaders and puts this factory
        // in their place.
        Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
                return new BaseUrlLoader();
            }

            // Each built loader holds no resources, so there is nothing to release.
            @Override
            public void teardown() {
            }
        });
    }

    /** Loads pictures from the backend.base setting's host, as the requests go; unset, URLs stay as written. */
    static class BaseUrlLoader extends HttpGlideUrlLoader {
        @Override
        public ModelLoader.LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
            // Rewrites the URL string, then lets the standard HTTP loader fetch it with the same
            // size and options.
            return super.buildLoadData(new GlideUrl(HttpManager.rewrite(model.toStringUrl())), width, height, options);
        }
    }

    /**
     * 当前进程名
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Falls back to the package name when the ActivityManager or its process list is
        // unavailable, or when no entry matches this pid.
        return context.getPackageName();
    }
}
