/*
 * Lists the accounts from acMger by nickname and lets the user open the album for one of them.
 * Tapping a row whose account is online stores its gid as the cache's current device id, the value
 * the album screen checks, and then asks the main activity to switch to the album. The fragment is
 * registered on the event bus from onCreate until onDestroy, and reloads the list when a device
 * list or page update event arrives. The title back button and the system back both lead to the
 * realtime view.
 */
package com.selnevik.ip116plus.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.meltazo.ip116.R;
import com.selnevik.activity.MainActivity;
import com.selnevik.database.Account;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.event.ViewUpdatePageEvent;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.util.ArrayList;

public class IP116sAlbumListFragment extends IP116sSettingBaseFragment implements View.OnClickListener {
    private static final Log LOG = Log.getLog();
    private View customView;

    private FragmentManager ftm;
    private ListView mListView;
    /**
     * Replaced rather than edited on each refresh; the adapter reads this field on every call, so
     * reassigning it before notifyDataSetChanged is enough to show the new data.
     */
    private ArrayList<Account> accountsList = new ArrayList<Account>();

    private ImageButton actionBack;
    private TextView actionCenterTitleName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy.
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        customView = inflater.inflate(R.layout.ip116s_frag_notificationlist, null);
        ftm = getActivity().getSupportFragmentManager();

        initActionTitle();
        initView();

        setTouchModeAboveFull();

        return customView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void initActionTitle() {
        setActionTitle();
        actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
        // The title text is set again below; the later setText wins, so the title shows
        // ip116_archive_sd_houres.
        actionCenterTitleName.setText(R.string.ip116_frag_setting);
        actionBack.setImageResource(R.drawable.ip116s_ic_back);
        actionCenterTitleName.setVisibility(View.VISIBLE);
        actionBack.setVisibility(View.VISIBLE);
        actionCenterTitleName.setOnClickListener(this);
        actionCenterTitleName.setText(R.string.ip116_archive_sd_houres);
        actionBack.setOnClickListener(this);

    }


    /**
     * Either event reloads the list through updateViewPage.
     */
    public void onEventMainThread(DeviceListEvent event) {
        updateViewPage();
    }

    public void onEventMainThread(ViewUpdatePageEvent event) {
        updateViewPage();
    }

    private void updateViewPage() {
        // Fetches the whole list again and reuses the existing adapter when there is one, so the
        // ListView keeps its adapter and only redraws.
        accountsList = acMger.getAccountList();
        if (adatper == null) {
            adatper = new mAdatper();
            mListView.setAdapter(adatper);
        } else {
            adatper.notifyDataSetChanged();
        }
    }

    private mAdatper adatper;

    private void initView() {
        mListView = (ListView) customView.findViewById(R.id.ip116_notificationlist_lv);
        accountsList = acMger.getAccountList();
        adatper = new mAdatper();
        mListView.setAdapter(adatper);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // A null account, or one whose getOnline() is anything but 1 (for example 0),
                // ignores the tap, so only online entries open the album.
                Account accounts = accountsList.get(position);
                if (accounts == null || (accounts.getOnline() != 1)) {
                    return;
                }
                String deviceId = accounts.getGid();
                // Set before switching, because IP116sAlbumFragment hides its title actions and
                // tab bar when this id is null.
                mApp.getCache().setIP116DeviceId(deviceId);
                main.onRadioButtonAlbum();

            }
        });

    }

    private class mAdatper extends BaseAdapter {

        private LayoutInflater mInflater;

        @Override
        public int getCount() {
            return accountsList.size();
        }

        @Override
        public Object getItem(int position) {
            return accountsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses convertView through its ViewHolder tag and inflates only when there is
            // nothing to recycle; a null account or a null nickname shows the fixed default name
            // instead.
            String name = null;
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.ip116s_item_notificationlist, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.notifi_name_tv);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            Account account = accountsList.get(position);
            if (account != null)
                name = account.getNickName();

            name = name == null ? "HD WiFi Camera" : name;
            holder.name.setText(name);

            return convertView;
        }

        class ViewHolder {
            TextView name;

        }
    }

    @Override
    public boolean onBack() {
        // The host is cast to MainActivity, so this fragment must be shown inside it; the method
        // always returns true.
        Activity activity = getActivity();
        ((MainActivity) activity).startRealtimeView();
        ((MainActivity) activity).showToggle();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the title back button has a case here; other views sending clicks here, such as the
        // title text, have no effect.
        switch (v.getId()) {

            case R.id.ip116s_title_left_imgb:
                onBack();
                break;

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate.
        EventBusFactory.getInstance().unregister(this);
    }
}
