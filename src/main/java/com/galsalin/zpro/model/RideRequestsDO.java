/*
 * Maps rows of a DynamoDB ride table to a bean for DynamoDBMapper. Each annotated getter names the
 * stored attribute, and the mapper pairs it with the setter of the same property. All fields start
 * null, which matters for RideInfoDB: it fills in only the id and status and saves with null
 * attributes skipped, so only those attributes change.
 */
package com.galsalin.zpro.model;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * The mapper resolves this class to the table named here, both when loading and when saving.
 */
@DynamoDBTable(tableName = "serv-mobilehub-1232861041-ride_requests")

public class RideRequestsDO {
    private Long _rideId;
    private String _currencyCode;
    private Double _rideDistance;
    private Double _rideDriverId;
    private Double _rideDuration;
    private Double _rideFare;
    private Double _minFare;
    private String _rideFrom;
    private String _rideStatus;
    private String _rideTo;
    private String _rideType;
    private String _rideUpdateTimestamp;
    private String _rideUserId;

    /**
     * ride_id is the table's hash key and the only attribute needed to address an item. It is also
     * declared as the hash key of a global secondary index named ride_id.
     */
    @DynamoDBHashKey(attributeName = "ride_id")
    @DynamoDBIndexHashKey(attributeName = "ride_id", globalSecondaryIndexName = "ride_id")
    public Long getRideId() {
        return _rideId;
    }

    public void setRideId(final Long _rideId) {
        this._rideId = _rideId;
    }

    @DynamoDBAttribute(attributeName = "currency_code")
    public String getCurrencyCode() {
        return _currencyCode;
    }

    public void setCurrencyCode(final String _currencyCode) {
        this._currencyCode = _currencyCode;
    }

    @DynamoDBAttribute(attributeName = "ride_distance")
    public Double getRideDistance() {
        return _rideDistance;
    }

    public void setRideDistance(final Double _rideDistance) {
        this._rideDistance = _rideDistance;
    }


    /**
     * Stored as a Double, unlike the Long ride_driver_id in RideRequest.
     */
    @DynamoDBAttribute(attributeName = "ride_driver_id")
    public Double getRideDriverId() {
        return _rideDriverId;
    }

    public void setRideDriverId(final Double _rideDriverId) {
        this._rideDriverId = _rideDriverId;
    }

    @DynamoDBAttribute(attributeName = "ride_duration")
    public Double getRideDuration() {
        return _rideDuration;
    }

    public void setRideDuration(final Double _rideDuration) {
        this._rideDuration = _rideDuration;
    }

    /**
     * Its setter, setRideFare, sits further down, after the min_fare pair. The mapper matches
     * getters and setters by property name, not by position.
     */
    @DynamoDBAttribute(attributeName = "ride_fare")
    public Double getRideFare() {
        return _rideFare;
    }

    @DynamoDBAttribute(attributeName = "min_fare")
    public Double getMinFare() {
        return _minFare;
    }

    public void setMinFare(final Double _minFare) {
        this._minFare = _minFare;
    }

    public void setRideFare(final Double _rideFare) {
        this._rideFare = _rideFare;
    }

    @DynamoDBAttribute(attributeName = "ride_from")
    public String getRideFrom() {
        return _rideFrom;
    }

    public void setRideFrom(final String _rideFrom) {
        this._rideFrom = _rideFrom;
    }

    @DynamoDBAttribute(attributeName = "ride_status")
    public String getRideStatus() {
        return _rideStatus;
    }

    public void setRideStatus(final String _rideStatus) {
        this._rideStatus = _rideStatus;
    }

    @DynamoDBAttribute(attributeName = "ride_to")
    public String getRideTo() {
        return _rideTo;
    }

    public void setRideTo(final String _rideTo) {
        this._rideTo = _rideTo;
    }

    @DynamoDBAttribute(attributeName = "ride_type")
    public String getRideType() {
        return _rideType;
    }

    public void setRideType(final String _rideType) {
        this._rideType = _rideType;
    }

    /**
     * This is a plain string, so the mapper stores whatever text is set and does no date
     * conversion.
     */
    @DynamoDBAttribute(attributeName = "ride_update_timestamp")
    public String getRideUpdateTimestamp() {
        return _rideUpdateTimestamp;
    }

    public void setRideUpdateTimestamp(final String _rideUpdateTimestamp) {
        this._rideUpdateTimestamp = _rideUpdateTimestamp;
    }

    @DynamoDBAttribute(attributeName = "ride_user_id")
    public String getRideUserId() {
        return _rideUserId;
    }

    public void setRideUserId(final String _rideUserId) {
        this._rideUserId = _rideUserId;
    }

}
