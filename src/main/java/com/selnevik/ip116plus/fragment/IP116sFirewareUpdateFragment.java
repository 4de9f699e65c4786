/*
 * Shows firmware update progress with a bar that is simulated rather than exact. A self-reposting
 * runnable on the fragment's handler moves the bar forward. The first 60 steps depend only on
 * time. The rest wait until the download percentage that the device reports through the memory
 * cache reaches 100, and that value is re-read on every ResponseMessageIP116Event. At 100, a
 * UPDATE_FINISHED message opens a success dialog, and confirming it resets the update stage,
 * requests the device list and closes the activity. A second runnable pulses a reminder image, and
 * the title's back button is hidden.
 */
package com.selnevik.ip116plus.fragment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.selnevik.custom.view.IP116sFirewareUpdateProgressBar;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

public class IP116sFirewareUpdateFragment extends IP116sSettingBaseFragment implements View.OnClickListener {

    private static final Log LOG = Log.getLog();
    // view
    private FragmentManager ftm;
    private View view;
    private String mdownloading;
    private String minstalling;
    private TextView version_numb_tv;
    // action
    private ImageButton actionBack;

    private TextView actionCenterTitleName;
    private IP116sFirewareUpdateProgressBar mPbar;

    private TextView fw_tv;

    /**
     * Set in onCreateView and onResume, cleared in onStop or after the finish message. This lets
     * the success dialog appear at most once per start, and never while the fragment is stopped.
     */
    private boolean isCheck = false;
    /**
     * Once a reported 100 sets this, later percentage values are not read again.
     */
    private boolean isInstall = false;//true,固件升级中
    /**
     * Value of the simulated bar, from 0 to 100; only the runnable increments it.
     */
    private int progress = 0;
    /**
     * Last download percentage reported by the device; steps past 60 need it to be 100.
     */
    private int downloadPercent = 0;
    private String current_Fw;
    private String deviceId;
    private Dialog build;
    private android.widget.ImageView mImageView;
    private String inprogress;
    /**
     * Fades the reminder image from opaque to clear and back over 3 s, then reposts itself every 3
     * s, so it loops until its callbacks are removed.
     */
    Runnable runnableTips = new Runnable() {
        @Override
        public void run() {
            mImageView = (android.widget.ImageView) view
                    .findViewById(R.id.ip116s_remind_imgv);
            ObjectAnimator a = ObjectAnimator.ofFloat(mImageView, "alpha", 1.0f,
                    0.0f, 1.0f);
            a.setDuration(3000);
            a.start();
            handler.postDelayed(this, 3000);
        }
    };
    /**
     * Below 60 the bar advances one step per second, about 60 s. Past 60 it advances one step per
     * 2 s once downloadPercent is 100: 40 steps, about 80 s. At 100 it stops reposting.
     */
    Runnable runnable = new Runnable() {
        public void run() {

            if (progress < 100) {

                if (progress < 60) {
                    handler.postDelayed(runnable, 1000);
                    fw_tv.setText(mdownloading + "...");
                    progress++;
                } else {
                    // past 60%, progress only advances once the device reports a full download
                    if (downloadPercent == 100) {
                        fw_tv.setText(minstalling + "...");
                        progress++;
                    }
                    handler.postDelayed(runnable, 2000);
                }
                mPbar.setProgress(progress);
            } else {
                // At 100 nothing is reposted, so the chain ends. If the fragment was stopped, the
                // chain ends without the dialog; the next onResume posts the runnable again with
                // progress still at 100, and the dialog then appears about 2 s later.
                if (isCheck) {
                    mPbar.setProgress(100);
                    isCheck = false;
                    handler.sendEmptyMessage(UPDATE_FINISHED);
                }
            }
        }
    };

