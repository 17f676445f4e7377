package com.amazonaws.services.dynamodbv2;

/** Stand-in for the DynamoDB client interface (no DynamoDB server here): the type the mapper builder takes. */
public interface AmazonDynamoDB {
}
