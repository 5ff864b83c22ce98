/*
 * Runs the splash screen until it starts the next screen, then builds that screen from the intent,
 * prints its visible texts and saves a PNG of it. It checks that this screen is the login screen.
 * A second test taps login with no phone number entered and checks the refusal toast.
 */
package com.zalranex.yhtdoctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zalranex.yhtdoctor.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

/** The README start: launches the app as the launcher does and shows the screen it lands on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(WeclcomeActivity.class).setup().get();
        // Moving the looper's clock 1500 ms ahead lets the splash's delayed start run; with less
        // time, getNextStartedActivity can return null and the next line then throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The screen is built from the class the intent names, with that intent, so the test
        // follows the route the splash takes rather than assuming it.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName() + "\n" + texts(root));
        // After setup the decor view is laid out, so its width and height are nonzero; native
        // graphics mode makes draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(LoginActivity.class, screen.getClass());
    }

    @Test
    public void loginRefusesEmptyPhone() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No phone has been typed, so the click reaches the empty-input check.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
    }
}
