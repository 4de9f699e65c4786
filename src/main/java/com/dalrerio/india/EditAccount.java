/*
 * Lets the user enter or edit a host's name, number and a 14-character QR code, stored in the
 * DBhelp database and the "AppQrcode" shared preferences. onCreate fills the fields from the
 * "account" intent extra, the stored QR code and the database, then sizes the views from the
 * screen metrics. The QR field is filled by typing or by the scan activity, whose result comes
 * back through onActivityResult. Done checks the inputs, sorts the code by its leading characters,
 * stores it and the TimerIsOK flag, then updates or inserts the host row before returning to
 * ShowEdit. Cancel and Back return there without saving.
 */
package com.dalrerio.india;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltazo.ip116.BaseActivity;
import com.dalrerio.india.qrcode.CaptureActivity;
import com.godrej.eagleiproplus.R;

public class EditAccount extends BaseActivity  {
	
	EditText hostname, hostnumber;
	Button cancel,done;
	String stringname,stringnumber;
	DBhelp bhelp;
	RelativeLayout TopBgLayout;
	LinearLayout MainBgLayout,HostNameLayout,HostNumberLayout;
	TextView Account,texthost,texthostno;
	/**
	 * username holds the "account" extra and is null when that extra is absent; it chooses which
	 * row is read at start and which id is updated on Done. Only whether editAccountFlag is null
	 * is ever checked.
	 */
	String username, editAccountFlag;
	Resources resources;
	Button Delete1, Delete2;
	ImageView Shadow;
	
