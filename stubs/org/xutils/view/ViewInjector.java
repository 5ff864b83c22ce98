// Small working replacement of xUtils3's view injector (x.view()): @ContentView sets/inflates the layout and
// @ViewInject fields get their views by findViewById. @Event is not wired (the app sets its click listeners itself).
package org.xutils.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewInjector {

    public void inject(Activity activity) {
        int layout = layoutOf(activity.getClass());
        if (layout != 0) {
            try { // the activity's own public setContentView(int) (BaseActivity overrides it)
                activity.getClass().getMethod("setContentView", int.class).invoke(activity, layout);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        // Methods marked @Event get no listeners here, unlike xUtils3, which binds them to the
        // named views.
        injectFields(activity, activity.getWindow().getDecorView());
    }

    public View inject(Object fragment, LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(layoutOf(fragment.getClass()), container, false);
        injectFields(fragment, view);
        return view;
    }

    private static boolean isApp(Class<?> c) {
        String n = c.getName();
        return !(n.startsWith("android.") || n.startsWith("androidx.") || n.startsWith("java."));
    }

    private static int layoutOf(Class<?> c) {
        for (; c != null && isApp(c); c = c.getSuperclass()) {
            ContentView cv = c.getAnnotation(ContentView.class);
            if (cv != null) return cv.value();
        }
        return 0;
    }

    private static void injectFields(Object target, View root) {
        for (Class<?> c = target.getClass(); c != null && isApp(c); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                if (vi == null) continue;
                try {
                    f.setAccessible(true);
                    f.set(target, root.findViewById(vi.value()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
