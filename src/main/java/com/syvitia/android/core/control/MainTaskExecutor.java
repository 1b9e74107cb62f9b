package com.syvitia.android.core.control;

import android.os.Handler;
import android.os.Looper;

import com.syvitia.android.core.control.baseInterface.ThreadExecutor;

/**
 * Posts each task to the main looper, so it runs after the current main-thread work.
 */
public class MainTaskExecutor implements ThreadExecutor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable runnable) {
        handler.post(runnable);
    }
}
