/*
 * Turns a game pay or charge request into an SDK payment. Both entry points store the PayInfo
 * statically and call createOrder with this as the DoAfter; afterFailed reports to the game, and
 * afterSuccess leads to startPay. startPay converts the price to whole yuan, looks up a configured
 * pay point by item name and amount, and sends the parameters to the SDK Pay module. The last
 * amount, order id and callbackInfo are kept in statics so PlatformCallbackImpl.payCallBack can
 * report the finished payment.
 */
package com.belsanex.cn.ganga.youliang.stub;

import android.content.Context;
import android.util.Log;

import com.hjr.sdkkit.framework.mw.entity.ParamsContainer;
import com.belsanex.cn.ganga.base.Charger;
import com.belsanex.cn.ganga.base.DoAfter;
import com.belsanex.cn.ganga.base.PayInfo;
import com.belsanex.cn.ganga.base.SFMoney;
import com.belsanex.cn.ganga.base.SFOrder;
import com.belsanex.cn.ganga.youliang.config.ConfigEntry;
import com.belsanex.cn.ganga.youliang.config.ConfigLoader;

import java.math.BigDecimal;
import java.util.Iterator;

public final class ChargerImpl extends Charger implements DoAfter {
	
	/**
	 * 最后一次请求充值的sdk金额，单位:元
	 */
	public static int lastAmount;
	
	/**
	 * 最后一次请求充值的订单 id
	 */
	public static String lastOrderId;
	
	/**
	 * 最后一次调用pay/charge 的参数 callbackInfo
	 */
	public static String lastCallbackInfo;
	
	/**
	 * 保存当前支付信息
	 */
	private static PayInfo payInfo = null;
	private String tag = "youliang";
	private ConfigEntry payPoint;
	
	public static PayInfo getPayInfo(){
		return payInfo;
	}
	
	@Override
	public final void pay(Context context, PayInfo payInfo) {
		payInfo.isCharge = false;
		ChargerImpl.payInfo = payInfo;
		createOrder(context, payInfo, this, null);
	}

	@Override
	public final void charge(Context context, PayInfo payInfo) {
		payInfo.isCharge = true;
		ChargerImpl.payInfo = payInfo;
		createOrder(context, payInfo, this, null);
	}
	

	@Override
	public final void afterFailed(String msg, Exception e) {
		if(payInfo.payCallback!=null){
			payInfo.payCallback.onFailed(msg);
		}
		
	}

	@Override
	public final void afterSuccess(SFOrder order) {
		// pay buys one item; only charge keeps the caller's count, which startPay then reads.
		payInfo.defaultCount = payInfo.isCharge ? payInfo.defaultCount : 1;
		startPay(order);
	}
	
	private void startPay(SFOrder order)
	{
		BigDecimal price = new BigDecimal(payInfo.unitPrice);
		BigDecimal count = new BigDecimal(payInfo.defaultCount);
		// unitPrice is read as fen and the total is read back in yuan. For example, 650 × 2 = 1300
		// fen gives an amount of 13.
		SFMoney money = SFMoney.createFromRMBFen(price).multiply(count);
		int payMoney = money.valueOfRMBYuan().intValue();
		
		payPoint = findPayPoint();
		// Both guards only log and return, so the game's payCallback gets no reply if setData has
		// not supplied a zone id or no pay point matches.
		if(ExtendImpl.zoneId == null||ExtendImpl.zoneId.equals(""))
        {
			Log.e(tag, "please ensure call setData function");
            return;
        }
		if (payPoint == null)
		{
			Log.e(tag, "point == null");
			return;
		}
		ParamsContainer paramsContainer = new ParamsContainer();
		
		/**
		 * 支付金额
		 */
		paramsContainer.putInt("amount", payMoney);
		 /** 缓存最后一次请求充值的人民币价格 **/
		lastAmount = payMoney;
		/**
		 * 购买道具时的数量
		 */
		paramsContainer.putInt("product_num", payInfo.defaultCount);

		paramsContainer.putString("appOrderId", order.orderId);
		/** 缓存最后一次请求充值的订单号 **/
		lastOrderId = order.orderId;
		/**
		 * 购买道具id
		 */
		paramsContainer.putInt("productid", payPoint.type);
		/**
		 * 购买道具名称
		 */
		paramsContainer.putString("productName", payInfo.itemName);
		/**
		 * 商品描述
		 */
		paramsContainer.putString("productdesc", payPoint.name);
		
		/** 缓存最后一次请求充值的订单callbackInfo **/
		lastCallbackInfo = payInfo.callbackInfo;
		/**
		 * 附加信息 callbackInfo
		 */
		paramsContainer.putString("extInfo", payInfo.callbackInfo);
	
		ActivityStubImpl.platform.Pay.pay(paramsContainer);
		
		Log.e(tag, "sdkObj.Pay");
		
	}
	
	private ConfigEntry findPayPoint() 
	{   
		Iterator<ConfigEntry> iterator = ConfigLoader.getInstance().getEntries().iterator();
		while (iterator.hasNext()) 
		{
			ConfigEntry point = iterator.next();
			// An entry matches when its value equals the item name and its size equals count ×
			// unitPrice, or when its size is 0, which accepts any amount. The first match in list
			// order wins: for item A at count 2 and price 300, a size-600 entry or a size-0 entry
			// is taken, whichever comes first.
			if (point.value.equals(payInfo.itemName) && point.size == payInfo.defaultCount * payInfo.unitPrice)
				return point;
			else if(point.value.equals(payInfo.itemName) && point.size == 0){
				return point;
			}

		}
		Log.e(tag, "DONT FIND PAY POINT");
		return null;
	}
	
	
}
