/*
 * Static fields hold one customer's details and route for the whole process, so each write
 * replaces them for every reader.
 */
package com.galsalin.zpro.model;

import java.util.List;

public class CustInfo {
    public static String userName;
    public static String userPhone;
    public static String fromAddress;
    public static String toAddress;
    public static List<Double> fromGeoPoint;
    public static List<Double> toGeoPoint;
    public static String dirctionSummary;
}
