package com.xl.basic.share.upload;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferDBBase;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferDBUtil;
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
     * Uploads filePath under a random upper-case UUID plus its extension and passes that object
     * key, not a URL, to onSuccess. Every failure ends in onFailed, and a transfer still running
     * after 30 s is cancelled and fails.
     */
    public final void upload(Context context, final UploadListener listener) {
        // Fails before any transfer exists; cancel() is only meaningful after one is registered.
        if (filePath == null) {
            listener.onFailed();
            return;
        }
        try {
            // A new instance on every call means the null checks below always build fresh clients,
            // and nothing is shared between uploads.
            AwsClients awsClients = new AwsClients();
            if (awsClients.transferUtility == null) {
                TransferUtility.Builder builder = TransferUtility.a();
                builder.b = context.getApplicationContext().getApplicationContext();
                if (awsClients.s3Client == null) {
                    if (awsClients.credentialsProvider == null) {
                        awsClients.credentialsProvider = new CognitoCachingCredentialsProvider(context.getApplicationContext().getApplicationContext().getApplicationContext(),
                                "YOUR_COGNITO_IDENTITY_POOL_ID",
                                AwsRegions.cognitoRegion);
                    }
                    awsClients.s3Client = new AmazonS3Client(awsClients.credentialsProvider);
                    awsClients.s3Client.a(Region.a(AwsRegions.s3Region));
                }
                builder.a = awsClients.s3Client;
                builder.c = "example-share-uploads";
                awsClients.transferUtility = builder.a();
            }
            transferUtility = awsClients.transferUtility;
            final String filePath = this.filePath;
            File file = new File(filePath);
            // A random name keeps repeated uploads of the same file from overwriting each other.
            final String key = UUID.randomUUID().toString().toUpperCase() + FileUtils.getExtension(file.getName(), true);
            ObjectMetadata metadata = new ObjectMetadata();
            // Directories and missing files throw into the catch below, which reports onFailed.
            if (file.isDirectory() || !file.exists()) {
                throw new IllegalArgumentException("Invalid file: " + file);
            }
            int transferId;
            // files over 5 MB go through a multipart upload
            if (file.length() > 5242880L) {
                transferId = TransferUtility.a("example-share-uploads", key, file, metadata);
            } else {
                // record a single-part upload in the transfer database
                TransferType type = TransferType.UPLOAD;
                ContentValues values = new ContentValues();
                values.put("type", type.toString());
                values.put("state", TransferState.WAITING.toString());
                values.put("bucket_name", "example-share-uploads");
                values.put("key", key);
                values.put("file", file.getAbsolutePath());
                values.put("bytes_current", 0L);
                if (type.equals(TransferType.UPLOAD)) {
                    values.put("bytes_total", file.length());
                }
                values.put("is_multipart", 0);
                values.put("part_num", 0);
                values.put("is_encrypted", 0);
                values.putAll(TransferDBUtil.a(metadata));
                TransferDBBase dbBase = TransferDBUtil.a;
                Uri contentUri = TransferDBUtil.a.a;
                int match = dbBase.b.match(contentUri);
                dbBase.a();
                if (match != 10) {
                    throw new IllegalArgumentException("Unknown URI: " + contentUri);
                }
                // The inserted row id becomes transferId. A row id above Integer.MAX_VALUE makes
                // parseInt throw, and the upload fails.
                transferId = Integer.parseInt(Uri.parse("transfers/" + dbBase.d.insertOrThrow("awstransfer", null, values))
                        .getLastPathSegment());
            }
            transferUtility.a("add_transfer", transferId);
            transferObserver = new TransferObserver(transferId, transferUtility.a, "example-share-uploads", key, file, (byte) 0);
            timeoutTask = new TimeoutTask(this, listener);
            // 30*1000 ms is 30 s for the whole upload, counted from here, not per chunk.
            new Timer().schedule(timeoutTask, 30*1000);
            transferObserver.a(new TransferListener() {
                @Override
				public void a(TransferState state) {
					new StringBuilder("--onStateChanged---state--").append(state);
					// Only COMPLETED is handled here; other states wait for the error callback or
					// the timeout.
					if(TransferState.COMPLETED == state) {
                        // Stopped first so the timer does not also report failure.
                        cancelTimeout();
						listener.onSuccess(key);
					}
				}

				@Override
				public void a(long bytesCurrent, long bytesTotal) {
					new StringBuilder("----onProgressChanged--bytesCurrent--").append(bytesCurrent).append("--bytesTotal--")
							.append(bytesTotal);
					// Skips 0/0, which would give NaN. For example, 2,500,000 of 5,000,000 bytes
					// reports 0.5.
					if (bytesTotal == 0) {
					    return;
                    }
                    float progressRate = (float)bytesCurrent / bytesTotal;
                    listener.onProgress(progressRate);
				}

				@Override
				public void a(Exception ex) {
                    cancel();
                    cancelTimeout();
				    listener.onFailed();
					ex.printStackTrace();
				}
			});
        } catch (Exception e) {
            // timeoutTask is still null if the failure came before scheduling, which is why
            // cancelTimeout checks for null.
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
	 * Only meaningful after upload() has registered a transfer.
	 */
	public final void cancel() {
		new StringBuilder("----cancel--id = ").append(transferObserver.a);
		transferUtility.a("cancel_transfer", transferObserver.a);
	}

    public interface UploadListener {
        void onProgress(float progress);
        /**
         * Receives the S3 object key, not a full URL.
         */
        void onSuccess(String key);
        void onFailed();
    }

}
