/*
 * Groups the Cognito credentials provider, S3 client and TransferUtility in package-private fields
 * that the constructor leaves null for S3Uploader to fill.
 */
package com.xl.basic.share.upload;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;

/**
 * AWS clients
 */
public final class AwsClients {

    CognitoCachingCredentialsProvider credentialsProvider;
    AmazonS3Client s3Client;
    TransferUtility transferUtility;

    public AwsClients() {
    }

}
