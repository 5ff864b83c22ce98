/*
 * Submits advice from AddAdviceActivity as account 1. It checks the thank-you toast, that the
 * screen closes, and that the backend's feedback table holds the text with uid 1. An empty
 * submission is refused at once with its own toast; the screen stays open and the feedback table
 * does not grow.
 */
package com.zalranex.yhtdoctor.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.zalranex.yhtdoctor.AppTest;
import com.zalranex.yhtdoctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Giving advice from the settings tab. */
public class AddAdviceActivityTest extends AppTest {

    @Test
    public void adviceIsStored() {
        login("1");
        Activity a = Robolectric.buildActivity(AddAdviceActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.content)).setText("希望增加夜间问诊");
        a.findViewById(R.id.up_advice).performClick();
        await(() -> "感谢你的建议，我们会做的更好！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.isFinishing());
        // The row is looked up by its content, so its uid shows which account the backend
        // recorded, which is the logged-in "1".
        assertEquals("1", row("feedback", "content", "希望增加夜间问诊").get("uid").getAsString());
    }

    @Test
    public void emptyAdviceIsRefused() {
        login("1");
        // The size is taken first, so rows already in the table don't affect the check.
        int before = backend.table("feedback").size();
        Activity a = Robolectric.buildActivity(AddAdviceActivity.class).setup().get();
        a.findViewById(R.id.up_advice).performClick();
        // Checked with no wait, so the empty-content refusal is shown before any request is made.
        assertEquals("建议内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(before, backend.table("feedback").size());
    }
}
