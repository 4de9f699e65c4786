/*
 * Shows the device accounts from acMger as a list for choosing a device to play back. Tapping an
 * entry whose online flag is 1 disconnects the current session, stores the entry's gid in the app
 * cache and connects to it. It then opens IP116sPlayBackFragment on the back stack.
 * DeviceListEvent and ViewUpdatePageEvent reload the list through the event bus, which is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.selnevik.ip116plus.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.selnevik.NativeAgent;
import com.selnevik.activity.MainActivity;
import com.selnevik.database.Account;
import com.selnevik.database.SelnevikManager;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.event.ViewUpdatePageEvent;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.util.ArrayList;

public class IP116sPlayBackListFragment extends IP116sSettingBaseFragment implements View.OnClickListener{

	private static final Log LOG = Log.getLog();
	private View customView;
	private ListView mListView;
	private ArrayList<Account> accountsList = new ArrayList<Account>();

	private TextView actionCenterTitleName;
	private ImageButton actionBack;
	private FragmentManager ftm;
	private mAdatper adatper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This lets the onEventMainThread handlers receive events while the fragment exists;
		// onDestroy removes the registration.
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This reuses the notification list's layout, so the ListView id below is the notification
		// list id.
		customView = inflater.inflate(R.layout.ip116s_frag_notificationlist, null);
		ftm = getActivity().getSupportFragmentManager();
		initActionTitle();
		initView();
		this.setTouchModeAboveFull();
		return customView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume clears the alarm info list. Unlike the notification list, there is no
		// deviceIDNotif redirect here.
		SelnevikManager.getAlarmManager(getActivity()).clearAlarmInfoList();
	}

	private void initActionTitle() {
		setActionTitle();
		actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionCenterTitleName.setText(R.string.ip116_frag_setting);
		
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setVisibility(View.VISIBLE);
		actionCenterTitleName.setOnClickListener(this);
		// This replaces the text set above, so the title shows the record label.
		actionCenterTitleName.setText(R.string.ip116_left_record);
		actionBack.setOnClickListener(this);
	}

	/**
	 * Both event types reload the full account list the same way.
	 */
	public void onEventMainThread(DeviceListEvent event){
			updateViewPage();
	}

	public void onEventMainThread(ViewUpdatePageEvent event){
		updateViewPage();
	}

	private void updateViewPage(){
		// The adapter reads this field on each call, so replacing the reference and calling
		// notifyDataSetChanged refreshes the rows.
		accountsList = acMger.getAccountList();
		if (adatper == null) {
			adatper = new mAdatper();
			mListView.setAdapter(adatper);
		}else{
			adatper.notifyDataSetChanged();
		}
	}

	private void initView(){
		mListView = (ListView) customView.findViewById(R.id.ip116_notificationlist_lv);
		accountsList = acMger.getAccountList();
		adatper = new mAdatper();
		mListView.setAdapter(adatper);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Account account = accountsList.get(arg2);

				if (account != null) {
					int flag = account.getOnline();

					if (flag != 1) {
						return;
					}
				}
				// The order is: drop the current connection, store the chosen gid, then connect to
				// it. All of this happens before the playback screen is committed.
				NativeAgent.avDisConnect();
				String gid = account.getGid();
				Meltazo.mApp.getCache().setIP116DeviceId(gid);
				NativeAgent.getInstance().onConnect(gid);
				FragmentTransaction transaction = ftm.beginTransaction();
				IP116sPlayBackFragment fragment =new IP116sPlayBackFragment();
				transaction.replace(R.id.content_frame, fragment);
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				// The back stack entry lets back return from playback to this list.
				transaction.addToBackStack(null);
				transaction.commit();			
			}
		});
	}	


	/**
	 * The row count, items and views come from the enclosing fragment's current accountsList, and
	 * item ids are positions.
	 */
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
			ViewHolder holder = null;
			// Only new rows are inflated. Recycled rows get their cached ViewHolder back from the
			// tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ip116s_item_notificationlist, null);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.notifi_name_tv);
				holder.notifi_imgv = (ImageView)convertView.findViewById(R.id.ip116_notifi_imgv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			Account account = accountsList.get(position);
			String nickName = null;
			if (account != null) {
				nickName = account.getNickName();
			}
			int flag = account.getOnline();						
			// An online value of 1 shows the arrow icon, and anything else shows the link-flag
			// icon. This mirrors the click rule.
			if (flag == 1) {

				holder.notifi_imgv.setImageResource(R.drawable.selnevik_ic_arr);

			}else{
				holder.notifi_imgv.setImageResource(R.drawable.ip116s_ic_link_flag);
			}
			
			if (nickName ==null) {
				// A missing nickname falls back to the app name string resource, where the
				// notification list uses fixed text.
				nickName = getResources().getString(R.string.ip116_app_name);
			}
			holder.name.setText(nickName);		
			return convertView;
		}

		class ViewHolder {
			TextView name;
			ImageView notifi_imgv;
		} 	
	}



	@Override
	public boolean onBack() {
		MainActivity activity = (MainActivity) getActivity();
		activity.startRealtimeView();
		activity.showToggle();
		return true;
	}

	@Override
	public void onClick(View v) {
		// Only the back button id is handled. Clicks on the title text reach default and do
		// nothing.
		switch (v.getId()) {
		case R.id.ip116s_title_left_imgb:
			onBack();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This removes the registration made in onCreate.
		EventBusFactory.getInstance().unregister(this);
	}
}
