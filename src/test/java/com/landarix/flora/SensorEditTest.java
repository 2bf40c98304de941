/*
 * Drives the sensor editor SenseUpdateActivity, the plant picker FloraSelectActivity and the
 * controller settings screen, then checks that each change reaches the service data. Screens are
 * chained by hand: the intent started for a result is read from the shadow, the other screen runs
 * on its own, and its result is fed back with receiveResult. sensor101 reads the first sensor of
 * device AB straight from the service data on each call, so it shows what a save stored. The photo
 * tests grant camera and storage permissions, go through the camera and then the crop request, and
 * write the cropped file themselves before they deliver the crop result.
 */
package com.landarix.flora;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landarix.flora.activity.FloraSelectActivity;
import com.landarix.flora.activity.SearchDetailActivity;
import com.landarix.flora.activity.SenseSettingUpdateActivity;
import com.landarix.flora.activity.SenseUpdateActivity;
import com.landarix.flora.bean.FloraBean;
import com.landarix.flora.util.SenseDataUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 to 9: editing a sensor, the plant picker and the controller settings. */
public class SensorEditTest extends FloraTestBase {

    @Before
    public void login() throws Exception {
        // Every screen here needs a logged-in account.
        storeAccount();
    }

    private static JSONObject sensor101() throws Exception {
        // Read fresh on each call, so after a save it returns the stored sensor, not a cached
        // copy.
        return device(AB).getJSONArray("sensors").getJSONObject(0);
    }

    private SenseUpdateActivity openEdit() throws Exception {
        Bundle b = new Bundle();
        // The sensor JSON is rebuilt from its string form, so the bean comes from a separate
        // JSONObject rather than the one held in the service data.
        b.putSerializable("senseData", SenseDataUtil.convertJsonObject2DataBean(new JSONObject(sensor101().toString())));
        return Robolectric.buildActivity(SenseUpdateActivity.class, new Intent().putExtras(b)).setup().get();
    }

    private static FloraSelectActivity openPicker() {
        FloraSelectActivity picker = Robolectric.buildActivity(FloraSelectActivity.class).setup().get();
        // The picker is only used once its first page of 10 plants has loaded.
        waitUntil("the first page", () -> rows(picker) == 10);
        return picker;
    }

    private static ListView list(FloraSelectActivity picker) {
        // PullToRefreshListView wraps an ordinary ListView, which holds the rows and receives the
        // item clicks.
        return ((PullToRefreshListView) picker.findViewById(R.id.pullToRefreshView)).getRefreshableView();
    }

