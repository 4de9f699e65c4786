/*
 * Exercises the About screen and what it leads to: the help menu, the PDF manual download and
 * display, the help bar with its drawer button, and the two rows that load web pages. Each test
 * signs in through the intent signIn returns, opens About from the drawer and then navigates by
 * clicking real views. openManual is the shared route from About through the help menu to the
 * manual screen, whose download runs inside a progress dialog. The file at files/temp/help.pdf and
 * the PDF view's content description are the observable signs of a finished download.
 */
package com.selnevik.fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.godrej.eagleiproplus.AppTestBase;
import com.joanzapata.pdfview.PDFView;
import com.lzy.okhttputils.OkHttpUtils;
import com.meltazo.ip116.R;
import com.selnevik.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;

import cloudstub.CloudStub;
import okhttp3.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HelpTest extends AppTestBase {

    /** Logs in through the login screen and opens the About screen from the drawer. */
    private static MainActivity loginWithAbout() {
        CloudStub.addAccount("a@b.com", "secret1");
        // Starts the main screen from a signed-in intent instead of going through the login
        // screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn("a@b.com", "secret1")).setup().get();
        main.findViewById(R.id.ip116_others_Rbtn).performClick();
        waitUntil("about", () -> content(main) instanceof AboutFragment);
        return main;
    }

    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void openManual(MainActivity main) {
        main.findViewById(R.id.about_help_rl).performClick();
        waitUntil("help menu", () -> content(main) instanceof HelpFragment);
        // On the help menu the menu rows are visible and the PDF view is still hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.aw1_help_rl).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pdfView).getVisibility());
        main.findViewById(R.id.ip116_help_rl).performClick();
        waitUntil("manual", () -> content(main) instanceof HelpManualFragmen);
    }

    @Test
    public void helpManualDownloadsOnceWithProgressAndOpens() throws Exception {
        MainActivity main = loginWithAbout();
        assertTrue(((TextView) main.findViewById(R.id.about_version_tv)).getText().toString()
                .startsWith(main.getString(R.string.selnevik_about_version)));
        openManual(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The PDF view's content description becomes "help.pdf" only once the file is shown, so it
        // marks the end of both download and load.
        waitUntil("shown", () -> "help.pdf".equals(main.findViewById(R.id.pdfView).getContentDescription()));
        // The dialog stays up after the download, with its bar full at 100.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressBar_conn)).getProgress());
        assertEquals(main.getString(R.string.selnevik_main_help_dow),
                ((TextView) dialog.findViewById(R.id.login_wifi_others)).getText().toString());
        File pdf = new File(main.getFilesDir(), "temp/help.pdf");
        // ISO-8859-1 maps each byte to one char, so the check sees the raw PDF header bytes.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        dialog.findViewById(R.id.wifi_other_dialog_CANCEL_1).performClick();

        // Opened again from the drawer, the kept file shows at once.
        main.findViewById(R.id.ip116_realtimeview_Rbtn).performClick();
        // Going to live view and back to About rebuilds the route to the manual from the drawer.
        main.findViewById(R.id.ip116_others_Rbtn).performClick();
        waitUntil("about", () -> content(main) instanceof AboutFragment);
        openManual(main);
        // Checked without any wait: the kept file is shown at once instead of being downloaded
        // again.
        assertEquals("help.pdf", main.findViewById(R.id.pdfView).getContentDescription());
        // The second opening creates no new dialog, since the latest dialog is still the first
        // one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        MainActivity main = loginWithAbout();
        // A slow network: one request per host at a time, and the first one never answered.
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // A socket listening on a free local port with backlog 1 that is never accepted, so a
        // request sent to it gets no answer.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            dispatcher.setMaxRequestsPerHost(1);
            OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder()
                    .url("http://127.0.0.1:" + silent.getLocalPort() + "/").build()).enqueue(new Callback() {
                @Override public void onFailure(Call call, IOException e) { }
                @Override public void onResponse(Call call, Response response) { response.close(); }
            });
            openManual(main);
            // Exactly one call waits in the queue: the manual request behind the silent one.
            assertEquals(1, dispatcher.queuedCallsCount());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Cancel while the download is still queued must close the dialog at once.
            dialog.findViewById(R.id.wifi_other_dialog_CANCEL_1).performClick();
            assertFalse(dialog.isShowing());
        } finally {
            dispatcher.setMaxRequestsPerHost(5);
        }
        // Leaving the try closes the socket, so the silent call fails. The wait lasts until both
        // calls have left the dispatcher.
        waitUntil("calls over", () -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        // Extra time for any late callback. After it, no file may have been kept and the PDF view
        // shows nothing.
        runFor(200);
        assertFalse(new File(main.getFilesDir(), "temp/help.pdf").exists());
        assertNull(((PDFView) main.findViewById(R.id.pdfView)).getContentDescription());
    }

    /** The manual cannot be fetched: the dialog says so and offers OK; no file is kept. */
    @Test
    public void failedDownloadIsTold() {
        MainActivity main = loginWithAbout();
        // The manual path now answers 404.
        CloudStub.answer("/help/help.pdf", 404);
        openManual(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitUntil("failure told", () -> main.getString(R.string.selnevik_signup_fail)
                .equals(((TextView) dialog.findViewById(R.id.login_wifi_others)).getText().toString()));
        // After the failure the dialog's cancel button reads OK.
        assertEquals(main.getString(R.string.selnevik_ok),
                ((Button) dialog.findViewById(R.id.wifi_other_dialog_CANCEL_1)).getText().toString());
        assertFalse(new File(main.getFilesDir(), "temp/help.pdf").exists());
    }

    /** Help and its manual show the help bar, whose button opens the drawer; Back steps back and the app stays. */
    @Test
    public void helpBarOpensDrawerAndBackStaysInApp() {
        MainActivity main = loginWithAbout();
        main.findViewById(R.id.about_help_rl).performClick();
        // Also waits for the fragment to resume, so its view setup has run before the bars are
        // checked.
        waitUntil("help menu", () -> content(main) instanceof HelpFragment && content(main).isResumed());
        // Help screens show the action title bar and hide the main title.
        assertEquals(View.VISIBLE, main.findViewById(R.id.action_title_background).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.include_main_title).getVisibility());
        assertEquals(main.getString(R.string.selnevik_main_help),
                ((TextView) main.findViewById(R.id.action_center_title_name)).getText().toString());
        main.findViewById(R.id.action_menuAndback).performClick();
        DrawerLayout drawer = main.findViewById(R.id.mainView);
        waitUntil("drawer open", () -> {
            // computeScroll advances the drawer's opening animation on each poll; without it the
            // drawer would not report itself open.
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        main.findViewById(R.id.ip116_help_rl).performClick();
        waitUntil("manual", () -> content(main) instanceof HelpManualFragmen && content(main).isResumed());
        assertEquals(View.VISIBLE, main.findViewById(R.id.action_title_background).getVisibility());
        // The first Back returns from the manual to the help menu. The second returns to About,
        // where the main title comes back.
        main.onBackPressed();
        waitUntil("help menu again", () -> content(main) instanceof HelpFragment && content(main).isResumed());
        main.onBackPressed();
        waitUntil("about again", () -> content(main) instanceof AboutFragment && content(main).isResumed());
        assertEquals(View.GONE, main.findViewById(R.id.action_title_background).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.include_main_title).getVisibility());
        // Back never moved the task to the background.
        assertFalse(shadowOf(main).isTaskMovedToBack());
    }

    /** Rate us and Feedback load their configured pages under their own titles. */
    @Test
    public void webPageRowsLoadTheirPage() {
        MainActivity main = loginWithAbout();
        main.findViewById(R.id.about_rateus_rl).performClick();
        waitUntil("rate page", () -> content(main) instanceof WebViewFragment);
        // The loaded URL is the one in the rate_us_page string resource.
        assertEquals(main.getString(R.string.rate_us_page),
                shadowOf((WebView) main.findViewById(R.id.webview_frag)).getLastLoadedUrl());
        assertEquals(main.getString(R.string.ip116_others_rateus), title(main));
        // The title's left button returns to About before the Feedback row is tried.
        main.findViewById(R.id.ip116s_title_left_imgb).performClick();
        waitUntil("about", () -> content(main) instanceof AboutFragment);
        main.findViewById(R.id.about_feedback_rl).performClick();
        waitUntil("feedback page", () -> content(main) instanceof WebViewFragment);
        assertEquals(main.getString(R.string.feedback_page),
                shadowOf((WebView) main.findViewById(R.id.webview_frag)).getLastLoadedUrl());
        assertEquals(main.getString(R.string.ip116_others_feedback), title(main));
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.ip116s_title_center_tv)).getText().toString();
    }
}
