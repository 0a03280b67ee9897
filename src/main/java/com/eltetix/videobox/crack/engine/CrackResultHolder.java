/*
 * Holds one crawl result, which may be a Video or a Segment, together with the source page address
 * and the play and download sources. The getters derive the title, media type and address from the
 * result's runtime type and fall back to the private defaults.
 */
package com.eltetix.videobox.crack.engine;

import com.eltetix.common.model.Segment;
import com.eltetix.common.model.Video;

/**
 * 爬取结果的类。
 */
public final class CrackResultHolder {

    /**
     * 结果类型
     */
    private String defaultMediaType;
    /**
     * 默认的URL
     */
    private String defaultUrl;
    /**
     * 搜索结果类型。
     */
    public String mediaType;
    /**
     * 爬取结果。
     */
    public Object result;
    /**
     * 原始页面地址
     */
    public String url;
    /**
     * Source reported when the result is played.
     */
    public String playFrom;
    /**
     * Source reported when the result is downloaded.
     */
    public String downloadFrom;

    /**
     * 获取此任务的标题。
     */
    public final String getTitle() {
        // Returns null when the result is neither a Video nor a Segment, including when it is
        // null.
        String result = null;
        if (this.result instanceof Video) {
            result = ((Video) this.result).title;
        } else if (this.result instanceof Segment) {
            result = ((Segment) this.result).name;
        }
        return result;
    }

    /**
     * 获取此任务的媒体类型。
     */
    public final String getMediaType() {
        // Only a Video changes the answer, to "video"; a Segment or any other result yields
        // defaultMediaType.
        String result = defaultMediaType;
        if (this.result instanceof Video) {
            result = "video";
        } else if (this.result instanceof Segment) {
            result = defaultMediaType;
        }
        return result;
    }

    /**
     * 获取此任务的地址。
     */
    public final String getUrl() {
        // For a Video, the address is its id; all other results fall back to defaultUrl.
        String result = defaultUrl;
        if (this.result instanceof Video) {
            result = ((Video) this.result).id;
        } else if (this.result instanceof Segment) {
            result = defaultUrl;
        }
        return result;
    }

}
