/*
 * Represents one callback event as two string tables, a routing header and a payload, plus a
 * creation time. The field constructor derives the engine, routing key and WCP API name from the
 * four names, while the Hashtable constructor rebuilds an event from the form wrap produces.
 * ServiceCBManager routes on getEngine, and listeners read and write the payload, including
 * response code and data. Hashtable rejects null values, so any setter given null throws
 * NullPointerException.
 */
package com.adventnet.wms.common.service.callback;

import java.io.Serializable;
import java.util.Hashtable;

public class WMSServiceCBEvent implements Serializable {

    private Hashtable<String, String> header = new Hashtable<>();
    private Hashtable<String, String> data = new Hashtable<String, String>();
    /**
     * Milliseconds since the epoch; -1 only until a constructor sets it.
     */
    private long ctime = -1;

    public static final String RKEY_DELIMITER = "-";


    public WMSServiceCBEvent(String apiName, String prd, String category, String listener) {

        header.put("prd", prd);
        header.put("category", category);
        header.put("listener", listener);

        header.put("apiname", apiName);

        StringBuffer engineBuffer = new StringBuffer();
        engineBuffer.append(category).append(".").append(listener);
        // "category.listener" is the key ServiceCBManager looks listeners up by.
        header.put("engine", engineBuffer.toString());

        StringBuffer rkeyBuffer = new StringBuffer();
        // Same layout as CallBackSubscriber's routing key, e.g. "x-p-c-l".
        rkeyBuffer.append(apiName).append(RKEY_DELIMITER).append(prd).append(RKEY_DELIMITER).append(category).append(RKEY_DELIMITER).append(listener);
        header.put("rkey", rkeyBuffer.toString());

        StringBuffer apinameBuffer = new StringBuffer();
        apinameBuffer.append(apiName).append(RKEY_DELIMITER).append(prd);
        // API name and product only, e.g. apiName "x" and prd "p" give "x-p".
        header.put("wcpapiname", apinameBuffer.toString());

        // Responses stay off until enableResponse is called.
        header.put("response", "false");

        ctime = System.currentTimeMillis();
    }

    /**
     * Header and data are taken by reference from the given table; a missing key leaves that field
     * null and its accessors then throw. ctime must be a Long; when absent, the time of rebuilding
     * is used.
     */
    public WMSServiceCBEvent(Hashtable event) {
        header = (Hashtable) event.get("header");
        data = (Hashtable) event.get("data");
        if (event.containsKey("ctime")) {
            ctime = (long) event.get("ctime");
        } else {
            ctime = System.currentTimeMillis();
        }
    }

    public void setPrd(String prd) {
        header.put("prd", prd);
    }

    public String getPrd() {
        return header.get("prd");
    }

    public void setCategory(String category) {
        header.put("category", category);
    }

    public String getCategory() {
        return header.get("category");
    }

    public void setListener(String listener) {
        header.put("listener", listener);
    }

    public String getListener() {
        return header.get("listener");
    }

    public String getEngine() {
        return header.get("engine");
    }

    public void setALSNfid(String nfid) {
        header.put("alsnfid", nfid);
    }

    public String getALSNfid() {
        return header.get("alsnfid");
    }

    public void setNfid(String nfid) {
        header.put("nfid", nfid);
    }

    public String getNfid() {
        return header.get("nfid");
    }

    public void setAppServerIp(String appServerIP) {
        header.put("appserverip", appServerIP);
    }

    public String getAppServerIp() {
        return header.get("appserverip");
    }


    public void setOpr(String opr) {
        header.put("opr", opr);
    }

    public String getOpr() {
        return header.get("opr");
    }

    public String getRkey() {
        return header.get("rkey");
    }

    public String getAPIName() {
        return header.get("apiname");
    }

    public String getAPINameForWCP() {
        return header.get("wcpapiname");
    }

    public void setSourceIP(String ip) {
        header.put("sourceip", ip);
    }

    public String getSourceIP() {
        return header.get("sourceip");
    }

    public void setSourceCluster(String cluster) {
        header.put("cluster", cluster);
    }

    public String getSourceCluster() {
        return header.get("cluster");
    }

    public void enableResponse() {
        header.put("response", "true");
    }

    /**
     * Returns the flag as text, "true" or "false", or null for a rebuilt event without it.
     */
    public String isResponseEnabled() {
        return header.get("response");
    }

    public void setExpiryTime(long timeInSecs) {
        header.put("expirytime", Long.toString(timeInSecs));
    }

    /**
     * Defaults to 30 when unset; otherwise returns the value as given to setExpiryTime.
     */
    public long getExpiryTime() {
        if (header.containsKey("expirytime")) {
            return Long.parseLong(header.get("expirytime"));
        } else {
            return 30;
        }
    }

    public void setDispatchTime(long time) {
        header.put("dispatchtime", Long.toString(time));
    }

    /**
     * Returns 0 when unset.
     */
    public long getDispatchTime() {
        if (header.containsKey("dispatchtime")) {
            return Long.parseLong(header.get("dispatchtime"));
        } else {
            return 0L;
        }
    }

    public void setResponseData(String data) {
        this.data.put("response_data", data);
    }

    public String getResponseData() {
        return this.data.get("response_data");
    }

    public void setResponseCode(String code) {
        data.put("response_code", code);
    }

    public String getResponseCode() {
        return this.data.get("response_code");
    }

    public void putData(String key, String value) {
        data.put(key, value);
    }

    public void setRetryCount(String count) {
        header.put("retrycount", count);
    }

    public String getRetryCount() {
        return header.get("retrycount");
    }

    /**
     * The live payload table, so changes made through it show in the event.
     */
    public Hashtable<String, String> getDataAsTable() {
        return this.data;
    }

    public String getData(String key) {
        return data.get(key);
    }

    /**
     * Puts the live tables, not copies, so later changes to this event show in the returned table.
     */
    public Hashtable<String, Object> wrap() {
        Hashtable<String, Object> event = new Hashtable<>();
        event.put("header", header);
        event.put("data", data);
        event.put("ctime", ctime);
        return event;
    }
}
