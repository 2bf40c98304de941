package com.landarix.flora;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;

import com.landarix.flora.activity.DeviceConfigActivity;
import com.landarix.flora.activity.FloraDetailActivity;
import com.landarix.flora.activity.IdentifyResultActivity;
import com.landarix.flora.activity.PictureActivity;
import com.landarix.flora.activity.ProtocolActivity;
import com.landarix.flora.activity.UsageActivity;
import com.landarix.flora.bean.FloraBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: screens no menu opens, started as their intents would start them. */
public class OtherScreensTest extends FloraTestBase {

    /**
     * Every test here runs with a stored account, so storeAccount runs before each one.
     */
    @Before
    public void login() throws Exception {
        storeAccount();
    }

    @Test
    public void deviceConfigHandsTheWifiToTheDeviceAndOpensTheUsage() {
        DeviceConfigActivity a = Robolectric.buildActivity(DeviceConfigActivity.class).setup().get();
        a.findViewById(R.id.wifiView).performClick();
        assertEquals(a.getString(R.string.device_dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Set before the positive button is pressed, so the submission goes to the address that
        // gets no reply and ends in the hotspot hint toast.
        System.setProperty("flora.device", "127.0.0.2");
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        waitUntil("the hotspot hint", () -> "请在手机设置中连接设备Wi-Fi热点".equals(toast()));
        // The failed attempt must leave no Wi-Fi settings recorded on the device.
        assertNull(device.wifiSetting);

        System.setProperty("flora.device", "127.0.0.1");
        a.findViewById(R.id.wifiView).performClick();
        // The dialog is fetched again after the second click instead of reusing the first one, and
        // the two fields are filled in it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText("HomeNet");
        ((EditText) dialog.findViewById(R.id.etPassword)).setText("homepass");
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        waitUntil("the device's answer", () -> "设备配置成功\n你可以立即体验花小白啦！".equals(toast()));
        // wifiSetting holds the network name at index 0 and the password at index 1.
        assertEquals("HomeNet", device.wifiSetting[0]);
        assertEquals("homepass", device.wifiSetting[1]);
        a.findViewById(R.id.usageView).performClick();
        // After a successful configuration, the usage entry must start UsageActivity.
        assertEquals(UsageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void floraDetailShowsThePlantsFields() throws Exception {
        FloraBean flora = new FloraBean();
        // Entry 2 of the service's floras array is parsed into a FloraBean, the type the detail
        // screen reads from its extras.
        flora.parse(service.data().getJSONArray("floras").getJSONObject(2));
        Bundle b = new Bundle();
        // The detail screen reads the plant from the "data" extra as a Serializable.
        b.putSerializable("data", flora);
        FloraDetailActivity a = Robolectric.buildActivity(FloraDetailActivity.class, new Intent().putExtras(b)).setup().get();
        assertEquals("君子兰", text(a, R.id.tvName));
        // The whisper field shows a label prefix before its value, while the fertiliser text must
        // equal getShifei unchanged.
        assertEquals("花语:高贵", text(a, R.id.tvWhisper));
        assertEquals(flora.getShifei(), text(a, R.id.tvManure));
        assertEquals("clivia", text(a, R.id.tb_lname));
        assertEquals("石蒜科", text(a, R.id.tb_ke));
        assertEquals("15℃", text(a, R.id.tb_stemp));
    }

    /**
     * Puts the picture path in the "data" extra and runs the identify screen through setup.
     */
    private static IdentifyResultActivity identify(String path) {
        return Robolectric.buildActivity(IdentifyResultActivity.class, new Intent().putExtra("data", path)).setup().get();
    }

    @Test
    public void identifyUploadsThePictureAndShowsThePlant() throws Exception {
        File picture = new File(app.getCacheDir(), "pothos.png");
        // The launcher icon serves as the picture to upload; Files.copy throws if pothos.png
        // already exists in the cache dir.
        Files.copy(new File("src/main/res/drawable/ic_launcher.png").toPath(), picture.toPath());
        IdentifyResultActivity a = identify(picture.getPath());
        // The plant name only appears after the upload is answered, so the test polls for it.
        waitUntil("the identification", () -> "绿萝".equals(text(a, R.id.tvName)));
        assertEquals("喜散射光，耐阴，适合室内摆放。", text(a, R.id.tvDesc));
    }

    @Test
    public void identifyWithAMissingFileCloses() {
        // none.jpg is never created, so the screen has no file to send.
        IdentifyResultActivity a = identify(new File(app.getCacheDir(), "none.jpg").getPath());
        // With nothing to upload, the screen must finish itself and show the cancellation toast.
        waitUntil("the cancellation", a::isFinishing);
        assertEquals("已取消识图操作！", toast());
    }

    @Test
    public void pictureOpensTheCameraOrTheAlbum() {
        // With a camera reported, type 0 must add the camera fragment under the tag
        // "tusdk_camera".
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        PictureActivity camera = Robolectric.buildActivity(PictureActivity.class, new Intent().putExtra("type", 0)).setup().get();
        assertNotNull(camera.getSupportFragmentManager().findFragmentByTag("tusdk_camera"));
        // Type 1 must start an ACTION_PICK intent for the album and add no camera fragment.
        PictureActivity album = Robolectric.buildActivity(PictureActivity.class, new Intent().putExtra("type", 1)).setup().get();
        Intent pick = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertNull(album.getSupportFragmentManager().findFragmentByTag("tusdk_camera"));
    }

    @Test
    public void cameraWithoutACameraShowsTheAlert() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        // This intent has no "type" extra; with the camera feature off, the screen must show an
        // alert and add no camera fragment.
        PictureActivity camera = Robolectric.buildActivity(PictureActivity.class).setup().get();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(camera.getSupportFragmentManager().findFragmentByTag("tusdk_camera"));
    }

    @Test
    public void protocolLoadsTheBundledPage() throws Exception {
        ProtocolActivity a = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        // The URL is trimmed before it is compared, so whitespace around it does not fail the
        // check.
        String url = shadowOf((WebView) a.findViewById(R.id.protocolView)).getLastLoadedUrl().trim();
        assertEquals("file:///android_asset/protocol.html", url);
        // Also checks that the asset exists and, read as UTF-8, contains the agreement title.
        assertTrue(new String(app.getAssets().open("protocol.html").readAllBytes(), "UTF-8").contains("用户协议"));
    }
}
