/*
 * Carries one subscriber's registration fields in a string table that HttpDataWraper turns into
 * the text sent to WMS. Instances come from a ready table, from such text, or from separate
 * fields, in which case the routing key is derived here.
 */
package com.adventnet.wms.common.service.callback;

import com.adventnet.wms.common.HttpDataWraper;

import java.util.Hashtable;

/*
 Details about a callback subscriber
 */

public class CallBackSubscriber {

    Hashtable<String, String> details = new Hashtable<String, String>();

    /**
     * Replaces the default table, so the caller's own table is what the getters read.
     */
    public CallBackSubscriber(Hashtable details) {
        this.details = details;
    }

    public CallBackSubscriber(String event) {
        this.details = (Hashtable) HttpDataWraper.getObject(event);
    }

    public CallBackSubscriber(String prd, String subscriberIP, String category, String listener, int maxConcurrentRequest,
                              String apiName) {
        details.put("prd", prd);
        details.put("category", category);
        details.put("listener", listener);
        details.put("ip", subscriberIP);
        details.put("apiname", apiName);

        StringBuffer rkeyBuffer = new StringBuffer();
        // Joins API name, product, category and listener with "-", e.g. apiName "x", prd "p",
        // category "c", listener "l" gives "x-p-c-l".
        rkeyBuffer.append(apiName).append(WMSServiceCBConstants.RKEY_DELIMITER).append(prd).append(WMSServiceCBConstants.RKEY_DELIMITER).append(category).append(WMSServiceCBConstants.RKEY_DELIMITER).append(listener);
        details.put("rkey", rkeyBuffer.toString());

        details.put("maxconcurrentrequest", Integer.toString(maxConcurrentRequest));
    }

    public String getPrd() {
        return details.get("prd");
    }

    public String getAPIName() {
        return details.get("apiname");
    }

    public String getSubscriberIP() {
        return details.get("ip");
    }

    public String getCategory() {
        return details.get("category");
    }

    public String getRkey() {
        return details.get("rkey");
    }

    public String getListener() {
        return details.get("listener");
    }

    /**
     * Throws NumberFormatException when the value is missing or not numeric.
     */
    public int getMaxConcurrentRequest() {
        return Integer.parseInt(details.get("maxconcurrentrequest"));
    }

    @Override
    public String toString() {
        return HttpDataWraper.getString(details);
    }
}
