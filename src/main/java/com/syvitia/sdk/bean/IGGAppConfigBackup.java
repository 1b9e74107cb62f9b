package com.syvitia.sdk.bean;

/**
 * The last app config of a name loaded from the server, kept on the device.
 */
public class IGGAppConfigBackup {

    private final IGGAppConfig appConf;

    public IGGAppConfigBackup(IGGAppConfig appConf) {
        this.appConf = appConf;
    }

    public IGGAppConfig getAppConf() {
        return appConf;
    }
}
