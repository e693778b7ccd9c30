/*
 * Carries one file's move data. Every field is set once by the constructor and only read
 * afterwards, since the class has no setters. Serializable lets the whole object be passed as a
 * single extra.
 */
package com.quamevo.applockone.bean;

import java.io.Serializable;

/**
 * One file handed to NewMoveFileActivity: its source url, the target under the vault folders and
 * the move type (1001 to 1004, as the "lock_type" extra).
 */
public class FileInfo implements Serializable {
    private int id;
    private String url;
    private String fileName;
    private int length;
    private int finished;
    private int state;
    private String uri_thumb;
    private long imageId;
    private long videoId;
    private String targetPath;
    private int type;

    /**
     * Arguments are positional, and several share a type: five ints, two longs and four strings.
     * Swapping two of them still compiles, so callers must keep this exact order.
     */
    public FileInfo(int id, String url, String fileName, int length, int finished, int state, String uri_thumb,
                    long imageId, long videoId, String targetPath, int type) {
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.length = length;
        this.finished = finished;
        this.state = state;
        this.uri_thumb = uri_thumb;
        this.imageId = imageId;
        this.videoId = videoId;
        this.targetPath = targetPath;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    /** 0 while the file is being moved. */
    public int getState() {
        return state;
    }

    public String getUri_thumb() {
        return uri_thumb;
    }
}
