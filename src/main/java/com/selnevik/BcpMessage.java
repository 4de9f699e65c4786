package com.selnevik;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON body of a command to a camera, e.g.
 * {"action":"priv_mode","state":1,"token":"android_123","gid":"0001c13000000001"}:
 * every entry of the Bundle (with "action") keeps its name and type, "token" is the client id
 * of the device's account and "gid" the device id; an array, when given, goes under its key.
 */
public class BcpMessage {
	/** Key of the array of buildActionMessage_H (the PIR schedule). */
	public static final String ARRAY_KEY_H = "time_mode";

	public static String buildActionMessage_H(String token, String gid, Bundle params) {
		return buildActionMessage(token, gid, params, null, null);
	}

	public static String buildActionMessage_H(String token, String gid, Bundle params, JSONArray array) {
		return buildActionMessage(token, gid, params, ARRAY_KEY_H, array);
	}

	@SuppressWarnings("deprecation")
	public static String buildActionMessage(String token, String gid, Bundle params, String arrayKey, JSONArray array) {
		JSONObject json = new JSONObject();
		try {
			if (params != null) {
				if (params.containsKey("action"))
					json.put("action", params.getString("action"));
				for (String key : params.keySet()) {
					if (!key.equals("action"))
						json.put(key, JSONObject.wrap(params.get(key)));
				}
			}
			json.put("token", token);
			json.put("gid", gid);
			if (arrayKey != null && array != null)
				json.put(arrayKey, array);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return json.toString();
	}
}
