/*
 * Holds one search history row, with a static comparator that lists the most recently accessed
 * rows first.
 */
package com.eltetix.common.database.model;

import java.util.Comparator;

// 搜索历史数据库对应的类
public class SearchHistory {
    private Long id;
    private String keyword;
    private String title;
    private long accessTime;  // 访问比较新 时间比较晚

    /**
     * Sorts by accessTime descending, then by id descending on ties. For example, times 5 and 9
     * put the 9 first, and equal times with ids 3 and 7 put id 7 first.
     */
    public static Comparator<SearchHistory> sAccessTimeDescComparator = new Comparator<SearchHistory>() {
        @Override
        public int compare(SearchHistory lhs, SearchHistory rhs) {
            int compare = Long.valueOf(rhs.getAccessTime()).compareTo(lhs.getAccessTime());
            if (compare == 0) {
                // If either id is null, the pair counts as equal, so their relative order is left
                // to the sorting algorithm.
                if (lhs.getId() == null || rhs.getId() == null)
                    return 0;
                return rhs.getId().compareTo(lhs.getId());
            } else {
                return compare;
            }
        }
    };

    public SearchHistory(Long id, String keyword, String title, long accessTime) {
        this.id = id;
        this.keyword = keyword;
        this.title = title;
        this.accessTime = accessTime;
    }

    public SearchHistory() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getAccessTime() {
        return accessTime;
    }

    public void setAccessTime(long accessTime) {
        this.accessTime = accessTime;
    }
}
