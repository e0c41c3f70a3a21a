/*
 * Runs ServiceCBManager end to end over loopback HTTP. startWMS picks two free ports, points
 * "scbn.adminurl" and the callback port property at them, and starts WMSStandIn, which records
 * subscribers by rkey and posts events to the callback servlet. Each test registers a Listener and
 * drives it through wms.send, checking the reply code and data. The properties and the WMSStandIn
 * are shared by every test, so each test uses its own listener name. Rkeys take the form
 * "<api>-p-<category>-<name>", as in "wmsapi-p-WMS-echo".
 */
package com.adventnet.wms.common.service.callback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.components.net.WCPAPIDispatcher;
import com.adventnet.wms.common.components.net.servlet.WCPResponse;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import wms.WMSStandIn;

/**
 * Registers listeners through ServiceCBManager against the WMS stand-in on loopback.
 */
class ServiceCBManagerTest {

    private static String adminUrl;
    private static WMSStandIn wms;

    /** Answers with responseCode and the event's data; throws when responseCode is null. */
    static class Listener extends AbsServiceCBListener {
        /**
         * handle runs away from the test thread, so events are queued for the test to poll with a
         * timeout.
         */
        final BlockingQueue<WMSServiceCBEvent> events = new LinkedBlockingQueue<>();
        final String responseCode;

        Listener(WMSServiceCBConstants.Category category, String name, String responseCode) {
            super("p", category, name, 5);
            this.responseCode = responseCode;
        }

        @Override
        public void handle(WMSServiceCBEvent cbEvent, ServiceCBResponse cbResponse) {
            events.add(cbEvent);
            if (responseCode == null) {
                // throwingHandleAnswers500 expects this failure to reach WMS as code "500".
                throw new IllegalStateException("listener failed");
            }
            cbResponse.setResponseCode(responseCode);
            cbResponse.setResponseData(cbEvent.getDataAsTable());
        }
    }

