/*
 * Holds the order id that Charger.createOrder makes and passes on.
 */
package com.belsanex.cn.ganga.base;

public class SFOrder {
	public String orderId;

	public SFOrder(String orderId) {
		this.orderId = orderId;
	}
}
