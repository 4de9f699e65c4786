/*
 * Runs the screen for sharing this account's devices with another user by email, or for editing
 * what is already shared with one user. The target email comes from mApp.SHARE_USER: an empty
 * value gives add mode (email and name form, OK button), anything else gives edit mode (alias
 * field, remove button). In add mode the ticked devices are collected, sendUserActivation checks
 * the email, and then either sendAddShareDevice calls addDevice per device or showBuildEmail
 * offers an invite through psbUserInvite. In edit mode each checkbox tap calls addDevice or
 * delDevice at once. A successful addDevice posts ViewUpdateShareDevice on the event bus, which
 * this fragment receives to refresh its rows.
 */
package com.selnevik.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.ip116.Meltazo;
import com.meltazo.ip116.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.AMShareDevice;
import com.selnevik.SystemUtility;
import com.selnevik.custom.rounded.RoundedImageView;
import com.selnevik.database.Account;
import com.selnevik.event.EventMessage;
import com.selnevik.event.ViewUpdateShareDevice;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendFragment extends SelnevikBaseFragment implements  OnClickListener{
	private ImageButton  actionOk;
	private EditText email_ed,name_ed;//emial,name
	private ImageButton name_clase,email_clase;//名字,emial清除
	private  ListView shares_listView;//所有遠端控制器內容
	private  myAdapter myAdapter_2;
	private LinearLayout access_icon_name_ly,add_access_ly;//增加与编辑
	/**
	 * The dialog currently shown. showBuild, showBuildEmail, showBuildCheckEmail and showBuild2
	 * dismiss the previous one before creating a new one, so they replace each other on screen.
	 */
	private Dialog build;
	/**
	 * Replaced in onResume by the account manager's list, so the initial empty list only matters
	 * before the first resume.
	 */
	private  ArrayList<Account> accountsList=new ArrayList<Account>(); 
	/**
	 * Rows of the device list: accounts whose getAuth() is 0. This list is rebuilt on every
	 * onResume, and myAdapter reads it directly.
	 */
	private  ArrayList<Account> MyList=new ArrayList<Account>(); 
	/**
	 * In add mode, holds the accounts whose row is ticked. The OK handler requires it to be
	 * non-empty, and sendAddShareDevice sends one addDevice request per entry.
	 */
	private  ArrayList<Account> MySharesList=new ArrayList<Account>(); //设置分享的相机
	/**
	 * Device IDs currently shared with user in edit mode. updateAccessList rebuilds it from
	 * lShareDevices, the adapter shows these rows as checked, and onBack and the remove dialog
	 * iterate over it.
	 */
	private  List<String> userList=new ArrayList<String>();
	/**
	 * Shared-device map from mApp.getSareList(), keyed by user email. Edit-mode checkbox toggles
	 * put the modified list back under user.
	 */
	private  Map<String, List<AMShareDevice>> myShareList;
	/**
	 * Set in onResume to myShareList.get(user), so it can be null when user has no entry.
	 * updateAccessList checks for that case.
	 */
	private  List<AMShareDevice> lShareDevices=new ArrayList<AMShareDevice>();
	
	/**
	 * These dialog views belong to the most recent showBuild dialog. addDevice's success handler
	 * updates them only when they are non-null.
	 */
	private TextView  buildtitle,share_user_tv;
	private Button  buildButton,cancelButton,remove_user_btn;
	private ProgressBar  buildProgessBer;
	private FragmentManager ftm;
	private 	View 	view;
	/**
	 * Target user email. The empty string selects add mode in initActionTitle, onResume, the
	 * checkbox handler, the remove dialog and onBack.
	 */
	private  String user;
	/**
	 * Set by the OK click and read later by the invite button in showBuildEmail, so the invite
	 * uses the values that passed validation.
	 */
	private String email;
	private String shareName;
	private View  buildProgessBer_conn;
	private RoundedImageView userIcon;
	private EditText userName_ed;

	private static final Log LOG = Log.getLog();	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers before anything else so that ViewUpdateShareDevice posts reach onEvent. It is
		// matched by the unregister call in onDestroy.
		EventBusFactory.getInstance().register(this);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.selnevik_frag_addfriend, null);
		ftm=getActivity().getSupportFragmentManager();
		// initActionTitle calls user.equals, so user must be assigned before the title bar is set
		// up.
		user=mApp.SHARE_USER;
		initActionTitle();
		initView();
		
		return view;
	}
	
	
	
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Empty target means add mode: the email/name form is shown and the identity block and
		// remove button are hidden.
		if(user==null||"".equals(user)){
			access_icon_name_ly.setVisibility(View.GONE);
			add_access_ly.setVisibility(View.VISIBLE);
			remove_user_btn.setVisibility(View.GONE);
		} 
		MyList.clear();
		// Only accounts with auth 0 are listed. For example, accounts with auth values 0, 1, 0
		// give two rows.
		accountsList=mApp.AccountManager.getAccountList();
		for (int i = 0; i < accountsList.size(); i++) {
			if(accountsList.get(i).getAuth()==0){
				MyList.add(accountsList.get(i));
			}
		}
		
		myShareList=mApp.getSareList();
		// This is the map's own list object, so the checkbox handler's add and remove calls also
		// change the map entry.
		lShareDevices=myShareList.get(user);
		
		// The adapter is only created when there is at least one row. Otherwise myAdapter_2 stays
		// null, and updateAccessList tolerates that.
		if (MyList != null && MyList.size() != 0) {
			myAdapter_2 = new myAdapter();
			shares_listView.setAdapter(myAdapter_2);
			if (shares_listView != null) {
				// Sets the list height to the sum of all row heights, so every row is laid out at
				// its full size.
				setListViewHeightBasedOnChildren(shares_listView);
			}
		}
		
		
		if(!"".equals(user)&& user.length() != 0){
			remove_user_btn.setVisibility(View.VISIBLE);
			access_icon_name_ly.setVisibility(View.VISIBLE);
			add_access_ly.setVisibility(View.GONE);
			// The alias field is made multi-line, top-aligned and wrapping instead of scrolling
			// horizontally.
			userName_ed.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			userName_ed.setGravity(Gravity.TOP);
			userName_ed.setText(user);
			share_user_tv.setText(user);;
			userName_ed.setSingleLine(false);   
			userName_ed.setHorizontallyScrolling(false);   
			
			// The last non-empty share alias among the shared devices replaces the email in the
			// field. For example, aliases "" and "Bob" leave "Bob" shown.
			for (int i = 0; i < lShareDevices.size(); i++) {
				String alias=lShareDevices.get(i).getShareAlias();
				if(alias!=null&&alias.length()!=0){
					userName_ed.setText(alias);
				}
			}
			
			// Fills userList so that rows already shared with user appear checked.
			updateAccessList();
		}
	}
	
	// 更新分享设置列表中状态
	public void onEvent(ViewUpdateShareDevice message) {
		// Posted by addDevice on success, this refreshes userList and the rows.
		updateAccessList();
	}

	
	
	
	/**
	 * Rebuilds userList from the device IDs in lShareDevices and then redraws the rows. When
	 * lShareDevices is null or empty, userList is left as it is and only the adapter is refreshed.
	 */
	private void updateAccessList() {
		if (lShareDevices != null && lShareDevices.size() != 0) {
				userList.clear();
				for (int i = 0; i < lShareDevices.size(); i++) {
					String did=lShareDevices.get(i).getDeviceId();
					userList.add(did);
				}
				if(myAdapter_2!=null){
					myAdapter_2.notifyDataSetChanged();
				}
		} else {
					if(myAdapter_2!=null){
						myAdapter_2.notifyDataSetChanged();
					}
		}
	}
	
	
	//初始控件的方法
	private void initView() {
		// Starts each new view with no device selected.
		MySharesList.clear();
		shares_listView= (ListView) view.findViewById(R.id.selnevik_shares_listView);
		email_clase=(ImageButton)view.findViewById(R.id.Account_close_Btn);
		email_ed=(EditText)view.findViewById(R.id.add_account_et);
		name_clase=(ImageButton)view.findViewById(R.id.Account__nameclose_Btn);
		name_ed=(EditText)view.findViewById(R.id.add_account_name_et);
		
		// Both clear buttons start hidden; the text watchers below show them only while their
		// field holds text.
		email_clase.setOnClickListener(this);
		email_clase.setVisibility(View.GONE);
		name_clase.setOnClickListener(this);
		name_clase.setVisibility(View.GONE);
		
		add_access_ly=(LinearLayout)view.findViewById(R.id.add_friend);
		share_user_tv=(TextView)view.findViewById(R.id.share_user_tv);
		access_icon_name_ly=(LinearLayout)view.findViewById(R.id.access_icon_name_ly);
		userIcon=(RoundedImageView)view.findViewById(R.id.profile_image);
		userName_ed=(EditText)view.findViewById(R.id.user_name);
		remove_user_btn=(Button)view.findViewById(R.id.remove_user);
		remove_user_btn.setOnClickListener(this);
		
		
		
		email_ed.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is shown as soon as the email field has at least one character,
				// and hidden when it is emptied.
				if(email_ed.getText().toString().length()>0){
					email_clase.setVisibility(View.VISIBLE);
				}else{
					email_clase.setVisibility(View.GONE);
				}
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		name_ed.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(name_ed.getText().toString().length()>0){
					name_clase.setVisibility(View.VISIBLE);
				}else{
					name_clase.setVisibility(View.GONE);
				}
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
		
		// Both hints are restyled to 17 dip (AbsoluteSizeSpan with dip set to true) and given the
		// share hint colour.
		CharSequence cs = name_ed.getHint();
		CharSequence cs1 = email_ed.getHint();
		SpannableString ss = new SpannableString(cs);
		SpannableString ss1 = new SpannableString(cs1);
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(17, true);
		ss.setSpan(ass, 0, ss.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss1.setSpan(ass, 0, ss1.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		name_ed.setHintTextColor(getResources().getColor(R.color.share_hiti));
		name_ed.setHint(new SpannedString(ss));
		
		email_ed.setHintTextColor(getResources().getColor(R.color.share_hiti));
		email_ed.setHint(new SpannedString(ss1));
	}



	// 初始化标题栏
		private void initActionTitle() {
			setActionTitle();
			// The title bar views belong to the activity, not to this fragment's layout, so they
			// are looked up through getActivity().
			ImageButton backOrSearch = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
			backOrSearch.setImageResource(R.drawable.ip116s_ic_back);
			backOrSearch.setVisibility(View.VISIBLE);
			backOrSearch.setOnClickListener(this);
			backOrSearch.setColorFilter(getResources().getColor(R.color.white));
			
			  actionOk= (ImageButton) getActivity().findViewById(R.id.ip116s_title_right_imgb);
			actionOk.setVisibility(View.VISIBLE);
			TextView actionText = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
			actionText.setVisibility(View.VISIBLE);
			// Add mode shows the OK button wired to onClick and a close icon. Edit mode hides OK,
			// because there changes are sent per checkbox tap and the alias is saved in onBack.
			if(user.equals("")||user.length()==0){
				actionOk.setVisibility(View.VISIBLE);
				actionOk.setImageResource(R.drawable.selnevik_ic_ok);
				actionOk.setOnClickListener(this);
				actionOk.setColorFilter(getResources().getColor(R.color.white));
				
				backOrSearch.setImageResource(R.drawable.aw1c_close);
				actionText.setText(R.string.selnevik_left_share_add_friend);
			}else{
				actionOk.setVisibility(View.GONE);
				backOrSearch.setImageResource(R.drawable.ip116s_ic_back);
				actionText.setText(R.string.selnevik_left_share_friend);
			}
		}
		
		
		// 一直转圈的提示框
		private void showBuild() {
			if(build!=null){
				build.dismiss();
			}
			// Spinner dialog used while requests run. Touching outside does not close it; only the
			// cancel button does.
			build = new Dialog(getActivity(), R.style.dialog);
			build.show();
			Window win = build.getWindow();
			win.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			win.setContentView(R.layout.selnevik_wifi_dialog_connecting);
			build.setCanceledOnTouchOutside(false);
			buildtitle=(TextView)build.findViewById(R.id.login_wifi_others);
			buildProgessBer=(ProgressBar)build.findViewById(R.id.step3_progressBar);
			buildProgessBer_conn=(ProgressBar)build.findViewById(R.id.progressBar_conn);
			buildProgessBer.setVisibility(View.VISIBLE);
			buildProgessBer_conn.setVisibility(View.GONE);
			buildButton=(Button)build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
			buildButton.setVisibility(View.GONE);
			cancelButton=(Button)build.findViewById(R.id.wifi_slow_dialog_cancel_1);
			cancelButton.setVisibility(View.VISIBLE);
			// Cancel closes the dialog and also pops the back stack, leaving this screen.
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					build.dismiss();
					ftm.popBackStack();
				}
			});
		
		}
		
		// 询问是否发送邀请的提示框
		private void showBuildEmail() {
			if(build!=null){
				build.dismiss();
			}
			build = new Dialog(getActivity(), R.style.dialog);
			build.show();
			Window win = build.getWindow();
			win.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// Confirmation dialog offering to send an invite to an email with no activated
			// account.
			win.setContentView(R.layout.selnevik_myshare_dialog);
			build.setCanceledOnTouchOutside(false);
			((Button)build.findViewById(R.id.wifi_slow_dialog_cancel_1)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					build.dismiss();
				}
			});
			
			((Button)build.findViewById(R.id.wifi_slow_dialog_ok_1)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Sends the invite and swaps this dialog for the spinner. psbUserInvite later
					// replaces the spinner with the sent notice, or dismisses it on failure.
					psbUserInvite(email, shareName);
					showBuild();
				}
			});
		
		}
		
		// 邀请已发送的提示框
		private void showBuildCheckEmail() {
			if(build!=null){
				build.dismiss();
			}
			build = new Dialog(getActivity(), R.style.dialog);
			build.show();
			Window win = build.getWindow();
			win.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// Reuses the invite layout as a one-button notice: cancel is relabelled OK, and the OK
			// button and the view_1 element are hidden.
			win.setContentView(R.layout.selnevik_myshare_dialog);
			build.setCanceledOnTouchOutside(false);
			Button cancel_ly=((Button)build.findViewById(R.id.wifi_slow_dialog_cancel_1));
			cancel_ly.setText(getString(R.string.selnevik_ok));
			cancel_ly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					build.dismiss();
				}
			});
			((TextView)build.findViewById(R.id.login_wifi_others)).setText(getString(R.string.selnevik_left_share_friend_shareemail2));
			 build.findViewById(R.id.view_1).setVisibility(View.GONE);
			((Button)build.findViewById(R.id.wifi_slow_dialog_ok_1)).setVisibility(View.GONE);
		
		}
		
		
		
	//点击事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ip116s_title_left_imgb:
				onBack();
			break;
		case R.id.ip116s_title_right_imgb:
			//获取所有邮箱与名字消息
			email=email_ed.getText().toString();
			shareName=name_ed.getText().toString();
			if(email==null || email.equals("")){
				ToastUtil.showToast(R.string.selnevik_toast_enter_address);
				return;
			}
			boolean checkEmail=SystemUtility.isCheckEmail(email);
			if (checkEmail == false) {
				ToastUtil.showToast(R.string.selnevik_toast_wrong_email);
			 return ;
			}
			if(shareName==null || shareName.equals("")||shareName.length()==0){
				ToastUtil.showToast(R.string.selnevik_toast_remark_username);
				return;
			}
			
			if(MySharesList==null||MySharesList.size()==0){
				ToastUtil.showToast(R.string.selnevik_toast_select_device);
				return;
			}
			String sEmail=mApp.getCache().getUsername();
			// A null cached username is rejected here as well, not only a match with the entered
			// email.
			if(sEmail==null||sEmail.equals(email)){
				ToastUtil.showToast(R.string.selnevik_toast_no_yourself);
				return;
			}
			
			if(isCheckAcount(email)){
				ToastUtil.showToast(R.string.selnevik_left_share_share_already);
				return;
			}
			
			// The spinner is shown before the activation check starts, and the later dialogs
			// replace it.
			showBuild();
			sendUserActivation(email);
			break;
		case R.id.Account__nameclose_Btn:
			name_ed.setText("");
			break;
		case R.id.Account_close_Btn:
			email_ed.setText("");
			break;
		case R.id.remove_user:
			delShareUser();
			break;
		}
	}
	
	
	//判断该账号是否已有分享的设备
	private boolean isCheckAcount(String accEmail){
		// Returns true only when MySharesList is non-empty, mApp.getSareList() is non-null and its
		// list for accEmail has at least one device. For example, an email mapped to two devices
		// gives true.
		if(MySharesList==null||MySharesList.size()==0){
			return false;
		}
		for (Account shareAm : MySharesList) {
			Map<String, List<AMShareDevice>> sareList=mApp.getSareList();
			if(sareList!=null){
				List<AMShareDevice> asList=sareList.get(accEmail);
				if(asList==null||asList.size()==0){
					return false;
				}
				return true;
			}
		}
		return false;
	}
	
	
	// 添加分享列表的данные
	class myAdapter extends BaseAdapter {
		/**
		 * Cached child views of a recycled row, plus that row's current checked state, which the
		 * click handlers read and flip.
		 */
		class ViewHolder {
			TextView access_name;
			ImageView videosCheckbox;
			RelativeLayout  setShareitme_rl;
			private boolean isChecked;
		}
		
		@Override
		public int getCount() {
			return MyList.size();
		}
		@Override
		public Object getItem(int arg0) {
			return MyList.get(arg0);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int arg0, View arg1, ViewGroup arg2) {
			final ViewHolder holder;
			View view = arg1;
			// Inflates and tags a holder only for a new row view; recycled views reuse their
			// holder.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.selnevik_addfriend_itme, null);
				holder.access_name = ((TextView) view.findViewById(R.id.access_icon_tv));
				holder.videosCheckbox = ((ImageView) view
						.findViewById(R.id.videosCheckbox2));
				holder.setShareitme_rl = ((RelativeLayout) view
						.findViewById(R.id.access_itme_set));
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final Account ac = MyList.get(arg0);
			final String gid=ac.getGid();
			String nName=ac.getNickName();
			// Accounts without a nickname fall back to the default device name string.
			if(nName==null||nName.length()==0){
				holder.access_name.setText(getString(R.string.ip116_name));
			}else{
				holder.access_name.setText(nName);
			}
			
			// Reset because the holder may come from a recycled row that was checked for another
			// account.
			holder.isChecked=false;
			for (int i = 0; i < MySharesList.size(); i++) {
				if(MySharesList.get(i).getGid().equals(gid)){
					holder.isChecked=true;
				}
			}
			
			// The checked state shown comes from the add-mode selection MySharesList or from
			// userList, which holds the device IDs currently shared with user.
			if(userList.contains(gid)){
				holder.isChecked=true;
			}
			
			if (holder.isChecked) {
				holder.videosCheckbox.setImageResource(R.drawable.selnevik_checkbox_icon_on);
			} else {
				holder.videosCheckbox.setImageResource(R.drawable.selnevik_checkbox_icon_off);
			}
			
			holder.setShareitme_rl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the row body opens AcessSettingFragment for this device. The gid is
					// handed over through mApp.SHARE_GID, and the back-stack entry brings the user
					// back here, where onResume rebuilds the list.
					mApp.SHARE_GID=gid;
					Fragment f=new AcessSettingFragment();
					FragmentTransaction ft=ftm.beginTransaction();
					ft.replace(R.id.content_frame, f);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commit();
				}
			});
			
			holder.videosCheckbox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// In add mode a tap only toggles the local selection; nothing is sent until
					// OK.
					if(user.equals("")|| user.length() == 0){
						if (holder.isChecked) {
							holder.videosCheckbox.setImageResource(R.drawable.selnevik_checkbox_icon_off);
							MySharesList.remove(ac);
							} else {
								holder.videosCheckbox.setImageResource(R.drawable.selnevik_checkbox_icon_on);
								MySharesList.add(ac);
							}	
						holder.isChecked = !holder.isChecked;
					}else{
                    
						// In edit mode, unchecking removes the device from lShareDevices and
						// userList, stores the list in the map and calls delDevice. Checking adds
						// the gid, takes the schedule fields from the last matching device in
						// getForSareUserList and calls addDevice.
						if (holder.isChecked) {
							holder.videosCheckbox.setImageResource(R.drawable.selnevik_checkbox_icon_off);
							
						for (int i = 0; i < lShareDevices.size(); i++) {
							if(lShareDevices.get(i).getDeviceId().equals(gid)){
								lShareDevices.remove(i);
							}
						}
						myShareList.put(user, lShareDevices);
					   userList.remove(gid);
						delDevice(gid,user);
							} else {
								holder.videosCheckbox.setImageResource(R.drawable.selnevik_checkbox_icon_on);
								userList.add(gid);
								List<AMShareDevice> asList=mApp.getForSareUserList();
								AMShareDevice amListDevice=null;
								for (int i = 0; i < asList.size(); i++) {
									if(gid.equals(asList.get(i).getDeviceId())){
										amListDevice=asList.get(i);
									}
								}
								if(amListDevice!=null){
									// The model argument here is the fixed string "300", and the
									// share alias comes from the alias field.
									addDevice(gid, 300+"", user, userName_ed.getText().toString(), amListDevice.getPeriod(), amListDevice.getTime(), amListDevice.getDay());
									lShareDevices.add(amListDevice);
								}else{
									// With no matching template device, the schedule fields are
									// sent empty and a new AMShareDevice with an empty mode ID is
									// recorded locally.
									addDevice(gid, 300+"", user, userName_ed.getText().toString(), "", "", "");
									AMShareDevice addAMShareDevice=new AMShareDevice();
									addAMShareDevice.setDeviceId(gid);
									addAMShareDevice.setModeID("");
									addAMShareDevice.setUsetEmail(user);
									lShareDevices.add(addAMShareDevice);
								}
								myShareList.put(user, lShareDevices);
							}	
							holder.isChecked = !holder.isChecked;
					
					// Rebuilds userList from the changed lShareDevices and redraws the rows.
					updateAccessList();
					}
					
				}
			});	
				return view;
			}
		}
		
	
	
	/**
	 * Confirmation dialog for removing the whole share with user. It does not dismiss an earlier
	 * build dialog before creating its own.
	 */
	private void delShareUser() {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window win = build.getWindow();
		win.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		win.setContentView(R.layout.pt180_dialog_custom);
			RelativeLayout custom_rl=(RelativeLayout)build.findViewById(R.id.dialog_background);
			TextView remind_title = (TextView) build.findViewById(R.id.remind_text);
			TextView remind_text = (TextView) build.findViewById(R.id.content_text);
			remind_text.setText(R.string.selnevik_left_del_share_user);
			remind_title.setText(R.string.selnevik_left_del_share_user_title);
			custom_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.pt180_replay_dialog));
			Button custom_dialog_cancel=(Button)build.findViewById(R.id.custom_dialog_cancel);
			Button custom_dialog_ok=(Button)build.findViewById(R.id.custom_dialog_ok);
			custom_dialog_ok.setTextColor(getResources().getColor(R.color.white));
			custom_dialog_cancel.setTextColor(getResources().getColor(R.color.white));
			custom_dialog_cancel.setBackgroundColor(getResources().getColor(R.color.addType));
			custom_dialog_ok.setBackgroundColor(getResources().getColor(R.color.addType));
			custom_dialog_ok.setText(getString(R.string.selnevik_ok));
			custom_dialog_cancel.setText(getString(R.string.selnevik_cancle));
			
			custom_dialog_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					build.dismiss();
				}
			});
			
			custom_dialog_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In edit mode, confirming calls delDevice for every device ID in userList,
					// removes user from getSareUserList and clears the cached image URI. In both
					// modes the dialog then closes and the screen is popped.
					if (    user.equals("") || user.length() == 0 ){
						//--不为空的时候需要删除
					}else{
						for (int i = 0; i < userList.size(); i++) {
							delDevice(userList.get(i),user);
						}
						mApp.getSareUserList().remove(user);
						 mApp.getCache().setAccountImageURI(user, "");
					}
					build.dismiss();
					ftm.popBackStack();
				}
			});
	}


	@Override
	public void addDevice(final String gid,String model,final String email,final String shareName,String period,String time,String day) {
		// Builds the share URL with general authority and sends it as a GET request, with URL
		// encoding off and the app's SSL socket factory.
		String addDevice = SystemUtility.addDevice2(email,gid, "",model,SystemUtility.AM_AUTH_GENERAL,period,time,day);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(false);
        client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(addDevice, (new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// A null success body is treated as an empty string, which is only logged.
				String response = arg2 == null ? "" : new String(arg2);
					LOG.e("------onSuccess------" + response);
						// After the server accepts the device, the alias is stored for it. The
						// spinner dialog is switched to its success state if it exists, and the
						// refresh event is posted.
						setShareAlias(gid,shareName,email);
					
					if(buildProgessBer!=null){
						buildProgessBer.setVisibility(View.GONE);
					}
					if(cancelButton!=null){
						cancelButton.setText(R.string.selnevik_ok);
					}
					if(buildtitle!=null){
						buildtitle.setText(R.string.selnevik_left_share_success);
					}
					EventBusFactory.getInstance().post(new ViewUpdateShareDevice());
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				String error=null;
				// An empty or unreadable failure body shows a failure notice. A JSON body with
				// status "600" opens the notice naming the device. Any other status is only logged.
				if (arg2 == null || arg2.length == 0) {
					ToastUtil.showToast(R.string.selnevik_signup_fail);
					return;
				} else {
					error = new String(arg2);
					LOG.e("------onFailure------" + error);
				}

				try {
					// Parses the failure body again as JSON. A parse error shows the same failure
					// toast as an empty body.
					JSONObject obj = new JSONObject(new String(arg2));
					String status = obj.getString("status");
					if (status != null && status.equals("600")) {
						showBuild2(gid);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(R.string.selnevik_signup_fail);
				} 
			}
		}));
	}
		// showing final dialog
		private void showBuild2(final String gid) {
			if(build!=null){
				build.dismiss();
			}
			build = new Dialog(getActivity(), R.style.dialog);
			build.show();
			// Looks up the device's account by gid to name it in the notice, falling back to the
			// default device name when there is no nickname.
			final String nickName=mApp.AccountManager.getAccount(gid).getNickName();
			String dName=null;
			if(nickName==null||nickName.length()==0){
				dName=getString(R.string.ip116_name);
			}else{
				dName=nickName;
			}
			
			Window win = build.getWindow();
			win.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			win.setContentView(R.layout.selnevik_wifi_dialog_connecting);
			build.setCanceledOnTouchOutside(false);
			
			TextView title=((TextView) build.findViewById(R.id.login_wifi_others));
			TextView centerview=(TextView)	build.findViewById(R.id.login_center);
			ProgressBar progressBar=(ProgressBar)build.findViewById(R.id.step3_progressBar);
			ProgressBar progressBar_conn=(ProgressBar)build.findViewById(R.id.progressBar_conn);
			progressBar.setVisibility(View.GONE);
			progressBar_conn.setVisibility(View.GONE);
			centerview.setVisibility(View.VISIBLE);
			title.setText(R.string.selnevik_reminder);
			// The centre text reads "<device name>:<message>".
			centerview.setText(dName+":"+getString(R.string.selnevik_left_share_people));
			Button button=(Button)build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
			button.setText(R.string.selnevik_ok);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					build.dismiss();
				}
			});
		

		}
				
		/**
		 * For each selected account, finds the last matching device in getForSareUserList and
		 * starts an addDevice request with its schedule fields, or with empty ones if there is
		 * none. The requests are asynchronous, so they are all started without waiting for each
		 * other.
		 */
		private void sendAddShareDevice(String usemail){
			//--判断--添加分享
			if (MySharesList != null && MySharesList.size() != 0) {
				AMShareDevice listAMShareDevicess=null;
				for (Account shareAm : MySharesList) {
					if(mApp.getSareList()!=null){
						List<AMShareDevice> asList=mApp.getForSareUserList();
						listAMShareDevicess=null;
						for (int i = 0; i < asList.size(); i++) {
							if(shareAm.getGid().equals(asList.get(i).getDeviceId())){
								listAMShareDevicess=asList.get(i);
							}
						}
						if(listAMShareDevicess!=null){
							addDevice(shareAm.getGid(), shareAm.getModel(), usemail,shareName,listAMShareDevicess.getPeriod(),listAMShareDevicess.getTime(),listAMShareDevicess.getDay());
						}else{
							addDevice(shareAm.getGid(), shareAm.getModel(), usemail,shareName,"","","");
							AMShareDevice addSM=new AMShareDevice();
							addSM.setDeviceId(shareAm.getGid());
							addSM.setModeID(shareAm.getModel());
							addSM.setUsetEmail(user);
						}
					}	
				}
				// The template list is cleared once all requests for the selection have been
				// started.
				mApp.getForSareUserList().clear();
			}
		}
		
		private void sendUserActivation(final String sEmail) {
			// Status "200" goes on to share the selected devices. Any other status, or a failed
			// request, opens the invite question. An empty body returns and leaves the spinner
			// shown, and a JSON error is only logged.
			String userActivation = SystemUtility.getUserActivation2(sEmail);
			AsyncHttpClient client = new AsyncHttpClient();
			client.setURLEncodingEnabled(false);
	        client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
			client.get(userActivation,  new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String response = new String(arg2);
					try {
						if(response.length()==0){
							return;
						}
						JSONObject obj = new JSONObject(response);
						String status = obj.getString("status");
						if (status != null && status.equals("200")) {
							sendAddShareDevice(sEmail);
						} else {
							showBuildEmail();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					showBuildEmail();
				}
			});
		}
		
		
		/**
		 * AM接口
		 * 向inviteEmail发送分享邀请
		 * */
		private void psbUserInvite(String inviteEmail,String nick) {
			
			
			// JSON request body: app ID, invite target, nickname, the signed-in user's email from
			// the cache and the current token.
			JSONObject m= new JSONObject();
			try {
				m.put("appID", "YOUR_APP_ID");
				m.put("inviteEmail", inviteEmail);
				m.put("nick", nick);
				m.put("userEmail", Meltazo.mApp.getCache().getUsername());
				m.put("token", SystemUtility.AMToken);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			 ByteArrayEntity byte_m =null;
			 try {
					// The body is sent as UTF-8 bytes with a JSON content type.
					byte_m = new ByteArrayEntity(m.toString().getBytes("UTF-8"));
					byte_m.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			 
			 String url=SystemUtility.psbUserInvite2();
			 AsyncHttpClient client = new AsyncHttpClient();
			 client.setURLEncodingEnabled(false);
		    client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
			// On success the spinner is replaced by the invite-sent notice; on failure the spinner
			// is simply dismissed.
			client.post(getActivity(), url, byte_m, "application/json", new JsonHttpResponseHandler() {
		        @Override
		        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		            super.onSuccess(statusCode, headers, response);
		            
		            showBuildCheckEmail();
		        }
		        @Override
		        public void onFailure(int statusCode, Header[] headers,
		        		Throwable throwable, JSONObject errorResponse) {
		            super.onFailure(statusCode, headers, throwable, errorResponse);
		            build.dismiss();
		        }

		    });
			 
		}
		 
		 
		@Override
		public boolean onBack() {
			// In edit mode, leaving the screen saves the alias field text as the share alias of
			// every device in userList before popping the back stack.
			if(user.equals("")||user.length()==0){

			}else{
				String alias=userName_ed.getText().toString();
				for (int i = 0; i < userList.size(); i++) {
					setShareAlias(userList.get(i),alias,user);
				}
			}
			
			ftm.popBackStack();
			return super.onBack();
		}
		
		
	/**
	 * Sets a ListView's height to hold all rows. Each row is measured with unspecified specs and
	 * the heights are added, plus count − 1 dividers. For example, three 60px rows with 1px
	 * dividers give 182px.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) { 
		if (listView == null) {
			return;
		}
		ListAdapter listAdapter = listView.getAdapter(); 
		if (listAdapter == null) { 
			return; 
		} 
		int totalHeight = 0; 
		for (int i = 0; i < listAdapter.getCount(); i++) { 
			View listItem = listAdapter.getView(i, null, listView); 
			listItem.measure(0, 0);  //计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
		} 
		ViewGroup.LayoutParams params = listView.getLayoutParams(); 
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));//listView.getDividerHeight()获取子项间分隔符占用的高度 
		//params.height最后得到整个ListView完整显示需要的高度 
		listView.setLayoutParams(params); 
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so no more events reach this fragment after it is
		// destroyed.
		EventBusFactory.getInstance().unregister(this);
	}
	@Override
	public void onEvent(EventMessage arg0) {
	}
	
}
