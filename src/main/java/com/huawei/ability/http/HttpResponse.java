package com.huawei.ability.http;

import java.util.HashMap;

/**
 * What HttpSender got back: the HTTP status (or 1001/1002 for its own failures), headers and body.
 */
public class HttpResponse {
    public long httpCode;

    public HashMap<String, String> httpHead;

    public byte[] httpBody;
}
