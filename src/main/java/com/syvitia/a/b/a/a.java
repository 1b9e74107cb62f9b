package com.syvitia.a.b.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the ApiCallBacks whose requests are still running.
 */
public class a {
    private final List<Object> a = new ArrayList<>();

    public void a(Object callBack) {
        a.add(callBack);
    }

    public void b(Object callBack) {
        a.remove(callBack);
    }
}
