package com.adventnet.wms.common;

/**
 * A chat id is written "prefix_restorekey"; an id with no underscore is all restore key.
 */
public class ChatId {

    private String restoreKey;

    public ChatId(String chid) {
        restoreKey = chid.substring(chid.indexOf('_') + 1);
    }

    public String getRestoreKey() {
        return restoreKey;
    }
}
