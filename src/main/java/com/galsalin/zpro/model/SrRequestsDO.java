/*
 * Maps rows of a DynamoDB service-request table to a bean for DynamoDBMapper. Annotated getters
 * name the stored attributes and pair with setters of the same name. RideInfoDB.updateSRInfoStatus
 * builds one with only srId and srStatus and saves it with null attributes skipped. The null
 * defaults of every other field therefore leave those stored attributes untouched.
 */
package com.galsalin.zpro.model;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * The mapper resolves this class to the table named here.
 */
@DynamoDBTable(tableName = "serv-mobilehub-1232861041-sr_requests")

public class SrRequestsDO {
    private Long _srId;
    private String _currencyCode;
    private Double _srExpectedHours;
    private Double _srMinRate;
    private Double _srProviderId;
    private Double _srRate;
    private String _srStatus;
    private String _srTimeStamp;
    private String _srType;
    private String _srUserId;

    /**
     * sr_id is the hash key that addresses an item, so a save or load needs it set. Both
     * annotations give it the same attribute name.
     */
    @DynamoDBHashKey(attributeName = "sr_id")
    @DynamoDBAttribute(attributeName = "sr_id")
    public Long getSrId() {
        return _srId;
    }

    public void setSrId(final Long _srId) {
        this._srId = _srId;
    }

    @DynamoDBAttribute(attributeName = "currency_code")
    public String getCurrencyCode() {
        return _currencyCode;
    }

    public void setCurrencyCode(final String _currencyCode) {
        this._currencyCode = _currencyCode;
    }

    @DynamoDBAttribute(attributeName = "sr_expected_hours")
    public Double getSrExpectedHours() {
        return _srExpectedHours;
    }

    public void setSrExpectedHours(final Double _srExpectedHours) {
        this._srExpectedHours = _srExpectedHours;
    }

    @DynamoDBAttribute(attributeName = "sr_min_rate")
    public Double getSrMinRate() {
        return _srMinRate;
    }

    public void setSrMinRate(final Double _srMinRate) {
        this._srMinRate = _srMinRate;
    }

    /**
     * Stored as a Double, unlike the Long sr_provider_id in SrRequest.
     */
    @DynamoDBAttribute(attributeName = "sr_provider_id")
    public Double getSrProviderId() {
        return _srProviderId;
    }

    public void setSrProviderId(final Double _srProviderId) {
        this._srProviderId = _srProviderId;
    }

    @DynamoDBAttribute(attributeName = "sr_rate")
    public Double getSrRate() {
        return _srRate;
    }

    public void setSrRate(final Double _srRate) {
        this._srRate = _srRate;
    }

    /**
     * Besides the key, this is the only attribute that updateSRInfoStatus writes.
     */
    @DynamoDBAttribute(attributeName = "sr_status")
    public String getSrStatus() {
        return _srStatus;
    }

    public void setSrStatus(final String _srStatus) {
        this._srStatus = _srStatus;
    }

    /**
     * Kept as free text; the mapper stores the string unchanged.
     */
    @DynamoDBAttribute(attributeName = "sr_time_stamp")
    public String getSrTimeStamp() {
        return _srTimeStamp;
    }

    public void setSrTimeStamp(final String _srTimeStamp) {
        this._srTimeStamp = _srTimeStamp;
    }

    @DynamoDBAttribute(attributeName = "sr_type")
    public String getSrType() {
        return _srType;
    }

    public void setSrType(final String _srType) {
        this._srType = _srType;
    }

    @DynamoDBAttribute(attributeName = "sr_user_id")
    public String getSrUserId() {
        return _srUserId;
    }

    public void setSrUserId(final String _srUserId) {
        this._srUserId = _srUserId;
    }
}
