/*
 * Shows and edits an IP116 device's push-message settings: an email switch, a list of email
 * addresses and a choice of six alert tones. onCreateView builds the views, starts an HTTP request
 * for the stored settings and opens a loading dialog; Response later fills the switch, tone tick
 * and address list for the entry whose deviceID matches the cached device id, then closes the
 * dialog. email_list is shared by the parser, the EmailAdapter rows, the add button and onBack.
 * prompt_index is the one selected tone; it is set through showImageByPosition and is both played
 * by initBeepSound and cached. onBack hands the final switch state, addresses and tone name to
 * SystemUtility.psbListSort and pops the fragment.
 */
package com.selnevik.ip116plus.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.custom.fastlistview.FastListView;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IP116sPushMessFragment extends IP116sSettingBaseFragment implements View.OnClickListener, FastListView.FreshOrLoadListener {
    private static final Log LOG = Log.getLog();
    /**
     * Root view inflated in onCreateView; initView looks up every child through it, so it must be
     * set first.
     */
    private View view;
    private FragmentManager ftm;
    private FastListView email_lv;
    private RelativeLayout edit_email_rl, prompt_tone_rl, add_email_rl, hello_rl, silk_rl, woof_rl, warning_rl, star_rl, wave_rl;
    private EditText edit_email_ed;
    private LinearLayout edit_ly, prompt_tone_ly, Linear_Layout_bg;
    /**
     * Addresses as shown in the list rows; an entry may be the placeholder "Email" or an empty
     * string after the user clears a row.
     */
    private List<String> email_list = new ArrayList<String>();
    private SwitchButton email_swichBtn;
    private TextView prompt_tone_tv, menuLeftName;
    private EmailAdapter myAdapter;
    private ImageView edit_email_iv, star_iv, wave_iv, hello_iv, silk_iv, warning_iv, woof_iv;
    /**
     * Tone display names, indexed 0 to 5 in the same order as iv_list; indices 1 to 5 also pick
     * sound[index - 1].
     */
    private String[] prompt_value;
    /**
     * True while the tone choice list is expanded; hidePromptList flips it on each tap of the tone
     * row.
     */
    private boolean isTone;
    /**
     * Loading dialog opened in onCreateView and closed by Response or by its cancel button.
     */
    private Dialog build;
    private RelativeLayout mTitlt_rl;
    private ImageButton actionBack;

    /**
     * Tick images for the six tones in prompt_value order; showImageByPosition shows exactly one
     * of them.
     */
    private List<ImageView> iv_list = new ArrayList<ImageView>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout params are not applied against a
        // container.
        view = inflater.inflate(R.layout.ip116_fragment_set_pushmess, null);
        ftm = getActivity().getSupportFragmentManager();
        initView();
        // The request starts before showBuild runs; Response calls build.dismiss() when the reply
        // arrives, so build must be set by then.
        sendGetPsbInfo();
        initActionTitle();
        showBuild();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 弹出对话框
     */
    private void showBuild() {
        // Dismisses any dialog still open from an earlier call, so only one loading dialog is ever
        // shown.
        if (build != null) {
            build.dismiss();
            build = null;
        }
        build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
        // Tapping outside does not close the dialog; only the cancel button below or Response
        // closes it.
        build.setCanceledOnTouchOutside(false);
        TextView text = (TextView) build.findViewById(R.id.login_wifi_others);
        final ProgressBar progress = (ProgressBar) build
                .findViewById(R.id.step3_progressBar);
        final ProgressBar progress1 = (ProgressBar) build
                .findViewById(R.id.progressBar_conn);
        // The spinning bar is shown and the second bar is hidden, so this layout acts as a plain
        // "connecting" indicator.
        progress.setVisibility(View.VISIBLE);
        progress1.setVisibility(View.GONE);
        progress1.setMax(60);

        Button mbtn = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        mbtn.setBackgroundResource(R.drawable.selnevik_passwordc_selector);
        mbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
    }

    /**
     * 获取服务器数据
     */
    private void sendGetPsbInfo() {
        // The query URL is built by SystemUtility from the cached username and password.
        String url = SystemUtility.getPsbInfo2(mApp.getCache().getUsername(), mApp.getCache().getPassword());
        AsyncHttpClient mClient = new AsyncHttpClient();
        // URL encoding is turned off, so the URL is requested exactly as getPsbInfo2 built it.
        mClient.setURLEncodingEnabled(false);

        mClient.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] headers, byte[] data) {
                // A success with no body changes nothing, and the loading dialog stays open until
                // the user cancels it.
                if (data == null) {
                    return;
                }
                // Decoded with the platform default charset before it is parsed as JSON.
                String responseString = new String(data);
                Response(responseString);
            }

            @Override
            public void onFailure(int arg0, Header[] headers, byte[] data, Throwable error) {
                // 失败时仍解析返回的内容
                if (data != null) {
                    String responseString = new String(data);
                    Response(responseString);
                }
            }
        });
    }

    /**
     * 解析服务器返回的推送设置
     */
    private void Response(String respString) {
        try {
            JSONObject jsonObject = new JSONObject(respString);
            String status = jsonObject.getString("status");
            // This status closes the dialog and returns early, leaving the switch, tone and
            // address list as initView set them.
            if (status != null && status.equals("467")) {
                build.dismiss();
                return;
            }
            // "data" is an array with one settings entry per device; a missing "status" or "data"
            // throws JSONException and skips straight to the dismiss at the end.
            JSONArray array = jsonObject.getJSONArray("data");
            int len = array.length();
            String gid_ip116 = mApp.getCache().getIP116DeviceId();
            for (int i = 0; i < len; i++) {
                // Each element is read as text and parsed again, so this works whether the element
                // is a nested object or a JSON string holding one.
                String str = array.getString(i);
                JSONObject json = new JSONObject(str);
                Iterator<String> it = json.keys();
                PushBean pushBean = new PushBean();
                // Copies the known keys into the bean; unknown keys are ignored, and a key that
                // never appears leaves its field null.
                while (it.hasNext()) {
                    String key = it.next();
                    String value = json.getString(key);
                    if (key == null) {
                        key = "";
                    }
                    if (value == null) {
                        value = "";
                    }
                    if (key.equals("deviceID")) {
                        pushBean.setGid(value);
                    } else if (key.equals("pushEmail")) {
                        pushBean.setPushEmail(value);
                    } else if (key.equals("emailEn")) {
                        pushBean.setEmailEn(value);
                    } else if (key.equals("pushEn")) {
                        pushBean.setPushEn(value);
                    } else if (key.equals("tone")) {
                        pushBean.setTone(value);
                    }
                }
                // Only the entry for the cached device id changes the screen; if no entry matches,
                // the views keep their initView state.
                if (pushBean.getGid() != null && pushBean.getGid().equals(gid_ip116)) {
                    // Only the exact string "1" turns email pushing on; any other value or a
                    // missing key turns it off.
                    if ("1".equals(pushBean.getEmailEn())) {
                        email_swichBtn.setChecked(true);
                        add_email_rl.setVisibility(View.VISIBLE);
                        edit_ly.setVisibility(View.VISIBLE);
                        email_lv.setVisibility(View.VISIBLE);
                    } else {
                        email_swichBtn.setChecked(false);
                        add_email_rl.setVisibility(View.GONE);
                        edit_ly.setVisibility(View.GONE);
                        email_lv.setVisibility(View.GONE);
                    }
                    String tones = pushBean.getTone() == null ? null : pushBean.getTone().trim();
                    // Trimming comes first, so a tone made only of spaces, or a missing one, falls
                    // back to index 0.
                    if (tones == null || tones.length() == 0) {
                        tones = prompt_value[0];
                    }
                    // The server tone is compared with the localized display names; a value
                    // matching none of them leaves the tick and prompt_index as they were, and
                    // that earlier index is what gets cached below.
                    if (tones.equals(prompt_value[0])) {
                        showImageByPosition(0);
                    } else if (tones.equals(prompt_value[1])) {
                        showImageByPosition(1);
                    } else if (tones.equals(prompt_value[2])) {
                        showImageByPosition(2);
                    } else if (tones.equals(prompt_value[3])) {
                        showImageByPosition(3);
                    } else if (tones.equals(prompt_value[4])) {
                        showImageByPosition(4);
                    } else if (tones.equals(prompt_value[5])) {
                        showImageByPosition(5);
                    }
                    // The list is rebuilt from scratch for the matching entry, so addresses from
                    // an earlier reply are not kept.
                    email_list.clear();
                    String email = pushBean.getPushEmail();
                    if (email != null && email.contains(";")) {
                        String[] strs = email.split(";");
                        for (int j = 0; j < strs.length; j++) {
                            email_list.add(strs[j]);
                        }
                    } else {
                        if (email != null && email.length() != 0) {
                            email_list.add(email);
                        }
                    }
                    // With no addresses the switch is forced off even when emailEn was "1", hiding
                    // the add row and the list.
                    if (email_list.size() == 0) {
                        email_swichBtn.setChecked(false);
                        add_email_rl.setVisibility(View.GONE);
                        edit_ly.setVisibility(View.GONE);
                        email_lv.setVisibility(View.GONE);
                    } else {
                        myAdapter.notifyDataSetChanged();
                    }
                    // The tone is cached as its index string, e.g. "3", which initView parses back
                    // with Integer.valueOf on the next visit.
                    mApp.getCache().setPusMsgAW1Ringtone(prompt_index + "");
                }
            }
        } catch (JSONException e) {
            // A parse error only prints its trace; control still reaches the dismiss below so the
            // dialog closes.
            e.printStackTrace();
        }
        // Reached after a normal parse and after a JSONException; only the "467" branch above
        // returns earlier, and it closes the dialog itself.
        build.dismiss();
    }

    /**
     * Makes index the selected tone: stores it in prompt_index, shows its name, hides all six
     * ticks and shows the matching one. index must be 0 to 5, or iv_list.get throws; callers
     * ignore the returned value.
     */
    private int showImageByPosition(int index) {
        prompt_index = index;
        prompt_tone_tv.setText(prompt_value[prompt_index]);
        for (ImageView iv : iv_list) {
            iv.setVisibility(View.INVISIBLE);
        }
        iv_list.get(index).setVisibility(View.VISIBLE);
        return index;
    }


    /**
     * The back button and title text belong to the activity's title bar, not to this fragment's
     * view, so they are looked up through getActivity().
     */
    private void initActionTitle() {
        setActionTitle();
        actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        TextView mTextView = (TextView) getActivity()
                .findViewById(R.id.ip116s_title_center_tv);
        mTextView.setText(R.string.ip116_frag_push_message);
        actionBack.setImageResource(R.drawable.ip116s_ic_back);
        mTextView.setVisibility(View.VISIBLE);
        actionBack.setVisibility(View.VISIBLE);
        // The title text also gets this listener, but onClick has no branch for its id, so tapping
        // it does nothing.
        mTextView.setOnClickListener(this);
        actionBack.setOnClickListener(this);
    }

    private void initView() {
        prompt_tone_rl = (RelativeLayout) view.findViewById(R.id.prompt_tone_rl);
        prompt_tone_ly = (LinearLayout) view.findViewById(R.id.prompt_tone_ly);
        star_rl = (RelativeLayout) view.findViewById(R.id.star_rl);
        star_iv = (ImageView) view.findViewById(R.id.star_iv);
        wave_rl = (RelativeLayout) view.findViewById(R.id.wave_rl);
        wave_iv = (ImageView) view.findViewById(R.id.wave_iv);
        hello_rl = (RelativeLayout) view.findViewById(R.id.hello_rl);
        hello_iv = (ImageView) view.findViewById(R.id.hello_iv);
        silk_rl = (RelativeLayout) view.findViewById(R.id.silk_rl);
        silk_iv = (ImageView) view.findViewById(R.id.silk_iv);
        warning_rl = (RelativeLayout) view.findViewById(R.id.warning_rl);
        warning_iv = (ImageView) view.findViewById(R.id.warning_iv);
        woof_rl = (RelativeLayout) view.findViewById(R.id.woof_rl);
        woof_iv = (ImageView) view.findViewById(R.id.woof_iv);
        // This order (star, wave, hello, silk, warning, woof) must match prompt_value and the tone
        // rows handled in onClick.
        iv_list.add(star_iv);
        iv_list.add(wave_iv);
        iv_list.add(hello_iv);
        iv_list.add(silk_iv);
        iv_list.add(warning_iv);
        iv_list.add(woof_iv);
        prompt_tone_tv = (TextView) view.findViewById(R.id.prompt_tone_tv);

        email_swichBtn = (SwitchButton) view.findViewById(R.id.indicatorLightSwitchBtn);

        edit_ly = (LinearLayout) view.findViewById(R.id.edit_ly);
        add_email_rl = (RelativeLayout) view.findViewById(R.id.add_email_rl);
        email_lv = (FastListView) view.findViewById(R.id.email_lv);
        edit_email_rl = (RelativeLayout) view.findViewById(R.id.edit_email_rl);
        edit_email_ed = (EditText) view.findViewById(R.id.edit_email_ed);
        edit_email_iv = (ImageView) view.findViewById(R.id.edit_email_iv);
        Linear_Layout_bg = (LinearLayout) view.findViewById(R.id.Linear_Layout_bg);

        email_lv.setVisibility(View.GONE);
        edit_email_rl.setVisibility(View.GONE);

        add_email_rl.setOnClickListener(this);
        star_rl.setOnClickListener(this);
        wave_rl.setOnClickListener(this);
        hello_rl.setOnClickListener(this);
        silk_rl.setOnClickListener(this);
        prompt_tone_rl.setOnClickListener(this);
        warning_rl.setOnClickListener(this);
        woof_rl.setOnClickListener(this);

        // The tone list starts collapsed, which matches isTone being false.
        prompt_tone_ly.setVisibility(View.GONE);
        isTone = false;

        prompt_value = new String[]{getString(R.string.ip116_set_Default),
                getString(R.string.ip116_set_classic), getString(R.string.ip116_set_bleep), getString(R.string.ip116_set_flow), getString(R.string.ip116_set_warning), getString(R.string.ip116_set_woof)};
        email_swichBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked == false) {
                    add_email_rl.setVisibility(View.GONE);
                    edit_ly.setVisibility(View.GONE);
                    email_lv.setVisibility(View.GONE);
                } else {
                    add_email_rl.setVisibility(View.VISIBLE);
                    edit_ly.setVisibility(View.VISIBLE);
                    email_lv.setVisibility(View.VISIBLE);
                }
            }
        });
        myAdapter = new EmailAdapter();
        email_lv.setAdapter(myAdapter);
        email_lv.setFreshOrLoadListener(this);

        // Moves focus onto the background so an address field loses it; returning false lets the
        // touch go on to other handlers.
        Linear_Layout_bg.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 点击背景时抢走输入框的焦点
                Linear_Layout_bg.setFocusable(true);
                Linear_Layout_bg.setFocusableInTouchMode(true);
                Linear_Layout_bg.requestFocus();
                return false;
            }
        });

        // Shows the last cached tone index before the server reply arrives; Response may change it
        // later. The cached text must be a whole number from 0 to 5, or Integer.valueOf or
        // showImageByPosition throws.
        String cachedTone = Meltazo.getInstance().getCache().getPusMsgAW1Ringtone(mApp.getCache().getIP116DeviceId());
        if (cachedTone != null && !cachedTone.isEmpty()) {
            showImageByPosition(Integer.valueOf(cachedTone));
        }
    }

    @Override
    public boolean onBack() {
        String mSN = mApp.getCache().getIP116DeviceId();
        String email_swh;
        if (email_swichBtn.isChecked()) {
            email_swh = "1";
        } else {
            email_swh = "0";
        }
        // The index is cached so initView can show the same tone on the next visit.
        mApp.getCache().setPusMsgAW1Ringtone(prompt_index + "");
        // The tone goes out as its display name, not its index, with the switch as "1" or "0".
        SystemUtility.psbListSort(email_list, prompt_value[prompt_index], mSN, email_swh);
        ftm.popBackStack();
        return true;

    }

    /**
     * Dispatches taps on the back button, the tone row, the add row and the six tone rows.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ip116s_title_left_imgb) {
            onBack();
        } else if (id == R.id.prompt_tone_rl) {
            hidePromptList();
        } else if (id == R.id.add_email_rl) {
            if (email_list.size() == 0) {
                email_list.add("Email");
            } else {
                // If the last row was cleared to "", no further row is added until it is filled
                // in.
                if (email_list.get(email_list.size() - 1).equals("")) {
                    return;
                }
                email_list.add("Email");

            }
            myAdapter.notifyDataSetChanged();
        } else if (id == R.id.star_rl) {
            // Each tone row selects its index, shows the name and plays a preview of that tone.
            showImageByPosition(0);
            prompt_tone_tv.setText(prompt_value[prompt_index]);
            playMusic();
        } else if (id == R.id.wave_rl) {
            showImageByPosition(1);
            prompt_index = 1;
            prompt_tone_tv.setText(prompt_value[prompt_index]);
            playMusic();
        } else if (id == R.id.hello_rl) {
            showImageByPosition(2);
            prompt_tone_tv.setText(prompt_value[prompt_index]);
            playMusic();
        } else if (id == R.id.silk_rl) {
            showImageByPosition(3);
            prompt_tone_tv.setText(prompt_value[prompt_index]);
            playMusic();
        } else if (id == R.id.warning_rl) {
            showImageByPosition(4);
            prompt_tone_tv.setText(prompt_value[prompt_index]);
            playMusic();
        } else if (id == R.id.woof_rl) {
            showImageByPosition(5);
            prompt_tone_tv.setText(prompt_value[prompt_index]);
            playMusic();
        }

    }

    /**
     * Releases any player first, because initBeepSound only builds a new player when mediaPlayer
     * is null; without this a second tap would replay the old tone.
     */
    private void playMusic() {
        if (mediaPlayer != null) {
            stopSoundAndVibrate();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        initBeepSound(prompt_index);
    }

    /**
     * Toggles the tone list: opening it hides the current tone name, and closing it shows the name
     * again and stops and releases any preview.
     */
    private void hidePromptList() {
        if (isTone == false) {
            prompt_tone_ly.setVisibility(View.VISIBLE);
            prompt_tone_tv.setVisibility(View.INVISIBLE);
        } else {
            prompt_tone_ly.setVisibility(View.GONE);
            prompt_tone_tv.setVisibility(View.VISIBLE);
            if (mediaPlayer != null) {
                stopSoundAndVibrate();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        isTone = !isTone;
    }

    /**
     * Required by FastListView.FreshOrLoadListener; pulling to refresh does nothing here.
     */
    @Override
    public void onNeedFresh() {

    }

    /**
     * Selected tone index from 0 to 5; it starts at 0, the default tone, until showImageByPosition
     * sets it.
     */
    private int prompt_index;
    private MediaPlayer mediaPlayer;
    /**
     * Set by initBeepSound from the ringer mode; stopSoundAndVibrate only stops the player when it
     * is true.
     */
    private boolean playBeep;
    /**
     * Player volume as a 0.0 to 1.0 scale of the music stream, so previews play at a tenth of it.
     */
    private static final float BEEP_VOLUME = 0.10f;

    /**
     * Required by FastListView.FreshOrLoadListener; loading more does nothing here.
     */
    @Override
    public void onNeedLoad() {

    }

    @Override
    public void onStop() {
        // Stops and frees any preview player when the fragment stops, so it does not keep playing
        // or hold the audio resource.
        if (mediaPlayer != null) {
            stopSoundAndVibrate();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onStop();
    }

    /**
     * 0 播放系统默认通知音，其余播放 sound 中对应的资源
     */
    private void initBeepSound(int type) {
        // Previews play only in normal ringer mode; in silent or vibrate mode nothing is built or
        // started.
        playBeep = true;
        AudioManager audioService = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        if (playBeep && mediaPlayer == null) {
            // The activity's volume keys now adjust the music stream that the preview plays on.
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            try {
                // Index 0 plays the system default notification sound; e.g. index 3 opens
                // sound[2], R.raw.flow.
                if (type == 0) {
                    mediaPlayer.setDataSource(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                } else {
                    AssetFileDescriptor file = getResources().openRawResourceFd(
                            sound[type - 1]);
                    mediaPlayer.setDataSource(file.getFileDescriptor(),
                            file.getStartOffset(), file.getLength());
                    // The descriptor can be closed here because setDataSource has already
                    // returned.
                    file.close();
                }
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.setLooping(false);
                // prepare runs synchronously, so the player is ready to start right after this.
                mediaPlayer.prepare();
            } catch (IOException ioe) {
                // On a read failure the player is dropped and the start below is skipped.
                mediaPlayer = null;
            }
        }
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Five raw sounds for tone indices 1 to 5; index 0 has no entry because it uses the system
     * sound.
     */
    private static Integer[] sound = new Integer[]{R.raw.classic,
            R.raw.bleep, R.raw.flow, R.raw.warningalarm, R.raw.woof};

    /**
     * Rewinds the player when it finishes, so a later start plays the sound from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Only stops playback; callers release the player and set the field to null themselves.
     */
    private void stopSoundAndVibrate() {

        if (playBeep && mediaPlayer != null) {
            mediaPlayer.stop();
        }

    }

    /**
     * Builds one editable row per email_list entry; each row writes its text back into the list
     * and can delete its own entry.
     */
    class EmailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return email_list.size();
        }

        @Override
        public Object getItem(int position) {
            return email_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final View view;
            // Rows are recycled: a new row gets its views stored in a ViewHolder tag, and a reused
            // row reads them back.
            if (convertView == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.ip116_push_msg_email_itme, null);
                holder = new ViewHolder();
                holder.edit_clear = (ImageView) view.findViewById(R.id.edit_email_iv);
                holder.email_ed = (EditText) view.findViewById(R.id.email_ed);
                holder.del = (LinearLayout) view.findViewById(R.id.aw1_setaccess_del);
                holder.del_btn = (ImageView) view.findViewById(R.id.aw1_btn_del);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            String s_get = email_list.get(position);
            // A reused row drops the watcher of its earlier position first, so it edits only the
            // entry it shows now.
            holder.email_ed.removeTextChangedListener(holder.watcher);
            if (s_get != null) {
                // The placeholder entry is shown empty with its hint, so it is never taken for an
                // address the user typed. An empty (cleared) entry is set too, so a reused row does
                // not keep the address it showed before.
                if ("Email".equals(s_get)) {
                    holder.email_ed.setText("");
                    holder.email_ed.setHint(s_get);
                } else {
                    holder.email_ed.setText(s_get);
                }
            }
            // The listener is replaced on every bind, so it removes the position this row shows
            // now; notifyDataSetChanged then rebinds every row to its new position.
            holder.del_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    email_list.remove(position);
                    notifyDataSetChanged();
                }
            });

            // Attached only after the text is set above, so those setText calls do not write into
            // the list; the placeholder stays "Email" until the user types. The watcher is kept in
            // the holder so the next bind can remove it.
            holder.email_ed.addTextChangedListener(holder.watcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke replaces the entry at this row's position with the full field
                    // text, so email_list always matches what is shown.
                    String s_get = holder.email_ed.getText().toString();
                    email_list.set(position, s_get);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            holder.email_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    // On the keyboard's Done action: if the text is already in the list, nothing
                    // is refreshed; otherwise the list is refreshed and the keyboard is hidden.
                    // Returning false keeps the default Done handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String s_get = holder.email_ed.getText().toString();
                        if (email_list.contains(s_get)) {
                            return false;
                        }
                        notifyDataSetChanged();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                    }
                    return false;
                }
            });
            // Clearing the field makes the watcher store "" for this row, which then blocks the
            // add row until it is filled in again.
            holder.edit_clear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.email_ed.setText("");
                    holder.edit_clear.setVisibility(View.GONE);
                }
            });
            return view;
        }

        /**
         * Holds one row's views and its current text watcher, so a recycled row can be rebound
         * without looking them up again.
         */
        class ViewHolder {
            private EditText email_ed;
            private LinearLayout del;
            private ImageView del_btn;
            private ImageView edit_clear;
            private TextWatcher watcher;
        }
    }

    /**
     * Holds one server entry; a field stays null until its key appears.
     */
    class PushBean {
        /**
         * Filled from the "deviceID" key and compared with the cached device id.
         */
        private String gid;
        /**
         * Raw ';'-separated address string from the "pushEmail" key.
         */
        private String pushEmail;
        /**
         * "1" means email pushing is on.
         */
        private String emailEn;
        private String pushEn;
        /**
         * Tone display name; Response matches it against prompt_value after trimming it.
         */
        private String tone;

        public String getGid() {
            return gid;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public String getPushEmail() {
            return pushEmail;
        }

        public void setPushEmail(String pushEmail) {
            this.pushEmail = pushEmail;
        }

        public String getEmailEn() {
            return emailEn;
        }

        public void setEmailEn(String emailEn) {
            this.emailEn = emailEn;
        }

        public String getPushEn() {
            return pushEn;
        }

        public void setPushEn(String pushEn) {
            this.pushEn = pushEn;
        }

        public String getTone() {
            return tone;
        }

        public void setTone(String tone) {
            this.tone = tone;
        }
    }
}
