package com.selnevik.database;

/**
 * One camera of the device list.
 */
public class Account {
	/** Device id, e.g. "0001c13000000001". */
	private String gid;
	/** Alias shown for the device. */
	private String nickName;
	/** 1 online, 0 offline, 3 not yet known. */
	private int online;
	/** 0 own device, 1 advanced share, 2 general share. */
	private int auth;
	private String model;
	private String productID;
	/** Order in the device list (sortAccountList). */
	private int position;
	/** Broker host name of the device channel. */
	private String cmdDomain;
	/** Broker address of the device channel. */
	private String cmdIP;
	/** Share period "yyyyMMdd-yyyyMMdd", empty when not limited. */
	private String mPeriod;
	/** Daily share window "HHmm-HHmm", empty when not limited. */
	private String mTime;
	/** Shared weekdays as digits 1 = Mon ... 7 = Sun, empty when not limited. */
	private String mDay;
	/** Token of the commands sent to the device ("android_" + number). */
	private String clientId;
	/** Connection id of the device channel once connected. */
	private int mqttStatus;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public int getAuth() {
		return auth;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getCmdDomain() {
		return cmdDomain;
	}

	public void setCmdDomain(String cmdDomain) {
		this.cmdDomain = cmdDomain;
	}

	public String getCmdIP() {
		return cmdIP;
	}

	public void setCmdIP(String cmdIP) {
		this.cmdIP = cmdIP;
	}

	public String getmPeriod() {
		return mPeriod;
	}

	public void setmPeriod(String mPeriod) {
		this.mPeriod = mPeriod;
	}

	public String getmTime() {
		return mTime;
	}

	public void setmTime(String mTime) {
		this.mTime = mTime;
	}

	public String getmDay() {
		return mDay;
	}

	public void setmDay(String mDay) {
		this.mDay = mDay;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public int getMqttStatus() {
		return mqttStatus;
	}

	public void setMqttStatus(int mqttStatus) {
		this.mqttStatus = mqttStatus;
	}
}
