/*
 * Holds one folder's videos for a picker as parallel lists of models and pick flags. They are
 * filled only through addVaultVideo, so index i names the same video in both.
 */
package com.quamevo.applockone.utils;

import com.quamevo.applockone.bean.SingleVideoModel;

import java.util.ArrayList;

/**
 * The videos of one folder, in the order added, each with its pick flag.
 */
public class VideoFileList {
    private ArrayList<SingleVideoModel> videos = new ArrayList<>();
    private ArrayList<Boolean> picked = new ArrayList<>();

    /** Adds a video of a device album with its thumbnail path. */
    public void addVideo(String path, long date, long videoId, String uriThumb) {
        // Album videos have no vault copy, so vaultVideo stays null.
        addVaultVideo(path, date, videoId, uriThumb, null);
    }

    /** Adds a hidden video: path is its original location, vaultVideo its vault copy. */
    public void addVaultVideo(String path, long date, long videoId, String uriThumb, String vaultVideo) {
        SingleVideoModel video = new SingleVideoModel();
        video.path = path;
        video.date = date;
        video.videoId = videoId;
        video.uriThumb = uriThumb;
        video.vaultVideo = vaultVideo;
        videos.add(video);
        // Every video starts unpicked.
        picked.add(false);
    }

    public int getVideoCounts() {
        return videos.size();
    }

    public String getVideoPath(int index) {
        return videos.get(index).path;
    }

    public String getVideoIcnPath(int index) {
        return videos.get(index).uriThumb;
    }

    public long getVideoId(int index) {
        return videos.get(index).videoId;
    }

    public String getVideoVaultPath(int index) {
        // Null for an album video; every accessor throws IndexOutOfBoundsException outside 0 to
        // getVideoCounts() - 1.
        return videos.get(index).vaultVideo;
    }

    public boolean getVideoPickOrNot(int index) {
        return picked.get(index);
    }

    public void toggleSetVideo(int index) {
        // Flips the flag; two calls on the same index leave it as it was.
        picked.set(index, !picked.get(index));
    }

    public void setVideoPick(int index, boolean pick) {
        picked.set(index, pick);
    }
}
