/*
 * Logs a seeded account in through shared preferences, starts MainActivity, and checks each tab
 * against rows seeded in the test backend. The tabs cover tab switching and colours, order lists
 * per role with the finished toggle and the unread dot, patient search and refresh, survival
 * across recreation, consultations from IM, management figures, and settings. Helpers click a tab
 * and idle the looper, find a fragment by its class-name tag only while visible, render every
 * adapter row, and poll with await until the expected text appears. Some tests point backend.base
 * at an unreachable port to reach error paths. Others wrap the backend's handler through
 * reflection to record requested actions.
 */
package com.zalranex.yhtdoctor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalranex.yhtdoctor.Fragment.DuiXiangFragment;
import com.zalranex.yhtdoctor.Fragment.ManageFragment;
import com.zalranex.yhtdoctor.Fragment.OrderFragment;
import com.zalranex.yhtdoctor.Fragment.OrderFragment2;
import com.zalranex.yhtdoctor.Fragment.PeopleFragment;
import com.zalranex.yhtdoctor.Fragment.SettingFragment;
import com.zalranex.yhtdoctor.Fragment.ZiXunFragment;
import com.zalranex.yhtdoctor.activity.login.LoginActivity;
import com.zalranex.yhtdoctor.activity.manage.DoctorServiceActivity;
import com.zalranex.yhtdoctor.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/** The main screen as the app starts it after login: its four tabs, each loading from the backend replacement. */
public class MainActivityTest extends AppTest {
    /**
     * The controller is kept so tests can pause, resume or recreate the activity; main must be
     * refreshed from it after recreate.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * The login must come before the build, because the activity's setup reads the saved account.
     */
    private MainActivity start(String uid) {
        login(uid);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The queue is cleared so that later getNextStartedActivity calls see only intents the
        // test itself causes.
        shadowOf(main).clearNextStartedActivities(); // AndPermission's request
        return main;
    }

    private View tab(int id) {
        main.findViewById(id).performClick();
        // Idling runs the fragment transaction the click posts, so the container holds the new tab
        // when it is returned.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.findViewById(R.id.container);
    }

    private Fragment shown(Class<? extends Fragment> c) {
        // Fragments are tagged with their class name; a fragment that is added but hidden gives
        // null, so "shown" means added and visible.
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(c.getName());
        return f != null && f.isVisible() ? f : null;
    }

    private static void confirm(AlertDialog d) {
        // The dialog's click work is posted, so the looper is idled before checking that the
        // dialog closed.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
    }

    private int bg(int id) {
        // Gives the resource the background drawable was inflated from, which tests compare
        // against the switch images.
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** What the rows of the list under v show, every row (also those scrolled off). */
    private static String rows(View v) {
        ListView lv = v.findViewById(R.id.listview);
        StringBuilder b = new StringBuilder();
        // getView is called for each adapter position with no convert view, so rows outside the
        // visible window are rendered too, and texts collects what each shows.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) b.append(texts(lv.getAdapter().getView(i, null, lv)));
        return b.toString();
    }

    private String screen(View v, String wanted) {
        // Once the wanted text appears, the rows are rendered again, so the result includes
        // everything loaded by then.
        await(() -> rows(v).contains(wanted));
        return rows(v);
    }

    private void awaitIm(String phone) {
        // Waits for the toast the IM connection shows with the phone number, then checks that the
        // IM client's current user is that phone.
        await(() -> ShadowToast.showedToast("融云链接成功" + phone));
        assertEquals(phone, RongIMClient.getCurrentUserId());
    }

    private String text(Class<? extends Fragment> c, int id) {
        // Throws NullPointerException if the fragment is not currently shown.
        return ((TextView) shown(c).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void startAsksStoragePermissionsConnectsImAndSwitchesTabs() {
        start("1");
        // The activity asks with request code 100; the answer on the next line grants only one of
        // the two permissions and still gives the success toast.
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)));
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("权限申请成功", ShadowToast.getTextOfLatestToast());
        awaitIm("13800000001");

        assertNotNull(shown(OrderFragment.class));
        // The home tab starts selected with the highlight colour; the other tabs' labels use the
        // grey colour.
        assertEquals(0xff009fd2, ((TextView) main.findViewById(R.id.tab_home_text)).getCurrentTextColor());
        int[] tabs = {R.id.tab_healthy, R.id.tab_line, R.id.tab_mine, R.id.tab_home};
        int[] texts = {R.id.tab_healthy_text, R.id.tab_line_text, R.id.tab_mine_text, R.id.tab_home_text};
        Class<?>[] frags = {PeopleFragment.class, ManageFragment.class, SettingFragment.class, OrderFragment.class};
        // Each step clicks tab i and checks that exactly frags[i] is visible. (i + 1) % 4 picks
        // the next tab as the unselected one, e.g. i = 3 (home) checks that healthy has turned
        // grey again.
        for (int i = 0; i < tabs.length; i++) {
            tab(tabs[i]);
            for (Class<?> c : frags) assertEquals(c.getSimpleName(), c == frags[i], shown(c.asSubclass(Fragment.class)) != null);
            assertEquals(0xff009fd2, ((TextView) main.findViewById(texts[i])).getCurrentTextColor());
            assertEquals(0xffc0c0c0, ((TextView) main.findViewById(texts[(i + 1) % 4])).getCurrentTextColor());
        }
    }

