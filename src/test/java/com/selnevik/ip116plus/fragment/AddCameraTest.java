package com.selnevik.ip116plus.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.godrej.eagleiproplus.AppTestBase;
import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.ip116plus.IP116sNetConfActivity;
import com.selnevik.ip116plus.activity.P70ApWifiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import cloudstub.CloudStub;
import cloudstub.mqtt.MqttSide;
import cloudstub.mqtt.StandInCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The add-camera wizard, from a real login, with the stand-in camera in hotspot setup. */
public class AddCameraTest extends AppTestBase {

    private static final String USER = "new@b.com";

    /**
     * MainActivity from the latest openWizard call, kept so its shadow can be read after the
     * wizard starts.
     */
    private MainActivity main;
    /**
     * Set only by openWizard; page, click, back, text, joinWifi and toNetworkPage all dereference
     * it.
     */
    private ActivityController<P70ApWifiActivity> wizard;

    /** Logs in through LoginActivity, opens MainActivity and the wizard from the drawer. */
    private P70ApWifiActivity openWizard() {
        CloudStub.addAccount(USER, "secret1");
        main = Robolectric.buildActivity(MainActivity.class, signIn(USER, "secret1")).setup().get();
        // The drawer button starts the wizard with an intent that the shadow records instead of
        // launching.
        main.findViewById(R.id.ip116_addcmera_Rbtn).performClick();
        // Peeking does not consume the intent, so the getNextStartedActivity call below still
        // returns it.
        waitUntil("wizard", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(P70ApWifiActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume, so the wizard's first page and its views exist
        // before the helpers look them up.
        wizard = Robolectric.buildActivity(P70ApWifiActivity.class, next).setup();
        return wizard.get();
    }

    /**
     * Returns null while no fragment sits in the content container.
     */
    private Fragment page() {
        return wizard.get().getSupportFragmentManager().findFragmentById(R.id.ip116s_ap_wifi_content);
    }

    private void click(int id) {
        View view = wizard.get().findViewById(id);
        // A wrong or hidden-page id fails here as an assertion rather than as a
        // NullPointerException on the click.
        assertNotNull(view);
        view.performClick();
        waitUntil("idle", () -> true);
    }

    /** The BACK key, as the wizard takes it (onKeyDown). */
    private void back() {
        // Only ACTION_DOWN is sent; no ACTION_UP follows.
        wizard.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil("idle", () -> true);
    }

    private String text(int id) {
        return ((TextView) wizard.get().findViewById(id)).getText().toString();
    }

    /** The phone's Wi-Fi joined to ssid (or to nothing). */
    private void joinWifi(String ssid) {
        // The Wi-Fi state is set on the WifiManager reached through MainActivity's static context.
        Context ctx = MainActivity.context;
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Callers pass the SSID wrapped in double quotes, the way WifiInfo reports named networks.
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        // The same connected Wi-Fi network is set on the ConnectivityManager of each of the three
        // contexts, so whichever context the wizard asks reports Wi-Fi connected.
        for (Context c : new Context[]{ctx, wizard.get(), RuntimeEnvironment.getApplication()}) {
            shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                            0, true, NetworkInfo.State.CONNECTED));
        }
    }

