/*
 * Shows the alarm history of the current device as a pull-to-refresh list and opens a playback
 * screen for alarms that have a recording. Requests go out through
 * NativeAgent.avNotificationHistory with a page index and an optional date range. Replies come
 * back as MediaMsgEvent messages on the event bus and are parsed into alarmInfoListTmp. refreshEnd
 * then copies that list into alarmInfoList on the UI thread, and AlarmAdapter shares that list.
 * The Handler retries a request that got no reply and ends a pull that got no reply. isStop and
 * isOnBack gate the reply path once the screen is left.
 */
package com.selnevik.ip116plus.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltazo.ip116.R;
import com.selnevik.Cache;
import com.selnevik.NativeAgent;
import com.selnevik.activity.MainActivity;
import com.selnevik.custom.slipview.PullToRefreshBase;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.database.Account;
import com.selnevik.database.IP116sAlarm;
import com.selnevik.event.EventMessage;
import com.selnevik.event.MediaMsgEvent;
import com.selnevik.ip116plus.view.ICalenderCallback;
import com.selnevik.ip116plus.view.P70Calender;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息中心的界面显示
 */
public class IP116sNotificationFragment extends IP116sSettingBaseFragment implements ICalenderCallback {
    private static final String ALARM_BACK = "alarm_back";
    /**
     * What codes for the Handler: SEND_GET_HISTORY resends the current page request, and TIME_OUT
     * ends a pull-to-refresh that got no reply.
     */
    private static final int SEND_GET_HISTORY = 0;
    private static final int TIME_OUT = 1;
    private static final Log LOG = Log.getLog();

    private RelativeLayout title_rl;
    private RelativeLayout warning_prompt_rl;
    private TextView title_tv;
    private TextView actionCenterTitleName;
    private TextView noRecords;
    private PullToRefreshListView mPullToRefresh;
    private ListView mListview;
    private ImageButton actionBack;
    private ImageButton actionTime;
    private ImageButton warning_prompt_btn;
    private ProgressBar progressBar;
    private P70Calender menuWindow;

    private Cache cache;
    private View customView;
    private FragmentManager ftm;
    private AlarmAdapter mAlarmAdapter;
    private Toast toast;
    private Handler mHandler = new Handler();// 主线程消息处理
    private Set<String> hasRead;
    private String gid;
    private String mNickName;

    private int AlarmCount = 0;
    private int yearMonthIndex = 0;// 时间圆柱滑轮
    private int cur_page_index = 0; // 当前请求报警的index
    /**
     * Set to false by the close button on the warning bar, so the 200-alarm warning stays hidden
     * for the rest of this fragment's life.
     */
    protected boolean is_warning = true;// 是否显示警告信息，关闭后不再提示

    /**
     * Count of entries in the last reply's his_array, taken before alarms with an uncalibrated
     * date are skipped.
     */
    private int cur_AlarmCount = 0;// 当前请求的报警次数
    /**
     * Filled while a reply is parsed. A reply for page 0 replaces this list, and each later page
     * appends to it, so it holds every page fetched since the last page-0 reply.
     */
    private ArrayList<IP116sAlarm> alarmInfoListTmp = new ArrayList<IP116sAlarm>(); // 在子线程中获得数据，防止UI线程错误
    /**
     * The list the adapter shows. refreshEnd refills this same object in place, and the adapter
     * holds a reference to it rather than a copy.
     */
    private ArrayList<IP116sAlarm> alarmInfoList = new ArrayList<IP116sAlarm>();

    /**
     * True while a pull is waiting for its reply. It blocks a second pull and ignores item taps
     * until the reply, the 5 s time-out or an error clears it.
     */
    private boolean isPulltoRefresh = false;
    private int dateFormatIndex = 0;
    private int cur_position = -1;
    /**
     * Passed to the calendar popup as its initial selection. Nothing in this class assigns them,
     * so they stay -1.
     */
    private int mBeginDay = -1;
    private int mBeginYear = -1;

