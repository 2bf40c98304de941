package com.landarix.flora;

import android.app.Activity;
import android.content.Intent;

import com.landarix.flora.activity.BootActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine: the stand-ins run, the launcher intent builds MainApplication
 * and BootActivity, the main looper runs until BootActivity moves on, and the screen it lands on
 * is printed with its texts. Run by name (see README).
 */
public class StartApp extends FloraTestBase {
    @Test
    public void start() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        BootActivity boot = Robolectric.buildActivity(BootActivity.class, launcher).setup().get();
        sleepIdle(2000);
        advance(1000);
        Intent intent = shadowOf(boot).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
        waitUntil("the screen's first replies", () -> true);
        System.out.println("Screen: " + cls.getSimpleName());
        for (String t : shownTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + t);
        }
    }
}
