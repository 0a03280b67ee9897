/*
 * Plain data holder for one saved music-list entry: a URI, a selected flag and a data string, plus
 * a row id. It has no logic beyond getters and setters.
 */
package com.eltetix.common.database.model;

/**
 * One entry of the saved music list (MUSIC_LIST_RECORD).
 */
public class MusicListRecord {
    /**
     * Boxed so that an entry not yet stored can hold null.
     */
    private Long id;
    private String uri;
    private boolean selected;
    /**
     * Stored and returned as an opaque string; nothing here parses it.
     */
    private String data;

    public MusicListRecord() {
    }

    public MusicListRecord(Long id, String uri, boolean selected, String data) {
        this.id = id;
        this.uri = uri;
        this.selected = selected;
        this.data = data;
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

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
