/*
 * Plain holder for one transaction record: type, from and to parties, amount, dollar_amount and
 * last update time, with an empty constructor.
 */
package com.galsalin.zpro.model;

import java.util.Date;

public class TokenTransaction {
    public String type;
    public String from;
    public String to;
    public Double amount;
    public Double dollar_amount;
    public Date last_update;

    public TokenTransaction() {
    }
}
