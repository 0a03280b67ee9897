/*
 * Holds one favourite-site row and defines how favourites sort and compare. compareTo orders by
 * seq descending and then by time descending, looking at no other field. equals and hashCode use
 * all eight fields. So two favourites with the same seq and time compare as 0, yet they are
 * unequal when a URL, title, icon, owner or id differs.
 */
package com.eltetix.common.database.model;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * One favourite website (FAVORITE); seq orders the list.
 */
public class Favorite implements Comparable<Favorite> {
    /**
     * Boxed so that a row not yet stored can carry null; equals treats two null ids as equal.
     */
    private Long id;
    private String startUrl;
    private String finishUrl;
    private long userId;
    private String title;
    private String icon;
    private int time;
    private int seq;

    public Favorite() {
    }

    public Favorite(Long id, String startUrl, String finishUrl, long userId, String title, String icon, int time, int seq) {
        this.id = id;
        this.startUrl = startUrl;
        this.finishUrl = finishUrl;
        this.userId = userId;
        this.title = title;
        this.icon = icon;
        this.time = time;
        this.seq = seq;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStartUrl() {
        return startUrl;
    }

    public void setStartUrl(String startUrl) {
        this.startUrl = startUrl;
    }

    public String getFinishUrl() {
        return finishUrl;
    }

    public void setFinishUrl(String finishUrl) {
        this.finishUrl = finishUrl;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * Newest first: a higher seq (given on each add) sorts earlier, then a later time.
     */
    @Override
    public int compareTo(Favorite other) {
        // Compares instead of subtracting, so the result cannot overflow; seq 5 against seq 3
        // returns -1, and the seq 5 entry comes first.
        if (seq != other.seq) {
            return seq > other.seq ? -1 : 1;
        }
        // Reached only on equal seq: time 200 against 100 returns -1, so the later entry sorts
        // first; equal times return 0.
        return time == other.time ? 0 : (time > other.time ? -1 : 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Favorite)) {
            return false;
        }
        Favorite other = (Favorite) o;
        // TextUtils.equals counts two null strings as equal, so unset URLs, titles or icons do not
        // break equality.
        return userId == other.userId && time == other.time && seq == other.seq
                && TextUtils.equals(startUrl, other.startUrl) && TextUtils.equals(finishUrl, other.finishUrl)
                && TextUtils.equals(title, other.title) && TextUtils.equals(icon, other.icon)
                && (id == null ? other.id == null : id.equals(other.id));
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, boxing the primitives, so equal
        // favourites always get equal hashes.
        return Arrays.hashCode(new Object[]{id, startUrl, finishUrl, userId, title, icon, time, seq});
    }
}
