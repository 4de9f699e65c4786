/*
 * Drives a camera's settings screens end to end under Robolectric. CloudStub holds the accounts,
 * devices and shares, and a StandInCamera from MqttSide records every value the app sets on it,
 * can raise alarms and can go offline. Each test starts with openOwnSettings: it logs in, waits
 * for both cameras to be online, then taps the first live-view page's settings icon and waits
 * until the camera's reported network name is shown. The helpers click, dialogClick and choose
 * each perform one UI action and then call waitUntil, so the assertions after them see the settled
 * screen. The fields mainController, main and cam are set by login and read by the helpers for the
 * rest of the test.
 */
package com.selnevik.ip116plus.fragment;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.godrej.eagleiproplus.AppTestBase;
import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.selnevik.activity.MainActivity;
import com.selnevik.ip116plus.IP116sSSIDInfoSeri;
import com.selnevik.ip116plus.activity.P70ApWifiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import cloudstub.CloudStub;
import cloudstub.mqtt.MqttSide;
import cloudstub.mqtt.StandInCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A camera's settings from the live view's settings icon, against the stand-in camera. */
public class CameraSettingsTest extends AppTestBase {

    /**
     * OWN belongs to the logged-in account. SHARED belongs to the second account and is shared to
     * the first, so it opens the shared settings fragment instead of the full menu.
     */
    static final String OWN = "0001c13000000001", SHARED = "0001c13000000002";

    /**
     * Kept so that the firmware test can take the activity through pause, stop, restart and
     * resume.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * The OWN camera on the MQTT side; tests read back what the app sent it with get, and drive it
     * with setOnline and raiseAlarm.
     */
    private StandInCamera cam;

    /** Logs in as a@b.com (own camera "Door", a camera shared by o@b.com) and opens the first camera's settings. */
    private MainActivity login() {
        // All cloud data, including the share, is registered before the activity is built further
        // down.
        CloudStub.addAccount("a@b.com", "secret1");
        CloudStub.addAccount("o@b.com", "secret2");
        CloudStub.addDevice("a@b.com", OWN, "Door");
        CloudStub.addDevice("o@b.com", SHARED, "Garden");
        CloudStub.share("o@b.com", "a@b.com", SHARED, "", "", "");
        cam = MqttSide.camera(OWN);
        mainController = Robolectric.buildActivity(MainActivity.class, signIn("a@b.com", "secret1")).setup();
        main = mainController.get();
        // The settings icon lives on page 0, and the shared-camera assertions expect an online
        // state, so both conditions must hold before the test goes on.
        waitUntil("both cameras online", () -> page(0) != null && online(OWN) && online(SHARED));
        return main;
    }

    /**
     * Returns true only when the account manager has an entry for the id and that entry's online
     * flag equals 1. The null check lets this run as a wait condition before the device list has
     * arrived.
     */
    private static boolean online(String id) {
        return Meltazo.AccountManager.getAccount(id) != null && Meltazo.AccountManager.getAccount(id).getOnline() == 1;
    }

    /**
     * Pages are looked up by a view id equal to their index. The method returns null while the
     * pager itself is not inflated yet, which keeps it usable inside waits.
     */
    private View page(int index) {
        ViewGroup pager = main.findViewById(R.id.ip116_vvpage);
        return pager == null ? null : pager.findViewById(index);
    }

    /**
     * Returns the fragment currently in content_frame; tests check its type to tell which screen
     * is showing.
     */
    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The own camera's settings menu, with what the camera reported shown. */
    private void openOwnSettings() {
        login();
        page(0).findViewById(R.id.ip116s_video_set_imgv).performClick();
        // The fragment alone is not enough: the test also waits for the "HomeNet" text, which
        // means the camera's reply has been displayed.
        waitUntil("settings", () -> screen() instanceof IP116sSettingFragment && "HomeNet".equals(text(R.id.setting_wifi_tv)));
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // The condition is already true; it only gives waitUntil a turn after the click before the
        // caller asserts.
        waitUntil("idle", () -> true);
    }

    /**
     * Returns null when the view is absent, so it can be polled before the screen exists.
     */
    private String text(int id) {
        TextView view = main.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /**
     * Acts on whichever dialog was shown last, so the caller must be sure the wanted dialog is the
     * most recent one.
     */
    private static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        waitUntil("idle", () -> true);
    }