    private int mEndDay = -1;
    private int mBeginMonth = -1;
    private int mEndMonth = -1;
    private int mEndYear = -1;
    /**
     * Date filter as an integer in year-month-day digit form, set by onBirthCallBack. The value -1
     * means no filter, and onStop resets both to -1.
     */
    private int startTime = -1;
    private int endTime = -1;
    /**
     * Set by onStop and onBack so that late replies are not parsed into a screen that is no longer
     * shown.
     */
    private boolean isStop = false;
    private boolean isOnBack = false;

    /**
     * Runs on the thread that created the fragment. onEvent calls removeCallbacksAndMessages(null)
     * on every media message, so any reply cancels both a pending retry and a pending time-out.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_GET_HISTORY:
                    // Retry without a date filter, for the page index current at the time the
                    // message fires.
                    NativeAgent.avNotificationHistory(cur_page_index,-1,-1);
                    break;
                case TIME_OUT:
                    // Ends the spinner when no reply arrived within 5 s of a pull.
                    mPullToRefresh.onRefreshComplete();
                    isPulltoRefresh = false;
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cache = getCache();
        gid = getCache().getIP116DeviceId();

        // A cached date format for this device overrides the stored one before dateFormatIndex is
        // read below.
        String formatDate = mApp.getMemoryCache().get(gid + "date_format");
        if (formatDate != null && !formatDate.isEmpty()) {
            mApp.getCache().setIP116DeviceTime(formatDate);
        }

        setTouchModeAboveNone();
        dateFormatIndex = mApp.getCache().getIP116DeviceTime();
        // Registration lasts until onDestroy, so replies keep arriving while the fragment is
        // hidden. onEvent relies on isStop to drop them.
        EventBusFactory.getInstance().register(this);
        //断开旧连接后重新连接
        NativeAgent.avDisConnect();
        NativeAgent.getInstance().onConnect(gid);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated without a parent. The title bar views used later belong to the
        // activity, not to this view.
        customView = inflater.inflate(R.layout.ip116s_frag_new_notification, null);
        ftm = getActivity().getSupportFragmentManager();
        initActionTitle();
        showActionTitle();
        initView();
        Account account = acMger.getAccount(gid);
        // Without a device id or a stored account, the spinner and the title controls are hidden.
        // mNickName then falls back to the app name below.
        if (gid == null || account == null) {
            progressBar.setVisibility(View.GONE);
            actionCenterTitleName.setVisibility(View.GONE);
            actionTime.setVisibility(View.GONE);
        } else {
            mNickName = account.getNickName();
        }
        // mNickName is shown as the heading text of every list row.
        if (mNickName == null) {
            mNickName = getResources().getString(R.string.ip116_app_name);
        }
        return customView;
    }

    /**
     * Takes over the activity's shared title bar. It is called again from onHiddenChanged because
     * another screen may have changed the same views while this one was hidden.
     */
    private void initActionTitle() {
        setActionTitle();

        actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
        actionCenterTitleName.setText(R.string.ip116_frag_setting);
        actionBack.setImageResource(R.drawable.ip116s_ic_back);
        actionCenterTitleName.setVisibility(View.VISIBLE);
        actionBack.setVisibility(View.VISIBLE);
        actionCenterTitleName.setOnClickListener(this);
        // Overrides the text set a few lines above, so the title ends up showing the history
        // label.
        actionCenterTitleName.setText(R.string.ip116_left_history);
        actionTime = (ImageButton) getActivity().findViewById(R.id.ip116s_title_right_imgb);
        actionTime.setImageResource(R.drawable.pt180_replay_time);
        actionTime.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBack();
            }
        });
        actionTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new calendar popup is built on each tap. Its selection comes back through
                // onBirthCallBack.
                menuWindow = new P70Calender(getActivity(),
                        IP116sNotificationFragment.this, mBeginDay, mBeginMonth, mBeginYear, mEndDay, mEndMonth, mEndYear);
                menuWindow.showAtLocation((View) getActivity().findViewById(R.id.RelativeLayout01),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            }
        });
    }

    private void initView() {
        title_rl = (RelativeLayout) customView.findViewById(R.id.ip116_title_rl);
        title_tv = (TextView) customView.findViewById(R.id.ip116_title_tv);
        mPullToRefresh = (PullToRefreshListView) customView
                .findViewById(R.id.ip116_PullToRefresh_lv);
        mListview = mPullToRefresh.getRefreshableView();
        progressBar = (ProgressBar) customView.findViewById(R.id.progressBar);
        noRecords = (TextView) customView.findViewById(R.id.noRecords);
        warning_prompt_rl = (RelativeLayout) customView.findViewById(R.id.warning_prompt_rl);
        warning_prompt_btn = (ImageButton) customView.findViewById(R.id.cloes_btn);
        warning_prompt_btn.setColorFilter(getResources().getColor(R.color.black));
        warning_prompt_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_warning = false;
                warning_prompt_rl.setVisibility(View.GONE);
            }
        });
        // The code treats list row n as alarm n-1, because the refreshable list puts a row above
        // the alarms. onScroll uses the same offset.
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while a pull is in progress and for rows past the end of the
                // data.
                if (isPulltoRefresh || alarmInfoList.size() < position) {
                    return;
                }

                cur_position = position;// 点击item所在item
                IP116sAlarm alarm = alarmInfoList.get(position - 1);
                String curAlarmDay = alarm.getAlarmDay();
                int recTime = alarm.getRecTime();
                int recOffset = alarm.getRecOffset();
                int recState = alarm.getRecState();
                // An offset or state of zero means there is no complete recording, so a single
                // reused toast is shown instead of playback.
                if (recOffset == 0 || recState == 0) {
                    if (toast == null) {
                        toast = Toast.makeText(getActivity(),
                                R.string.ip116_no_alarm_video, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                    }
                    toast.show();
                } else {
                    handler.removeMessages(TIME_OUT);
                    // One playback fragment is reused under the ALARM_BACK tag. If it already
                    // exists, only its alarm and title are replaced.
                    IP116sAlarmPlaybackFragment fragment =
                            (IP116sAlarmPlaybackFragment) ftm.findFragmentByTag(ALARM_BACK);
                    if (fragment == null) {
                        fragment = new IP116sAlarmPlaybackFragment(alarm, curAlarmDay);
                    } else {
                        fragment.setAlarmInfo(alarm);
                        fragment.setTitle(curAlarmDay);
                    }
                    // It is only added if not already attached. This screen is hidden, not
                    // removed, so a back press returns to it with its list intact.
                    if (!fragment.isAdded()) {
                        FragmentTransaction transaction = ftm.beginTransaction();
                        transaction.hide(IP116sNotificationFragment.this);
                        transaction.add(R.id.content_frame, fragment, ALARM_BACK);
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                    // Marks the alarm as viewed under the key gid plus recTime. getView shows the
                    // unread dot only while this entry is empty, so the adapter is refreshed next.
                    cache.setHistoryRecord(gid + recTime, "history");
                    // 每次更新的时候都去调用，防止空指针异常
                    if (mAlarmAdapter != null)
                        mAlarmAdapter.notifyDataSetChanged();
                }
            }
        });
        // 实现下拉刷新
        mPullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The time-out is posted before the guard below, so a pull that is ignored still
                // schedules one.
                handler.sendEmptyMessageDelayed(TIME_OUT, 5000);
                if (isPulltoRefresh) { // 防止多次重新拉取
                    return;
                }
                isPulltoRefresh = true;
                mListview.setClickable(false);
                // 刷新报警信息
                if (mPullToRefresh.getRefreshType() == PullToRefreshBase.PULL_DOWN) {
                    // A pull down restarts from page 0 with the current date filter. The reply for
                    // page 0 then replaces the accumulated list.
                    cur_page_index = 0;
                    // 重新从第一页请求
                    NativeAgent.avNotificationHistory(cur_page_index, startTime, endTime);
                    warning_prompt_rl.setVisibility(View.GONE);
                    if (mAlarmAdapter == null) {
                        mAlarmAdapter = new AlarmAdapter(getActivity(), alarmInfoList);
                        mListview.setAdapter(mAlarmAdapter);
                    } else {
                        mAlarmAdapter.update(alarmInfoList);
                        mAlarmAdapter.notifyDataSetChanged();
                    }
                } else if (mPullToRefresh.getRefreshType() == PullToRefreshBase.PULL_UP) {
                    Log.e("tag", "current_page = " + cur_page_index);
                    // A pull up fetches the next page. The index stops at 19, so at most 20 pages
                    // (0 to 19) are requested.
                    if (cur_page_index == 19) {
                        isPulltoRefresh = false;
                        mPullToRefresh.onRefreshComplete();
                    } else {
                        cur_page_index++;
                        NativeAgent.avNotificationHistory(cur_page_index, startTime, endTime);
                    }
                }
            }
        });

        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Keeps the floating date bar in step with the top visible alarm. It is hidden
                // when the top row is the one above the alarms, and for row 3 it shows the day of
                // alarm 2.
                if (alarmInfoList != null && alarmInfoList.size() > 0) {
                    if (firstVisibleItem == 0) {
                        title_rl.setVisibility(View.INVISIBLE);

                    } else {
                        title_rl.setVisibility(View.VISIBLE);
                        title_tv.setText(alarmInfoList.get(firstVisibleItem - 1).getAlarmDay());
                        cur_position = firstVisibleItem;
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        isStop = false;
        isOnBack = false;
        // The date bar stays hidden until a reply fills the list.
        title_rl.setVisibility(View.INVISIBLE);

        // Side-menu swiping is disabled when the screen was opened from the history list, and
        // allowed otherwise.
        if (MainActivity.isHistoryFrom == MainActivity.isHistoryList) {
            setTouchModeAboveNone();
        } else {
            setTouchModeAboveFull();
        }

        isPulltoRefresh = false;
        // The list is only shown when an adapter survives from earlier. onStop and onBack set the
        // adapter to null, so after those the list stays hidden until refreshEnd.
        mPullToRefresh.setVisibility(View.GONE);

        if (mAlarmAdapter != null) {
            mPullToRefresh.setVisibility(View.VISIBLE);
        } else {
            mPullToRefresh.setVisibility(View.GONE);
        }

        // This reads the id afresh from the cache into a local variable, so the field set in
        // onCreate is not updated. The connection is restarted before the request.
        String gid = mApp.getCache().getIP116DeviceId();
        if (!TextUtils.isEmpty(gid)) {
            //断开旧连接后重新连接
            NativeAgent.avDisConnect();
            NativeAgent.getInstance().onConnect(gid);
        }
        // 请求第一批报警信息
        NativeAgent.avNotificationHistory(cur_page_index,-1,-1);
        // If no reply arrives within 4 s, the handler sends the request again once. Any reply
        // cancels this retry.
        handler.sendEmptyMessageDelayed(SEND_GET_HISTORY, 4000);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The title bar is only reclaimed when the fragment becomes visible again.
        if (!hidden) {
            initActionTitle();
        }
    }

    @Override
    public void onEvent(EventMessage message) {

    }

    public void onEvent(MediaMsgEvent event) {
        // Every media message cancels the pending retry and time-out, even one that is not a
        // history reply or that is dropped below.
        handler.removeCallbacksAndMessages(null);
        if (isStop) {
            return;
        }

        parseMsg(event.getMsg());

    }

    /**
     * Expects JSON whose message.response field holds a second JSON document as a string. Only
     * replies whose action is history_record_resp change the list.
     */
    protected void parseMsg(String msg) {
        if (TextUtils.isEmpty(msg)) {
            refreshComplete();
            return;
        }

        // A plain text check catches a failed history reply before any JSON parsing is tried.
        if (msg.contains("history_record_resp") && msg.contains("FAIL")) {
            refreshComplete();
            return;
        }

        String action;
        try {
            // The response field is read as a string and parsed a second time.
            String response = new JSONObject(msg).getJSONObject("message").getString("response");
            JSONObject resp = new JSONObject(response);

            action = resp.getString("action");
            if (action != null && action.equals("history_record_resp")) {

                // Page 0 starts a new list. Any other index appends to the list built from earlier
                // pages.
                int page_index = resp.getInt("page_index");
                if (page_index == 0) {
                    alarmInfoListTmp =
                            new ArrayList<IP116sAlarm>();
                }

                // The values are unused, but getInt throws when a key is missing. Such a reply
                // then ends in the catch below: the list stays as it was and the spinner ends.
                resp.getInt("content_num");
                resp.getInt("total_num");
                resp.getInt("final_page");

                // Each array element is itself a JSON string, parsed again below.
                JSONArray dataArray = resp.getJSONArray("his_array");
                int len = dataArray.length();
                cur_AlarmCount = len;

                for (int index = 0; index < len; ++index) {
                    String dataStr = dataArray.getString(index);
                    JSONObject data = new JSONObject(dataStr);

                    // Every key is read with getInt. A value that is not an integer throws, which
                    // abandons the whole reply, including alarms already parsed on this page.
                    Iterator iterator = data.keys();
                    IP116sAlarm alarm = new IP116sAlarm(dateFormatIndex);// 得到报警信息
                    while (iterator.hasNext()) {
                        String key = iterator.next().toString();
                        int value = data.getInt(key);

                        if (key.equals("index")) {
                            alarm.setIndex(value);

                        } else if (key.equals("zone_dst")) {
                            alarm.setZoneDst(value);

                        } else if (key.equals("zone_hour")) {
                            alarm.setZoneHour(value);

                        } else if (key.equals("zone_minute")) {
                            alarm.setZoneMinute(value);

                        } else if (key.equals("rec_time")) {
                            alarm.setRecTime(value);

                        } else if (key.equals("rec_state")) {
                            alarm.setRecState(value);

                        } else if (key.equals("rec_offset")) {
                            alarm.setRecOffset(value);

                        }

                    }

                    // 更新时间轴上的数据，精确到分钟
                    alarm.getRecTime();
                    alarm.updateTime();
                    // Entries whose day text contains 1970 come from a device clock that was not
                    // set, and they are dropped.
                    if (alarm.getAlarmDay().contains("1970")) {// 排除掉未校准的历史记录
                        continue;
                    }
                    alarmInfoListTmp.add(alarm);
                }

                // The list swap and view updates must run on the UI thread. If the fragment is
                // detached, the parsed data is never copied into alarmInfoList.
                if (this.getActivity() != null) {
                    this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshEnd();
                        }
                    });
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The reply cancelled the time-out above, so the refresh ends here.
            refreshComplete();
        }
    }

    /**
     * Stops the spinner and clears the pull flag without touching the list. It is used for empty,
     * failed or unparsable replies.
     */
    private void refreshComplete() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPullToRefresh.onRefreshComplete();
                isPulltoRefresh = false;
            }
        });
    }

    private void refreshEnd() {
        // The list is refilled in place because the adapter holds this same list object.
        alarmInfoList.clear();
        alarmInfoList.addAll(alarmInfoListTmp);

        if (IP116sNotificationFragment.this.getActivity() == null) {
            return;
        }
        mPullToRefresh.onRefreshComplete();
        isPulltoRefresh = false;
        mListview.setClickable(true);
        AlarmCount = alarmInfoList.size();
        // An empty result hides the list, the date bar and the warning, and shows the no-records
        // text.
        if (AlarmCount == 0) {
            progressBar.setVisibility(View.GONE);
            warning_prompt_rl.setVisibility(View.GONE);
            mPullToRefresh.setVisibility(View.GONE);
            noRecords.setVisibility(View.VISIBLE);
            title_rl.setVisibility(View.INVISIBLE);
            return;
        }

        // The adapter is created on the first filled result, or again after onStop or onBack
        // cleared it. Otherwise it is pointed at the list and refreshed.
        if (mAlarmAdapter == null) {
            mAlarmAdapter = new AlarmAdapter(getActivity(), alarmInfoList);
            mListview.setAdapter(mAlarmAdapter);
        } else {
            mAlarmAdapter.update(alarmInfoList);
            mAlarmAdapter.notifyDataSetChanged();
        }
        /*
         * 报警记录达到200条时显示警告提示
         */
        if (AlarmCount >= 200) {

            // The warning appears at 200 or more alarms, unless the user closed it earlier.
            if (is_warning) {
                warning_prompt_rl.setVisibility(View.VISIBLE);
            }
        } else {
            warning_prompt_rl.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
        noRecords.setVisibility(View.GONE);
        title_rl.setVisibility(View.VISIBLE);
        // The date bar starts on the first alarm's day. The list has at least one item here.
        title_tv.setText(alarmInfoList.get(0).getAlarmDay());
        mPullToRefresh.setVisibility(View.VISIBLE);
        mAlarmAdapter.notifyDataSetChanged();

    }

    /*
     * 实现ICalenderCallback的接口，返回所选起止日期的年月日
     */
    @Override
    public void onBirthCallBack(int day, int endDay, int month, int endMonth, int year,
            int endYear) {
        // A start day, month and year are all needed. A missing end day defaults to the start day.
        if (day != -1 && month != -1 && year != -1) {

            if (endDay == -1) {
                endDay = day;
            }
            String u_day = numberFormate(day);
            String u_month = numberFormate(month);
            String u_endDay = numberFormate(endDay);
            String u_endMonth = numberFormate(endMonth);
            // Builds year, month and day as digit strings. For example, month 3 and day 7 give the
            // year followed by "0307".
            String startTime = year + u_month + u_day;
            String endTime = endYear + u_endMonth + u_endDay;

            // These parsed integers become the filter used by later pull-down and pull-up
            // requests, until onStop resets them.
            this.startTime = Integer.valueOf(startTime);
            this.endTime = Integer.valueOf(endTime);
            // A single day shows one value in the title, and a range shows start-end.
            if (TextUtils.equals(startTime, endTime)) {
                actionCenterTitleName.setText(startTime);
            } else {
                actionCenterTitleName.setText(startTime + "-" + endTime);
            }

            // A new range restarts at page 0. The page-0 reply replaces the current list.
            cur_page_index = 0;
            // 请求所选时间段的第一页数据
            NativeAgent.avNotificationHistory(cur_page_index, this.startTime, this.endTime);
            warning_prompt_rl.setVisibility(View.GONE);

            // The spinner stays until refreshEnd or the empty-result branch hides it.
            progressBar.setVisibility(View.VISIBLE);
            noRecords.setVisibility(View.GONE);
            mPullToRefresh.setVisibility(View.GONE);
            title_rl.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 将选择的时间辙成标准格式
     */
    private String numberFormate(int dateTime) {

        // Pads one-digit values with a leading zero, so 7 becomes "07" while 12 stays "12".
        String dateTimeStamp = dateTime + "";
        if (dateTime < 10) {
            dateTimeStamp = "0" + dateTimeStamp;
        }
        return dateTimeStamp;
    }

    @Override
    public boolean onBack() {
        // Stops reply parsing before leaving the screen.
        isOnBack = true;
        isStop = true;
        // Dropping the adapter makes onResume hide the list and refreshEnd build a new adapter
        // next time.
        mAlarmAdapter = null;
        setTouchModeAboveFull();
        // Pops back to the history list when opened from there. Otherwise it returns to the live
        // view through the activity.
        if (MainActivity.isHistoryFrom == MainActivity.isHistoryList) {
            ftm.popBackStack();
        } else {
            IP116sNotificationFragment.this.main.startRealtimeView();
            IP116sNotificationFragment.this.main.showToggle();
        }

        return true;
    }

    @Override
    public void onStop() {
        // Resets paging, the date filter and the pull state, so the next onResume starts at page 0
        // with no filter.
        super.onStop();
        startTime = -1;
        endTime = -1;
        mPullToRefresh.onRefreshComplete();
        cur_position = -1;
        isPulltoRefresh = false;
        cur_page_index = 0;
        mAlarmAdapter = null;

        // Later replies are ignored and any pending retry or time-out is dropped.
        isStop = true;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBusFactory.getInstance().unregister(this);
    }

    /**
     * Binds alarms to rows. Each row shows its day bar only when the day differs from the row
     * above, and shows a thumbnail and unread dot only for alarms that have a recording.
     */
    private class AlarmAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ViewHolder vh = null;

        private ArrayList<IP116sAlarm> mList = new ArrayList<IP116sAlarm>();

        public AlarmAdapter(Context context, ArrayList<IP116sAlarm> list) {
            // Keeps the caller's list object itself, so changes the fragment makes to
            // alarmInfoList show up after notifyDataSetChanged.
            mList = list;
            this.mInflater = LayoutInflater.from(context);
        }

        public void update(ArrayList<IP116sAlarm> list) {
            // Only swaps the reference. The caller must call notifyDataSetChanged afterwards.
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is stored in a field but set on every call, so it only carries state
            // within a single getView.
            vh = null;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView =
                        mInflater.inflate(R.layout.ip116s_item_new_notification, null);
                vh.data = (TextView) convertView.findViewById(R.id.date_title);
                vh.time = (TextView) convertView.findViewById(R.id.time_text);
                vh.pic = (ImageView) convertView.findViewById(R.id.ip116_pic_imagv);
                vh.date_rlt = (RelativeLayout) convertView.findViewById(R.id.ip116_date_rlt);
                vh.date_tv = (TextView) convertView.findViewById(R.id.ip116_date_tv);
                vh.circle = (ImageView) convertView.findViewById(R.id.ip116_have_read_iv);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Adapter positions have no offset here. Alarm n is adapter position n.
            IP116sAlarm item = mList.get(position);
            String curItemDate = item.getAlarmDay();
            String curItemTime = item.getAlarmTime();
            final int recTime = item.getRecTime();

            vh.date_tv.setText(curItemDate);
            vh.data.setText(mNickName);
            vh.time.setText(curItemTime);
            // 与前一条的日期相同时隐藏日期栏
            if (position != 0 && (position <= 0 ||
                    curItemDate.equalsIgnoreCase(mList
                            .get(position - 1).getAlarmDay()))) {
                // The day bar is hidden for every row after the first whose day matches the row
                // above, so each day's group shows its date once.
                vh.date_rlt.setVisibility(View.GONE);
            } else {
                vh.date_rlt.setVisibility(View.VISIBLE);
            }
            int recOffset = item.getRecOffset();// 视频文件的大小，不为0说明有视频文件
            int recState = item.getRecState();// 视频状态，不为0说明有视频文件
            if (recOffset == 0 || recState == 0) {// 没有视频文件或者视频文件内容不完整，都不能播放
                vh.pic.setBackgroundResource(R.drawable.pt180_ic_notificon_pic);
                vh.circle.setVisibility(View.GONE);
            } else {
                // The recording time as text is the key for the thumbnail.
                NativeAgent.getInstance().DisplayImage(vh.pic, recTime + "");
                // An empty read mark for gid plus recTime shows the unread dot. The item click
                // stores the mark that hides it.
                if (TextUtils.isEmpty(cache.getHistoryRecord(gid + recTime))) {
                    vh.circle.setVisibility(View.VISIBLE);
                } else {
                    vh.circle.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        class ViewHolder {

            TextView data;
            TextView time; 
            ImageView pic;
            RelativeLayout date_rlt;
            TextView date_tv;
            ImageView circle;
        }
    }
}
