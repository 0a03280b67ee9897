/*
 * Fixes the AWS region for Cognito credentials and for the S3 client, both AP_SOUTH_1.
 */
package com.xl.basic.share.upload;

import com.amazonaws.regions.Regions;

/**
 * AWS regions
 */
public final class AwsRegions {

    public static final Regions cognitoRegion = Regions.AP_SOUTH_1;
    public static final Regions s3Region = Regions.AP_SOUTH_1;
}
