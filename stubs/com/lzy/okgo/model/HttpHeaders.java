package com.lzy.okgo.model;

import java.util.LinkedHashMap;

/** Working replacement for OkGo's request headers: names and values in the order they were put. */
public class HttpHeaders {
    public LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        headersMap.put(key, value);
    }
}
