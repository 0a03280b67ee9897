/*
 * Runs one HTTP request described by the inherited HttpRequest fields with OkHttp and reports the
 * outcome through response and download callbacks. create() builds a GET task, and execute()
 * builds the request, attaches headers, applies the per-task timeout and enqueues it. The OkHttp
 * callback saves the body to downloadPath, passes it on as a string, or both. fail() reports -1 to
 * both callbacks on any setup or transport error.
 */
package com.eltetix.videobox.web.core;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.eltetix.videobox.web.core.NetworkTask.HttpRequest;
import com.eltetix.app.common.util.FileUtils;
import com.eltetix.x.common.net.volley.NetworkClient;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

final class HttpRequestTask extends HttpRequest {
    static HttpRequest create(String url) {
        HttpRequest task = new HttpRequestTask(url);
        task.method = "GET";
        return task;
    }

    private HttpRequestTask(String url) {
        this.url = url;
    }

    @Override
    public final void execute() {
        Request.Builder reqBuilder;
        // An empty postContent sends no body; OkHttp rejects a null body for methods like POST,
        // and the catch below turns that into fail().
        RequestBody okBody = TextUtils.isEmpty(this.postContent) ? null : RequestBody.create(null, this.postContent.getBytes(Util.UTF_8));
        try {
            reqBuilder = new Request.Builder().url(this.url).method(this.method.toUpperCase(), okBody);
        } catch (Exception e) {
            e.printStackTrace();
            reqBuilder = null;
        }
        if (reqBuilder == null) {
            fail();
            return;
        }
        for (String key : this.headers.keySet()) {
            reqBuilder.addHeader(key, this.headers.get(key));
        }
        // Copies the shared client with both timeouts set to this.timeout in milliseconds, leaving
        // the shared client unchanged.
        NetworkClient.getOkHttpClient().newBuilder().readTimeout(this.timeout, TimeUnit.MILLISECONDS).connectTimeout(this.timeout, TimeUnit.MILLISECONDS).build().newCall(reqBuilder.build()).enqueue(new okhttp3.Callback(){
            @Override
            public final void onFailure(@NonNull Call call, @NonNull IOException e) {
                fail();
            }

            @Override
            public final void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                ResponseBody body;
                int result = 0;
                // Result is 0 only for status 200; any other status, such as 404, gives -1 while
                // the real code is still passed along.
                if (response.code() != 200) {
                    result = -1;
                }
                if (downloadCallback != null) {
                    body = response.body();
                    if (!(body == null || TextUtils.isEmpty(downloadPath) || response.code() != 200)) {
                        File file = new File(downloadPath);
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        FileUtils.copyStreamToFile(body.byteStream(), downloadPath);
                    }
                    // The body is closed here only when no response callback will read it as a
                    // string below.
                    if (body != null && responseCallback == null) {
                        body.close();
                    }
                    downloadCallback.onResult(result, response.code(), downloadPath);
                    NetworkTask.tracker.finish();
                }
                if (responseCallback != null) {
                    body = response.body();
                    responseCallback.onResult(result, response.code(), body != null ? body.string() : "");
                }
            }
        });
    }

    /**
     * Code 0 marks that no HTTP response was received.
     */
    final void fail() {
        if (this.responseCallback != null) {
            this.responseCallback.onResult(-1, 0, "");
        }
        if (this.downloadCallback != null) {
            this.downloadCallback.onResult(-1, 0, this.downloadPath);
        }
    }
}
