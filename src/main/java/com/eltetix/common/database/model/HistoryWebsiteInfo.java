/*
 * Holds one visited host with its display name, last access time and visit count, and sorts hosts
 * by use. Apart from the accessors, compareTo is its only logic.
 */
package com.eltetix.common.database.model;

/**
 * One visited site (by host) in HISTORY_WEBSITE_INFO; operateTime is the last access time and
 * visitTime the number of visits.
 */
public class HistoryWebsiteInfo implements Comparable<HistoryWebsiteInfo> {
    /**
     * Boxed so that an unsaved row can hold null.
     */
    private Long id;
    private String host;
    private String websiteName;
    private long operateTime;
    private int visitTime;

    public HistoryWebsiteInfo() {
    }

    public HistoryWebsiteInfo(Long id, String host, String websiteName, long operateTime, int visitTime) {
        this.id = id;
        this.host = host;
        this.websiteName = websiteName;
        this.operateTime = operateTime;
        this.visitTime = visitTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getWebsiteName() {
        return websiteName;
    }

    public void setWebsiteName(String websiteName) {
        this.websiteName = websiteName;
    }

    public long getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(long operateTime) {
        this.operateTime = operateTime;
    }

    public int getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(int visitTime) {
        this.visitTime = visitTime;
    }

    /**
     * Most used first: more visits sort earlier, then the later access.
     */
    @Override
    public int compareTo(HistoryWebsiteInfo other) {
        // The visit count decides first: 7 visits against 2 returns -1, so the busier host comes
        // first.
        if (visitTime != other.visitTime) {
            return visitTime > other.visitTime ? -1 : 1;
        }
        // With equal counts the later access sorts first, by comparison rather than subtraction so
        // that long times cannot overflow; equal times return 0.
        return operateTime == other.operateTime ? 0 : (operateTime > other.operateTime ? -1 : 1);
    }
}
