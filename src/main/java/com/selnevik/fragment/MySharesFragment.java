/*
 * Lists the users that this account shares devices with, and lets the user open a share screen for
 * one of them or for a new user. onCreateView builds the title bar and an empty list. onResume
 * takes the app-wide share map and then asks the server for the share list; the response handler
 * parses it into AMShareDevice objects grouped by user email, fills both that map and userList,
 * and refreshes the adapter. Event-bus messages either refresh the rows after avatars change or
 * fetch the list again.
 */
package com.selnevik.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.AMShareDevice;
import com.selnevik.SystemUtility;
import com.selnevik.custom.rounded.RoundedImageView;
import com.selnevik.event.EventMessage;
import com.selnevik.event.ViewUpdateHeadIconEvent;
import com.selnevik.event.ViewUpdateShareDevice;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySharesFragment extends SelnevikBaseFragment implements View.OnClickListener {

	private final static Log LOG = Log.getLog();

	private View view;
	/**
	 * Emails in the order they first appear in a response; adapter row positions index this list
	 * directly.
	 */
	private List<String> userList = new ArrayList<String>();
	private ListView userShareList_lv;
	/**
	 * Assigned in onResume to the same map object the application holds, so getShareList writes
	 * into app-wide state.
	 */
	private Map<String, List<AMShareDevice>>  myShareList;
	private FragmentManager ftm;
	private ProgressBar aw1_share_pbar;
	private LinearLayout noShare;
	private myAdapter myadapter;
	private String email;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registration here is paired with unregistration in onDestroy, so the onEventMainThread
		// handlers below stay active for the fragment's whole lifetime.
		EventBusFactory.getInstance().register(this);
		ftm = getActivity().getSupportFragmentManager();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Clearing userList means a freshly built view starts with no rows. The progress bar stays
	 * visible until a response is parsed or the request fails.
	 */
	void initView(){
		userList.clear();
		email = mApp.getCache().getUsername();
		userShareList_lv = (ListView) view.findViewById(R.id.user_share_lv);
		aw1_share_pbar = (ProgressBar) view.findViewById(R.id.aw1_share_pbar);

		noShare = (LinearLayout) view.findViewById(R.id.ip116_no_share);
			
		aw1_share_pbar.setVisibility(View.VISIBLE);
		noShare.setVisibility(View.GONE);
		
		myadapter = new myAdapter();
		userShareList_lv.setAdapter(myadapter);
		userShareList_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The row's email goes into the static Meltazo.SHARE_USER before AddFriendFragment
				// opens. The title-bar add button stores an empty string instead.
				Meltazo.SHARE_USER = userList.get(position);

				mApp.getForSareUserList().clear();
				AddFriendFragment fragment = new AddFriendFragment();
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.content_frame, fragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				// Adding to the back stack lets back navigation return here, which rebuilds the
				// view through onCreateView.
				ft.addToBackStack(null);
				ft.commit();

			}

		});	
		
	}
	
	@Override
	public boolean onBack() {
		// Pops this fragment, restarts the realtime view and shows the toggle before the base
		// class handles back.
		ftm.popBackStack();
		main.startRealtimeView();
		main.showToggle();
		return super.onBack();
	}

	@Override
	public void onClick(View clicked) {
		int id = clicked.getId();
		// Both ids are title-bar buttons owned by the activity and wired up in initActionTitle.
		if (id == R.id.ip116s_title_left_imgb) {
			onBack();
		}else if (id == R.id.ip116s_title_right_imgb) {
			Meltazo.SHARE_USER = "";
			mApp.getForSareUserList().clear();
			AddFriendFragment fragment = new AddFriendFragment();
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, fragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_myshares,null);
		
		showActionTitle();
		initActionTitle();
		initView();
		// Clearing the app-wide map here, together with clearing userList in initView, makes each
		// new view rebuild its rows from the next server response.
		mApp.getSareList().clear();
		return view;
	}
	
	private void initActionTitle() {
		setActionTitle();
		// The title bar is part of the activity layout, not this fragment's view, so it is looked
		// up through getActivity().
		ImageButton backBtn = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		backBtn.setImageResource(R.drawable.ip116s_ic_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		TextView title_center_tv = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		title_center_tv.setVisibility(View.VISIBLE);
		title_center_tv.setText(R.string.selnevik_left_share_add_friend);
		title_center_tv.setTextColor(getResources().getColor(R.color.white));
		
		ImageButton addBtn = (ImageButton) getActivity().findViewById(R.id.ip116s_title_right_imgb);
		addBtn.setVisibility(View.VISIBLE);
		addBtn.setImageResource(R.drawable.aw1s_add01);
		addBtn.setOnClickListener(this);
		addBtn.setColorFilter(getResources().getColor(R.color.white));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		// The map reference is taken before the request starts, so getShareList finds myShareList
		// already set.
		myShareList = mApp.getSareList();
		// Because initView clears userList, rows exist here only when the fragment resumes without
		// its view being rebuilt.
		if (userList!=null&&userList.size()!=0) {
			noShare.setVisibility(View.GONE);
			userShareList_lv.setVisibility(View.VISIBLE);
			myadapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildren(userShareList_lv);
		} else {
			userShareList_lv.setVisibility(View.GONE);
		}
		// The list is fetched again on every resume.
		getShareAlias(email);
		super.onResume();
	}

	/**
	 * One row per email in userList. Schedule details come from the first AMShareDevice stored for
	 * that email in myShareList.
	 */
	class myAdapter extends BaseAdapter {

		class ViewHolder {
			private RoundedImageView userIcon;
			private TextView device_name, device_date, device_week, device_time, userName;
			private ImageView imageView;
			private LinearLayout access_itme;
		}

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.selnevik_share_user_itme, null);
				holder.userIcon = (RoundedImageView) convertView.findViewById(R.id.profile_image);
				holder.userName = (TextView) convertView.findViewById(R.id.user_name);
				holder.device_date = (TextView) convertView.findViewById(R.id.device_date);
				holder.device_week = (TextView) convertView.findViewById(R.id.device_week);
				holder.device_time = (TextView) convertView.findViewById(R.id.device_time);
				holder.imageView = (ImageView) convertView.findViewById(R.id.next_iv);
				holder.device_name = (TextView) convertView.findViewById(R.id.device_name);
				holder.access_itme = (LinearLayout) convertView.findViewById(R.id.access_icon_name_ly);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.imageView.setColorFilter(getResources().getColor(R.color.share_hiti));
			// Recycled row views can still hold the previous row's schedule text, so these fields
			// are blanked first.
			holder.device_date.setText("");
			holder.device_week.setText("");
			holder.device_time.setText("");
			
			String username = userList.get(position);
			holder.userName.setText(username);
			
			// The avatar is loaded from a cached local file path when one exists.
			String imgUrl = mApp.getCache().getAccountImageURI(username);
			if(imgUrl!=null&&!imgUrl.isEmpty()){
				File file = new File(imgUrl);
				Uri uri = Uri.fromFile(file);
				holder.userIcon.setImageURI(uri);
				}
			
			// When there is no device data yet, these early returns leave a row that shows only
			// the email.
			if (myShareList == null || myShareList.size() == 0)
				return convertView;
			if (myShareList.get(username) == null)
				return convertView;
			List<AMShareDevice> devicesList = myShareList.get(username);
			if (devicesList == null || devicesList.size() < 1)
				return convertView;
			AMShareDevice myShareDevice = devicesList.get(0);
			
			String alias = myShareDevice.getShareAlias();
			String deviceId = myShareDevice.getDeviceId();
			// The device name shown is the account nickname for the device id, falling back to a
			// default name string.
			String nickName = Meltazo.AccountManager.getAccount(deviceId).getNickName();
			if (nickName == null || nickName.length() == 0) {
				holder.device_name.setText(getString(R.string.ip116_name));
			} else {
				holder.device_name.setText(nickName);
			}
			if (alias == null || alias.length() == 0) {
				holder.userName.setText(myShareDevice.getUsetEmail());
			}else {
				holder.userName.setText(alias);
			}
			String day = myShareDevice.getDay();
			String time = myShareDevice.getTime();
			String period = myShareDevice.getPeriod();
			// With neither day nor time set, the share is shown as permanent, or as the period
			// text when one is present.
			if ((time  == null  || time.length()== 0 ) && (day == null || day.length()==0)) {
				holder.device_week.setText("");
				holder.device_time.setText("");
				if (TextUtils.isEmpty(period)) {
					holder.device_date.setText(getString(R.string.selnevik_left_share_permanent));
				}else {
					holder.device_date.setText(period);
				}
			
			}
			else if (time != null && time.length() != 0) {
	
				// time is "HHmm-HHmm"
				String  strTime = time.substring(0, time.indexOf("-"));
				String  endTime = time.substring(time.indexOf("-")+1, time.length());
				
				strTime = strTime.substring(0, 2) +":" +strTime.substring(2, strTime.length());
				endTime = endTime.substring(0, 2) +":" +endTime.substring(2, endTime.length());
				
				holder.device_time.setText(strTime+"-"+endTime);
				holder.device_date.setText("");
			}
			// Day is a string of digits, 1 to 6 for Monday to Saturday and 7 for Sunday. For
			// example "135" gives the Mon, Wed and Fri labels joined by dots. Any other character
			// adds no label but still gets a separator.
			String date = "";
			for (int i = 0; day != null && i < day.length(); i++) {
				char charAt = day.charAt(i);
				if ("7".equals(""+charAt)) {
					date +=getString(R.string.selnevik_sun);
				}else if ("1".equals(""+charAt)) {
					date +=getString(R.string.selnevik_mon);
				}else if ("2".equals(""+charAt)) {
					date +=getString(R.string.selnevik_Tue);
				}else if ("3".equals(""+charAt)) {
					date +=getString(R.string.selnevik_Wed);
				}else if ("4".equals(""+charAt)) {
					date +=getString(R.string.selnevik_thu);
				}else if ("5".equals(""+charAt)) {
					date +=getString(R.string.selnevik_fri);
				}else if ("6".equals(""+charAt)) {
					date +=getString(R.string.selnevik_sat);
				}
				if (i<day.length() -1) 
					date +=".";
			}
			
			holder.device_week.setText(date);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	/**
	 * 异步获取共享列表
	 * 
	 * @param email
	 */
	private void getShareAlias(String email) {
		// URL encoding is switched off so the URL built by SystemUtility.getShareList2 is sent as
		// it is, over the app's own SSL socket factory.
		String strShareList = SystemUtility.getShareList2(email);
		// create Http async connection
		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(false);
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		// On a failed request the progress bar goes with a failure notice and the current rows
		// stay as they are.
		client.get(strShareList, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The body is decoded with the platform default charset.
				String result = new String(responseBody);

				getShareList(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				aw1_share_pbar.setVisibility(View.GONE);
				ToastUtil.showToast(R.string.selnevik_signup_fail);
			}

		});
	}

	/**
	 * Expects an object whose "list" entry holds an object with a "shareDevice" array. Each
	 * element's keys are copied into a new AMShareDevice, and unknown keys are ignored. Null or
	 * empty input returns at once and leaves the progress bar showing.
	 */
	protected void getShareList(String Data) {
		if (Data == null || Data.length() == 0) {
			return;

		}
		try {
			JSONObject o = new JSONObject(Data);
			// Reading "list" with getString and parsing it again accepts it either as a nested
			// object or as a JSON-encoded string.
			String Datalist = o.getString("list");
			JSONObject orl = new JSONObject(Datalist);
			JSONArray shareDevice = orl.getJSONArray("shareDevice");

			int servicesLen = shareDevice.length();
			// The progress bar is hidden once the outer structure has parsed; a JSONException
			// hides it with a failure notice.
			aw1_share_pbar.setVisibility(View.GONE);

			if (servicesLen > 0) {
				noShare.setVisibility(View.GONE);
			} else {
				noShare.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < servicesLen; i++) {
				String service = shareDevice.getString(i);

				JSONObject jsonobject = new JSONObject(service);

				Iterator sIterator = jsonobject.keys();
				AMShareDevice dev = new AMShareDevice();
				while (sIterator.hasNext()) {
					// 获得key
					String key = sIterator.next().toString();
					// 根据key获得Value
					String value = jsonobject.getString(key);
					if (key == null)
						key = "";
					if (value == null)
						value = "";
					if (key.equals("auth"))
						dev.setAuth(value);
					else if (key.equals("day"))
						dev.setDay(value);
					else if (key.equals("deviceAlias"))
						dev.setDeviceAlias(value);
					else if (key.equals("deviceID"))
						dev.setDeviceId(value);
					else if (key.equals("period"))
						dev.setPeriod(value);
					else if (key.equals("shareAlias"))
						dev.setShareAlias(value);
					else if (key.equals("timezone"))
						dev.setTimeZone(value);
					else if (key.equals("userEmail"))
						dev.setUsetEmail(value);
					else if (key.equals("time"))
						dev.setTime(value);
					else if (key.equals("modelID"))
						dev.setModeID(value);
				}
				String deviceId = dev.getDeviceId();
				// Entries whose device id fails isIP116Device are skipped and never create a row.
				if (SystemUtility.isIP116Device(deviceId)) {
					List<AMShareDevice> dList = myShareList.get(dev
							.getUsetEmail());
					if (dList == null || dList.size() == 0) {
						dList = new ArrayList<AMShareDevice>();
					}
					String shareName = dev.getShareAlias();

					boolean updat = false;
					// An entry with the same device id is replaced in place, so a repeated fetch
					// updates that user's list instead of duplicating it. A device id seen for the
					// first time is appended.
					for (int a = 0; a < dList.size(); a++) {
						if (dList.get(a).getDeviceId()
								.equals(dev.getDeviceId())) {
							dList.remove(a);
							dList.add(a, dev);
							updat = true;
						}
					}
					if (!updat) {
						dList.add(dev);
					}
					// Putting the list back is needed when it was newly created above.
					myShareList.put(dev.getUsetEmail(), dList);

					// The first time an email appears, a row is added and a photo request is sent
					// for that user.
					if (!userList.contains(dev.getUsetEmail())) {
						userList.add(dev.getUsetEmail());
						SystemUtility.sendGetUserPhoto(dev.getUsetEmail());

					}

				}

			}
			// A null activity also leads to the empty state, so the list is not resized without a
			// context.
			if (userList == null || userList.size() == 0 || getActivity() == null) {

				userShareList_lv.setVisibility(View.GONE);
				noShare.setVisibility(View.VISIBLE);
				
			}else {
				myadapter.notifyDataSetChanged();
				// The list height is recomputed after the data changes so every row is laid out at
				// full height.
				setListViewHeightBasedOnChildren(userShareList_lv);
				userShareList_lv.setVisibility(View.VISIBLE);
				noShare.setVisibility(View.GONE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			aw1_share_pbar.setVisibility(View.GONE);
			ToastUtil.showToast(R.string.selnevik_signup_fail);
		}
	}

	/**
	 * Runs on the main thread. Nothing is redrawn while there are no rows.
	 */
	public void onEventMainThread(ViewUpdateHeadIconEvent event) {
		if (myadapter == null || myadapter.getCount() == 0)
			return;

		myadapter.notifyDataSetChanged();
		 setListViewHeightBasedOnChildren(userShareList_lv);
	 
	}

	/**
	 * Re-fetches the list with the cached account email.
	 */
	public void onEventMainThread(ViewUpdateShareDevice event) {
		getShareAlias(email);
	}
	
	/**
	 * Sums the measured height of every row plus the dividers. For example, three 80px rows with a
	 * 2px divider give 244. Every caller here runs it only when rows exist, which keeps the
	 * divider term from going negative.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView)  
	{  
		if(listView == null) return;  
		  
		ListAdapter adapter = listView.getAdapter();   
		if (adapter == null)   
		return;  	
		  
		int totalHeight = 0;  
		for (int i = 0, len = adapter.getCount(); i < len; i++) {   
		    // Passing a null convertView makes the adapter build a fresh row for each measurement.
		    // measure(0,0) uses an unspecified size spec, so each row reports its natural height.
		    View listItem = adapter.getView(i, null, listView);
		    listItem.measure(0,0);
		    totalHeight += listItem.getMeasuredHeight();   
		}
 
         ViewGroup.LayoutParams params = listView.getLayoutParams();  
          params.height = totalHeight+ (listView.getDividerHeight() * (adapter.getCount() - 1));
          listView.setLayoutParams(params); 
	}
	@Override
	public void onEvent(EventMessage eventMesage) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		EventBusFactory.getInstance().unregister(this);
	}
}
