/*
 * Entity for HISTORY_INFO, read and written by HistoryInfoDao. Because NAME is unique there, each
 * package name has at most one stored record.
 */
package com.quamevo.applockone.bean;

/**
 * One entry of the recently used apps: name is the package, note the visible label, timeStamp
 * when it came to the foreground.
 */
public class InfoRecord {
    private Long id;
    private String name;
    private String note;
    private long timeStamp;

    public InfoRecord() {
    }

    /**
     * id stays null, so an insert assigns a fresh key. timeStamp stays 0 until set.
     */
    public InfoRecord(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
