/*
 * A stand-in for the WMS server, which these machines lack; it is not WMS. It keeps the callback
 * subscribers that register with it and sends them the events typed on its standard input, as far
 * as this library's calls need. Tests start it in-process as their WMS peer.
 */
package wms;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.components.net.servlet.WCPRequest;
import com.adventnet.wms.common.components.net.servlet.WCPResponse;
import com.adventnet.wms.common.service.callback.CallBackSubscriber;
import com.adventnet.wms.common.service.callback.WMSServiceCBConstants;
import com.adventnet.wms.common.service.callback.WMSServiceCBEvent;
import com.adventnet.wms.common.service.callback.servlet.ServiceCBServlet;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WMSStandIn {

    /** The subscribers that registered, by rkey. */
    public final Map<String, CallBackSubscriber> subscribers = new ConcurrentHashMap<>();

    private final HttpClient client = HttpClient.newHttpClient();

    /** Serves scn/registerservicecb at the host and port of adminUrl. */
    public WMSStandIn(String adminUrl) throws IOException {
        URI uri = URI.create(adminUrl);
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/" + WMSServiceCBConstants.REGISTER_SERVLET_URL, this::register);
        server.start();
    }

    private void register(HttpExchange exchange) throws IOException {
        WCPRequest request = new WCPRequest(exchange);
        for (Object entry : (List<?>) HttpDataWraper.getObject(request.getParam("cbsubscriber"))) {
            CallBackSubscriber subscriber = new CallBackSubscriber((String) entry);
            subscribers.put(subscriber.getRkey(), subscriber);
            System.out.println("registered " + subscriber.getRkey() + " ip " + subscriber.getSubscriberIP()
                    + " max concurrent requests " + subscriber.getMaxConcurrentRequest());
        }
        new WCPResponse(exchange).sendResponse();
    }

    /**
     * Posts an event with this data to the subscriber's callback servlet and returns the reply, or
     * null for an unknown rkey. Throws HttpTimeoutException after five seconds without a reply.
     */
    public WCPResponse send(String rkey, Map<String, String> data) throws Exception {
        CallBackSubscriber subscriber = subscribers.get(rkey);
        if (subscriber == null) {
            return null;
        }
        WMSServiceCBEvent event = new WMSServiceCBEvent(subscriber.getAPIName(), subscriber.getPrd(), subscriber.getCategory(), subscriber.getListener());
        data.forEach(event::putData);
        WCPRequest request = new WCPRequest(WMSServiceCBConstants.SERVICE_CB_API_SERVLET_URL);
        request.addParam(ServiceCBServlet.EVENT_PARAM, HttpDataWraper.getString(event.wrap()));
        int port = Integer.getInteger(WCPAPIDispatcher.CALLBACK_PORT_PROPERTY, WCPAPIDispatcher.DEFAULT_CALLBACK_PORT);
        HttpRequest post = HttpRequest.newBuilder(URI.create("http://" + subscriber.getSubscriberIP() + ":" + port + "/" + request.getURL()))
                .timeout(Duration.ofSeconds(5))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(request.getParamString()))
                .build();
        return new WCPResponse(client.send(post, HttpResponse.BodyHandlers.ofString()));
    }

    /** Reads lines "send <rkey> key=value ..." and prints each reply. */
    public static void main(String[] args) throws Exception {
        WMSStandIn wms = new WMSStandIn(System.getProperty("scbn.adminurl"));
        System.out.println("WMS stand-in ready; type: send <rkey> key=value ...");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words.length < 2 || !"send".equals(words[0])) {
                System.out.println("usage: send <rkey> key=value ...");
                continue;
            }
            Map<String, String> data = new LinkedHashMap<>();
            for (int i = 2; i < words.length; i++) {
                String[] keyValue = words[i].split("=", 2);
                data.put(keyValue[0], keyValue.length == 2 ? keyValue[1] : "");
            }
            try {
                WCPResponse reply = wms.send(words[1], data);
                System.out.println(reply == null ? "unknown rkey " + words[1] : "reply code " + reply.getResponseCode() + " data " + reply.getResponseData());
            } catch (HttpTimeoutException e) {
                System.out.println("no reply from " + words[1] + " within 5 seconds; gave up");
            } catch (Exception e) {
                System.out.println("send to " + words[1] + " failed: " + e);
            }
        }
    }
}
