/*
 * Hosts the app's main screen: a left drawer whose radio group picks a section, and a single
 * content_frame where that section's fragment is shown. Each radio button maps to an index from 0
 * to 6 kept in mCheckedId. switchConentFragment turns that index into a call to one of the
 * onRadioButton helpers, which look a fragment up by tag, create it if absent and replace the
 * frame only when it is not already visible. Static "from" flags record which path opened a
 * screen, and a "notificationGid" intent extra jumps straight to the notification screen. EventBus
 * callbacks refresh the drawer header and show push dialogs, but only between onResume and onStop,
 * and registration made in onCreate is dropped in onDestroy.
 */
package com.selnevik.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.AppManager;
import com.selnevik.Cache;
import com.selnevik.NativeAgent;
import com.selnevik.OnFragmentBackListener;
import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.event.EventMessage;
import com.selnevik.event.OnAlarmPushMsgEvent;
import com.selnevik.event.OnUserMsgEvent;
import com.selnevik.event.PlayerEvent;
import com.selnevik.event.ViewUpdateHeadIconEvent;
import com.selnevik.fragment.AboutFragment;
import com.selnevik.fragment.EditeAccountFragment;
import com.selnevik.fragment.MySharesFragment;
import com.selnevik.ip116plus.activity.P70ApWifiActivity;
import com.selnevik.ip116plus.fragment.IP116sAlbumFragment;
import com.selnevik.ip116plus.fragment.IP116sAlbumListFragment;
import com.selnevik.ip116plus.fragment.IP116sNotificationFragment;
import com.selnevik.ip116plus.fragment.IP116sNotificationListFragment;
import com.selnevik.ip116plus.fragment.IP116sPlayBackFragment;
import com.selnevik.ip116plus.fragment.IP116sPlayBackListFragment;
import com.selnevik.ip116plus.fragment.IP116sRealtimeViewFragment;
import com.selnevik.mqttServer.PushMsgService;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.MemoryCache;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Also serves as the click listener for the drawer header, and gives fragments public methods to
 * open, close and lock the drawer and to show or hide the title bar.
 */
public class MainActivity extends FragmentActivity implements OnClickListener {
    private static final Log LOG = Log.getLog();
    private DrawerLayout mDrawerLayout;

    /**
     * Fragment manager used by every content switch; it is set in onCreate before findViews, so a
     * switch is never attempted before it exists.
     */
    private FragmentManager ftm;
    protected Meltazo mApp;
    private View v;
    private RelativeLayout ip116HeadandNameRet;
    private ImageView ip116HeadImage;
    private TextView ip116Name;
    private RadioGroup ip116LeftRgroup;
    private RadioButton ip116RealtimeViewbtn;
    private RadioButton ip116MyalbumsRbtn;
    private RadioButton ip11RecordRbtn;
    private RadioButton ip116AddcmeraRbtn;
    private RadioButton ip116SharecameraRbtn;
    private RadioButton ip116OthersRbtn;
    private RadioButton ip116SignoutRbtn;
    private RadioButton ip116HistoryRbtn;
    private RelativeLayout actionbar;

    /**
     * Refreshed from the tag lookup each time the realtime view is selected, so it points at the
     * instance the fragment manager actually holds.
     */
    private IP116sRealtimeViewFragment mRealtimeViewFragment;
    /**
     * At most one listener at a time; onBackPressed lets it consume the back key first.
     */
    private OnFragmentBackListener mOnFragmentBackListener;
    public static Context context;
    /**
     * Passed to startFragment to re-run whatever drawer entry mCheckedId currently names.
     */
    public static final int ID_LEFT_FRAGMENT = 100;
    public static final int ID_RealtimeView = 0;
    public static final int ID_Album = 1;
	/**
	 * Device id taken from a notification intent; switchConentFragment sets it to null after
	 * opening the notification screen with a single camera.
	 */
	public static String deviceIDNotif;
    private String ip116Email;
    private MemoryCache mMemoryCache;

    /**
     * This activity only ever assigns isAPLeft here, when Add Camera is picked from the drawer.
     */
    public static int isAPsetFrom = 0;// 区分是从轮播图跳转还是从左目录跳转
    public static int isAPLive = 0;// 区分是从轮播图跳转的
    public static int isAPSet = 1;// 区分是从设置跳转的
    public static int isAPLeft = 2;// 区分是从左目录跳转的