    /**
     * Only has to match between sendEmptyMessage and handleMessage.
     */
    private static final int UPDATE_FINISHED = 6;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, and
     * both runnables and the dialog run there.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_FINISHED) {
                showBuild();
            }
        }

        ;
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.ip116s_frag_fireware_update, null);
        ftm = getActivity().getSupportFragmentManager();
        mdownloading = getResources().getString(R.string.ip116_downloading);
        minstalling = getResources().getString(R.string.ip116_installing);
        // Every cache key read on this screen begins with this device ID.
        deviceId = getCache().getIP116DeviceId();
        showActionTitle();
        initActionTitle();
        initView();
        initProgress();
        // The bar shows 2 at first even though progress is 0; the first run of the runnable sets
        // it to 1.
        mPbar.setProgress(2);
        isCheck = true;

        return view;
    }

    private void initProgress() {
        mPbar = (IP116sFirewareUpdateProgressBar) view.findViewById(R.id.ip116s_fireware_update_pbar);
        mPbar.setMax(100);

        Drawable drawable = getResources().getDrawable(
                R.drawable.ip116_update_window);
        // The indicator bounds are 5 pixels wider than the drawable's own width.
        drawable.setBounds(new Rect(0, 0,drawable.getIntrinsicWidth()+5, drawable.getIntrinsicHeight()));

        mPbar.setProgressIndicator(drawable);

        mPbar.setProgress(0);
        mPbar.setVisibility(View.VISIBLE);
    }

    private void initActionTitle() {
        setActionTitle();
        actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
        actionCenterTitleName.setVisibility(View.GONE);

        actionBack.setImageResource(R.drawable.ip116s_ic_back);
        actionBack.setOnClickListener(this);
        // With the back button and the title hidden, the title bar gives no way to leave
        // mid-update.
        actionBack.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
    }

    private void initView() {

        fw_tv = (TextView) view.findViewById(R.id.ip116s_fw_tv);
        version_numb_tv = (TextView) view.findViewById(R.id.ip116s_version_numb_tv);
        fw_tv.setText(mdownloading + "...");
    }

    @Override
    public void onResume() {
        super.onResume();
        // A return after a pause would start each chain a second time, so their pending posts
        // are removed first.
        handler.removeCallbacks(runnableTips);
        handler.removeCallbacks(runnable);
        isCheck = true;
        handler.postDelayed(runnableTips, 1000);

        version_numb_tv.setText("");
        // Key is the device ID followed by "fw_version". A missing entry makes the label read
        // "vnull".
        current_Fw = mMemoryCache.get(deviceId + "fw_version");

        version_numb_tv.setText("v" + current_Fw);

        // The tip animation starts after 1 s and the progress chain after 2 s.
        handler.postDelayed(runnable, 2000);


    }


    public void onEventMainThread(ResponseMessageIP116Event event) {
        // Runs for every event, whatever its content.
        updateViewDevice_H();
    }

    /**
     * 改变升级状态的view
     **/
    private void updateViewDevice_H() {

        String percentform = mMemoryCache.get(deviceId + "fw_dl_percentage");
        inprogress = mMemoryCache.get(deviceId + "fw_dl_inprogress");//0否 1是

        // The percentage is read only while the device reports "1" and before 100 was seen, and it
        // must be numeric. Values above 100 leave downloadPercent unchanged.
        if (percentform != null && percentform.length() != 0 && inprogress != null && inprogress.equals("1") && isInstall == false) {
            // Integer.valueOf throws if the cached percentage is not a number.
            int percent = Integer.valueOf(percentform);
            if (percent < 100) {
                downloadPercent = percent;
                isInstall = false;
            } else if (percent == 100) {
                downloadPercent = 100;
                isInstall = true;

            }
        }

        // An online device that reports "0" (not in progress) counts as fully downloaded. The
        // pending post is cancelled and the runnable runs at once, e.g. progress 75 goes to 76 now
        // and then steps every 2 s. If progress is still below 60, it just gets one step early.
        if (Meltazo.AccountManager.getAccount(deviceId).getOnline() == 1 && "0".equals(inprogress)) {
            downloadPercent = 100;
            handler.removeCallbacks(runnable);

            handler.postDelayed(runnable, 0);
        }

    }


    private void showBuild() {

        // Dismissing the previous dialog keeps at most one on screen.
        if (build != null) {
            build.dismiss();
        }

        build = new Dialog(getActivity(), R.style.dialog);
        build.show();

        Window dialogWindow = build.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setContentView(R.layout.ip116s_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        TextView tv = (TextView) build.findViewById(R.id.login_wifi_others);
        ProgressBar step3 = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        ProgressBar connBar = (ProgressBar) build.findViewById(R.id.progressBar_conn);
        step3.setVisibility(View.GONE);
        connBar.setVisibility(View.GONE);
        tv.setText(R.string.ip116_update_success);
        Button okbt = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        okbt.setText(R.string.selnevik_ok);
        okbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resets this device's cached stage to "0/12".
                mMemoryCache.set(deviceId + "stage", "0/12");

                String username = mApp.getCache().getUsername();
                String password = mApp.getCache().getPassword();
                // Asks for the device list again with the cached credentials before closing the
                // activity.
                EventBusFactory.postEvent(new GetDeviceList(getActivity(), username, password));


                build.dismiss();
                getActivity().finish();
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ip116s_title_left_imgb:
                ftm.popBackStack();
                break;
        }

    }


    @Override
    public void onStop() {
        super.onStop();
        // After a stop the success dialog is no longer shown until onResume sets this flag again.
        isCheck = false;
    }

    @Override
    public void onDestroy() {
        // Removes every pending runnable and message, so neither chain nor the dialog fires after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }


}