    @Test
    public void doctorOrdersUnfinishedThenFinishedAndRedDot() {
        View v = start("1").findViewById(R.id.container);
        // For uid 1 the first list holds unfinished orders D20240001 and D20240002, but not
        // D20240003.
        String s = screen(v, "订单号：D20240001");
        assertTrue(s, s.contains("订单号：D20240002") && s.contains("张三  13900000101") && !s.contains("D20240003"));
        // The finish button switches to finished orders, whose rows carry the finished mark and
        // exclude the unfinished ones.
        main.findViewById(R.id.finish_btn).performClick();
        s = screen(v, "订单号：D20240003");
        assertTrue(s, s.contains("D20240004") && s.contains("D20240005") && !s.contains("D20240001") && s.contains("(已完成)"));
        // The dot is awaited because the news list loads separately from the orders.
        await(() -> main.findViewById(R.id.red).getVisibility() == View.VISIBLE); // uid 1 has unread news
    }

    @Test
    public void serviceUserSeesServiceUserOrders() {
        // uid 2 is a service user, so the same tab lists S orders, with S20240004 only among the
        // finished ones.
        View v = start("2").findViewById(R.id.container);
        String s = screen(v, "订单号：S20240001");
        assertTrue(s, s.contains("S20240002") && s.contains("S20240003") && !s.contains("S20240004") && s.contains("李四  13900000102"));
        main.findViewById(R.id.finish_btn).performClick();
        s = screen(v, "订单号：S20240004");
        assertFalse(s, s.contains("S20240001"));
    }

