/*
 * Classifies a chat message into a numbered notification type and tests that type against a
 * per-user bit mask to decide push and unread-badge eligibility. isEligible calls getType once and
 * feeds the same type to isAllowed for push and to isUnreadEligible for the badge. getType first
 * checks whether the given id is mentioned, then branches on the message's ctype, reading a
 * product prefix from entityid or addinfo when ctype is 10.
 */
package com.adventnet.wms.common.pns;

import java.util.Hashtable;

public class CTPushNotificationHandler implements PushNotificationHandler {
	public Hashtable<String, Boolean> isEligible(String wmsid, long mask, Hashtable msg) {
		int type = getType(wmsid, msg);
		Hashtable<String, Boolean> resp = new Hashtable();
		resp.put("PNSEligible",isAllowed(mask, type));
		resp.put("UnreadEligible", isUnreadEligible(mask, type));
		return resp;
	}
	/**
	 * Each constant's number is both the type getType returns and the mask bit isAllowed tests.
	 */
	public enum Notifications {
		DIRECT_MESSAGE("1"),
		AT_MENTIONS("2"),
		GROUP("3"),
		CHANNEL("4"),
		BOT("5"),
		MT("6");
		private String value;
		Notifications(String value) {
			this.value = value;
		}
		public int getValue() {
			return Integer.parseInt(value);
		}
	}
	/**
	 * Only MT messages need their mask bit for a badge; every other type, including 0, gets true.
	 */
	private static boolean isUnreadEligible(long permission, int action) {
		if (action == Notifications.MT.getValue()) {
			return isAllowed(permission, action);
		}
		return true;//always give badge update
	}
	/**
	 * A mask of -1 allows everything and type 0 is always allowed; otherwise bit number action
	 * must be set, e.g. mask 6 (binary 110) allows types 1 and 2 but not 3.
	 */
	private static boolean isAllowed(long permission, int action) {
		return permission == -1 || action == 0 || ((permission & 1 << action) != 0);
	}
	
    /**
     * Reads colon-separated key:value pairs; with an odd count the trailing key is dropped, e.g.
     * "A:1:B" gives {A=1}.
     */
    private static Hashtable<String,String> parseAddinfoString(String addinfo) {
    	String[] data = addinfo.split(":");
    	Hashtable<String,String> addInfo = new Hashtable<String,String>();
    	for (int i=0; i < data.length/2;i++) {
            String key = data[(i*2)];
            addInfo.put(key, data[((i*2)+1)]);
    	}
    	return addInfo;
    }
	
	private static int getType(String zuid, Hashtable msg){
		// String.valueOf lets the flag arrive as a Boolean or a string; when absent it becomes
		// "null", which parses as false.
		boolean isMentions = Boolean.parseBoolean (String.valueOf (msg.get ("mentions")));
		if (isMentions) {
			Hashtable meta = (Hashtable)msg.get("meta");
			if(meta != null) {
				Hashtable mentionsdetails = (Hashtable)meta.get("mentions");
				if(mentionsdetails != null && mentionsdetails.containsKey(zuid)) {
					return Notifications.AT_MENTIONS.getValue();
				}
			}
		}
		// ctype must be present as a numeric string or parseInt throws; values not handled below
		// fall through to 0.
		int ctype = Integer.parseInt ((String)msg.get("ctype"));
		if(ctype ==1 || ctype == 10){  
			if(ctype == 10) {
				String entityid = null;
				if(msg.containsKey("entityid")) {
					entityid = (String)msg.get("entityid");
				}
				else {
					String addinfo = (String)msg.get("addinfo");
					if(addinfo != null) {
						entityid = parseAddinfoString(addinfo).get("ENTITYID");
					}
				}
				if(entityid != null) {
					String[] entitySegs = entityid.split("[.]");
					String product_id = entitySegs[0];
					if("MT".equals(product_id)) {
						return Notifications.MT.getValue();
					}
				}
			}
			int pcount = Integer.parseInt ((String)msg.get ("pcount"));
			boolean customgroup = Boolean.parseBoolean (String.valueOf (msg.get ("customgroup")));
			String title = (String)msg.get("title");
			// Example: ctype "1", pcount "2", no customgroup and no title gives DIRECT_MESSAGE; a
			// title, a custom group or a third participant gives GROUP.
			if(pcount==2 && !customgroup && (title==null || title.isEmpty())) {
				return Notifications.DIRECT_MESSAGE.getValue();
			}
			return Notifications.GROUP.getValue();
		}
		else if (ctype == 8 || ctype == 11) {
			return Notifications.CHANNEL.getValue();
		}
		else if (ctype == 9) {
			return Notifications.BOT.getValue(); 
		}
		return 0;
	}
}
