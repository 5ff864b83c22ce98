package com.zalranex.yhtdoctor.activity.manage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalranex.yhtdoctor.AppTest;
import com.zalranex.yhtdoctor.Fragment.ManageFragment;
import com.zalranex.yhtdoctor.MainActivity;
import com.zalranex.yhtdoctor.R;

import org.robolectric.Robolectric;

/** Base of the manage-tab tests: the manage tab of the logged-in account, and a click that gives the Intent it starts. */
public abstract class ManageRowTest extends AppTest {
    protected MainActivity main;
    protected View tab;

    /** Logs uid in, opens the main screen's manage tab (its figures loaded) and taps row there. */
    protected Intent fromManage(String uid, int row) {
        login(uid);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_line).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tab = main.getSupportFragmentManager().findFragmentByTag(ManageFragment.class.getName()).getView();
        TextView income = tab.findViewById(R.id.income);
        await(() -> !income.getText().toString().equals("￥0")); // the figures came (the layout shows ￥0 till then)
        shadowOf(main).getNextStartedActivity();
        return next(main, tab.findViewById(row));
    }

    /** Clicks v and gives the Intent that a started (null when none). */
    protected static Intent next(Activity a, View v) {
        v.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    protected static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    protected static String screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}
