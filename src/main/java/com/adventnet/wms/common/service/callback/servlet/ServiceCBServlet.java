package com.adventnet.wms.common.service.callback.servlet;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.components.net.servlet.WCPRequest;
import com.adventnet.wms.common.components.net.servlet.WCPResponse;
import com.adventnet.wms.common.service.callback.ServiceCBManager;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Serves the callbacks that WMS posts: the event, written by HttpDataWraper, goes to its listener,
 * whose pool thread sends the reply.
 */
public class ServiceCBServlet implements HttpHandler {

    public static final String EVENT_PARAM = "event";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        WCPRequest request = new WCPRequest(exchange);
        WMSServiceCBEvent event = new WMSServiceCBEvent((Hashtable) HttpDataWraper.getObject(request.getParam(EVENT_PARAM)));
        ServiceCBManager.add(event, new WCPResponse(exchange));
    }
}
