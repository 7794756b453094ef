/*
 * Hands out one lazily created instance of each stub per factory, so repeated calls on the same
 * factory return the same object. The activity, charger, exiter and user-manager stubs keep their
 * cross-object state in static fields, so instances from a second factory still see that state.
 */
package com.belsanex.cn.ganga.youliang.stub;

import com.belsanex.cn.ganga.base.IActivityStub;
import com.belsanex.cn.ganga.base.IAdapterFactory;
import com.belsanex.cn.ganga.base.ICharger;
import com.belsanex.cn.ganga.base.IExiter;
import com.belsanex.cn.ganga.base.IExtend;
import com.belsanex.cn.ganga.base.IUserManager;

public class AdapterFactory implements IAdapterFactory{
	private ActivityStubImpl activityStubImpl;
	private ChargerImpl chargerImpl;
	private ExiterImpl exiterImpl;
	private UserManagerImpl userManagerImpl;
	private ExtendImpl extend;

	@Override
	public IActivityStub activityStub() {
		if(activityStubImpl == null) activityStubImpl = new ActivityStubImpl();
		return activityStubImpl;
	}

	@Override
	public ICharger charger() {
		if(chargerImpl == null) chargerImpl = new ChargerImpl();
		return chargerImpl;
	}

	@Override
	public IExiter exiter() {
		if(exiterImpl == null) exiterImpl = new ExiterImpl();
		return exiterImpl;
	}
	/**跟游戏相关的内容*/
	@Override
	public IExtend extend() {
		if(extend == null) extend = new ExtendImpl();
		return extend;
	}

	@Override
	public IUserManager userManager() {
		if(userManagerImpl == null) userManagerImpl = new UserManagerImpl();
		return userManagerImpl;
	}

}
