/*
 * Pay entry points; SFOnlineHelper.pay fills a PayInfo and calls pay.
 */
package com.belsanex.cn.ganga.base;

import android.content.Context;

public interface ICharger {
	void pay(Context context, PayInfo payInfo);

	void charge(Context context, PayInfo payInfo);
}
