/*
 * Mutable carrier of one pay request from SFOnlineHelper.pay to the charger; isCharge stays false
 * when SFOnlineHelper.pay builds it.
 */
package com.belsanex.cn.ganga.base;

import com.belsanex.cn.ganga.helper.SFOnlinePayResultListener;

/**
 * One pay request. unitPrice is in fen.
 */
public class PayInfo {
	public int unitPrice;
	public String itemName;
	public int defaultCount;
	public String callbackInfo;
	public String callbackUrl;
	public boolean isCharge;
	public SFOnlinePayResultListener payCallback;
}
