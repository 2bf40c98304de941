package com.landarix.flora;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landarix.flora.bean.UserInfoBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.DeviceStandIn;
import standin.ServiceStandIn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the service and device stand-ins in-process, points flora.server and flora.device at them
 * and gives every test fresh stand-in data and a logged-out app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FloraTestBase {
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "flora2024";
    public static final String AB = "AB17120000001";
    public static final String AD = "AD17120000002";
    public static final String AC = "AC17120000003";

    protected static ServiceStandIn service;
    protected static DeviceStandIn device;
    protected Application app;

    @BeforeClass
    public static void startStandIns() throws Exception {
        if (service == null) {
            service = ServiceStandIn.start();
            device = DeviceStandIn.start();
        }
    }

    @Before
    public void freshState() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.setProperty("flora.server", service.baseUrl());
        System.setProperty("flora.device", "127.0.0.1");
        service.reset();
        device.reset();
        clearStatic("com.landarix.flora.bean.UserInfoBean", "userInfoBean", "sp");
        clearStatic("com.landarix.flora.fragment.FloraFragment", "timestamp");
        clearStatic("com.landarix.flora.fragment.MPDataChartFragment", "timestamp");
        clearStatic("com.landarix.flora.fragment.SettingFragment", "settingSN");
        clearStatic("com.landarix.flora.activity.SearchDetailActivity", "timestamp");
        clearStatic("com.landarix.flora.activity.SearchNomalDetailActivity", "timestamp");
    }

    private static void clearStatic(String className, String... fields) throws Exception {
        for (String name : fields) {
            Field f = Class.forName(className).getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** A field of a screen or page that no view shows, such as its running countdown task. */
    public static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Logs the sample account in at the service and stores it as LoginActivity does. */
    protected String storeAccount() throws Exception {
        return storeAccount(PHONE);
    }

    protected String storeAccount(String phone) throws Exception {
        URL url = new URL(service.baseUrl() + "/service/login?phone=" + phone + "&password=" + PASSWORD);
        try (InputStream in = url.openStream()) {
            JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            UserInfoBean bean = UserInfoBean.getInstance(app);
            bean.parse(reply.getJSONObject("result"));
            UserInfoBean.getSp(app).saveAccount(bean);
            return bean.getToken();
        }
    }

    /** The service stand-in's live record of the device with this serial. */
    public static JSONObject device(String sn) throws Exception {
        JSONArray devices = service.data().getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            if (devices.getJSONObject(i).getString("sn").equals(sn)) {
                return devices.getJSONObject(i);
            }
        }
        throw new AssertionError(sn);
    }

    /** Runs the main looper (without moving its clock) until the condition holds, 10 s at most. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper for a while of real time, for replies that may or may not come. */
    public static void sleepIdle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            waitUntil("the main looper", () -> true);
        }
    }

    /** Presses a button of the newest alert dialog and runs what it starts. */
    public static AlertDialog pressDialog(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog shown", dialog);
        dialog.getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
        return dialog;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void advance(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The screen that from started last, built as the system would from its intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The texts of the shown text views under root, in layout order. */
    public static List<String> shownTexts(View root) {
        List<String> out = new ArrayList<>();
        if (!root.isShown()) {
            return out;
        }
        if (root instanceof TextView) {
            TextView tv = (TextView) root;
            CharSequence t = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(shownTexts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }
}
