package com.syvitia.android.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its listener every few seconds on the main looper: connected() schedules the first run one
 * interval ahead, and the listener calls notifyTaskFinish() to schedule the next one. An interval
 * of zero or less schedules nothing.
 */
public class PollingTask {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long intervalMillis;
    private OnTaskListener listener;

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.executeTask(PollingTask.this);
            }
        }
    };

    public PollingTask createTask(int seconds) {
        intervalMillis = seconds * 1000L;
        return this;
    }

    /**
     * Starts polling; a run already scheduled is replaced.
     */
    public void connected() {
        schedule();
    }

    public void setOnTaskListener(OnTaskListener listener) {
        this.listener = listener;
    }

    public void notifyTaskFinish() {
        schedule();
    }

    public void destroyTask() {
        handler.removeCallbacks(task);
    }

    private void schedule() {
        handler.removeCallbacks(task);
        if (intervalMillis > 0) {
            handler.postDelayed(task, intervalMillis);
        }
    }

    public interface OnTaskListener {

        void executeTask(PollingTask pollingTask);
    }
}
