/*
 * Maps a product code to one shared handler instance built at class load; codes other than "CT"
 * and "LD" get null.
 */
package com.adventnet.wms.common.pns;

import java.util.Hashtable;

public class WMSPNSDataFactory {
	private static Hashtable<String, PushNotificationHandler> pushNotificationHandler = new Hashtable(10);
	static {
		pushNotificationHandler.put("CT", new CTPushNotificationHandler());
		pushNotificationHandler.put("LD", new LDPushNotificationHandler());
	}
	public static PushNotificationHandler getPushNotificationHandler(String type) {
		return pushNotificationHandler.get(type);
	}
}