    /** Own online camera → full menu; the shared one → read-only menu. */
    @Test
    public void settingsMenuOfOwnAndSharedCamera() {
        openOwnSettings();
        assertEquals("Door", text(R.id.setting_name_tv));
        assertEquals(OWN, text(R.id.setting_id_tv));
        assertEquals("v1.0.0", text(R.id.setting_fw_tv));
        // The title's left button leaves settings for the live view.
        click(R.id.ip116s_title_left_imgb);
        waitUntil("live view", () -> !(screen() instanceof IP116sSettingFragment));
        ((com.selnevik.custom.view.VerticalViewPager) main.findViewById(R.id.ip116_vvpage)).setCurrentItem(1);
        waitUntil("second page", () -> page(1) != null);
        page(1).findViewById(R.id.ip116s_video_set_imgv).performClick();
        // This waits for the shared fragment and for the network name, which shows that the shared
        // camera's settings have arrived.
        waitUntil("shared settings", () -> screen() instanceof IP116sSettingShareFragment
                && "HomeNet".equals(text(R.id.setting_share_wifi_tv)));
        assertEquals("Garden", text(R.id.setting_share_name_tv));
        assertEquals(string(R.string.ip116s_setting_online), text(R.id.setting_share_state_tv));
        // Signal strength is shown as a percentage.
        assertEquals("80%", text(R.id.setting_share_signal_tv));
    }

