/*
 * Gives channel chargers a shared order step: a 32-character hex id is made from a random UUID
 * with its dashes removed, reported to the pay listener, then passed to the DoAfter.
 */
package com.belsanex.cn.ganga.base;

import android.content.Context;

import java.util.UUID;

/**
 * Base of the channel chargers: createOrder makes the order for a pay.
 */
public abstract class Charger implements ICharger {

	/**
	 * Gives the order a new id, tells the pay listener of it, then hands the order on.
	 */
	protected void createOrder(Context context, PayInfo payInfo, DoAfter doAfter, Object extra) {
		SFOrder order = new SFOrder(UUID.randomUUID().toString().replace("-", ""));
		if (payInfo.payCallback != null) {
			payInfo.payCallback.onOderNo(order.orderId);
		}
		doAfter.afterSuccess(order);
	}
}
