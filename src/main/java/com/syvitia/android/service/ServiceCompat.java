package com.syvitia.android.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.syvitia.android.client.aidl.IRemoteCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of a service that keeps the callbacks of the callers bound to it. A caller binds with an
 * IntentServiceConnection, which registers its IRemoteCallback through the binder onBind returns.
 * The service runs in the caller's process, so the binder is a plain local Binder.
 */
public abstract class ServiceCompat extends Service {

    protected final List<IRemoteCallback> callbacks = new ArrayList<>();

    private final CallbackBinder binder = new CallbackBinder();

    /**
     * Starts the service with the intent and, when conn is given, binds it too.
     */
    public static void startService(Context context, IntentServiceConnection conn, Intent intent) {
        context.startService(intent);
        if (conn != null) {
            context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private class CallbackBinder extends Binder {

        void register(IRemoteCallback callback) {
            // A connection bound again is connected again; its callback is kept once.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

        void unregister(IRemoteCallback callback) {
            callbacks.remove(callback);
        }
    }

    /**
     * Carries a caller's IRemoteCallback: registered in the service's callbacks on connect,
     * removed on disconnect.
     */
    public static class IntentServiceConnection implements ServiceConnection {
        private final IRemoteCallback callback;
        private CallbackBinder binder;

        public IntentServiceConnection(IRemoteCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (CallbackBinder) service;
            binder.register(callback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (binder != null) {
                binder.unregister(callback);
                binder = null;
            }
        }
    }
}
