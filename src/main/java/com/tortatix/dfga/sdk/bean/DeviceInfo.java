/*
 * ORMLite entity mapped to the device_info table; every column except the id is a string, set once
 * through the public constructor and read back through the getters.
 */
package com.tortatix.dfga.sdk.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A device report waiting for upload.
 */
@DatabaseTable(tableName = "device_info")
public class DeviceInfo {
	/**
	 * generatedId lets the database assign the id on insert; the id stays null on an object that
	 * has not been saved.
	 */
	@DatabaseField(generatedId = true)
	private Long id;
	@DatabaseField
	private String eventKey;
	@DatabaseField
	private String timestamp;
	@DatabaseField
	private String appId;
	@DatabaseField
	private String channelId;
	@DatabaseField
	private String deviceId;
	@DatabaseField
	private String deviceSys;
	@DatabaseField
	private String token;

	/**
	 * ORMLite needs a no-argument constructor to build objects when it reads rows; being
	 * package-private, it cannot be called from other packages.
	 */
	DeviceInfo() {
	}

	public DeviceInfo(String eventKey, String timestamp, String appId, String channelId, String deviceId,
			String deviceSys, String token) {
		this.eventKey = eventKey;
		this.timestamp = timestamp;
		this.appId = appId;
		this.channelId = channelId;
		this.deviceId = deviceId;
		this.deviceSys = deviceSys;
		this.token = token;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getAppId() {
		return appId;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceSys() {
		return deviceSys;
	}

	public String getToken() {
		return token;
	}
}
