/*
 * Video entity with public fields alongside getters and setters. Equality and hashing look only at
 * path. This lets collections find, or List.remove drop, a model using a fresh object built from
 * the same file.
 */
package com.quamevo.applockone.bean;

import java.io.Serializable;

/**
 * One hidden video (a row of SingleVideoModelDao), also used for the videos of a device album.
 */
public class SingleVideoModel implements Serializable {
    public Long id;
    /** Original location of the video. */
    public String path;
    /** Thumbnail file from the media store. */
    public String uriThumb;
    /** The copy under LockApplication.videoDir. */
    public String vaultVideo;
    /**
     * date and videoId are primitives, so they stay 0 until set.
     */
    public long date;
    public long videoId;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUriThumb(String uriThumb) {
        this.uriThumb = uriThumb;
    }

    public String getVaultVideo() {
        return vaultVideo;
    }

    public void setVaultVideo(String vaultVideo) {
        this.vaultVideo = vaultVideo;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    /** Models of the same file are equal, so a picked video can be removed by a fresh model. */
    @Override
    public boolean equals(Object o) {
        // id, uriThumb, vaultVideo, date and videoId are ignored. Two models with the same path
        // compare equal even if only one was ever stored.
        return o instanceof SingleVideoModel && path != null && path.equals(((SingleVideoModel) o).path);
    }

    @Override
    public int hashCode() {
        // Equal paths give equal hashes, which keeps hashCode consistent with equals for sets and
        // maps.
        return path == null ? 0 : path.hashCode();
    }
}