    @Test
    public void homeServiceStaffSeesTakenOrdersWithoutRedDotWhenAllRead() {
        // uid 3 lands on OrderFragment2 instead of OrderFragment.
        View v = start("3").findViewById(R.id.container);
        assertNotNull(shown(OrderFragment2.class));
        String s = screen(v, "订单号：H20240004");
        assertTrue(s, s.contains("冯女士  13911110004") && !s.contains("H20240001") && !s.contains("H20240005"));
        await(() -> main.findViewById(R.id.red).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.finish_btn).performClick();
        s = screen(v, "订单号：H20240005");
        assertFalse(s, s.contains("H20240004"));

        // Every news row is marked read directly in the backend's table. Pausing and resuming
        // makes the screen ask again, after which the dot must hide.
        backend.table("news").forEach(n -> n.addProperty("status", "1"));
        controller.pause().resume();
        await(() -> main.findViewById(R.id.red).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void patientsListAndSearch() {
        start("1");
        tab(R.id.tab_healthy);
        // This button switches the healthy tab from consultations to the patient list.
        main.findViewById(R.id.duixiang).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View v = shown(DuiXiangFragment.class).getView();
        String s = screen(v, "王五");
        assertTrue(s, s.contains("张三") && s.contains("李四") && s.contains("68岁"));
        ((EditText) main.findViewById(R.id.search)).setText("张");
        // Waiting for 王五 to disappear shows that the filtered answer has arrived before the
        // remaining rows are checked.
        await(() -> !rows(v).contains("王五"));
        assertTrue(rows(v).contains("张三") && !rows(v).contains("李四"));
    }

    /** The action (query s=...) of every request the backend answers from now on. */
    private List<String> noteActions() throws Exception {
        // Reflection reaches the backend's private server and handler; the new /index.php context
        // records each query, then passes the exchange to the handler unchanged.
        Field server = Backend.class.getDeclaredField("server");
        Method handle = Backend.class.getDeclaredMethod("handle", HttpExchange.class);
        server.setAccessible(true);
        handle.setAccessible(true);
        // The server thread adds entries while the test thread reads them, hence a copy-on-write
        // list.
        List<String> asked = new CopyOnWriteArrayList<>();
        ((HttpServer) server.get(backend)).createContext("/index.php", ex -> {
            asked.add(ex.getRequestURI().getQuery());
            // An HttpHandler may throw only IOException, so reflection failures are wrapped in
            // one.
            try { handle.invoke(backend, ex); } catch (ReflectiveOperationException e) { throw new IOException(e); }
        });
        return asked;
    }

    /**
     * Takes the same route to the patient list as patientsListAndSearch, for the given account.
     */
    private View patients(String uid) {
        start(uid);
        tab(R.id.tab_healthy);
        main.findViewById(R.id.duixiang).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shown(DuiXiangFragment.class).getView();
    }

    @Test
    public void patientsSearchAfterDeletingACharacterAndOnRefresh() {
        View v = patients("1");
        screen(v, "王五");
        EditText search = main.findViewById(R.id.search);
        // "01021" matches no patient, so the empty-list toast appears.
        search.setText("01021");
        await(() -> "没有对象".equals(ShadowToast.getTextOfLatestToast()));
        // The check is that shortening the search text runs the search again, not only lengthening
        // it.
        search.getText().delete(4, 5); // "0102": 李四's phone
        await(() -> rows(v).contains("李四"));
        assertFalse(rows(v), rows(v).contains("王五"));

        // The row is renamed in the backend directly, so only a fresh load can show the new name.
        row("patients", "id", "102").addProperty("username", "李四四");
        ListView lv = v.findViewById(R.id.listview);
        // Down at y 0, then move and up at y 600, with x at 10, form a downward drag on the list;
        // the reload it causes must keep the current filter, so 王五 stays absent.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}})
            lv.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
        await(() -> rows(v).contains("李四四"));
        assertFalse(rows(v), rows(v).contains("王五"));
    }

    @Test
    public void serviceUserSearchesItsUserList() throws Exception {
        View v = patients("2");
        screen(v, "李四");
        // Recording starts after the first load, so only requests made by the search are checked:
        // the service user's search must use service_user_list and never the doctor's endpoint.
        List<String> asked = noteActions();
        ((EditText) main.findViewById(R.id.search)).setText("张");
        await(() -> !rows(v).contains("李四"));
        assertTrue(asked.toString(), asked.stream().anyMatch(a -> a.endsWith("DoctorApi/service_user_list")));
        assertFalse(asked.toString(), asked.stream().anyMatch(a -> a.endsWith("DoctorApi/doctor_service_object")));
    }

    @Test
    public void recreatedMainKeepsOneOfEachTab() {
        start("1");
        tab(R.id.tab_healthy);
        main.findViewById(R.id.duixiang).performClick();
        tab(R.id.tab_mine);
        // Recreation rebuilds the activity from its saved state, so the fragment manager restores
        // the fragments it held; the loop then checks that switching tabs adds no second copy.
        controller.recreate();
        main = controller.get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int[] tabs = {R.id.tab_healthy, R.id.tab_line, R.id.tab_mine, R.id.tab_home};
        Class<?>[] frags = {PeopleFragment.class, ManageFragment.class, SettingFragment.class, OrderFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            tab(tabs[i]);
            for (Class<?> c : frags) assertEquals(c.getSimpleName(), c == frags[i], shown(c.asSubclass(Fragment.class)) != null);
        }
        List<String> tags = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) tags.add(f.getTag());
        // Equal set and list sizes mean no tag repeats; the healthy tab's inner fragments must
        // also be among them.
        assertEquals(tags.toString(), new HashSet<>(tags).size(), tags.size());
        assertTrue(tags.toString(), tags.contains(ZiXunFragment.class.getName()) && tags.contains(DuiXiangFragment.class.getName()));
    }

    @Test
    public void profileRowWithoutUserInfoOpensNothing() {
        // Port 1 on the loopback refuses connections, so requests fail and the settings tab shows
        // the network error; with no user info loaded, the profile row starts nothing.
        System.setProperty("backend.base", "http://127.0.0.1:1"); // the backend can't be reached
        start("1");
        tab(R.id.tab_mine);
        await(() -> "网络较差，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.user_layout).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void consultationsListImConversationsOrEmptyTip() {
        start("1");
        // IM must be connected before the consultations list reads its conversations.
        awaitIm("13800000001");
        View v = tab(R.id.tab_healthy);
        assertNotNull(shown(ZiXunFragment.class));
        assertTrue(texts(v).contains("暂无咨询"));
        // A message from the patient's phone arrives; pausing and resuming makes the tab reload
        // its conversations, replacing the empty tip.
        RongIMClient.receive(Message.obtain("13900000101", "医生您好，血压有点高"));
        controller.pause().resume();
        await(() -> texts(v).contains("医生您好，血压有点高"));
        assertTrue(texts(v), texts(v).contains("13900000101") && !texts(v).contains("暂无咨询"));
    }

    @Test
    public void manageShowsIncomeAndBalanceForDoctorAndGatesRows() {
        start("1");
        tab(R.id.tab_line);
        await(() -> "￥3200.00".equals(text(ManageFragment.class, R.id.income)));
        assertEquals("￥500", text(ManageFragment.class, R.id.balance));
        assertEquals("3", text(ManageFragment.class, R.id.order_num));
        // For a doctor, layout3 is refused with a toast and starts nothing, while layout1 opens
        // DoctorServiceActivity.
        main.findViewById(R.id.layout3).performClick();
        assertEquals("服务暂未开通！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.layout1).performClick();
        assertEquals(DoctorServiceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void manageShowsServiceStatisticsForOthers() {
        // uid 2 gets the statistics variant: its own income and order count and a different label
        // for tv_num.
        start("2");
        tab(R.id.tab_line);
        await(() -> "￥200.00".equals(text(ManageFragment.class, R.id.income)));
        assertEquals("2", text(ManageFragment.class, R.id.order_num));
        assertEquals("添加总人数", text(ManageFragment.class, R.id.tv_num));
    }

    @Test
    public void settingsProfileOnDutyCacheCallAndLogout() throws Exception {
        File junk = new File(app.getCacheDir(), "junk");
        // 1536 × 1024 bytes is 1.5 MB in the cache directory, which the settings tab reports as
        // "1.5M"; clearing deletes the file and shows "0M".
        Files.write(junk.toPath(), new byte[1536 * 1024]);
        start("1");
        awaitIm("13800000001");
        tab(R.id.tab_mine);
        await(() -> "王医生".equals(text(SettingFragment.class, R.id.user_name)));
        assertEquals("13800000001", text(SettingFragment.class, R.id.user_phone));
        await(() -> "400-000-0000".equals(text(SettingFragment.class, R.id.phone_num)));

        // The switch image follows the account's on_duty value; each click flips that value in the
        // backend and shows the matching toast.
        await(() -> bg(R.id.status_switch) == R.mipmap.switch_open); // seed: on duty ("0")
        main.findViewById(R.id.status_switch).performClick();
        await(() -> "已下班".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", row("accounts", "uid", "1").get("on_duty").getAsString());
        assertEquals(R.mipmap.switch_close, bg(R.id.status_switch));
        main.findViewById(R.id.status_switch).performClick();
        await(() -> "已上班".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", row("accounts", "uid", "1").get("on_duty").getAsString());

        assertEquals("1.5M", text(SettingFragment.class, R.id.cache));
        main.findViewById(R.id.clear_chcae).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("是否清除缓存", shadowOf(d).getMessage().toString());
        confirm(d);
        assertEquals("0M", text(SettingFragment.class, R.id.cache));
        assertFalse(junk.exists());

        // Calling service asks for confirmation first; the ACTION_CALL intent then dials the
        // number the tab shows.
        main.findViewById(R.id.call_service).performClick();
        confirm((AlertDialog) ShadowAlertDialog.getLatestDialog());
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + text(SettingFragment.class, R.id.phone_num), call.getData().toString());

        // Logout starts the login screen, empties the saved uid and finishes the main screen.
        main.findViewById(R.id.log_out).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SPUtils.get(app, "uid", "").toString());
        assertTrue(main.isFinishing());
    }
}
