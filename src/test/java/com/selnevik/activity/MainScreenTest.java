package com.selnevik.activity;

import android.app.Dialog;
import android.content.*;
import android.support.v4.app.Fragment;
import android.widget.*;

import com.godrej.eagleiproplus.AppTestBase;
import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.selnevik.fragment.AboutFragment;
import com.selnevik.fragment.MySharesFragment;
import com.selnevik.ip116plus.activity.P70ApWifiActivity;
import com.selnevik.ip116plus.fragment.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import cloudstub.CloudStub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Exercises MainActivity against CloudStub. Covers which fragment each drawer entry puts in the
 * content frame with one camera and with two, an expired share blocking record and history, and
 * the add-camera wizard and return. Also covers sign-out, a notification extra choosing one
 * camera's history, and Back with the motion guide skip. loginWith signs in through the login
 * screen, optionally started with a notificationGid extra, and returns the controller of the
 * MainActivity it starts. choose taps a drawer entry and waits until the content frame holds the
 * expected fragment class.
 */
public class MainScreenTest extends AppTestBase {
    private static final String EMAIL = "a@b.com";
    private static final String CAM1 = "0001c13000000001";
    private static final String CAM2 = "0001c13000000002";

    /** Logs in through the login screen (opened from a notification of notifGid when not null). */
    private static ActivityController<MainActivity> loginWith(String email, String pwd, String notifGid) {
        // An explicit intent lets the notification extra be added before the login screen starts.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // Sets the extra the login screen forwards, checked as
        // main.getIntent().getStringExtra("notificationGid") in
        // notificationOpensThatCamerasHistory.
        if (notifGid != null) start.putExtra("notificationGid", notifGid);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        ((TextView) login.findViewById(R.id.loginEditEmail)).setText(email);
        ((TextView) login.findViewById(R.id.loginEditPass)).setText(pwd);
        login.findViewById(R.id.loginBtnLogin).performClick();
        waitUntil("login", login::isFinishing);
        // The controller is returned instead of the activity so a test can drive the lifecycle, as
        // with pause through resume after the wizard.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    private static void choose(MainActivity main, int radioId, Class<? extends Fragment> shown) {
        main.findViewById(radioId).performClick();
        // isInstance also accepts subclasses; the class's simple name names the wait in a timeout
        // message.
        waitUntil(shown.getSimpleName(), () -> shown.isInstance(content(main)));
    }

    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void cameras(String... ids) {
        CloudStub.addAccount(EMAIL, "secret1");
        // Each camera is registered under the account with its id reused as its display name.
        for (String id : ids) CloudStub.addDevice(EMAIL, id, id);
    }

    @Test
    public void drawerEntriesWithOneCameraThenWithTwo() {
        cameras(CAM1);
        MainActivity main = loginWith(EMAIL, "secret1", null).get();
        // The live view is the first content shown after sign-in.
        waitUntil("live view", () -> content(main) instanceof IP116sRealtimeViewFragment);
        choose(main, R.id.ip116_myalbums_Rbtn, IP116sAlbumFragment.class);
        choose(main, R.id.ip116_record_Rbtn, IP116sPlayBackFragment.class);
        choose(main, R.id.ip116_history_Rbtn, IP116sNotificationFragment.class);
        choose(main, R.id.ip116_sharecamera_Rbtn, MySharesFragment.class);
        choose(main, R.id.ip116_others_Rbtn, AboutFragment.class);
        choose(main, R.id.ip116_realtimeview_Rbtn, IP116sRealtimeViewFragment.class);

        // With a second camera, album, record and history switch to list fragments; the wait for
        // two accounts keeps the test from tapping too early.
        CloudStub.addDevice(EMAIL, CAM2, CAM2);
        waitUntil("second camera", () -> Meltazo.AccountManager.getAccountList().size() == 2);
        choose(main, R.id.ip116_myalbums_Rbtn, IP116sAlbumListFragment.class);
        choose(main, R.id.ip116_record_Rbtn, IP116sPlayBackListFragment.class);
        choose(main, R.id.ip116_history_Rbtn, IP116sNotificationListFragment.class);
    }

