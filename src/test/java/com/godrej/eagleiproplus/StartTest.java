/*
 * Checks the app's first screens. The launcher entry opens a home list filled from DBhelp, and the
 * main screen, reached through a real sign-in, opens a sign-out dialog, the about screen and a
 * photo popup from their controls. Every main-screen test calls loginToMain first, which seeds
 * CloudStub with one account and one camera. It then builds MainActivity from the intent the login
 * screen started. Waits go through waitUntil, which runs the main looper and any started services
 * until the condition holds or 30 seconds pass.
 */
package com.godrej.eagleiproplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrerio.india.DBhelp;
import com.dalrerio.india.ShowEdit;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.fragment.AboutFragment;
import com.selnevik.fragment.EditeAccountFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cloudstub.CloudStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start brings up the home list; a dialog, a drawer screen and a popup open from their callers. */
public class StartTest extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherOpensHomeList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Stores one row before the home screen is built, so the wait below can expect exactly one
        // list child and the first child's label "Hall".
        new DBhelp(context).insert("Hall", "5550101");
        // The screen class is read from the package manager's launch intent, so the next assertion
        // tests the app's launcher entry itself.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        assertEquals(ShowEdit.class, screen);
        Activity home = Robolectric.buildActivity(screen, launch).setup().get();
        // Rows are attached after setup returns, so the test polls the child count. An extra
        // stored row would keep the count above 1 until the wait times out.
        waitUntil("list row", () -> ((ListView) home.findViewById(R.id.menuselect)).getChildCount() == 1);
        ListView list = (ListView) home.findViewById(R.id.menuselect);
        assertEquals("Hall", ((TextView) list.getChildAt(0).findViewById(R.id.menuselecter)).getText().toString());
        // Each of these four controls must be visible on the home screen as first shown.
        for (int id : new int[]{R.id.edit, R.id.editpassword, R.id.addhost, R.id.EnterIP116}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        assertEquals(context.getString(R.string.Edit), ((TextView) home.findViewById(R.id.edit)).getText().toString());
        // getNextStartedActivity is null when the screen started nothing. The message ties this to
        // no password being set.
        assertNull("no screen lock without a password", shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void signOutOpensDialog() {
        MainActivity main = loginToMain();
        main.findViewById(R.id.ip116_signout_Rbtn).performClick();
        // getLatestDialog returns the most recently created dialog, so it must be read right after
        // the click that opens it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.selnevik_main_left_log_out_notice), text(dialog.findViewById(R.id.dialog_title)));
        assertEquals(main.getString(R.string.selnevik_main_left_log_out_content), text(dialog.findViewById(R.id.dialog_content)));
        assertEquals(main.getString(R.string.selnevik_yes), text(dialog.findViewById(R.id.dialog_ok)));
        // The dialog's background view is hidden in this use.
        assertEquals(View.GONE, dialog.findViewById(R.id.prv_background).getVisibility());
        // Views report zero size until layout has run, so the test waits for a positive width
        // before it checks the cancel button's height.
        waitUntil("laid out", () -> dialog.findViewById(R.id.dialog_ok).getWidth() > 0);
        assertTrue(dialog.findViewById(R.id.dialog_cancel).getHeight() > 0);
        // No keeps the drawer's previous choice; Yes signs out to the login screen.
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        // The live-view entry was the drawer's choice before sign-out was tapped, so it must be
        // checked again once No closes the dialog.
        assertTrue(((CompoundButton) main.findViewById(R.id.ip116_realtimeview_Rbtn)).isChecked());
        main.findViewById(R.id.ip116_signout_Rbtn).performClick();
        // The dialog is fetched again after the second click instead of reusing the first
        // reference.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Yes both starts LoginActivity and finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerOpensAbout() {
        MainActivity main = loginToMain();
        main.findViewById(R.id.ip116_others_Rbtn).performClick();
        // The fragment is looked up by its tag and must also be visible. Attached but hidden keeps
        // the wait going.
        waitUntil("about screen", () -> main.getSupportFragmentManager().findFragmentByTag("AboutFragment") != null
                && main.getSupportFragmentManager().findFragmentByTag("AboutFragment").isVisible());
        AboutFragment about = (AboutFragment) main.getSupportFragmentManager().findFragmentByTag("AboutFragment");
        // Only the prefix is fixed: the version label string, followed by text the test does not
        // check.
        assertTrue(text(about.getView().findViewById(R.id.about_version_tv)).startsWith(main.getString(R.string.selnevik_about_version)));
        assertEquals(main.getString(R.string.selnevik_others), text(main.findViewById(R.id.ip116s_title_center_tv)));
    }

    @Test
    public void accountHeadIconOpensPicturePopup() {
        MainActivity main = loginToMain();
        main.findViewById(R.id.ip116roundImageView).performClick();
        // findFragmentById on the content frame gives the fragment shown there now, so the wait
        // ends only once the account screen has replaced the live view.
        waitUntil("account screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EditeAccountFragment);
        View account = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        account.findViewById(R.id.iv_head_icon).performClick();
        // The popup is taken from the application's latest popup window, not from the fragment.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(R.id.btn_take_photo));
        assertNotNull(popup.getContentView().findViewById(R.id.btn_pick_photo));
    }

    private static String text(View view) {
        // Casts without checks: a view that is not a TextView throws ClassCastException.
        return ((TextView) view).getText().toString();
    }

    /** Signs in through the real login screen and opens the main screen it starts. */
    private MainActivity loginToMain() {
        // The credentials here must match those passed to signIn below, or the wait for the main
        // screen inside signIn times out.
        CloudStub.addAccount("a@b.com", "secret1");
        CloudStub.addDevice("a@b.com", "0001c13000000001", "Door");
        return Robolectric.buildActivity(MainActivity.class, signIn("a@b.com", "secret1")).setup().get();
    }
}
