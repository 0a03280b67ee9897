/*
 * Holds one played item's row: its URIs, title, size, dimensions, duration, resume position, type
 * codes and a JSON string of extra values. getExtra parses that string once into a cached Extra
 * for reading. getExtraEditor copies the current values into an ExtraEditor, whose put methods
 * change only that copy until commitChanges writes the JSON back through setExtraData.
 * setExtraData also drops the cached Extra, so the next read sees the new text. Saving the row
 * stays with the caller.
 */
package com.eltetix.common.database.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One played item (PLAY_HISTORY_RECORDS), one row per URI; the extra values live as JSON in
 * EXTRA_DATA.
 */
public class PlayHistoryRecord {
    /**
     * Boxed so that a record not yet stored can hold null.
     */
    private Long id;
    private String uri;
    private String playUri;
    private String downloadUrl;
    private String refUrl;
    private String imageUrl;
    private String title;
    private long size;
    private int width;
    private int height;
    private long duration;
    private long playbackPosition;
    private long lastModifyTime;
    private int recordType;
    private int playType;
    private String videoFrom;
    private int mediaType;
    private String extraData;

    /**
     * Package-private keys shared by Extra, which reads them, and ExtraEditor, which writes them.
     */
    static final String KEY_VIDEO_ID = "video_id";
    static final String KEY_RES_TYPE = "res_type";
    static final String KEY_RES_ID = "res_id";
    static final String KEY_SINGERS = "singers";
    static final String KEY_SINGERS_ID = "singers_id";
    static final String KEY_TV_SHOW_EPISODE_NUM = "tv_show_episode_num";
    static final String KEY_TV_SHOW_SEASON_NUM = "tv_show_season_num";
    static final String KEY_TV_SHOW_CONTENT_ID = "tv_show_content_id";

    /** Parsed from extraData on first use; dropped when extraData changes. */
    private transient Extra extra;

    public PlayHistoryRecord() {
    }