    /** Guide page 3, joined to the camera's hotspot through the system settings, camera's list asked. */
    private void toNetworkPage() {
        // next moves page 1 to 2, next_btn2 moves 2 to 3, and next on page 3 opens the system
        // settings, as the assertion below checks.
        click(R.id.ip116s_next_btn);
        click(R.id.ip116s_next_btn2);
        click(R.id.ip116s_next_btn);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(wizard.get()).getNextStartedActivity().getAction());
        joinWifi("\"WiFi Cam 1A\"");
        // Stopping and restarting stands in for the user coming back from settings, so the
        // wizard's restart and resume code sees the hotspot joined.
        wizard.pause().stop().restart().start().resume();
        waitUntil("joined", () -> wizard.get().findViewById(R.id.ip116_ap_connecting_pbar).getVisibility() == View.GONE
                && wizard.get().findViewById(R.id.ip116s_next_btn).getVisibility() == View.VISIBLE);
        // The camera's list may come in before the main thread runs again; the list page must hear it.
        wizard.get().findViewById(R.id.ip116s_next_btn).performClick();
        String camera = MqttSide.setupCameraId();
        // Polls at most 200 times with 50 ms parks, about 10 s; the loop does not fail by itself,
        // so a camera that never arrives shows up as a failed assertion further on.
        for (int i = 0; i < 200 && !camera.equals(Meltazo.mApp.getCache().getIP116DeviceId()); i++)
            LockSupport.parkNanos(50_000_000L);
        waitUntil("idle", () -> true);
        assertTrue(page() instanceof IP116sAPGetWiFiFragment);
        // Tapping the network field asks for the list; the loop then waits for more than one row
        // because the list also has an Others entry.
        click(R.id.ip116s_process_set_wifi_tv);
        ListView list = (ListView) wizard.get().findViewById(R.id.ip116s_wifilist_lv);
        waitUntil("camera's networks", () -> list.getVisibility() == View.VISIBLE && list.getCount() > 1);
    }

    private void sendConnectivityChange() {
        // The same broadcast the system sends on a network change; the tests use it to stand for
        // the phone being back on its home network.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void guidePagesAndBack() {
        // Page 2's back button and the BACK key each step one page back; BACK finishes the
        // activity only from page 1.
        P70ApWifiActivity ap = openWizard();
        assertEquals(getString(R.string.ip116_process_step1), text(R.id.ip116s_process_tv));
        click(R.id.ip116s_next_btn);
        assertEquals(getString(R.string.ip116_process_step2), text(R.id.ip116s_process_tv));
        assertEquals(View.VISIBLE, ap.findViewById(R.id.ip116_process_ly2).getVisibility());
        click(R.id.ip116s_back_btn);
        assertEquals(getString(R.string.ip116_process_step1), text(R.id.ip116s_process_tv));
        click(R.id.ip116s_next_btn);
        click(R.id.ip116s_next_btn2);
        assertEquals(getString(R.string.ip116_process_step3), text(R.id.ip116s_process_tv));
        back();
        assertEquals(getString(R.string.ip116_process_step2), text(R.id.ip116s_process_tv));
        back();
        assertEquals(getString(R.string.ip116_process_step1), text(R.id.ip116s_process_tv));
        assertFalse(ap.isFinishing());
        back();
        assertTrue(ap.isFinishing());
    }

    @Test
    public void addsCameraOnListedNetwork() {
        openWizard();
        String id = MqttSide.setupCameraId();
        toNetworkPage();
        ListView list = (ListView) wizard.get().findViewById(R.id.ip116s_wifilist_lv);
        assertEquals(id, Meltazo.mApp.getCache().getIP116DeviceId());
        // Expected first five rows, with the Others entry last.
        String[] order = {"HomeNet", "Office-5G", "Neighbour", "Guest", "Others"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], ((com.selnevik.ip116plus.IP116sSSIDInfoSeri) list.getItemAtPosition(i)).getWifiSsid());
        }
        // Position 1 is Office-5G, which becomes the chosen network's text.
        list.performItemClick(null, 1, 1);
        assertEquals("Office-5G", text(R.id.ip116s_process_set_wifi_tv));
        EditText pwd = (EditText) wizard.get().findViewById(R.id.ip116s_process_set_pwd_et);
        pwd.setText("office-pass");
        // The eye button switches the password field to a visible-password input type.
        click(R.id.ip116_ap_pwd_eye_imgbtn);
        assertEquals(android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        click(R.id.ip116s_next_btn);
        waitUntil("camera joined", () -> !id.equals(MqttSide.setupCameraId()));
        // The camera got the listed network's name and WPA as its security mode.
        assertEquals("Office-5G", MqttSide.camera(id).get("ssid"));
        assertEquals("WPA", MqttSide.camera(id).get("auth_mode"));
        sendConnectivityChange();
        // Advances the main looper by 1.1 s while the camera is being registered.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS); // the camera is being registered
        // the user leaves the app before the camera comes online, and comes back
        wizard.pause().stop().saveInstanceState(new Bundle());
        waitUntil("camera online", () -> Meltazo.AccountManager.getAccount(id) != null
                && Meltazo.AccountManager.getAccount(id).getOnline() == 1);
        runFor(1000);
        // Back in the foreground after the camera came online while stopped, the wizard must still
        // reach the success page.
        wizard.restart().start().resume();
        waitUntil("success page", () -> page() instanceof IP116sAPSuccessfullyFragment);
        assertEquals(0, Meltazo.AccountManager.getAccount(id).getAuth());
        assertEquals(id, text(R.id.ap_success_id_tv));
        // Expects "key_" plus the id's last four characters; for an id ending in "0042" that is
        // "key_0042".
        assertEquals("key_1000".replace("1000", id.substring(id.length() - 4)), cloudDevice(id, "adminKey"));
        click(R.id.ap_success_done_btn);
        assertTrue(wizard.get().isFinishing());
    }

    @Test
    public void typedNetworkWithoutAnswerShowsTroubleshooting() {
        CloudStub.addAccount(USER, "secret1");
        // A second camera on the account, used below to show that another camera coming online
        // does not complete this setup.
        CloudStub.addDevice(USER, "0001c13000000009", "Porch");
        StandInCamera porch = MqttSide.camera("0001c13000000009");
        openWizard();
        String id = MqttSide.setupCameraId();
        toNetworkPage();
        ListView list = (ListView) wizard.get().findViewById(R.id.ip116s_wifilist_lv);
        // Position 4 is the Others entry, which shows the manual SSID, security and password
        // fields.
        list.performItemClick(null, 4, 4);
        assertEquals(View.VISIBLE, wizard.get().findViewById(R.id.ip116_ap_other).getVisibility());
        // The security field opens a popup; picking WPA2 writes its label back into the field.
        click(R.id.ip116s_process_set_key_tv2);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.wpa2_tv).performClick();
        assertEquals(getString(R.string.selnevik_wpa2), text(R.id.ip116s_process_set_key_tv2));
        ((EditText) wizard.get().findViewById(R.id.ip116s_process_set_ssid_et2)).setText("Hidden");
        ((EditText) wizard.get().findViewById(R.id.ip116s_process_set_pwd_et2)).setText("hidden-pass");
        click(R.id.ip116s_next_btn);
        waitUntil("camera joined", () -> !id.equals(MqttSide.setupCameraId()));
        assertEquals("Hidden", MqttSide.camera(id).get("ssid"));
        assertEquals("WPA2", MqttSide.camera(id).get("auth_mode"));
        // meanwhile the account's other camera, named current (as its live-view page does), comes online
        porch.setOnline(false);
        waitUntil("porch offline", () -> Meltazo.AccountManager.getAccount(porch.id()).getOnline() == 0);
        // The porch camera is named current before it comes online, and the wizard still stays on
        // the network page afterwards.
        Meltazo.mApp.getCache().setIP116DeviceId(porch.id());
        porch.setOnline(true);
        waitUntil("porch online", () -> Meltazo.AccountManager.getAccount(porch.id()).getOnline() == 1);
        runFor(1000);
        assertTrue(page() instanceof IP116sAPGetWiFiFragment);
        // the phone never reports its home network back: the camera is not registered
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        waitUntil("failure page", () -> page() instanceof IP116sAPFailedFragment);
        // the phone's network comes back after the failure: the given-up setup does not go on
        sendConnectivityChange();
        runFor(2000);
        assertTrue(page() instanceof IP116sAPFailedFragment);
        assertNull(cloudDevice(id, "id"));
        assertEquals(getString(R.string.ip116_process_connect_trouble_shooting), text(R.id.ip116s_title_center_tv));
        // The first tap hides the failed text and shows the constant-light option; the second tap
        // shows the failed text again.
        click(R.id.aw1_fail_bflash_rlt);
        assertEquals(View.GONE, wizard.get().findViewById(R.id.ip116s_process_failed_tv).getVisibility());
        assertEquals(View.VISIBLE, wizard.get().findViewById(R.id.aw1_fail_constant_rlt).getVisibility());
        click(R.id.aw1_fail_bflash_rlt);
        assertEquals(View.VISIBLE, wizard.get().findViewById(R.id.ip116s_process_failed_tv).getVisibility());
        // On the failure page BACK leaves that page in place, and retry returns to guide page 1.
        back();
        assertTrue(page() instanceof IP116sAPFailedFragment);
        click(R.id.ip116s_fail_retry_btn);
        assertTrue(page() instanceof IP116sAPGuideFragment);
        assertEquals(getString(R.string.ip116_process_step1), text(R.id.ip116s_process_tv));
    }

    /** A list longer than its box, scrolled down and up: each network keeps its signal icon, a lock unless OPEN. */
    @Test
    public void scrolledNetworkRowsShowTheirIcons() {
        // Eight networks Net0 to Net7 with signal falling by 5 from 90 (Net7 is 55); only Net2 is
        // OPEN.
        String[][] networks = new String[8][];
        for (int i = 0; i < networks.length; i++)
            networks[i] = new String[]{"Net" + i, String.valueOf(90 - 5 * i), i == 2 ? "OPEN" : "WPA2"};
        StandInCamera.setNetworks(networks);
        openWizard();
        toNetworkPage();
        ListView list = (ListView) wizard.get().findViewById(R.id.ip116s_wifilist_lv);
        // Eight networks plus the Others row make 9.
        assertEquals(9, list.getCount());
        // Five 200-pixel scrolls reach the last row at position 8, so rows are rebound while
        // scrolling.
        for (int i = 0; i < 5; i++) list.scrollListBy(200);
        assertEquals(8, list.getLastVisiblePosition());
        for (int i = 0; i < 5; i++) list.scrollListBy(-200);
        assertEquals(0, list.getFirstVisiblePosition());
        // After scrolling back to the top, each visible row except Others must show its signal
        // icon, and a lock unless it is Net2.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.ip116s_wifi_name_tv)).getText().toString();
            if (name.equals("Others")) continue;
            assertEquals(name, View.VISIBLE, row.findViewById(R.id.ip116s_wifi_singal_imagv).getVisibility());
            assertEquals(name, name.equals("Net2") ? View.GONE : View.VISIBLE,
                    row.findViewById(R.id.ip116s_wifi_lock_imagv).getVisibility());
        }
    }

    @Test
    public void netConfBackRemovesHalfAddedCamera() {
        CloudStub.addAccount(USER, "secret1");
        CloudStub.addDevice(USER, "0001c13000000007", "Half");
        signIn(USER, "secret1");
        Meltazo.mApp.getCache().setIP116DeviceId("0001c13000000007");
        // The static flag is set before the activity is built, as if the hotspot add had
        // succeeded; the back button must clear it, finish, and have the camera removed at the
        // cloud.
        IP116sNetConfActivity.is_AP_ADD_OK = true;
        IP116sNetConfActivity conf = Robolectric.buildActivity(IP116sNetConfActivity.class).setup().get();
        conf.findViewById(R.id.ip116s_ap_back_imgv).performClick();
        assertTrue(conf.isFinishing());
        assertFalse(IP116sNetConfActivity.is_AP_ADD_OK);
        waitUntil("camera removed at the cloud", () -> cloudDevice("0001c13000000007", "id") == null);
    }

    private static String getString(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** A field of the cloud stand-in's record of a camera, or null when the cloud has no such camera. */
    private static String cloudDevice(String id, String field) {
        try {
            Field devices = CloudStub.class.getDeclaredField("devices");
            devices.setAccessible(true);
            Object device = ((Map<?, ?>) devices.get(null)).get(id);
            if (device == null) return null;
            Field f = device.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return (String) f.get(device);
        } catch (ReflectiveOperationException e) {
            // Reflection failures fail the test instead of being returned as null.
            throw new AssertionError(e);
        }
    }
}
