package com.xl.basic.share.upload;

import android.content.Context;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.eltetix.videobox.util.ServerOverride;

/**
 * Points the Cognito sign-in and the S3 client at the server stand-in when the setting of
 * {@link ServerOverride} is present; with no setting the AWS endpoints stay as they are.
 */
final class AwsEndpoints {

    /** Stand-in names of the AWS services, rewritten by {@link ServerOverride#rewrite(String)}. */
    static final String COGNITO_URL = "https://cognito-identity.aws.example";
    static final String S3_URL = "https://s3.aws.example";

    private AwsEndpoints() {
    }

    /**
     * The app's Cognito credentials; with the setting, the same provider whose identity client
     * (GetId, GetCredentialsForIdentity) talks to the stand-in.
     */
    static CognitoCachingCredentialsProvider credentialsProvider(Context context, String identityPoolId, Regions region) {
        String endpoint = ServerOverride.rewrite(COGNITO_URL);
        if (endpoint.equals(COGNITO_URL)) {
            return new CognitoCachingCredentialsProvider(context, identityPoolId, region);
        }
        AmazonCognitoIdentityClient identityClient = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials());
        identityClient.setRegion(Region.getRegion(region));
        identityClient.setEndpoint(endpoint);
        return new CognitoCachingCredentialsProvider(context, null, identityPoolId, null, null, identityClient, null);
    }

    /**
     * With the setting, sends the client's requests to the stand-in, with the bucket in the path.
     */
    static void apply(AmazonS3Client s3Client) {
        String endpoint = ServerOverride.rewrite(S3_URL);
        if (endpoint.equals(S3_URL)) {
            return;
        }
        s3Client.setEndpoint(endpoint);
        s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
    }
}
