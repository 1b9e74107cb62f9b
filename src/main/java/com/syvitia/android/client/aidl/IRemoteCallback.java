package com.syvitia.android.client.aidl;

import android.os.RemoteException;

/**
 * What a caller of WeGamersService implements to hear from it, registered through
 * ServiceCompat.IntentServiceConnection.
 */
public interface IRemoteCallback {

    /**
     * A MessageEvent as JSON: the red-dot state or a notice.
     */
    void onNoticeMessage(String json) throws RemoteException;

    void onInitComplete() throws RemoteException;
}
