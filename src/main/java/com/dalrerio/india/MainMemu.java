/*
 * Runs the main settings menu of an alarm-control app: a three-page ViewPager with a row of dot
 * indicators, sized from the screen metrics. Page one holds three mutually exclusive mode rows
 * plus two action tiles, and pages two and three list setting rows. Most taps open the SMS
 * composer to the stored host number with a short body, or start another screen and close this
 * one. All stored values are read and written through DBhelp, keyed by the escaped profile name
 * from filename(). onCreate must find the views, then size the pages, then wire the listeners;
 * ShowMenu then restores the selected mode row from the stored ARM value.
 */
package com.dalrerio.india;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.meltazo.e5_wifi.WelcomeActivity;

import com.meltazo.ip116.BaseActivity;
import com.godrej.eagleiproplus.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Owns the pager, the per-page view references and the handler. The layout methods fill these
 * fields and later listeners read them, so every listener assumes FirstLayout, SecondLayout and
 * ThreeLayout have already run.
 */
public class MainMemu extends BaseActivity {

	/**
	 * Pager that shows the three inflated pages held in pageViews.
	 */
	private ViewPager viewPager;

	/**
	 * Holds layout1, layout2 and layout3 in page order, and the adapter serves exactly these
	 * views, so a page's index here is its pager position.
	 */
	private ArrayList<View> pageViews;

	public ImageView imageView;

	/**
	 * One dot per page, sized from pageViews.size() in onCreate; onPageSelected paints the dot at
	 * the current index blue and the rest plain.
	 */
	private ImageView[] imageViews;

	private ViewGroup main;

	private ViewGroup group;

	private View layout1, layout2, layout3;

	// 以下为第一页的纹身图

	LinearLayout ArmLayout, DisArmLayout, AtHomeLayout;
	LinearLayout ArmLayout_choose, DisArmLayout_choose, AtHomeLayout_choose;

	LinearLayout ArmLayout1, DisArmLayout1, AtHomeLayout1;
	LinearLayout ArmLayout1_choose, DisArmLayout1_choose, AtHomeLayout1_choose;

	LinearLayout VoiceLayout, MonitorLayout;

	RelativeLayout Layout1, Layout2, Layout3;
	RelativeLayout Layout1_choose, Layout2_choose, Layout3_choose;

	RelativeLayout TopBgLayout;

	ImageView DeleteRfid;
	ImageView onecard;

	TextView TextArm, TextDisArm, TextAtHome;
	TextView TextArm_choose, TextDisArm_choose, TextAtHome_choose;
	// 带选择的语音控制
	TextView TextVoice, TextMonitor;

	// 以下是语音控制
	ImageView Voice, Monitor;

	ImageView Shadow1, Shadow2, Shadow3;

	ImageView Arm, DisArm, AtHome, language, callandmessage, username,
			changezone, Rfidnum, delay, volandtime, alonedelay, nulllayout,
			password;
	// 带选择效果的图片

	ImageView Arm_choose, DisArm_choose, AtHome_choose;

	// 以下三页标题
	TextView MainText1, MainText2, MainText3, MainText4;

	// 以下三页图标
	ImageView MainIcon1, MainIcon2, MainIcon3, MainIcon4;

	// 带选择效果的标题

	TextView MainText1_choose, MainText2_choose, MainText3_choose,
			MainText4_choose;

	// 以下为第二页文本

	TextView[] showTextView = new TextView[12];

	// 以下三页图标
	ImageView MainIcon1_choose, MainIcon2_choose, MainIcon3_choose,
			MainIcon4_choose;

	//以下图片为第二页的图片
	ImageView[] Icons = new ImageView[12];

	/**
	 * Last page shown; onCreate restores it from the "item" preference, which onPageSelected
	 * rewrites on every page change.
	 */
	int currentItem = 0;
	/**
	 * "filename" preferences: holds "item" (the last page) and "name", the profile key that every
	 * database lookup in this class is scoped by.
	 */
	SharedPreferences preferences;
	/**
	 * "AppQrcode" preferences, read once in onCreate for the TimerIsOK flag that decides whether
	 * the twelfth settings row exists.
	 */
	SharedPreferences sp2;
	LayoutInflater inflater;

	/**
	 * Text that Dialog() puts into its message view; nothing in this class assigns it.
	 */
	String ReciverMessage;
	/**
	 * Host number cached in onCreate and used by the mode rows and the two action tiles; only
	 * SearchButton re-reads it before sending.
	 */
	String phonenumber;
	
	/**
	 * Scratch buffer that LoadMessage fills from a per-language table in Constants.
	 */
	String array[] = new String[10];

	/**
	 * Ten entries passed as the "array" extra to the language and zone screens; LoadMessage fills
	 * slots 0..8 from stored zone names, or all slots from array.
	 */
	String finalarray[] = new String[10];

	
	Button Back,SearchButton,SettingQuery,settinge5wifi;

	int Second = 0;
	/**
	 * Screen density with a fallback of 1.5; SecondLayout overwrites it from DisplayMetrics before
	 * ThreeLayout and the touch handlers use it for margins and padding.
	 */
	double density = 1.5;
	
	DBhelp bhelp;// 数据库
	/**
	 * Bound to the looper of the thread that runs onCreate, so handleMessage and the Dialog it
	 * opens run on that thread.
	 */
	MessageHandler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Read before anything else, because filename() and so every database call below depend on
		// it.
		preferences = getSharedPreferences("filename", MODE_PRIVATE);
		Looper looper = Looper.myLooper();
		// Looper.myLooper() here is the looper of the thread running onCreate.
		handler = new MessageHandler(looper);

		bhelp = new DBhelp(this);
		// Cached once; a host number changed on another screen is only picked up here by
		// SearchButton or by recreating the activity.
		phonenumber = bhelp.STATUE("host_number",
				EscapeQuotes(filename()));
		inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		// Inflated with no parent, so each page is attached to the pager later by
		// GuidePageAdapter.instantiateItem.
		layout1 = inflater.inflate(R.layout.layout1, null);
		layout2 = inflater.inflate(R.layout.layout2, null);
		layout3 = inflater.inflate(R.layout.layout3, null);
		pageViews.add(layout1);
		pageViews.add(layout2);
		pageViews.add(layout3);

		// Dot views are built in the loop below, one per page.
		imageViews = new ImageView[pageViews.size()];
		main = (ViewGroup) inflater.inflate(R.layout.main, null);
		group = (ViewGroup) main.findViewById(R.id.viewGroup);
		viewPager = (ViewPager) main.findViewById(R.id.guidePages);
		TopBgLayout = (RelativeLayout)main.findViewById(R.id.topbg);
		// The four buttons are found before the page layouts are set up, because ThreeLayout calls
		// SetListener, and that method attaches listeners to them.
		Back = (Button) main.findViewById(R.id.back);
		SettingQuery = (Button) main.findViewById(R.id.settingquery);
		settinge5wifi = (Button) main.findViewById(R.id.settinge5wifi);
		SearchButton = (Button) main.findViewById(R.id.SearchButton);
		// 页面的实体类定义完毕
		// 开始设置页面控件属性
		FirstLayout(layout1);
		// FirstLayout runs first. SecondLayout then sets density, which ThreeLayout reads for its
		// margins, and ThreeLayout ends by wiring every listener, so it needs the views found by
		// the other two.
		SecondLayout(layout2);
		ThreeLayout(layout3);

