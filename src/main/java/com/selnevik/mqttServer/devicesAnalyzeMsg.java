/*
 * Rebuilds the account list from the server's device list. AnalyzeMsg clears the list and turns
 * each entry into an Account. It keeps only ids of at least five characters that contain c130 or
 * start with 0001, giving them model 130, a client id and an online state before adding them and
 * starting their login. It then sorts the list, posts DeviceListEvent and subscribes the accounts
 * through SystemUtility with the service as context.
 */
package com.selnevik.mqttServer;

import com.meltazo.ip116.Meltazo;
import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.StartLogin;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class devicesAnalyzeMsg {
	private PushMsgService ctx;
	private AccountManager acMger;
	
	public devicesAnalyzeMsg(PushMsgService ctx, AccountManager acMger) {
		this.ctx = ctx;
		this.acMger = acMger;
	}
	
	   private ArrayList<String>	pt180HList	= new ArrayList<String>();
	
	    /**
	     * The argument is a JSON string whose list array holds entries that are read as strings
	     * and parsed again as objects. A JSONException ends the loop and skips the sort, event and
	     * subscription, leaving the list as far as it was filled.
	     */
	    public void AnalyzeMsg(String list) {
	        try {
				JSONObject json = new JSONObject(list);
				JSONArray jsonArray = json.getJSONArray("list");
				int length = jsonArray.length();

				Meltazo.AccountManager.clearAccountList();
				for (int i = 0; i < length; i++) {
					String sid = jsonArray.getString(i);
					JSONObject jsonObject_p = new JSONObject(sid);

					Iterator<String> it = jsonObject_p.keys();
					Account account = new Account();
					while (it.hasNext()) {
						String key = it.next();
						String value = jsonObject_p.getString(key);
						if (key == null)
							key = "";
						if (value == null)
							value = "";
						if (key.equals("deviceID"))
							account.setGid(value);
						else if (key.equals("deviceAlias"))
							account.setNickName(value);
						else if (key.equals("auth")) {
							// Auth text maps to 0 for admin, 1 for advance and 2 for general;
							// other values leave the account's default.
							if (value.equals(SystemUtility.AM_AUTH_ADMIN))
								account.setAuth(0);
							if (value.equals(SystemUtility.AM_AUTH_ADVANCE))
								account.setAuth(1);
							if (value.equals(SystemUtility.AM_AUTH_GENERAL))
								account.setAuth(2);
						} else if (key.equals("enu_modelid"))
							account.setModel(value);
						else if (key.equals("productID"))
							account.setProductID(value);
						else if (key.equals("deviceOrder")) {
							// An empty order becomes position 0.
							if(value == null || value.equals(""))
								account.setPosition(0);
							else
								account.setPosition(Integer.valueOf(value));															
						} else if (key.equals("cmdDomain")) {
							account.setCmdDomain(value);
						} else if (key.equals("cmdIP")) {
							account.setCmdIP(value);
						} else if (key.equals("period")) {
							account.setmPeriod(value);
						} else if (key.equals("time")) {
							account.setmTime(value);
						} else if (key.equals("day")) {
							account.setmDay(value);
						}
					}
					String serNo = account.getGid();
					if (serNo != null && serNo.length() >= 5) {
						if (serNo.contains("c130") || serNo.substring(0, 4).equals("0001")) {
							account.setModel("130");
							if(account.getNickName() != null && account.getNickName().length() == 0){
								account.setNickName("HD WiFi Camera");
							}
							// Online state and client id carry over from the temporary account if
							// one exists; otherwise the state is 3 and the client id is android_
							// plus a random 0 to 999999, e.g. android_5120.
							Account tmpAcc = acMger.getTmpAccount(serNo);
							String clientId = null;
							if (tmpAcc != null) {
								clientId = tmpAcc.getClientId();
								account.setOnline(tmpAcc.getOnline());
							}else{
								account.setOnline(3);
							}

							if (clientId == null) {
								int clientKey = (int) (Math.random() * 1000000);
								clientId = "android_" + clientKey;
							}
							account.setClientId(clientId);
							acMger.addAccount(account);
							StartLogin.getInstance().onStartLogin(account);
						}
					}
					
				}
	            // Sorting happens once after all entries are added, before views are told to
	            // reload.
	            acMger.sortAccountList();
	            EventBusFactory.getInstance().post(new DeviceListEvent());
	            SystemUtility.psbUserListSub(acMger.getAccountList(), ctx);        
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
	    }
}
