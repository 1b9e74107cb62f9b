package com.syvitia.sdk.realname;

import com.syvitia.sdk.error.IGGException;

/**
 * 实名认证面板回调
 */
public interface IGGVerificationPanelListener {

    /**
     * The panel was dismissed.
     */
    void onClose();

    /**
     * The panel could not load its page.
     */
    void onError(IGGException ex);
}
