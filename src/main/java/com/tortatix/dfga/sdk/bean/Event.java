/*
 * ORMLite entity for the event table. It holds one game event with its network, carrier, app and
 * device details, set once through the public constructor and read back through the getters.
 */
package com.tortatix.dfga.sdk.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A game event waiting for upload; extra holds its parameters as JSON.
 */
@DatabaseTable(tableName = "event")
public class Event {
	/**
	 * Assigned by the database on insert, and null before the row is created.
	 */
	@DatabaseField(generatedId = true)
	private Long id;
	@DatabaseField
	private String eventKey;
	@DatabaseField
	private String timestamp;
	@DatabaseField
	private String net;
	@DatabaseField
	private String deviceCarrier;
	/**
	 * Stored as the text it was given; it is not parsed or checked here.
	 */
	@DatabaseField
	private String extra;
	@DatabaseField
	private String token;
	@DatabaseField
	private String appId;
	@DatabaseField
	private String appVersion;
	@DatabaseField
	private String channelId;
	@DatabaseField
	private String deviceId;

	/**
	 * ORMLite needs this constructor to rebuild events when it reads rows; being package-private,
	 * it leaves other packages the full constructor.
	 */
	Event() {
	}

	/**
	 * All ten parameters are strings, so the compiler cannot catch two swapped arguments; callers
	 * must follow the declared order.
	 */
	public Event(String eventKey, String timestamp, String net, String deviceCarrier, String extra, String token,
			String appId, String appVersion, String channelId, String deviceId) {
		this.eventKey = eventKey;
		this.timestamp = timestamp;
		this.net = net;
		this.deviceCarrier = deviceCarrier;
		this.extra = extra;
		this.token = token;
		this.appId = appId;
		this.appVersion = appVersion;
		this.channelId = channelId;
		this.deviceId = deviceId;
	}

	public String getEventKey() {
		return eventKey;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getNet() {
		return net;
	}

	public String getDeviceCarrier() {
		return deviceCarrier;
	}

	public String getExtra() {
		return extra;
	}

	public String getToken() {
		return token;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getDeviceId() {
		return deviceId;
	}
}
