package com.amazonaws.mobileconnectors.s3.transferutility;

/** Stand-in for the S3 transfer states (AWS SDK not served here). */
public enum TransferState {
    IN_PROGRESS,
    COMPLETED,
    FAILED
}
