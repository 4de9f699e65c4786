/*
 * Tests the alarm history screens: the camera list, one camera's alarm list with paging, the date
 * filter, clip playback, and opening from a notification. login registers the cameras in CloudStub
 * and raises their alarms over MQTT before the activity is built, then waits until the cameras are
 * online. The history list is a pull-to-refresh list whose adapter adds a header and a footer, so
 * alarm row i sits at adapter position i + 1. pull feeds synthetic touch drags to that list, and
 * filter drives the six date wheels of the calendar popup. controller is kept so that a test can
 * deliver a new intent to the running activity.
 */
package com.selnevik.ip116plus.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.godrej.eagleiproplus.AppTestBase;
import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.selnevik.NativeAgent;
import com.selnevik.activity.MainActivity;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.custom.view.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import cloudstub.CloudStub;
import cloudstub.mqtt.MqttSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends AppTestBase {
    /**
     * DOOR is always added; GARDEN only when two cameras are asked for.
     */
    static final String DOOR = "0001c13000000001", GARDEN = "0001c13000000002";
    private ActivityController<MainActivity> controller;

    /**
     * Logs in as a@b.com owning Door (and Garden when two); each camera has raised that many
     * alarms, Door then one more with its SD recording off when asked.
     */
    private MainActivity login(int doorAlarms, int gardenAlarms, boolean twoCameras) {
        // The short form never adds the alarm recorded with SD recording off.
        return login(doorAlarms, gardenAlarms, twoCameras, false);
    }

    private MainActivity login(int doorAlarms, int gardenAlarms, boolean twoCameras, boolean thenNoClip) {
        CloudStub.addAccount("a@b.com", "secret1");
        CloudStub.addDevice("a@b.com", DOOR, "Door");
        if (twoCameras) CloudStub.addDevice("a@b.com", GARDEN, "Garden");
        // All alarms are raised before the activity is built.
        for (int i = 0; i < doorAlarms; i++) MqttSide.camera(DOOR).raiseAlarm();
        for (int i = 0; i < gardenAlarms; i++) MqttSide.camera(GARDEN).raiseAlarm();
        if (thenNoClip) {
            // Publishes an sd_record_switch action with state "0" and waits until the camera has
            // taken it. Only then is the extra alarm raised, and that alarm is the one without a
            // clip.
            MqttSide.publish("00s/01/x/300/" + DOOR + "/post/111", "{\"action\":\"sd_record_switch\",\"state\":\"0\"}");
            waitUntil("SD recording off", () -> "0".equals(MqttSide.camera(DOOR).get("sd_record_switch")));
            MqttSide.camera(DOOR).raiseAlarm();
        }
        controller = Robolectric.buildActivity(MainActivity.class, signIn("a@b.com", "secret1")).setup();
        // The last camera added is the one whose entry appears last, so the wait checks it as well
        // as DOOR.
        String last = twoCameras ? GARDEN : DOOR;
        waitUntil("cameras online", () -> Meltazo.AccountManager.getAccount(last) != null
                && Meltazo.AccountManager.getAccount(DOOR).getOnline() == 1
                && Meltazo.AccountManager.getAccount(last).getOnline() == 1);
        return controller.get();
    }

    private static ListView list(MainActivity main) {
        // Returns the inner ListView of the pull-to-refresh widget, which holds the adapter.
        return ((PullToRefreshListView) main.findViewById(R.id.ip116_PullToRefresh_lv)).getRefreshableView();
    }

    /** Alarm rows shown (the list has a header and a footer row). */
    private static int rows(MainActivity main) {
        View pull = main.findViewById(R.id.ip116_PullToRefresh_lv);
        // Returns -1 when the list is missing or hidden, so "no list" differs from zero alarms.
        // Otherwise it subtracts the header and footer: an adapter count of 12 gives 10 rows.
        return pull == null || !pull.isShown() ? -1 : list(main).getAdapter().getCount() - 2;
    }

    private static View row(MainActivity main, int i) {
        // The + 1 skips the header. A new view is built with no view to reuse, so it reflects the
        // adapter's current data rather than whatever is on screen.
        return list(main).getAdapter().getView(i + 1, null, list(main));
    }

    private static boolean liveView(MainActivity main) {
        android.support.v4.app.Fragment live = main.getSupportFragmentManager().findFragmentByTag("IP116sRealtimeViewFragment");
        return live != null && live.isVisible();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Resource the row's picture was loaded from (-1 for a thumbnail from the camera). */
    private static int placeholder(View row) {
        // A bitmap set in code has no source resource, so getCreatedFromResId gives -1.
        return shadowOf(row.findViewById(R.id.ip116_pic_imagv).getBackground()).getCreatedFromResId();
    }

    private static String gmtDay(String pattern, int daysBack) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        // 86400000 is one day in milliseconds; the L suffix keeps the multiplication in long. For
        // example, daysBack 1 with "yyyyMMdd" gives yesterday's date in GMT.
        return f.format(new Date(System.currentTimeMillis() - daysBack * 86400000L));
    }

    private static void clickRow(ListView list, int position) {
        // The item click is given a freshly built row view for that adapter position, then the
        // main looper runs what the click posted.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Drags the history list down (reload) or up (next page): a first drag scrolls it to its edge
     * (a list being dragged keeps its parent out), a second one pulls.
     */
    private static void pull(MainActivity main, boolean up) {
        View pull = main.findViewById(R.id.ip116_PullToRefresh_lv);
        // count - 2 is the adapter position of the last alarm: header at 0, alarms at 1 to n,
        // footer at n + 1. With 10 alarms the count is 12, so the position is 10.
        if (up) list(main).setSelection(list(main).getAdapter().getCount() - 2); // the last alarm
        runFor(100);
        for (int drag = 0; drag < 2; drag++) {
            // Each drag starts at mid-height of the widget, at x 50.
            float y = pull.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            for (int i = 0; i <= 31; i++) {
                // 32 events per drag: DOWN at step 0, UP at step 31, and MOVE for the steps
                // between, 20 ms apart from one shared down time.
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 31 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, 50, y, 0);
                pull.dispatchTouchEvent(e);
                e.recycle();
                // y changes after steps 1 to 29, which gives 29 moves of 40 px, so the UP lands
                // 1160 px from the start: upward for the next page, downward for a reload.
                if (i > 0 && i < 30) y += up ? -40 : 40;
            }
        }
    }

    /** Picks a date on the three wheels starting at the given wheel id (yyyy, MM, dd). */
    private static void pick(PopupWindow popup, int[] wheels, String yyyyMMdd) {
        // Splits the yyyyMMdd string into year, month and day ints, in the order of the three
        // wheel ids.
        int[] value = {Integer.parseInt(yyyyMMdd.substring(0, 4)), Integer.parseInt(yyyyMMdd.substring(4, 6)),
                Integer.parseInt(yyyyMMdd.substring(6))};
        for (int w = 0; w < 3; w++) {
            WheelView wheel = popup.getContentView().findViewById(wheels[w]);
            for (int i = 0; i < wheel.getAdapter().getCount(); i++) {
                // A boxed int equals only an Integer item of the same value. When no item matches,
                // the wheel keeps its selection; the last match wins.
                if (wheel.getAdapter().getItem(i).equals(value[w])) wheel.setSelection(i);
            }
            runFor(50);
        }
    }

    private static void filter(MainActivity main, String from, String to) {
        // The right title button opens the calendar popup, which must be showing before the wheels
        // are used.
        main.findViewById(R.id.ip116s_title_right_imgb).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Wheels 1 to 3 set the start date and wheels 4 to 6 set the end date; OK applies the
        // range.
        pick(popup, new int[]{R.id.views_wheel_1, R.id.views_wheel_2, R.id.views_wheel_3}, from);
        pick(popup, new int[]{R.id.views_wheel_4, R.id.views_wheel_5, R.id.views_wheel_6}, to);
        popup.getContentView().findViewById(R.id.views_wheel_ok).performClick();
    }

    private static int secondOfDay(String hms) {
        String[] f = hms.split(":");
        // Converts "HH:mm:ss" to seconds since midnight; "01:02:03" gives 3723.
        return Integer.parseInt(f[0]) * 3600 + Integer.parseInt(f[1]) * 60 + Integer.parseInt(f[2]);
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.ip116s_title_center_tv)).getText().toString();
    }

    /** Camera list, one camera's alarms by day, another's "no records", Back. */
    @Test
    public void picksACameraAndReadsItsHistory() {
        // With two cameras, the history button opens the camera list rather than a history.
        MainActivity main = login(2, 0, true);
        main.findViewById(R.id.ip116_history_Rbtn).performClick();
        waitUntil("camera list", () -> main.findViewById(R.id.ip116_notificationlist_lv) != null
                && ((ListView) main.findViewById(R.id.ip116_notificationlist_lv)).getAdapter().getCount() == 2);
        ListView cameras = main.findViewById(R.id.ip116_notificationlist_lv);
        assertEquals("Door", text(cameras.getAdapter().getView(0, null, cameras), R.id.notifi_name_tv));
        assertEquals("Garden", text(cameras.getAdapter().getView(1, null, cameras), R.id.notifi_name_tv));
        clickRow(cameras, 0);
        // Two rows means both DOOR alarms are listed.
        waitUntil("Door's alarms", () -> rows(main) == 2);
        assertEquals("Alarm history", title(main));
        View first = row(main, 0), second = row(main, 1);
        // Both alarms are from today (GMT), so only the first row shows the day header and the
        // second row hides it.
        assertEquals(gmtDay("yyyy-MM-dd", 0), text(first, R.id.ip116_date_tv));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ip116_date_rlt).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.ip116_date_rlt).getVisibility());
        assertEquals("Door", text(first, R.id.date_title));
        assertTrue(text(first, R.id.time_text).matches("\\d\\d:\\d\\d:\\d\\d"));
        // A thumbnail from the camera is a bitmap, not a resource, so placeholder returns -1.
        assertTrue(first.findViewById(R.id.ip116_pic_imagv).getBackground() instanceof BitmapDrawable); // thumbnail
        assertEquals(-1, placeholder(first));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ip116_have_read_iv).getVisibility());

        // Back goes from the history to the camera list, from Garden's "no records" back to the
        // list, and finally to the live view.
        main.onBackPressed();
        waitUntil("camera list again", () -> main.findViewById(R.id.ip116_notificationlist_lv) != null
                && main.findViewById(R.id.ip116_notificationlist_lv).isShown());
        clickRow(main.findViewById(R.id.ip116_notificationlist_lv), 1);
        waitUntil("Garden has none", () -> main.findViewById(R.id.noRecords) != null
                && main.findViewById(R.id.noRecords).isShown());
        main.onBackPressed();
        waitUntil("camera list", () -> main.findViewById(R.id.ip116_notificationlist_lv) != null);
        main.onBackPressed();
        waitUntil("live view", () -> main.findViewById(R.id.ip116_notificationlist_lv) == null
                && liveView(main));
    }

    /** A row without a clip says so; one with a clip plays it and its unread dot clears. */
    @Test
    public void playsAClipAndClearsItsDot() {
        // One ordinary alarm, then one raised with SD recording off, so there are two rows.
        MainActivity main = login(1, 0, false, true);
        main.findViewById(R.id.ip116_history_Rbtn).performClick(); // one camera: its history at once
        waitUntil("alarms", () -> rows(main) == 2);
        // Row 0 is the alarm without a clip: it shows the placeholder picture and no unread dot.
        View noClip = row(main, 0);
        assertEquals(View.GONE, noClip.findViewById(R.id.ip116_have_read_iv).getVisibility());
        assertEquals(R.drawable.pt180_ic_notificon_pic, placeholder(noClip));
        // Adapter position 1 is row 0 because the header takes position 0.
        clickRow(list(main), 1);
        assertEquals("This alarm has no video", ShadowToast.getTextOfLatestToast());

        assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.ip116_have_read_iv).getVisibility());
        // Position 2 is row 1, the alarm with a clip.
        clickRow(list(main), 2);
        waitUntil("clip plays", () -> main.findViewById(R.id.alarm_playback_position_tv) != null
                && text(main.findViewById(R.id.alarm_playback_position_tv), R.id.alarm_playback_position_tv)
                .matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(gmtDay("yyyy-MM-dd", 0), title(main));
        // the clip plays from the alarm's own time
        String alarmAt = text(main.findViewById(R.id.alarm_playback_time_tv), R.id.alarm_playback_time_tv);
        // The gap is the playback position minus the alarm time, taken from the last eight
        // characters of the time text.
        int late = secondOfDay(text(main.findViewById(R.id.alarm_playback_position_tv), R.id.alarm_playback_position_tv))
                - secondOfDay(alarmAt.substring(alarmAt.length() - 8));
        // Adding 86400 before the modulo handles playback that crosses midnight. Alarm 23:59:50
        // with position 00:00:10 gives late = -86380, and (late + 86400) % 86400 is 20, under 60.
        assertTrue("clip starts " + late + " s after its alarm", (late + 86400) % 86400 < 60);
        main.onBackPressed();
        waitUntil("history again", () -> main.findViewById(R.id.alarm_playback_position_tv) == null && rows(main) == 2);
        // After the clip has been played, row 1's unread dot is hidden.
        assertEquals(View.GONE, row(main, 1).findViewById(R.id.ip116_have_read_iv).getVisibility());
        main.onBackPressed();
        waitUntil("live view", () -> liveView(main));
    }

    /** Pulling up loads the next page (10 a page), pulling down reloads the first. */
    @Test
    public void pullsUpForMoreAndDownToReload() {
        // Eleven alarms at ten per page: the first page shows 10, and pulling up adds the
        // eleventh.
        MainActivity main = login(11, 0, false);
        main.findViewById(R.id.ip116_history_Rbtn).performClick();
        waitUntil("first page", () -> rows(main) == 10);
        pull(main, true);
        waitUntil("second page", () -> rows(main) == 11);
        pull(main, false);
        waitUntil("first page again", () -> rows(main) == 10);
        PullToRefreshListView pulled = main.findViewById(R.id.ip116_PullToRefresh_lv);
        assertFalse(pulled.isRefreshing());
        // a reply the list cannot read (no counts) ends the pull too; the camera, offline, sends none
        MqttSide.camera(DOOR).setOnline(false);
        pull(main, false);
        assertTrue(pulled.isRefreshing());
        // A history_record_resp with only page_index is sent straight into the native callback.
        NativeAgent.getInstance().onNativeMsgCallBack(10,
                "{\"message\":{\"response\":{\"action\":\"history_record_resp\",\"page_index\":0}}}");
        runFor(300);
        assertFalse(pulled.isRefreshing());
        // The unreadable reply ends the refresh but leaves the ten listed rows as they were.
        assertEquals(10, rows(main));
    }

    /** The calendar filters by a date range, shown in the title. */
    @Test
    public void calendarFiltersByDates() {
        MainActivity main = login(1, 0, false);
        main.findViewById(R.id.ip116_history_Rbtn).performClick();
        waitUntil("alarms", () -> rows(main) == 1);
        String yesterday = gmtDay("yyyyMMdd", 1), today = gmtDay("yyyyMMdd", 0);
        // A one-day range shows that single date as the title; yesterday had no alarms.
        filter(main, yesterday, yesterday);
        assertEquals(yesterday, title(main));
        waitUntil("none that day", () -> main.findViewById(R.id.noRecords).isShown());
        filter(main, yesterday, today);
        // A two-day range shows "from-to" in the title, and today's alarm is listed again.
        assertEquals(yesterday + "-" + today, title(main));
        waitUntil("today's alarm", () -> rows(main) == 1);
    }

    /** From 200 alarms on a warning shows; its close button hides it. */
    @Test
    public void warningAt200AlarmsCloses() {
        MainActivity main = login(200, 0, false);
        main.findViewById(R.id.ip116_history_Rbtn).performClick();
        waitUntil("first page", () -> rows(main) == 10);
        // Pages 2 to 20 each add ten rows, reaching 200 when page 20 loads.
        for (int page = 2; page <= 20; page++) {
            int expected = page * 10;
            pull(main, true);
            waitUntil("page " + page, () -> rows(main) == expected);
        }
        View warning = main.findViewById(R.id.warning_prompt_rl);
        assertEquals(View.VISIBLE, warning.getVisibility());
        main.findViewById(R.id.cloes_btn).performClick();
        assertEquals(View.GONE, warning.getVisibility());
    }

    /** A notification's camera opens its history; later the camera list jumps on to a history at once. */
    @Test
    public void notificationOpensThatCamerasHistory() {
        MainActivity main = login(0, 1, true);
        // The notification's camera id travels as the notificationGid extra of the new intent,
        // which opens GARDEN's history directly.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("notificationGid", GARDEN));
        waitUntil("Garden's alarm", () -> rows(main) == 1);
        assertEquals("Garden", text(row(main, 0), R.id.date_title));
        main.onBackPressed();
        waitUntil("live view", () -> liveView(main));
        // The live view has made one of its pages the current camera; the list, still marked by the
        // notification, goes straight on to that camera's history (Door has no alarms).
        main.findViewById(R.id.ip116_history_Rbtn).performClick();
        waitUntil("a history at once", () -> rows(main) == 1
                || main.findViewById(R.id.noRecords) != null && main.findViewById(R.id.noRecords).isShown());
        // Which camera the live view made current decides the outcome: GARDEN gives its one row,
        // while DOOR gives the "no records" view, where rows returns -1.
        assertEquals(GARDEN.equals(Meltazo.getInstance().getCache().getIP116DeviceId()) ? 1 : -1, rows(main));
        // Opening the history this time clears the notification's device id.
        assertNull(MainActivity.deviceIDNotif);
        assertNull(main.findViewById(R.id.ip116_notificationlist_lv));
        // The camera list fragment is still in the manager, but its list view is not in the
        // hierarchy, since the screen went straight on to a history.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("IP116sNotificationListFragment"));
    }
}
