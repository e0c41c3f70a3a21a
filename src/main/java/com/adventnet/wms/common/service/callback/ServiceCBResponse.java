package com.adventnet.wms.common.service.callback;

/**
 * What a listener's handle answers: a code ("200" until set) and any data.
 */
public class ServiceCBResponse {

    private String responseCode = "200";
    private Object responseData;

    public void setResponseCode(String code) {
        this.responseCode = code;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseData(Object data) {
        this.responseData = data;
    }

    public Object getResponseData() {
        return responseData;
    }
}
