package cn.splus.sdk.api.ga;

/**
 * Stand-in for DataEye's payment calls (outside code): recorded through DCAgent.
 */
public class DCVirtualCurrency {
	public static void paymentSuccess(String channel, String order, double amount, String account, String extra,
			String campaignId) {
		DCAgent.record("paymentSuccess " + channel + " " + order + " " + amount + " " + account + " " + extra + " "
				+ campaignId);
	}
}
