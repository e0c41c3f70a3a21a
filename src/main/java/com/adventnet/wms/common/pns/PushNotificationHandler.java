/*
 * Contract for per-product checks returning push and unread eligibility flags.
 */
package com.adventnet.wms.common.pns;

import java.util.Hashtable;

public interface PushNotificationHandler {
	public Hashtable<String, Boolean> isEligible(String wmsid, long mask, Hashtable msg);
}
