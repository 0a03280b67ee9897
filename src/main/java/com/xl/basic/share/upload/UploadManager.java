/*
 * Coordinates uploading share media to S3 and then posting the share through ShareApi. uploaders
 * holds the running S3Uploader per key so that cancel can stop it, and uploadedUrls caches the S3
 * object key per uploaded path so a repeated share skips that upload. Type 1 uploads one file;
 * other types upload the file at filePath, then the file at key, and send both object keys to the
 * server. Upload failures reach the callback as errorType 1 with status 0, and share failures
 * arrive as ShareApi reports them.
 */
package com.xl.basic.share.upload;

import android.content.Context;

import com.xl.basic.share.ShareApi;

import java.util.concurrent.ConcurrentHashMap;

public class UploadManager {

    private static final String TAG = UploadManager.class.getSimpleName();

    private static ConcurrentHashMap<String, S3Uploader> uploaders = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, String> uploadedUrls = new ConcurrentHashMap<>();

    public static void upload(final Context context,
                              final String filePath, final String key, final int type,
                              final String downloadUrl, final String refUrl,
                              final String shareTo, final UploadCallback callback) {
        // For type 1, filePath is passed as uploadInternal's key, so that file is uploaded and
        // shared with an empty cover value.
        if (type == 1) {
            uploadInternal(context, filePath, "", type, downloadUrl, refUrl, shareTo, callback);
            return;
        }

        // A path uploaded earlier reuses its cached object key instead of being uploaded again.
        if (uploadedUrls.containsKey(filePath)) {
            uploadInternal(context, key, uploadedUrls.get(filePath), type, downloadUrl, refUrl, shareTo, callback);
            return;
        }

        S3Uploader s3Uploader = new S3Uploader(filePath);
        uploaders.put(key, s3Uploader);
        s3Uploader.upload(context, new S3Uploader.UploadListener() {
            @Override
            public void onProgress(float progress) {
                // ignore
            }

            @Override
            public void onSuccess(final String url) {
                uploaders.remove(key);
                uploadedUrls.put(filePath, url);
                // The first upload's object key goes to uploadInternal as url, which ShareApi then
                // sends as pic for non-type-1 shares.
                uploadInternal(context, key, url, type, downloadUrl, refUrl, shareTo, callback);
            }

            @Override
            public void onFailed() {
                uploaders.remove(key);
                callback.onError(0, 1);
            }
        });
    }

    /**
     * Uploads the file at the path given as key, unless uploadedUrls already holds it, then calls
     * ShareApi with that object key as primary and url as coverUrl. Only this upload forwards
     * progress to the callback.
     */
    private static void uploadInternal(final Context context,
                                       final String key, final String url, final int type, final String downloadUrl,
                                       final String refUrl, final String shareTo, final UploadCallback callback) {
        if (uploadedUrls.containsKey(key)) {
            ShareApi.shareToServer(key, uploadedUrls.get(key), url, type, downloadUrl, refUrl, shareTo, callback);
            return;
        }

        S3Uploader s3Uploader = new S3Uploader(key);
        uploaders.put(key, s3Uploader);
        s3Uploader.upload(context, new S3Uploader.UploadListener() {
            @Override
            public void onProgress(final float progress) {
                callback.onProgress(progress);
            }

            @Override
            public void onSuccess(final String picUrl) {
                uploaders.remove(key);
                uploadedUrls.put(key, picUrl);
                ShareApi.shareToServer(key, picUrl, url, type, downloadUrl, refUrl, shareTo, callback);
            }

            @Override
            public void onFailed() {
                uploaders.remove(key);
                callback.onError(0, 1);
            }
        });
    }

    /**
     * A running upload for key is cancelled and dropped; otherwise any pending share request for
     * key is cancelled instead.
     */
    public static void cancel(String key) {
        if (uploaders.containsKey(key)) {
            uploaders.get(key).cancel();
            uploaders.remove(key);
        } else {
            ShareApi.cancelShare(key);
        }
    }

    /**
     * True once the file at filePath has uploaded successfully, since the cache is static and
     * lives only in memory.
     */
    public static boolean isUploaded(String filePath) {
        return uploadedUrls.containsKey(filePath);
    }

    public interface UploadCallback {

        void onSuccess(String shareUrl);
        void onProgress(float progress);
        // errorType: 1 = file upload failed, 2 = share request failed
        void onError(int statusCode, int errorType);
    }
}
