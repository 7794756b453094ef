/*
 * Pay callbacks; Charger.createOrder calls onOderNo with the new order id before it hands the
 * order on.
 */
package com.belsanex.cn.ganga.helper;

public interface SFOnlinePayResultListener {
	void onOderNo(String orderNo);

	void onSuccess(String msg);

	void onFailed(String msg);
}
