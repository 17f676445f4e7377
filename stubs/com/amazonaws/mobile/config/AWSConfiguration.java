package com.amazonaws.mobile.config;

/** Stand-in for the AWS mobile configuration (no awsconfiguration.json or AWS servers here): an empty token the builders take. */
public class AWSConfiguration {
}