    private static int freePort() throws IOException {
        // Port 0 lets the system choose an unused port; the socket is closed so that the number
        // can be bound again.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeAll
    static void startWMS() throws Exception {
        adminUrl = "http://localhost:" + freePort();
        System.setProperty("scbn.adminurl", adminUrl);
        // WCPAPIDispatcher.loadServlets reads this property only when it first creates its server,
        // and WMSStandIn.send reads it on every post, so both sides use the same port.
        System.setProperty(WCPAPIDispatcher.CALLBACK_PORT_PROPERTY, String.valueOf(freePort()));
        wms = new WMSStandIn(adminUrl);
    }

    private static Listener register(WMSServiceCBConstants.Category category, String name, String responseCode) throws Exception {
        Listener listener = new Listener(category, name, responseCode);
        ServiceCBManager.registerListener(listener.getCategory(), listener);
        return listener;
    }

    @Test
    void registeredListenerHandlesCallbackAndAnswersWMS() throws Exception {
        Listener listener = register(WMSServiceCBConstants.Category.WMS, "echo", "201");
        // 5 is the maximum concurrency that Listener passes to its superclass, as WMSStandIn
        // received it at registration.
        assertEquals(5, wms.subscribers.get("wmsapi-p-WMS-echo").getMaxConcurrentRequest());

        WCPResponse reply = wms.send("wmsapi-p-WMS-echo", Map.of("msg", "hi"));
        assertEquals("201", reply.getResponseCode());
        // The reply body is HttpDataWraper JSON. getObject rebuilds it as a Hashtable, which
        // equals Map.of because Map equality compares only entries.
        assertEquals(Map.of("msg", "hi"), HttpDataWraper.getObject(reply.getResponseData()));
        // poll returns null after five seconds, so a missed event fails here with a
        // NullPointerException.
        assertEquals("hi", listener.events.poll(5, TimeUnit.SECONDS).getData("msg"));
    }

    @Test
    void throwingHandleAnswers500() throws Exception {
        register(WMSServiceCBConstants.Category.WMS, "broken", null);
        assertEquals("500", wms.send("wmsapi-p-WMS-broken", Map.of()).getResponseCode());
    }

    @Test
    void secondRegistrationUnderTheSameNameKeepsTheFirst() throws Exception {
        register(WMSServiceCBConstants.Category.WMS, "twice", "200");
        register(WMSServiceCBConstants.Category.WMS, "twice", "202");
        // "200" shows that the first listener still answers; the second one's "202" never comes
        // back.
        assertEquals("200", wms.send("wmsapi-p-WMS-twice", Map.of()).getResponseCode());
    }

    @Test
    void listenerWhoseExecutorCannotBeBuiltCanRegisterAgain() throws Exception {
        Listener badPool = new Listener(WMSServiceCBConstants.Category.WMS, "pool", "200");
        badPool.setCorePoolSize(6);
        // The core size of 6 is above the maximum of 5 given in the constructor. The register that
        // follows under the same name must then succeed, so the failed registration leaves nothing
        // behind.
        assertThrows(IllegalArgumentException.class, () -> ServiceCBManager.registerListener(badPool.getCategory(), badPool));
        register(WMSServiceCBConstants.Category.WMS, "pool", "200");
        assertEquals("200", wms.send("wmsapi-p-WMS-pool", Map.of()).getResponseCode());
    }

    @Test
    void concurrentRegistrationsInitialiseTheAPIOnce() throws Exception {
        long renewalThreads = renewalThreadCount();
        ExecutorService pool = Executors.newFixedThreadPool(2);
        // The barrier releases both threads together so that the two registrations race.
        CyclicBarrier barrier = new CyclicBarrier(2);
        List<Future<Listener>> registrations = new ArrayList<>();
        for (String name : List.of("first", "second")) {
            registrations.add(pool.submit(() -> {
                barrier.await();
                return register(WMSServiceCBConstants.Category.PNS, name, "200");
            }));
        }
        for (Future<Listener> registration : registrations) {
            registration.get();
        }
        pool.shutdown();
        // Exactly one new AutoRenewal thread must appear, for example a count of 0 before and 1
        // after, even though two registrations ran.
        assertEquals(renewalThreads + 1, renewalThreadCount());
    }

    private static long renewalThreadCount() {
        // Thread.getAllStackTraces covers only live threads; they are matched on the simple name
        // of their class.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getSimpleName().equals("AutoRenewal")).count();
    }

    @Test
    void listenerStandsWhenWMSIsDown() throws Exception {
        // An unused port makes the admin URL unreachable, and finally restores it so that later
        // tests reach WMSStandIn.
        System.setProperty("scbn.adminurl", "http://localhost:" + freePort());
        try {
            register(WMSServiceCBConstants.Category.DMS, "offline", "200");
        } finally {
            System.setProperty("scbn.adminurl", adminUrl);
        }
        // No entry shows that nothing reached WMSStandIn, yet register returned without throwing.
        assertNull(wms.subscribers.get("dmsapi-p-DMS-offline"));
        // Adding the subscriber by hand, under the same rkey form, checks that the listener still
        // serves callbacks.
        CallBackSubscriber subscriber = new CallBackSubscriber("p", "localhost", "DMS", "offline", 5, "dmsapi");
        wms.subscribers.put(subscriber.getRkey(), subscriber);
        assertEquals("200", wms.send(subscriber.getRkey(), Map.of()).getResponseCode());
    }

    @Test
    void idleListenerIsRegisteredAgain() throws Exception {
        register(WMSServiceCBConstants.Category.WMS, "idle", "200");
        wms.subscribers.remove("wmsapi-p-WMS-idle");
        // The wait is capped at 150_000 ms, polling every 500 ms, for the listener to register
        // itself again after its entry is removed.
        long deadline = System.currentTimeMillis() + 150_000;
        while (!wms.subscribers.containsKey("wmsapi-p-WMS-idle") && System.currentTimeMillis() < deadline) {
            Thread.sleep(500);
        }
        assertTrue(wms.subscribers.containsKey("wmsapi-p-WMS-idle"));
    }
}
