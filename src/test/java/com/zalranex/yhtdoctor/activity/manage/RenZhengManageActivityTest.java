/*
 * Checks the certification screen reached from the manage tab's layout4 row. shown asserts that
 * the Intent targets RenZhengManageActivity, opens it and waits until the name is filled in.
 * Account 1's full doctor profile and its four photo slots are checked. Account 6 first registers
 * through ServiceRenzhengActivity2 with only a name and a phone; after that the manage tab passes
 * is_serviceuser "2" and the empty fields read 暂无.
 */
package com.zalranex.yhtdoctor.activity.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalranex.yhtdoctor.MainActivity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.activity.homeService.ServiceRenzhengActivity2;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenZhengManageActivityTest extends ManageRowTest {

    private RenZhengManageActivity shown(Intent i) {
        assertEquals(RenZhengManageActivity.class.getName(), i.getComponent().getClassName());
        RenZhengManageActivity a = open(RenZhengManageActivity.class, i);
        TextView name = a.findViewById(R.id.user_name);
        // The name field stays empty until the profile loads, so the callers' later checks of the
        // other fields see the loaded data.
        await(() -> name.getText().length() > 0);
        return a;
    }

    @Test
    public void doctorsCertification() {
        RenZhengManageActivity a = shown(fromManage("1", R.id.layout4));
        assertTrue(screen(a).contains("王医生\n性别\n男\n出生日期\n1975-6-15\n联系电话\n13800000001\n所在医院\n杭州市第一人民医院\n职称\n心血管内科\n简介\n主治医师"));
        for (int id : new int[]{R.id.id_card_1, R.id.id_card_2, R.id.licence_1, R.id.licence_2})
            assertNotNull(((ImageView) a.findViewById(id)).getDrawable()); // the placeholder while the photo loads
    }

    @Test
    public void serviceUsersRegistration() {
        login("6");
        ServiceRenzhengActivity2 form = open(ServiceRenzhengActivity2.class, new Intent(app, ServiceRenzhengActivity2.class).putExtra("flag", "1"));
        type(form, R.id.user_name, "孙护理");
        type(form, R.id.user_phone, "13900000066");
        form.findViewById(R.id.submit_btn).performClick();
        await(form::isFinishing); // registered: the form opens the main screen and closes
        // The form started MainActivity before finishing.
        assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        // fromManage logs in again and builds a new main screen, so the manage tab reads account 6
        // with its new role.
        Intent i = fromManage("6", R.id.layout4);
        assertEquals("2", i.getStringExtra("is_serviceuser"));
        RenZhengManageActivity a = shown(i);
        assertTrue(screen(a).contains("孙护理\n性别\n出生日期\n联系电话\n13900000066\n所在医院\n暂无\n职称\n暂无\n简介\n暂无\n擅长\n暂无"));
    }
}
