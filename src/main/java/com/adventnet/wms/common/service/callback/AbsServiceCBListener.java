/*
 * Base for callback listeners, holding the registration details ServiceCBManager sends to WMS and
 * the time of the last handled callback. Category and API name are copied from the Category enum.
 * The core pool size must be set before registerListener, which reads it once to build the
 * listener's thread pool.
 */
package com.adventnet.wms.common.service.callback;

public abstract class AbsServiceCBListener {

    private String prd;
    private String category;
    private String apiName;
    private String listener;

    private int corePool = 1;
    private int maxConnCBRequest;
    /**
     * Starts at 0 and is set after each handled callback; the renewal thread re-registers
     * listeners idle longer than its interval, so a new listener counts as idle.
     */
    private long lastProcessedTime;


    //Constructor must be used by all extending class
    public AbsServiceCBListener(String prd, WMSServiceCBConstants.Category category, String listener, int maxDispatchedReqCount) {
        this.prd = prd;
        this.apiName = category.getAPIName();
        this.category = category.getCategory();
        this.listener = listener;
        this.maxConnCBRequest = maxDispatchedReqCount;
    }

    public abstract void handle(WMSServiceCBEvent cbEvent, ServiceCBResponse cbResponse);

    public void setCorePoolSize(int pool)
    {
        this.corePool = pool;
    }
    
    /*
	 * GETTERS FOR REQUIRED FIELDS TO BE SENT TO WMS TO REGISTER LISTENER 
	 */
    public String getPrd() {
        return prd;
    }

    public String getCategory(){
        return category;
    }

    public String getAPIName(){
        return apiName;
    }

    public String getListner() {
        return listener;
    }

    public int getCorePoolSize()
    {
        return corePool;
    }

    public int getMaxConnCBRequest() {
        return maxConnCBRequest;
    }

    public void updateLastProcessedTime() {
        lastProcessedTime = System.currentTimeMillis();
    }

    public long getLastProcessedTime() {
        return lastProcessedTime;
    }
}
