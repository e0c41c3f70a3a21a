/*
 * Holds the fixed pool, context and path names the callback code uses, and the categories a
 * listener can register under. Each category carries a display name and an API name; WMS and RTCP
 * share "wmsapi", so they share one pool and one setup in ServiceCBManager.
 */
package com.adventnet.wms.common.service.callback;

/**

 * Contains all String Constants for Service CB
 */
public class WMSServiceCBConstants {

    public static final String SERVICE_CB_POOL_NAME = "servicecb";

    public static final String SERVICE_CB_CONTEXT_NAME = "servicecbengine";

    public static final String REGISTER_SERVLET_URL = "scn/registerservicecb";

    public static final String SEND_REQUEST_TO_ALS_URL = "scn/sendcbtoals";

    public static final String SERVICE_CB_API_SERVLET_URL = "scn/sendservicecb";

    public static final String SEND_CB_RESPONSE_URL = "scn/callback";

    /**
     * Separator for routing keys and pool names; WMSServiceCBEvent keeps its own copy of the same
     * value.
     */
    public static final String RKEY_DELIMITER = "-";

    /* Callback categories with the API name each one registers under */
    public enum Category {
        WMS("WMS", "wmsapi"),
        PNS("Push Notification", "PNSAPI"),
        RTCP("RTCP", "wmsapi"),
        DMS("DMS", "dmsapi");
        private String category;
        private String apiName;

        Category(String category, String apiName) {
            this.category = category;
            this.apiName = apiName;
        }

        public String getCategory() {
            return this.category;
        }

        public String getAPIName() {
            return this.apiName;
        }
    }
}
