package com.syvitia.sdk.payment.bean;

/**
 * Purchase caps: single and monthly amounts as configured (0.0 unlimited, -1.0 disabled), and the
 * tip text to show.
 */
public class IGGPurchaseRestriction {

    private double single;
    private double monthly;
    private String tips;

    public double getSingle() {
        return single;
    }

    public void setSingle(double single) {
        this.single = single;
    }

    public double getMonthly() {
        return monthly;
    }

    public void setMonthly(double monthly) {
        this.monthly = monthly;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
