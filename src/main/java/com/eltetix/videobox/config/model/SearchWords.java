/*
 * Turns a JSON array of word objects into SearchQuery items. Each "word" becomes the query text,
 * and "star", defaulting to 0, is stored in page.
 */
package com.eltetix.videobox.config.model;

import java.util.ArrayList;
import java.util.List;

import com.eltetix.videobox.search.params.SearchQuery;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SearchWords {

    public final void setWords(JSONArray words) {
        this.rawWords = words;
        // A null array sets rawWords to null but keeps the previous words list. Every element must
        // be a JSON object.
        if (rawWords != null) {
            List<SearchQuery> queryList = new ArrayList<>(rawWords.length());
            for (int i = 0; i < rawWords.length(); i++) {
                JSONObject object = rawWords.optJSONObject(i);
                SearchQuery searchQuery = new SearchQuery(object.optString("word"));
                searchQuery.page = object.optInt("star", 0);
                queryList.add(searchQuery);
            }
            // The list is built in full before it is assigned, so readers never see it half
            // filled.
            this.words = queryList;
        }
    }

    public List<SearchQuery> words = new ArrayList<>();
    private JSONArray rawWords;
}
