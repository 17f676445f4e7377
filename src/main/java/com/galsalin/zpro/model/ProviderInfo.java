/*
 * Provider profile record for the Firebase database. It has public fields, a no-argument
 * constructor for the database mapper and a constructor for the core profile. toMap builds a map
 * keyed by the snake_case field names. Serializable lets it pass through Java serialization.
 */
package com.galsalin.zpro.model;

import com.google.firebase.database.Exclude;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProviderInfo implements Serializable {
    public String driver_id;
    public String name;
    public Date dob;
    public String gender;
    public String desc;
    public String driver_license;
    public String service_category;
    public float rate_minimum;
    public float rate;
    public String rate_freq;
    public String driver_type;
    public String email;
    public String facebook_id;
    public String vehicle_license;
    public String vehicle_make_model;
    public String currency_code;
    public String agent_email;
    public String agent_phone;
    public String device_token;

    public ProviderInfo() {
    }

    /**
     * The parameters come in a different order from the fields: email follows driver_license, and
     * rate comes before rate_freq and rate_minimum. facebook_id, currency_code, agent_email,
     * agent_phone and device_token are left null.
     */
    public ProviderInfo(String driver_id, String name, Date dob, String gender, String desc, String driver_license,
                        String email, String service_category, String driver_type, float rate, String rate_freq,
                        float rate_minimum, String vehicle_license, String vehicle_make_model) {
        this.driver_id = driver_id;
        this.name = name;
        this.dob = dob;
        this.gender = gender;
        this.desc = desc;
        this.driver_license = driver_license;
        this.email = email;
        this.service_category = service_category;
        this.driver_type = driver_type;
        this.rate = rate;
        this.rate_freq = rate_freq;
        this.rate_minimum = rate_minimum;
        this.vehicle_license = vehicle_license;
        this.vehicle_make_model = vehicle_make_model;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("driver_id", driver_id);
        result.put("name", name);
        result.put("gender", gender);
        result.put("dob", dob);
        result.put("desc", desc);
        result.put("driver_license", driver_license);
        result.put("facebook_id", facebook_id);
        result.put("service_category", service_category);
        result.put("driver_type", driver_type);
        result.put("rate", rate);
        result.put("rate_freq", rate_freq);
        result.put("rate_minimum", rate_minimum);
        result.put("currency_code", currency_code);
        result.put("vehicle_license", vehicle_license);
        result.put("vehicle_make_model", vehicle_make_model);
        result.put("agent_email", agent_email);
        result.put("agent_phone", agent_phone);

        return result;
    }
}