		// 屏幕宽度和高度
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		//整个顶部的大小
		FrameLayout.LayoutParams TopBgs = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Constant.GetHeight(120,
						screenHeight));
		// Top bar height is scaled from a base of 120 through Constant.GetHeight and the real
		// screen height; the width fills the parent.
		TopBgLayout.setLayoutParams(TopBgs);
		// 循环加入点点
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(MainMemu.this);
			// Dot side and right margin are fixed fractions of the screen width, rounded by adding
			// 0.5 before truncating: on a 720 px wide screen the side is 720*0.022222223+0.5 =
			// 16.5, so 16 px, and the margin is 720*0.0069444445+0.5 = 5.5, so 5 px.
			LinearLayout.LayoutParams pay = new LinearLayout.LayoutParams(
					(int) (screenWidth * 0.022222223f + 0.5f),
					(int) (screenWidth * 0.022222223f + 0.5f));
			pay.rightMargin = (int) (screenWidth * 0.0069444445f + 0.5f);
			pay.bottomMargin = Constant.GetHeight(48, screenHeight);
			imageView.setLayoutParams(pay);

			imageViews[i] = imageView;
			// Dot 0 starts highlighted; onPageSelected corrects this if the restored page is
			// another one.
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.page_icon_blue);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.point_a);
			}

			group.addView(imageViews[i]);
		}

		// The adapter and listener are set only after the content view is attached; the loop above
		// has already filled imageViews, which onPageSelected indexes.
		setContentView(main);

		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		
		// Reopens the page the user last viewed; a missing key falls back to page 0.
		currentItem = preferences.getInt("item", 0);
		viewPager.setCurrentItem(currentItem);

		GetLocalLanguage();
		ShowMenu();	
		sp2 = getSharedPreferences("AppQrcode", Activity.MODE_PRIVATE);
		// A missing flag counts as false, so the timer row stays hidden until the flag is stored
		// as true.
		boolean TimerIsOK = sp2.getBoolean("TimerIsOK", false);
		// When true, the twelfth row (Icons[11], showTextView[11]) is shown, rows 7 and 10 get
		// their full labels, and nulllayout is enabled so its touch listener from EnterNextUI can
		// fire.
		if(TimerIsOK){
			Icons[11].setVisibility(View.VISIBLE);
			showTextView[11].setVisibility(View.VISIBLE);
			showTextView[7].setText(R.string.SetDelayTime);
			showTextView[10].setText(R.string.alonedelay);		
			nulllayout.setEnabled(true);
		}else{
			// Otherwise the twelfth row is removed from the layout, rows 7 and 10 get the
			// alternative labels, and nulllayout is both disabled and gone; a disabled view does
			// not pass touches to its OnTouchListener.
			Icons[11].setVisibility(View.GONE);
			showTextView[11].setVisibility(View.GONE);
			showTextView[7].setText(R.string.SetDelayTime1);
			showTextView[10].setText(R.string.alonedelay1);
			nulllayout.setEnabled(false);
			nulllayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Serves the fixed pageViews list. Each position's view is created once in onCreate and is
	 * only added to or removed from the pager, never rebuilt.
	 */
	class GuidePageAdapter extends PagerAdapter {

		public int getCount() {

			return pageViews.size();

		}

		public int getItemPosition(Object object) {

			return super.getItemPosition(object);

		}

		/**
		 * Removes the cached view from the pager but keeps it in pageViews, so a later
		 * instantiateItem can add the same view back.
		 */
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(pageViews.get(position));

		}

		/**
		 * The page view itself is returned as the key object, which is why isViewFromObject can
		 * compare by identity.
		 */
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(pageViews.get(position));

			return pageViews.get(position);

		}

		/**
		 * Identity check that matches the key returned by instantiateItem.
		 */
		public boolean isViewFromObject(View view, Object object) {

			return view == object;

		}

		/**
		 * Returns no saved state, and restoreState below ignores its input, so the page position
		 * survives only through the "item" preference.
		 */
		public Parcelable saveState() {

			return null;

		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public void startUpdate(View container) {

		}

	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// commit() writes the preference synchronously before the dots are repainted, so the
			// stored page is updated on every swipe.
			preferences.edit().putInt("item", position).commit();
			// Each pass paints the selected dot blue and, for every other index, the plain
			// drawable. After the loop only imageViews[position] is blue; with 3 pages and
			// position 2, dots 0 and 1 end plain.
			for (int i = 0; i < imageViews.length; i++) {

				imageViews[position]
						.setBackgroundResource(R.drawable.page_icon_blue);

				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.point_a);
				}

			}
		}
	}
	
	/**
	 * Profile key under "name"; when the key is absent the default is the empty string. Callers
	 * pass it through EscapeQuotes before every database call.
	 */
	public String filename(){
		return preferences.getString("name", "");
	}
	
	//获取本地语言
	public void GetLocalLanguage(){
		// Maps the device language to a code string stored under "language"; for example "de"
		// gives "49", and any language not listed gives "1", the same as "en".
		Locale aLocale = Locale.getDefault();
		String language = aLocale.getLanguage();
		String name = null;
		// getLanguage() yields lower-case language codes such as "zh" or "nb", so the comparisons
		// are exact and case-sensitive.
		if(language.equals("zh")){
			name = "86";
		}else if(language.equals("en")){
			name = "1";
		}else if(language.equals("ru")){
			name = "7";
		}else if(language.equals("fr")){
			name = "33";
		}else if(language.equals("de")){
			name = "49";
		}else if(language.equals("it")){
			name = "39";
		}else if(language.equals("nl")){
			name = "31";
		}else if(language.equals("es")){
			name = "34";
		}else if(language.equals("pt")){
			name = "55";
		}else if(language.equals("sv")){
			name = "46";
		}else if(language.equals("nb")){
			name = "47";
		}else if(language.equals("fi")){
			name = "358";
		}else if(language.equals("el")){
			name = "30";
		}else if(language.equals("da")){
			name = "45";
		}else if(language.equals("pl")){
			name = "48";
		}else if(language.equals("sk")){
			name = "421";
		}else if(language.equals("bg")){
			name = "359";
		}else if(language.equals("hu")){
			name = "36";
		}else if(language.equals("cs")){
			name = "420";
		}else if(language.equals("th")){
			name = "66";
		}else {
			name = "1";
		}
		
		// Writes only when no language is stored, so a value already saved for this profile is
		// never overwritten by the device locale.
		if(bhelp.STATUE("language", EscapeQuotes(filename())) == null){
			bhelp.UPDATE("language", name, EscapeQuotes(filename()));
		}	
	}

	// 根据布撤防状态显示选中项
	public void ShowMenu() {
		// Restores the highlight from the stored ARM value: "0" selects row 3, "1" row 1 and "2"
		// row 2. These are the same values SetListener attaches to those rows, and a null or any
		// other value leaves the layout's default visibility.
		if (bhelp.STATUE(Constants.ARM, EscapeQuotes(filename())) != null) {
			if (bhelp.STATUE(Constants.ARM, EscapeQuotes(filename())).equals("0")) {
				Layout3_choose.setVisibility(View.VISIBLE);
				Layout3.setVisibility(View.GONE);
				Layout2_choose.setVisibility(View.GONE);
				Layout2.setVisibility(View.VISIBLE);
				Layout1_choose.setVisibility(View.GONE);
				Layout1.setVisibility(View.VISIBLE);
			}  else if (bhelp.STATUE(Constants.ARM, EscapeQuotes(
					filename())).equals("1")) {
				Layout1_choose.setVisibility(View.VISIBLE);
				Layout1.setVisibility(View.GONE);
				Layout2_choose.setVisibility(View.GONE);
				Layout2.setVisibility(View.VISIBLE);
				Layout3_choose.setVisibility(View.GONE);
				Layout3.setVisibility(View.VISIBLE);
			} else if (bhelp.STATUE(Constants.ARM, EscapeQuotes(
					filename())).equals("2")) {
				Layout2_choose.setVisibility(View.VISIBLE);
				Layout2.setVisibility(View.GONE);
				Layout1_choose.setVisibility(View.GONE);
				Layout1.setVisibility(View.VISIBLE);
				Layout3_choose.setVisibility(View.GONE);
				Layout3.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens ShowEdit and closes this screen. Other keys do nothing here, and false is
		// returned for every key, back included, so none is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent =new Intent(MainMemu.this, ShowEdit.class);
            startActivity(intent);
            finish();
		}
		return false;
	}

	/**
	 * Doubles each single quote, as SQL string literals require, so a'b becomes a''b. A null
	 * argument would throw from replace.
	 */
	public String EscapeQuotes(String string){
		return string.replace("'","''");
	}
	
	/**
	 * Asks for confirmation first. Only the positive button opens the SMS composer, and the
	 * negative button just lets the dialog close.
	 */
	public void DeleteRFID() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainMemu.this);
		builder.setMessage(getResources().getString(R.string.rfid));
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,int which) {
						// Re-reads the host number at tap time instead of using the cached
						// phonenumber field.
						Uri smsToUri = Uri.parse("smsto:"+bhelp.STATUE("host_number", EscapeQuotes(filename())));
        				Intent intent = new Intent(Intent.ACTION_SENDTO,smsToUri);
        				intent.putExtra("sms_body", "22");
        				startActivity(intent);
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
		// create().show() returns at once; the message only goes out from the OK handler above.
		builder.create().show();
	}

	// 初始化第一页
	public void FirstLayout(View LayoutXml) {
		
		// Finds every page-one view, then sizes them from the screen metrics. The mode rows come
		// in plain/_choose pairs that share one size, because ShowMenu and ArmDisarnAction swap
		// each pair's visibility and the swap must not shift the layout.
		ArmLayout = (LinearLayout) LayoutXml.findViewById(R.id.armlayout);
		DisArmLayout = (LinearLayout) LayoutXml
				.findViewById(R.id.disarmlayout);
		AtHomeLayout = (LinearLayout) LayoutXml
				.findViewById(R.id.athomelayout);

		ArmLayout1 = (LinearLayout) LayoutXml.findViewById(R.id.armlayout1);
		DisArmLayout1 = (LinearLayout) LayoutXml
				.findViewById(R.id.disarmlayout1);
		AtHomeLayout1 = (LinearLayout) LayoutXml
				.findViewById(R.id.athomelayout1);

		ArmLayout_choose = (LinearLayout) LayoutXml
				.findViewById(R.id.armlayout_choose);
		DisArmLayout_choose = (LinearLayout) LayoutXml
				.findViewById(R.id.disarmlayout_choose);
		AtHomeLayout_choose = (LinearLayout) LayoutXml
				.findViewById(R.id.athomelayout_choose);

		ArmLayout1_choose = (LinearLayout) LayoutXml
				.findViewById(R.id.armlayout1_choose);
		DisArmLayout1_choose = (LinearLayout) LayoutXml
				.findViewById(R.id.disarmlayout1_choose);
		AtHomeLayout1_choose = (LinearLayout) LayoutXml
				.findViewById(R.id.athomelayout1_choose);

		VoiceLayout = (LinearLayout) LayoutXml.findViewById(R.id.voicelayout);
		MonitorLayout = (LinearLayout) LayoutXml
				.findViewById(R.id.monitorlayout);

		TextArm = (TextView) LayoutXml.findViewById(R.id.textarm);
		TextDisArm = (TextView) LayoutXml.findViewById(R.id.textdisarm);
		TextAtHome = (TextView) LayoutXml.findViewById(R.id.textstay);

		TextArm_choose = (TextView) LayoutXml.findViewById(R.id.textarm_choose);
		TextDisArm_choose = (TextView) LayoutXml
				.findViewById(R.id.textdisarm_choose);
		TextAtHome_choose = (TextView) LayoutXml
				.findViewById(R.id.textstay_choose);

		TextVoice = (TextView) LayoutXml.findViewById(R.id.textvoice);
		TextMonitor = (TextView) LayoutXml.findViewById(R.id.textmonitor);

		MainText1 = (TextView) LayoutXml.findViewById(R.id.maintext1);
		MainText2 = (TextView) LayoutXml.findViewById(R.id.maintext2);
		MainText3 = (TextView) LayoutXml.findViewById(R.id.maintext3);
		MainText4 = (TextView) LayoutXml.findViewById(R.id.maintext4);

		MainIcon1 = (ImageView) LayoutXml.findViewById(R.id.mainicon1);
		MainIcon2 = (ImageView) LayoutXml.findViewById(R.id.mainicon2);
		MainIcon3 = (ImageView) LayoutXml.findViewById(R.id.mainicon3);
		MainIcon4 = (ImageView) LayoutXml.findViewById(R.id.mainicon4);

		MainText1_choose = (TextView) LayoutXml
				.findViewById(R.id.maintext1_choose);
		MainText2_choose = (TextView) LayoutXml
				.findViewById(R.id.maintext2_choose);
		MainText3_choose = (TextView) LayoutXml
				.findViewById(R.id.maintext3_choose);
		MainText4_choose = (TextView) LayoutXml
				.findViewById(R.id.maintext4_choose);

		MainIcon1_choose = (ImageView) LayoutXml
				.findViewById(R.id.mainicon1_choose);
		MainIcon2_choose = (ImageView) LayoutXml
				.findViewById(R.id.mainicon2_choose);
		MainIcon3_choose = (ImageView) LayoutXml
				.findViewById(R.id.mainicon3_choose);
		MainIcon4_choose = (ImageView) LayoutXml
				.findViewById(R.id.mainicon4_choose);
		
		Arm = (ImageView) LayoutXml.findViewById(R.id.arm);
		DisArm = (ImageView) LayoutXml.findViewById(R.id.disarm);
		AtHome = (ImageView) LayoutXml.findViewById(R.id.athome);

		Arm_choose = (ImageView) LayoutXml.findViewById(R.id.arm_choose);
		DisArm_choose = (ImageView) LayoutXml.findViewById(R.id.disarm_choose);
		AtHome_choose = (ImageView) LayoutXml.findViewById(R.id.athome_choose);

		Voice = (ImageView) LayoutXml.findViewById(R.id.voice);
		Monitor = (ImageView) LayoutXml.findViewById(R.id.monitor);

		Shadow1 = (ImageView) LayoutXml.findViewById(R.id.shadow1);
		
		Layout1 = (RelativeLayout) LayoutXml.findViewById(R.id.layout1);
		Layout2 = (RelativeLayout) LayoutXml.findViewById(R.id.layout2);
		Layout3 = (RelativeLayout) LayoutXml.findViewById(R.id.layout3);

		Layout1_choose = (RelativeLayout) LayoutXml
				.findViewById(R.id.layout1_choose);
		Layout2_choose = (RelativeLayout) LayoutXml
				.findViewById(R.id.layout2_choose);
		Layout3_choose = (RelativeLayout) LayoutXml
				.findViewById(R.id.layout3_choose);
		//设置主页面纹身图的样式

		// 手机屏幕宽和高
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		// 三个布撤防大层的大小
		LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Constant.GetHeight(220,
						screenHeight));
		// All six mode row containers, plain and chosen, share one params object with height
		// scaled from 220 through Constant.GetHeight.
		Layout1.setLayoutParams(pa);
		Layout1_choose.setLayoutParams(pa);
		Layout2.setLayoutParams(pa);
		Layout2_choose.setLayoutParams(pa);
		Layout3.setLayoutParams(pa);
		Layout3_choose.setLayoutParams(pa);

		// 左侧左边每个纹身图的大小
		RelativeLayout.LayoutParams paramAtHome = new RelativeLayout.LayoutParams(
				screenWidth / 2, LayoutParams.MATCH_PARENT);
		// 左边三个布局设置大小
		ArmLayout.setLayoutParams(paramAtHome);
		// Left-half blocks are screen width / 2 wide; on 720 px that is 360 px.
		DisArmLayout.setLayoutParams(paramAtHome);
		AtHomeLayout.setLayoutParams(paramAtHome);
		// 左边带选择的效果的布局设置大小
		ArmLayout1_choose.setLayoutParams(paramAtHome);
		DisArmLayout1_choose.setLayoutParams(paramAtHome);
		AtHomeLayout1_choose.setLayoutParams(paramAtHome);

		// The same half width, but pinned to the parent's right edge, so each row's two halves sit
		// side by side.
		RelativeLayout.LayoutParams paramAtHome1 = new RelativeLayout.LayoutParams(
				screenWidth / 2, LayoutParams.MATCH_PARENT);
		paramAtHome1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);// 右对齐

		ArmLayout1.setLayoutParams(paramAtHome1);
		DisArmLayout1.setLayoutParams(paramAtHome1);
		AtHomeLayout1.setLayoutParams(paramAtHome1);

		ArmLayout_choose.setLayoutParams(paramAtHome1);
		DisArmLayout_choose.setLayoutParams(paramAtHome1);
		AtHomeLayout_choose.setLayoutParams(paramAtHome1);

		// 右边三个图片的大小
		LayoutParams textlayoutlp3 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		AtHome.setLayoutParams(textlayoutlp3);
		AtHome_choose.setLayoutParams(textlayoutlp3);

		// 左边三个图片的大小
		LayoutParams textlayoutlp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		Arm.setLayoutParams(textlayoutlp);
		Arm_choose.setLayoutParams(textlayoutlp);

		LayoutParams textlayoutlp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		DisArm.setLayoutParams(textlayoutlp1);
		DisArm_choose.setLayoutParams(textlayoutlp1);
		// 左边三个布局的文本
		LinearLayout.LayoutParams linearLayoutTextParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// MainText3 is left out here because it also needs a top margin, and gets its own params
		// below.
		linearLayoutTextParams.leftMargin = Constant.GetWidth(94, screenWidth);
		MainText1.setLayoutParams(linearLayoutTextParams);
		MainText2.setLayoutParams(linearLayoutTextParams);
		MainText4.setLayoutParams(linearLayoutTextParams);

		MainText1_choose.setLayoutParams(linearLayoutTextParams);
		MainText2_choose.setLayoutParams(linearLayoutTextParams);
		MainText4_choose.setLayoutParams(linearLayoutTextParams);

		LinearLayout.LayoutParams linearLayoutTextParams1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearLayoutTextParams1.leftMargin = Constant
				.GetWidth(94, screenWidth);
		linearLayoutTextParams1.topMargin = Constant.GetHeight(16,
				screenHeight);
		MainText3.setLayoutParams(linearLayoutTextParams1);
		MainText3_choose.setLayoutParams(linearLayoutTextParams1);

		// One shared params object for all eight icons, plain and chosen, so a swapped pair lines
		// up exactly.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = Constant.GetWidth(94, screenWidth);
		params.topMargin = Constant.GetHeight(10, screenHeight);
		MainIcon1.setLayoutParams(params);
		MainIcon2.setLayoutParams(params);
		MainIcon3.setLayoutParams(params);
		MainIcon4.setLayoutParams(params);

		MainIcon1_choose.setLayoutParams(params);
		MainIcon2_choose.setLayoutParams(params);
		MainIcon3_choose.setLayoutParams(params);
		MainIcon4_choose.setLayoutParams(params);

		
		// The two action tiles each take half the width and a height scaled from 222.
		LinearLayout.LayoutParams pa3 = new LinearLayout.LayoutParams(
				screenWidth / 2, Constant.GetHeight(222, screenHeight));
		VoiceLayout.setLayoutParams(pa3);
		MonitorLayout.setLayoutParams(pa3);

		LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Voice.setLayoutParams(params5);

		LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Monitor.setLayoutParams(params6);

		
		// Shadow width is 0.6676389 of the screen width (720 px gives 481); the height expression
		// multiplies by 0 and so works out to 0 px.
		LinearLayout.LayoutParams linearShadow = new LinearLayout.LayoutParams(
				(int)(screenWidth * 0.66763890f  + 0.5f),(int)(screenHeight * 0 + 0.5f));
		Shadow1.setLayoutParams(linearShadow);
		
	}


	// 初始化第二页
	public void SecondLayout(View LayoutXml) {
		
		// Finds page two's rows and fills indices 0..4 and 11 of showTextView and Icons;
		// ThreeLayout fills indices 5..10, and both must run before SetListener and the TimerIsOK
		// block in onCreate use them.
		language = (ImageView) LayoutXml.findViewById(R.id.language);
		callandmessage = (ImageView) LayoutXml.findViewById(R.id.storeno);
		Rfidnum = (ImageView) LayoutXml.findViewById(R.id.reminder);
		DeleteRfid = (ImageView) LayoutXml.findViewById(R.id.deleterfid);
		onecard = (ImageView) LayoutXml.findViewById(R.id.onecard);
		nulllayout = (ImageView) LayoutXml.findViewById(R.id.nulllayout);
		
		showTextView[0] = (TextView) LayoutXml.findViewById(R.id.textlanguage);
		showTextView[1] = (TextView) LayoutXml.findViewById(R.id.textcallandmessage);
		showTextView[2] = (TextView) LayoutXml.findViewById(R.id.textreminder);
		showTextView[3] = (TextView) LayoutXml.findViewById(R.id.textrfid);
		showTextView[4] = (TextView) LayoutXml.findViewById(R.id.textonecard);
		showTextView[11] = (TextView) LayoutXml.findViewById(R.id.textTimer);
		
		Icons[0] = (ImageView) LayoutXml.findViewById(R.id.icon1);
		Icons[1] = (ImageView) LayoutXml.findViewById(R.id.icon2);
		Icons[2] = (ImageView) LayoutXml.findViewById(R.id.icon3);
		Icons[3] = (ImageView) LayoutXml.findViewById(R.id.icon4);
		Icons[4] = (ImageView) LayoutXml.findViewById(R.id.icon5);
		Icons[11] = (ImageView) LayoutXml.findViewById(R.id.icon56);
		
		Shadow2 = (ImageView) LayoutXml.findViewById(R.id.shadow2);
		
		//屏幕相关信息
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		// Stores the real density in the field; ThreeLayout and EnterNextUI read it afterwards, so
		// this method has to run before them.
		density = metrics.density;
		//设置整个布局的大小
		FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Constant.GetHeight(148,
						screenHeight));
		// Every row image gets the same height, scaled from 148, and is centred in its frame.
		pa.gravity = Gravity.CENTER;
		
		language.setLayoutParams(pa);
		callandmessage.setLayoutParams(pa);		
		DeleteRfid.setLayoutParams(pa);
		Rfidnum.setLayoutParams(pa);
		onecard.setLayoutParams(pa);
		nulllayout.setLayoutParams(pa);
		
		//设置图标的大小
		FrameLayout.LayoutParams textlayoutlp = new FrameLayout.LayoutParams(
				(int)(screenWidth * 0.054305553f + 0.5f), (int)(screenWidth * 0.054305553f + 0.5f));
		// Icons are square, 0.054305553 of the screen width: 720 px gives 39.1+0.5, so 39 px.
		textlayoutlp.gravity = Gravity.CENTER_VERTICAL;
		// Left margin is 20 at density 1.5 and grows in proportion: density 2.0 gives 2.0*20/1.5 =
		// 26.67, truncated to 26 px.
		textlayoutlp.leftMargin = (int) (density * 20 / 1.5);
		Icons[0].setLayoutParams(textlayoutlp);
		Icons[1].setLayoutParams(textlayoutlp);
		Icons[2].setLayoutParams(textlayoutlp);
		Icons[3].setLayoutParams(textlayoutlp);
		Icons[4].setLayoutParams(textlayoutlp);
		Icons[11].setLayoutParams(textlayoutlp);

		
		// Label width is 0.5079167 of the screen width (720 px gives 366). The left margin of
		// density*70/1.5 (93 px at density 2.0) places the text past the icon.
		FrameLayout.LayoutParams textlayoutlp1 = new FrameLayout.LayoutParams(
				(int)(screenWidth * 0.5079167f + 0.5f), LayoutParams.WRAP_CONTENT);
		textlayoutlp1.gravity = Gravity.CENTER_VERTICAL
				| Gravity.LEFT;
		textlayoutlp1.leftMargin = (int) (density * 70 / 1.5);
		
		showTextView[0].setLayoutParams(textlayoutlp1);
		showTextView[1].setLayoutParams(textlayoutlp1);
		showTextView[2].setLayoutParams(textlayoutlp1);
		showTextView[3].setLayoutParams(textlayoutlp1);
		showTextView[4].setLayoutParams(textlayoutlp1);
		showTextView[11].setLayoutParams(textlayoutlp1);


		// Width is about 0.805 of the screen width; the height works out to 0 px, as on page one.
		LinearLayout.LayoutParams linearShadow = new LinearLayout.LayoutParams(
				(int)(screenWidth * 0.8049999999999998 + 0.5),(int)(screenHeight * 0 + 0.5f));
		Shadow2.setLayoutParams(linearShadow);
	    
	}

	// 初始化第三页
	public void ThreeLayout(View LayoutXml) {
	
		// Builds page three with the same sizing rules as page two, using the density that
		// SecondLayout stored, and then wires every listener in the activity via SetListener.
		changezone = (ImageView) LayoutXml.findViewById(R.id.changezonename);
		username = (ImageView) LayoutXml.findViewById(R.id.username);
		delay = (ImageView) LayoutXml.findViewById(R.id.delaytime);
		volandtime = (ImageView) LayoutXml.findViewById(R.id.volandtime);
		password = (ImageView) LayoutXml.findViewById(R.id.password);
		alonedelay = (ImageView) LayoutXml.findViewById(R.id.alonedelay);

		showTextView[5] = (TextView) LayoutXml.findViewById(R.id.textchangezonename);
		showTextView[6] = (TextView) LayoutXml.findViewById(R.id.textusername);
		showTextView[7] = (TextView) LayoutXml.findViewById(R.id.textdelaytime);
		showTextView[8] = (TextView) LayoutXml.findViewById(R.id.textvolandtime);
		showTextView[9] = (TextView) LayoutXml.findViewById(R.id.textpassword);
		showTextView[10] = (TextView) LayoutXml.findViewById(R.id.textalonedelay);
		
		Icons[5] = (ImageView) LayoutXml.findViewById(R.id.icon6);
		Icons[6] = (ImageView) LayoutXml.findViewById(R.id.icon7);
		Icons[7] = (ImageView) LayoutXml.findViewById(R.id.icon8);
		Icons[8] = (ImageView) LayoutXml.findViewById(R.id.icon9);
		Icons[9] = (ImageView) LayoutXml.findViewById(R.id.icon10);
		Icons[10] = (ImageView) LayoutXml.findViewById(R.id.icon11);
		
		Shadow3 = (ImageView) LayoutXml.findViewById(R.id.shadow3);
		
		//屏幕相关信息
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		//设置整个布局的大小
		FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Constant.GetHeight(148,
						screenHeight));
		pa.gravity = Gravity.CENTER;

		changezone.setLayoutParams(pa);
		username.setLayoutParams(pa);
		delay.setLayoutParams(pa);
		volandtime.setLayoutParams(pa);
		password.setLayoutParams(pa);
		alonedelay.setLayoutParams(pa);
		
		//设置图标的大小
		FrameLayout.LayoutParams textlayoutlp = new FrameLayout.LayoutParams(
				(int)(screenWidth * 0.054305553f + 0.5f), (int)(screenWidth * 0.054305553f + 0.5f));
		textlayoutlp.gravity = Gravity.CENTER_VERTICAL;
		// Uses the density field, so on this call path it is the real density, not the 1.5
		// fallback.
		textlayoutlp.leftMargin = (int) (density * 20 / 1.5);
		Icons[5].setLayoutParams(textlayoutlp);
		Icons[6].setLayoutParams(textlayoutlp);
		Icons[7].setLayoutParams(textlayoutlp);
		Icons[8].setLayoutParams(textlayoutlp);
		Icons[9].setLayoutParams(textlayoutlp);
		Icons[10].setLayoutParams(textlayoutlp);
		
		
		FrameLayout.LayoutParams textlayoutlp1 = new FrameLayout.LayoutParams(
				(int)(screenWidth * 0.5079167f + 0.5f), LayoutParams.WRAP_CONTENT);
		textlayoutlp1.gravity = Gravity.CENTER_VERTICAL
				| Gravity.LEFT;
		textlayoutlp1.leftMargin = (int) (density * 70 / 1.5);
		
		showTextView[5].setLayoutParams(textlayoutlp1);
		showTextView[6].setLayoutParams(textlayoutlp1);
		showTextView[7].setLayoutParams(textlayoutlp1);
		showTextView[8].setLayoutParams(textlayoutlp1);
		showTextView[9].setLayoutParams(textlayoutlp1);
		showTextView[10].setLayoutParams(textlayoutlp1);
		
		
		LinearLayout.LayoutParams linearShadow = new LinearLayout.LayoutParams(
				(int)(screenWidth * 0.80499995f + 0.5f),(int)(screenHeight * 0 + 0.5f));
		// SetListener is called right after this line, because by then all three pages and the top
		// buttons have been found.
		Shadow3.setLayoutParams(linearShadow);
		
		// 设置监听
		SetListener();

	}

	// 以下为全部按键的监听事件
	public void SetListener() {

		// Both the plain and the chosen view of each mode row get the same listener, so tapping an
		// already selected row sends its value again. Row 1 sends "1", row 2 "2" and row 3 "0",
		// matching ShowMenu.
		ArmDisarnAction(Layout1, Layout1_choose, Layout1, Layout2_choose,
				Layout2, Layout3_choose, Layout3,"1");
		ArmDisarnAction(Layout1_choose, Layout1_choose, Layout1,
				Layout2_choose, Layout2, Layout3_choose, Layout3,"1");
		ArmDisarnAction(Layout2, Layout2_choose, Layout2, Layout1_choose,
				Layout1, Layout3_choose, Layout3,"2");
		ArmDisarnAction(Layout2_choose, Layout2_choose, Layout2, Layout1_choose,
				Layout1, Layout3_choose, Layout3,"2");
		ArmDisarnAction(Layout3, Layout3_choose, Layout3, Layout2_choose,
				Layout2, Layout1_choose, Layout1,"0");
		ArmDisarnAction(Layout3_choose, Layout3_choose, Layout3, Layout2_choose,
				Layout2, Layout1_choose, Layout1,"0");

		// Highlights on press and restores on release. The listener returns true for every event,
		// so it keeps receiving the rest of the gesture after ACTION_DOWN.
		VoiceLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_CANCEL shares the restore code with ACTION_UP; the check inside stops the
				// send for a cancel.
				switch (event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					TextVoice.setTextColor(getResources().getColor(
							R.color.sliptextcolor));
					VoiceLayout.setBackgroundResource(R.color.white);
					Voice.setImageResource(R.drawable.icon_memo);
					// A swipe that the pager takes over only lets the row go; nothing is sent.
					if (event.getAction() == MotionEvent.ACTION_CANCEL)
						break;
					// Uses the phonenumber cached in onCreate and opens the SMS composer with body
					// "4"; the user still has to send it.
					Uri smsToUri = Uri.parse("smsto:"+ phonenumber);
    				Intent intent = new Intent(Intent.ACTION_SENDTO,smsToUri);
    				intent.putExtra("sms_body", "4");
    				startActivity(intent);
					break;
				case MotionEvent.ACTION_DOWN:
					TextVoice.setTextColor(getResources().getColor(
							R.color.whitecolor));
					VoiceLayout.setBackgroundResource(R.color.textcolor);
					Voice.setImageResource(R.drawable.icon_memo_choose);
					break;
				case MotionEvent.ACTION_MOVE:
					
					break;
				// 多指抬起按抬起处理
				case MotionEvent.ACTION_POINTER_UP:
					// Rewrites the event as ACTION_UP and dispatches it to this view again, so
					// this listener runs a second time and takes the restore-and-send path.
					event.setAction(MotionEvent.ACTION_UP);
					v.dispatchTouchEvent(event);
					break;
				}
				// Consuming every event keeps the parent from treating the touch as a click on the
				// tile.
				return true;
			}
		});

		// Same gesture handling as the voice tile, with its own icons and SMS body "3".
		MonitorLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					TextMonitor.setTextColor(getResources().getColor(
							R.color.sliptextcolor));
					MonitorLayout.setBackgroundResource(R.color.white);
					Monitor.setImageResource(R.drawable.icon_talk);
					// A swipe that the pager takes over only lets the row go; nothing is sent.
					if (event.getAction() == MotionEvent.ACTION_CANCEL)
						break;
					// The cached phonenumber is used here too, not re-read from the database.
					Uri smsToUri1 = Uri.parse("smsto:"+ phonenumber);
    				Intent intent = new Intent(Intent.ACTION_SENDTO,smsToUri1);
    				intent.putExtra("sms_body", "3");
    				startActivity(intent);
					break;
				case MotionEvent.ACTION_DOWN:
					TextMonitor.setTextColor(getResources().getColor(
							R.color.whitecolor));
					MonitorLayout.setBackgroundResource(R.color.textcolor);
					Monitor.setImageResource(R.drawable.icon_talk_choose);
					break;
				case MotionEvent.ACTION_POINTER_UP:
					event.setAction(MotionEvent.ACTION_UP);
					v.dispatchTouchEvent(event);
					break;
				}
				return true;
			}
		});

		// 以上为全部按键监听事件
		EnterNextUI(language, Language.class);
		// Each of these rows, together with the language row on the line above, opens its own
		// screen and closes this one when released; EnterNextUI decides which rows pass extras or
		// set Constants.Padding.
		EnterNextUI(callandmessage, StoreNumber.class);
		EnterNextUI(Rfidnum, RFID.class);
		EnterNextUI(onecard,OneCard.class);
		EnterNextUI(changezone, Zone.class);
		EnterNextUI(username, UserName.class);
		EnterNextUI(delay, Delay.class);
		EnterNextUI(volandtime, VolAndTime.class);
		EnterNextUI(password, Password.class);
		EnterNextUI(alonedelay, AloneDelay.class);
		EnterNextUI(nulllayout, TimerArmDisarm.class);
		
		// 消除RFID卡
		DeleteRfid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete row uses a plain click listener instead of EnterNextUI, so it only
				// shows the confirmation dialog and never closes this screen.
				DeleteRFID();
			}
		});

		// 返回键监听
		Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same action as the hardware back key in onKeyDown.
				Intent intent =new Intent(MainMemu.this, ShowEdit.class);
                startActivity(intent);
                finish();
			}
		});
		
		SearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refreshes the cached phonenumber before sending "00", so later mode and tile
				// taps also use the new number.
				phonenumber = bhelp.STATUE("host_number", EscapeQuotes(filename()));
				Uri smsToUri1 = Uri.parse("smsto:"+ phonenumber);
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO,smsToUri1);
				sendIntent.putExtra("sms_body", "00");
				startActivity(sendIntent);
			}
		});

		SettingQuery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens IP116TypeActivity on top of this screen without finishing it.
				Intent intent = new Intent(MainMemu.this,IP116TypeActivity.class);
				startActivity(intent);
			}
		});
		
		settinge5wifi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // Opens WelcomeActivity on top, leaving this screen on the back stack.
			    Intent intent = new Intent(MainMemu.this, WelcomeActivity.class);
			    startActivity(intent);	
			}
		});

	}

	// 消息处理，收到消息时显示对话框
	class MessageHandler extends Handler {

		/**
		 * Bound to the looper passed in; onCreate passes the current thread's looper.
		 */
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// Only what == 1 opens the dialog; any other message is ignored.
			if (msg.what == 1) {
				Dialog();
			}
		}
	}

	// 布撤防的代码
	public void ArmDisarnAction(RelativeLayout RelativeLayout,
			final RelativeLayout Layout_Choose,
			final RelativeLayout Layout_Choose1,
			final RelativeLayout Layout_Choose2,
			final RelativeLayout Layout_Choose3,
			final RelativeLayout Layout_Choose4,
			final RelativeLayout Layout_Choose5,final String SendText) {

		// The first argument only receives the listener. On click: Layout_Choose shows and
		// Layout_Choose1 (its plain twin) hides, and for each of the other two rows the chosen
		// view (Choose2, Choose4) hides and the plain view (Choose3, Choose5) shows.
		RelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The value is stored before the composer opens, so ShowMenu restores this row
				// next time even if the SMS is never sent.
				bhelp.UPDATE(Constants.ARM,SendText, EscapeQuotes(filename()));
				Layout_Choose.setVisibility(View.VISIBLE);
				Layout_Choose1.setVisibility(View.GONE);
				Layout_Choose2.setVisibility(View.GONE);
				Layout_Choose3.setVisibility(View.VISIBLE);
				Layout_Choose4.setVisibility(View.GONE);
				Layout_Choose5.setVisibility(View.VISIBLE);
				// Opens the composer with SendText as the body to the cached number.
				Uri smsToUri1 = Uri.parse("smsto:"+ phonenumber);
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO,smsToUri1);
				sendIntent.putExtra("sms_body", SendText);
				startActivity(sendIntent);
			}
		});
	}

	// 以下为所有的页面的跳转控制

	public void EnterNextUI(final ImageView Layout, final Class<?> activity) {
		// Press-highlight plus navigate-on-release for a row image. The listener returns true for
		// every event, so the row gets the whole gesture, and a cancel restores the colour without
		// navigating.
		Layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Every branch of this check sets the same pressed colour, so the result does
					// not depend on which row it is.
					if (Layout == language || Layout == changezone ) {
						Layout.setBackgroundResource(R.color.textcolor);
					} else {
						if(Layout == alonedelay || Layout == nulllayout){
							Layout.setBackgroundResource(R.color.textcolor);
						}else{
							Layout.setBackgroundResource(R.color.textcolor);
						}		
					}
					
					// Sets the static Constants.Padding on press: 10 for volandtime and
					// nulllayout, and 100*density for delay and alonedelay (200 at density 2.0).
					// Other rows leave the previous value in place.
					if (Layout.equals(volandtime) || Layout.equals(nulllayout)) {
						Constants.Padding = 10;
					} else if(Layout.equals(delay) || Layout.equals(alonedelay)){
						Constants.Padding = (int) (100 * density);
					}
					break;
					
				case MotionEvent.ACTION_CANCEL:
					if (Layout == language || Layout == changezone) {
						Layout.setBackgroundResource(R.color.white);
					} else {
						if(Layout == alonedelay || Layout == nulllayout){
							Layout.setBackgroundResource(R.color.white);
						}else{
							Layout.setBackgroundResource(R.color.white);
						}		
					}
					break;
				case MotionEvent.ACTION_UP:
					// Built from the class passed to EnterNextUI, so each row opens its own
					// screen.
					Intent intent = new Intent(MainMemu.this, activity);
					// Only the language and zone-name rows refresh the lists through LoadMessage
					// and pass the ten-entry finalarray as the "array" extra.
					if (Layout == language || Layout == changezone ) {
						LoadMessage();
						intent.putExtra("array", finalarray);
						Layout.setBackgroundResource(R.color.white);
					} else {
						if(Layout == alonedelay || Layout == nulllayout){
							Layout.setBackgroundResource(R.color.white);
						}else{
							Layout.setBackgroundResource(R.color.white);
						}				
					}
					// A failed start is only printed; finish() below still runs, so this screen
					// closes either way.
					try {
						startActivity(intent);
					} catch (Exception e) {

						e.printStackTrace();
					}
					// Closing here means returning needs the next screen to start this activity
					// again, and onCreate then restores the page from "item".
					finish();
					break;
				case MotionEvent.ACTION_MOVE:
				
					break;
				// 多指抬起按抬起处理
				case MotionEvent.ACTION_POINTER_UP:
					// Rewrites the event as ACTION_UP and dispatches it to this view again, so
					// this listener runs a second time and takes the navigation path.
					event.setAction(MotionEvent.ACTION_UP);
					v.dispatchTouchEvent(event);
					break;
				}
				return true;
			}
		});

	}

	// 以下为程序自带的对话框
	public void Dialog() {
		// The root passed in is looked up in the activity's current content, and findViewById
		// returns null when no such view exists there.
		View aView = getLayoutInflater().inflate(R.layout.dialog_1,
				(ViewGroup) findViewById(R.id.dialog_1));
		new AlertDialog.Builder(this)
				.setView(aView)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();

		// The text is set after show() on the same inflated view, so the open dialog still
		// displays it.
		TextView questionView = (TextView) aView.findViewById(R.id.diaview);
		questionView.setText(ReciverMessage);
        
	}
	
	public void LoadMessage(){
		// Reads the stored language code; GetLocalLanguage writes one on first start when none is
		// stored.
		String locallanguage = bhelp.STATUE("language", EscapeQuotes(filename()));
		// Each matching code copies its Constants table into array index by index. A code with no
		// table leaves array holding whatever it held before.
		if(locallanguage.equals("86")){
			for(int i=0; i< Constants.arraych.length ; i++){
				array[i] = Constants.arraych[i];
			}
		}
		if(locallanguage.equals("1")){
			for(int i=0; i< Constants.arrayen.length ; i++){
				array[i] = Constants.arrayen[i];
			}
		}
		if(locallanguage.equals("7")){
			for(int i=0; i< Constants.arrayru.length ; i++){
				array[i] = Constants.arrayru[i];
			}
		}		
		if(locallanguage.equals("33")){
			for(int i=0; i< Constants.arrayfr.length ; i++){
				array[i] = Constants.arrayfr[i];
			}
		}
		if(locallanguage.equals("49")){
			for(int i=0; i< Constants.arrayde.length ; i++){
				array[i] = Constants.arrayde[i];
			}
		}
		if(locallanguage.equals("31")){
			for(int i=0; i< Constants.arraynl.length ; i++){
				array[i] = Constants.arraynl[i];
			}
		}
		if(locallanguage.equals("39")){
			for(int i=0; i< Constants.arrayit.length ; i++){
				array[i] = Constants.arrayit[i];
			}
		}
		if(locallanguage.equals("34")){
			for(int i=0; i< Constants.arrayes.length ; i++){
				array[i] = Constants.arrayes[i];
			}
		}
		if(locallanguage.equals("55")){
			for(int i=0; i< Constants.arraypt.length ; i++){
				array[i] = Constants.arraypt[i];
			}
		}
		if(locallanguage.equals("66")){
			for(int i=0; i< Constants.arrayth.length ; i++){
				array[i] = Constants.arrayth[i];
			}
		}
		// Codes such as "351" and "98" are matched here although GetLocalLanguage never writes
		// them.
		if(locallanguage.equals("351")){
			for(int i=0; i< Constants.arrayptpt.length ; i++){
				array[i] = Constants.arrayptpt[i];
			}
		}
		if(locallanguage.equals("30")){
			for(int i=0; i< Constants.arrayptgr.length ; i++){
				array[i] = Constants.arrayptgr[i];
			}
		}
		if(locallanguage.equals("45")){
			for(int i=0; i< Constants.arrayda.length ; i++){
				array[i] = Constants.arrayda[i];
			}
		}
		if(locallanguage.equals("46")){
			for(int i=0; i< Constants.arrayptsw.length ; i++){
				array[i] = Constants.arrayptsw[i];
			}
		}
		if(locallanguage.equals("47")){
			for(int i=0; i< Constants.arrayptno.length ; i++){
				array[i] = Constants.arrayptno[i];
			}
		}
		if(locallanguage.equals("358")){
			for(int i=0; i< Constants.arrayptfi.length ; i++){
				array[i] = Constants.arrayptfi[i];
			}
		}
		if(locallanguage.equals("48")){
			for(int i=0; i< Constants.arraypl.length ; i++){
				array[i] = Constants.arraypl[i];
			}
		}
		if(locallanguage.equals("421")){
			for(int i=0; i< Constants.arraysk.length ; i++){
				array[i] = Constants.arraysk[i];
			}
		}
		if(locallanguage.equals("359")){
			for(int i=0; i< Constants.arraybg.length ; i++){
				array[i] = Constants.arraybg[i];
			}
		}
		if(locallanguage.equals("36")){
			for(int i=0; i< Constants.arrayhu.length ; i++){
				array[i] = Constants.arrayhu[i];
			}
		}
		if(locallanguage.equals("420")){
			for(int i=0; i< Constants.arraycs.length ; i++){
				array[i] = Constants.arraycs[i];
			}
		}
		if(locallanguage.equals("98")){
			for(int i=0; i< Constants.arrayfa.length ; i++){
				array[i] = Constants.arrayfa[i];
			}
		}
		
		// If any of the nine stored zone names is non-null and non-empty, all nine stored values
		// are used, empty ones included; otherwise the language defaults are used.
		if(bhelp.STATUE(Constants.ZONE1, EscapeQuotes(filename())) != null && !bhelp.STATUE(Constants.ZONE1, EscapeQuotes(filename())).equals("") 
				|| bhelp.STATUE(Constants.ZONE2, EscapeQuotes(filename())) != null && !bhelp.STATUE(Constants.ZONE2, EscapeQuotes(filename())).equals("") 
				|| bhelp.STATUE(Constants.ZONE3, EscapeQuotes(filename())) != null && !bhelp.STATUE(Constants.ZONE3, EscapeQuotes(filename())).equals("") 
				|| bhelp.STATUE(Constants.ZONE4, EscapeQuotes(filename())) != null && !bhelp.STATUE(Constants.ZONE4, EscapeQuotes(filename())).equals("") 
				|| bhelp.STATUE(Constants.ZONE5, EscapeQuotes(filename())) != null && !bhelp.STATUE(Constants.ZONE5, EscapeQuotes(filename())).equals("") 
				|| bhelp.STATUE(Constants.ZONE6, EscapeQuotes(filename())) != null && !bhelp.STATUE(Constants.ZONE6, EscapeQuotes(filename())).equals("") 
				|| bhelp.STATUE(Constants.ZONE7, EscapeQuotes(filename())) != null && !bhelp.STATUE(Constants.ZONE7, EscapeQuotes(filename())).equals("") 
				|| bhelp.STATUE(Constants.ZONE8, EscapeQuotes(filename())) != null && !bhelp.STATUE(Constants.ZONE8, EscapeQuotes(filename())).equals("") 
				|| bhelp.STATUE(Constants.ZONE9, EscapeQuotes(filename())) != null && !bhelp.STATUE(Constants.ZONE9, EscapeQuotes(filename())).equals("")){	
				// Slots 0..8 take the stored values as returned, nulls included, while slot 9
				// keeps its previous content. For example, if only ZONE3 holds a name, slot 2 gets
				// that name and the other eight get whatever STATUE returns.
				finalarray[0] = bhelp.STATUE(Constants.ZONE1, EscapeQuotes(filename()));
				finalarray[1] = bhelp.STATUE(Constants.ZONE2, EscapeQuotes(filename()));		
				finalarray[2] = bhelp.STATUE(Constants.ZONE3, EscapeQuotes(filename()));
				finalarray[3] = bhelp.STATUE(Constants.ZONE4, EscapeQuotes(filename()));
				finalarray[4] = bhelp.STATUE(Constants.ZONE5, EscapeQuotes(filename()));
				finalarray[5] = bhelp.STATUE(Constants.ZONE6, EscapeQuotes(filename()));
				finalarray[6] = bhelp.STATUE(Constants.ZONE7, EscapeQuotes(filename()));	
				finalarray[7] = bhelp.STATUE(Constants.ZONE8, EscapeQuotes(filename()));
				finalarray[8] = bhelp.STATUE(Constants.ZONE9, EscapeQuotes(filename()));
				}else{
					// Copies all ten default entries, overwriting any zone names left from an
					// earlier call.
					for(int i = 0 ;i < array.length ; i++){
						finalarray[i] = array[i];
					}
				}
	}
}
