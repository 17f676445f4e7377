package com.amazonaws.auth;

/** Stand-in for the AWS SDK credentials provider (AWS sign-in is not available here): a marker the clients take. */
public interface AWSCredentialsProvider {
}
