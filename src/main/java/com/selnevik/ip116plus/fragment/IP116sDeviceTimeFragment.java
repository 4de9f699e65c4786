/*
 * Shows and changes the device's date format and time zone. The three date formats are built from
 * localized year, month and day strings, and their list position is the index that the cache, the
 * popup picker and the device all use. The popup reports a choice through onBirthCallBack, which
 * stores it and sends it to the device. A time zone change first asks for confirmation, then makes
 * an HTTPS GET for the phone's zone ID, and sends the zone to the device only after that request
 * succeeds. Device replies arrive as ResponseMessageIP116Event between onCreate and onDestroy.
 */
package com.selnevik.ip116plus.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.ip116.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.SystemUtility;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.ip116plus.IP116sTimeWheelPopupWindow;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;

public class IP116sDeviceTimeFragment extends IP116sSettingBaseFragment {

    // view
    private FragmentManager ftm;
    private View view;
    private RelativeLayout dateTime_rl;
    private RelativeLayout dateFormat_rl;
    private TextView dateFormat_tv;
    private RelativeLayout timeZone;
    private TextView timeZone_tv;
    /**
     * Order matters: index 0 is year/month/day, 1 is month/day/year and 2 is day/month/year, and
     * the cached value and the popup index both refer to these positions.
     */
    private List<String> dateList = new ArrayList<String>();
    // action
    private ImageButton actionBack;

    private TextView actionCenterTitleName;

    private IP116sTimeWheelPopupWindow DeviceWindow;
    /**
     * -1 means no format is known yet; it is handed to the popup as the initial selection.
     */
    private int index = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.ip116s_frag_set_time, null);
        ftm = getActivity().getSupportFragmentManager();

        initActionTitle();
        initView();
        return view;
    }

    /**
     * The title views belong to the activity, not to this fragment's layout, so each screen that
     * shares them must reset the text, icon, visibility and click listener.
     */
    private void initActionTitle() {
        setActionTitle();
        actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);

        actionCenterTitleName.setText(R.string.ip116_set_time);

        actionBack.setImageResource(R.drawable.ip116s_ic_back);
        actionCenterTitleName.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so onEventMainThread receives
        // events for the fragment's whole lifetime, not just while it is visible.
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        timeZone_tv = (TextView) view.findViewById(R.id.timeZone_tv);
        dateFormat_rl = (RelativeLayout)view.findViewById(R.id.date_format_rl);
        dateFormat_rl.setOnClickListener(this);
        timeZone = (RelativeLayout)view.findViewById(R.id.timeZone);
        timeZone.setOnClickListener(this);

        dateFormat_tv = (TextView) view.findViewById(R.id.date_format_tv);

        String year = getResources().getString(R.string.selnevik_year);
        String month = getResources().getString(R.string.selnevik_month);
        String day = getResources().getString(R.string.selnevik_day);
        dateList.add(year + " / " + month + " / " + day);
        dateList.add(month + " / " + day + " / " + year);
        dateList.add(day + " / " + month + " / " + year);
        // The key is the device ID followed by "date_format", e.g. ID "A1" gives "A1date_format".
        // The value must be a number from 0 to 2: Integer.valueOf throws on text that is not a
        // number, and dateList.get throws for anything outside that range.
        String date_format = mApp.getMemoryCache().get(mApp.getCache().getIP116DeviceId() + "date_format");
        if (date_format != null && !date_format.isEmpty()) {
            index = Integer.valueOf(date_format);
            if (index != -1) {
                // Copies the cached index, e.g. "1", into the persistent cache as the device time
                // setting.
                mApp.getCache().setIP116DeviceTime(index + "");
                dateFormat_tv.setText(dateList.get(index));
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ip116s_title_left_imgb:
                ftm.popBackStack();
                break;

            case R.id.date_format_rl:
                // A new popup is built on each tap, seeded with the current index and with this
                // fragment as the target for its callback, and anchored at the bottom centre of
                // the activity's mainView.
                DeviceWindow = new IP116sTimeWheelPopupWindow(getActivity(), this, index);
                DeviceWindow.showAtLocation((View) getActivity().findViewById(R.id.mainView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.timeZone:
                sendTimeZone();
                break;

        }

    }

    private void sendTimeZone() {
        // "No" only dismisses the dialog; only "yes" reads the zone and starts the request.
        final Dialog build = new Dialog(getActivity(), R.style.dialog);
        build.show();

        Window dialogWindow = build.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setContentView(R.layout.ip116s_formatsd_dialog);

        Button cancelbt = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button okbt = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView tv = (TextView) build.findViewById(R.id.prv_warning);
        TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
        okbt.setText(R.string.selnevik_yes);
        cancelbt.setText(R.string.selnevik_no);
        tv.setText(R.string.selnevik_reminder);
        dialog_tv.setText(R.string.ip116s_set_sync_time);
        cancelbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();

            }
        });

        okbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // android 获取当前时区
                String zoneId = TimeZone.getDefault().getID();
                TimeZone tz = TimeZone.getTimeZone(zoneId);
                // The short standard-time name, with daylight saving ignored, e.g. "CET" for
                // "Europe/Paris". It is passed on as the second argument.
                String zone = tz.getDisplayName(false, TimeZone.SHORT);
                sendCheckTimeZone(zoneId, zone);
                build.dismiss();
            }
        });

    }


    /**
     * URL encoding is turned off, so the URL from getTimeZoneUrl is used exactly as built. On
     * success the zone ID, not the short name, is sent to the device. On failure nothing happens
     * and the user gets no message.
     */
    public void sendCheckTimeZone(final String timeZone, final String timeZone_Zone) {

        String urlString = SystemUtility.getTimeZoneUrl(timeZone);
        MySSLSocketFactory trustFactory = SystemUtility.getMySSLSocketFactory();
        AsyncHttpClient client=new AsyncHttpClient();
        client.setURLEncodingEnabled(false);
        client.setSSLSocketFactory(trustFactory);//添加证书，使用https请求
        client.get(urlString, new AsyncHttpResponseHandler() {//网络请求
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                sendSetTimezone_H(timeZone);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }


    /**
     * Every event calls updateViewDevice first. An empty or null message stops there. A toast
     * appears only for messages containing "timezone_set", and any "OK" substring in them counts
     * as success.
     */
    public void onEventMainThread(ResponseMessageIP116Event event) {

        updateViewDevice();
        String msg = event.getMsg();
        if (TextUtils.isEmpty(msg))
            return;

        if (msg.contains("timezone_set")) {
            if (msg.contains("OK")) {
                ToastUtil.showToast(("success"));
            } else {
                ToastUtil.showToast(("fail"));
            }
        }

    }

    /**
     * Called by the popup. A null format is ignored and the previous index is kept. Otherwise the
     * label, the field and the cache are updated before the index is sent to the device.
     */
    public void onBirthCallBack(int index, String date_format) {
        if (date_format == null) {
            return;
        }
        this.index = index;
        dateFormat_tv.setText(date_format);
        mApp.getCache().setIP116DeviceTime(index + "");
        sendSetDateFormat_H(index);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }

    private void updateViewDevice() {

    }


}
