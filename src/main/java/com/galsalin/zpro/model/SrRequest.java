/*
 * Plain holder for a service request with public snake_case fields. It has a no-argument
 * constructor and one that sets all nine fields in order.
 */
package com.galsalin.zpro.model;

public class SrRequest {
    public String currency_code;
    public Double sr_expected_hours;
    public Double sr_min_rate;
    /**
     * This is a Long here, while SrRequestsDO stores sr_provider_id as a Double, so copying
     * between the two needs a conversion.
     */
    public Long sr_provider_id;
    public Double sr_rate;
    public String sr_status;
    public String sr_time_stamp;
    public String sr_type;
    public String sr_user_id;

    public SrRequest() {
    }

    public SrRequest(String currency_code, Double sr_expected_hours, Double sr_min_rate, Long sr_provider_id,
                     Double sr_rate, String sr_status, String sr_time_stamp, String sr_type, String sr_user_id) {
        this.currency_code = currency_code;
        this.sr_expected_hours = sr_expected_hours;
        this.sr_min_rate = sr_min_rate;
        this.sr_provider_id = sr_provider_id;
        this.sr_rate = sr_rate;
        this.sr_status = sr_status;
        this.sr_time_stamp = sr_time_stamp;
        this.sr_type = sr_type;
        this.sr_user_id = sr_user_id;
    }
}
