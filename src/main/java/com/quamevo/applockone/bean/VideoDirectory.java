/*
 * Pairs a folder path with the VideoFileList of the videos found in it.
 */
package com.quamevo.applockone.bean;

import com.quamevo.applockone.utils.VideoFileList;

/**
 * A folder and the videos listed under it.
 */
public class VideoDirectory {
    public String directoryPath;
    public VideoFileList videos;
}
