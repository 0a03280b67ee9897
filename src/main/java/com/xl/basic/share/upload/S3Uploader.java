/*
 * Uploads one local file to the S3 bucket and reports progress, success with the generated object
 * key, or failure to an UploadListener. upload builds the credentials provider, S3 client and
 * TransferUtility, starts the transfer and arms a 30-second TimeoutTask. The transfer listener and
 * the timeout share transferUtility, transferObserver and timeoutTask, so cancel works only after
 * upload has started a transfer. Completion or error disarms the timeout, and when the timeout
 * fires it cancels the transfer and reports failure.
 */
package com.xl.basic.share.upload;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.eltetix.app.common.util.FileUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * S3 Operations
 */
public class S3Uploader {

    static final String TAG = S3Uploader.class.getSimpleName();

    private TransferUtility transferUtility;
    private TransferObserver transferObserver;

    private TimerTask timeoutTask;
    private String filePath;

    S3Uploader(String filePath) {
        this.filePath = filePath;
    }

    /**
     * A null path fails at once through onFailed. Any exception during setup, including an invalid
     * file, is caught below and also ends in onFailed.
     */
    public final void upload(Context context, final UploadListener listener) {
        if (filePath == null) {
            listener.onFailed();
            return;
        }
        try {
            // A fresh AwsClients starts with every field null, so each call builds a new provider,
            // S3 client and TransferUtility below.
            AwsClients awsClients = new AwsClients();
            if (awsClients.transferUtility == null) {
                TransferUtility.Builder builder = TransferUtility.builder();
                builder.context(context.getApplicationContext().getApplicationContext());
                if (awsClients.s3Client == null) {
                    if (awsClients.credentialsProvider == null) {
                        awsClients.credentialsProvider = AwsEndpoints.credentialsProvider(context.getApplicationContext().getApplicationContext().getApplicationContext(),
                                "YOUR_COGNITO_IDENTITY_POOL_ID",
                                AwsRegions.cognitoRegion);
                    }
                    awsClients.s3Client = new AmazonS3Client(awsClients.credentialsProvider);
                    awsClients.s3Client.setRegion(Region.getRegion(AwsRegions.s3Region));
                    AwsEndpoints.apply(awsClients.s3Client);
                }
                builder.s3Client(awsClients.s3Client);
                builder.defaultBucket("example-share-uploads");
                awsClients.transferUtility = builder.build();
            }
            transferUtility = awsClients.transferUtility;
            File file = new File(this.filePath);
            // The object key is a random upper-case UUID followed by whatever
            // FileUtils.getExtension returns for the file name, and it is the value onSuccess
            // reports.
            final String key = UUID.randomUUID().toString().toUpperCase() + FileUtils.getExtension(file.getName(), true);
            ObjectMetadata metadata = new ObjectMetadata();
            // The exception is caught below, so a directory or missing file reaches the listener
            // as onFailed rather than as a thrown exception.
            if (file.isDirectory() || !file.exists()) {
                throw new IllegalArgumentException("Invalid file: " + file);
            }
            transferObserver = transferUtility.upload("example-share-uploads", key, file, metadata);
            timeoutTask = new TimeoutTask(this, listener);
            // 30*1000 ms gives the whole transfer 30 seconds before TimeoutTask cancels it and
            // reports failure.
            new Timer().schedule(timeoutTask, 30*1000);
            transferObserver.setTransferListener(new TransferListener() {
                @Override
				public void onStateChanged(int id, TransferState state) {
					// Other states are ignored here, and failures arrive through onError.
					if(TransferState.COMPLETED == state) {
                        cancelTimeout();
						listener.onSuccess(key);
					}
				}

				@Override
				public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
					// This guards the division below; for example, 512 of 2048 bytes gives a rate
					// of 0.25.
					if (bytesTotal == 0) {
					    return;
                    }
                    float progressRate = (float)bytesCurrent / bytesTotal;
                    listener.onProgress(progressRate);
				}

				@Override
				public void onError(int id, Exception ex) {
                    cancel();
                    cancelTimeout();
				    listener.onFailed();
					ex.printStackTrace();
				}
			});
        } catch (Exception e) {
            // timeoutTask is still null here if setup failed before it was created, which
            // cancelTimeout checks for.
            cancelTimeout();
            listener.onFailed();
            e.printStackTrace();
        }
    }

    private void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
    }

	/**
	 * Relies on transferUtility and transferObserver being set by upload; it stops the transfer
	 * and disarms the timeout.
	 */
	public final void cancel() {
		transferUtility.cancel(transferObserver.getId());
		cancelTimeout();
	}

    public interface UploadListener {
        void onProgress(float progress);
        void onSuccess(String key);
        void onFailed();
    }

}
