/*
 * Runs the login screen. It binds the input views, starts the push-message service, and either
 * submits cached credentials on its own or waits for the user to submit. A submit goes through a
 * chain of Handler messages: LoginCheck validates the fields and writes them to the app cache,
 * then posts LOGIN_AGAIN. If the token check passes, that leads to LOGIN_SIN, which sends an HTTP
 * GET with the URL-encoded password in a header. responseMsg parses the reply; on status "200" it
 * stores the token, connects push and posts a delayed GetDeviceList, and the DeviceListEvent that
 * follows opens MainActivity. The fields email and pwd carry credentials between these steps, so a
 * send uses whichever method last wrote them.
 */
package com.selnevik.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.database.SelnevikManager;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.LoginUserEvent;
import com.selnevik.fragment.LostMobileFragment;
import com.selnevik.mqttServer.PushMsgService;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

    private static final Log LOG = Log.getLog();
    private Meltazo mApp;

    private TextView loginLost_moblie;

    private EditText loginEditEmail;
    private EditText loginEditPass;
    private CheckBox loginSaveCheckbox;
    private TextView loginSaveCheckbox_tv;
    private Button loginBtnLogin;
    private ImageView btn_eye;
    private long t0 = 0;
    private int clicks = 0;
    private TextView loginForgetpwd;
    /**
     * Eye-button state: true means the next tap reveals the password. onResume sets it back to
     * true when it re-masks the field.
     */
    private boolean isChecked = false;

    private RelativeLayout Login_sigin;
    private String mLoginEmail;
    private String mLoginPwd;
    /**
     * Set to true in onStop so that a DeviceListEvent arriving while the screen is stopped does
     * not navigate. onCreate, onResume and onDestroy clear it.
     */
    private boolean isStop = false;
    private ProgressBar login_loading_pBar;
    private ImageView mNameClear;
    private AlphaAnimation disappearAnimation;

    /**
     * Credentials read by the LOGIN_SIN handler and the LoginUserEvent handler when they send the
     * request. They are overwritten by onCreate, onResume, startLogin and LoginCheck.
     */
    private String pwd, email;

    /**
     * Stops the notification path in onEventMainThread(DeviceListEvent) from starting MainActivity
     * more than once per instance.
     */
    private boolean isNotification = false;
    /**
     * Device id from the "notificationGid" extra. It is read in onCreate and replaced in
     * onNewIntent.
     */
    private String deviceIDNotif;

    /**
     * Handler message codes. LOGIN_SIN sends the request, LOGIN_AGAIN checks the token and then
     * schedules a send, LOGIN_START refills the fields from the cache, and LOGIN_TIMEOUT restores
     * the idle UI.
     */
    private static final int LOGIN_SIN = 0;
    private static final int LOGIN_AGAIN = 1;
    private static final int LOGIN_START = 2;
    private static final int LOGIN_TIMEOUT = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selnevik_login_activity);
        // Registered before any request can start, so the LoginUserEvent and DeviceListEvent
        // handlers below receive events. It is unregistered in onDestroy.
        EventBusFactory.getInstance().register(this);
        // Points the shared static activity reference at this screen. LoginCheck sets it again
        // before each submit.
        SystemUtility.activity = LoginActivity.this;
        isStop = false;
        if (mApp == null) {
            mApp = (Meltazo) getApplication();
        }
        // 启动推送
        Intent intent = new Intent(LoginActivity.this, PushMsgService.class);
        // From API 26 on, a service started while the app is in the background must go through
        // startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        findViews();
        // sign up flag
        mApp.getCache().setSignUpEnabled(true);
        // A 3000 ms fade from fully opaque to transparent.
        disappearAnimation = new AlphaAnimation(1.0F, 0.0F);
        disappearAnimation.setDuration(3000L);
        disappearAnimation.startNow();

        // device id can be accessed via this intent
        deviceIDNotif = getIntent().getStringExtra("notificationGid");
        // if "Remember" option is activated, log in automatically with the saved credentials
        if (mApp.getCache().isRemember()) {

            email = mApp.getCache().getUsername();
            pwd = mApp.getCache().getPassword();
            // Auto-login runs only when both cached values are non-empty. startLogin fills the
            // fields, then startRequest posts LOGIN_SIN 100 ms later.
            if (pwd != null && (!pwd.isEmpty()) && email != null && (!email.isEmpty())) {
                startLogin();
                login_loading_pBar.setVisibility(View.VISIBLE);
                startRequest();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isChecked = true;
        isStop = false;
        // Re-masks the password each time the screen resumes, and isChecked above is reset to
        // match.
        loginEditPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        btn_eye.setImageResource(R.drawable.selnevik_eye_hide);
        loginEditPass.setSelection(loginEditPass.getText().toString().length());
        login_loading_pBar.setVisibility(View.GONE);
        // Re-enables the sign-in area, which LOGIN_SIN disables while a request is running.
        Login_sigin.setClickable(true);

        // 获取保存的用户名
        email = mApp.getCache().getUsername();
        pwd = mApp.getCache().getPassword();
        // setText on the email field fires its TextWatcher, which clears the password field. The
        // password must therefore be set after this line, as it is here.
        loginEditEmail.setText(email);
        if (mApp.getCache().isRemember()) {
            loginEditPass.setText(pwd);
        } else {
            loginEditPass.setText("");
        }
    }

    /**
     * 初始化,绑定控件
     */
    private void findViews() {
        Login_sigin = (RelativeLayout) findViewById(R.id.login_in_rl);

        login_loading_pBar = (ProgressBar) findViewById(R.id.login_loading_pBar);

        btn_eye = (ImageView) findViewById(R.id.btn_eye);

        loginBtnLogin = (Button) findViewById(R.id.loginBtnLogin);
        loginEditEmail = (EditText) findViewById(R.id.loginEditEmail);
        loginEditPass = (EditText) findViewById(R.id.loginEditPass);
        loginSaveCheckbox = (CheckBox) findViewById(R.id.loginSaveCheckbox);
        loginForgetpwd = (TextView) findViewById(R.id.loginForgetpwd);
        ImageView loginBackImgv = (ImageView) findViewById(R.id.login_back_imgv);
        loginLost_moblie = (TextView) findViewById(R.id.loginLost_Mobile);
        loginSaveCheckbox_tv = (TextView) findViewById(R.id.loginSaveCheckbox_tv);
        TextView loginSignUp = (TextView) findViewById(R.id.loginSignup);

        loginBackImgv.setColorFilter(getResources().getColor(R.color.white));

        loginLost_moblie.setOnClickListener(this);
        loginBackImgv.setOnClickListener(this);
        loginSaveCheckbox.setOnClickListener(this);
        loginBtnLogin.setOnClickListener(this);
        loginForgetpwd.setOnClickListener(this);
        loginSignUp.setOnClickListener(this);
        btn_eye.setOnClickListener(this);

        mNameClear = (ImageView) findViewById(R.id.imageView_name_clear);
        // Clears the email. Through the TextWatcher, this also clears the password.
        mNameClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loginEditEmail.setText("");
                mNameClear.setVisibility(View.INVISIBLE);
            }
        });

        loginEditEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the email, typed or set by code, empties the password, so a
                // password is never left paired with a different address.
                loginEditPass.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the email field has text.
                if (s.length() > 0) {
                    mNameClear.setVisibility(View.VISIBLE);
                } else {
                    mNameClear.setVisibility(View.INVISIBLE);
                }
            }
        });
        loginEditPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action submits the same way as the login button. Returning
                // false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    LoginCheck();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.loginSignup) {
            // sign up flow
            mApp.getCache().setSignUpEnabled(true);
            Intent intentSignUp = new Intent(this, SignUpEmailActivity.class);
            intentSignUp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intentSignUp);
        } else if (id == R.id.loginBtnLogin) {
            LoginCheck();
        } else if (id == R.id.btn_eye) {
            String s = loginEditPass.getText().toString();
            // Does nothing while the password field is empty.
            if (s == null || s.length() == 0) {
                return;
            }
            // Trace: after onResume isChecked is true, so the first tap switches to a
            // visible-password input and the eye_show icon and sets isChecked to false. The second
            // tap masks the field again. The cursor is put back at the end after each input-type
            // change.
            if (isChecked) {
                loginEditPass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                btn_eye.setImageResource(R.drawable.selnevik_eye_show);
                loginEditPass.setSelection(loginEditPass.getText().toString().length());
            } else {
                loginEditPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                btn_eye.setImageResource(R.drawable.selnevik_eye_hide);
                loginEditPass.setSelection(loginEditPass.getText().toString().length());
            }
            isChecked = !isChecked;
        } else if (id == R.id.loginSaveCheckbox) {
            // Writes the remember choice to the cache right away. Its label and box are dimmed to
            // 50% alpha when it is off.
            if (loginSaveCheckbox.isChecked()) {
                mApp.getCache().setRemember(true);
                loginSaveCheckbox_tv.setAlpha(1.0f);
                loginSaveCheckbox.setAlpha(1.0f);
            } else {
                mApp.getCache().setRemember(false);
                loginSaveCheckbox_tv.setAlpha(0.5f);
                loginSaveCheckbox.setAlpha(0.5f);
            }
        } else if (id == R.id.loginForgetpwd) {
            // forgot password flow
            mApp.getCache().setSignUpEnabled(false);
            Intent intentForgetPassword = new Intent(this, SignUpEmailActivity.class);
            intentForgetPassword.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intentForgetPassword);
        } else if (id == R.id.loginLost_Mobile) {
            LostMobileFragment lostMobileFragment = new LostMobileFragment();
            FragmentManager fm = getFragmentManager();
            // Puts LostMobileFragment into content_frame and adds the transaction to the back
            // stack.
            fm.beginTransaction().replace(R.id.content_frame, lostMobileFragment, "DevicesListFragmentTag")
                    .addToBackStack(null).commit();
        }
    }

    /**
     * Created during construction on the main thread, so every message and the runnable run on the
     * UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGIN_SIN:
                    // Arms two 10 s timers before sending: the runnable, which posts LOGIN_START,
                    // and LOGIN_TIMEOUT. The response callbacks remove only the runnable, so
                    // LOGIN_TIMEOUT still fires 10 s after the send and hides the progress bar.
                    handler.postDelayed(runnable, 10000);
                    handler.sendEmptyMessageDelayed(LOGIN_TIMEOUT, 10000);
                    login_loading_pBar.setVisibility(View.VISIBLE);
                    Login_sigin.setClickable(false);
                    sendUserLogin(email, pwd);
                    break;

                case LOGIN_AGAIN:
                    // Goes on to startRequest only when SystemUtility.checkTokeLogin() returns
                    // true. Otherwise no request is sent from this message.
                    if (SystemUtility.checkTokeLogin()) {
                        startRequest();
                    }
                    break;
                case LOGIN_START:
                    startLogin();
                    break;
                case LOGIN_TIMEOUT:
                    login_loading_pBar.setVisibility(View.GONE);
                    Login_sigin.setClickable(true);
                    break;
            }
        }
    };
    /**
     * Posted 10 s after a send. It refills the fields from the cache unless a response removes it
     * first.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(LOGIN_START);
        }
    };

    /***
     * 开始登录
     */
    private void startLogin() {
        // Reloads email and pwd from the cache, replacing what LoginCheck or the user put there.
        // The password field is filled only when there is a cached email.
        mApp.getCache().setSignUpEnabled(true);
        email = mApp.getCache().getUsername();
        if (email == null || email.equals("")) {
            loginEditEmail.setText("");
        } else {
            loginEditEmail.setText(email);
            loginEditEmail.setSelection(email.length());

            pwd = mApp.getCache().getPassword();
            if (pwd != null && !pwd.equals("")) {
                loginEditPass.setText(pwd);
                loginEditPass.setSelection(pwd.length());
            }
        }
        if (mApp.getCache().isRemember()) {
            loginSaveCheckbox.setChecked(true);
            loginSaveCheckbox_tv.setAlpha(1.0f);
            loginSaveCheckbox.setAlpha(1.0f);
        } else {
            // With remember off, the password field is cleared again, even if it was filled just
            // above.
            loginEditPass.setText("");
            loginSaveCheckbox_tv.setAlpha(0.5f);
            loginSaveCheckbox.setAlpha(0.5f);
            loginSaveCheckbox.setChecked(false);
        }
    }

    /***
     * 启动登录请求
     */
    private void startRequest() {
            // Both values must be non-empty. The 100 ms delayed message makes the send happen in a
            // later turn of the main-thread loop.
            if (pwd != null && (!pwd.isEmpty()) && email != null && (!email.isEmpty())) {
                // Auto Login
                // 自动登录
                handler.sendEmptyMessageDelayed(LOGIN_SIN, 100);
            }
    }

    /**
     * Checks, in order, that the email is non-empty, that it is a valid email, and that the
     * trimmed password is non-empty. Each failure shows a toast and returns before anything is
     * written to the cache.
     */
    private void LoginCheck() {
            // 邮箱地址
            mLoginEmail = loginEditEmail.getText().toString();
            if (mLoginEmail == null || mLoginEmail.equals("")) {
                ToastUtil.showToast(R.string.selnevik_toast_enter_address);
                return;
            } else {
                if (!SystemUtility.isCheckEmail(mLoginEmail)) {
                    ToastUtil.showToast(R.string.selnevik_toast_wrong_email);
                    return;
                }
            }
            // 登录密码
            mLoginPwd = loginEditPass.getText().toString();
            if (mLoginPwd != null)
                mLoginPwd = mLoginPwd.trim();
            if (mLoginPwd == null || mLoginPwd.equals("")) {
                ToastUtil.showToast(R.string.selnevik_toast_enter_pwd);
                return;
            }
            // With the box checked, the trimmed password is cached. Otherwise an empty string is
            // cached at this point.
            if (loginSaveCheckbox.isChecked()) {
                mApp.getCache().setRemember(true);
                mApp.getCache().setPassword(mLoginPwd);
                loginSaveCheckbox_tv.setAlpha(1.0f);
                loginSaveCheckbox.setAlpha(1.0f);
            } else {
                mApp.getCache().setRemember(false);
                mApp.getCache().setPassword("");
                loginSaveCheckbox_tv.setAlpha(0.5f);
                loginSaveCheckbox.setAlpha(0.5f);
            }
            // Read before setUsername below, so it still holds the previous user's address.
            String email_check = mApp.getCache().getUsername();
            SystemUtility.activity = LoginActivity.this;
            mLoginEmail = loginEditEmail.getText().toString();
            email = mLoginEmail;
            pwd = mLoginPwd;

            // This method and the handler share the main thread, so LOGIN_AGAIN cannot run until
            // this method returns. The cache writes below are therefore in place by then.
            handler.sendEmptyMessageDelayed(LOGIN_AGAIN, 100);

            if (mLoginEmail == null || mLoginEmail.isEmpty()) {
                mApp.getCache().setUsername("");
            } else {
                // Save current username("email")
                mApp.getCache().setUsername(mLoginEmail);
                // 切换用户登录时，清空列表
                if (email_check != null && (!email_check.equals(email))) {
                    SelnevikManager.getAccountManager(LoginActivity.this).clearAccountList();
                }
            }
            // The earlier check guarantees mLoginPwd is non-empty here, so the else branch runs
            // and the cache ends up holding the entered password.
            if (mLoginPwd == null || mLoginPwd.isEmpty()) {
                if (mApp.getCache().isRemember())
                    mApp.getCache().setPassword(mLoginPwd);
                else
                    mApp.getCache().setPassword("");
            } else {
                mApp.getCache().setPassword(mLoginPwd);
            }

    }

    /***
     * 登录请求
     *
     * @param username
     * @param password 登录密码
     */

    private void sendUserLogin(String username, String password) {
        // The URL is built from the username and an empty second argument. The password travels in
        // the "dcsn" header.
        String url = SystemUtility.userLogin2(username, "");
        AsyncHttpClient client = new AsyncHttpClient();
        try {
            // UTF-8 form encoding: "p@ss w" becomes "p%40ss+w". If encoding threw, the raw
            // password would be sent.
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.addHeader("dcsn", password);
        // Tells the client not to encode the URL again, so the URL from userLogin2 is sent exactly
        // as built.
        client.setURLEncodingEnabled(false);

        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                // Stops the pending LOGIN_START refill. LOGIN_TIMEOUT stays queued.
                handler.removeCallbacks(runnable);
                responseMsg(result);
                Login_sigin.setClickable(true);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failure with no body does nothing here. The UI is restored only when
                // LOGIN_TIMEOUT fires.
                if (bytes != null) {
                    String result = new String(bytes);
                    responseMsg(result);
                    handler.removeCallbacks(runnable);
                    login_loading_pBar.setVisibility(View.GONE);
                    Login_sigin.setClickable(true);
                }
            }
        });
    }

    /**
     * 处理登录返回结果
     *
     * @param result
     */
    private void responseMsg(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            Iterator iterator = jsonObj.keys();
            String code = "";
            String token = "";

            // Picks out "status" and "token" from the top-level keys. A reply without "status"
            // leaves code as "", which reaches the final else branch.
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                if (key.equals("status")) {
                    code = jsonObj.getString(key);
                } else if (key.equals("token")) {
                    token = jsonObj.getString(key);
                }
            }
            if (code == null) {
                JSONObject jObject = new JSONObject(result);
                code = jObject.getString("status");
            }
            if (code.equals("200")) {

                // An empty token keeps the previous one. A non-empty token is stored, then escaped
                // and cached by setToken.
                if (!TextUtils.isEmpty(token)) {
                    SystemUtility.AMToken = token;
                    setToken();
                }

                /**
                 * 连接用户mqtt
                 */
                PushMsgService.onConnectUserMqtt();
                // 获取用户头像
                SystemUtility.sendGetUserPhoto(email);
                // 获取用户信息
                SystemUtility.sendGetUserInfo();
                /**
                 * 登录成功，获取所有ipc信息
                 */
                GetDeviceList delayEventDeviceList = new GetDeviceList(LoginActivity.this, email, pwd);
                // Posted 200 ms later. The DeviceListEvent handler below is what leaves this
                // screen.
                EventBusFactory.getInstance().postDelayed(delayEventDeviceList, 200);

            } else if ("462".equals(code)) {
                ToastUtil.showToast(R.string.selnevik_toast_status_wrong_code);
            } else if ("466".equals(code)) {
                ToastUtil.showToast(R.string.selnevik_toast_invalid_email);
            } else if ("465".equals(code) || "404".equals(code)) {
                // 重新获取 token
                SystemUtility.doDownloadUacToken(this, true);
            } else {
                // Any other status refills the fields from the cache and shows the message that
                // getFailType returns for the code.
                startLogin();
                ToastUtil.showToast(SystemUtility.getFailType(code));
            }
        } catch (JSONException e) {
            // A body that is not a JSON object shows the generic failure toast.
            ToastUtil.showToast(R.string.selnevik_signup_fail);
        }
    }

    public void onEventMainThread(LoginUserEvent event) {
        // Re-sends with the current email and pwd. Unlike LOGIN_SIN, it arms no timers and changes
        // no views.
        sendUserLogin(email, pwd);
    }

    private void setToken() {
        // "%" is replaced first so the "%" signs added by later replacements are not escaped
        // again. Example: "a+b/c" becomes "a%2Bb%2Fc". The static token is changed in place, then
        // cached.
        SystemUtility.AMToken = SystemUtility.AMToken.replaceAll("\\%", "%25")
                .replaceAll(" ", "%20").replaceAll("\\+", "%2B").replaceAll("\\/", "%2F")
                .replaceAll("\\?", "%3F").replaceAll("\\#", "%23").replaceAll("\\&", "%26");
        mApp.getCache().setAMToken(SystemUtility.AMToken);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        // Updates the device id only when the new intent has extras. getIntent() still returns the
        // first intent.
        if (extras != null) {
            deviceIDNotif = extras.getString("notificationGid");
        }
    }

    /**
     * login成功消息
     */
    public void onEventMainThread(DeviceListEvent event) {
        // Ignored while stopped, so a late event cannot open MainActivity from the background.
        if (isStop) return;
        loginEditPass.setText(null);
        // With a device id, it is stored in the cache and passed on as "notificationGid", and
        // isNotification allows only the first event to navigate. Without one, every event starts
        // MainActivity and finishes this screen.
        if (deviceIDNotif != null && deviceIDNotif.length() != 0) {
            /**
             * 从推送消息进入，带上设备id
             */
            if (!isNotification) {
                isNotification = true;
                mApp.getCache().setIP116DeviceId(deviceIDNotif);
                Intent intentMain = new Intent(LoginActivity.this, MainActivity.class);
                intentMain.putExtra("notificationGid", deviceIDNotif);
                intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LoginActivity.this.startActivity(intentMain);
                finish();
            }

        } else {
            isNotification = true;
            Intent intentMain = new Intent(LoginActivity.this, MainActivity.class);
            intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            LoginActivity.this.startActivity(intentMain);
            finish();
        }

    }

    @Override
    public void onStop() {
        // Removes only the refill runnable. Queued LOGIN_SIN and LOGIN_TIMEOUT messages still run.
        handler.removeCallbacks(runnable);
        super.onStop();
        isStop = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isStop = false;
        // Pairs with the register call in onCreate, so events stop reaching this instance after it
        // is destroyed.
        EventBusFactory.getInstance().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back stops the push service and finishes this screen, then still passes the key to
            // the default handling.
            Intent intent = new Intent(LoginActivity.this, PushMsgService.class);
            stopService(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
