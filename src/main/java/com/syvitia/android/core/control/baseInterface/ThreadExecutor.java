package com.syvitia.android.core.control.baseInterface;

/**
 * Runs a task on the thread the implementation stands for.
 */
public interface ThreadExecutor {

    void execute(Runnable runnable);
}
