package com.syvitia.a.b.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the ApiCallBacks whose requests are still running.
 */
public class CallBackRecycler {
    private final List<Object> callBacks = new ArrayList<>();

    public void add(Object callBack) {
        callBacks.add(callBack);
    }

    public void remove(Object callBack) {
        callBacks.remove(callBack);
    }
}
