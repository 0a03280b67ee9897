/*
 * Keeps a remote config together with a local cache file and an assets fallback. loadLocal parses
 * the cached or default text. FetchTask then requests the remote text, and onFetched lets the
 * subclass parse it. The reply is written to the cache only when that parse reports a valid
 * config, so the next loadLocal starts from the last good reply.
 */
package com.eltetix.videobox.config.base;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltetix.x.common.net.request.TextRequest;
import com.eltetix.x.common.net.volley.NetworkClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 可缓存的远程配置：缓存文件(filesDir/ConfigCache/FileName)，远程地址，以及assets中的默认配置
 */
public abstract class BaseConfig extends BaseJsonConfig {

    /**
     * 缓存文件名
     */
    protected final String FileName;

    /**
     * 远程配置地址
     */
    protected final String url;

    /**
     * 缓存文件不存在时读取的assets文件
     */
    protected final String assetName;

    public BaseConfig(String fileName, String url, String assetName) {
        this.FileName = fileName;
        this.url = url;
        this.assetName = assetName;
    }

    /**
     * 解析配置文本
     *
     * @param isCacheFile 文本是否来自本地(缓存或assets)
     * @return 文本是一份有效配置时返回true
     */
    protected abstract boolean parseConfigText(boolean isCacheFile, String configStr);

    /**
     * 读取缓存文件，没有缓存时读取assets中的默认配置
     */
    public void loadLocal() {
        String text = ConfigFiles.readFileOrAsset(FileName, assetName);
        // The boolean result is not checked, so invalid local text is neither replaced nor
        // reported here.
        parseConfigText(true, text);
    }

    /**
     * A reply that parses as a valid config replaces the cache file; any other reply leaves the
     * cache and the loaded values as they are.
     */
    final void onFetched(String text) {
        if (parseConfigText(false, text)) {
            saveCache(text);
        }
    }

    final void saveCache(String text) {
        // Without a file name there is no cache to write, and a null reply would fail at getBytes.
        if (TextUtils.isEmpty(FileName) || text == null) {
            return;
        }
        File file = new File(ConfigFiles.getCacheFilePath(FileName));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // FileOutputStream truncates the file first, so the cache holds only the newest valid
            // reply; an IOException is printed and dropped.
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从服务器拉取配置，成功后解析并写入缓存
     */
    public static final class FetchTask implements Runnable {
        private final BaseConfig config;

        public FetchTask(BaseConfig config) {
            this.config = config;
        }

        @Override
        public final void run() {
            // With no URL the task sends nothing, and only the local values apply.
            if (TextUtils.isEmpty(config.url)) {
                return;
            }
            TextRequest request = new TextRequest(config.url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    config.onFetched(response);
                }
            }, new Response.ErrorListener() {
                // Errors are ignored, so a failed fetch leaves the loaded values and the cache
                // untouched.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            NetworkClient.getRequestQueue().add(request);
        }
    }
}
