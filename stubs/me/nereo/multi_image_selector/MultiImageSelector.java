// Small working replacement of multi-image-selector's MultiImageSelector: create(...).showCamera().single()/multi()
// .origin().start(activity, requestCode) starts MultiImageSelectorActivity, which lets the user pick images through
// the system picker; the result Intent holds their file paths under EXTRA_RESULT. showCamera and origin are taken
// but have no effect there (the system picker offers its own sources and starts with nothing selected).
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class MultiImageSelector {
    public static final String EXTRA_RESULT = MultiImageSelectorActivity.EXTRA_RESULT;
    private boolean single;

    public static MultiImageSelector create(Context context) { return new MultiImageSelector(); }

    public MultiImageSelector showCamera(boolean show) { return this; }

    public MultiImageSelector single() { single = true; return this; }

    public MultiImageSelector multi() { single = false; return this; }

    public MultiImageSelector origin(ArrayList<String> images) { return this; }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MultiImageSelectorActivity.class)
                .putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, single
                        ? MultiImageSelectorActivity.MODE_SINGLE : MultiImageSelectorActivity.MODE_MULTI), requestCode);
    }
}
