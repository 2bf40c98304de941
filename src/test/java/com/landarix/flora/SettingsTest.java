/*
 * Checks the settings tab of MainActivity: which screen each menu entry starts, the update check
 * with a refused or missing download, logout and token ending, feedback, and the usage guide
 * layouts. openSettings builds MainActivity, switches to the settings tab and waits until the
 * logout button is shown, so later clicks hit visible entries. Menu entries with a choice open a
 * list dialog, and the test picks an item by its index. The service data is changed between steps,
 * so some checks depend on the order of the preceding calls.
 */
package com.landarix.flora;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.landarix.flora.activity.EsptouchActivity;
import com.landarix.flora.activity.FeedbackActivity;
import com.landarix.flora.activity.FloraLogActivity;
import com.landarix.flora.activity.LoginActivity;
import com.landarix.flora.activity.MainActivity;
import com.landarix.flora.activity.UsageAIBoxActivity;
import com.landarix.flora.activity.UsageActivity;
import com.landarix.flora.activity.WiFiActivity;
import com.landarix.flora.bean.HttpResultBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15, 18 and 19: the settings menu, update check, logout, feedback and usage guides. */
public class SettingsTest extends FloraTestBase {
    /**
     * Kept from login so the logout test can ask the service about this exact token.
     */
    private String token;

    @Before
    public void login() throws Exception {
        token = storeAccount();
    }

    private MainActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabSetting).performClick();
        // The settings page is ready once its logout button is shown.
        waitUntil("the settings", () -> main.findViewById(R.id.btnLogout).isShown());
        return main;
    }

    private static String startedClass(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachMenuEntryOpensItsScreen() {
        MainActivity main = openSettings();
        main.findViewById(R.id.deviceView).performClick();
        // The device entry opens a list: item 0 starts WiFiActivity for a result, and item 1
        // starts EsptouchActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(WiFiActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        main.findViewById(R.id.deviceView).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(EsptouchActivity.class.getName(), startedClass(main));
        main.findViewById(R.id.logView).performClick();
        assertEquals(FloraLogActivity.class.getName(), startedClass(main));
        main.findViewById(R.id.userGuideView).performClick();
        // The guide entry opens a list: item 0 starts UsageActivity, and item 1 starts
        // UsageAIBoxActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(UsageActivity.class.getName(), startedClass(main));
        main.findViewById(R.id.userGuideView).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(UsageAIBoxActivity.class.getName(), startedClass(main));
        main.findViewById(R.id.feedbackView).performClick();
        assertEquals(FeedbackActivity.class.getName(), startedClass(main));
        main.findViewById(R.id.webView).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        // The web entry hands an http URL to another app through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http", web.getData().getScheme());
    }

    @Test
    public void updateCheckShowsTheDialogAndTheDownloadIsRefused() {
        // Mounted external storage lets the download reach the service, which then refuses it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = openSettings();
        main.findViewById(R.id.updateView).performClick();
        waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "版本更新".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // The dialog message must name both the current version and the new one.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1.0.0"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1.1.0"));
        // The positive button starts the download, which the service refuses.
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        waitUntil("the refused download", () -> main.getString(R.string.xiazaishibai).equals(toast()));

        // A package missing on the server closes the progress too.
        service.data().remove("download");
        // The same check runs again after the download entry was removed from the service data.
        main.findViewById(R.id.updateView).performClick();
        waitUntil("the update dialog again", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        waitUntil("the failed download", () -> main.getString(R.string.huoquxinxishibai).equals(toast()));
        // After the failure, no progress dialog may still be showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
    }

    @Test
    public void logoutReturnsToLoginAndEndsTheToken() throws Exception {
        MainActivity main = openSettings();
        main.findViewById(R.id.btnLogout).performClick();
        waitUntil("the logout", main::isFinishing);
        // Logging out must lead to LoginActivity.
        next(main, LoginActivity.class);
        // The old token is sent to the service's token endpoint, and the reply must be a failure.
        try (InputStream in = new URL(service.baseUrl() + "/service/auth/token?token=" + token).openStream()) {
            assertFalse(new HttpResultBean(new String(in.readAllBytes(), StandardCharsets.UTF_8)).isSuccess());
        }
    }

    private FeedbackActivity feedback(String content) {
        // Types the content and submits it, returning without waiting for a reply.
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.etContent)).setText(content);
        a.findViewById(R.id.btnSubmit).performClick();
        return a;
    }

    @Test
    public void feedbackReachesTheServiceAndCloses() throws Exception {
        FeedbackActivity a = feedback("浇水提醒很有用");
        waitUntil("the feedback", a::isFinishing);
        // The text must land in the first account's feedback array.
        assertEquals("浇水提醒很有用", service.data().getJSONArray("accounts").getJSONObject(0).getJSONArray("feedback").getString(0));
    }

    @Test
    public void blankFeedbackSendsNothing() throws Exception {
        // Content of spaces only must be refused before any request is sent.
        FeedbackActivity a = feedback("   ");
        sleepIdle(300);
        assertFalse(a.isFinishing());
        // The feedback array must stay empty.
        assertEquals(0, service.data().getJSONArray("accounts").getJSONObject(0).getJSONArray("feedback").length());
    }

    /**
     * Each image must span the screen width, with its height scaled by the same factor. For
     * example, at 320 px width with 160 by 90, the height is 320 * 160 / 90 = 568 after integer
     * division.
     */
    private static void assertGuide(ViewGroup images, int count, int imageHeight, int imageWidth) {
        DisplayMetrics dm = images.getResources().getDisplayMetrics();
        assertEquals(count, images.getChildCount());
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) images.getChildAt(i).getLayoutParams();
            assertEquals(dm.widthPixels, lp.width);
            assertEquals(imageHeight * dm.widthPixels / imageWidth, lp.height);
        }
    }

    @Test
    public void usageGuidesShowOneImagePerEntryAtScreenWidth() {
        UsageActivity usage = Robolectric.buildActivity(UsageActivity.class).setup().get();
        // Density is truncated to an int and multiplies both dimensions, so only their ratio
        // changes the expected height.
        int density = (int) usage.getResources().getDisplayMetrics().density;
        // The usage guide has 3 images in a 160:90 shape, and the AI box guide has 2 in a 120:90
        // shape.
        assertGuide((ViewGroup) usage.findViewById(R.id.usageView), 3, 160 * density, 90 * density);
        UsageAIBoxActivity box = Robolectric.buildActivity(UsageAIBoxActivity.class).setup().get();
        assertGuide((ViewGroup) box.findViewById(R.id.usageViewAIBox), 2, 120 * density, 90 * density);
    }
}
