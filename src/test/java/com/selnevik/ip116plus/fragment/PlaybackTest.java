/*
 * Drives MainActivity's record tab from sign-in to playback, with CloudStub serving the account
 * and MqttSide standing in for each camera's side of the channel. login() gives the account one or
 * two cameras, raises two alarms on Door first so that it has recordings, and waits until every
 * camera is online. The tests then pick a camera and a day, check the recordings count, play,
 * pause, resume and change speed, and go Back. Every wait goes through waitUntil or runFor, so the
 * main looper and started services keep running while the loopback servers answer. Days are
 * computed in GMT, which is the form the day label is asserted in.
 */
package com.selnevik.ip116plus.fragment;

import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.godrej.eagleiproplus.AppTestBase;
import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.selnevik.activity.MainActivity;
import com.selnevik.custom.view.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import cloudstub.CloudStub;
import cloudstub.mqtt.MqttSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackTest extends AppTestBase {
    /**
     * The list test clicks row 0 and expects the title "Door", so it relies on Door being the
     * first row.
     */
    static final String DOOR = "0001c13000000001", GARDEN = "0001c13000000002";

    /** Logs in as a@b.com owning Door (two alarms recorded) and, when asked, Garden. */
    private MainActivity login(boolean twoCameras) {
        CloudStub.addAccount("a@b.com", "secret1");
        CloudStub.addDevice("a@b.com", DOOR, "Door");
        if (twoCameras) CloudStub.addDevice("a@b.com", GARDEN, "Garden");
        // Two alarms raised before sign-in give Door the two recordings that both tests expect as
        // "Recordings: 2"; no alarm is raised for Garden.
        MqttSide.camera(DOOR).raiseAlarm();
        MqttSide.camera(DOOR).raiseAlarm();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn("a@b.com", "secret1")).setup().get();
        // With one camera, last is Door, so both online checks below read the same account.
        String last = twoCameras ? GARDEN : DOOR;
        waitUntil("cameras online", () -> Meltazo.AccountManager.getAccount(last) != null
                && Meltazo.AccountManager.getAccount(DOOR).getOnline() == 1
                && Meltazo.AccountManager.getAccount(last).getOnline() == 1);
        return main;
    }

    private static boolean liveView(MainActivity main) {
        // The live view counts only while it is visible, which is how the test knows that the
        // second Back reached it.
        android.support.v4.app.Fragment live = main.getSupportFragmentManager().findFragmentByTag("IP116sRealtimeViewFragment");
        return live != null && live.isVisible();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String gmtDay(String pattern, int daysBack) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The multiplication is done in long because of the L suffix; daysBack 1 gives the instant
        // 24 hours earlier, formatted as a GMT day.
        return f.format(new Date(System.currentTimeMillis() - daysBack * 86400000L));
    }

    private static void clickRow(ListView list, int position) {
        // A fresh row view is built from the adapter and passed with the position as both position
        // and id, so the list's click listener runs as it would for a tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Picks a day on the date wheels (yyyyMMdd). */
    private static void pickDay(MainActivity main, String day) {
        main.findViewById(R.id.playback_day_tv).performClick();
        // The day label opens the wheel popup, and the application's latest popup window is taken
        // to be that popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        int[] wheels = {R.id.views_wheel_1, R.id.views_wheel_2, R.id.views_wheel_3};
        // For example, "20261216" splits into 2026, 12 and 16 for the year, month and day wheels.
        int[] value = {Integer.parseInt(day.substring(0, 4)), Integer.parseInt(day.substring(4, 6)),
                Integer.parseInt(day.substring(6))};
        for (int w = 0; w < 3; w++) {
            WheelView wheel = popup.getContentView().findViewById(wheels[w]);
            for (int i = 0; i < wheel.getAdapter().getCount(); i++) {
                // value[w] is boxed to Integer, so an item matches only if it is an Integer of
                // that value. There is no break, so the last match wins, and with no match the
                // wheel keeps its selection.
                if (wheel.getAdapter().getItem(i).equals(value[w])) wheel.setSelection(i);
            }
            // The looper runs after each wheel so that the selection is processed before the next
            // wheel is set.
            runFor(50);
        }
        popup.getContentView().findViewById(R.id.views_wheel_ok).performClick();
    }

    /** The camera list and the playback screen: pick a camera, its recordings of the day, play, pause, resume, speed, Back. */
    @Test
    public void playsARecordingOfAPickedCamera() {
        MainActivity main = login(true);
        // With two cameras the record button shows the camera list, so the test waits for both
        // rows; the single-camera test goes straight to recordings.
        main.findViewById(R.id.ip116_record_Rbtn).performClick();
        waitUntil("camera list", () -> main.findViewById(R.id.ip116_notificationlist_lv) != null
                && ((ListView) main.findViewById(R.id.ip116_notificationlist_lv)).getAdapter().getCount() == 2);
        clickRow(main.findViewById(R.id.ip116_notificationlist_lv), 0);
        waitUntil("Door's recordings", () -> main.findViewById(R.id.playback_count_tv) != null
                && text(main, R.id.playback_count_tv).equals("Recordings: 2"));
        assertEquals("Door", text(main, R.id.ip116s_title_center_tv));
        assertEquals(gmtDay("yyyy-MM-dd", 0), text(main, R.id.playback_day_tv));
        ListView times = main.findViewById(R.id.playback_time_lv);
        assertTrue(((TextView) times.getAdapter().getView(0, null, times).findViewById(R.id.playback_item_time_tv))
                .getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));

        clickRow(times, 0);
        String start = text(main, R.id.playback_position_tv);
        // A position label that changes from its first value shows that playback started.
        waitUntil("position moves", () -> !text(main, R.id.playback_position_tv).equals(start));
        Button pause = main.findViewById(R.id.playback_pause_btn);
        pause.performClick();
        assertEquals("Resume", pause.getText().toString());
        // The 400 ms lets any update already in flight land before the held value is read. The
        // next 600 ms must then leave it unchanged.
        runFor(400);
        String held = text(main, R.id.playback_position_tv);
        runFor(600);
        assertEquals(held, text(main, R.id.playback_position_tv));
        pause.performClick();
        assertEquals("Pause", pause.getText().toString());
        waitUntil("position moves on", () -> !text(main, R.id.playback_position_tv).equals(held));

        Button speed = main.findViewById(R.id.playback_speed_btn);
        speed.performClick();
        assertEquals("2x", speed.getText().toString());
        int[] polls = {0};
        // The condition compares the camera's stored speed with whatever the label shows now. An
        // extra tap on every 200th poll may change the label, and the camera then has to catch up
        // to that value too.
        waitUntil("camera sends at the chosen speed", () -> {
            // a command sent while the app renews its camera channels is lost (QoS 0): tap again
            if (++polls[0] % 200 == 0) speed.performClick();
            return (MqttSide.camera(DOOR).get("playback_speed") + "x").equals(speed.getText().toString());
        });

        // The first Back returns from the playback screen to the camera list, and the second
        // returns from the list to the live view.
        main.onBackPressed();
        waitUntil("camera list again", () -> main.findViewById(R.id.ip116_notificationlist_lv) != null);
        main.onBackPressed();
        waitUntil("live view", () -> liveView(main));
    }

    /** One camera: the drawer opens its recordings at once; the date wheel picks another day. */
    @Test
    public void dateWheelPicksAnotherDay() {
        MainActivity main = login(false);
        // With only one camera the record button skips the camera list and opens Door's
        // recordings.
        main.findViewById(R.id.ip116_record_Rbtn).performClick();
        waitUntil("recordings", () -> main.findViewById(R.id.playback_count_tv) != null
                && text(main, R.id.playback_count_tv).equals("Recordings: 2"));
        String yesterday = gmtDay("yyyyMMdd", 1);
        pickDay(main, yesterday);
        assertEquals(gmtDay("yyyy-MM-dd", 1), text(main, R.id.playback_day_tv));
        // Door's alarms were raised today, so the GMT day before shows no recordings and the
        // no-record notice.
        assertEquals("Recordings: 0", text(main, R.id.playback_count_tv));
        assertTrue(main.findViewById(R.id.playback_no_record_tv).isShown());
        pickDay(main, gmtDay("yyyyMMdd", 0));
        assertEquals("Recordings: 2", text(main, R.id.playback_count_tv));
    }
}
