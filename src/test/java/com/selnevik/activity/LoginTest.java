package com.selnevik.activity;

import android.app.Activity;
import android.content.*;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.godrej.eagleiproplus.AppTestBase;
import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.selnevik.SystemUtility;
import com.selnevik.mqttServer.PushMsgService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import cloudstub.CloudStub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives LoginActivity and SignUpEmailActivity against CloudStub. Covers input checks and cloud
 * refusals, each ending in its own toast, and a remember-me restart that needs a new token. Also
 * covers the password eye and clear button, sign-up and password reset each followed by a login,
 * the lost-mobile web page, and Back. loginWith types and taps, waitToast polls until the newest
 * toast shows the expected text, and waitMain waits for the login screen to finish and then takes
 * MainActivity as the next started activity. Accounts are added per test, after AppTestBase has
 * reset CloudStub.
 */
public class LoginTest extends AppTestBase {
    private static final String EMAIL = "a@b.com";

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types the e-mail and password (null = leave as is) and taps Login. */
    private static void loginWith(LoginActivity login, String email, String pwd) {
        // A null argument leaves the field as it was: after loginWith(login, EMAIL, "") the call
        // loginWith(login, null, "wrong") still sends EMAIL.
        if (email != null) type(login, R.id.loginEditEmail, email);
        if (pwd != null) type(login, R.id.loginEditPass, pwd);
        login.findViewById(R.id.loginBtnLogin).performClick();
    }

