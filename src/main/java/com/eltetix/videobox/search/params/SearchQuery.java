/*
 * Plain mutable holder of search parameters; page starts at 0, and the one-argument constructor
 * sets only the keyword.
 */
package com.eltetix.videobox.search.params;

public final class SearchQuery {
    public String keyword;
    public String sourceTag;
    public int searchType;
    public String title;
    public int page = 0;

    public SearchQuery() {

    }

    public SearchQuery(String keyword) {
        this.keyword = keyword;
    }
}
