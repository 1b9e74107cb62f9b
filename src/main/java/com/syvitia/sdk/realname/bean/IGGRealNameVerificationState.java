package com.syvitia.sdk.realname.bean;

/**
 * The verification states the server reports, by their number in the reply.
 */
public enum IGGRealNameVerificationState {
    // Not submitted yet
    IGGRealNameVerificationUnauthorized(0),
    // Submitted, under review
    IGGRealNameVerificationAuthorizing(1),
    // Verified
    IGGRealNameVerificationAuthorized(2);

    private final int value;

    IGGRealNameVerificationState(int value) {
        this.value = value;
    }

    /**
     * @return The state of this number, or null for a number the server does not use.
     */
    public static IGGRealNameVerificationState fromValue(int value) {
        for (IGGRealNameVerificationState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return null;
    }
}
