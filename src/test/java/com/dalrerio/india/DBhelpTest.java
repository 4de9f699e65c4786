/*
 * Drives one host through the real screens under Robolectric: the home list opens the form, the
 * saved form returns to the list, a row tap opens the panel that sends SMS to the stored number,
 * edit mode reopens the form for a rename, and a long press deletes the row. Each step finds the
 * next screen from the intent the previous one started, so the screens must be visited in this
 * order.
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

import com.godrej.eagleiproplus.AppTestBase;
import com.godrej.eagleiproplus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** One stored host through its whole life: the form stores it, the panel reads it, the list deletes it. */
public class DBhelpTest extends AppTestBase {

    /**
     * Takes the intent the screen started last and fails unless it targets screen. It then builds
     * that screen from the same intent so its extras arrive, and setup runs it through to resumed.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ShowEdit fill(EditAccount form, String name, String number) {
        ((EditText) form.findViewById(R.id.enterhost)).setText(name);
        ((EditText) form.findViewById(R.id.enterhostno)).setText(number);
        ((EditText) form.findViewById(R.id.add03Text)).setText("G1050000000001");
        // Done on a valid form finishes it and starts the list again, which is built and returned.
        form.findViewById(R.id.done).performClick();
        return next(form, ShowEdit.class);
    }

    private static View row(ShowEdit list) {
        ListView rows = list.findViewById(R.id.menuselect);
        // Lets queued main-looper work run before the first child is read, so the list's rows have
        // been laid out after a screen change or a deletion.
        shadowOf(Looper.getMainLooper()).idle();
        return rows.getChildAt(0);
    }

    private static ShowEdit back(MainMemu panel) {
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return next(panel, ShowEdit.class);
    }

    @Test
    public void hostIsStoredReadRenamedWithItsStateAndDeleted() {
        Context app = RuntimeEnvironment.getApplication();
        ShowEdit list = Robolectric.buildActivity(ShowEdit.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        list.findViewById(R.id.addhost).performClick();
        list = fill(next(list, EditAccount.class), "O'Neil Farm", "5550001");

        // The panel reads the stored number and keeps the arm state on the host's row.
        ((ListView) list.findViewById(R.id.menuselect)).performItemClick(row(list), 0, 0);
        MainMemu panel = next(list, MainMemu.class);
        // The panel answers the first option by starting an intent whose data is smsto: plus the
        // stored number.
        panel.Layout1.performClick();
        assertEquals("smsto:5550001", shadowOf(panel).getNextStartedActivity().getDataString());

        // Renamed in the form: the same row, so the panel of the new name shows that arm state.
        list = back(panel);
        // In edit mode a row tap opens the form filled from storage instead of the panel.
        list.findViewById(R.id.edit).performClick();
        ((ListView) list.findViewById(R.id.menuselect)).performItemClick(row(list), 0, 0);
        EditAccount form = next(list, EditAccount.class);
        assertEquals("5550001", ((EditText) form.findViewById(R.id.enterhostno)).getText().toString());
        list = fill(form, "Barn", "5550002");
        ((ListView) list.findViewById(R.id.menuselect)).performItemClick(row(list), 0, 0);
        panel = next(list, MainMemu.class);
        assertEquals(View.VISIBLE, panel.Layout1_choose.getVisibility());
        panel.Layout3.performClick();
        assertEquals("smsto:5550002", shadowOf(panel).getNextStartedActivity().getDataString());

        // Deleted from the list: nothing is stored, and the old name can be added again.
        list = back(panel);
        list.findViewById(R.id.edit).performClick();
        // In edit mode a long press asks before deleting. The positive button confirms, and the
        // idle lets the list refresh.
        row(list).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, list.findViewById(R.id.edit).getVisibility());
        // With no row left, Hostname() returns null.
        assertNull(new DBhelp(app).Hostname());
        list.findViewById(R.id.addhost).performClick();
        list = fill(next(list, EditAccount.class), "Barn", "5550002");
        // Re-adding the deleted name passes the duplicate check and leaves exactly one row.
        assertEquals(1, ((ListView) list.findViewById(R.id.menuselect)).getAdapter().getCount());
    }
}
