package com.syvitia.android.core.net;

import com.syvitia.a.b.a.CallBackRecycler;

/**
 * The reply of one HttpCore request. While the request runs, the callback is held by its
 * recycler, when one is given.
 */
public abstract class ApiCallBack<T> {
    private final CallBackRecycler recycler;

    public ApiCallBack(CallBackRecycler recycler) {
        this.recycler = recycler;
        if (recycler != null) {
            recycler.add(this);
        }
    }

    /**
     * Code 1 is success; see HttpCore for the others. item is null when there is no reply data.
     */
    public abstract void onResult(int code, String msg, T item);

    /**
     * Called by HttpCore once, on the main thread: releases this callback, then hands on the
     * result.
     */
    public void deliver(int code, String msg, T item) {
        if (recycler != null) {
            recycler.remove(this);
        }
        onResult(code, msg, item);
    }
}
