package com.selnevik.activity;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.TextView;

import com.godrej.eagleiproplus.AppTestBase;
import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cloudstub.CloudStub;
import cloudstub.mqtt.MqttSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AlarmDialogTest extends AppTestBase {
    static final String CAM = "0001c13000000001";
    private ActivityController<MainActivity> controller;

    private MainActivity login() {
        CloudStub.addAccount("a@b.com", "secret1");
        CloudStub.addDevice("a@b.com", CAM, "Door");
        controller = Robolectric.buildActivity(MainActivity.class, signIn("a@b.com", "secret1")).setup();
        MainActivity main = controller.get();
        waitUntil("camera online", () -> Meltazo.AccountManager.getAccount(CAM) != null
                && Meltazo.AccountManager.getAccount(CAM).getOnline() == 1);
        return main;
    }

    private static Dialog dialogSaying(int id, String start) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView tv = d.findViewById(id);
        return tv != null && tv.getText().toString().startsWith(start) ? d : null;
    }

    /** An alarm from a camera while the main screen is in front; OK closes it. */
    @Test
    public void alarmWhileInFrontShowsDialog() {
        login();
        // While the main screen starts, the app renews its camera channels; an alarm sent in such a
        // gap is lost (QoS 0), so the camera, still seeing activity, raises again now and then.
        int[] polls = {0};
        waitUntil("alarm dialog", () -> {
            if (polls[0]++ % 200 == 0) MqttSide.camera(CAM).raiseAlarm();
            return dialogSaying(R.id.pushmsg_name, "Activity detected by [Door] at") != null;
        });
        Dialog d = ShadowDialog.getLatestDialog();
        String time = ((TextView) d.findViewById(R.id.pushmsg_time)).getText().toString();
        assertTrue(time, time.matches("\\d\\d:\\d\\d:\\d\\d GMT.*"));
        d.findViewById(R.id.wifi_other_dialog_CANCEL_1).performClick();
        assertFalse(d.isShowing());

        // the screen is made again; the camera's next alarm shows in a dialog of the new one
        MainActivity again = controller.recreate().get();
        waitUntil("alarm dialog again", () -> {
            if (polls[0]++ % 200 == 0) MqttSide.camera(CAM).raiseAlarm();
            return dialogSaying(R.id.pushmsg_name, "Activity detected by [Door] at") != null;
        });
        assertSame(again, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    /** The account logs in on another phone; the notice stays until OK. */
    @Test
    public void loginElsewhereShowsNotice() {
        login();
        int[] polls = {0}; // as with alarms, a notice sent while the app renews its channels is lost
        waitUntil("login notice", () -> {
            if (polls[0]++ % 200 == 0) CloudStub.loginElsewhere("a@b.com");
            return dialogSaying(R.id.user_login_name, "Your account has signed in") != null;
        });
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, d.findViewById(R.id.pushmsg_time).getVisibility());
        d.findViewById(R.id.wifi_other_dialog_CANCEL_1).performClick();
        assertFalse(d.isShowing());
    }
}