    /**
     * Takes every column in declared order, extraData last. It sets the field directly and leaves
     * the cached extra alone, which starts out null anyway.
     */
    public PlayHistoryRecord(Long id, String uri, String playUri, String downloadUrl, String refUrl, String imageUrl, String title, long size, int width, int height, long duration, long playbackPosition, long lastModifyTime, int recordType, int playType, String videoFrom, int mediaType, String extraData) {
        this.id = id;
        this.uri = uri;
        this.playUri = playUri;
        this.downloadUrl = downloadUrl;
        this.refUrl = refUrl;
        this.imageUrl = imageUrl;
        this.title = title;
        this.size = size;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.playbackPosition = playbackPosition;
        this.lastModifyTime = lastModifyTime;
        this.recordType = recordType;
        this.playType = playType;
        this.videoFrom = videoFrom;
        this.mediaType = mediaType;
        this.extraData = extraData;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getPlayUri() {
        return playUri;
    }

    public void setPlayUri(String playUri) {
        this.playUri = playUri;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getRefUrl() {
        return refUrl;
    }

    public void setRefUrl(String refUrl) {
        this.refUrl = refUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getPlaybackPosition() {
        return playbackPosition;
    }

    public void setPlaybackPosition(long playbackPosition) {
        this.playbackPosition = playbackPosition;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public String getVideoFrom() {
        return videoFrom;
    }

    public void setVideoFrom(String videoFrom) {
        this.videoFrom = videoFrom;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
        // Clearing the cache keeps getExtra in step; without it, a reader would go on seeing
        // values parsed from the old JSON.
        this.extra = null;
    }

    /**
     * The extra values kept as JSON in EXTRA_DATA; never null.
     */
    public Extra getExtra() {
        // Parses on the first call after construction or after setExtraData; later calls return
        // the same instance until the JSON is replaced.
        if (extra == null) {
            extra = new Extra(extraData);
        }
        return extra;
    }

    /**
     * Starts from the current extra values; they reach this record on commitChanges.
     */
    public ExtraEditor getExtraEditor() {
        return new ExtraEditor(this);
    }

    public static class Extra {
        /**
         * Package-private so that ExtraEditor can copy it; it is never null after construction.
         */
        final JSONObject json;

        /**
         * Null, empty or malformed data all yield an empty object, so the getters return their
         * fallbacks instead of throwing; a parse failure is only printed.
         */
        Extra(String data) {
            JSONObject object = null;
            if (!TextUtils.isEmpty(data)) {
                try {
                    object = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            json = object != null ? object : new JSONObject();
        }

        public String getVideoId() {
            // Returns null when the key is absent, because null is the fallback passed to
            // optString.
            return json.optString(KEY_VIDEO_ID, null);
        }

        public String getResType() {
            return json.optString(KEY_RES_TYPE, null);
        }

        public String getResId() {
            return json.optString(KEY_RES_ID, null);
        }

        public ArrayList<String> getSingers() {
            // optJSONArray gives null when the key is missing or holds something other than an
            // array. Callers must therefore tell null (nothing stored) apart from an empty list.
            JSONArray array = json.optJSONArray(KEY_SINGERS);
            if (array == null) {
                return null;
            }
            ArrayList<String> singers = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                // optString(i) turns a number or boolean item into its text.
                singers.add(array.optString(i));
            }
            return singers;
        }
    }

    public static class ExtraEditor {
        private final PlayHistoryRecord record;
        private final JSONObject json;

        /**
         * Copies by printing and reparsing the cached Extra's JSON, so edits never touch the Extra
         * that getExtra returns until commitChanges replaces it. A JSONException falls back to an
         * empty object, which would drop the old values on commit.
         */
        ExtraEditor(PlayHistoryRecord record) {
            this.record = record;
            JSONObject copy;
            try {
                copy = new JSONObject(record.getExtra().json.toString());
            } catch (JSONException e) {
                copy = new JSONObject();
            }
            this.json = copy;
        }

        private ExtraEditor put(String key, Object value) {
            try {
                // A null value removes the key.
                json.put(key, value);
            } catch (JSONException e) {
                // A failed put is printed and skipped; the editor returns itself either way, so
                // the chain continues.
                e.printStackTrace();
            }
            return this;
        }

        public ExtraEditor putResType(String resType) {
            return put(KEY_RES_TYPE, resType);
        }

        public ExtraEditor putResId(String resId) {
            return put(KEY_RES_ID, resId);
        }

        public ExtraEditor putSingers(List<String> singers) {
            // A non-null list is wrapped in a JSONArray so that it reads back through
            // optJSONArray.
            return put(KEY_SINGERS, singers == null ? null : new JSONArray(singers));
        }

        public ExtraEditor putSingersId(List<String> singersId) {
            return put(KEY_SINGERS_ID, singersId == null ? null : new JSONArray(singersId));
        }

        /**
         * An int parameter cannot be null, so this key can be overwritten but not removed through
         * the editor; it is stored as a JSON number.
         */
        public ExtraEditor putTvShowEpisodeNum(int episodeNum) {
            return put(KEY_TV_SHOW_EPISODE_NUM, episodeNum);
        }

        public ExtraEditor putTvShowSeasonNum(int seasonNum) {
            return put(KEY_TV_SHOW_SEASON_NUM, seasonNum);
        }

        public ExtraEditor putTvShowContentId(String contentId) {
            return put(KEY_TV_SHOW_CONTENT_ID, contentId);
        }

        /**
         * Writes the edited values to the record's EXTRA_DATA (in memory; saving is the caller's).
         */
        public void commitChanges() {
            // Goes through setExtraData, so the cached Extra is dropped and the next getExtra
            // reparses. The editor keeps its copy, so a second commit writes the same values plus
            // any further puts.
            record.setExtraData(json.toString());
        }
    }
}