    private static int rows(FloraSelectActivity picker) {
        // The ListView wraps its adapter in a HeaderViewListAdapter, so the wrapped adapter's
        // count is the number of plants, without header or footer rows.
        return ((HeaderViewListAdapter) list(picker).getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void renamePlantAndHumidityReachTheServiceOnSave() throws Exception {
        SenseUpdateActivity edit = openEdit();
        ((EditText) edit.findViewById(R.id.sense_name)).setText("阳台绿萝");
        ((EditText) edit.findViewById(R.id.w_interval)).setText("45");
        edit.findViewById(R.id.chose_flora_btn).performClick();
        // The intent started for a result is kept so the picker's result can be delivered against
        // it.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(FloraSelectActivity.class.getName(), pick.getComponent().getClassName());

        FloraSelectActivity picker = openPicker();
        // Position 0 is the header row, as the searches below also show, so position 3 is the
        // third plant, entry 2 of floras.
        list(picker).performItemClick(null, 3, 3);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result intent is handed to the edit screen as if the picker had returned
        // it.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("君子兰", text(edit, R.id.latin_name));

        // tvRight is the save action, which sends the edits to the service.
        edit.findViewById(R.id.tvRight).performClick();
        waitUntil("the update", () -> "成功更新传感器信息".equals(toast()));
        JSONObject stored = sensor101();
        assertEquals("阳台绿萝", stored.getString("name"));
        assertEquals(3, stored.getInt("floraId"));
        assertEquals("君子兰", stored.getString("floraName"));
        // The humidity typed into w_interval is stored as wWetness.
        assertEquals(45, stored.getInt("wWetness"));
    }

    @Test
    public void photoPickerAsksForTheCameraFirst() throws Exception {
        SenseUpdateActivity edit = openEdit();
        edit.findViewById(R.id.flora_img_btn).performClick();
        // Without granted permissions, the photo button must only request CAMERA and open no
        // popup.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(edit).getLastRequestedPermission().requestedPermissions));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Takes a photo on the edit screen and gives back the crop request that follows. */
    private Intent takePhoto(SenseUpdateActivity edit) {
        edit.findViewById(R.id.flora_img_btn).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // The popup's photo button starts the camera for a result.
        popup.findViewById(R.id.btnPhoto).performClick();
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera returns OK with no data, and the screen answers by starting a crop request.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        return crop;
    }

    @Test
    public void croppedPhotoIsUploaded() throws Exception {
        // With both permissions granted, the photo button opens the popup instead of asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SenseUpdateActivity edit = openEdit();
        Intent crop = takePhoto(edit);
        // The crop request names its output file in EXTRA_OUTPUT, and the test writes the launcher
        // image there as the cropped photo.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        byte[] picture = Files.readAllBytes(new File("src/main/res/drawable/ic_launcher.png").toPath());
        Files.write(cropped.toPath(), picture);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
        edit.findViewById(R.id.chose_flora_btn).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        FloraBean flora = new FloraBean();
        flora.parse(service.data().getJSONArray("floras").getJSONObject(2));
        // The plant is returned directly as a FloraBean in "data", with no picker started.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", flora));
        // Handling the plant result must not start another activity for a result.
        assertNull(shadowOf(edit).getNextStartedActivityForResult());

        edit.findViewById(R.id.tvRight).performClick();
        // Polls the stored sensor until its photo is an http URL; a JSON error from a missing
        // photo field counts as not yet.
        waitUntil("the photo upload", () -> {
            try {
                return sensor101().getString("photo").startsWith("http:");
            } catch (Exception e) {
                return false;
            }
        });
        // The uploaded file, fetched back from its URL, must hold exactly the bytes written as the
        // cropped photo.
        try (InputStream in = new URL(sensor101().getString("photo")).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
    }

    @Test
    public void cancelledCropSendsNoPhoto() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SenseUpdateActivity edit = openEdit();
        // The crop is cancelled, so no cropped photo is returned.
        shadowOf(edit).receiveResult(takePhoto(edit), Activity.RESULT_CANCELED, null);
        edit.findViewById(R.id.tvRight).performClick();
        waitUntil("the update", () -> "成功更新传感器信息".equals(toast()));
        // Leaves time for any photo upload to fail before checking that none was reported.
        sleepIdle(200);
        assertFalse(ShadowToast.showedToast("更新植物图片失败"));
    }

    @Test
    public void saveThatCannotReachTheServiceIsReported() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SenseUpdateActivity edit = openEdit();
        Intent crop = takePhoto(edit);
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The content is irrelevant here, since both requests are expected to fail.
        Files.write(cropped.toPath(), new byte[]{1, 2, 3});
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
        // Set after the crop but before saving, so both the sensor update and the photo upload go
        // to an unreachable address and each reports its own failure.
        System.setProperty("flora.server", "http://127.0.0.1:1");
        edit.findViewById(R.id.tvRight).performClick();
        waitUntil("both failures", () -> ShadowToast.showedToast("更新传感器信息失败")
                && ShadowToast.showedToast("更新植物图片失败"));
    }

    @Test
    public void pickerPagesSearchesRefreshesAndReturnsThePlant() throws Exception {
        FloraSelectActivity picker = openPicker();
        // Reaching the last row loads the next page; the total of 12 means the second page holds 2
        // plants.
        picker.onLastItemVisible();
        waitUntil("the second page", () -> rows(picker) == 12);
        // Another load after the last page must add no rows.
        picker.onLastItemVisible();
        sleepIdle(200);
        assertEquals(12, rows(picker));

        FloraSelectActivity searching = picker;
        ((EditText) searching.findViewById(R.id.category_et)).setText("吊");
        // category_c runs the name search typed in category_et.
        searching.findViewById(R.id.category_c).performClick();
        waitUntil("the filtered list", () -> rows(searching) == 1);
        list(searching).performItemClick(null, 1, 1);
        // The picker returns the chosen FloraBean in the "data" extra.
        FloraBean chosen = (FloraBean) shadowOf(searching).getResultIntent().getSerializableExtra("data");
        assertEquals("吊兰", chosen.getName());

        // A refresh must bring back the first page of 10 plants.
        searching.onRefresh(null);
        waitUntil("the refreshed list", () -> rows(searching) == 10);

        // Paging after a search keeps its name filter.
        service.data().put("pageSize", 1);
        ((EditText) searching.findViewById(R.id.category_et)).setText("兰");
        // With pageSize 1, each page holds one match, so the second match only appears after
        // another page is loaded.
        searching.findViewById(R.id.category_c).performClick();
        waitUntil("the first match", () -> rows(searching) == 1);
        searching.onLastItemVisible();
        waitUntil("the second match", () -> rows(searching) == 2);
        // getItem(2) is the second plant, because position 0 is the header.
        assertEquals("君子兰", ((FloraBean) list(searching).getAdapter().getItem(2)).getName());
    }

    @Test
    public void controllerSettingsAreStoredAndReadBack() throws Exception {
        Bundle b = new Bundle();
        // This JSONObject belongs to the service data, so after the save it shows what the service
        // stored.
        JSONObject setting = device(AD).getJSONObject("setting");
        b.putSerializable("sn", AD);
        // The screen reads controller1 to controller4 and state1 to state4 as separate extras.
        for (int i = 1; i <= 4; i++) {
            b.putSerializable("controller" + i, setting.getString("controller" + i));
            b.putSerializable("state" + i, setting.getInt("state" + i));
        }
        SenseSettingUpdateActivity edit = Robolectric.buildActivity(SenseSettingUpdateActivity.class, new Intent().putExtras(b)).setup().get();
        ((EditText) edit.findViewById(R.id.et_ad_setting1)).setText("主水泵");
        ((EditText) edit.findViewById(R.id.et_ad_t_setting2)).setText("1");
        // Saving finishes the screen at once, while the result toast arrives later.
        edit.findViewById(R.id.tvRight).performClick();
        assertTrue(edit.isFinishing());
        waitUntil("the update", () -> "成功更新控制器信息".equals(toast()));
        assertEquals("主水泵", setting.getString("controller1"));

        Bundle sn = new Bundle();
        sn.putSerializable("sn", AD);
        SearchDetailActivity detail = Robolectric.buildActivity(SearchDetailActivity.class, new Intent().putExtras(sn)).setup().get();
        // The detail screen must show the running status for controller 2 after its state field
        // was set to 1.
        waitUntil("the states", () -> "(运行中)".equals(text(detail, R.id.asd_tv_ad_status_2)));

        System.setProperty("flora.server", "http://127.0.0.1:1");
        // The screen is rebuilt from the same extras; only the failure toast from the unreachable
        // service is checked.
        edit = Robolectric.buildActivity(SenseSettingUpdateActivity.class, new Intent().putExtras(b)).setup().get();
        edit.findViewById(R.id.tvRight).performClick();
        waitUntil("the failure", () -> "更新控制器信息失败".equals(toast()));
    }
}
