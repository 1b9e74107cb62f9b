package com.syvitia.sdk.realname.bean;

/**
 * A player's verification result. juvenilesLevel is the key of the minors' payment stage that
 * applies (stage1 is 1), 0 when none does.
 */
public class IGGRealNameVerificationResult {

    private final IGGRealNameVerificationState state;
    private final boolean minor;
    private final int juvenilesLevel;
    private final boolean holiday;

    public IGGRealNameVerificationResult(IGGRealNameVerificationState state, boolean minor, int juvenilesLevel, boolean holiday) {
        this.state = state;
        this.minor = minor;
        this.juvenilesLevel = juvenilesLevel;
        this.holiday = holiday;
    }

    public IGGRealNameVerificationState getState() {
        return state;
    }

    public boolean isMinor() {
        return minor;
    }

    public int getJuvenilesLevel() {
        return juvenilesLevel;
    }

    /**
     * @return Whether today is a legal holiday.
     */
    public boolean isHoliday() {
        return holiday;
    }
}
