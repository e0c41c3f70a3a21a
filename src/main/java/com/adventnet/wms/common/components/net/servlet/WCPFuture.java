package com.adventnet.wms.common.components.net.servlet;

import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * The pending reply to a request that WCPAPIDispatcher sent.
 */
public class WCPFuture {

    private CompletableFuture<HttpResponse<String>> future;

    public WCPFuture(CompletableFuture<HttpResponse<String>> future) {
        this.future = future;
    }

    /**
     * Waits for the reply; a request that could not be sent throws.
     */
    public WCPResponse get() throws InterruptedException, ExecutionException {
        return new WCPResponse(future.get());
    }
}
