/*
 * Registers callback listeners with WMS and runs the callbacks WMS sends back. registerListener
 * sets up the connection pool, servlet and renewal thread the first time an API name is seen,
 * sends a registration request, and stores the listener with its own thread pool under
 * "category.listener". add looks that key up from the event's engine and runs a CBHandler on the
 * pool, which calls the listener and sends its reply. The AutoRenewal thread wakes every two
 * minutes and re-registers listeners that have handled nothing in that time.
 */
package com.adventnet.wms.common.service.callback;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.components.net.servlet.WCPFuture;
import com.adventnet.wms.common.components.net.servlet.WCPRequest;
import com.adventnet.wms.common.components.net.servlet.WCPResponse;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**

 * For Initialising Register and Lisitening registered CB
 */

public class ServiceCBManager {

    private static Logger logger = Logger.getLogger(ServiceCBManager.class.getName());

    private static String serverIP;

    private static AutoRenewal autoRenewal;

    /**
     * 2 × 60 × 1000 = 120000 ms; used both as the sleep period and as the idle limit.
     */
    private static final long THRESHOLD_INTERVAL = 2 * 60 * 1000L;

    /**
     * API name to product; a key's presence means that API's pool and servlet are already set up.
     */
    private static ConcurrentHashMap<String, String> apiMap = new ConcurrentHashMap<String, String>();

    /**
     * Keyed "category.listener", the same string an event carries as its engine.
     */
    private static ConcurrentHashMap<String, AbsServiceCBListener> listenerMap = new ConcurrentHashMap<String, AbsServiceCBListener>();

    private static ConcurrentHashMap<String, ThreadPoolExecutor> tpeMap = new ConcurrentHashMap<String, ThreadPoolExecutor>();

    /*
    Sets up the connection pool, the callback servlet and the renewal thread for an API
     */

