/*
 * Shows the user's cameras as a vertical pager, one page per account, where each camera page can
 * start a live stream, switch privacy mode, talk, mute, take snapshots and record. Event-bus
 * device-list events reload the account list and the pager adapter. A play tap stores the device
 * id and queues a delayed START_PLAY message whose handler connects the native player, and
 * PlayerEvent buffering reports drive the spinner through the same handler. Shared fields such as
 * isPlay, m_position, c_view and the zoom ratio and offset link the pager, the touch handling and
 * the native renderer, and initStopView resets them when a page is swiped away or the fragment
 * stops. Orientation changes switch each page between a full-screen landscape layout and a
 * portrait layout sized from the display width, while pinch and drag gestures zoom and pan the
 * rendered video.
 */
package com.selnevik.ip116plus.fragment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.meltazo.ip116.utils.ToastUtil;
import com.selnevik.AVPlayer.GLRenderer;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;
import com.selnevik.custom.pulltorefresh.SqqPullToRefreshView;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.custom.view.VerticalPagerAdapter;
import com.selnevik.custom.view.VerticalViewPager;
import com.selnevik.database.Account;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.event.EventMessage;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.PlayerEvent;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.event.VideoSizeEvent;
import com.selnevik.event.ViewUpdatePageEvent;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.ip116plus.activity.P70ApWifiActivity;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.MyUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class IP116sRealtimeViewFragment extends SelnevikBaseFragment implements View.OnTouchListener, GestureDetector.OnGestureListener{
	private View view;
	private Handler mHandler = new Handler();
	/**
	 * True from a play tap until a page swipe or onStop. While it is true, updateViewPage leaves
	 * the pager alone, buffering events are handled, and pinch zoom and panning are active.
	 */
	private boolean isPlay = false;
	/**
	 * Reset to -1 in onResume and onStop.
	 */
	private int initStatu = -1;
	/**
	 * True while the device is in landscape. It keeps paging disabled after a touch-up, and it
	 * lets a quick tap show or hide the bottom control bar.
	 */
	protected boolean isCrossScreen = false;
	/**
	 * Flipped by each quick landscape tap, where true means the next tap shows the bottom bar.
	 * Entering landscape and a play tap set it to false, so the first quick tap hides the bar.
	 */
	private boolean isCheck = false;
	private static final Log LOG = Log.getLog();
	private FragmentManager ftm;
	/**
	 * Every touch on the video area passes through this detector first. Of its callbacks only
	 * onScroll does any work, and it does the panning.
	 */
	private GestureDetector detector = new GestureDetector(this);
	/**
	 * Finger spacing in pixels at the previous pinch step. A new spacing must differ from it by
	 * more than 5 pixels before the zoom changes, which keeps small jitter from rescaling the
	 * picture.
	 */
	private int zoomDis; 
	/**
	 * Display height minus a margin that depends on orientation. instantiateItem overwrites it
	 * with the fragment view's measured height once that height is above 100.
	 */
	private int Height;
	private VerticalViewPager ip116vPage;
	private SqqPullToRefreshView ip116PullToRefreshView;
	private ImageView title_logo_imgv;
	private ImageButton actionBack;
	/**
	 * Message codes for the handler below: SHOW_BUFFERING and HIDE_BUFFERING toggle the spinner,
	 * and START_PLAY connects the stream.
	 */
	private static final int HIDE_BUFFERING = 1;
	private float mTempX;
	private float mTempY;
	private boolean zoom_picture = false;
	private TextView m_Scale_tv;
	private static final int SHOW_BUFFERING = 0;
	private static final int START_PLAY = 2;
	/**
	 * Pinch zoom stays between SCALE_MID (1x, no zoom) and about SCALE_MAX. Panning is allowed
	 * only while the ratio is above SCALE_MID.
	 */
	private static final float SCALE_MAX = 10.0f;
	private static final float SCALE_MID = 1.0f;
	/**
	 * Time of the last ACTION_DOWN. An ACTION_UP less than 100 ms later counts as a quick tap.
	 */
	private long t0 = 0;
	/**
	 * Size of the video area, set by initPlayView. onScroll divides drag distances by it to turn
	 * pixels into renderer units.
	 */
	private int mAViewWidth, mAViewHeight;
	/**
	 * Zoom factor last passed to the renderer. initStopView and a double tap reset it to
	 * SCALE_MID.
	 */
	private float currentRatio = SCALE_MID;
	private float translationY = 0.0f;
	private float translationX = 0.0f;
	/**
	 * Largest allowed pan offset on each axis, equal to currentRatio - 1.
	 */
	private float mTmpX  = 0.0f;
	private float mTmpY  = 0.0f;
	/**
	 * True while a single finger is moving. It enables panning in onScroll and stops a drag's
	 * touch-up from counting toward a double tap.
	 */
	private boolean Translate = false;
	private long firClick;
	private long secClick;
	/**
	 * Bottom control bar of the page that was played last. Quick landscape taps show and hide it.
	 */
	private RelativeLayout m_botoom_rlt;
	/**
	 * Index of the page in view. It picks the account that privacy responses refer to, and
	 * pull-to-refresh is enabled only while it is 0.
	 */
	private int m_position = 0;
	/**
	 * Page views keyed by their position written as a decimal string, for example "0" and "1".
	 * instantiateItem fills it and updateView reads it.
	 */
	private HashMap<String,View> deviceViewMap = new HashMap<String,View>(){};
	/**
	 * The page whose stream and layout are reset when the user swipes to another page.
	 */
	private View c_view;
	private LinearLayout camera_add_llt;
	private CameraPagerAdapter ip116Adpter; 
	private long lastClickBack;
	/**
	 * Reloaded from acMger on every updateViewPage. The adapter's page count and each page's
	 * account are taken from it by index.
	 */
	private ArrayList<Account> accountsList = new ArrayList<Account>();
	/**
	 * Gid of the camera being played. The START_PLAY handler reads it to connect, and the
	 * buffering-end thread reads it to choose the snapshot folder.
	 */
	private String deviceid;
	/**
	 * Display size in pixels. initPlayView picks the landscape layout when the height is less than
	 * the width.
	 */
	private int wmHeight;
	private int wmWidth;
	private MediaPlayer mediaPlayer;
	/**
	 * Number of touch-ups since the last double-tap check. Every second touch-up resets it to 0.
	 */
	private int count;
	/**
	 * "-1" stands for "nothing applied yet", so the first cached privacy value is applied. onStop
	 * restores it so that after a restart the same value is applied again.
	 */
	private String last_pri_mode = "-1";
	/**
	 * Set while code calls setChecked to mirror the camera's state. The switch's listener returns
	 * early while it is set, so no confirm dialog opens and no command is sent.
	 */
	private boolean privFromCamera;
	/**
	 * Registers with the event bus and loads the shutter sound. onDestroy undoes both, so the
	 * event handlers below can run at any time between these two calls, including while the view
	 * is not shown.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
		initSnapSound();
	}
	
	/**
	 * Inflates the layout and measures the display before initView runs, because the pager and
	 * pull-to-refresh view that initView creates are used by onResume and changeLayout. Example: a
	 * portrait 1080x1920 display gives Height 1920-180 = 1740, and a landscape 1920x1080 display
	 * gives 1080-20 = 1060.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.ip116_realtimeview_frag, null);
		ftm = getActivity().getSupportFragmentManager();
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		wmHeight = wm.getDefaultDisplay().getHeight();
		wmWidth = wm.getDefaultDisplay().getWidth();
		
		if(wmHeight>wmWidth){
			Height = wmHeight-180;
		}else{
			Height = wmHeight-20;
		}
		initActionTitle();
		initView();
		setTouchModeAboveFull();
		return view;
	}	
	
	/**
	 * Each resume selects the first tab, rebuilds the pages from the stored accounts and asks for
	 * a fresh device list. The answer arrives as a DeviceListEvent, which rebuilds the pages
	 * again. It also clears the portrait lock that the settings tap sets and reapplies the layout
	 * for the current orientation.
	 */
	@Override
	public void onResume() {
		super.onResume();
		main.setmCheckedId(0);
		main.checkRadioButton();
		initStatu = -1;
		updateViewPage(0);
		title_logo_imgv.setImageResource(R.drawable.ip116_video_logo_meltazo);
		actionBack.setImageResource(R.drawable.ip116_btn_main);
		title_logo_imgv.setVisibility(View.VISIBLE);
		String username = mApp.getCache().getUsername();
		String password = mApp.getCache().getPassword();
		EventBusFactory.postEvent(new GetDeviceList(getActivity(),username,password));
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		changeLayout(getActivity().getResources().getConfiguration());
	}
	
	/**
	 * Takes the title bar image views from the hosting activity rather than from this fragment's
	 * view, so they are shared with other screens. That is why onResume sets their images again.
	 */
	private void initActionTitle(){
		setActionTitle();
		title_logo_imgv = (ImageView) getActivity().findViewById(R.id.ip116s_title_center_imgv);
		actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		title_logo_imgv.setImageResource(R.drawable.ip116_video_logo_meltazo);
		actionBack.setImageResource(R.drawable.ip116_btn_main);
		
		title_logo_imgv.setVisibility(View.VISIBLE);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeLayout(newConfig);		
	}
	
	/**
	 * Landscape hides the title, turns on full screen and disables paging and pull-to-refresh, so
	 * swipes on the video are not taken as page changes. Portrait undoes all of this, and
	 * pull-to-refresh comes back only on the first page. The display size is then read again and
	 * the visible page is laid out anew. The portrait margin here is 100, not the 180 used in
	 * onCreateView.
	 */
	private void changeLayout(Configuration newConfig){
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideActionTitle();
			setTouchModeAboveNone();
			isCrossScreen = true;
			isCheck = false;  
			// Sets FLAG_FULLSCREEN through the attributes by OR-ing it in, and the portrait branch
			// clears it by AND-ing with its complement. Other window flags are kept.
			WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();  
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;  
			getActivity().getWindow().setAttributes(attrs);   
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);  
			
			ip116vPage.setPagingEnabled(false);
			ip116PullToRefreshView.setEnabled(false);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			showActionTitle();
			isCrossScreen = false;
			setTouchModeAboveFull();
			
			WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();  
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);  
			getActivity().getWindow().setAttributes(attrs);   
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);  
			if(m_position>0){
				ip116PullToRefreshView.setEnabled(false);
			}else{
				ip116PullToRefreshView.setEnabled(true);
			}
			ip116vPage.setPagingEnabled(true);
		}
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		wmHeight = wm.getDefaultDisplay().getHeight();
		wmWidth = wm.getDefaultDisplay().getWidth();		
		if(wmHeight>wmWidth){
			Height = wmHeight-100;
		}else{
			Height = wmHeight-20;
		}
		if(ip116Adpter!=null){
			initPlayView(ip116Adpter.getPrimaryItem());
		}
		
	}
	/**
	 * A new device list, like the page-update event below, rebuilds the pages through
	 * updateViewPage.
	 */
	public void onEventMainThread(DeviceListEvent event) { 
		updateViewPage(1);
	}  
	public void onEventMainThread(ViewUpdatePageEvent event) { 
		updateViewPage(1);
	}  
	
	/**
	 * Applies the privacy mode cached for the camera on the current page, but only when it differs
	 * from the value applied last. Repeated responses therefore do not reset the switch or the
	 * hint. "1" means private and any other non-empty value means not private. An empty or missing
	 * value leaves last_pri_mode unchanged, but the switch is still hidden for shared cameras.
	 */
	public void onEventMainThread(final ResponseMessageIP116Event event) { 
		// A list refresh may have left fewer cameras than the page index.
		Account account = accountsList.size()>m_position ? accountsList.get(m_position) : null;
		if(account==null){
			return;
		}
		String gid = account.getGid();
		
		String pri_mode = mMemoryCache.get(gid+"priv_mode");
		// equals with a null pri_mode returns false, so a missing value goes on to the isEmpty
		// check below instead of returning here.
		if(last_pri_mode.equals(pri_mode)){
			return;
		}
		if(ip116Adpter!=null){
			View primaryItem = ip116Adpter.getPrimaryItem();
			if(!TextUtils.isEmpty(pri_mode)){
				last_pri_mode = pri_mode;
				if("1".equals(pri_mode)){
					updatePrivateModeView(primaryItem, true);//私密模式
					updatePrivateMOdeTime(gid, primaryItem, true);
				}else{
					updatePrivateModeView(primaryItem, false);//非私密模式
					updatePrivateMOdeTime(gid, primaryItem, false);
				}
			}
			if(primaryItem!=null){
				// Any auth value other than 0 marks a shared camera, whose owner alone may change
				// privacy, so its switch is removed.
				if(account.getAuth()!=0){//分享
					SwitchButton switchButton = (SwitchButton) primaryItem.findViewById(R.id.ip116_live_priv_sbtn);
					switchButton.setVisibility(View.GONE);
				}
			}
		}
	}  
	
	/**
	 * Refreshes both hint texts with the time privacy mode was turned on, then mirrors the mode on
	 * the page. Private mode hides the bottom bar and shows the main hint, and shows the second
	 * hint only while playing. Leaving private mode hides both hints and brings the bottom bar
	 * back only while playing.
	 */
	private void updatePrivateMOdeTime(String gid,View view,boolean isPriv){
		if(view==null){
			return;
		}
		TextView hint_tv = (TextView) view.findViewById(R.id.ip116s_video_hint_tv);//私密模式提示信息
		TextView hint_tv_f = (TextView) view.findViewById(R.id.ip116s_video_hint_tv_0);//私密模式提示信息
		RelativeLayout botoom_rlt = (RelativeLayout) view.findViewById(R.id.ip116_live_botoom_rlt); //底部
		SwitchButton priv_sbtn = (SwitchButton) view.findViewById(R.id.ip116_live_priv_sbtn); //sbtn
		modifyPrivacyModeText(gid,hint_tv);
		modifyPrivacyModeText(gid,hint_tv_f);
		if(isPriv){
			botoom_rlt.setVisibility(View.GONE);//底部
			hint_tv.setVisibility(View.VISIBLE);	
			// setChecked fires the switch listener at once, so the flag has to be set before the
			// call and cleared straight after it.
			privFromCamera = true; // the camera's state, not the user's tap: no confirm/command
			priv_sbtn.setChecked(true);
			privFromCamera = false;
			if(isPlay){
				hint_tv_f.setVisibility(View.VISIBLE);
			}else{
				hint_tv_f.setVisibility(View.GONE);
			}
		}else{
			hint_tv.setVisibility(View.GONE);
			hint_tv_f.setVisibility(View.GONE);
			privFromCamera = true;
			priv_sbtn.setChecked(false);
			privFromCamera = false;
			if(isPlay){
				botoom_rlt.setVisibility(View.VISIBLE);//底部
			}
		}
	}
	/**
	 * Indexed by the cached "date_format" value: 0 puts the year first, 1 the month first and 2
	 * the day first.
	 */
	private String[] dateFormate = new String[]{ "yyyy/MM/dd HH:mm:ss",  "MM/dd/yyyy HH:mm:ss" , "dd/MM/yyyy HH:mm:ss"};

	/**
	 * 展示日期
	 *
	 */
	private void modifyPrivacyModeText(String gid, TextView hint_tv){
		// Both cached strings must be present and numeric. sec is in seconds since the epoch, so
		// it is multiplied by 1000 for Date and formatted in GMT+0. Example: format "0" and sec
		// "86400" give the text "1970/01/02 00:00:00" under the hint string. If either value is
		// missing the TextView keeps its previous text.
		String format = mMemoryCache.get(gid+"date_format");
		String sec = mMemoryCache.get(gid+"priv_on_sec");
		
		if(TextUtils.isEmpty(format)||TextUtils.isEmpty(sec)){
			return ;
		}
		SimpleDateFormat f=new SimpleDateFormat(dateFormate[Integer.valueOf(format)]);
		f.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		String dateString = f.format(new Date(Long.valueOf(sec)*1000));
		hint_tv.setText(getString(R.string.ip116_live_camera_hint)+"\n"+dateString);
	}

	
	/**
	 * Private mode disables the mic and makes the audio, snapshot and record buttons unclickable.
	 * Leaving private mode turns them back on only if the adapter is in play state, so a page that
	 * was never played stays inert. This needs a non-null adapter.
	 */
	private void updatePrivateModeView(View view,boolean isPriv){
		if(view==null){
			return;
		}
		ImageView mic_imgv = (ImageView) view.findViewById(R.id.ip116s_video_mic_imgv);
		ImageView audio_imgv = (ImageView) view.findViewById(R.id.ip116s_video_audio_imgv);
		ImageView snapshot_imgv = (ImageView) view.findViewById(R.id.ip116s_video_snapshot_imgv);
		ImageView record_imgv = (ImageView) view.findViewById(R.id.ip116s_video_record_imgv);
		if(isPriv){
			mic_imgv.setEnabled(false);
			audio_imgv.setClickable(false);
			snapshot_imgv.setClickable(false);
			record_imgv.setClickable(false);
		}else{
			if(ip116Adpter.isPlayStatus){
				mic_imgv.setEnabled(true);
				audio_imgv.setClickable(true);
				snapshot_imgv.setClickable(true);
				record_imgv.setClickable(true);
				
			}

		}
	}
	
	
	/**
	 * Ignored unless a stream was started. Buffering 0 cancels any pending spinner, hides it now
	 * and saves a frame as "live.png" in the camera's snapshot folder on a background thread.
	 * updateView and instantiateItem later load that file as the page's still picture. Buffering 1
	 * shows the spinner only if no 0 arrives within 5 seconds. Any other value does nothing.
	 */
	public void onEventMainThread(final PlayerEvent event) { 
		if(!isPlay){
			return;
		}
		int buffering = event.getBuffering();
		if(buffering==0){
			handler.removeMessages(SHOW_BUFFERING);
			handler.sendEmptyMessage(HIDE_BUFFERING);
			new Thread(new Runnable() {
				public void run() {
					String ip116sSnapshotPath = SystemUtility.getIP116sSnapshotPath(deviceid);
					String pictureName = "live.png";
					NativeAgent.getInstance().snapshot(ip116sSnapshotPath, pictureName);
				}
			}).start();
		}else if(buffering==1){
			handler.sendEmptyMessageDelayed(SHOW_BUFFERING, 5000);
		}
	}
	
	public void onEventMainThread(VideoSizeEvent event) {
		event.getH();
		event.getW();
		event.getTranW();
		event.getTranH();
	}
	/**
	 * The account list is reloaded even while playing, but then the method returns before the
	 * adapter is touched. The visible page therefore keeps its view until playback stops. An empty
	 * list swaps the pager for the add-camera panel and clears the stored device id.
	 */
	private void updateViewPage(int flag){
		ip116PullToRefreshView.setRefreshing(false);
		accountsList = acMger.getAccountList();	
		if(isPlay){//播放状态下不更新数据
			return;
		}
		if(ip116vPage!=null){
			if(ip116Adpter!=null){
				ip116Adpter.notifyDataSetChanged(); // cameras that came or went get or lose their pages
				// On the first page the play button and still picture are refreshed as well, since
				// that page may already be on screen.
				if(m_position==0){
					updateView();
				}
			}else{
				ip116Adpter=new CameraPagerAdapter(getActivity());
				ip116vPage.setAdapter(ip116Adpter); 
			}
		}
		if(accountsList.size()==0){
			ip116PullToRefreshView.setVisibility(View.GONE);
			camera_add_llt.setVisibility(View.VISIBLE);
			mApp.getCache().setIP116DeviceId(null);
			deviceid = null;
		}else{
			ip116PullToRefreshView.setVisibility(View.VISIBLE);
			camera_add_llt.setVisibility(View.GONE);
		}
	}
	/**
	 * Finds the page view by the m_position in force on entry, then reads the index again from the
	 * pager to choose the account. The page shows the stored "live.png" still when it exists, or
	 * black otherwise. Play and privacy controls are clickable only when the account's online
	 * value is 1, and offline cameras get the offline image.
	 */
	private void updateView(){
		View view = deviceViewMap.get(m_position+"");
		if(view==null){
			return;
		}
		final ImageView play_imgb = (ImageView) view.findViewById(R.id.ip116s_video_play_imgb);
		final SwitchButton priv_sbtn = (SwitchButton) view.findViewById(R.id.ip116_live_priv_sbtn);
		ImageView live_pic_imgb = (ImageView) view.findViewById(R.id.ip116s_live_pic_imgb);
		RelativeLayout pic_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_video_pic_rlt);
		Account account = null;
		m_position = ip116vPage.getCurrentItem();
		if(accountsList.size()>m_position){
			account = accountsList.get(m_position);
		}
		if(account!=null){
			String picPathName = SystemUtility.getIP116sSnapshotPath(account.getGid(),"live.png");
			if(new File(picPathName).exists()){
				Bitmap loadBitmap = BitmapFactory.decodeFile(picPathName);
				if(loadBitmap!=null){
					pic_rlt.setBackground(new BitmapDrawable(loadBitmap));
					live_pic_imgb.setBackground(new BitmapDrawable(loadBitmap));
				}
			}else{
				pic_rlt.setBackgroundColor(getResources().getColor(R.color.black));
				live_pic_imgb.setBackgroundColor(getResources().getColor(R.color.black));
			}
		}
		if(account!=null && account.getOnline() == 1){
			play_imgb.setImageResource(R.drawable.ip116_btn_play_nor);
			play_imgb.setClickable(true);
			priv_sbtn.setClickable(true);
		}else{
			play_imgb.setImageResource(R.drawable.ip116_offline_pic);
			play_imgb.setClickable(false);
			priv_sbtn.setClickable(false);					
		}
		
		
	}
	/**
	 * Sets up the pager and pull-to-refresh. The page listener is what stops a running stream when
	 * the user swipes away from it.
	 */
	private void initView(){
		camera_add_llt = (LinearLayout) view.findViewById(R.id.ip116_no_camera_add_llt);
		ImageView cameraAddImgv = (ImageView) view.findViewById(R.id.ip116_camera_add_imgv);
		cameraAddImgv.setOnClickListener(this);
		ip116vPage = (VerticalViewPager) view.findViewById(R.id.ip116_vvpage); 
		ip116Adpter=new CameraPagerAdapter(getActivity());
		ip116vPage.setAdapter(ip116Adpter); 
		ip116vPage.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				if(position>0){
					ip116PullToRefreshView.setEnabled(false);
				}else{
					ip116PullToRefreshView.setEnabled(true);
				}
				if(c_view!=null){
					initStopView(c_view);
					if(isPlay){
						handler.removeMessages(START_PLAY); // a start still pending from the play tap
						NativeAgent.getInstance().stopPlayer();//停止播放摄像机
						NativeAgent.getInstance().onDisConnect();//停止监听摄像机						
						isPlay = false;
					}
				}
				c_view = ip116Adpter.getPrimaryItem();
				m_position = position;
				updateView();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		}); 
		ip116PullToRefreshView = (SqqPullToRefreshView) view.findViewById(R.id.pull_to_refresh);
		ip116PullToRefreshView.setOnRefreshListener(new SqqPullToRefreshView.OnRefreshListener() {
			// The pager is disabled for the 1 second delay, so no swipe happens while the device
			// list is being requested. Both views are released in the same delayed runnable.
			public void onRefresh() {
				ip116vPage.setEnabled(false);
				ip116PullToRefreshView.postDelayed(new Runnable() {
					public void run() {
						String username = mApp.getCache().getUsername();
						String password = mApp.getCache().getPassword();
						EventBusFactory.postEvent(new GetDeviceList(getActivity(),username,password));
						ip116PullToRefreshView.setRefreshing(false);
						ip116vPage.setEnabled(true);
					}
				}, 1000);
			}
		});
	}
	
	/**
	 * The left title button calls showToggle. The add-camera image sets MainActivity.isApSetting
	 * before starting P70ApWifiActivity.
	 */
	@Override
	public void onClick(View v) {
	    int id = v.getId();
	    if (id == R.id.ip116s_title_left_imgb) {
	        showToggle();

	    } else if (id == R.id.ip116_camera_add_imgv) {
	        MainActivity.isApSetting = true;
	        Intent intent = new Intent(mContext, P70ApWifiActivity.class);
	        mContext.startActivity(intent);
	    }
	}

	
	
	/**
	 * Stops any stream and resets its page, so a fragment coming back starts on still pictures.
	 * Restoring last_pri_mode to "-1" makes the next privacy response apply even if the camera's
	 * mode has not changed.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if(isPlay){
			handler.removeMessages(START_PLAY);
			NativeAgent.getInstance().stopPlayer();//停止播放摄像机
			NativeAgent.getInstance().onDisConnect();//停止监听摄像机
			initStopView(ip116Adpter.getPrimaryItem());
			isPlay = false;
		}
		last_pri_mode = "-1";
		initStatu  =-1;
	}
	/**
	 * Uses the connecting-dialog layout with both progress bars hidden to show the privacy
	 * reminder text with a single OK button. Touches outside the dialog do not close it.
	 */
	private void showPrivateModeBuild(){
		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);
		TextView login_wifi_others = (TextView) build.findViewById(R.id.login_wifi_others);
		TextView login_center = (TextView) build.findViewById(R.id.login_center);
		ProgressBar step3_progressBar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
		ProgressBar progressBar_conn = (ProgressBar) build.findViewById(R.id.progressBar_conn);
		
		step3_progressBar.setVisibility(View.GONE);
		progressBar_conn.setVisibility(View.GONE);
		login_center.setVisibility(View.VISIBLE);
		login_wifi_others.setText(R.string.selnevik_reminder);
		login_center.setText(R.string.ip116_pri_mode_reminder);
		Button wifi_other_dialog_CANCEL_1 = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		wifi_other_dialog_CANCEL_1.setText(R.string.selnevik_ok);
		wifi_other_dialog_CANCEL_1.setBackgroundResource(R.drawable.selnevik_passwordc_selector);
		wifi_other_dialog_CANCEL_1.setTextColor(getResources().getColor(R.color.white));
		wifi_other_dialog_CANCEL_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}
	
	/**
	 * Tells the user that a shared camera's allowed period has passed. The play tap shows it when
	 * DateUtils.myChecAuthDate fails, and a touch outside or the button closes it.
	 */
	private void showShareLimitBuild(){
		final Dialog build = new Dialog(mContext, R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_tips);
		build.setCanceledOnTouchOutside(true);
		TextView tips_tv = (TextView) build.findViewById(R.id.tips_tv);
		tips_tv.setText(R.string.ip116_share_limit);
		Button selnevik_tips_btn = (Button) build.findViewById(R.id.selnevik_tips_btn);
		selnevik_tips_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				build.dismiss();
			}
		});
	}
	
	/**
	 * Asks the user to confirm private mode after the switch has been turned on. OK sends mode 1
	 * and blocks the play button for 2 seconds. Cancel, or closing the dialog with back, turns the
	 * switch off again. That runs the switch listener with false, which sends mode 0.
	 */
	private void privacyVideo(final SwitchButton priv_sbtn,final ImageView play_imgb){
		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.aw1_h_dialog_privmode);
		Button prv_dialog_cancel = (Button) build.findViewById(R.id.prv_dialog_cancel);
		Button prv_dialog_ok = (Button) build.findViewById(R.id.prv_dialog_ok);
		prv_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				build.dismiss();
				priv_sbtn.setChecked(false);
			}
		});
		prv_dialog_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				build.dismiss();
				sendSetPrivMode_H(1);
				
				play_imgb.setClickable(false);
				handler.postDelayed(new Runnable() {
					public void run() {
						play_imgb.setClickable(true);
					}
				}, 2000);
				
			}
		});
		build.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				priv_sbtn.setChecked(false);
			}
		});
		
	}
	/**
	 * Shown when the user turns on privacy during a recording. The switch has already been turned
	 * back off by then, and this dialog only explains why.
	 */
	private void showBuild(){
		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.ip116s_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);
		TextView login_wifi_others = (TextView) build.findViewById(R.id.login_wifi_others);
		ProgressBar step3_progressBar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
		ProgressBar progressBar_conn = (ProgressBar) build.findViewById(R.id.progressBar_conn);
		
		step3_progressBar.setVisibility(View.GONE);
		progressBar_conn.setVisibility(View.GONE);
		login_wifi_others.setText(R.string.ip116_live_mode);
		Button wifi_other_dialog_CANCEL_1 = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		wifi_other_dialog_CANCEL_1.setText(R.string.selnevik_ok);
		wifi_other_dialog_CANCEL_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				build.dismiss();
			}
		});
	}
	/**
	 * Builds one page per account. The play, audio and record state lives in this adapter rather
	 * than in each page, so every page shares it. This works because only one stream plays at a
	 * time.
	 */
	private class CameraPagerAdapter extends VerticalPagerAdapter {
		private Context mContext;
		 /**
		  * True while a recording runs. Set by the record button and cleared by the record button
		  * or by initStopView.
		  */
		 protected boolean isStartRecord;
		private int mChildCount;
		/**
		 * Ticks once a second during a recording to update the elapsed-time label.
		 */
		private Timer timer;
		/**
		 * Timestamp in yyyyMMdd_HHmmss form that names both the recording's .mp4 and its .png
		 * thumbnail.
		 */
		private String recordDate;
		/**
		 * Set by a play tap. The talk, mute, snapshot and record handlers do nothing until it is
		 * true.
		 */
		protected boolean isPlayStatus = false;
		/**
		 * While true, snapshots are ignored and a record tap ends the recording instead of
		 * starting one. Play and turning privacy off set it back to false.
		 */
		protected boolean isClosed = false;
		/**
		 * Set to false on play, which matches the mute applied by START_PLAY. Each audio tap flips
		 * it, so true means sound is on.
		 */
		protected boolean audioIsClick = false;
		/**
		 * Seconds counted by the record timer. When isClosed is set, recordings under 4 ticks are
		 * deleted.
		 */
		private int recordNum = 0;
		private boolean isCheak = false;
		public CameraPagerAdapter(Context context) {
			mContext = context;
		}

		/**
		 * Stores the new count before the base class recalculates the pages.
		 */
		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		/**
		 * Taken straight from accountsList, so that list has to be reloaded before
		 * notifyDataSetChanged is called.
		 */
		@Override
		public int getCount() {
			 return accountsList.size();
		}

        @Override
        public View getPrimaryItem() {
            return super.getPrimaryItem();
        }

        /**
         * Finds the page by its view id, which instantiateItem sets to the page position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View item = container.findViewById(position);
            container.removeView(item);
        }

        /**
         * Inflates one camera page and binds its GLSurfaceView to the native player under the
         * account's gid. It also stores this gid as the cached device id, so the page instantiated
         * last decides that value. A gid of "addCamera" shows the add panel instead of the live
         * view. The first page shows the top timeline and icon, and the last page uses the closing
         * divider line.
         */
        @Override
		public Object instantiateItem(ViewGroup container, final int position) {
            String mDeviceId = accountsList.get(position).getGid();

            // Once the fragment view has been measured (above 100 pixels), its real height
            // replaces the estimate made from the display size.
            int height = view.getHeight();
			if(height>100){
				Height = height;
			}
			
			final View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.ip116s_frag_video, null);
			final LinearLayout live = (LinearLayout) itemView.findViewById(R.id.ip116_live);
			final LinearLayout noCameraAddLLt = (LinearLayout) itemView.findViewById(R.id.ip116_no_camera_add_llt);
			final ImageView camera_add_imgv = (ImageView) itemView.findViewById(R.id.ip116_camera_add_imgv);
			RelativeLayout set_rlt = (RelativeLayout) itemView.findViewById(R.id.ip116_live_top_rlt);
			final RelativeLayout fullvideo_rlt = (RelativeLayout) itemView.findViewById(R.id.ip116s_video_fullvideo_rlt);
			final RelativeLayout botoom_rlt = (RelativeLayout) itemView.findViewById(R.id.ip116_live_botoom_rlt);
			RelativeLayout video_rlt = (RelativeLayout) itemView.findViewById(R.id.ip116s_video_rlt);
			final RelativeLayout pic_rlt = (RelativeLayout) itemView.findViewById(R.id.ip116s_video_pic_rlt);
			final ImageView set_imgv = (ImageView) itemView.findViewById(R.id.ip116s_video_set_imgv);
			final ImageView live_pic_imgb = (ImageView) itemView.findViewById(R.id.ip116s_live_pic_imgb);
			final LinearLayout video_ctrl_llt = (LinearLayout) itemView.findViewById(R.id.ip116s_video_page_llt);
			final GLSurfaceView glsurface_gl = (GLSurfaceView) itemView.findViewById(R.id.ip116s_video_glsurface_gl);
			final ImageView play_imgb = (ImageView) itemView.findViewById(R.id.ip116s_video_play_imgb);//点击播放
			final TextView rectiming_tv = (TextView) itemView.findViewById(R.id.ip116s_video_rectiming_tv);
			final ProgressBar buffing_pBar = (ProgressBar) itemView.findViewById(R.id.ip116s_video_buffing_pBar );
			final ProgressBar talk_loading = (ProgressBar) itemView.findViewById(R.id.ip116s_talk_loading);
			final ImageView logo_rlt = (ImageView) itemView.findViewById(R.id.ip116s_video_logo_rlt);
			final ImageView mic_imgv = (ImageView) itemView.findViewById(R.id.ip116s_video_mic_imgv);
			final ImageView audio_imgv = (ImageView) itemView.findViewById(R.id.ip116s_video_audio_imgv);
			final ImageView snapshot_imgv = (ImageView) itemView.findViewById(R.id.ip116s_video_snapshot_imgv);
			final ImageView record_imgv = (ImageView) itemView.findViewById(R.id.ip116s_video_record_imgv);
			final LinearLayout rec_rlt = (LinearLayout) itemView.findViewById(R.id.ip116s_video_rec_rlt);
			final TextView scale_tv = (TextView) itemView.findViewById(R.id.ip116s_video_scale_tv);
			final TextView hint_tv = (TextView) itemView.findViewById(R.id.ip116s_video_hint_tv);//私密模式提示信息
			final TextView hint_tv_0 = (TextView) itemView.findViewById(R.id.ip116s_video_hint_tv_0);//私密模式提示信息
			final View clickback_v = itemView.findViewById(R.id.ip116s_video_clickback_v);
			final RelativeLayout priv_name_rlt = (RelativeLayout) itemView.findViewById(R.id.ip116_live_priv_name_rlt);//隐私模式标题
			final SwitchButton priv_sbtn = (SwitchButton) itemView.findViewById(R.id.ip116_live_priv_sbtn);//私密按钮
			final TextView name_tv = (TextView) itemView.findViewById(R.id.ip116_live_name_tv);//视频名称
			final View bgview = itemView.findViewById(R.id.ip116s_video_bg_view0);
			final View time_line = itemView.findViewById(R.id.ip116s_video_bg_view);
			final View line4 = itemView.findViewById(R.id.ip116s_video_bg_view4);
			final View line5 = itemView.findViewById(R.id.ip116s_video_bg_view5);
			final ImageView ip116s_video_icon_imgv = (ImageView) itemView.findViewById(R.id.ip116s_video_icon_imgv);
			final TextView hold_to_talk_tv = (TextView) itemView.findViewById(R.id.ip116_hold_to_talk_tv);
			
			NativeAgent.getInstance().initDevicesABView(mDeviceId, glsurface_gl);
			
			final Account account = accountsList.get(position);
			Meltazo.mApp.getCache().setIP116DeviceId(mDeviceId);
			if(mDeviceId!=null && mDeviceId.equals("addCamera")){
				live.setVisibility(View.GONE);
				noCameraAddLLt.setVisibility(View.VISIBLE);
			}else{
				live.setVisibility(View.VISIBLE);
				noCameraAddLLt.setVisibility(View.GONE);
			}
			if(position==accountsList.size()-1){
				line4.setVisibility(View.GONE);
				line5.setVisibility(View.VISIBLE);
			}else{
				line4.setVisibility(View.VISIBLE);
				line5.setVisibility(View.GONE);
			}
			if(position==0){
				bgview.setVisibility(View.GONE);
				time_line.setVisibility(View.VISIBLE);
				ip116s_video_icon_imgv.setVisibility(View.VISIBLE);
			}else{
				bgview.setVisibility(View.VISIBLE);
				time_line.setVisibility(View.GONE);
				ip116s_video_icon_imgv.setVisibility(View.GONE);
			}
			String nick_name = account.getNickName();
			name_tv.setText(nick_name==null?getResources().getString(R.string.ip116_name):nick_name);
			String pri_mode = mMemoryCache.get(mDeviceId+"priv_mode");
			String picPathName = SystemUtility.getIP116sSnapshotPath(mDeviceId,"live.png");
			if(new File(picPathName).exists()){
				Bitmap loadBitmap = BitmapFactory.decodeFile(picPathName);
				if(loadBitmap!=null){
					pic_rlt.setBackground(new BitmapDrawable(loadBitmap));
					live_pic_imgb.setBackground(new BitmapDrawable(loadBitmap));
				}
			}else{
				pic_rlt.setBackgroundColor(getResources().getColor(R.color.black));
				live_pic_imgb.setBackgroundColor(getResources().getColor(R.color.black));
			}
			// These setChecked calls run before the checked-change listener is attached below, so
			// they send no command. Values other than "0" and "1" leave the switch as inflated.
			if(pri_mode!=null){
				if(pri_mode.equals("0")){//不私密
					priv_sbtn.setChecked(false);
					hint_tv.setVisibility(View.GONE);
				}else if(pri_mode.equals("1")){//私密
					priv_sbtn.setChecked(true);
					hint_tv.setVisibility(View.VISIBLE);
				}
			}
			// Fills the hint with the cached privacy start time, when there is one.
			modifyPrivacyModeText(mDeviceId,hint_tv);
			
			//直播中的长按对讲
			final Runnable two_way_speaker = new Runnable() {
				// Runs after the mic button has been held for 800 ms. It mutes playback, changes
				// the speaker icon to off, shows the talk spinner and calls onStartAudio, then
				// marks long-press mode so that the release knows to undo all of this.
				@Override
				public void run() {
					isLongPressMode = true;
					audioIsClick = true;
					audio_imgv.setImageResource(R.drawable.ip116_btn_sound_off);
					talk_loading.setVisibility(View.VISIBLE);
					NativeAgent.getInstance().setAudioMute(1);
					NativeAgent.getInstance().onStartAudio();
					hold_to_talk_tv.setVisibility(View.GONE);
				}
			};
			// A press queues the talk runnable. A release or cancel removes it, so a press shorter
			// than 800 ms only changes the icon and label. If talk had started, the release stops
			// it and unmutes playback. Returning true keeps the rest of the gesture on this view.
			View.OnTouchListener onTouchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!isPlayStatus) {
						return false;
					}
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						hold_to_talk_tv.setVisibility(View.VISIBLE);
						handler.postDelayed(two_way_speaker,800);
						mic_imgv.setImageResource(R.drawable.ip116_btn_mic_pre);
					} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
						hold_to_talk_tv.setVisibility(View.GONE);
						handler.removeCallbacks(two_way_speaker);
						if(isLongPressMode) {
							isLongPressMode = false;
							NativeAgent.getInstance().onStopAudio();
							audioIsClick =  true;
							audio_imgv.setImageResource(R.drawable.ip116_btn_sound_on);
							NativeAgent.getInstance().setAudioMute(0);
						}
						mic_imgv.setImageResource(R.drawable.ip116_btn_mic_nor);
						talk_loading.setVisibility(View.GONE);
					}
					return true;
				}
			};
			mic_imgv.setOnTouchListener(onTouchListener);
			//直播音频开关
			View.OnClickListener onAudioClickListener = new View.OnClickListener() {
				// A tap mutes when sound is on and unmutes when it is off, then flips the flag.
				// Taps before play do nothing.
				@Override
				public void onClick(View v) {
					if(!isPlayStatus){
						return;
					}
					if(audioIsClick){// 当前为实施  变成静音
						audio_imgv.setImageResource(R.drawable.ip116_btn_sound_off);
						NativeAgent.getInstance().setAudioMute(1);
					}else{
						audio_imgv.setImageResource(R.drawable.ip116_btn_sound_on);
						NativeAgent.getInstance().setAudioMute(0);
					}
					audioIsClick = !audioIsClick;//突变
				}
			};
			audio_imgv.setOnClickListener(onAudioClickListener);
			//直播拍照
			View.OnClickListener onSnapshotClickListener = new View.OnClickListener() {
				// Saves the frame on a background thread as PIC_FILE_NAME plus a yyyyMMdd_HHmmss
				// timestamp plus ".png", in the current camera's snapshot folder. It then fades a
				// white flash from 0.3 alpha to 0 over 300 ms and plays the shutter sound.
				public void onClick(View v) {
					if(!isPlayStatus || isClosed){
						return;
					}
					synchronized (lockShoot) {
						new Thread(new Runnable() {
							public void run() {
								SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.US);
								String dateFormat=df.format(new Date());
								String pictureName = SystemUtility.PIC_FILE_NAME+dateFormat+".png";
								String ip116sSnapshotPath = SystemUtility.getIP116sSnapshotPath(accountsList.get(position).getGid());
								NativeAgent.getInstance().snapshot(ip116sSnapshotPath, pictureName);
							}
						}).start();
					}
					ObjectAnimator anim = ObjectAnimator.ofFloat(clickback_v, "alpha", 0.3f, 0f);
					anim.setDuration(300);
					anim.start();
					Capture();
				}
			};
			snapshot_imgv.setOnClickListener(onSnapshotClickListener);
			//直播录像
			View.OnClickListener onRecordClickListener = new View.OnClickListener() {
				// Starting saves a .png thumbnail and then begins writing the .mp4 under the same
				// timestamp. A daemon timer fires right away and then every second, so the label
				// shows num2time(0) first and then counts up. A second tap stops the timer and the
				// native save. When isClosed is set, a tap deletes recordings shorter than 4
				// seconds and ends any recording.
				public void onClick(View v) {
					if(!isPlayStatus){
						return;
					}
					if(isClosed){
						if(recordDate!=null && recordNum<4){
							String videoPathName = SystemUtility.VIDEO_FILE_NAME+recordDate+".mp4";
							String ip116sRecordPath = SystemUtility.getIP116sRecordPath(accountsList.get(position).getGid(), videoPathName);
							File file = new File(ip116sRecordPath);
							SystemUtility.deleteFile(file);
							String snapshotName = SystemUtility.VIDEO_FILE_NAME+recordDate+".png";
							String ip116sRecordPath2 = SystemUtility.getIP116sRecordPath(accountsList.get(position).getGid(), snapshotName);
							File file2 = new File(ip116sRecordPath2);
							SystemUtility.deleteFile(file2);
						}
						if(isStartRecord){
							record_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
							if(timer!=null){
								timer.cancel();
							}
							rec_rlt.setVisibility(View.GONE);
							isStartRecord=false;	
							NativeAgent.getInstance().stopSave();
						}
						return;
					}
					synchronized (lock) {
						if (!isStartRecord) {
							SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.US);
							recordDate=df.format(new Date());
							String ip116sRecordPath = SystemUtility.getIP116sRecordPath(accountsList.get(position).getGid());
							String snapshotName = SystemUtility.VIDEO_FILE_NAME+recordDate+".png";
							NativeAgent.getInstance().snapshot(ip116sRecordPath, snapshotName);
							
							
							String videoName = SystemUtility.VIDEO_FILE_NAME+recordDate+".mp4";
							recordNum=0;
							NativeAgent.getInstance().startSave(ip116sRecordPath, videoName);//开始录像
							isStartRecord = true;
							record_imgv.setImageResource(R.drawable.ip116_btn_video_pre);
							rectiming_tv.setVisibility(View.VISIBLE);
							timer = new Timer(true);
							timer.schedule(new TimerTask() {
								public void run() {
									// Timer ticks can outlive the fragment's attachment, and a
									// detached fragment has no activity to run UI work on.
									if(getActivity()==null){
										return;
									}
									
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											if(isStartRecord){
												String time = MyUtil.num2time(recordNum);
												recordNum++;
												rectiming_tv.setText(time);
											}
										}
									});
								}
							}, 0,1000);//第三个参数是每次任务的间隔时间   
							rec_rlt.setVisibility(View.VISIBLE);
						} else {
							rec_rlt.setVisibility(View.GONE);
							record_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
							timer.cancel();
							isStartRecord = false;
							NativeAgent.getInstance().stopSave();
						}
					}
					
				}
			};
			record_imgv.setOnClickListener(onRecordClickListener);
			// Offline cameras (online value not 1) ignore the tap, and expired shares get the
			// limit dialog. Otherwise the page switches to its video layout, this page's views
			// become the targets for zoom and landscape taps, and any previous connection is
			// dropped. START_PLAY is queued 1 second later to connect to the stored device id.
			View.OnClickListener onPlayClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Account account = accountsList.get(position);
					if(account!=null && account.getOnline()!=1){
						return;
					}
					if(account!=null && !DateUtils.myChecAuthDate(account)){//分享超时
						showShareLimitBuild();
						return;
					}
					deviceid = account.getGid();
					isCheck  = false;
					isPlay = true;
					mApp.getCache().setIP116DeviceId(deviceid);
					fullvideo_rlt.setVisibility(View.VISIBLE);
					pic_rlt.setVisibility(View.GONE);
					video_ctrl_llt.setVisibility(View.VISIBLE);
					buffing_pBar.setVisibility(View.VISIBLE);
					botoom_rlt.setVisibility(View.VISIBLE);
					live_pic_imgb.setVisibility(View.VISIBLE);
					m_botoom_rlt = botoom_rlt;
					m_Scale_tv = scale_tv;
					c_view = itemView; // the page a swipe stops, also when no swipe has set it yet
					isPlayStatus=true;
					isClosed=false;
					audioIsClick=false;
					NativeAgent.getInstance().onDisConnect();
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					handler.sendEmptyMessageDelayed(START_PLAY, 1000);
				}
			};
			play_imgb.setOnClickListener(onPlayClickListener);
			if(account!=null && account.getAuth()!=0){//非自己的摄像机
				priv_sbtn.setVisibility(View.GONE);
			}
			// Turning the switch on during a recording undoes the change and explains why.
			// Otherwise the switch asks for confirmation before sending mode 1. Turning it off
			// sends mode 0 right away and hides both hints. Changes made through privFromCamera
			// are skipped.
			priv_sbtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(privFromCamera){
						return;
					}
					if(isChecked){
						if(isStartRecord){
							priv_sbtn.setChecked(false);
							showBuild();
						}else{
							privacyVideo(priv_sbtn,play_imgb);
						}
					}else{
						sendSetPrivMode_H(0);
						
						isClosed=false;		
						hint_tv.setVisibility(View.GONE);
						hint_tv_0.setVisibility(View.GONE);
					}
				}
			});
			// Offline cameras and shared cameras (auth not 0) open the share settings screen, and
			// the owner's online camera opens the full settings screen. Both screens go on the
			// back stack. Portrait is locked only on the online path, and onResume clears that
			// lock again.
			set_imgv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Account account = accountsList.get(position);
					if(account==null){
						return;
					}
					FragmentTransaction transaction = ftm.beginTransaction();
					String gid = account.getGid();
					Meltazo.mApp.getCache().setIP116DeviceId(gid);
					if(account!=null && account.getOnline()!=1){
						IP116sSettingShareFragment ip116SettingFragment = new IP116sSettingShareFragment();
						transaction.replace(R.id.content_frame,ip116SettingFragment);
						transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						transaction.addToBackStack(null);
						transaction.commit();
						return;
					}
					if(account.getAuth()==0){//自己的摄像机
						IP116sSettingFragment ip116SettingFragment = new IP116sSettingFragment();
						transaction.replace(R.id.content_frame, ip116SettingFragment);
						transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						transaction.addToBackStack(null);
						transaction.commit();
					}else{
						IP116sSettingShareFragment ip116SettingFragment = new IP116sSettingShareFragment();
						transaction.replace(R.id.content_frame,ip116SettingFragment);
						transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						transaction.addToBackStack(null);
						transaction.commit();
					}
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			});
			
			// The page is laid out for the current orientation before it is added. Its id is set
			// to its position so that destroyItem can find it, and it is stored in the map that
			// updateView reads.
			initPlayView(itemView);
			fullvideo_rlt.setOnTouchListener(IP116sRealtimeViewFragment.this);
			itemView.setId(position);
			container.addView(itemView);
			deviceViewMap.put(position+"", itemView);
			return itemView;
		}
		//直播
		private byte[] lock = new byte[0];
		/**
		 * Monitors for the record and snapshot taps. These taps arrive on the UI thread.
		 */
		private byte[] lockShoot = new byte[100];
		protected boolean isLongPressMode = false;
		class ViewHolder{
			private RelativeLayout video_rlt;
			public GLRenderer mLRenderer;
			private RelativeLayout fullvideo_rlt;
			public RelativeLayout ip116_live_top_rlt;
			private ImageView set_imgv;
			private ImageView play_imgb;
			private LinearLayout video_ctrl_llt;
			private RelativeLayout botoom_rlt;
			private RelativeLayout priv_name_rlt;
			public ImageView add_imgv;
			public LinearLayout camera_add_llt;
			public LinearLayout ip116_live;
			private LinearLayout rec_rlt;
			private RelativeLayout logo_rlt;
			private ProgressBar buffing_pBar;
			private View clickback_v;
			private View line;
			private View line5;
			private TextView name_tv;
			private ImageView mic_imgv;
			public LinearLayout ip116_live_item;
			private ImageView snapshot_imgv;
			private TextView hint_tv;
			private TextView rectiming_tv;
			private ImageView audio_imgv;
			private ImageView record_imgv;
			private TextView scale_tv;
			private RelativeLayout scale_rlt;
			private View line4;
			private SwitchButton priv_sbtn;
			private View line0;
			private GLSurfaceView glsurface_gl;
			private ProgressBar talk_loading;
			private ImageView live_pic_imgb;
			private RelativeLayout pic_rlt;
			private ImageView ip116s_video_icon_imgv;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	/**
	 * Runs on the main thread, so the spinner and the native connect calls happen there.
	 * START_PLAY connects using the deviceid held when the message is handled, then mutes audio to
	 * match audioIsClick being false.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SHOW_BUFFERING:
					updatePlayView(1);
					break;
				case HIDE_BUFFERING:
					updatePlayView(0);
					break;
				case START_PLAY:
					NativeAgent.getInstance().onConnectAndStartPlayer(deviceid);
					NativeAgent.getInstance().setAudioMute(1);
					break;
			}
		};
	};
	/**
	 * Hides the zoom label even when the page view is null. It resets zoom and pan, shows the
	 * still picture again and hides the video, spinner and bottom bar. It ends any running
	 * recording and, if the renderer exists, sets it back to 1x with no offset.
	 */
	private void initStopView(View view){
		if(m_Scale_tv!=null){
			m_Scale_tv.setVisibility(View.GONE);
		}
		if(view==null){
			return;
		}
		currentRatio = SCALE_MID;
		translationY = 0.0f;
		translationX = 0.0f;
		mTmpX  = 0.0f;
		mTmpY  = 0.0f;
		mTempX = 0.0f;
		mTempY = 0.0f;
		RelativeLayout fullVideo_rlt = (RelativeLayout)view.findViewById(R.id.ip116s_video_fullvideo_rlt);
		RelativeLayout pic_rlt = (RelativeLayout)view.findViewById(R.id.ip116s_video_pic_rlt);
		LinearLayout video_ctrl_llt = (LinearLayout) view.findViewById(R.id.ip116s_video_page_llt);
		ProgressBar buffing_pBar = (ProgressBar) view.findViewById(R.id.ip116s_video_buffing_pBar);//缓冲中提示
		RelativeLayout botoom_rlt = (RelativeLayout) view.findViewById(R.id.ip116_live_botoom_rlt);
		LinearLayout rec_rlt = (LinearLayout) view.findViewById(R.id.ip116s_video_rec_rlt);
		fullVideo_rlt.setVisibility(View.GONE);
		pic_rlt.setVisibility(View.VISIBLE);
		buffing_pBar.setVisibility(View.GONE);
		botoom_rlt.setVisibility(View.GONE);
		// A recording still running ends with its stream, as a tap on the record button ends it.
		if(ip116Adpter.isStartRecord){
			ip116Adpter.timer.cancel();
			ip116Adpter.isStartRecord = false;
			NativeAgent.getInstance().stopSave();
			rec_rlt.setVisibility(View.GONE);
			((ImageView) view.findViewById(R.id.ip116s_video_record_imgv)).setImageResource(R.drawable.ip116_btn_video_nor);
		}
		if(NativeAgent.getInstance().mGLRenderer!=null){
			NativeAgent.getInstance().mGLRenderer.zoom(currentRatio, translationX, translationY);
		}
	}

	
	/**
	 * Landscape sizes the video, the full video layer and the still picture to the whole display
	 * and hides the top bar. Portrait sets the video area to width*720/1280 + 300. Example: a
	 * width of 1080 gives 607 + 300 = 907, with the video layer 607 high and the still picture 577
	 * high inside 80-pixel side margins. The bottom bar is shown only while playing.
	 */
	private void initPlayView(View view){
		if(ip116vPage==null || view==null){
			return;
		}
		RelativeLayout set_rlt = (RelativeLayout) view.findViewById(R.id.ip116_live_top_rlt);
		RelativeLayout video_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_video_rlt);
		RelativeLayout fullvideo_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_video_fullvideo_rlt);
		ImageView set_imgv = (ImageView) view.findViewById(R.id.ip116s_video_set_imgv);
		View line0 = view.findViewById(R.id.ip116_live_botoom_bg_v);
		RelativeLayout botoom_rlt = (RelativeLayout) view.findViewById(R.id.ip116_live_botoom_rlt);
		RelativeLayout pic_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_video_pic_rlt);
		LinearLayout rec_rlt = (LinearLayout) view.findViewById(R.id.ip116s_video_rec_rlt);
		ImageView logo_rlt = (ImageView) view.findViewById(R.id.ip116s_video_logo_rlt);
		
		
		if(wmHeight<wmWidth){//说明横着 全屏
			mAViewHeight = wmHeight;
			mAViewWidth = wmWidth;
			set_rlt.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams video_rlt_params=(android.widget.RelativeLayout.LayoutParams) video_rlt.getLayoutParams();
			video_rlt_params.height = mAViewHeight;
			video_rlt_params.width = mAViewWidth;
			video_rlt_params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);//取消上面的属性
			video_rlt_params.addRule(RelativeLayout.CENTER_VERTICAL);
			video_rlt.setLayoutParams(video_rlt_params);
			
			RelativeLayout.LayoutParams fullvideo_rlt_params=(android.widget.RelativeLayout.LayoutParams) fullvideo_rlt.getLayoutParams();
			fullvideo_rlt_params.height =  wmHeight;
			fullvideo_rlt_params.width =  wmWidth;
			fullvideo_rlt.setLayoutParams(fullvideo_rlt_params);
			
			line0.setVisibility(View.VISIBLE);
			
			RelativeLayout.LayoutParams pic_rlt_params=(android.widget.RelativeLayout.LayoutParams) pic_rlt.getLayoutParams();
			pic_rlt_params.leftMargin = 0;
			pic_rlt_params.rightMargin=0;
			pic_rlt_params.height =  wmHeight;
			pic_rlt_params.width =  wmWidth;
			pic_rlt.setLayoutParams(pic_rlt_params);			
		
			set_imgv.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams rec_rlt_params=(android.widget.RelativeLayout.LayoutParams) rec_rlt.getLayoutParams();
			rec_rlt_params.topMargin = 80;
			rec_rlt_params.leftMargin = 30;
			rec_rlt.setLayoutParams(rec_rlt_params);
			
			set_imgv.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams logo_rlt_params=(android.widget.RelativeLayout.LayoutParams) logo_rlt.getLayoutParams();
			logo_rlt_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			logo_rlt_params.topMargin = 49;
			logo_rlt_params.rightMargin = 49;
			logo_rlt_params.height =  50;
			logo_rlt_params.width = 350;
			logo_rlt.setLayoutParams(logo_rlt_params);	
		}else{
			mAViewHeight = (wmWidth*(720)/1280+300);
			mAViewWidth = wmWidth;
			set_imgv.setVisibility(View.VISIBLE);
			set_rlt.setVisibility(View.VISIBLE);
			
			RelativeLayout.LayoutParams video_rlt_params=(android.widget.RelativeLayout.LayoutParams) video_rlt.getLayoutParams();
			video_rlt_params.height = mAViewHeight;
			video_rlt_params.width = wmWidth;
			video_rlt_params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
			video_rlt_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			video_rlt.setLayoutParams(video_rlt_params);
			
			RelativeLayout.LayoutParams fullvideo_rlt_params=(android.widget.RelativeLayout.LayoutParams) fullvideo_rlt.getLayoutParams();
			fullvideo_rlt_params.height =  mAViewHeight-300;
			fullvideo_rlt_params.width =  mAViewWidth;
			fullvideo_rlt.setLayoutParams(fullvideo_rlt_params);
			
			line0.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams pic_rlt_params=(android.widget.RelativeLayout.LayoutParams) pic_rlt.getLayoutParams();
			pic_rlt_params.leftMargin = 80;
			pic_rlt_params.rightMargin=80;
			pic_rlt_params.height =  mAViewHeight-300-30;
			pic_rlt_params.width =  mAViewWidth;
			pic_rlt.setLayoutParams(pic_rlt_params);			
		
			set_imgv.setVisibility(View.VISIBLE);
			
			RelativeLayout.LayoutParams rec_rlt_params=(android.widget.RelativeLayout.LayoutParams) rec_rlt.getLayoutParams();
			rec_rlt_params.topMargin = 40;
			rec_rlt_params.leftMargin = 2;
			rec_rlt.setLayoutParams(rec_rlt_params);
			
			RelativeLayout.LayoutParams logo_rlt_params=(android.widget.RelativeLayout.LayoutParams) logo_rlt.getLayoutParams();
			logo_rlt_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			logo_rlt_params.topMargin = 28;
			logo_rlt_params.rightMargin = 30;
			logo_rlt_params.height =  32;
			logo_rlt_params.width = 248;
			logo_rlt.setLayoutParams(logo_rlt_params);	

		}
		if(isPlay){
			botoom_rlt.setVisibility(View.VISIBLE);
		}else{
			botoom_rlt.setVisibility(View.GONE);
		}
		
		
	}
	/**
	 * Flag 0 means buffering has ended. It hides the spinner and the still-picture overlay and
	 * shows the logo. Any other flag shows the spinner.
	 */
	private void updatePlayView(int flag){
		View view = ip116Adpter.getPrimaryItem();
		if(view==null){
			return;
		}
		ProgressBar buffing_pBar = (ProgressBar) view.findViewById(R.id.ip116s_video_buffing_pBar );
		if(flag==0){//缓冲结束
			View ip116s_live_pic_imgb = view.findViewById(R.id.ip116s_live_pic_imgb);
			buffing_pBar.setVisibility(View.GONE);
			ip116s_live_pic_imgb.setVisibility(View.GONE);
			((ImageView)view.findViewById(R.id.ip116s_video_logo_rlt)).setVisibility(View.VISIBLE);
		}else{
			buffing_pBar.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Plays the shutter sound prepared in initSnapSound. Nothing plays if that setup failed and
	 * left the player null.
	 */
	private void Capture() {
		if(mediaPlayer!=null){
			mediaPlayer.start();
		}
	}
	
	/**
	 * Needs an attached activity. It prepares the raw "camera" sound once, with the left channel
	 * silent and the right at 0.6. If preparation throws an IOException the player is dropped, so
	 * snapshots are silent.
	 */
	private void initSnapSound(){
		if(getActivity()==null){//防止传递过程被销毁
			return;
		}
		AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); //设置播放器playAudio为媒体播放器，可以播放多种格式的音乐 
			AssetFileDescriptor afd = getActivity().getResources().openRawResourceFd(R.raw.camera);
			try { 
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());                  
				//设置播放器读取音乐进来  
				afd.close();    
				mediaPlayer.setVolume(0f, 0.6f);                       
				mediaPlayer.prepare();  
			} catch (IOException e) {
				mediaPlayer = null;  
			}
		}
	}
	/*
	 * 释放mediaPlayer，停止音乐播放
	 */
	public void releaseMedia(){
		// Called from onDestroy. Afterwards a new player can be built only through initSnapSound.
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}	
	/**
	 * Each gesture callback returns false, so events go on to the pinch, tap and double-tap logic
	 * here. One finger pans (through onScroll) and two fingers zoom. Touch-up re-enables paging in
	 * portrait. Two touch-ups within 500 ms with no drag between them reset zoom to 1x. A touch-up
	 * under 100 ms after the press toggles the bottom bar in landscape. Returning true keeps the
	 * whole gesture on the video view.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		if (detector.onTouchEvent(event))// 先交给OnGestureListener手势处理，比如onFling
			return true;	
		
		int action = event.getAction();
		int pointCount = event.getPointerCount();
		
		for(int i =0; i<pointCount;i++){
			float x = event.getX(i);
            float y = event.getY(i);
		}
		if(event.getPointerCount()<2){//单点触控购置手势缩放为false
			zoom_picture = false;
		}else{//双点
			zoom_picture = true;
			Translate = false;
		}

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				
				t0 = System.currentTimeMillis();
				// The pan offset at the press becomes the base that onScroll adds the drag to.
				if(event.getPointerCount() == 1){
					mTempY = translationY;
					mTempX = translationX;	
				}
				// While playing, paging and pull-to-refresh are paused so that a drag on the video
				// stays on the video.
				if(isPlay){
					ip116PullToRefreshView.setEnabled(false);
					ip116vPage.setPagingEnabled(false);
				}
				break;
			case MotionEvent.ACTION_UP:
				if(!isCrossScreen){
					
					ip116vPage.setPagingEnabled(true);
					if(m_position==0){
						ip116PullToRefreshView.setEnabled(true);
					}
				}
				// Touch-ups are paired: on every second one the gap is checked and the count
				// starts again, so a third touch-up begins a new pair.
				count++;    
			       if(count == 1){    
			           firClick = System.currentTimeMillis();    
			       }else if (count == 2) {    
			           secClick = System.currentTimeMillis();    
			           if (secClick - firClick < 500&&!Translate){    
			        	   currentRatio = SCALE_MID;
			        	   translationX = 0;
			        	   translationY = 0;
			        	   if(NativeAgent.getInstance().mGLRenderer!=null){
			        		   NativeAgent.getInstance().mGLRenderer.zoom(currentRatio, 0, 0);
						   }
							m_Scale_tv.setText("1x");
							m_Scale_tv.setVisibility(View.GONE);
			           }    
			           count = 0;    
			           firClick = 0;    
			           secClick = 0;
			       }	
			       if(System.currentTimeMillis() - t0 < 100 && !zoom_picture){
			    		if(isCrossScreen && m_botoom_rlt!=null){
							if(isCheck){
								m_botoom_rlt.setVisibility(View.VISIBLE);
							}else{
								m_botoom_rlt.setVisibility(View.GONE);
							}
							isCheck = !isCheck;
				    	} 
			       }
					if(event.getPointerCount() == 1){
						Translate = false;
					}
					break;
			case MotionEvent.ACTION_MOVE:
				if(event.getPointerCount() == 1){
					Translate = true;
				}else{
					Translate = false;
				}
				// Each step beyond the 5-pixel dead band scales the ratio by 0.98 or 1.02.
				// Shrinking below 1 snaps back to 1x and hides the label. Growing stops once the
				// ratio reaches 10, so the top value is just above it. Label example: 1.0404 gives
				// "1.0", whose third character is "0", so it shows "1x". 1.1 shows "1.1x". From 10
				// on, four characters are kept, as in "10.1".
				if(zoom_picture && isPlay){ 
			    	int disX = getDistance(event);
			        if (disX - zoomDis < -5) { //减少超过5个像素，说明两个手指间的距离变短
			        	if(currentRatio>=SCALE_MID){
			        		currentRatio *= 0.98f;
			        		String substring = (currentRatio+"").substring(0, 3);//放大的倍数变化
			        		if(substring.substring(2, 3).equals("0")){
			        			substring = substring.substring(0, 1);//让0.0 为 0 的显示  1.0为1的显示
			        		}
			        		m_Scale_tv.setText(substring+"x");
			        		m_Scale_tv.setVisibility(View.VISIBLE);
			                zoomLive(currentRatio, 0, 0);
			                if(currentRatio<SCALE_MID){
			                	currentRatio = SCALE_MID;
			                	m_Scale_tv.setText("1x");
				                zoomLive(currentRatio, 0, 0);
				                m_Scale_tv.setVisibility(View.GONE);
			                }
			        	}else{
			        		currentRatio = SCALE_MID;
			        		m_Scale_tv.setText("1x");
			                m_Scale_tv.setVisibility(View.GONE);
			        	}
			        	
			        } else if (disX - zoomDis > 5) { //大于5个像素，说明两个手指间的距离变长
			        	if(currentRatio<SCALE_MAX){
			        		currentRatio *= 1.02f;
			        		String substring = (currentRatio+"").substring(0, currentRatio<SCALE_MAX ? 3 : 4); // "10.1" from 10 on
			        		if(substring.substring(2, 3).equals("0")){
			        			substring = substring.substring(0, 1);
			        		}
			                zoomLive(currentRatio, 0, 0);
			                m_Scale_tv.setText(substring+"x");
			                m_Scale_tv.setVisibility(View.VISIBLE);
			        	}
			        }
			        zoomDis = disX;
			    }
				// Once the picture is back at 1x in portrait, swiping between pages works again in
				// the middle of the gesture.
				if(currentRatio<=SCALE_MID && !isCrossScreen){
					ip116vPage.setPagingEnabled(true);
					if(m_position==0){
						ip116PullToRefreshView.setEnabled(true);
					}
				}
				
				break;
			case MotionEvent.ACTION_CANCEL: 
				break;
			// Two-finger contact stores the starting distance, so the first move compares against
			// it.
			case MotionEvent.ACTION_POINTER_2_DOWN://多点
				zoomDis = getDistance(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_POINTER_2_UP:
				break;
			default:
				LOG.w("Unknown action " + action);
				break;
			}
			return true;
	}

	/**
	 * Returns false so that the press is not consumed and onTouch keeps handling it.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Pans only when zoomed in, while playing, with one finger dragging. The offset is the base
	 * from the press plus the drag divided by the view size times 2, with an upward drag counting
	 * as positive Y, and it is clamped to plus or minus (ratio - 1). Example: at ratio 2 on a view
	 * 1080 wide, a 540-pixel drag adds 1.0, which is exactly the limit.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		if (isPlay) {
			if (!zoom_picture && Translate && currentRatio > SCALE_MID) {// 当放大倍数超过设置时才可以移动
				
				float f1 = (e1.getY() - e2.getY());
				float f2 = (e2.getX() - e1.getX());
				
				translationY = mTempY + (f1 / mAViewHeight*2);
				translationX = mTempX + (f2 / mAViewWidth*2);
				
				mTmpX = currentRatio - 1;
				mTmpY = currentRatio - 1;
				if (translationX > mTmpX) {
					translationX = mTmpX;
				}
				if (translationX < -mTmpX) {
					translationX = -mTmpX;
				}
				if (translationY > mTmpY) {
					translationY = mTmpY;
				}
				if (translationY < -mTmpY) {
					translationY = -mTmpY;
				}

				zoomLive(currentRatio, translationX, translationY);

			}
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	/**
	 * Straight-line distance in pixels between the first two pointers. It returns 0 when there is
	 * no second pointer and getX(1) throws.
	 */
	private int getDistance(MotionEvent event) {
		try {
			int x = (int) (event.getX(0) - event.getX(1));
			int y = (int) (event.getY(0) - event.getY(1));
			return (int) Math.sqrt(x * x + y * y);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Does nothing until the native renderer has been created.
	 */
	private void zoomLive(float ratio, float translationX, float translationY) {
		if(NativeAgent.getInstance().mGLRenderer!=null){
			NativeAgent.getInstance().mGLRenderer.zoom(ratio, translationX, translationY);
		}
	}
	
	/**
	 * Frees the shutter player and leaves the event bus, undoing onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseMedia();
		EventBusFactory.getInstance().unregister(this);
	}
	
	//两次返回退出
	@Override
	public boolean onBack() {
		// The first back press within any 2-second window shows a hint and consumes the event. A
		// second press inside the window finishes the activity. Because lastClickBack starts at 0,
		// the very first press shows the hint.
		long currentTime = System.currentTimeMillis();
		if ((currentTime - lastClickBack) > 2000) {
			ToastUtil.showToast(R.string.click_back_again);
			lastClickBack = currentTime;
			return true;
		} else {
			getActivity().finish();
			return true;	
		}
	}
	@Override
	public void onEvent(EventMessage message) {
		
	}
}