	Button btn_scanQrcode;
	EditText et_qrcode;
	LinearLayout ll_qrcode;
	TextView tv_scan;
	/**
	 * sp holds one "qrcode"+hostName entry per host plus a single TimerIsOK flag shared by all
	 * hosts.
	 */
	SharedPreferences sp;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editaccount);
		// FindViews must run before Listener and before any setText call, since both use the view
		// fields it assigns.
		FindViews();
		Listener();
		resources = getResources();
		bhelp =new DBhelp(this);
		
		Intent intent = getIntent();
		username= intent.getStringExtra("account");
		editAccountFlag = intent.getStringExtra("editaccount");
		hostname.setText(username);
		
		sp =EditAccount.this.getSharedPreferences("AppQrcode", Context.MODE_PRIVATE);
		// Restore the QR code saved for this host
		if(username!=null)
			et_qrcode.setText(sp.getString("qrcode"+username, ""));
		
		// EscapeQuotes() is only called on a non-null name, because indexOf on null throws.
		if(username!=null)
			hostnumber.setText(bhelp.STATUE("host_number", EscapeQuotes(username)));
		else
			hostnumber.setText(bhelp.STATUE("host_number", username));
		
		// The title switches to the EditAccount string whenever the "editaccount" extra is
		// present, whatever its value.
		if(editAccountFlag != null){
			Account.setText(resources.getString(R.string.EditAccount));
		}
		LoadLayout();
		// Prefilled fields get text size 15; empty ones keep the size from the layout.
		if(hostname.getText().length()>0)
			hostname.setTextSize(15);
		if(hostnumber.getText().length()>0)
			hostnumber.setTextSize(15);
	}
	
	public void FindViews(){
		cancel = (Button) findViewById(R.id.cancel);
		done = (Button) findViewById(R.id.done);
		hostname = (EditText) findViewById(R.id.enterhost);
		hostnumber = (EditText) findViewById(R.id.enterhostno);
		texthost = (TextView) findViewById(R.id.texthost);
		texthostno = (TextView) findViewById(R.id.texthostno);
		Account = (TextView) findViewById(R.id.account);
		TopBgLayout = (RelativeLayout) findViewById(R.id.topbg) ;
		MainBgLayout = (LinearLayout) findViewById(R.id.mainbg) ;
		HostNameLayout = (LinearLayout) findViewById(R.id.hostnamelayout);
		HostNumberLayout = (LinearLayout) findViewById(R.id.hostnumberlayout);
		Delete1 = (Button) findViewById(R.id.delete1);
		Delete2 = (Button) findViewById(R.id.delete2);
		Shadow = (ImageView) findViewById(R.id.shadow);
		
		btn_scanQrcode = (Button) findViewById(R.id.add03Button);
		et_qrcode = (EditText) findViewById(R.id.add03Text);
		ll_qrcode = (LinearLayout)findViewById(R.id.qrscanlayout);
		tv_scan = (TextView) findViewById(R.id.tv_scan);
		DeleteIsVisible(hostname,Delete1);
		DeleteIsVisible(hostnumber,Delete2);
	}
	
	/**
	 * Ties a clear button to its field: the button shows only while the field has focus, and a
	 * click empties the field.
	 */
	public void DeleteIsVisible(final EditText editText,final Button button){
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					button.setVisibility(View.VISIBLE);
				else
					button.setVisibility(View.GONE);
			}
		});
		
		button.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				editText.setText("");
			} 
		});
	}
	
	public void Listener(){
		
     btn_scanQrcode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditAccount.this, CaptureActivity.class);
				// Request code 0 is the one onActivityResult checks before reading the scan
				// result.
				startActivityForResult(intent, 0);
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditAccount.this, ShowEdit.class);
				startActivity(intent);
				finish();
				
			}
		});
		
		done.setOnClickListener(new OnClickListener() { 
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				stringname = hostname.getText().toString();
				stringnumber = hostnumber.getText().toString();
				final String TS_qrcode       =  et_qrcode.getText().toString().trim();
				// Names are escaped before lookup but numbers are passed as typed; sameName and
				// sameNumber are later compared with the field text to find clashes with other
				// rows.
				String sameName                    = bhelp.Hostname("host_name", EscapeQuotes(stringname));
				String sameNumber                 = bhelp.Hostname("host_number", stringnumber);
				
				// An empty name or number shows the message toast and nothing is saved.
				if(("".equals(stringname)||"".equals(stringnumber))){
					Toast.makeText(EditAccount.this, resources.getString(R.string.message), Toast.LENGTH_SHORT).show();
				}else{
					if(("".equals(stringname)&&("".equals(stringnumber)))){
						Toast.makeText(EditAccount.this, resources.getString(R.string.message), Toast.LENGTH_SHORT).show();
					}
					else if(TS_qrcode.length() == 14){
						String s_PIR_Brand, s_PIR_Type, s_DWS_Type, s_DWS_2nd, s_FreeCode, s_FixedCode;
						// Substring end indices are exclusive: s_PIR_Type is index 0, s_PIR_Brand
						// indices 1 to 3, and s_FreeCode indices 0 to 2, so s_FreeCode overlaps
						// both.
						s_PIR_Type = TS_qrcode.substring(0,1);
						s_PIR_Brand = TS_qrcode.substring(1,4);
						s_DWS_Type  = TS_qrcode.substring(4,7);
						s_DWS_2nd = TS_qrcode.substring(7,9);
						s_FreeCode = TS_qrcode.substring(0,3);
						s_FixedCode = TS_qrcode.substring(9,14);
						
						// The first two accepted patterns set TimerIsOK to true and the last two
						// set it false, and all four store the code. The stored value is the
						// untrimmed field text, keyed by the new name, so a renamed host has its
						// code filed under the new name. Any other pattern shows qrcode_hint and
						// returns before the database is touched.
						if(s_PIR_Type.equals("G") && s_PIR_Brand.equals("138")){
							// Online type
							sp.edit().putBoolean("TimerIsOK", true).commit();
							// Save the QR code for this host
							sp.edit().putString("qrcode"+stringname, et_qrcode.getText().toString()).commit();
						}else if(s_PIR_Type.equals("Z") && s_PIR_Brand.equals("138")) {
							// Online type
							sp.edit().putBoolean("TimerIsOK", true).commit();
							// Save the QR code for this host
							sp.edit().putString("qrcode"+stringname, et_qrcode.getText().toString()).commit();
						}else if(s_PIR_Type.equals("G") && s_PIR_Brand.equals("105")) {
							// Offline type
							sp.edit().putBoolean("TimerIsOK", false).commit();
							sp.edit().putString("qrcode"+stringname, et_qrcode.getText().toString()).commit();
						}else if(s_FreeCode.equals("V43")) {
							// Offline type
							sp.edit().putBoolean("TimerIsOK", false).commit();
							sp.edit().putString("qrcode"+stringname, et_qrcode.getText().toString()).commit();
						}else{
							Toast.makeText(context, getResources().getString(R.string.qrcode_hint), Toast.LENGTH_SHORT).show();
							return;
						}
				
						String s_ID;
						// A non-empty id means the host already has a row, which is updated in
						// place unless the new name is another host's. Otherwise a new row is
						// inserted, but only after the duplicate checks.
						if(username!=null) {
							s_ID = bhelp.STATUE("id", EscapeQuotes(username));
						} else {
							s_ID = bhelp.STATUE("id", username);
						}

						// Example: editing host "Home" and keeping the name makes sameName
						// non-null but stringname equal to username, so the row is updated in
						// place. Renaming it to a name another row already uses goes to the clash
						// checks instead.
						if (s_ID.length() >= 1 && (sameName == null || stringname.equals(username))) {
							bhelp.nameandnumber(EscapeQuotes(stringname), stringnumber, s_ID);
							Intent intent = new Intent(EditAccount.this, ShowEdit.class);
							startActivity(intent);
							finish();
						} else {
							// The name clash is checked before the number clash, so when both
							// clash only the name field is cleared and only the name toast is
							// shown.
							if (hostname.getText().toString().equals(sameName)) {
								Toast.makeText(EditAccount.this, resources.getString(R.string.hostnameexists), Toast.LENGTH_SHORT).show();
								hostname.setText("");
							} else if (hostnumber.getText().toString().equals(sameNumber)) {
								Toast.makeText(EditAccount.this, resources.getString(R.string.hostnoexists), Toast.LENGTH_SHORT).show();
								hostnumber.setText("");
							} else {
								// Reached only when neither the name nor the number matches what
								// the lookups returned, so the host is added as a new row before
								// returning to ShowEdit.
								bhelp.insert(stringname, stringnumber);

								Intent intent = new Intent(EditAccount.this, ShowEdit.class);
								startActivity(intent);
								finish();
							}
						}
					}
					else{
						Toast.makeText(context, getResources().getString(R.string.qrcode_hint), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	
	/**
	 * Sizes the header, the buttons, the title, the input rows and the delete buttons from the
	 * display's pixel width and height through Constant.GetHeight and Constant.GetWidth, so the
	 * layout follows the screen size.
	 */
	public void LoadLayout(){
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int height = metric.heightPixels;
			
		LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Constant.GetHeight(96, height));
	    TopBgLayout.setLayoutParams(LayoutParams);
	    
	    RelativeLayout.LayoutParams ImageLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    ImageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
	    ImageLayoutParams.leftMargin = Constant.GetHeight(24, height);
	    cancel.setLayoutParams(ImageLayoutParams);
	    
	    RelativeLayout.LayoutParams ImageLayoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    ImageLayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
	    ImageLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    ImageLayoutParams1.rightMargin = Constant.GetHeight(24, height);
	    done.setLayoutParams(ImageLayoutParams1);
	    
	    LinearLayout.LayoutParams TextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    TextLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
	    TextLayoutParams.topMargin = Constant.GetHeight(134, height);
	    TextLayoutParams.bottomMargin = Constant.GetHeight(80, height);
	    Account.setLayoutParams(TextLayoutParams);
	    Constant.setTvSty4TextView(Account, Constant.tv_title, R.color.color_tv_title, Typeface.DEFAULT_BOLD);
	    
	    // One LayoutParams object is shared by the three input rows, so a change to it moves all
	    // three. The same holds for Layout1 and the three label views, and for btnDeleteParams and
	    // both delete buttons.
	    LinearLayout.LayoutParams Layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    Layout.gravity = Gravity.CENTER_HORIZONTAL;
	    Layout.bottomMargin = Constant.GetHeight(58, height);
	    HostNameLayout.setLayoutParams(Layout);
	    HostNumberLayout.setLayoutParams(Layout);
	    ll_qrcode.setLayoutParams(Layout);
	    LinearLayout.LayoutParams Layout1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    Layout1.topMargin = Constant.GetHeight(16, height);
	    texthost.setLayoutParams(Layout1);
	    texthostno.setLayoutParams(Layout1);
	    tv_scan.setLayoutParams(Layout1);
	    FrameLayout.LayoutParams btnDeleteParams = new FrameLayout.LayoutParams(Constant.GetWidth(40, width), Constant.GetWidth(40, width));
	    btnDeleteParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
	    btnDeleteParams.rightMargin = Constant.GetWidth(20, width);
	    Delete1.setLayoutParams(btnDeleteParams);
	    Delete2.setLayoutParams(btnDeleteParams);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back opens ShowEdit and finishes this screen. The method returns false for every key, so
		// the event is reported as not consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) { 
			Intent intent = new Intent(EditAccount.this, ShowEdit.class);
			startActivity(intent);
			finish();
		}
		return false;
	}
	
	// Escapes single quotes for use in SQL string literals
	public String EscapeQuotes(String string){
		// Doubles each single quote. For "a'b'c", the quote at 1 gives "a''b'c" and from 3; the
		// quote at 4 gives "a''b''c" and from 6; no quote is left, so that string is returned.
		// Moving from two past the quote keeps the inserted pair from being matched again.
		int from = 0;
		while(true){
			int start = string.indexOf("'", from);
			if(start>=0){
				String s1 = string.substring(0, start);
				String s2 = string.substring(start+1, string.length());
				string = s1+"''"+s2;
				from = start+2;
			}else{
				return string;
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only a result for request 0 with RESULT_OK is used, and its "result" string replaces the
	    // QR field text. A null data intent makes the read throw, and the catch leaves the field
	    // as it was.
	    if(requestCode == 0){
	        if(resultCode == RESULT_OK){
	            try {
					String contents = data.getStringExtra("result");
					et_qrcode.setText(contents);
				} catch (Exception e) {
					
				}
	          
	        }
	    }
	}
	
}
