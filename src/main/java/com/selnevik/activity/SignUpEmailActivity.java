/*
 * Validates the e-mail (and, when signing up, the two passwords), then sends one GET whose url
 * SystemUtility builds for the mode. The reply's status becomes one message, shown both in the
 * result text and as a toast. The mode is read once in onCreate from the application cache, before
 * findViews, so every later step sees the same value. While a request is out, the OK button is
 * unclickable and the progress bar shows; responseMsg undoes both for any reply, success or
 * failure. On success the e-mail is written back as the cached username.
 */
package com.selnevik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened from the login screen in one of two modes, chosen there with Cache.setSignUpEnabled:
 * true = create an account (e-mail, password, password again), false = reset a forgotten
 * password (e-mail only; the cloud sends the new password). The back arrow returns to the login
 * screen, which then shows the e-mail used here.
 */
public class SignUpEmailActivity extends Activity implements View.OnClickListener {

    private static final Log LOG = Log.getLog();
    private Meltazo mApp;
    /**
     * Copied from the cache in onCreate. It picks the title, the button text, which fields show,
     * which request is sent and how status codes are read.
     */
    private boolean isSignUp;

    private EditText signupEmailEt;
    private EditText signupPwdEt;
    private EditText signupPwdRepeatEt;
    private LinearLayout signupPwdLly;
    private Button signupOkBtn;
    private ProgressBar signupPBar;
    private TextView signupResultTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selnevik_activity_signup);
        SystemUtility.activity = SignUpEmailActivity.this;
        if (mApp == null) {
            mApp = (Meltazo) getApplication();
        }
        // Must come before findViews, which branches on it.
        isSignUp = mApp.getCache().isSignUpEnabled();
        findViews();
    }

    private void findViews() {
        ImageView backImgv = (ImageView) findViewById(R.id.signup_back_imgv);
        backImgv.setColorFilter(getResources().getColor(R.color.white));
        backImgv.setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.signup_title_tv);
        signupEmailEt = (EditText) findViewById(R.id.signup_email_et);
        signupPwdEt = (EditText) findViewById(R.id.signup_pwd_et);
        signupPwdRepeatEt = (EditText) findViewById(R.id.signup_pwd_repeat_et);
        signupPwdLly = (LinearLayout) findViewById(R.id.signup_pwd_lly);
        signupOkBtn = (Button) findViewById(R.id.signup_ok_btn);
        signupPBar = (ProgressBar) findViewById(R.id.signup_pBar);
        signupResultTv = (TextView) findViewById(R.id.signup_result_tv);
        signupOkBtn.setOnClickListener(this);
        signupPBar.setVisibility(View.GONE);

        // Prefills with the cached username, which responseMsg overwrites with the address of each
        // successful request; null leaves the field empty.
        String email = mApp.getCache().getUsername();
        if (email != null) {
            signupEmailEt.setText(email);
        }
        if (isSignUp) {
            titleTv.setText(R.string.selnevik_signup_title);
            signupOkBtn.setText(R.string.selnevik_signup_btn);
            signupPwdLly.setVisibility(View.VISIBLE);
        } else {
            // Reset mode needs only the e-mail.
            titleTv.setText(R.string.selnevik_reset_pwd_title);
            signupOkBtn.setText(R.string.selnevik_reset_pwd_btn);
            signupPwdLly.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.signup_back_imgv) {
            backToLogin();
        } else if (id == R.id.signup_ok_btn) {
            check();
        }
    }

    private void check() {
        // Checks run in order: empty, then format, then (sign-up only) empty password and
        // mismatch. The first failure shows its toast and sends nothing.
        String email = signupEmailEt.getText().toString().trim();
        if (email.isEmpty()) {
            ToastUtil.showToast(R.string.selnevik_toast_enter_address);
            return;
        }
        if (!SystemUtility.isCheckEmail(email)) {
            ToastUtil.showToast(R.string.selnevik_toast_wrong_email);
            return;
        }
        if (isSignUp) {
            // Both passwords are trimmed before comparing, so " abc " and "abc" match and "abc" is
            // what is sent.
            String pwd = signupPwdEt.getText().toString().trim();
            String pwdRepeat = signupPwdRepeatEt.getText().toString().trim();
            if (pwd.isEmpty()) {
                ToastUtil.showToast(R.string.selnevik_toast_enter_pwd);
                return;
            }
            if (!pwd.equals(pwdRepeat)) {
                ToastUtil.showToast(R.string.selnevik_toast_pwd_not_match);
                return;
            }
            sendRequest(SystemUtility.userRegister2(email, pwd), email);
        } else {
            sendRequest(SystemUtility.resetPassword2(email), email);
        }
    }

    /**
     * Both modes are a GET answered with {"status": ...}; the body of a failed request is read the
     * same way, since the cloud reports refusals with an error status.
     */
    private void sendRequest(String url, final String email) {
        // Blocks a second tap until responseMsg re-enables the button. Clearing the result text
        // keeps an old message from standing beside the spinner.
        signupOkBtn.setClickable(false);
        signupPBar.setVisibility(View.VISIBLE);
        signupResultTv.setText("");
        AsyncHttpClient client = new AsyncHttpClient();
        // With encoding off, the url from SystemUtility is sent exactly as built.
        client.setURLEncodingEnabled(false);
        client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                responseMsg(responseBody, email);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                // A refused request can still carry the server's JSON body. Without a body,
                // responseMsg falls through to the generic failure.
                responseMsg(responseBody, email);
            }
        });
    }

    private void responseMsg(byte[] responseBody, String email) {
        signupOkBtn.setClickable(true);
        signupPBar.setVisibility(View.GONE);
        // Stays empty when there is no body, the body is not JSON, or it has no "status" key; then
        // the last branch picks the generic failure.
        String code = "";
        if (responseBody != null) {
            try {
                code = new JSONObject(new String(responseBody)).getString("status");
            } catch (JSONException e) {
                LOG.e("sign up reply: " + e.getMessage());
            }
        }
        int result;
        if ("200".equals(code)) {
            // The login screen shows this e-mail when it comes back.
            mApp.getCache().setUsername(email);
            result = isSignUp ? R.string.selnevik_signup_success : R.string.selnevik_reset_pwd_success;
        } else if (isSignUp && "463".equals(code)) {
            result = R.string.selnevik_signup_email_used;
        } else if (!isSignUp && "404".equals(code)) {
            result = R.string.selnevik_reset_pwd_unknown_email;
        } else {
            result = R.string.selnevik_signup_fail;
        }
        signupResultTv.setText(result);
        ToastUtil.showToast(result);
    }

    private void backToLogin() {
        // The login screen started this one and is still below it.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does what the back arrow does and consumes the event; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToLogin();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
