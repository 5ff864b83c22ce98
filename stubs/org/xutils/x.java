// Small working replacement of xUtils3's entry point org.xutils.x: Ext.init/app(), http() and view().
package org.xutils;

import android.app.Application;
import org.xutils.http.HttpManager;
import org.xutils.view.ViewInjector;

/**
 * Unlike xUtils3, there are no task(), image() or db() entry points.
 */
public final class x {
    private static Application app;
    private static final HttpManager HTTP = new HttpManager();
    private static final ViewInjector VIEW = new ViewInjector();

    public static Application app() { return app; }

    public static HttpManager http() { return HTTP; }

    public static ViewInjector view() { return VIEW; }

    public static class Ext {
        public static void init(Application application) { app = application; }
    }
}
