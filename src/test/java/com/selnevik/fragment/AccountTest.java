/*
 * Drives the account screen end to end under Robolectric. Each test registers a user with
 * CloudStub, logs in through the real login screen to reach the account screen, then works its
 * views and checks both the UI and what the cloud answers afterwards. loginWith is the shared
 * entry point, cloud() reads the server's copy back over HTTP with the signed-in token, and crop()
 * completes the crop screen that the avatar flow opens. Requests finish asynchronously, so every
 * check of their outcome goes through waitUntil; a check run too early would see the old state.
 */
package com.selnevik.fragment;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.*;

import com.godrej.eagleiproplus.AppTestBase;
import com.meltazo.ip116.R;
import com.selnevik.SystemUtility;
import com.selnevik.activity.LoginActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.custom.clipheader.ClipHeaderActivity;
import com.selnevik.ip116plus.fragment.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import cloudstub.CloudStub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Native graphics: the avatar files are decoded for real (crop screen, ImageView.setImageURI). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTestBase {
    private static final String EMAIL = "a@b.com";

    /** Logs in through the login screen; the main screen, or null when the login is refused. */
    private static MainActivity loginWith(String email, String pwd) {
        // Clears earlier toasts. Otherwise a toast left by a previous login in the same test would
        // end the wait below at once, before this login has answered.
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.loginEditEmail)).setText(email);
        ((TextView) login.findViewById(R.id.loginEditPass)).setText(pwd);
        login.findViewById(R.id.loginBtnLogin).performClick();
        // Either outcome ends the wait: a successful login finishes the screen and a refusal shows
        // a toast. The finishing flag then tells the two apart.
        waitUntil("login", () -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        if (!login.isFinishing()) return null;
        // Builds the main screen from the intent the login screen started, so it gets whatever
        // extras the login passed on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // Tapping the round avatar opens the account screen. Callers rely on that screen being the
        // current content when this returns.
        main.findViewById(R.id.ip116roundImageView).performClick();
        waitUntil("account", () -> content(main) instanceof EditeAccountFragment);
        return main;
    }

    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The cloud stand-in's answer to the signed-in user for path (null when unreachable). */
    private static byte[] cloud(String path) {
        try {
            // The path must already carry a query string because the token is appended with "&".
            // For example, "/api/getUserInfo?user=..." becomes
            // "<server>/api/getUserInfo?user=...&token=<current token>".
            URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.cloud_server) + path
                    + "&token=" + SystemUtility.AMToken);
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            // Statuses of 400 and above are read from the error stream, so an error body is still
            // returned as bytes instead of being thrown.
            InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies byte by byte until end of stream and keeps the whole body in memory.
            for (int b; (b = in.read()) != -1; ) out.write(b);
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            // Any failure, including an unreachable server, gives null instead of propagating.
            return null;
        }
    }

    private static void writePicture(File file, int w, int h, int rgb) throws Exception {
        // Creates missing parent directories, so the picture can go under external storage or the
        // cache directory alike.
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Every pixel gets the same colour. Pictures of different colour and size therefore crop
        // to different bytes, which the avatar test depends on.
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) image.setRGB(x, y, rgb);
        // Always writes PNG data, whatever the file name's extension says.
        ImageIO.write(image, "png", file);
    }

    /** Stands in for the system's media scanner, which a capture intent's file Uri passes through. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers a call with the file Uri of the path given as arg, under EXTRA_STREAM; the other
         * provider methods return null or 0.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void renameShowsInHeaderAndTheCloudKeepsIt() {
        CloudStub.addAccount(EMAIL, "secret1");
        MainActivity main = loginWith(EMAIL, "secret1");
        assertEquals(EMAIL, text(main, R.id.ip116s_account_email_tv));
        ((TextView) main.findViewById(R.id.ip116s_account_user_et)).setText("Johnny");
        // The header name follows the edit field before anything is saved.
        waitUntil("header", () -> "Johnny".equals(text(main, R.id.ip116_userName)));
        // The title's left button leaves the account screen; only after that is the new alias
        // expected at the cloud.
        main.findViewById(R.id.ip116s_title_left_imgb).performClick();
        waitUntil("alias at the cloud", () -> new String(cloud("/api/getUserInfo?user=" + EMAIL)).contains("Johnny"));
        // Signed out and in again, the name comes from the cloud.
        main.findViewById(R.id.ip116_signout_Rbtn).performClick();
        // Signing out asks for confirmation, and OK in that dialog completes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        MainActivity again = loginWith(EMAIL, "secret1");
        waitUntil("name from cloud", () -> "Johnny".equals(text(again, R.id.ip116_userName)));
    }

    @Test
    public void renameWithNoNicknameFetchedStillReachesTheCloud() {
        CloudStub.addAccount(EMAIL, "secret1");
        // getUserInfo now answers 500, so no nickname reaches the cache at login.
        CloudStub.answer("/api/getUserInfo", 500);
        MainActivity main = loginWith(EMAIL, "secret1");
        assertNull(main.getCache().getUserNickname());
        ((TextView) main.findViewById(R.id.ip116s_account_user_et)).setText("Johnny");
        main.findViewById(R.id.ip116s_title_left_imgb).performClick();
        // Resetting the forced answer lets the read-back below reach the stored user info again.
        CloudStub.answer("/api/getUserInfo", 0);
        waitUntil("alias at the cloud", () -> new String(cloud("/api/getUserInfo?user=" + EMAIL)).contains("Johnny"));
        // Saving still closes the account screen even though no nickname was ever fetched.
        waitUntil("account closed", () -> !(content(main) instanceof EditeAccountFragment));
    }

    @Test
    public void avatarFromCameraAndGalleryThroughCropIsKeptByTheCloud() throws Exception {
        CloudStub.addAccount(EMAIL, "secret1");
        MainActivity main = loginWith(EMAIL, "secret1");
        ShadowActivity shadow = shadowOf(main);
        // The capture file lives on external storage, which must report itself mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaScanner under the media store authority, so calls made there during
        // capture get an answer.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);

        // Camera: the picture is written where the app asked.
        main.findViewById(R.id.iv_head_icon).performClick();
        popup().findViewById(R.id.btn_take_photo).performClick();
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        // Writes an 800×600 red picture at the path the capture intent pointed to. It is written
        // before the result is delivered because the app reads the file on RESULT_OK.
        writePicture(new File(Environment.getExternalStorageDirectory(), "headiconccd.jpg"), 800, 600, 0xff0000);
        // The camera result carries no data intent, so the app has to use the file it asked for.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        byte[] first = crop(main);
        waitUntil("avatar at the cloud", () -> Arrays.equals(first, cloud("/api/getUserPhoto?email=" + EMAIL)));
        // The account's locally cached avatar file holds the same bytes as the crop.
        assertArrayEquals(first, Files.readAllBytes(new File(main.getCache().getAccountImageURI(EMAIL)).toPath()));

        // Gallery: the picked picture comes back as the result's data.
        main.findViewById(R.id.iv_head_icon).performClick();
        popup().findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(main.getCacheDir(), "picked.png");
        writePicture(picked, 500, 900, 0x0000ff);
        // The gallery result carries the picked file's Uri as its data.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        byte[] second = crop(main);
        // The 500×900 blue picture must crop to different bytes from the first one, which shows
        // the avatar was replaced.
        assertFalse(Arrays.equals(first, second));
        waitUntil("new avatar at the cloud", () -> Arrays.equals(second, cloud("/api/getUserPhoto?email=" + EMAIL)));
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Confirms the crop screen the account screen opened and hands its result back; the cropped bytes. */
    private static byte[] crop(MainActivity main) throws Exception {
        // The crop request is the next activity the main screen started for a result. Asserting
        // its component makes sure no other request was consumed by mistake.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ClipHeaderActivity.class.getName(), request.getComponent().getClassName());
        ClipHeaderActivity clip = Robolectric.buildActivity(ClipHeaderActivity.class, request).setup().get();
        clip.findViewById(R.id.views_clip_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        Intent result = shadowOf(clip).getResultIntent();
        // Hands the crop screen's own result intent back to the main screen, as the system would.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        // The result's data Uri is a file path. Its bytes are what the cloud and the cache are
        // later compared with.
        return Files.readAllBytes(new File(result.getData().getPath()).toPath());
    }

    @Test
    public void changedPasswordReplacesTheOldOneAtTheCloud() {
        // passwords with # + & % reach the cloud as typed
        CloudStub.addAccount(EMAIL, "Banyan#2048");
        MainActivity main = loginWith(EMAIL, "Banyan#2048");
        main.findViewById(R.id.changpwdBtn).performClick();
        waitUntil("change password", () -> content(main) instanceof IP116sChangePasswordFragment);
        ((TextView) main.findViewById(R.id.change_pwd_old_et)).setText("wrong");
        ((TextView) main.findViewById(R.id.change_pwd_new_et)).setText("Ravi+Night&5%");
        ((TextView) main.findViewById(R.id.change_pwd_confirm_et)).setText("Ravi+Night&5%");
        main.findViewById(R.id.change_pwd_ok_btn).performClick();
        // A wrong old password is refused with its own toast, and the change screen stays.
        waitUntil("wrong old", () -> main.getString(R.string.selnevik_change_pwd_wrong_old).equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) main.findViewById(R.id.change_pwd_old_et)).setText("Banyan#2048");
        main.findViewById(R.id.change_pwd_ok_btn).performClick();
        waitUntil("back on account", () -> content(main) instanceof EditeAccountFragment);
        // The success toast must be the latest one once the account screen is back.
        assertEquals(main.getString(R.string.selnevik_change_pwd_success), ShadowToast.getTextOfLatestToast());

        // The old password is now refused, so loginWith returns null after the wrong-code toast.
        assertNull(loginWith(EMAIL, "Banyan#2048"));
        assertEquals(main.getString(R.string.selnevik_toast_status_wrong_code), ShadowToast.getTextOfLatestToast());
        assertNotNull(loginWith(EMAIL, "Ravi+Night&5%"));
    }

    @Test
    public void removeAccountFromThisPhone() {
        CloudStub.addAccount(EMAIL, "secret1");
        MainActivity main = loginWith(EMAIL, "secret1");
        main.findViewById(R.id.delpwdBtn).performClick();
        // The confirmation text names the account being removed.
        assertTrue(((TextView) popup().findViewById(R.id.views_confirm_msg)).getText().toString().contains(EMAIL));
        popup().findViewById(R.id.views_confirm_ok).performClick();
        // Confirming closes the main screen and clears the stored user name, password and remember
        // flag.
        assertTrue(main.isFinishing());
        assertEquals("", main.getCache().getUsername());
        assertEquals("", main.getCache().getPassword());
        assertFalse(main.getCache().isRemember());
    }
}
