/*
 * Drives a cold start with real graphics: builds the splash screen, lets two seconds of
 * main-looper time pass, checks that the next screen started is the login screen, then builds that
 * screen from the same intent, saves a picture of it and prints its name.
 */
package synergy.com.syn.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import synergy.com.syn.driver.ACTIVITY.LoginActivity;
import synergy.com.syn.driver.ACTIVITY.Splash_Activity;

/** The app's start, as README's start command runs it: launch, settle, print and picture the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTestSupport {

    @Test
    public void startWithNoSavedLoginReachesLoginScreen() throws Exception {
        Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        // The main looper does not run on its own here, so splash work posted with a delay of up
        // to two seconds runs only inside this call; without it no next intent would be recorded
        // yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Passing the captured intent gives LoginActivity whatever extras the splash put on it.
        Activity screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        screenshot(screen.getWindow().getDecorView(), "start-screen");
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + " (picture: target/start-screen.png)");
    }
}
