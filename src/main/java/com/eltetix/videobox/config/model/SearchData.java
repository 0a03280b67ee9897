/*
 * Holds a list of search queries, empty by default, and a raw JSON array of words.
 */
package com.eltetix.videobox.config.model;

import java.util.ArrayList;
import java.util.List;

import com.eltetix.videobox.search.params.SearchQuery;

import org.json.JSONArray;

public final class SearchData {

    public List<SearchQuery> items = new ArrayList<>();

    public JSONArray rawWords;

}
