package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

/** Stand-in for the DynamoDB mapper save configuration (AWS SDK not served here): carries the save behaviour. */
public class DynamoDBMapperConfig {

    public enum SaveBehavior {
        /** Only the item's non-null attributes are written; the stored item keeps the others. */
        UPDATE_SKIP_NULL_ATTRIBUTES
    }

    private final SaveBehavior saveBehavior;

    public DynamoDBMapperConfig(SaveBehavior saveBehavior) {
        this.saveBehavior = saveBehavior;
    }
}
