/*
 * Plain holder for one Wi-Fi network from a scan: its SSID, a signal value and an authentication
 * mode string.
 */
package com.selnevik.ip116plus;

public class IP116sSSIDInfoSeri {
	private String  wifiSsid;            
	private int  wifiSingnal;
	private String AuthMode;
	
	public IP116sSSIDInfoSeri() {
		super();
	}

	public IP116sSSIDInfoSeri(String wifiSsid, int wifiSingnal,String AuthMode) {
		super();
		this.wifiSsid = wifiSsid;
		this.wifiSingnal = wifiSingnal;
		this.AuthMode = AuthMode;
	}
	
	public String getWifiSsid() {
		return wifiSsid;
	}

	public void setWifiSsid(String wifiSsid) {
		this.wifiSsid = wifiSsid;
	}
	
	public String getWifiAuthMode() {
		return AuthMode;
	}

	public void setWifiAuthMode(String authMode) {
		AuthMode = authMode;
	}
	
	public int getWifiSingnal() {
		return wifiSingnal;
	}

	public void setWifiSingnal(int wifiSingnal) {
		this.wifiSingnal = wifiSingnal;
	}

	/**
	 * The text form leaves out the authentication mode.
	 */
	@Override
	public String toString() {
		return "wifiBean [wifiSsid=" + wifiSsid + ", wifiSingnal="
				+ wifiSingnal + "]";
	}
}
