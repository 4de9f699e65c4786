/*
 * Checks the host form's save rules, its rename and duplicate handling, its clear buttons and its
 * exits. Each test starts from the launcher list and reaches the form through Add or an edit-mode
 * row tap. Saved data is read back through the list's rows, the AppQrcode preferences and
 * DBhelp.STATUE. Refusals are read from the latest toast while the form stays open. The helpers
 * come from HostListTest by static import.
 */
package com.dalrerio.india;

import android.view.View;
import android.widget.EditText;

import com.godrej.eagleiproplus.AppTestBase;
import com.godrej.eagleiproplus.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dalrerio.india.HostListTest.*;
import static org.robolectric.Shadows.shadowOf;

/** The host form (EditAccount), reached from the home list. */
public class HostFormTest extends AppTestBase {

    /** The list from the launcher, then its Add button: an empty form. */
    private static EditAccount newForm() {
        ShowEdit list = launch();
        click(list, R.id.addhost);
        return next(list, EditAccount.class);
    }

    /**
     * Reads the TimerIsOK flag the form writes to the AppQrcode preferences on save. It is false
     * when it was never written.
     */
    private static boolean timerIsOk() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppQrcode", 0).getBoolean("TimerIsOK", false);
    }

    @Test
    public void saveChecksEveryRule() {
        EditAccount form = newForm();
        // Each refused save shows one toast. An empty name or number gives the message string. A
        // code one character short (13 instead of 14) or with an unknown prefix gives the QR hint.
        fill(form, "", "5550001", "G1380000000001");
        toast(form, R.string.message);
        fill(form, "Bob's Home", "", "G1380000000001");
        toast(form, R.string.message);
        fill(form, "Bob's Home", "5550001", "G138000000001");
        toast(form, R.string.qrcode_hint);
        fill(form, "Bob's Home", "5550001", "X9990000000001");
        toast(form, R.string.qrcode_hint);
        assertFalse(form.isFinishing());

        // G138 is an online host: timer row on, code kept under the name; the list shows it.
        fill(form, "Bob's Home", "5550001", "G1380000000001");
        assertTrue(form.isFinishing());
        assertTrue(timerIsOk());
        // The code is kept under the key qrcode followed by the host name.
        assertEquals("G1380000000001", form.getSharedPreferences("AppQrcode", 0).getString("qrcodeBob's Home", ""));
        ShowEdit list = next(form, ShowEdit.class);
        assertEquals("Bob's Home;", rows(list));

        // Each entry is name, number, code and the TimerIsOK value expected after saving it. Each
        // save rewrites the flag, so it reflects only the host saved last.
        String[][] types = {{"Shed", "5550002", "G1050000000001", "false"}, {"Shop", "5550003", "Z1380000000001", "true"},
                {"Barn", "5550004", "V430000000001X", "false"}};
        for (String[] t : types) {
            list = addHost(list, t[0], t[1], t[2]);
            // The host name is the assertion message, naming the entry that failed.
            assertEquals(t[0], Boolean.parseBoolean(t[3]), timerIsOk());
        }
        assertEquals("Bob's Home;Shed;Shop;Barn;", rows(list));

        // Duplicates: only the clashing field is cleared and the form stays.
        click(list, R.id.addhost);
        form = next(list, EditAccount.class);
        // Only the name clashes with Bob's Home, so the name field is emptied and the new number
        // kept. Next, 5550002 is Shed's number, so only the number field is emptied.
        fill(form, "Bob's Home", "5550009", "G1380000000002");
        toast(form, R.string.hostnameexists);
        assertEquals("", text(form, R.id.enterhost));
        assertEquals("5550009", text(form, R.id.enterhostno));
        fill(form, "Garage", "5550002", "G1380000000002");
        toast(form, R.string.hostnoexists);
        assertEquals("Garage", text(form, R.id.enterhost));
        assertEquals("", text(form, R.id.enterhostno));
        assertFalse(form.isFinishing());
        // No screen was started: both refusals kept the user on the form.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void renamesHostWithApostrophe() {
        EditAccount form = newForm();
        fill(form, "Bob's Home", "5550001", "G1050000000001");
        ShowEdit list = next(form, ShowEdit.class);
        click(list, R.id.edit);
        // Row 0 in edit mode opens the form filled with the stored name, number and code.
        tapRow(list, 0);
        form = next(list, EditAccount.class);
        assertEquals("Bob's Home|5550001|G1050000000001",
                text(form, R.id.enterhost) + "|" + text(form, R.id.enterhostno) + "|" + text(form, R.id.add03Text));

        fill(form, "Ann's 'Flat'", "5550007", "G1050000000001");
        assertTrue(form.isFinishing());
        list = next(form, ShowEdit.class);
        assertEquals("Ann's 'Flat';", rows(list));
        // The lookup gets the name with each apostrophe doubled and finds the renamed row's new
        // number.
        assertEquals("5550007", new DBhelp(form).STATUE("host_number", "Ann''s ''Flat''"));

        // Renaming onto another host's name is refused as for a new host: both rows stay apart.
        list = addHost(list, "Shed", "5550002", "G1050000000001");
        click(list, R.id.edit);
        tapRow(list, 1);
        form = next(list, EditAccount.class);
        // Shed, tapped at row 1, is renamed to the first host's name while keeping its own number.
        // The name check refuses it even though the number is its own.
        fill(form, "Ann's 'Flat'", "5550002", "G1050000000001");
        toast(form, R.string.hostnameexists);
        assertFalse(form.isFinishing());
        assertEquals("5550002", new DBhelp(form).STATUE("host_number", "Shed"));
        assertEquals("5550007", new DBhelp(form).STATUE("host_number", "Ann''s ''Flat''"));
    }

    @Test
    public void clearButtonsShowWithFocusAndEmptyTheirField() {
        EditAccount form = newForm();
        EditText name = form.findViewById(R.id.enterhost), number = form.findViewById(R.id.enterhostno);
        name.setText("Home");
        number.setText("5550001");
        // Focus on a field shows only that field's clear button, and moving focus hides the
        // other's.
        name.requestFocus();
        assertEquals(View.VISIBLE, form.findViewById(R.id.delete1).getVisibility());
        click(form, R.id.delete1);
        assertEquals("", name.getText().toString());
        number.requestFocus();
        assertEquals(View.GONE, form.findViewById(R.id.delete1).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.delete2).getVisibility());
        click(form, R.id.delete2);
        assertEquals("", number.getText().toString());
    }

    @Test
    public void cancelAndBackReturnToListWithoutSaving() {
        EditAccount form = newForm();
        type(form, R.id.enterhost, "Home");
        click(form, R.id.cancel);
        assertTrue(form.isFinishing());
        ShowEdit list = next(form, ShowEdit.class);
        assertEquals("", rows(list));

        click(list, R.id.addhost);
        form = next(list, EditAccount.class);
        // Back, like Cancel, finishes the form and starts the list with nothing stored.
        back(form);
        assertTrue(form.isFinishing());
        assertEquals("", rows(next(form, ShowEdit.class)));
    }
}