    private static void initialise(String prd, String apiname) throws Exception {
        try {
            serverIP = InetAddress.getLocalHost().getHostAddress();

            String adminurl = System.getProperty("scbn.adminurl");

            // Pool and context names are the API name joined with "-" to fixed suffixes; every
            // later sendRequest uses the same pool name.
            WCPAPIDispatcher.createWCPConnPool(apiname + WMSServiceCBConstants.RKEY_DELIMITER + WMSServiceCBConstants.SERVICE_CB_POOL_NAME, apiname + WMSServiceCBConstants.RKEY_DELIMITER + WMSServiceCBConstants.SERVICE_CB_CONTEXT_NAME, prd, apiname, adminurl, "Unknown");

            Properties prop = new Properties();
            prop.setProperty(WMSServiceCBConstants.SERVICE_CB_API_SERVLET_URL, "com.adventnet.wms.common.service.callback.servlet.ServiceCBServlet");
            // Binds the callback path to ServiceCBServlet, through which WMS delivers callbacks.
            WCPAPIDispatcher.loadServlets(prop);

            autoRenewal = new AutoRenewal();
            autoRenewal.start();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "WMS Service CB -> unable to initlize ServiceCBManager", e);
            // Rethrown after logging so registerListener stops before recording the API name,
            // leaving a later call to retry setup.
            throw e;
        }

    }

    /*
      Method for registering listener to WMS
     */
    public static synchronized void registerListener(String category, AbsServiceCBListener listener) throws Exception {
        // The method is synchronized so two registrations cannot both pass these containsKey
        // checks.
        if (!apiMap.containsKey(listener.getAPIName())) {
            initialise(listener.getPrd(), listener.getAPIName());
            apiMap.put(listener.getAPIName(), listener.getPrd());
        }

        String prd = listener.getPrd();
        String listenerName = listener.getListner();
        int corePoolSize = listener.getCorePoolSize();
        int maxConnCBRequest = listener.getMaxConnCBRequest();

        // Built from the category argument, not the listener's own category; it must match the
        // engine string of incoming events.
        String name = category + "." + listenerName;

        // A repeated name is ignored, so the first listener registered under it stays.
        if (!listenerMap.containsKey(name)) {
            CallBackSubscriber subscriber = new CallBackSubscriber(prd, serverIP, category, listenerName, maxConnCBRequest, listener.getAPIName());

            List<CallBackSubscriber> list = new ArrayList<>();
            list.add(subscriber);

            WCPRequest req = new WCPRequest(WMSServiceCBConstants.REGISTER_SERVLET_URL);
            req.addParam("cbsubscriber", HttpDataWraper.getString(list));

            WCPResponse response = null;
            try {
                WCPFuture future = WCPAPIDispatcher.sendRequest(listener.getAPIName() + WMSServiceCBConstants.RKEY_DELIMITER + WMSServiceCBConstants.SERVICE_CB_POOL_NAME, req, null);
                // If sending or waiting fails, the error is only logged and the listener is still
                // stored, leaving registration to the renewal thread.
                response = future.get();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "WMS Service CB -> Dispatch Error category - " + category + " listener - " + listenerName, e);
            }

            BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
            // With an unbounded queue, extra callbacks wait in order rather than adding threads
            // beyond corePoolSize; the constructor throws if maxConnCBRequest is not positive or
            // is below corePoolSize.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maxConnCBRequest, 30, TimeUnit.SECONDS, queue);
            tpeMap.put(name, executor);
            listenerMap.put(name, listener);

            logger.info("WMS Service CB -> New listener registered category - " + category + " listener - " + listenerName);
            if (response != null) {
                logger.info("WMS Service CB -> New listener registered category - " + category + " listener - " + listenerName + " response = " + response.getResponseData() + " response code = " + response.getResponseCode());
            }
        }
    }

    /**
     * Only hands the event off; the reply is sent later by CBHandler, and events for an unknown
     * engine are logged with no reply sent here.
     */
    public static void add(WMSServiceCBEvent event, WCPResponse response) {
        String name = event.getEngine();
        if (listenerMap.containsKey(name)) {
            tpeMap.get(name).execute(new CBHandler(event, listenerMap.get(name), response));
        } else {
            logger.info("WMS Service CB ->  listener not registered " + name);
        }


    }

    /*CBHandler class is to handle callbacks from WMS and send the same to registered engine*/
    private static class CBHandler implements Runnable {
        WMSServiceCBEvent event;
        AbsServiceCBListener listener;
        WCPResponse wcpResponse;

        public CBHandler(WMSServiceCBEvent event, AbsServiceCBListener listener, WCPResponse response) {
            this.event = event;
            this.listener = listener;
            this.wcpResponse = response;
        }

        @Override
        public void run() {
            ServiceCBResponse response = new ServiceCBResponse();

            try {
                listener.handle(event, response);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "WMS Service CB -> handle exception", e);
                // Replaces any code the listener set before throwing; data it set is still sent.
                response.setResponseCode("500");// Setting default response code with no data
            }

            // Updated even after a failure, so a failing listener still counts as active for
            // renewal.
            listener.updateLastProcessedTime();

            wcpResponse.setResponseCode(response.getResponseCode());

            // With no data, only the code is sent.
            if (response.getResponseData() != null) {
                wcpResponse.setResponseData(HttpDataWraper.getString(response.getResponseData()));
            }

            try {
                wcpResponse.sendResponse();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "WMS Service CB -> Unable to send response ", e);
            }
        }
    }

    private static class AutoRenewal extends Thread {

        @Override
        public void run() {
            // The loop never exits; an interrupt only cuts the current sleep short.
            while (true) {
                try {
                    Thread.sleep(THRESHOLD_INTERVAL);
                } catch (InterruptedException e) {
                }

                for (Map.Entry<String, AbsServiceCBListener> entry : listenerMap.entrySet()) {
                    AbsServiceCBListener listener = entry.getValue();

                    // Example: a listener last active 150000 ms ago exceeds 120000 and is
                    // re-registered, as is one that has never handled a callback, whose time is 0.
                    if (System.currentTimeMillis() - listener.getLastProcessedTime() > THRESHOLD_INTERVAL) {
                        CallBackSubscriber subscriber = new CallBackSubscriber(listener.getPrd(), serverIP, listener.getCategory(), listener.getListner(), listener.getMaxConnCBRequest(), listener.getAPIName());

                        List<CallBackSubscriber> list = new ArrayList<>();
                        list.add(subscriber);

                        WCPRequest req = new WCPRequest(WMSServiceCBConstants.REGISTER_SERVLET_URL);
                        req.addParam("cbsubscriber", HttpDataWraper.getString(list));

                        try {
                            // The returned future is not awaited, so renewal replies are not
                            // checked.
                            WCPAPIDispatcher.sendRequest(listener.getAPIName() + WMSServiceCBConstants.RKEY_DELIMITER + WMSServiceCBConstants.SERVICE_CB_POOL_NAME, req, null);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, "WMS Service CB -> Dispatch Error ", e);
                        }
                    }
                }
            }
        }
    }
}
