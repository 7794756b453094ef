/*
 * One getter per channel feature; SFOnlineHelper reaches every adapter through these.
 */
package com.belsanex.cn.ganga.base;

/**
 * Gives the channel's adapters.
 */
public interface IAdapterFactory {
	IActivityStub activityStub();

	ICharger charger();

	IExiter exiter();

	IExtend extend();

	IUserManager userManager();
}
