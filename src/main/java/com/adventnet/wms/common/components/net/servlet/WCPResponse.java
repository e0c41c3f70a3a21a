/*
 * Carries a string status code and a body in both directions. The HttpResponse constructor copies
 * a reply this machine received. The HttpExchange constructor starts at "200" with an empty body,
 * which a handler may change before sendResponse writes both to the exchange. sendResponse uses
 * the exchange, so it applies only to responses built from one.
 */
package com.adventnet.wms.common.components.net.servlet;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/**
 * The reply to a WCP request: read from the server when this machine sent the request, or written
 * by sendResponse when this machine serves it.
 */
public class WCPResponse {

    private String responseCode = "200";
    private String responseData = "";
    private HttpExchange exchange;

    public WCPResponse(HttpResponse<String> response) {
        this.responseCode = String.valueOf(response.statusCode());
        this.responseData = response.body();
    }

    public WCPResponse(HttpExchange exchange) {
        this.exchange = exchange;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String code) {
        this.responseCode = code;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String data) {
        this.responseData = data;
    }

    public void sendResponse() throws IOException {
        byte[] body = responseData.getBytes(StandardCharsets.UTF_8);
        // The code must parse as an int, so a code such as "abc" throws before anything is sent.
        // An empty body passes -1, which tells HttpServer that no body follows; 0 would mean a
        // chunked body of unknown length.
        exchange.sendResponseHeaders(Integer.parseInt(responseCode), body.length == 0 ? -1 : body.length);
        // Closing the body stream ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
