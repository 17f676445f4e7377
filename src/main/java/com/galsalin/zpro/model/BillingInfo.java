/*
 * Holds one trip's customer name, addresses, price, and distance and duration both as numbers and
 * as display strings. Serializable lets it pass through Java serialization.
 */
package com.galsalin.zpro.model;

import java.io.Serializable;

public class BillingInfo implements Serializable {
    public String custName;
    public String fromLocAddress;
    public String toLocAddress;
    public Double totalPrice;
    public Double distance;
    public Double Duration;
    public String sDuration;
    public String sDistance;

    /**
     * Only custName and totalPrice get defaults, an empty string and 0.0; every other field stays
     * null.
     */
    public BillingInfo() {
        custName = "";
        totalPrice = 0.0;
    }

    public BillingInfo(String custName, String fromLocAddress, String toLocAddress, Double totalPrice, Double distance, Double duration, String sDuration, String sDistance) {
        this.custName = custName;
        this.fromLocAddress = fromLocAddress;
        this.toLocAddress = toLocAddress;
        this.totalPrice = totalPrice;
        this.distance = distance;
        // The duration parameter is stored in the capitalised Duration field.
        Duration = duration;
        this.sDuration = sDuration;
        this.sDistance = sDistance;
    }
}