    public static int isASu = 0;// 区分哪个界面跳转的
    public static int isAPokSu = 0;// distribution network success
    public static int isAPfalseSu = 1;// distribution network

    /**
     * Set by switchConentFragment to isAlbumList when more than one account exists, otherwise to
     * isAlbum.
     */
    public static int isAlbumFrom = 0;// 区分是从轮播图跳转还是从左目录跳转
    public static int isAlbum = 0;// 区分是从轮播图跳转的
    public static int isAlbumList = 1;// 区分是从设置跳转的

    /**
     * Set to isRecordList or isRecord on the same account count rule as the album flag.
     */
    public static int isRecordFrom = 0;// 区分是从轮播图跳转还是从左目录跳转
    public static int isRecord = 0;// 区分是从轮播图跳转的
    public static int isRecordList = 1;// 区分是从设置相机列表跳转的

    /**
     * Set to isHistoryList or isHistory by account count, and to isHistoryList when a notification
     * opens the screen.
     */
    public static int isHistoryFrom = 0;// 区分是从轮播图跳转还是从左目录跳转
    public static int isHistory = 0;// 区分是从轮播图跳转的
    public static int isHistoryList = 1;// 区分是从设置相机列表跳转的
	/**
	 * Static so it survives while P70ApWifiActivity is in front; set when that screen is launched,
	 * then read and cleared by onResume on return.
	 */
	public static boolean isApSetting = false;
	/**
	 * True only between onResume and onStop; both push message handlers check it so dialogs are
	 * not shown while the screen is hidden.
	 */
	private boolean appStart = false;
	/**
	 * Drawer index: 0 realtime, 1 albums, 2 record, 3 history, 4 add camera, 5 share, 6 others;
	 * sign-out has no index so it never overwrites this.
	 */
	public int mCheckedId = 0;
	protected Dialog build;
	/**
	 * Cancelled and set to null in onStop when present.
	 */
	private Dialog pushMsgBuild;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy.
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.ip116_main_activity);
		if (mApp == null) {
			mApp = (Meltazo) getApplication();
		}
		context = this;
		SystemUtility.context = this;
		ftm = getSupportFragmentManager();
		// Must stay paired with the unregister in onDestroy, or the bus keeps this activity as a
		// receiver after it is gone.
		EventBusFactory.getInstance().register(this);
		// Set to "1" while signed in; confirming sign-out sets it back to null.
		mApp.isSendGCMNotifiaction = "1";
		//锁竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mMemoryCache = mApp.getMemoryCache();
		// Reads the user name and nickname from the cache, so mApp must already be set.
		findViews();

		deviceIDNotif = getIntent().getStringExtra("notificationGid");
		// Only on a fresh start; after recreation the fragment manager restores its own fragments,
		// and adding one here would duplicate the realtime view.
		if (savedInstanceState == null) {
			mRealtimeViewFragment = new IP116sRealtimeViewFragment();
			ftm.beginTransaction().replace(R.id.content_frame, mRealtimeViewFragment, "IP116sRealtimeViewFragment").commit();
		}
		// A notification launch stacks the notification screen over the realtime view just added.
		if(deviceIDNotif != null && deviceIDNotif.length() != 0){
			Log.e("MainActivity", "startDevice deviceid = "+deviceIDNotif);
			startDevice();
		}

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		if (extras != null) {
			deviceIDNotif = extras.getString("notificationGid");
			if (deviceIDNotif != null) {
				startDevice();
			}
		}
	}
	public void findViews() {
		actionbar = (RelativeLayout) findViewById(R.id.include_main_title);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.mainView);
		// Draws the shadow on the START side, where showToggle and hideToggle open and close the
		// drawer.
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		ip116HeadandNameRet = (RelativeLayout) findViewById(R.id.left_menu_title);
		ip116HeadImage = (ImageView) findViewById(R.id.ip116roundImageView);
		ip116LeftRgroup = (RadioGroup) findViewById(R.id.ip116_left_rgroup);
		ip116RealtimeViewbtn = (RadioButton) findViewById(R.id.ip116_realtimeview_Rbtn);
		ip116MyalbumsRbtn = (RadioButton) findViewById(R.id.ip116_myalbums_Rbtn);
		ip11RecordRbtn = (RadioButton) findViewById(R.id.ip116_record_Rbtn);
		ip116AddcmeraRbtn = (RadioButton) findViewById(R.id.ip116_addcmera_Rbtn);
		ip116SharecameraRbtn = (RadioButton) findViewById(R.id.ip116_sharecamera_Rbtn);
		ip116OthersRbtn = (RadioButton) findViewById(R.id.ip116_others_Rbtn);
		ip116SignoutRbtn = (RadioButton) findViewById(R.id.ip116_signout_Rbtn);
		ip116HistoryRbtn = (RadioButton) findViewById(R.id.ip116_history_Rbtn);
		ip116Name = (TextView) findViewById(R.id.ip116_userName);
		ip116LeftRgroup
				.setOnCheckedChangeListener(group_onCheckedChangeListener);

		ip116HeadandNameRet.setOnClickListener(this);
		ip116HeadImage.setOnClickListener(this);
			// The user name is the key for the stored head image, and is kept in ip116Email so
			// onResume and the header event can look the image up again.
			ip116Email = mApp.getCache().getUsername();
			String accountImagePath = mApp.getCache().getAccountImageURI(ip116Email);
			// With no stored path the head image keeps whatever the layout provides.
			if(accountImagePath != null && !accountImagePath.isEmpty()){
			File imageFile = new File(accountImagePath);
			Uri uri = Uri.fromFile(imageFile);
			ip116HeadImage.setImageURI(uri);
			}
			String nickname = mApp.getCache().getUserNickname();
			if(nickname != null)
			ip116Name.setText(nickname);
		
	}

	/**
	 * Re-clicks the button for mCheckedId; clicking an unchecked radio button checks it, which
	 * fires onCheckedChanged and switches content again. For example, mCheckedId 2 clicks the
	 * record button, the listener sets 2 and calls switchConentFragment(2). Values outside 0 to 6
	 * do nothing.
	 */
	public  void checkRadioButton(){
		switch (mCheckedId) {
		case ID_RealtimeView:
			ip116RealtimeViewbtn.performClick();
			break;
		case 1:
			ip116MyalbumsRbtn.performClick();
			break;
		case 2:
			ip11RecordRbtn.performClick();
			break;
		case 3:
			ip116HistoryRbtn.performClick();
			break;
		case 4:
			ip116AddcmeraRbtn.performClick();
			break;
		case 5:
			ip116SharecameraRbtn.performClick();
			break;
		case 6:
			ip116OthersRbtn.performClick();
			break;
		}
	}
	/**
	 * Converts the checked button into an index and switches to it; an id matching no button
	 * leaves mCheckedId unchanged and reloads that same section.
	 */
	OnCheckedChangeListener group_onCheckedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (ip116RealtimeViewbtn.getId() == checkedId) {
				mCheckedId = ID_RealtimeView;
			} else if (ip116MyalbumsRbtn.getId() == checkedId) {
				mCheckedId = 1;
			} else if (ip11RecordRbtn.getId() == checkedId) {
				mCheckedId = 2;
			} else if (ip116HistoryRbtn.getId() == checkedId) {
				mCheckedId = 3;
			} else if (ip116AddcmeraRbtn.getId() == checkedId) {
				mCheckedId = 4;
			} else if (ip116SharecameraRbtn.getId() == checkedId) {
				mCheckedId = 5;
			} else if (ip116OthersRbtn.getId() == checkedId) {
				mCheckedId = 6;
			} else if (ip116SignoutRbtn.getId() == checkedId) {
				// Returns before switching, so mCheckedId still names the section shown before
				// sign-out and can be restored if the user says no.
				logOut();
				return;
			}
			switchConentFragment(mCheckedId);
		}
	};

	private void logOut() {

		Dialog build = new Dialog(MainActivity.this, R.style.dialog);
		build.show();
		Window window = build.getWindow();
		// Touching outside does not close it; only the two buttons or the back key, which goes
		// through the cancel listener, do.
		build.setCanceledOnTouchOutside(false);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_formatsd_dialog);// 要显示的view
		// The shared dialog layout holds two sections; this hides one and shows the confirm/cancel
		// one.
		LinearLayout backCl = (LinearLayout) build.findViewById(R.id.prv_background);
		backCl.setVisibility(View.GONE);
		LinearLayout editCl = (LinearLayout) build.findViewById(R.id.dialog_back);
		editCl.setVisibility(View.VISIBLE);
		// buttons
		Button dialog_cancel = (Button) build.findViewById(R.id.dialog_cancel);
		Button dialog_ok = (Button) build.findViewById(R.id.dialog_ok);
		TextView title = (TextView) build.findViewById(R.id.dialog_title);
		TextView content = (TextView) build.findViewById(R.id.dialog_content);
		dialog_ok.setText(R.string.selnevik_yes);
		dialog_cancel.setText(R.string.selnevik_no);
		title.setText(R.string.selnevik_main_left_log_out_notice);
		content.setText(R.string.selnevik_main_left_log_out_content);
		content.setTextSize(19);

		dialog_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-checks the previous section's button, which also moves the radio selection
				// off sign-out.
				build.dismiss();
				checkRadioButton();
			}
		});
		dialog_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
 				// Clears the subscription list by sending an empty one; a JSON error is printed
 				// and the sign-out carries on.
 				try {
					SystemUtility.psbUserListSub(new ArrayList<>(), MainActivity.this);
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				// Reads the user name and password from the cache, so it has to run before the
				// password is set to null below.
				sendLogout();
				NativeAgent.destroyAllMqtt();
				mApp.AccountManager.clear();
				mApp.getCache().setIP116DeviceId(null);
				mApp.getCache().setUserNickname(null);
				mApp.getCache().setPassword(null);
				mApp.isSendGCMNotifiaction = null ;
				build.dismiss();
				Intent it = new Intent(MainActivity.this, LoginActivity.class);
				// Clears activities above LoginActivity in the task, and finish removes this one
				// too.
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				finish();
			}
		});
		// Back key on the dialog behaves like "no": it restores the previous section.
		build.setOnCancelListener( new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				build.dismiss();
				checkRadioButton();
			}
		});
	}

	/**
	 * Builds the logout request URL from the current credentials and sends it as a GET; both
	 * handlers are empty, so sign-out goes ahead whatever the server answers.
	 */
	private void sendLogout() {
		String str = SystemUtility.userLogout2(mApp.getCache().getUsername(), mApp.getCache().getPassword());
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// Sends the URL exactly as SystemUtility built it, without further encoding.
		httpClient.setURLEncodingEnabled(false);
		httpClient.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		httpClient.get(str,new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
					@Override
					public void onSuccess(int statusCode, Header[] arg1, byte[] arg2) {
					}
				});
	}

	/*
	 * 点击按钮进行显示
	 */
	public void showToggle() {
		mDrawerLayout.openDrawer(GravityCompat.START);
	}

	/*
	 * 点击按钮进行隐藏
	 */
	public void hideToggle() {
		mDrawerLayout.closeDrawer(GravityCompat.START);
	}

	/**
	 * Keeps the drawer closed so a swipe cannot open it; setTouchModeAboveFull undoes this.
	 */
	public void setTouchModeAboveNone() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void setTouchModeAboveFull() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	public void hideActionTitle() {
		actionbar.setVisibility(View.GONE);
	}

	public void showActionTitle() {
		actionbar.setVisibility(View.VISIBLE);
	}

	public final Cache getCache() {
		return mApp.getCache();
	}

	public void setOnFragmentBackListener(OnFragmentBackListener listener) {
		mOnFragmentBackListener = listener;
	}

	@Override
	public void onBackPressed() {
		// The listener returns true when it handled the key; otherwise the task is sent to the
		// background instead of the activity finishing. super is never called, so back stack
		// entries are not popped here.
		boolean processed = false;
		if (mOnFragmentBackListener != null)
			processed = mOnFragmentBackListener.onBack();
			if (processed)
				return;
			// With false this only acts when this activity is the task's root.
			moveTaskToBack(false);

	}

	@Override
	protected void onResume() {
		// Set before anything else so push events that arrive during resume are shown.
		appStart = true;
		super.onResume();
		SystemUtility.activity = this;
		// Reloads the header, since the account screen may have changed the image or name while
		// this was in the background; unlike the header event, an empty nickname keeps the old
		// text.
		String accountImagePath = mApp.getCache().getAccountImageURI(ip116Email);
		if(accountImagePath != null && !accountImagePath.isEmpty()){
		File imageFile = new File(accountImagePath);
		Uri uri = Uri.fromFile(imageFile);
		ip116HeadImage.setImageURI(uri);
		}
		String nickname = mApp.getCache().getUserNickname();
		if(nickname != null && nickname.length() != 0){
		ip116Name.setText(nickname);
		}
		// Coming back from Add Camera: for example mCheckedId 4 becomes 0, the realtime button is
		// clicked and switchConentFragment(0) shows the live view.
		if(isApSetting){
			mCheckedId = 0;
			checkRadioButton();
			isApSetting = false;
		}
	}
 /**
  * Only stores the index; nothing switches until checkRadioButton or
  * startFragment(ID_LEFT_FRAGMENT) runs.
  */
 public void setmCheckedId(int mCheckedId) {
	this.mCheckedId = mCheckedId;
}
	/**
	 * Header refresh posted on the bus; here an empty nickname clears the name text.
	 */
	public void onEventMainThread( ViewUpdateHeadIconEvent event) {

			String nickname = mApp.getCache().getUserNickname();
			if(nickname != null && nickname.length() != 0){
			ip116Name.setText(nickname);
			}else{
				ip116Name.setText("");
			}
			String accountImagePath = mApp.getCache().getAccountImageURI(ip116Email);
			if(accountImagePath != null && !accountImagePath.isEmpty()){
			File imageFile = new File(accountImagePath);
			Uri uri = Uri.fromFile(imageFile);
			ip116HeadImage.setImageURI(uri);
			}
	}

	/**
	 * Uses the account count to pick list or single-camera screens; for example with 3 accounts
	 * and index 1, isAlbumFrom becomes isAlbumList and the album list is shown, while with 1
	 * account the single album opens. The current device's account, if a device id is cached, is
	 * only used for the expiry check on indexes 2 and 3.
	 */
	public void switchConentFragment(int checkedId) {
		mCheckedId = checkedId;
		final int size = mApp.AccountManager.getAccountList().size();
		String gid = getCache().getIP116DeviceId();
		Account account = null;
		if(gid != null){
			account = Meltazo.AccountManager.getAccount(gid);
		}
		if (mCheckedId == 0) {
			onRadioButtonRealtimeView();
		} else if (mCheckedId == 1) {
			if (size > 1) {// 多摄像机
				isAlbumFrom = isAlbumList;
				onRadioButtonAlbumList();
			} else {// 单摄像机
				isAlbumFrom = isAlbum;
				onRadioButtonAlbum();
			}

		} else if (mCheckedId == 2) {
			/**检查是否超时*/
			if(account != null){
				// When the check returns false a tip dialog is shown and the method returns before
				// hideToggle, so the drawer stays open.
				boolean isTimeoutFlag = DateUtils.myChecAuthDate(account);//true表示没有超时，false表示被超时
				if(!isTimeoutFlag){
					showShareLimitBuild();
					return;
				}
			}
			if (size > 1) {
				isRecordFrom = isRecordList;
				onRadioButtonPlayBackList();
			} else {
				isRecordFrom = isRecord;
				onRadioButtonPlayBack();
			}
		} else if (mCheckedId == 3) {
			if(account != null){
				boolean isTimeoutFlag = DateUtils.myChecAuthDate(account);
				if(!isTimeoutFlag){
					showShareLimitBuild();
					return;
				}

			}
			if (size > 1) {
				isHistoryFrom = isHistoryList;
				onRadioButtonNotificationList();
			} else {
				isHistoryFrom = isHistory;
				onRadioButtonNotification();
				deviceIDNotif = null;
			}
		} else if (mCheckedId == 4) {
			isAPsetFrom = isAPLeft;
			onRadioButtonAddCamera();
		} else if (mCheckedId == 5) {
			onRadioButtonMyShares();
		} else if (mCheckedId == 6) {
			onRadioButtonAbout();
		}
		// Runs for every index that gets here, including values outside 0 to 6, which only close
		// the drawer.
		hideToggle();
	}
	/**
	 * Tip dialog that closes on its button or on a touch outside.
	 */
	private void showShareLimitBuild(){
		Dialog build = new Dialog(MainActivity.this, R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_tips);// 要显示的view
		build.setCanceledOnTouchOutside(true);
		TextView tips = (TextView) build.findViewById(R.id.tips_tv);
		tips.setText(R.string.ip116_share_limit);
		Button cancel = (Button) build.findViewById(R.id.selnevik_tips_btn);

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}
	/**
	 * Makes the notified device the current account in the app and cache, marks history as opened
	 * from the list path and opens the notification screen.
	 */
	private void startDevice(){
		if(deviceIDNotif != null && deviceIDNotif.length() != 0){
			Account account = mApp.AccountManager.getAccount(deviceIDNotif);
			mApp.setAccount(account);
				mApp.getCache().setIP116DeviceId(deviceIDNotif);				
				isHistoryFrom = isHistoryList;
				onRadioButtonNotification();
		}
	}

	/**
	 * Only the first value is read; null or empty arguments are ignored, and ID_RealtimeView (0)
	 * matches no branch. ID_Album opens the single album without touching isAlbumFrom.
	 */
	public void startFragment(int... params) {
		if (null == params || 0 == params.length) {
			return;
		}
		int fragmentId = params[0];
		if (fragmentId == ID_LEFT_FRAGMENT) {
			switchConentFragment(mCheckedId);
		} else if (fragmentId == ID_Album) {
			onRadioButtonAlbum();
		}
	}
	/**
	 * Goes through the radio button so the listener also updates mCheckedId.
	 */
	public void startRealtimeView(){
		ip116RealtimeViewbtn.performClick();
	}
	/**
	 * Unlike the other helpers it adds the change to the back stack, so popping the stack returns
	 * to the screen beneath.
	 */
	public void onRadioButtonNotification() {
		IP116sNotificationFragment f = (IP116sNotificationFragment) ftm.findFragmentByTag("IP116sNotificationFragment");
		if (f == null) {
			f = new IP116sNotificationFragment();
			ftm.beginTransaction().replace(R.id.content_frame, f, "IP116sNotificationFragment").addToBackStack(null).commit();
		} else if (!f.isVisible()) {
			ftm.beginTransaction().replace(R.id.content_frame, f, "IP116sNotificationFragment").addToBackStack(null).commit();
		}
	}
	/**
	 * Same tag lookup as the others: create when absent, replace only when not visible, no back
	 * stack entry.
	 */
	public void onRadioButtonNotificationList() {
		IP116sNotificationListFragment f = (IP116sNotificationListFragment) ftm
		.findFragmentByTag("IP116sNotificationListFragment");
		if (f == null) {
			f = new IP116sNotificationListFragment();
			ftm.beginTransaction()
			.replace(R.id.content_frame, f, "IP116sNotificationListFragment")
			.commit();
		} else if (!f.isVisible()) {
			ftm.beginTransaction()
			.replace(R.id.content_frame, f, "IP116sNotificationListFragment").commit();
		}
	}
	public void onRadioButtonPlayBack() {
		IP116sPlayBackFragment f = (IP116sPlayBackFragment) ftm
				.findFragmentByTag("IP116sPlayBackFragment");
		if (f == null) {
			f = new IP116sPlayBackFragment();
			ftm.beginTransaction()
					.replace(R.id.content_frame, f, "IP116sPlayBackFragment")
					.commit();
		} else if (!f.isVisible()) {
			ftm.beginTransaction()
					.replace(R.id.content_frame, f, "IP116sPlayBackFragment").commit();
		}
	}

	public void onRadioButtonPlayBackList() {
		IP116sPlayBackListFragment f = (IP116sPlayBackListFragment) ftm
				.findFragmentByTag("IP116sPlayBackListFragment");
		if (f == null) {
			f = new IP116sPlayBackListFragment();
			ftm.beginTransaction()
					.replace(R.id.content_frame, f, "IP116sPlayBackListFragment")
					.commit();
		} else if (!f.isVisible()) {
			ftm.beginTransaction()
					.replace(R.id.content_frame, f, "IP116sPlayBackListFragment").commit();
		}
	}

	/**
	 * Stores the looked-up instance in the field so later code sees the fragment actually in use.
	 */
	public void onRadioButtonRealtimeView() {
		mRealtimeViewFragment = (IP116sRealtimeViewFragment) ftm
				.findFragmentByTag("IP116sRealtimeViewFragment");
		if (mRealtimeViewFragment == null) {
			mRealtimeViewFragment = new IP116sRealtimeViewFragment();
			ftm.beginTransaction()
					.replace(R.id.content_frame, mRealtimeViewFragment, "IP116sRealtimeViewFragment")
					.commit();
		} else if (!mRealtimeViewFragment.isVisible()) {
			ftm.beginTransaction()
					.replace(R.id.content_frame, mRealtimeViewFragment, "IP116sRealtimeViewFragment")
					.commit();
		}
	}

	public void onRadioButtonAbout() {
		AboutFragment f = (AboutFragment) ftm.findFragmentByTag("AboutFragment");
		if (f == null) {
			f = new AboutFragment();
			ftm.beginTransaction().replace(R.id.content_frame, f, "AboutFragment").commit();
		} else if (!f.isVisible()) {
			ftm.beginTransaction().replace(R.id.content_frame, f, "AboutFragment").commit();
		}
	}

	public void onRadioButtonAlbumList() {
		IP116sAlbumListFragment f = (IP116sAlbumListFragment) ftm.findFragmentByTag("IP116sAlbumListFragment");
		if (f == null) {
			f = new IP116sAlbumListFragment();
			ftm.beginTransaction().replace(R.id.content_frame, f, "IP116sAlbumListFragment").commit();
		} else if (!f.isVisible()) {
			ftm.beginTransaction().replace(R.id.content_frame, f, "IP116sAlbumListFragment").commit();
		}
	}

	public void onRadioButtonAlbum() {
		IP116sAlbumFragment f = (IP116sAlbumFragment) ftm.findFragmentByTag("IP116sAlbumFragment");
		if (f == null) {
			f = new IP116sAlbumFragment();
			ftm.beginTransaction().replace(R.id.content_frame, f, "IP116sAlbumFragment").commit();
		} else if (!f.isVisible()) {
			ftm.beginTransaction().replace(R.id.content_frame, f, "IP116sAlbumFragment").commit();
		}
	}

	/**
	 * The flag is set before launching so onResume, on return, resets the drawer to the realtime
	 * view.
	 */
	public void onRadioButtonAddCamera() {
		isApSetting = true;
		hideToggle();
		Intent intent = new Intent(this, P70ApWifiActivity.class);
			startActivity(intent);
	}

	public void onRadioButtonMyShares() {
		MySharesFragment f = (MySharesFragment) ftm.findFragmentByTag("MySharesFragment");
		if (f == null) {
			f = new MySharesFragment();
			ftm.beginTransaction().replace(R.id.content_frame, f, "MySharesFragment").commit();
		} else if (!f.isVisible()) {
			ftm.beginTransaction().replace(R.id.content_frame, f, "MySharesFragment").commit();
		}
	}

	/**
	 * Only the head image is acted on; a click on the header row, registered too, matches no id
	 * and commits nothing.
	 */
	@Override
	public void onClick(View v) {
		FragmentTransaction ft = ftm.beginTransaction();

		if (v.getId() == R.id.ip116roundImageView) {
			// A new fragment each time, added to the back stack with a fade.
			EditeAccountFragment f = new EditeAccountFragment();
			ft.replace(R.id.content_frame, f);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
			hideToggle();
		}
	}

	// 滑动
	public void skipMotion(View v) {
		mApp.getCache().setMotionGuide("1");
		EventBusFactory.postEvent(new PlayerEvent(10));

	}
	/**
	 * Shows the alarm dialog only while the screen is visible and only for devices
	 * SystemUtility.isIP116Device accepts.
	 */
	public void onEventMainThread(OnAlarmPushMsgEvent event){
		if(appStart){
			String timestamp = event.getTime();
			String event_Type = event.getName();
			String deviceId = event.getDeviceId();
			if(SystemUtility.isIP116Device(deviceId)){
				PushMsgService.showBuild(deviceId,timestamp,event_Type,this);
			}
		}
	}
	/**
	 * Receives EventMessage posts and takes no action.
	 */
	public void onEvent(EventMessage event){
	}
	public void onEventMainThread(OnUserMsgEvent event){
		if(appStart){
			PushMsgService.showUserBuild(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		appStart = false;
		if(pushMsgBuild != null){
			pushMsgBuild.cancel();
			pushMsgBuild =null;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
		AppManager.getAppManager().removeActivity(this);
		isApSetting = false;
	}
}