    /** Network and signal, the scan list, moving to a listed network, redoing the setup. */
    @Test
    public void movesCameraToListedNetwork() {
        openOwnSettings();
        click(R.id.setting_wifi_rl);
        ListView list = main.findViewById(R.id.ip116s_listview_wifi);
        // Five items means four scanned networks plus the trailing "Others..." entry, as the order
        // check below confirms.
        waitUntil("scan list", () -> list != null && list.getVisibility() == View.VISIBLE && list.getCount() == 5);
        assertEquals("HomeNet", text(R.id.ip116s_wifi_tv));
        // The signal icon is identified through the resource id its drawable was created from.
        assertEquals(R.drawable.selnevik_icon_wifi_3, shadowOf(((android.widget.ImageView) main.findViewById(R.id.ip116s_imgv2)).getDrawable()).getCreatedFromResId());
        // The change-network progress bar is hidden once the scan list is shown.
        assertEquals(View.GONE, main.findViewById(R.id.ip116s_changewifi_pBar).getVisibility());
        String[] order = {"HomeNet", "Office-5G", "Neighbour", "Guest", "Others..."};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], ((IP116sSSIDInfoSeri) list.getItemAtPosition(i)).getWifiSsid());
        }
        // Item position 1 is "Office-5G"; no row view is needed for the click.
        list.performItemClick(null, 1, 1);
        assertEquals("Office-5G", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.login_wifi_name)).getText().toString());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.login_wifi_pass)).setText("office-pass");
        dialogClick(R.id.wifi_login_dialog_ok_1);
        // The outcome text is read from the login_wifi_others view of the latest dialog.
        waitUntil("success dialog", () -> string(R.string.selnevik_toast_net_swch_success).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.login_wifi_others)).getText().toString()));
        // What the camera itself recorded is what proves that the move reached it.
        assertEquals("Office-5G", cam.get("ssid"));
        assertEquals("WPA", cam.get("auth_mode"));
        // The network row on screen follows the camera to the new network.
        assertEquals("Office-5G", text(R.id.ip116s_wifi_tv));
        dialogClick(R.id.wifi_other_dialog_CANCEL_1);
        click(R.id.ip116s_Reconfiguration_rl);
        // Reconfiguration leaves the app for P70ApWifiActivity; this is checked through the next
        // started activity's component.
        assertEquals(P70ApWifiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A typed network (type from the popup) → success dialog once the camera is on it; a camera that never comes back → time-out toast. */
    @Test
    public void typedNetworkAndTimeOut() {
        openOwnSettings();
        click(R.id.setting_wifi_rl);
        ListView list = main.findViewById(R.id.ip116s_listview_wifi);
        waitUntil("scan list", () -> list.getCount() == 5);
        // Position 4 is "Others...", which opens the dialog for a network typed by hand.
        list.performItemClick(null, 4, 4);
        Dialog others = ShadowDialog.getLatestDialog();
        others.findViewById(R.id.type_tv).performClick();
        // The security type comes from a popup window; tapping its WPA2 item sets the type field
        // of the "others" dialog.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wpa2_tv).performClick();
        assertEquals(string(R.string.selnevik_wpa2), ((TextView) others.findViewById(R.id.type_tv)).getText().toString());
        ((EditText) others.findViewById(R.id.login_wifi_other_name)).setText("Hidden");
        ((EditText) others.findViewById(R.id.login_wifi_other_pass)).setText("hidden-pass");
        others.findViewById(R.id.wifi_other_dialog_ok_1).performClick();
        // Right after OK, the dialog hides its message view while the move is in progress.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.login_wifi_others).getVisibility()); // waiting
        waitUntil("camera on Hidden", () -> "Hidden".equals(cam.get("ssid")) && "Hidden".equals(text(R.id.ip116s_wifi_tv)));
        waitUntil("success dialog", () -> string(R.string.selnevik_toast_net_swch_success).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.login_wifi_others)).getText().toString()));
        // The auth mode sent is the one picked in the popup, not one taken from a scan.
        assertEquals("WPA2", cam.get("auth_mode"));
        dialogClick(R.id.wifi_other_dialog_CANCEL_1);
        // the camera goes away: the move to a listed network times out
        cam.setOnline(false);
        // The next attempt is made only once the app itself sees the camera as offline.
        waitUntil("offline", () -> !online(OWN));
        // This retries the listed network "Office-5G" against a camera that will not answer.
        list.performItemClick(null, 1, 1);
        dialogClick(R.id.wifi_login_dialog_ok_1);
        // Moving the main looper's clock 31 seconds ahead lets the app's wait run out with no
        // reply.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(string(R.string.ip116_time_out), ShadowToast.getTextOfLatestToast());
        // The offline camera never took the change, so it still reports the typed network from
        // before.
        assertEquals("Hidden", cam.get("ssid"));
    }

    /** Many networks of equal signals listed strongest first; a scan reply with an unreadable entry leaves the list. */
    @Test
    public void scanListSortedAndKept() {
        // There are 32 signal values, only 40, 50 and 60, with many ties. Index 4 is the first 60
        // in input order, and the assertion below expects Net4 at the top.
        int[] rssi = {40, 50, 50, 40, 60, 50, 60, 50, 50, 50, 50, 50, 50, 40, 40, 50, 60, 40, 40, 60, 60, 60, 50, 60,
                60, 60, 50, 60, 40, 60, 50, 50};
        String[][] networks = new String[rssi.length][];
        // Each entry is a name "Net" plus its index, the signal as a string, and WPA2.
        for (int i = 0; i < rssi.length; i++) networks[i] = new String[]{"Net" + i, String.valueOf(rssi[i]), "WPA2"};
        // The networks are set before the settings open, so the first scan returns them.
        StandInCamera.setNetworks(networks);
        openOwnSettings();
        click(R.id.setting_wifi_rl);
        ListView list = main.findViewById(R.id.ip116s_listview_wifi);
        // 33 items means the 32 networks plus "Others...".
        waitUntil("scan list", () -> list.getVisibility() == View.VISIBLE && list.getCount() == 33);
        // This compares each adjacent pair among the first 32 items, positions 0 to 31, and
        // requires signals that never increase.
        for (int i = 1; i < 32; i++) {
            assertTrue(network(list, i - 1).getWifiSingnal() >= network(list, i).getWifiSingnal());
        }
        assertEquals("Net4", network(list, 0).getWifiSsid());
        assertEquals("Others...", network(list, 32).getWifiSsid());
        // The published reply carries a signal of 30, one readable network, and a second array
        // element that is a bare string rather than an object.
        MqttSide.publish("00s/01/x/300/" + OWN + "/set/100", "{\"message\":{\"response\":{\"rssi\":\"30\","
                + "\"scan_result_array\":[{\"ssid\":\"New\",\"rssi\":\"70\",\"auth_mode\":\"WPA\"},\"?\"]}}}");
        // When the signal icon changes to the one for the reply's level, the reply has been
        // processed.
        waitUntil("reply read", () -> R.drawable.selnevik_icon_wifi_2 == shadowOf(
                ((android.widget.ImageView) main.findViewById(R.id.ip116s_imgv2)).getDrawable()).getCreatedFromResId());
        // The count and the first item are unchanged, so the reply with the bad entry did not
        // replace the list.
        assertEquals(33, list.getAdapter().getCount());
        assertEquals("Net4", network(list, 0).getWifiSsid());
    }

    private static IP116sSSIDInfoSeri network(ListView list, int position) {
        return (IP116sSSIDInfoSeri) list.getItemAtPosition(position);
    }

    /** Date format shown and changed with the wheel; time zone synced through the cloud. */
    @Test
    public void dateFormatAndTimeZone() {
        openOwnSettings();
        click(R.id.setting_time_rl);
        // The format string is built from localized year, month and day words; the default order
        // is year / month / day.
        String y = string(R.string.selnevik_year), m = string(R.string.selnevik_month), d = string(R.string.selnevik_day);
        assertEquals(y + " / " + m + " / " + d, text(R.id.date_format_tv));
        click(R.id.date_format_rl);
        View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((com.selnevik.custom.view.WheelView) wheel.findViewById(R.id.ip116s_pop_one_wlv_c)).setSelection(2);
        wheel.findViewById(R.id.ip116s_pop_ok_btn).performClick();
        assertEquals(d + " / " + m + " / " + y, text(R.id.date_format_tv));
        waitUntil("camera's date format", () -> "2".equals(cam.get("date_format")));
        click(R.id.timeZone);
        // OK in the time-zone dialog starts the sync; the test then waits for a "success" toast.
        dialogClick(R.id.custom_dialog_ok_1);
        waitUntil("sync toast", () -> "success".equals(ShadowToast.getTextOfLatestToast()));
        // The camera receives the ID of the JVM's default time zone.
        assertEquals(TimeZone.getDefault().getID(), cam.get("timezone"));
        // Back from the time screen returns to the menu and does not move the task to the
        // background.
        main.onBackPressed();
        waitUntil("menu", () -> screen() instanceof IP116sSettingFragment);
        assertFalse(shadowOf(main).isTaskMovedToBack());
    }

    /** The menu's other commands reach the camera and its replies show; removing the camera. */
    @Test
    public void menuCommandsReachCamera() {
        openOwnSettings();
        // PIR and LED must show as checked, reported by the camera, before toggling. Each toggle
        // inverts the current state, so starting earlier would flip the wrong value.
        waitUntil("camera's settings shown", () -> ((android.widget.CompoundButton) main.findViewById(R.id.setting_pir_sbtn)).isChecked()
                && ((android.widget.CompoundButton) main.findViewById(R.id.setting_led_sbtn)).isChecked());
        // Each switch is flipped from its shown state. The expected camera values are the
        // inverses: PIR and LED on become "0", mirror off becomes "1", SD loop recording on
        // becomes "0".
        for (int id : new int[]{R.id.setting_pir_sbtn, R.id.setting_mirror_sbtn, R.id.setting_led_sbtn, R.id.setting_sd_round_sbtn}) {
            android.widget.CompoundButton sbtn = main.findViewById(id);
            sbtn.setChecked(!sbtn.isChecked());
        }
        waitUntil("switches", () -> "0".equals(cam.get("pir_state")) && "1".equals(cam.get("mirror_state"))
                && "0".equals(cam.get("led_state")) && "0".equals(cam.get("sd_record_round")));
        // Item 0 of the PIR sensitivity list shows as "Low" and reaches the camera as "0". Item 1
        // of each video list shows "SD" and "60 Hz".
        choose(R.id.setting_pir_sens_rl, 0);
        choose(R.id.setting_video_mode_rl, 1);
        choose(R.id.setting_video_freq_rl, 1);
        waitUntil("choices shown", () -> "Low".equals(text(R.id.setting_pir_sens_tv)) && "SD".equals(text(R.id.setting_video_mode_tv))
                && "60 Hz".equals(text(R.id.setting_video_freq_tv)));
        assertEquals("0", cam.get("pir_sensitivity"));
        click(R.id.setting_ptz_left_btn);
        // The left pan button reaches the camera as ptz_dir "2".
        waitUntil("pan", () -> "2".equals(cam.get("ptz_dir")));
        cam.raiseAlarm();
        click(R.id.setting_sd_format_rl);
        // The positive button confirms formatting of the SD card.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("sd shown", () -> string(R.string.ip116s_setting_sd_ready).equals(text(R.id.setting_sd_tv)));
        click(R.id.setting_del_btn);
        // The removal is confirmed; success shows as the OWN entry disappearing from the account
        // manager.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("camera removed", () -> Meltazo.AccountManager.getAccount(OWN) == null);
    }

    /** The firmware row → downloading, then installing once the camera reports its new version → success dialog; OK refreshes the list and closes the host. */
    @Test
    public void firmwareUpdateRunsToSuccess() {
        // The screen restarts its 3 s reminder fade every 3 s; Robolectric's unpaused frames move the
        // clock themselves, so any idle() would follow that chain for ever. Frames follow the clock.
        ShadowChoreographer.setPaused(true);
        openOwnSettings();
        click(R.id.setting_fw_rl);
        // Confirming the firmware dialog opens the update fragment, which starts in its
        // downloading state.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("firmware screen", () -> screen() instanceof IP116sFirewareUpdateFragment);
        assertEquals(string(R.string.ip116_downloading) + "...", text(R.id.ip116s_fw_tv));
        assertEquals("v1.0.0", text(R.id.ip116s_version_numb_tv));
        // The memory cache key made of OWN plus "fw_dl_inprogress" reading "0" is what shows that
        // the download step finished.
        waitUntil("camera updated", () -> "0".equals(Meltazo.getInstance().getMemoryCache().get(OWN + "fw_dl_inprogress")));
        assertEquals("1.0.1", cam.get("fw_version"));
        // the user leaves the app and comes back: one step a second still, and the dialog at the end
        mainController.pause().stop().restart().start().resume();
        android.widget.ProgressBar bar = main.findViewById(R.id.ip116s_fireware_update_pbar);
        int before = bar.getProgress();
        seconds(10);
        // Over 10 one-second steps, progress may grow by at most 11. That allows one step a second
        // plus one already due, which a second timer started on resume would exceed.
        assertTrue(bar.getProgress() - before <= 11);
        seconds(52);
        // After 62 seconds in total, the screen shows the installing state.
        assertEquals(string(R.string.ip116_installing) + "...", text(R.id.ip116s_fw_tv));
        seconds(90);
        // After 90 more seconds, the success text appears in the latest dialog's login_wifi_others
        // view.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.login_wifi_others);
        assertEquals(string(R.string.ip116_update_success), message.getText().toString());
        dialogClick(R.id.wifi_other_dialog_CANCEL_1);
        // After OK, the cache key made of OWN plus "stage" is "0/12", and the host activity is
        // finishing.
        assertEquals("0/12", Meltazo.getInstance().getMemoryCache().get(OWN + "stage"));
        assertTrue(main.isFinishing());
    }

    /** Lets the clock run second by second, so timers that post themselves again keep running. */
    private static void seconds(int n) {
        // For example, n = 90 means 90 separate one-second advances of the main looper, not one
        // jump of 90 seconds.
        for (int i = 0; i < n; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /**
     * Opens the row's list dialog and clicks item which, then lets the result settle.
     */
    private void choose(int row, int which) {
        click(row);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(which);
        waitUntil("idle", () -> true);
    }

    /** E-mail alerts and tone kept at the cloud, shown again, the tone used by the next alarm. */
    @Test
    public void alertSettingsKeptAndUsed() {
        openOwnSettings();
        click(R.id.setting_push_rl);
        // The screen counts as loaded only once the fragment is showing and the latest dialog, the
        // loading one, has closed.
        waitUntil("alert settings", () -> screen() instanceof IP116sPushMessFragment && !ShadowDialog.getLatestDialog().isShowing());
        // Turning e-mail alerts on reveals the row for adding addresses.
        click(R.id.indicatorLightSwitchBtn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_email_rl).getVisibility());
        ListView emails = main.findViewById(R.id.email_lv);
        // The addresses include "+" and "%" characters, which must come back unchanged.
        String[] typed = {"one@b.com", "ravi+night@example.in", "three@b.com", "50%off@b.com",
                "five@b.com", "six@b.com", "seven@b.com"}; // more rows than the list shows at once
        for (int i = 0; i < typed.length; i++) {
            click(R.id.add_email_rl);
            // The count is copied into a final local so that the lambda can use it.
            int count = i + 1;
            waitUntil("row added", () -> emails.getCount() == count);
            // Each address is typed into the row that was just added, found through the row helper
            // after scrolling.
            email(emails, i).setText(typed[i]);
        }
        // Reading back from the last row scrolls the list upward, so recycled row views have to
        // keep each row's own text.
        for (int i = typed.length - 1; i >= 0; i--) { // from the end back to the top
            assertEquals(typed[i], email(emails, i).getText().toString());
        }
        email(emails, 6).setText("seven@c.org");
        // The third row's edit icon empties it; the row stays, with no text.
        row(emails, 2).findViewById(R.id.edit_email_iv).performClick(); // clears the third
        // Deleting the first row shifts every later row up by one.
        row(emails, 0).findViewById(R.id.aw1_btn_del).performClick();
        waitUntil("row deleted", () -> emails.getCount() == 6);
        click(R.id.add_email_rl); // added after the delete and left untyped
        waitUntil("row added", () -> emails.getCount() == 7);
        // A new, untyped row shows only the "Email" hint.
        assertEquals("Email", email(emails, 6).getHint().toString());
        // Expected text after the steps above: old row 1 becomes row 0, the emptied third row is
        // now row 1, and the new blank row is last at 6.
        String[] shown = {"ravi+night@example.in", "", "50%off@b.com", "five@b.com", "six@b.com", "seven@c.org", ""};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], email(emails, i).getText().toString());
        }
        click(R.id.prompt_tone_rl);
        // The silk row selects the tone whose name is ip116_set_flow and shows its check mark.
        click(R.id.silk_rl);
        assertEquals(string(R.string.ip116_set_flow), text(R.id.prompt_tone_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.silk_iv).getVisibility());
        click(R.id.ip116s_title_left_imgb);
        waitUntil("menu", () -> screen() instanceof IP116sSettingFragment);
        // Leaving for the menu and reopening makes the screen show the settings again, so the next
        // checks read what was kept.
        click(R.id.setting_push_rl);
        waitUntil("alert settings again", () -> screen() instanceof IP116sPushMessFragment && !ShadowDialog.getLatestDialog().isShowing());
        ListView again = main.findViewById(R.id.email_lv);
        // The two empty rows are dropped; the other five keep their order and their edits.
        String[] kept = {"ravi+night@example.in", "50%off@b.com", "five@b.com", "six@b.com", "seven@c.org"};
        waitUntil("addresses shown", () -> again.getCount() == kept.length);
        for (int i = 0; i < kept.length; i++) {
            assertEquals(kept[i], email(again, i).getText().toString());
        }
        assertEquals(string(R.string.ip116_set_flow), text(R.id.prompt_tone_tv));
        // the app goes to the background: the next alarm of that camera becomes a notification
        shadowOf((android.app.ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(new java.util.ArrayList<>());
        cam.raiseAlarm();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The chosen tone is matched by the notification sound URI ending in "/" plus the raw
        // resource id of flow.
        waitUntil("alarm notification with the chosen tone", () -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> n.sound != null && n.sound.toString().endsWith("/" + R.raw.flow)));
    }

    /** The cloud's entry for the camera holds neither tone nor addresses → the default tone, e-mail off. */
    @Test
    public void alertSettingsWithoutToneOrAddresses() {
        openOwnSettings();
        // Replaces the cloud's alert entry for OWN, with nulls for tone and addresses, after the
        // menu opens and before the alert screen loads it.
        CloudStub.setPush("a@b.com", OWN, null, "1", null);
        click(R.id.setting_push_rl);
        waitUntil("alert settings", () -> screen() instanceof IP116sPushMessFragment && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(string(R.string.ip116_set_Default), text(R.id.prompt_tone_tv));
        // Without addresses, the e-mail switch starts unchecked.
        assertFalse(((android.widget.CompoundButton) main.findViewById(R.id.indicatorLightSwitchBtn)).isChecked());
    }

    /** The list scrolled so that this position's row is laid out; its row view. */
    private static View row(ListView emails, int position) {
        // setSelection scrolls the position into view. The wait then requires a finished layout
        // with the position inside the visible range, so getChildAt can find it.
        emails.setSelection(position);
        waitUntil("row " + position + " laid out", () -> !emails.isLayoutRequested()
                && position >= emails.getFirstVisiblePosition() && position <= emails.getLastVisiblePosition());
        // Child views are indexed from the first visible position. For example, position 6 with
        // first visible 3 is child 3.
        return emails.getChildAt(position - emails.getFirstVisiblePosition());
    }

    private static EditText email(ListView emails, int position) {
        return (EditText) row(emails, position).findViewById(R.id.email_ed);
    }
}
