/*
 * Lets the user move a device to another Wi-Fi network. It shows the device's current SSID and
 * signal from the memory cache and a scanned list of networks, then sends the chosen SSID,
 * password and auth mode through NativeAgent.sendWiFiSet. Scan results and status changes arrive
 * as event-bus events: onEventMainThread rebuilds the list, and both event handlers call
 * checkWifi, which reports success once the device is online and its cached SSID equals the
 * requested one. A Handler sequences the UI with a 30-second TIME_OUT armed after each send, a
 * 20-second fallback that hides the loading spinner, and WIFI_SUCCESS, which replaces the
 * connecting dialog with a success dialog. The build field holds whichever password or connecting
 * dialog is current, and showWifiBuild, showBuild, TIME_OUT and onStop dismiss it before moving
 * on.
 */
package com.selnevik.ip116plus.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.selnevik.NativeAgent;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.event.ViewUpdatePageEvent;
import com.selnevik.ip116plus.IP116sSSIDInfoSeri;
import com.selnevik.ip116plus.activity.P70ApWifiActivity;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself on the event bus in onCreate and unregisters in onDestroy, so both event
 * handlers run only between those two callbacks.
 */
public class IP116sChangeWiFiFragment extends IP116sSettingBaseFragment implements
        View.OnClickListener {
    private View view = null;
    private FragmentManager ftm;
    private ImageButton actionBack;
    private TextView actionCenterTitleName;
    private RelativeLayout mWifiRlt;
    /**
     * Backing list for WifiListAdapter and for onItemClick positions; updateViewDevice_H replaces
     * its contents in place, so the adapter and click handler always index the same list.
     */
    private List<IP116sSSIDInfoSeri> mWifiLists = new ArrayList<IP116sSSIDInfoSeri>();
    private TextView mwifitv;
    private String c_ssid;
    /**
     * Signal last applied by updateSignal; the adapter shows it for the row whose SSID equals
     * c_ssid. It starts at 80, which falls in the top bucket (over 70) until a cached rssi
     * replaces it.
     */
    private int signal = 80;
    private ImageView lockImgv;
    private ImageView signalImgv;
    private ProgressBar changewifipBar;
    private ListView mListView;
    private PopupWindow popupWindow;
    private String deviceId;
    /**
     * Gates onEvent: while false, a ViewUpdatePageEvent no longer triggers checkWifi. It is set
     * true in onCreateView and when an Others request is sent, and false on a confirmed switch and
     * in onStop.
     */
    private boolean Countdown;
    private static final Log LOG = Log.getLog();
    private String otherAuthMode = "WEP"; //OPEN,WEP,WPA,WPA2
    /**
     * Current dialog of this fragment: a password dialog, then the connecting dialog that replaces
     * it after a send.
     */
    private Dialog build;
    private String mWifiName;
    private RelativeLayout mReconfigRlt;
    /**
     * Visibility state of the Others dialog's eye button; being a field, it carries over into the
     * next Others dialog that opens.
     */
    private boolean isChecked = false;
    private static final int WIFI_SUCCESS = 0x1;
    private static final int HIDE_PROGRESSBAR = 0x2;
    private static final int TIME_OUT = 0x3;
    /**
     * Same toggle state for the scanned-network password dialog, also kept across dialogs, so the
     * first tap in a fresh fragment shows the password.
     */
    private boolean checked_normal = false;
    private String mOtherWifiName;
    /**
     * Chooses which target name checkWifi compares against: mOtherWifiName when true, mWifiName
     * when false.
     */
    private boolean isFromOther = false;
    /**
     * Set false when a password dialog opens and true by showBuild, so only the first WIFI_SUCCESS
     * after each send shows the success dialog.
     */
    private boolean changeWifiSuccess = false;

    /**
     * Runs on the thread that created the fragment, so all three messages touch views from that
     * thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WIFI_SUCCESS:
                    // checkWifi can post WIFI_SUCCESS several times, once from each event that
                    // arrives while the SSID matches; after showBuild has run, later posts are
                    // dropped here.
                    if (changeWifiSuccess) return;
                    showBuild();
                    break;
                case HIDE_PROGRESSBAR:
                    changewifipBar.setVisibility(View.GONE);
                    break;
                case TIME_OUT:
                    if (build != null) {
                        build.dismiss();
                    }
                    // Gives the device one last check at the deadline; if it matches, checkWifi
                    // posts WIFI_SUCCESS and no timeout toast is shown.
                    if (!checkWifi()){
                        ToastUtil.showToast(R.string.ip116_time_out);
                    }
                    break;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ip116s_frag_network_configuration, null);
        ftm = getActivity().getSupportFragmentManager();
        showActionTitle();
        initActionTitle();
        initView();
        // Enables onEvent polling for this view; onStop turns it off again.
        Countdown = true;
        return view;
    }

    private void initActionTitle() {
        setActionTitle();
        actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
        actionCenterTitleName.setText(R.string.ip116_setting_network_configuration);
        actionBack.setImageResource(R.drawable.ip116s_ic_back);
        actionBack.setOnClickListener(this);
        actionCenterTitleName.setVisibility(View.VISIBLE);
        actionBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before onCreateView and onResume run, so every cache key (deviceId + "ssid",
        // deviceId + "rssi") and checkWifi use this id.
        deviceId = getCache().getIP116DeviceId();
        // Must be balanced by the unregister in onDestroy; registering twice or never
        // unregistering would keep delivering events to this fragment.
        EventBusFactory.getInstance().register(this);
    }

    private void initView() {
        mWifiRlt = (RelativeLayout) view.findViewById(R.id.ip116s_current_wifi_rlt);
        mWifiRlt.setOnClickListener(this);
        mReconfigRlt = (RelativeLayout) view.findViewById(R.id.ip116s_Reconfiguration_rl);
        changewifipBar = (ProgressBar) view.findViewById(R.id.ip116s_changewifi_pBar);
        lockImgv = (ImageView) view.findViewById(R.id.ip116s_imgv1);
        signalImgv = (ImageView) view.findViewById(R.id.ip116s_imgv2);
        mReconfigRlt.setOnClickListener(this);
        mwifitv = (TextView) view.findViewById(R.id.ip116s_wifi_tv);
        mListView = (ListView) view.findViewById(R.id.ip116s_listview_wifi);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the sorted mWifiLists, so the tapped row and the list entry
                // match only because the adapter was built from this same list.
                IP116sSSIDInfoSeri seri = mWifiLists.get(position);
                String wifiSsid = seri.getWifiSsid();
                if (wifiSsid == null || wifiSsid.length() == 0)
                    return;
                // Tapping the network the device is already on does nothing.
                if (wifiSsid.equals(c_ssid))
                    return;
                // The synthetic "Others..." row opens the manual entry dialog instead of the
                // password dialog for a scanned network.
                if (wifiSsid.equals("Others...")) {
                    showBuildOthers(seri);
                } else {
                    sendWifiConnect(seri);
                }
            }
        });
    }

    /**
     * Builds the manual-entry dialog: SSID and password fields, a security-type picker in a popup,
     * and an OK button that sends the request and switches to the connecting dialog.
     */
    private void showBuildOthers(IP116sSSIDInfoSeri seris) {
        changeWifiSuccess = false;
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.pt180_wifi_dialog_others);
        final EditText mWifiNameedt = (EditText) build.findViewById(R.id.login_wifi_other_name);
        final EditText mWifiPwd = (EditText) build.findViewById(R.id.login_wifi_other_pass);
        final TextView type_tv = (TextView) build.findViewById(R.id.type_tv);
        Button btn_cancel = (Button) build.findViewById(R.id.wifi_other_dialog_cancel_1);
        Button btn_ok = (Button) build.findViewById(R.id.wifi_other_dialog_ok_1);
        // Inflated once per dialog and reused as the content of every popup that the type field
        // opens.
        final View contxtView = LayoutInflater.from(getActivity()).inflate(R.layout.selnevik_wifi_others_list, null);
        final ImageView eyeBtn = (ImageView) build.findViewById(R.id.btn_eye);
        final RelativeLayout pwd_rl = (RelativeLayout) build.findViewById(R.id.ip116_wifi_set_pwd_rl);
        type_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is made on each tap, as wide as the type field; the fourth argument
                // makes it focusable, so a touch outside closes it.
                popupWindow = new PopupWindow(contxtView, type_tv.getWidth(), LayoutParams.WRAP_CONTENT, true);
                popupWindow.setTouchable(true);
                popupWindow.showAsDropDown(type_tv, 0, 0);
            }
        });
        eyeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String string = mWifiPwd.getText().toString();
                // With an empty password the toggle is ignored, and isChecked keeps its state.
                if (string == null || string.length() == 0) {
                    return;
                }
                if (isChecked) {
                    // Changing the input type moves the caret to the start, so the selection call
                    // after it puts the caret back at the end.
                    mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeBtn.setImageResource(R.drawable.selnevik_eye_gray_hide);
                    mWifiPwd.setSelection(mWifiPwd.getText().toString().length());  //保持光标位置
                } else {
                    mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyeBtn.setImageResource(R.drawable.selnevik_eye_gray_show);
                    mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
                }
                isChecked = !isChecked;  //最后还可以点一下回到原态

            }
        });

        TextView none_tv = (TextView) contxtView.findViewById(R.id.opne_tv);
        TextView wep_tv = (TextView) contxtView.findViewById(R.id.wep_tv);
        TextView wpa_tv = (TextView) contxtView.findViewById(R.id.wpa_tv);
        TextView wpa2_tv = (TextView) contxtView.findViewById(R.id.wpa2_tv);
        none_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherAuthMode = "OPEN";
                type_tv.setText(getString(R.string.selnevik_nothing));
                // OPEN hides the password row, and the other three types show it again.
                pwd_rl.setVisibility(View.GONE);
                popupWindow.dismiss();
            }
        });
        wep_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherAuthMode = "WEP";
                type_tv.setText(getString(R.string.selnevik_wep));
                pwd_rl.setVisibility(View.VISIBLE);
                popupWindow.dismiss();

            }
        });
        wpa_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherAuthMode = "WPA";
                type_tv.setText(getString(R.string.selnevik_wpa));
                pwd_rl.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
        });
        wpa2_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherAuthMode = "WPA2";
                type_tv.setText(getString(R.string.selnevik_wpa2));
                pwd_rl.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sets this before sending so any checkWifi call from now on compares against the
                // manually typed name.
                isFromOther = true;
                mOtherWifiName = mWifiNameedt.getText().toString();
                String WifiPwd = mWifiPwd.getText().toString();
                // Turns onEvent polling back on, since a previous success or onStop may have left
                // it false.
                Countdown = true;
                if (WifiPwd != null && !WifiPwd.equals("")) {
                    WifiPwd = mWifiPwd.getText().toString();
                } else {
                    WifiPwd = "";
                }
                if (mOtherWifiName == null) {
                    mOtherWifiName = "";
                }
                String devUsername = mApp.getCache().getUsername();  //获取用户名
                // otherAuthMode keeps the last type picked in any Others dialog. On first use it
                // starts as "WEP", because the field is not reset when a dialog opens.
                NativeAgent.getInstance().sendWiFiSet(1, mOtherWifiName, WifiPwd, otherAuthMode,devUsername);
                build.dismiss();
                // Replaces the dismissed entry dialog with the connecting dialog, which build then
                // refers to.
                showWifiBuild();
                // If checkWifi has not matched within 30 seconds, TIME_OUT closes the connecting
                // dialog and shows a toast; a match removes this message first.
                handler.sendEmptyMessageDelayed(TIME_OUT, 30000);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume from the memory cache, which other code fills; the same keys
        // are read again on each response event.
        c_ssid = mApp.getMemoryCache().get(deviceId + "ssid");
        mwifitv.setText(c_ssid);
        String rssi = mApp.getMemoryCache().get(deviceId + "rssi");
        if (rssi != null && rssi.length() > 0) {
            // Integer.valueOf throws NumberFormatException if the cached value is not a whole
            // number.
            updateSignal(Integer.valueOf(rssi));
        }

        // Fallback that hides the spinner after 20 seconds if no scan result arrives;
        // updateViewDevice_H removes it once the list is shown.
        handler.sendEmptyMessageDelayed(HIDE_PROGRESSBAR, 20 * 1000);
        sendGetWiFiList_H();
    }

    /**
     * Stores rssi into signal and picks an icon by bucket: 0 to 20 gives icon 1, 21 to 70 icon 2,
     * over 70 icon 3. For example 55 gives icon 2. A negative value leaves the current icon
     * unchanged.
     */
    private void updateSignal(int rssi){
        signal = rssi;
        if ((rssi >= 0) && (rssi <= 20)) {
            signalImgv.setImageResource(R.drawable.selnevik_icon_wifi_1);
        } else if ((rssi > 20) && (rssi <= 70)) {
            signalImgv.setImageResource(R.drawable.selnevik_icon_wifi_2);
        } else if (rssi > 70) {
            signalImgv.setImageResource(R.drawable.selnevik_icon_wifi_3);
        }
    }

    /**
     * Runs for every device response: it refreshes the current SSID and signal, rebuilds the list
     * only if the message carries a scan_result_array, and then checks whether a requested switch
     * has completed.
     */
    public void onEventMainThread(ResponseMessageIP116Event event) {
        c_ssid = mApp.getMemoryCache().get(deviceId + "ssid");
        mwifitv.setText(c_ssid);
        String rssi = mApp.getMemoryCache().get(deviceId + "rssi");
        if (rssi != null && rssi.length() > 0) {
            updateSignal(Integer.valueOf(rssi));
        }
        String msg = event.getMsg();
        if (msg.contains("scan_result_array")) {
            updateViewDevice_H(msg);
        }
        checkWifi();
    }

    public void onEvent(ViewUpdatePageEvent event) {
        // Skips the check after success or onStop, and when no device id is known.
        if (!Countdown || deviceId == null || deviceId.length() == 0)
            return;
        checkWifi();
    }

    /**
     * Returns true, and posts WIFI_SUCCESS after removing the pending TIME_OUT, only when the
     * device reports online == 1 and its cached SSID equals the requested name. TextUtils.equals
     * treats two nulls as equal and a null against a text as different.
     */
    private boolean checkWifi(){
        int online = Meltazo.AccountManager.getAccount(deviceId).getOnline();
        if (online == 1) {
            c_ssid = mApp.getMemoryCache().get(deviceId + "ssid");
            if (isFromOther){
                if (TextUtils.equals(c_ssid, mOtherWifiName)) {
                    Countdown = false;
                    // Removing TIME_OUT before posting success keeps the timeout toast from
                    // appearing after a confirmed switch.
                    handler.removeMessages(TIME_OUT);
                    handler.sendEmptyMessage(WIFI_SUCCESS);
                    return true;
                }
            }else{
                if (TextUtils.equals(c_ssid, mWifiName)) {
                    Countdown = false;
                    handler.removeMessages(TIME_OUT);
                    handler.sendEmptyMessage(WIFI_SUCCESS);
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Shows the password dialog for a scanned network; OK sends the request with the network's
     * scanned auth mode and opens the connecting dialog.
     */
    private void sendWifiConnect(final IP116sSSIDInfoSeri wBean) {
        changeWifiSuccess = false;
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.ip116s_wifi_dialog_login);
        TextView tvWifiName = (TextView) build.findViewById(R.id.login_wifi_name);
        final EditText mWifiPwd = (EditText) build.findViewById(R.id.login_wifi_pass);
        Button btn_cancel = (Button) build.findViewById(R.id.wifi_login_dialog_cancel_1);
        Button btn_ok = (Button) build.findViewById(R.id.wifi_login_dialog_ok_1);
        tvWifiName.setText(wBean.getWifiSsid());
        tvWifiName.setTextColor(Color.BLACK);
        final ImageButton eye_ib = (ImageButton) build.findViewById(R.id.ip116s_changewifi_eye);
        eye_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checked_normal) {
                    mWifiPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eye_ib.setImageResource(R.drawable.selnevik_eye_gray_hide);
                } else {
                    mWifiPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eye_ib.setImageResource(R.drawable.selnevik_eye_gray_show);
                }
                // Switching the transformation method resets the caret, so it is put back at the
                // end of the text.
                mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
                checked_normal = !checked_normal;
            }
        });
        btn_cancel.setBackgroundResource(R.drawable.pt180_btn_share_white_selector);
        btn_cancel.setTextColor(getResources().getColor(R.color.gray_bg));
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        btn_ok.setBackgroundResource(R.drawable.selnevik_passwordc_selector);
        btn_ok.setTextColor(getResources().getColor(R.color.white));
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isFromOther = false;
                // Recorded before sending so checkWifi can match the device's new SSID against it.
                mWifiName = wBean.getWifiSsid();
                if (wBean != null) {
                    String wifiAuthMode = wBean.getWifiAuthMode();
                    String WifiPwd = mWifiPwd.getText().toString();
                    if (WifiPwd != null && !WifiPwd.equals("")) {
                        WifiPwd = mWifiPwd.getText().toString();
                    } else {
                        WifiPwd = "";
                        // An empty password always sends OPEN, whatever the scan reported; for
                        // example a WPA2 network with an empty field is requested as OPEN.
                        wifiAuthMode = "OPEN";
                    }
                    String devUsername = mApp.getCache().getUsername();  //获取用户名
                    NativeAgent.getInstance().sendWiFiSet(1, mWifiName, WifiPwd, wifiAuthMode,devUsername);
                    build.dismiss();
                    showWifiBuild();
                    handler.sendEmptyMessageDelayed(TIME_OUT, 30000);
                }
            }
        });
    }

    /**
     * Swaps the current dialog for a spinner-only connecting dialog that an outside touch cannot
     * close. Its button only dismisses the dialog, so the pending TIME_OUT still fires later.
     */
    private void showWifiBuild() {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.ip116s_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        TextView tView = (TextView) build.findViewById(R.id.login_wifi_others);
        tView.setVisibility(View.GONE);
        ProgressBar step3_progressBar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        ProgressBar progressBar_conn = (ProgressBar) build.findViewById(R.id.progressBar_conn);
        step3_progressBar.setVisibility(View.VISIBLE);
        progressBar_conn.setVisibility(View.GONE);
        Button button = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        button.setBackgroundResource(R.drawable.selnevik_passwordc_selector);
        button.setTextColor(getResources().getColor(R.color.white));
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });

    }

    /**
     * Marks the switch as done, closes the current dialog and shows a success dialog with no
     * spinners.
     */
    private void showBuild() {
        changeWifiSuccess = true;
        if (build != null)
            build.dismiss();
        // Held in a local variable, not in build, so a later TIME_OUT or onStop does not dismiss
        // the success dialog.
        final Dialog connectingDialog = new Dialog(getActivity(), R.style.dialog);
        connectingDialog.show();
        Window window = connectingDialog.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.ip116s_wifi_dialog_connecting);
        connectingDialog.setCanceledOnTouchOutside(false);
        TextView tView = (TextView) connectingDialog.findViewById(R.id.login_wifi_others);
        ProgressBar step3_progressBar = (ProgressBar) connectingDialog.findViewById(R.id.step3_progressBar);
        ProgressBar progressBar_conn = (ProgressBar) connectingDialog.findViewById(R.id.progressBar_conn);
        step3_progressBar.setVisibility(View.GONE);
        progressBar_conn.setVisibility(View.GONE);
        Button button = (Button) connectingDialog.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        tView.setVisibility(View.VISIBLE);
        button.setText(getString(R.string.selnevik_ok));
        tView.setText(getString(R.string.selnevik_toast_net_swch_success));
        button.setBackgroundResource(R.drawable.selnevik_passwordc_selector);
        button.setTextColor(getResources().getColor(R.color.white));
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //重新连接
                NativeAgent.getInstance().FindDevice(deviceId);
                NativeAgent.getInstance().onConnect(deviceId);
                connectingDialog.dismiss();
            }
        });


    }

    //解析WiFi扫描结果
    private void updateViewDevice_H(String msg) {
        try {
            // The payload is nested: "message" holds a JSON string, its "response" holds another,
            // and that holds "scan_result_array", so each level is parsed again from text.
            JSONObject obj = new JSONObject(msg);
            String strMessage = obj.getString("message");
            String strResponse = new JSONObject(strMessage).getString("response");
            String scan_result_array = new JSONObject(strResponse).getString("scan_result_array");
            // Entries are parsed into a list of their own, so a failure leaves mWifiLists, which
            // the shown adapter reads, untouched.
            List<IP116sSSIDInfoSeri> scanned = new ArrayList<IP116sSSIDInfoSeri>();
            JSONArray dev_array = new JSONArray(scan_result_array);
            int length = dev_array.length();
            for (int i = 0; i < length; i++) {
                // Each array element is itself a JSON string, parsed into its own object.
                String string = dev_array.getString(i);
                JSONObject s_object = new JSONObject(string);
                Iterator keys = s_object.keys();
                IP116sSSIDInfoSeri seri = new IP116sSSIDInfoSeri();
                while (keys.hasNext()) {
                    String resultKey = keys.next().toString();
                    String result = s_object.getString(resultKey);
                    LOG.i("resultKey:" + resultKey);
                    // Only ssid, rssi and auth_mode are read; other keys are logged and ignored,
                    // and an empty ssid or rssi leaves that field unset.
                    if (resultKey.equals("ssid")) {
                        if (result != null && result.length() != 0) {
                            seri.setWifiSsid(result);
                        }
                    } else if (resultKey.equals("rssi")) {
                        if (result != null && result.length() != 0) {
                            // A non-numeric rssi throws NumberFormatException, which the
                            // JSONException catch below does not handle.
                            seri.setWifiSingnal(Integer.valueOf(result));
                        }
                    } else if (resultKey.equals("auth_mode")) {
                        seri.setWifiAuthMode(result);
                    }
                }
                // Entries without an ssid are dropped, so the list never holds an unnamed network
                // from the scan.
                if (seri.getWifiSsid() != null) {
                    scanned.add(seri);
                }
            }
            mWifiLists.clear();
            mWifiLists.addAll(scanned);
            LOG.i("resultKey:" + mWifiLists.size());
            // The synthetic entry has signal -1, so the sort puts it after every network with a
            // signal of 0 or more.
            mWifiLists.add(new IP116sSSIDInfoSeri("Others...", -1, ""));
            if (mWifiLists.size() > 0) {
                sortWifiList(mWifiLists);
                // A new adapter is set on each scan, so the list view rebinds to the re-sorted
                // list.
                mListView.setAdapter(new WifiListAdapter());
                mListView.setVisibility(View.VISIBLE);
                changewifipBar.setVisibility(View.GONE);
            }
            // The list is showing, so the 20-second spinner fallback posted in onResume is no
            // longer needed.
            handler.removeMessages(HIDE_PROGRESSBAR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts in place by signal, highest first; for example signals 30, 80 and -1 become 80, 30,
     * -1. Null or empty lists are left as they are.
     */
    public synchronized void sortWifiList(List<IP116sSSIDInfoSeri> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        // This sorts strongest signal first; entries with equal signal keep their scan order.
        Collections.sort(list, (new Comparator<IP116sSSIDInfoSeri>() {
            public int compare(IP116sSSIDInfoSeri o1, IP116sSSIDInfoSeri o2) {

                // Returning 1 when o1 is weaker puts o1 later, which gives descending order.
                if (o1.getWifiSingnal() < o2.getWifiSingnal()) {
                    return 1;
                }
                return o1.getWifiSingnal() > o2.getWifiSingnal() ? -1 : 0;
            }

        }));
    }

    /**
     * Reads mWifiLists directly, so its count and rows follow whatever updateViewDevice_H last put
     * there.
     */
    class WifiListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mWifiLists.size();
        }

        @Override
        public Object getItem(int position) {
            return mWifiLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through the ViewHolder tag and resets the icon and lock visibility
         * on each bind, because a recycled row may carry the state of another network.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ip116s_item_wifi, null);
                holder = new ViewHolder();
                holder.ssid = (TextView) convertView.findViewById(R.id.ip116_wifi_ssid);
                holder.lock = (ImageView) convertView.findViewById(R.id.ip116_wifi_lock);
                holder.signal = (ImageView) convertView.findViewById(R.id.ip116_wifi_signal);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final IP116sSSIDInfoSeri seri = mWifiLists.get(position);
            holder.ssid.setText(seri.getWifiSsid());
            String wifiAuthMode = seri.getWifiAuthMode();
            String wifiSsid = seri.getWifiSsid();
            int value = seri.getWifiSingnal();
            // For the device's current network the cached signal replaces the scanned one; for
            // example a scanned 40 with a cached 85 shows the top icon.
            if (c_ssid != null && seri.getWifiSsid() != null && seri.getWifiSsid().equals(c_ssid)) {
                value = signal;
            }
            // Same buckets as updateSignal; a negative value, such as the -1 of the Others row,
            // sets no icon.
            if ((value >= 0) && (value <= 20)) {
                holder.signal.setImageResource(R.drawable.selnevik_icon_wifi_1);
            } else if ((value > 20) && (value <= 70)) {
                holder.signal.setImageResource(R.drawable.selnevik_icon_wifi_2);
            } else if (value > 70) {
                holder.signal.setImageResource(R.drawable.selnevik_icon_wifi_3);
            }

            // The lock is hidden only for an exact "OPEN" auth mode; a null or any other mode
            // shows it.
            if (wifiAuthMode != null && wifiAuthMode.equals("OPEN")) {
                holder.lock.setVisibility(View.GONE);
            } else {
                holder.lock.setVisibility(View.VISIBLE);
            }
            // Any SSID ending in "Others..." is drawn bold with no signal or lock icon, which
            // matches the synthetic row added after each scan.
            if (seri.getWifiSsid().endsWith("Others...")) {
                holder.ssid.getPaint().setFakeBoldText(true);
                holder.signal.setVisibility(View.GONE);
                holder.lock.setVisibility(View.GONE);
            } else {
                holder.signal.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Caches the three child views so each bind skips the findViewById lookups.
         */
        class ViewHolder {
            TextView ssid;
            ImageView lock;
            ImageView signal;
        }
    }

    @Override
    public void onClick(View v) {
        ftm.beginTransaction();
        int viewid = v.getId();
        // The title back button pops this fragment off the activity's back stack.
        if (viewid == R.id.ip116s_title_left_imgb) {
            ftm.popBackStack();
        } else if (viewid == R.id.ip116s_Reconfiguration_rl) {  //重新配置,跳转
            // The reconfigure row leaves this screen and opens P70ApWifiActivity.
            startActivity(new Intent(mContext, P70ApWifiActivity.class));
        }
    }

    @Override
    public void onStop() {
        // Stops onEvent polling and clears every pending handler message, so no TIME_OUT toast,
        // spinner change or success dialog runs while stopped; onResume posts the spinner fallback
        // again.
        Countdown = false;
        handler.removeCallbacksAndMessages(null);
        super.onStop();
        // Closes whichever password or connecting dialog is current, since its handlers would
        // otherwise outlive the stopped fragment.
        if (build != null) {
            build.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so event delivery ends with the fragment.
        EventBusFactory.getInstance().unregister(this);
    }
}
