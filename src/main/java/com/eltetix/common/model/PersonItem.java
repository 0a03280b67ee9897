/*
 * MediaItem whose id, title and poster are public fields returned as set, and whose type is always
 * the constant person.
 */
package com.eltetix.common.model;

/**
 * A person (singer, actor) shown with a round poster.
 */
public final class PersonItem implements MediaItem {
    public String id;
    public String title;
    public String poster;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPoster() {
        return poster;
    }

    @Override
    public String getType() {
        return "person";
    }
}
