/*
 * Changes the account password in the cloud. The form checks that both password fields are filled
 * and that the new password matches its confirmation. It then sends a GET to the URL that
 * SystemUtility.changePassword2 builds from the cached username and both passwords. While the
 * request runs the OK button is not clickable and a progress bar is shown. Both the success and
 * the failure callback go to responseMsg, which restores them and turns the reply's "status" into
 * a toast.
 */
package com.selnevik.ip116plus.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltazo.ip116.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the account password through the cloud: old password, new password twice, OK.
 */
public class IP116sChangePasswordFragment extends SelnevikBaseFragment implements
		View.OnClickListener {
	private View view;
	private FragmentManager ftm;
	private EditText oldPwd_et, newPwd_et, confirmPwd_et;
	private Button ok_btn;
	private ProgressBar pwd_pBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The activity's shared title bar is set up in initView, not in this layout.
		view = inflater.inflate(R.layout.ip116_fragment_change_pwd, null);
		initView();
		ftm = getActivity().getSupportFragmentManager();
		return view;
	}

	/**
	 * Writes into the activity's title bar and sends its back button to this page's onClick.
	 */
	private void initView() {
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
		TextView actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionCenterTitleName.setText(R.string.selnevik_change_pwd_title);
		actionCenterTitleName.setVisibility(View.VISIBLE);

		TextView email_tv = (TextView) view.findViewById(R.id.change_pwd_email_tv);
		email_tv.setText(mApp.getCache().getUsername());
		oldPwd_et = (EditText) view.findViewById(R.id.change_pwd_old_et);
		newPwd_et = (EditText) view.findViewById(R.id.change_pwd_new_et);
		confirmPwd_et = (EditText) view.findViewById(R.id.change_pwd_confirm_et);
		pwd_pBar = (ProgressBar) view.findViewById(R.id.change_pwd_pBar);
		pwd_pBar.setVisibility(View.GONE);
		ok_btn = (Button) view.findViewById(R.id.change_pwd_ok_btn);
		ok_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		ftm.beginTransaction();
		switch (v.getId()) {
		case R.id.ip116s_title_left_imgb:
			onBack();
			break;
		case R.id.change_pwd_ok_btn:
			// Values are trimmed, so a field of spaces counts as empty; an empty confirmation with
			// a filled new password gets the mismatch toast.
			String oldPwd = oldPwd_et.getText().toString().trim();
			String newPwd = newPwd_et.getText().toString().trim();
			String confirmPwd = confirmPwd_et.getText().toString().trim();
			if (oldPwd.isEmpty() || newPwd.isEmpty()) {
				ToastUtil.showToast(R.string.selnevik_toast_enter_pwd);
				return;
			}
			if (!newPwd.equals(confirmPwd)) {
				ToastUtil.showToast(R.string.selnevik_toast_pwd_not_match);
				return;
			}
			hideSoftKeyboard();
			sendChangePassword(mApp.getCache().getUsername(), oldPwd, newPwd);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBack() {
		hideSoftKeyboard();
		// Returns to whatever page sits below on the back stack.
		ftm.popBackStack();
		return true;
	}

	/**
	 * The cloud answers {"status":"200"} when the password was changed and "462" when the old one
	 * is wrong; the cached password follows the change so the next automatic login uses it.
	 */
	private void sendChangePassword(String email, String oldPwd, final String newPwd) {
		// The built URL is sent as is, with URL encoding turned off.
		String url = SystemUtility.changePassword2(email, oldPwd, newPwd);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(false);
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		ok_btn.setClickable(false);
		pwd_pBar.setVisibility(View.VISIBLE);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				responseMsg(responseBody, newPwd);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// An error reply can still carry a status body, so it is parsed the same way.
				responseMsg(responseBody, newPwd);
			}
		});
	}

	private void responseMsg(byte[] responseBody, String newPwd) {
		// The reply can arrive after the page has left; touching its views or resources then would
		// fail.
		if (!isAdded()) {
			return;
		}
		ok_btn.setClickable(true);
		pwd_pBar.setVisibility(View.GONE);
		// No body, as when no reply came, counts as failure.
		if (responseBody == null) {
			ToastUtil.showToast(R.string.selnevik_change_pwd_fail);
			return;
		}
		String code = "";
		try {
			// A non-JSON body or one without "status" throws JSONException and shows the failure
			// toast.
			code = new JSONObject(new String(responseBody)).getString("status");
		} catch (JSONException e) {
			ToastUtil.showToast(R.string.selnevik_change_pwd_fail);
			return;
		}
		if ("200".equals(code)) {
			mApp.getCache().setPassword(newPwd);
			ToastUtil.showToast(R.string.selnevik_change_pwd_success);
			onBack();
		} else if ("462".equals(code)) {
			ToastUtil.showToast(R.string.selnevik_change_pwd_wrong_old);
		} else {
			// Any other status is mapped to a message by SystemUtility.getFailType.
			ToastUtil.showToast(SystemUtility.getFailType(code));
		}
	}
}
