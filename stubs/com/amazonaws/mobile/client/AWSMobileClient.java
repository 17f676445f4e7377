package com.amazonaws.mobile.client;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobile.config.AWSConfiguration;

/**
 * Stand-in for the AWS mobile client (AWS sign-in is not available here): one process-wide
 * instance handing out a configuration and itself as the credentials provider.
 */
public class AWSMobileClient implements AWSCredentialsProvider {
    private static AWSMobileClient instance;
    private final AWSConfiguration configuration = new AWSConfiguration();

    public static synchronized AWSMobileClient getInstance() {
        if (instance == null) {
            instance = new AWSMobileClient();
        }
        return instance;
    }

    public AWSConfiguration getConfiguration() {
        return configuration;
    }

    public AWSCredentialsProvider getCredentialsProvider() {
        return this;
    }
}
