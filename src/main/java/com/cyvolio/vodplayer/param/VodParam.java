/*
 * Parcelable description of one video to play: URLs, title, poster, timing, size, origin, media
 * and play types, and resource extras. writeToParcel and the Parcel constructor must keep the same
 * field order, which in places differs from the declaration order. fromRecord builds a parameter
 * set from a stored play-history record. applyToRecord merges a set back into a record and keeps
 * the record's values where this set's text fields are empty.
 */
package com.cyvolio.vodplayer.param;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.eltetix.common.database.model.PlayHistoryRecord;

import java.util.ArrayList;

public class VodParam implements Parcelable {

    public String title;
    public String url;
    public String downloadUrl;
    public String imageUrl;
    public String refUrl;
    /**
     * -1 is the default, and fromRecord leaves it there.
     */
    public long startPosition = -1;
    public long duration;
    public long size;
    public int videoWidth;
    public int videoHeight;
    public String videoFrom = "default";
    public int playType;
    public int mediaType = 0;
    public boolean autoPlay = false;
    /**
     * Not written to the parcel, so it is null after unparceling.
     */
    public transient Object tag;

    public String resId;
    public String resType;
    public ArrayList<String> singers;
    public ArrayList<String> singersIds;
    public String extraT;
    public String extraS;

    private int tvShowSeasonNum;
    private int tvShowEpisodeNum;
    private String contentId;

    public VodParam() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, for example imageUrl before
     * downloadUrl and resType before resId. Changing one side without the other shifts every later
     * field. contentId is not parceled.
     */
    protected VodParam(Parcel in) {
        title = in.readString();
        url = in.readString();
        imageUrl = in.readString();
        downloadUrl = in.readString();
        refUrl = in.readString();
        startPosition = in.readLong();
        duration = in.readLong();
        size = in.readLong();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        videoFrom = in.readString();
        playType = in.readInt();
        mediaType = in.readInt();
        autoPlay = in.readByte() != 0;
        singers = in.createStringArrayList();
        singersIds = in.createStringArrayList();
        resType = in.readString();
        resId = in.readString();
        extraS = in.readString();
        extraT = in.readString();
        tvShowEpisodeNum = in.readInt();
        tvShowSeasonNum = in.readInt();
    }

    public static final Creator<VodParam> CREATOR = new Creator<VodParam>() {

        @Override
        public VodParam createFromParcel(Parcel in) {
            return new VodParam(in);
        }

        @Override
        public VodParam[] newArray(int size) {
            return new VodParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(imageUrl);
        dest.writeString(downloadUrl);
        dest.writeString(refUrl);
        dest.writeLong(startPosition);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeString(videoFrom);
        dest.writeInt(playType);
        dest.writeInt(mediaType);
        // The boolean travels as a byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte((byte) (autoPlay ? 1 : 0));
        dest.writeStringList(singers);
        dest.writeStringList(singersIds);
        dest.writeString(resType);
        dest.writeString(resId);
        dest.writeString(extraS);
        dest.writeString(extraT);
        dest.writeInt(tvShowEpisodeNum);
        dest.writeInt(tvShowSeasonNum);
    }

    /**
     * Copies the record's core fields and three extras. startPosition stays -1 and videoFrom stays
     * "default", while dimensions, autoPlay, singersIds, extraS, extraT and the show numbers are
     * left unset. getExtra() must return non-null, since it is dereferenced three times.
     */
    public static VodParam fromRecord(@NonNull PlayHistoryRecord record) {
        VodParam param = new VodParam();

        param.title = record.getTitle();
        param.url = record.getUri();
        param.imageUrl = record.getImageUrl();
        param.downloadUrl = record.getDownloadUrl();
        param.refUrl = record.getRefUrl();
        param.duration = record.getDuration();
        param.mediaType = record.getMediaType();
        param.playType = record.getPlayType();
        param.size = record.getSize();

        param.resType = record.getExtra().getResType();
        param.resId = record.getExtra().getResId();
        param.singers = record.getExtra().getSingers();

        return param;
    }

    /**
     * Returns the first value unless it is null or empty; TextUtils.isEmpty covers both cases.
     */
    private static String firstNonEmpty(String firstPreference, String secondPreference) {
        if (!TextUtils.isEmpty(firstPreference)) return firstPreference;
        return secondPreference;
    }

    /**
     * Text fields overwrite the record only when non-empty here. Example: a title of "" with
     * record title "Clip" keeps "Clip". Play type, origin and media type are always written, and
     * String.valueOf turns a null origin into "null".
     */
    public final void applyToRecord(@NonNull PlayHistoryRecord record) {
        record.setTitle(firstNonEmpty(title, record.getTitle()));
        record.setImageUrl(firstNonEmpty(imageUrl, record.getImageUrl()));
        record.setDownloadUrl(firstNonEmpty(downloadUrl, record.getDownloadUrl()));
        record.setRefUrl(firstNonEmpty(refUrl, record.getRefUrl()));
        record.setPlayType(playType);
        record.setVideoFrom(String.valueOf(videoFrom));
        record.setMediaType(mediaType);
        // Size is written only when positive. Height is written only together with a positive
        // width, and duration only when the record has none yet.
        if (size > 0)
            record.setSize(size);
        if (videoWidth > 0){
            record.setWidth(videoWidth);
            record.setHeight(videoHeight);
        }
        if (record.getDuration() == 0L && duration > 0)
            record.setDuration(duration);

        // The extras are passed unconditionally and saved together by commitChanges.
        record.getExtraEditor()
                .putResType(resType)
                .putResId(resId)
                .putSingers(singers)
                .putSingersId(singersIds)

                .putTvShowEpisodeNum(tvShowEpisodeNum)
                .putTvShowSeasonNum(tvShowSeasonNum)
                .putTvShowContentId(contentId)

                .commitChanges();
    }

    @Override
    public String toString() {
        return "VodParam{" +
                "mTitle='" + title + '\'' +
                ", mUrl='" + url + '\'' +
                ", mStartPosition=" + startPosition +
                ", mDuration=" + duration +
                ", mSize=" + size +
                ", mVideoWidth=" + videoWidth +
                ", mVideoHeight=" + videoHeight +
                '}';
    }
}
