package com.amazonaws.services.s3;

import com.amazonaws.auth.AWSCredentialsProvider;

/** Stand-in for the S3 client (no S3 server here): the transfer utility keeps objects as local files itself. */
public class AmazonS3Client {
    public AmazonS3Client(AWSCredentialsProvider credentialsProvider) {
    }
}