    @Test
    public void expiredShareShowsTheShareLimit() {
        CloudStub.addAccount("owner@b.com", "x");
        CloudStub.addAccount(EMAIL, "secret1");
        CloudStub.addDevice("owner@b.com", CAM1, "Shared");
        // Shares CAM1 from the owner with a period that has already passed, as the test name says;
        // the account itself has no cameras.
        CloudStub.share("owner@b.com", EMAIL, CAM1, "20000101-20000102", "", "");
        MainActivity main = loginWith(EMAIL, "secret1", null).get();
        waitUntil("camera chosen", () -> CAM1.equals(main.getCache().getIP116DeviceId()));
        // Both record and history answer with the share-limit dialog; closing it must leave the
        // live view in place.
        for (int id : new int[]{R.id.ip116_record_Rbtn, R.id.ip116_history_Rbtn}) {
            main.findViewById(id).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.ip116_share_limit),
                    ((TextView) dialog.findViewById(R.id.tips_tv)).getText().toString());
            dialog.findViewById(R.id.selnevik_tips_btn).performClick();
            assertTrue(!dialog.isShowing());
            assertTrue(content(main) instanceof IP116sRealtimeViewFragment);
        }
    }

    @Test
    public void addCameraOpensTheWizardAndLiveViewIsChosenOnReturn() {
        cameras(CAM1);
        ActivityController<MainActivity> c = loginWith(EMAIL, "secret1", null);
        MainActivity main = c.get();
        choose(main, R.id.ip116_others_Rbtn, AboutFragment.class);
        main.findViewById(R.id.ip116_addcmera_Rbtn).performClick();
        assertEquals(P70ApWifiActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Simulates coming back from the wizard. On resume the live view is shown again and its
        // drawer entry checked, even though About was chosen before.
        c.pause().stop().restart().start().resume();
        waitUntil("live view", () -> content(main) instanceof IP116sRealtimeViewFragment);
        assertTrue(((RadioButton) main.findViewById(R.id.ip116_realtimeview_Rbtn)).isChecked());
    }

    @Test
    public void signOutAsksNoRestoresYesReturnsToLogin() {
        cameras(CAM1);
        MainActivity main = loginWith(EMAIL, "secret1", null).get();
        choose(main, R.id.ip116_others_Rbtn, AboutFragment.class);
        main.findViewById(R.id.ip116_signout_Rbtn).performClick();
        // No brings back the previously chosen About screen and keeps its drawer entry checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        waitUntil("about again", () -> content(main) instanceof AboutFragment);
        assertTrue(((RadioButton) main.findViewById(R.id.ip116_others_Rbtn)).isChecked());

        main.findViewById(R.id.ip116_signout_Rbtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Yes clears the account list and the cached password and camera id before returning to
        // login.
        assertTrue(Meltazo.AccountManager.getAccountList().isEmpty());
        assertNull(main.getCache().getPassword());
        assertNull(main.getCache().getIP116DeviceId());
    }

    @Test
    public void notificationOpensThatCamerasHistory() {
        cameras(CAM1, CAM2);
        MainActivity main = loginWith(EMAIL, "secret1", CAM2).get();
        assertEquals(CAM2, main.getIntent().getStringExtra("notificationGid"));
        // With CAM2 as the notification's camera, the history opens on its own and CAM2 becomes
        // the chosen camera.
        waitUntil("history", () -> content(main) instanceof IP116sNotificationFragment);
        assertEquals(CAM2, main.getCache().getIP116DeviceId());
        // A camera added meanwhile refreshes the camera list; the live view behind the history
        // keeps its pages to itself and the history stays on the notified camera.
        CloudStub.addDevice(EMAIL, "0001c13000000003", "third");
        // A third camera added meanwhile grows the list to three while the chosen camera stays
        // CAM2.
        waitUntil("third camera", () -> Meltazo.AccountManager.getAccountList().size() == 3);
        assertEquals(CAM2, main.getCache().getIP116DeviceId());
    }

    @Test
    public void backReachesTheShownScreenAndSkipMotionIsStored() {
        cameras(CAM1);
        MainActivity main = loginWith(EMAIL, "secret1", null).get();
        choose(main, R.id.ip116_others_Rbtn, AboutFragment.class);
        // Back from About returns to the live view instead of leaving the activity.
        main.onBackPressed();
        waitUntil("live view", () -> content(main) instanceof IP116sRealtimeViewFragment);

        // Skipping the motion guide stores "1" under "motion_guide" in the "selnevik_cache"
        // preferences; mode 0 is private mode.
        main.skipMotion(main.findViewById(R.id.mainView));
        assertEquals("1", main.getSharedPreferences("selnevik_cache", 0).getString("motion_guide", null));
    }
}
