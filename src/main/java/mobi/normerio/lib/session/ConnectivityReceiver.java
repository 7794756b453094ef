/*
 * On each connectivity broadcast, builds a text key from the active network's type, subtype and
 * extra info, or "none" when not connected. It bumps networkId when that key differs from the last
 * one seen.
 */
package mobi.normerio.lib.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Hears the network change (registered in the manifest): networkId moves on each time the phone
 * is on another network, so that a call opens its socket anew.
 */
public final class ConnectivityReceiver extends BroadcastReceiver {
	public static volatile int networkId = 0;
	private static String lastNetwork = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = connectivity.getActiveNetworkInfo();
		String network = active == null || !active.isConnected() ? "none"
				: active.getType() + "/" + active.getSubtype() + "/" + active.getExtraInfo();
		synchronized (ConnectivityReceiver.class) {
			// The first broadcast only records the key. A change, such as from a connected network
			// to none, moves networkId from 0 to 1, and the same key again leaves it unchanged.
			if (lastNetwork != null && !lastNetwork.equals(network)) {
				networkId++;
			}
			lastNetwork = network;
		}
	}
}
