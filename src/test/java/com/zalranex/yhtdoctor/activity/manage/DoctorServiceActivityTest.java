/*
 * Opens the doctor's service list from the manage tab's layout1 row for account 1. It checks the
 * three services with their price and open state, then the right button's confirmation dialog,
 * whose positive button starts an ACTION_CALL to the customer-service number. CALL_PHONE is
 * granted up front so the call path runs with that permission held.
 */
package com.zalranex.yhtdoctor.activity.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.zalranex.yhtdoctor.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoctorServiceActivityTest extends ManageRowTest {

    @Test
    public void servicesAndCallToOpen() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        DoctorServiceActivity a = open(DoctorServiceActivity.class, fromManage("1", R.id.layout1));
        ListView list = a.findViewById(R.id.listview);
        await(() -> list.getCount() == 3);
        // Matching one joined run checks the order as well as the values: online and phone
        // consultation are open, the home visit is not.
        assertTrue(screen(a).contains("在线问诊\n￥30.00\n已开通\n电话咨询\n￥50.00\n已开通\n上门诊疗\n￥200.00\n未开通"));

        a.findViewById(R.id.right_button).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("是否拨打客服联系开通", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work, so anything the dialog button posted has finished before
        // the started Intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
    }
}
