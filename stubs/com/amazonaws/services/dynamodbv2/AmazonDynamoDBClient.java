package com.amazonaws.services.dynamodbv2;

import com.amazonaws.auth.AWSCredentialsProvider;

/** Stand-in for the DynamoDB client (no DynamoDB server here): the mapper keeps the items in process. */
public class AmazonDynamoDBClient implements AmazonDynamoDB {
    public AmazonDynamoDBClient(AWSCredentialsProvider credentialsProvider) {
    }
}
