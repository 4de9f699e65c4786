/*
 * Tests the home list of hosts and the screens it starts, under Robolectric, building each list
 * from the manifest's launcher intent. Its static helpers are shared by HostFormTest: launch
 * builds the list, addHost and fill drive the form, and next builds whichever screen was started
 * last. The helpers rows, toast and asked read back what a screen shows. Screens change only by
 * the intent one screen starts, so a helper that returns a new screen must follow the click that
 * started it.
 */
package com.dalrerio.india;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.godrej.eagleiproplus.AppTestBase;
import com.godrej.eagleiproplus.R;
import com.meltazo.ip116.screenLock.CGF;
import com.meltazo.ip116.screenLock.PassActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home list of alarm hosts (ShowEdit), from the launcher. */
public class HostListTest extends AppTestBase {

    /**
     * Fails unless the last started intent targets screen. It then builds that screen from the
     * intent, so extras such as the tapped host reach it.
     */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Builds the list from the package's launcher intent on each call. Stored hosts and the
     * password settings carry over between calls within a test.
     */
    static ShowEdit launch() {
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(ShowEdit.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    /**
     * Types all three fields and presses Done without waiting. A valid save finishes the form and
     * starts the list, and a refused one leaves a toast, so callers follow with next or toast.
     */
    static void fill(Activity form, String name, String number, String qr) {
        type(form, R.id.enterhost, name);
        type(form, R.id.enterhostno, number);
        type(form, R.id.add03Text, qr);
        click(form, R.id.done);
    }

    /** Adds a host through Add and the form; returns the list shown then. */
    static ShowEdit addHost(ShowEdit list, String name, String number, String qr) {
        click(list, R.id.addhost);
        EditAccount form = next(list, EditAccount.class);
        fill(form, name, number, qr);
        return next(form, ShowEdit.class);
    }

    /**
     * Adds the hosts in the given order with numbers 555000 plus their index, so Home, Shop get
     * 5550000, 5550001. The final idle lays the rows out for row().
     */
    private static ShowEdit withHosts(String... names) {
        ShowEdit list = launch();
        for (int i = 0; i < names.length; i++) list = addHost(list, names[i], "555000" + i, "G1050000000001");
        idle();
        return list;
    }

    /**
     * Compares against the latest toast only, so each check must follow the action that showed it.
     */
    static void toast(Activity a, int id) {
        assertEquals(a.getString(id), ShadowToast.getTextOfLatestToast());
    }

    /** The dialog shown last, after checking its message. */
    static AlertDialog asked(Activity a, int id) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(id), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static ListView listOf(ShowEdit list) {
        return list.findViewById(R.id.menuselect);
    }

    /**
     * Reads a laid-out child, so it needs an idle after the list changes. Positions count visible
     * children.
     */
    private static View row(ShowEdit list, int position) {
        return listOf(list).getChildAt(position);
    }

    /**
     * Builds the row through the adapter instead of reading a laid-out child, so it works before
     * layout. The position is passed as both position and id.
     */
    static void tapRow(ShowEdit list, int position) {
        ListView view = listOf(list);
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    /** The names the list's adapter shows, in order. */
    static String rows(ShowEdit list) {
        StringBuilder names = new StringBuilder();
        ListView view = listOf(list);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            names.append(((TextView) row.findViewById(R.id.menuselecter)).getText()).append(';');
        }
        return names.toString();
    }

    /**
     * Sends down then up. An Activity starts tracking back on down and calls onBackPressed on up,
     * so screens handling either event see the press.
     */
    static void back(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Idles after the click so work the handler posts to the main looper, such as refreshing the
     * list, has run before the caller checks.
     */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void lockAsksForPasswordAndLetsRightOneIn() {
        // With no password set, launching starts no other screen.
        assertNull(shadowOf(launch()).getNextStartedActivity());

        CGF.setSaveData("PassONOFF", "1");
        CGF.setSaveData("PassWord", "4321");
        ShowEdit list = launch();
        // A launch with PassONOFF at 1 rewrites it to 2 and passes 2 to the lock screen as the
        // ONOFF extra.
        assertEquals("2", CGF.getSaveData("PassONOFF"));
        PassActivity lock = next(list, PassActivity.class);
        assertEquals("2", lock.getIntent().getStringExtra("ONOFF"));
        type(lock, R.id.pass_lock_edit, "1111");
        click(lock, R.id.pass_lock_enter);
        // A wrong password shows the hint and keeps the lock open. The right one closes only the
        // lock, leaving the list under it.
        assertEquals(lock.getString(R.string.pass_wrong), text(lock, R.id.pass_lock_hint));
        assertFalse(lock.isFinishing());
        type(lock, R.id.pass_lock_edit, "4321");
        click(lock, R.id.pass_lock_enter);
        assertTrue(lock.isFinishing());
        assertFalse(list.isFinishing());

        // Back on the lock screen closes the app, list included.
        ShowEdit list2 = launch();
        lock = next(list2, PassActivity.class);
        lock.onBackPressed();
        assertTrue(lock.isFinishing());
        assertTrue(list2.isFinishing());
    }

    @Test
    public void listsStoredHostsInOrder() {
        ShowEdit empty = launch();
        assertEquals(0, listOf(empty).getAdapter().getCount());
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.edit).getVisibility());

        ShowEdit list = withHosts("Home", "Shop", "Barn");
        assertEquals("Home;Shop;Barn;", rows(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.edit).getVisibility());
    }

    @Test
    public void rowTapOpensThatHostsPanel() {
        ShowEdit list = withHosts("Home", "Shop");
        tapRow(list, 1);
        assertTrue(list.isFinishing());
        MainMemu panel = next(list, MainMemu.class);
        assertEquals("Shop", panel.filename());
        // Tapping position 1 (Shop) finishes the list and opens the panel for Shop with its number
        // 5550001 from withHosts.
        assertEquals(0, panel.getSharedPreferences("filename", 0).getInt("item", -1));
        assertEquals("5550001", panel.phonenumber);
    }

    @Test
    public void editButtonTogglesEditMode() {
        ShowEdit list = withHosts("Home", "Shop");
        TextView edit = list.findViewById(R.id.edit);
        edit.performClick();
        idle();
        assertEquals(list.getString(R.string.Done), edit.getText().toString());
        // Edit mode relabels the button Done and shows each row's delete handle. A second click
        // restores Edit and hides the handles (GONE).
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.item_del_rl).getVisibility());
        edit.performClick();
        idle();
        assertEquals(list.getString(R.string.Edit), edit.getText().toString());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.item_del_rl).getVisibility());
    }

    @Test
    public void rowTapInEditModeOpensPrefilledForm() {
        ShowEdit list = withHosts("Home", "Shop");
        click(list, R.id.edit);
        idle();
        tapRow(list, 1);
        assertTrue(list.isFinishing());
        EditAccount form = next(list, EditAccount.class);
        assertEquals(form.getString(R.string.EditAccount), text(form, R.id.account));
        assertEquals("Shop", text(form, R.id.enterhost));
        assertEquals("5550001", text(form, R.id.enterhostno));
    }

    @Test
    public void deleteAsksFirstByLongPressAndByHandle() {
        ShowEdit list = withHosts("Home", "Shop");
        // Outside edit mode a long press does nothing.
        assertTrue(row(list, 0).performLongClick());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        click(list, R.id.edit);
        idle();
        row(list, 0).performLongClick();
        // The negative button keeps both rows. The positive one deletes the pressed row, Home, and
        // Edit stays visible while Shop remains.
        press(asked(list, R.string.dialogaccount), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Home;Shop;", rows(list));
        row(list, 0).performLongClick();
        press(asked(list, R.string.dialogaccount), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Shop;", rows(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.edit).getVisibility());

        // The delete handle: the label fades in over a second, then asks.
        View label = row(list, 0).findViewById(R.id.item_del_tv);
        row(list, 0).findViewById(R.id.item_del_rl).performClick();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        label.performClick();
        // Clicking the label before its fade ends shows no new dialog. 1100 ms covers the
        // one-second fade, after which alpha is 1 and a click asks.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        assertEquals(1f, label.getAlpha(), 0f);
        label.performClick();
        press(asked(list, R.string.dialogaccount), AlertDialog.BUTTON_POSITIVE);
        assertEquals("", rows(list));
        // Deleting the last row hides Edit, and a fresh launch shows no rows, so the deletion was
        // stored.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.edit).getVisibility());
        assertEquals("", rows(launch()));
    }

    @Test
    public void addOpensEmptyForm() {
        ShowEdit list = withHosts("Home");
        click(list, R.id.addhost);
        assertTrue(list.isFinishing());
        EditAccount form = next(list, EditAccount.class);
        // Add starts the form with no extras, so it opens empty and without the edit title.
        assertNull(form.getIntent().getExtras());
        assertEquals("", text(form, R.id.enterhost) + text(form, R.id.enterhostno) + text(form, R.id.add03Text));
        assertFalse(form.getString(R.string.EditAccount).equals(text(form, R.id.account)));
    }

    @Test
    public void setsAndTurnsOffAppPassword() {
        ShowEdit list = launch();
        click(list, R.id.editpassword);
        assertTrue(list.isFinishing());
        Passwordison set = next(list, Passwordison.class);
        // With no password set, the old-password field is hidden.
        assertEquals(View.GONE, set.findViewById(R.id.pass_set_old).getVisibility());
        click(set, R.id.pass_set_save);
        // Save refuses empty fields and a confirmation that differs. It then stores the password
        // and sets PassONOFF to 2.
        toast(set, R.string.pass_set_empty);
        type(set, R.id.pass_set_new, "4321");
        type(set, R.id.pass_set_confirm, "4322");
        click(set, R.id.pass_set_save);
        toast(set, R.string.pass_set_mismatch);
        type(set, R.id.pass_set_confirm, "4321");
        click(set, R.id.pass_set_save);
        assertEquals("2", CGF.getSaveData("PassONOFF"));
        assertEquals("4321", CGF.getSaveData("PassWord"));
        list = next(set, ShowEdit.class);

        // The next start asks for it; turning it off needs the current one.
        assertEquals(PassActivity.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());
        click(list, R.id.editpassword);
        set = next(list, Passwordison.class);
        type(set, R.id.pass_set_old, "1111");
        // Turning the password off checks the old field. A wrong one leaves PassONOFF at 2, the
        // right one sets 0, and after that a launch starts nothing.
        click(set, R.id.pass_set_turnoff);
        toast(set, R.string.pass_wrong);
        assertEquals("2", CGF.getSaveData("PassONOFF"));
        type(set, R.id.pass_set_old, "4321");
        click(set, R.id.pass_set_turnoff);
        assertEquals("0", CGF.getSaveData("PassONOFF"));
        next(set, ShowEdit.class);
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }

    @Test
    public void enterIp116OpensClassicScreen() {
        ShowEdit list = launch();
        click(list, R.id.EnterIP116);
        com.meltazo.ip116.activity.MainActivity classic = next(list, com.meltazo.ip116.activity.MainActivity.class);
        // Unlike the other buttons, this one leaves the list running under the classic screen,
        // whose own back button finishes it.
        assertFalse(list.isFinishing());
        click(classic, R.id.ip116_classic_back);
        assertTrue(classic.isFinishing());
    }

    @Test
    public void backAsksThenClosesApp() {
        ShowEdit list = withHosts("Home");
        back(list);
        // Back asks with dialogmessage. The negative button keeps the list, and the positive one
        // finishes it.
        press(asked(list, R.string.dialogmessage), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(list.isFinishing());
        back(list);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(list.isFinishing());
    }
}