    private static void waitMain(LoginActivity login) {
        // The login screen finishes once it opens the main screen, and only then is the started
        // intent checked.
        waitUntil("main screen", login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private static void waitToast(int id) {
        // Resolves the string resource through the application, so the expected text matches
        // whatever locale the app uses.
        waitToast(RuntimeEnvironment.getApplication().getString(id));
    }

    private static void waitToast(String text) {
        // Only the newest toast is compared. An earlier toast with the same text would end the
        // wait at once, so consecutive steps expect different texts.
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void loginChecksAndCloudRefusals() {
        CloudStub.addAccount(EMAIL, "secret1");
        CloudStub.addDevice(EMAIL, "0001c13000000001", "Door");
        LoginActivity login = start();
        // peekNextStartedService leaves the intent queued, so runStartedServices can still create
        // PushMsgService during later waits.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(PushMsgService.class.getName(), service.getComponent().getClassName());
        // Order of checks: empty e-mail, malformed e-mail, empty password, wrong password, unknown
        // e-mail, server error, then success.
        loginWith(login, "", "x");
        waitToast(R.string.selnevik_toast_enter_address);
        loginWith(login, "not-an-email", "x");
        waitToast(R.string.selnevik_toast_wrong_email);
        loginWith(login, EMAIL, "");
        waitToast(R.string.selnevik_toast_enter_pwd);
        loginWith(login, null, "wrong");
        waitToast(R.string.selnevik_toast_status_wrong_code);
        loginWith(login, "nobody@b.com", "secret1");
        waitToast(R.string.selnevik_toast_invalid_email);
        // An account record the cloud cannot read answers 500: the other-status toast.
        CloudStub.addAccount("broken@b.com", null);
        loginWith(login, "broken@b.com", "secret1");
        // getFailType maps the status text to the message the screen toasts, so the expected toast
        // follows the app's own mapping.
        waitToast(SystemUtility.getFailType("500"));
        loginWith(login, EMAIL, "secret1");
        waitMain(login);
        // The camera added at the start of the test must come online through the main screen's
        // connection.
        waitUntil("camera online", () -> Meltazo.AccountManager.getAccount("0001c13000000001").getOnline() == 1);
    }

    @Test
    public void rememberMeLogsInAutomaticallyOnNextStartFetchingANewToken() {
        CloudStub.addAccount(EMAIL, "secret1");
        LoginActivity login = start();
        View remember = login.findViewById(R.id.loginSaveCheckbox);
        // Each tap toggles the option. On gives the label alpha 1.0, off gives 0.5, and the third
        // tap leaves it on for the login below.
        remember.performClick();
        assertEquals(1.0f, login.findViewById(R.id.loginSaveCheckbox_tv).getAlpha(), 0);
        remember.performClick();
        assertEquals(0.5f, login.findViewById(R.id.loginSaveCheckbox_tv).getAlpha(), 0);
        remember.performClick();
        loginWith(login, EMAIL, "secret1");
        waitMain(login);

        // The cloud refuses the old token (465): a new one is fetched and the login resumes.
        String oldToken = SystemUtility.AMToken;
        // From here CloudStub refuses every token it issued before, including the one saved above.
        CloudStub.expireTokens();
        // A second LoginActivity in the same test sees the saved login. It shows the stored
        // password and reaches the main screen with no tap.
        LoginActivity next = start();
        assertEquals("secret1", text(next, R.id.loginEditPass));
        waitMain(next);
        // The token after the refusal must differ from the saved one, which shows a new token was
        // fetched.
        assertNotEquals(oldToken, SystemUtility.AMToken);
    }

    @Test
    public void eyeShowsAndHidesPasswordAndClearEmptiesFields() {
        LoginActivity login = start();
        TextView pass = (TextView) login.findViewById(R.id.loginEditPass);
        ImageView eye = (ImageView) login.findViewById(R.id.btn_eye);
        type(login, R.id.loginEditEmail, EMAIL);
        pass.setText("secret1");
        eye.performClick();
        // The first tap shows the password as visible text. The second restores the masked
        // class-and-variation pair.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pass.getInputType());
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pass.getInputType());

        View clear = login.findViewById(R.id.imageView_name_clear);
        // One tap clears both the e-mail and the password, then hides the clear button itself.
        clear.performClick();
        assertEquals("", text(login, R.id.loginEditEmail));
        assertEquals("", pass.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }

    @Test
    public void signUpThenLogInWithTheNewAccount() {
        // Seeds a taken address so the first sign-up attempt is refused with the address-used
        // toast.
        CloudStub.addAccount("used@b.com", "x");
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = c.get();
        login.findViewById(R.id.loginSignup).performClick();
        SignUpEmailActivity signUp = Robolectric.buildActivity(SignUpEmailActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(signUp, R.id.signup_email_et, "used@b.com");
        type(signUp, R.id.signup_pwd_et, "pw1234");
        type(signUp, R.id.signup_pwd_repeat_et, "pw1234");
        signUp.findViewById(R.id.signup_ok_btn).performClick();
        waitToast(R.string.selnevik_signup_email_used);
        type(signUp, R.id.signup_email_et, "new@b.com");
        // Only the e-mail changes; both password fields keep "pw1234" from the refused attempt.
        signUp.findViewById(R.id.signup_ok_btn).performClick();
        waitToast(R.string.selnevik_signup_success);
        signUp.findViewById(R.id.signup_back_imgv).performClick();
        assertTrue(signUp.isFinishing());

        // Pausing and resuming the login screen lets it pick up the newly signed-up address, which
        // then fills the e-mail field.
        c.pause().resume();
        assertEquals("new@b.com", text(login, R.id.loginEditEmail));
        loginWith(login, null, "pw1234");
        waitMain(login);
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() {
        CloudStub.addAccount(EMAIL, "old-pw");
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = c.get();
        login.findViewById(R.id.loginForgetpwd).performClick();
        SignUpEmailActivity reset = Robolectric.buildActivity(SignUpEmailActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // The same activity class serves the password reset: when started from the
        // forgotten-password link, the password rows are hidden.
        assertEquals(View.GONE, reset.findViewById(R.id.signup_pwd_lly).getVisibility());
        type(reset, R.id.signup_email_et, "nobody@b.com");
        reset.findViewById(R.id.signup_ok_btn).performClick();
        waitToast(R.string.selnevik_reset_pwd_unknown_email);
        type(reset, R.id.signup_email_et, EMAIL);
        reset.findViewById(R.id.signup_ok_btn).performClick();
        waitToast(R.string.selnevik_reset_pwd_success);
        reset.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(reset.isFinishing());

        c.pause().resume();
        loginWith(login, EMAIL, "old-pw");
        waitToast(R.string.selnevik_toast_status_wrong_code);
        // After the reset the old password is refused, and "123456", the value CloudStub accepts
        // after a reset, reaches the main screen.
        loginWith(login, null, "123456");
        waitMain(login);
    }

    @Test
    public void lostMobilePageShowsAndItsBackArrowReturns() {
        LoginActivity login = start();
        login.findViewById(R.id.loginLost_Mobile).performClick();
        // The web view exists only while the page is open: it is found by id after the tap and is
        // gone again after Back.
        waitUntil("page", () -> login.findViewById(R.id.wv_oauth) != null);
        assertEquals(SystemUtility.getWebUrl(), shadowOf((WebView) login.findViewById(R.id.wv_oauth)).getLastLoadedUrl());
        assertEquals(View.GONE, login.findViewById(R.id.login_in_rl).getVisibility());
        login.findViewById(R.id.back_im).performClick();
        waitUntil("login form back", () -> login.findViewById(R.id.wv_oauth) == null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_in_rl).getVisibility());
    }

    @Test
    public void backLeavesAndStopsThePushService() {
        LoginActivity login = start();
        // Back on the login screen finishes it and stops PushMsgService, which then heads the
        // stopped-services queue.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(PushMsgService.class.getName(), stopped.getComponent().getClassName());
    }
}
