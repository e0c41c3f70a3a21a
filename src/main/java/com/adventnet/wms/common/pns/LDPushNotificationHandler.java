/*
 * Decides push eligibility for chats by mapping a chat id to a chat type and checking that type's
 * bit in the user's mask. isAllowed decodes the type from the first character of the ChatId
 * restore key, maps it to an EventTypes constant, then requires both the master bit and that
 * event's bit.
 */
package com.adventnet.wms.common.pns;

import com.adventnet.wms.common.ChatId;

import java.util.Hashtable;

public class LDPushNotificationHandler implements PushNotificationHandler {
	public static class ChatType {
		public static final int CUSTOMER_CHAT = 1;
		public static final int INTERNAL_CHAT = 2;
		public static final int MSGBOARD_CHAT = 3;
	}
	public enum EventTypes {
		// bit 0 of the mask enables all notifications; each event type has its own bit
		CUSTOMER_CHAT(ChatType.CUSTOMER_CHAT,1),
		INTERNAL_CHAT(ChatType.INTERNAL_CHAT,2),
		MSGBOARD_CHAT(ChatType.MSGBOARD_CHAT,3);
		
		private int chattype;
		private int bitposition;
		EventTypes(int chattype,int bitposition) {
			this.chattype = chattype;
			this.bitposition = bitposition;
		}
		public int getBitPosition() {
			return this.bitposition;
		}
		
		/**
		 * Any chat type other than 2 or 3 is treated as a customer chat.
		 */
		public static EventTypes getEventType(int chattype) {
			switch(chattype) {
			case ChatType.CUSTOMER_CHAT:
				return CUSTOMER_CHAT;
			case ChatType.INTERNAL_CHAT:
				return INTERNAL_CHAT;
			case ChatType.MSGBOARD_CHAT:
				return MSGBOARD_CHAT;
			default:
				return CUSTOMER_CHAT;
			}
		}
	}
	public Hashtable<String, Boolean> isEligible(String wmsid, long mask, Hashtable msg) {
		Hashtable<String, Boolean> resp = new Hashtable<String, Boolean>();
		resp.put("PNSEligible",isAllowed(wmsid, mask, msg));
		resp.put("UnreadEligible", true); // always give unreadcount
		return resp;
	}
	/**
	 * Example: mask 5 (binary 101) sets bit 0 and bit 2, so internal chats pass and customer chats
	 * fail; mask -1 passes without reading chid.
	 */
	public boolean isAllowed(String wmsid, long mask, Hashtable msg) {
		if (mask == -1) {
			return true;
		}
			String chid = (String)msg.get("chid");
			int chatType = getChatTypeFromChatID(chid);
			EventTypes event = EventTypes.getEventType(chatType);
			boolean allNotificationEnable = ((mask & 1) == 1);// First bit
			boolean eventNotificationEnabled = ((mask >> event.getBitPosition() & 1) == 1);// event bit position
			if (eventNotificationEnabled && allNotificationEnable) {
				return true;
			}
		
		return false;
	}
	/**
	 * The first character must be a digit or parseInt throws; an empty key throws too.
	 */
	private static int getChatTypeFromRestoreKey(String restorekey) {
		return Integer.parseInt(restorekey.substring(0, 1));
	}
	private static int getChatTypeFromChatID(String chatid) {
		ChatId chatId = new ChatId(chatid);
		return getChatTypeFromRestoreKey(chatId.getRestoreKey());
	}
}
