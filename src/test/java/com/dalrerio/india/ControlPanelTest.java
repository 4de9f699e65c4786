/*
 * Robolectric tests of the host control panel. Each test adds a host through the list helpers,
 * taps its row and then clicks or touches panel controls. It checks the SMS intent that follows
 * (number and body), the state stored in DBhelp, which views are visible and which activity opens
 * next.
 */
package com.dalrerio.india;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.godrej.eagleiproplus.AppTestBase;
import com.godrej.eagleiproplus.R;
import com.selnevik.activity.LoginActivity;

import org.junit.Test;

import java.util.Arrays;

import cn.meltazo.e5_wifi.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dalrerio.india.HostListTest.*;
import static org.robolectric.Shadows.shadowOf;

/** The control panel of a host (MainMemu), the screens it opens and the family chooser. */
public class ControlPanelTest extends AppTestBase {

    /** Adds the host through the list's form (unless number is null), then taps its row. */
    private static MainMemu panel(ShowEdit list, String name, String number, String qr) {
        // A null number means the host already exists, so only its row is tapped.
        if (number != null) list = addHost(list, name, number, qr);
        // The row index is the name's position in the ';'-joined row names.
        tapRow(list, Arrays.asList(rows(list).split(";")).indexOf(name));
        return next(list, MainMemu.class);
    }

    private static MainMemu panel(String name, String number, String qr) {
        return panel(launch(), name, number, qr);
    }

