/*
 * Firebase database record for a service request's customer and route. @IgnoreExtraProperties
 * skips stored properties that have no matching field when reading. The empty constructor is
 * needed for that mapping.
 */
package com.galsalin.zpro.model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.List;

@IgnoreExtraProperties
public class SRInfo implements Serializable {
    public List<String> cust_info;
    public List<Long> ride_info;
    public String custName;
    public String phoneNumber;
    public String custLocAddress;
    public String destAddress;
    public List<Double> from_loc;
    public List<Double> to_loc;


    public SRInfo() {
    }
}
