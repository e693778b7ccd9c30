/*
 * Plain holder with public fields and no checks; both fields stay null until the caller fills
 * them.
 */
package com.quamevo.applockone.bean;

import com.quamevo.applockone.utils.ImageFileList;

/**
 * A folder and the images listed under it.
 */
public class ImageDirectory {
    public String directoryPath;
    public ImageFileList images;
}