    private static void touch(View view) {
        // A press followed by a release 80 ms later at the same point, so handlers that fire on
        // release see a full tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void assertSms(Activity from, String number, String body) {
        // Consumes the next started activity, so successive calls check each SMS in the order it
        // was sent.
        Intent sms = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + number, sms.getDataString());
        assertEquals(body, sms.getStringExtra("sms_body"));
    }

    /** Shown (V) or not (-): the chosen views of arm, stay, disarm, then their plain views. */
    private static String highlight(MainMemu p) {
        StringBuilder s = new StringBuilder();
        // The order is arm, stay, disarm as chosen views, then as plain views; "---VVV" means no
        // mode is chosen.
        for (View v : new View[]{p.Layout1_choose, p.Layout2_choose, p.Layout3_choose, p.Layout1, p.Layout2, p.Layout3}) {
            s.append(v.getVisibility() == View.VISIBLE ? 'V' : '-');
        }
        return s.toString();
    }

    /** Texts shown in the view and below it, each followed by ';'. */
    private static String texts(View view) {
        // Depth first, with a parent's text before its children's texts.
        String s = view instanceof TextView ? ((TextView) view).getText() + ";" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s += texts(((ViewGroup) view).getChildAt(i));
        }
        return s;
    }

    private static ShowEdit backToList(MainMemu p) {
        click(p, R.id.back);
        // Back finishes the panel and starts the list screen, which is returned.
        assertTrue(p.isFinishing());
        return next(p, ShowEdit.class);
    }

    @Test
    public void showsStoredStateSeedsLanguageOnceAndFollowsTimerFlag() {
        MainMemu p = panel("Home", "5550001", "G1050000000001");
        DBhelp db = new DBhelp(p);
        // A new host starts with language "1" stored.
        assertEquals("1", db.STATUE("language", "Home"));
        assertEquals("---VVV", highlight(p));
        assertEquals(View.GONE, p.nulllayout.getVisibility());
        assertEquals(p.getString(R.string.SetDelayTime1), p.showTextView[7].getText().toString());
        assertEquals(p.getString(R.string.alonedelay1), p.showTextView[10].getText().toString());

        // Stay at home, and Italian chosen on the Language screen: the panel shows both next time.
        click(p, R.id.layout2);
        // Drops the SMS sent for stay so it does not affect later checks.
        shadowOf(p).getNextStartedActivity();
        touch(p.language);
        Language language = next(p, Language.class);
        // Picking the radio with id 6 stores "39" as the language, which is checked below.
        language.findViewById(6).performClick();
        language.onBackPressed();
        // Reopens the existing host from the list, so the panel reads its stored state again.
        p = panel(backToList(next(language, MainMemu.class)), "Home", null, null);
        assertEquals("-V-V-V", highlight(p));
        assertEquals("39", db.STATUE("language", "Home"));

        // A host with the other QR code shows the timer row and the other delay texts.
        p = panel(backToList(p), "Shop", "5550002", "Z1380000000001");
        assertEquals(View.VISIBLE, p.nulllayout.getVisibility());
        assertEquals(View.VISIBLE, p.showTextView[11].getVisibility());
        assertEquals(p.getString(R.string.SetDelayTime), p.showTextView[7].getText().toString());
        assertEquals(p.getString(R.string.alonedelay), p.showTextView[10].getText().toString());
    }

    @Test
    public void armStayDisarmSendSmsAndStoreState() {
        MainMemu p = panel("Bob's Home", "5550001", "G1050000000001");
        DBhelp db = new DBhelp(p);
        View[] plain = {p.Layout1, p.Layout2, p.Layout3}, chosen = {p.Layout1_choose, p.Layout2_choose, p.Layout3_choose};
        // Plain views send arm "1", stay "2" and disarm "0", and each mode lights only its own
        // chosen view.
        String[] codes = {"1", "2", "0"}, highlights = {"V---VV", "-V-V-V", "--VVV-"};
        for (int i = 0; i < 3; i++) {
            plain[i].performClick();
            assertSms(p, "5550001", codes[i]);
            // The test looks the name up with its quote doubled, as an SQL string literal escapes
            // it.
            assertEquals(codes[i], db.STATUE(Constants.ARM, "Bob''s Home"));
            assertEquals(highlights[i], highlight(p));
            // Tapping the mode that is already chosen sends the same code again.
            chosen[i].performClick();
            assertSms(p, "5550001", codes[i]);
        }
        p = panel(backToList(p), "Bob's Home", null, null);
        assertEquals("--VVV-", highlight(p));
    }

    @Test
    public void voiceAndMonitorSendOnRelease() {
        MainMemu p = panel("Home", "5550001", "G1050000000001");
        p.VoiceLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Pressing alone sends nothing; the voice SMS "4" goes only on release.
        assertNull(shadowOf(p).getNextStartedActivity());
        p.VoiceLayout.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, 1, 1, 0));
        assertSms(p, "5550001", "4");
        touch(p.MonitorLayout);
        assertSms(p, "5550001", "3");
        assertFalse(p.isFinishing());
    }

    @Test
    public void querySends00() {
        MainMemu p = panel("Home", "5550001", "G1050000000001");
        click(p, R.id.SearchButton);
        assertSms(p, "5550001", "00");
    }

    @Test
    public void deleteRfidAsksThenSends22() {
        MainMemu p = panel("Home", "5550001", "G1050000000001");
        p.DeleteRfid.performClick();
        // Cancel sends nothing; only the positive button sends "22".
        press(asked(p, R.string.rfid), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(p).getNextStartedActivity());
        p.DeleteRfid.performClick();
        press(asked(p, R.string.rfid), AlertDialog.BUTTON_POSITIVE);
        assertSms(p, "5550001", "22");
    }

    @Test
    public void settingRowsOpenTheirScreensAndBackReturnsToPanel() {
        MainMemu p = panel("Home", "5550001", "G1380000000001");
        Class<?>[] screens = {Language.class, StoreNumber.class, RFID.class, OneCard.class, TimerArmDisarm.class, Zone.class,
                UserName.class, Delay.class, VolAndTime.class, Password.class, AloneDelay.class};
        for (int i = 0; i < screens.length; i++) {
            // The first five rows are on page 1 and the rest on page 2; the page is checked again
            // after returning.
            int page = i < 5 ? 1 : 2;
            ((ViewPager) p.findViewById(R.id.guidePages)).setCurrentItem(page);
            // Fetched on each pass because each return creates a new MainMemu.
            View[] rows = {p.language, p.callandmessage, p.Rfidnum, p.onecard, p.nulllayout, p.changezone,
                    p.username, p.delay, p.volandtime, p.password, p.alonedelay};
            touch(rows[i]);
            assertTrue(p.isFinishing());
            @SuppressWarnings("unchecked")
            HostSettingScreen s = next(p, (Class<HostSettingScreen>) screens[i]);
            // Each screen's body shows the host name and the number with a leading space.
            assertTrue(texts(s.Body).contains("Home;") && texts(s.Body).contains(" 5550001;"));
            // Delay pads its body by 100 dp, while VolAndTime pads by a plain 10 pixels.
            if (s instanceof Delay) assertEquals((int) (100 * p.density), s.Body.getPaddingTop());
            if (s instanceof VolAndTime) assertEquals(10, s.Body.getPaddingTop());
            if (s instanceof Language) {
                assertTrue(texts(s.Body).contains("Zone 1;Zone 2;"));
                assertTrue(((RadioButton) s.findViewById(2)).isChecked());
            }
            if (s instanceof Zone) {
                // Zones are named "Zone 1" to "Zone 9" until they are saved.
                assertEquals("Zone 9", ((Zone) s).ZoneEdits[8].getText().toString());
                ((Zone) s).ZoneEdits[0].setText("Front door");
                ((Zone) s).Save.performClick();
                toast(s, R.string.host_setting_saved);
            }
            // Even rows leave by the back key and odd rows by the Back button; both return to the
            // panel.
            if (i % 2 == 0) s.onBackPressed();
            else s.Back.performClick();
            assertTrue(s.isFinishing());
            p = next(s, MainMemu.class);
            assertEquals(page, ((ViewPager) p.findViewById(R.id.guidePages)).getCurrentItem());
        }
        ((ViewPager) p.findViewById(R.id.guidePages)).setCurrentItem(1);
        touch(p.language);
        // The zone 1 name saved on the Zone screen then appears on the Language screen.
        assertTrue(texts(next(p, Language.class).Body).contains("Front door;Zone 2;"));
    }

    @Test
    public void familyChooserAndE5WelcomeOpen() {
        MainMemu p = panel("Home", "5550001", "G1050000000001");
        chooser(p);
        assertFalse(p.isFinishing());
        click(p, R.id.settinge5wifi);
        WelcomeActivity welcome = next(p, WelcomeActivity.class);
        // Tapping the welcome layout finishes the welcome screen.
        welcome.findViewById(cn.meltazo.e5_wifi.R.id.welcomeLinear).performClick();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void backButtonAndKeyReturnToList() {
        MainMemu p = panel("Home", "5550001", "G1050000000001");
        MainMemu again = panel(backToList(p), "Home", null, null);
        back(again);
        assertTrue(again.isFinishing());
        next(again, ShowEdit.class);
        // Back from the panel starts only the list screen and nothing after it.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    private static IP116TypeActivity chooser(MainMemu p) {
        click(p, R.id.settingquery);
        return next(p, IP116TypeActivity.class);
    }


    @Test
    public void chooserOpensClassicFamily() {
        IP116TypeActivity chooser = chooser(panel("Home", "5550001", "G1050000000001"));
        click(chooser, R.id.ip116_rlt);
        assertTrue(chooser.isFinishing());
        // The classic row finishes the chooser and opens the classic main screen.
        next(chooser, com.meltazo.ip116.activity.MainActivity.class);
    }

    @Test
    public void chooserOpensPlusLogin() {
        IP116TypeActivity chooser = chooser(panel("Home", "5550001", "G1050000000001"));
        click(chooser, R.id.ip116plus_rlt);
        assertTrue(chooser.isFinishing());
        LoginActivity login = next(chooser, LoginActivity.class);
        // The plus row opens login with its login button shown.
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginBtnLogin).getVisibility());
    }

    @Test
    public void chooserBackLeaves() {
        MainMemu p = panel("Home", "5550001", "G1050000000001");
        IP116TypeActivity chooser = chooser(p);
        click(chooser, R.id.ip116back);
        assertTrue(chooser.isFinishing());
        chooser = chooser(p);
        // The chooser's own back button and the back key both finish it.
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
    }
}
