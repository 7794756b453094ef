package com.hjr.sdkkit.framework.mw.entity;

/**
 * Stand-in for the channel SDK's data report kinds (outside SDK, not rebuilt).
 */
public final class DataTypes {
	public static final int DATA_ENTER_GAME = 1;
	public static final int DATA_CREATE_ROLE = 2;
	public static final int DATA_ROLE_UPGRADE = 3;
	public static final int DATA_PAY = 4;
}
