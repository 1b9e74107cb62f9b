package com.syvitia.sdk.realname;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;

/**
 * 实名认证状态查询回调
 */
public interface IGGVerificationStateListener {

    /**
     * @param ex     A none exception on success.
     * @param result The player's verification result, or null on failure.
     */
    void onResult(IGGException ex, IGGRealNameVerificationResult result);
}
