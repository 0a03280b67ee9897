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

import okhttp3.aa;
import okhttp3.internal.c;
import okhttp3.w;
import okhttp3.x;
import okhttp3.y;
import okhttp3.z;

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
        x.a reqBuilder;
        y okBody = TextUtils.isEmpty(this.body) ? null : y.a(this.body.getBytes(c.e));
        try {
            reqBuilder = new x.a().a(this.url).a(this.method.toUpperCase(), okBody);
        } catch (Exception e) {
            e.printStackTrace();
            reqBuilder = null;
        }
        if (reqBuilder == null) {
            fail();
            return;
        }
        for (String key : this.headers.keySet()) {
            reqBuilder.c.a(key, this.headers.get(key));
        }
        w.a(NetworkClient.getOkHttpClient().a().b(this.timeoutMillis, TimeUnit.MILLISECONDS).a(this.timeoutMillis, TimeUnit.MILLISECONDS).a(), reqBuilder.a(), false).a(new okhttp3.f(){
            @Override
            public final void a(@NonNull IOException e) {
                fail();
            }

            @Override
            public final void a(@NonNull z response) throws EOFException {
                aa body;
                int result = 0;
                if (response.c != 200) {
                    result = -1;
                }
                if (fileCallback != null) {
                    body = response.g;
                    if (!(body == null || TextUtils.isEmpty(savePath) || response.c != 200)) {
                        File file = new File(savePath);
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        FileUtils.copyStreamToFile(body.c(), savePath);
                    }
                    fileCallback.onResult(result, response.c, savePath);
                    NetworkTask.tracker.finish();
                }
                if (textCallback != null) {
                    body = response.g;
                    textCallback.onResult(result, response.c, body != null ? body.e() : "");
                }
            }
        });
    }

    final void fail() {
        if (this.textCallback != null) {
            this.textCallback.onResult(-1, 0, "");
        }
        if (this.fileCallback != null) {
            this.fileCallback.onResult(-1, 0, this.savePath);
        }
    }
}
