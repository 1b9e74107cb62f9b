package com.syvitia.android;

import android.os.Build;

/**
 * The community server types and whether this device can use the service.
 */
public class WegamersSDK {

    /**
     * The server type a caller puts in WeGamersSDKParams; it picks the crash report address.
     */
    public enum NET_SERVER {
        NET_SERVER_DEV,
        NET_SERVER_QA,
        NET_SERVER_OUT
    }

    /**
     * True below Android 5.0, where the service neither checks nor polls for messages.
     */
    public static final boolean isNotCanUse = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
}
