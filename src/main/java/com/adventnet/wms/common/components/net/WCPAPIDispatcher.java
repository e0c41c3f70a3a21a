package com.adventnet.wms.common.components.net;

import com.adventnet.wms.common.components.net.servlet.WCPFuture;
import com.adventnet.wms.common.components.net.servlet.WCPRequest;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Sends WCP requests to the server each pool names, and serves this machine's servlets over HTTP.
 */
public class WCPAPIDispatcher {

    /**
     * The system property with the port that the servlets are served on, and its default.
     */
    public static final String CALLBACK_PORT_PROPERTY = "scbn.callbackport";

    public static final int DEFAULT_CALLBACK_PORT = 8082;

    private static Hashtable<String, String> poolMap = new Hashtable<String, String>();

    private static Hashtable<String, HttpHandler> servletMap = new Hashtable<String, HttpHandler>();

    private static HttpClient client = HttpClient.newHttpClient();

    private static HttpServer server;

    public static void createWCPConnPool(String poolName, String contextName, String prd, String apiName, String adminUrl, String cluster) {
        poolMap.put(poolName, adminUrl);
    }

    /**
     * Each property maps a URL to a servlet class. A URL already served keeps its servlet.
     */
    public static synchronized void loadServlets(Properties servlets) throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLocalHost(), Integer.getInteger(CALLBACK_PORT_PROPERTY, DEFAULT_CALLBACK_PORT)), 0);
            server.start();
        }
        for (String url : servlets.stringPropertyNames()) {
            if (!servletMap.containsKey(url)) {
                HttpHandler servlet = (HttpHandler) Class.forName(servlets.getProperty(url)).getDeclaredConstructor().newInstance();
                server.createContext("/" + url, servlet);
                servletMap.put(url, servlet);
            }
        }
    }

    /**
     * Posts the request's params to the pool's server without waiting for the reply.
     */
    public static WCPFuture sendRequest(String poolName, WCPRequest request, HttpResponse.PushPromiseHandler<String> pushPromiseHandler) {
        String adminUrl = poolMap.get(poolName);
        if (adminUrl == null) {
            throw new IllegalArgumentException("Unknown WCP connection pool " + poolName);
        }
        HttpRequest httpRequest = HttpRequest.newBuilder(URI.create(adminUrl + "/" + request.getURL()))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(request.getParamString()))
                .build();
        return new WCPFuture(client.sendAsync(httpRequest, HttpResponse.BodyHandlers.ofString(), pushPromiseHandler));
    }
}
