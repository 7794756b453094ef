/*
 * Continuation for order creation: afterSuccess with the new order, or afterFailed with a message
 * and cause.
 */
package com.belsanex.cn.ganga.base;

/**
 * Hears whether an order was made.
 */
public interface DoAfter {
	void afterSuccess(SFOrder order);

	void afterFailed(String msg, Exception e);
}
