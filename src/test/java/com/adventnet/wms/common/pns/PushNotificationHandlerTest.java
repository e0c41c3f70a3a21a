/*
 * Checks the eligibility rules of the "CT" and "LD" handlers through isEligible, which returns
 * flags under "PNSEligible" and "UnreadEligible". Each case builds a message with msg and a user
 * mask of bits. For CT, assertCTType shows which single mask bit a message maps to: the message is
 * allowed when only that bit is set and refused when every other bit is set.
 */
package com.adventnet.wms.common.pns;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class PushNotificationHandlerTest {
	private static final PushNotificationHandler CT = WMSPNSDataFactory.getPushNotificationHandler("CT");
	private static final PushNotificationHandler LD = WMSPNSDataFactory.getPushNotificationHandler("LD");

	/**
	 * Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException, and a
	 * key must be a String.
	 */
	private static Hashtable<String, Object> msg(Object... keysAndValues) {
		Hashtable<String, Object> msg = new Hashtable<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			msg.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return msg;
	}

	private static boolean pns(PushNotificationHandler handler, long mask, Hashtable msg) {
		return handler.isEligible("u1", mask, msg).get("PNSEligible");
	}

	/** A CT message of this type is allowed by its own bit and by no other. */
	private static void assertCTType(int type, Hashtable msg) {
		assertTrue(pns(CT, 1L << type, msg));
		// For type 3 the mask has every bit but bit 3 set, which is the value -9.
		assertFalse(pns(CT, ~(1L << type), msg));
	}

	@Test
	void ctDirectMessageOrGroup() {
		assertCTType(1, msg("ctype", "1", "pcount", "2"));
		// A title left empty still counts as a direct message of type 1. Three participants, a
		// customgroup flag or a non-empty title each move the message to type 3.
		assertCTType(1, msg("ctype", "1", "pcount", "2", "title", ""));
		assertCTType(3, msg("ctype", "1", "pcount", "3"));
		assertCTType(3, msg("ctype", "1", "pcount", "2", "customgroup", "true"));
		assertCTType(3, msg("ctype", "1", "pcount", "2", "title", "team"));
	}

	@Test
	void ctMentionOnlyOfThisUser() {
		Hashtable mentions = msg("u1", "x");
		// Bit 2 applies only when the mentions flag is "true" and the meta table of mentions holds
		// this user's id, "u1".
		assertCTType(2, msg("ctype", "1", "pcount", "3", "mentions", "true", "meta", msg("mentions", mentions)));
		assertCTType(3, msg("ctype", "1", "pcount", "3", "mentions", "true", "meta", msg("mentions", msg("u2", "x"))));
		assertCTType(3, msg("ctype", "1", "pcount", "3", "mentions", "false", "meta", msg("mentions", mentions)));
	}

	@Test
	void ctMTFromEntityIdOrAddinfoAloneWithholdsUnread() {
		Hashtable byEntityId = msg("ctype", "10", "pcount", "3", "entityid", "MT.42");
		Hashtable byAddinfo = msg("ctype", "10", "pcount", "3", "addinfo", "A:1:ENTITYID:MT.5:TAIL");
		assertCTType(6, byEntityId);
		assertCTType(6, byAddinfo);
		// An entity id of "MTX.1" does not count for bit 6, and addinfo with no entity id leaves a
		// two-person chat at type 1.
		assertCTType(3, msg("ctype", "10", "pcount", "3", "entityid", "MTX.1"));
		assertCTType(1, msg("ctype", "10", "pcount", "2", "addinfo", "A:1"));
		// With mask 0, unread is withheld for the addinfo message. Mask 64, which is 1L << 6,
		// grants it, and a plain group message is unread-eligible even with mask 0.
		assertFalse(CT.isEligible("u1", 0, byAddinfo).get("UnreadEligible"));
		assertTrue(CT.isEligible("u1", 64, byEntityId).get("UnreadEligible"));
		assertTrue(CT.isEligible("u1", 0, msg("ctype", "1", "pcount", "3")).get("UnreadEligible"));
	}

	@Test
	void ctChannelBotAndUnknownType() {
		assertCTType(4, msg("ctype", "8"));
		assertCTType(4, msg("ctype", "11"));
		assertCTType(5, msg("ctype", "9"));
		// ctype "5" passes with mask 0, and the bot type passes with mask -1, where every bit is
		// set.
		assertTrue(pns(CT, 0, msg("ctype", "5")));
		assertTrue(pns(CT, -1, msg("ctype", "9")));
	}

	@Test
	void ldNeedsBitZeroAndTheChatTypesBit() {
		Hashtable internal = msg("chid", "LD_2_9876");
		// Mask 5 sets bits 0 and 2. Mask 4 (bit 2 alone) and mask 3 (bits 0 and 1) are both
		// refused, so this chat needs both bits.
		assertTrue(pns(LD, 5, internal));
		assertFalse(pns(LD, 4, internal));
		assertFalse(pns(LD, 3, internal));
		assertTrue(pns(LD, -1, internal));
		assertTrue(LD.isEligible("u1", 0, internal).get("UnreadEligible"));
		assertTrue(pns(LD, 9, msg("chid", "3abc")));
	}

	@Test
	void ldUnknownChatTypeUsesTheCustomerBit() {
		// Mask 3 (bits 0 and 1) allows the unknown chat type 7, but mask 5 (bits 0 and 2) does
		// not, so it falls to bit 1.
		assertTrue(pns(LD, 3, msg("chid", "LD_7_1")));
		assertFalse(pns(LD, 5, msg("chid", "LD_7_1")));
	}

	@Test
	void factoryHasOnlyCTAndLD() {
		assertNull(WMSPNSDataFactory.getPushNotificationHandler("XX"));
	}
}
