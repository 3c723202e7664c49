package com.huawei.ability.http;

import java.util.HashMap;

/**
 * One request for HttpSender: who asked, where to, how, what and with which headers.
 */
public class HttpRequest {
    public String invoker;

    public String httpUrl;

    public String httpMethod;

    public String httpBody;

    public HashMap<String, String> httpHead;
}
