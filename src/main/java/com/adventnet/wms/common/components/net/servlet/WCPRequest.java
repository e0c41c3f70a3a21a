/*
 * Holds a target URL and string params in both directions. A sender fills it with addParam and
 * posts getParamString, and the receiving handler builds it from the HttpExchange, which decodes
 * the posted form back into params. Params live in a Hashtable, so each key is kept once and
 * neither key nor value may be null.
 */
package com.adventnet.wms.common.components.net.servlet;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

/**
 * A request to a WCP URL, its params posted form-encoded.
 */
public class WCPRequest {

    private String url;
    private Hashtable<String, String> params = new Hashtable<String, String>();

    public WCPRequest(String url) {
        this.url = url;
    }

    /**
     * Reads the params of a request that this machine serves.
     */
    public WCPRequest(HttpExchange exchange) throws IOException {
        // The URL here is the request path with its leading slash, unlike the relative URL a
        // sender passes in.
        this(exchange.getRequestURI().getPath());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // An empty body splits into one empty pair, which the length check skips. A pair with no
        // "=" is dropped, and a repeated key keeps its last value.
        for (String pair : body.split("&")) {
            // The limit of 2 keeps any further "=" inside the value, so "a=b=c" gives a -> "b=c".
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                addParam(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public String getParam(String key) {
        return params.get(key);
    }

    public String getURL() {
        return url;
    }

    /**
     * The params form-encoded, as they are posted.
     */
    public String getParamString() {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // URLEncoder writes a space as "+", and URLDecoder in the receiving constructor turns
            // it back. Pair order follows the Hashtable, not the order of addParam calls.
            form.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
        }
        return form.toString();
    }
}
